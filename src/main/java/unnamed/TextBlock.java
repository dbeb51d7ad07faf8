/*
 * Wraps a string into lines that fit a pixel width and paints them, optionally with an icon beside
 * the first lines. Until layout runs, the whole text is a single line. Wrapping estimates a
 * character count from the width of '.', cuts at a newline, space or comma, then drops words until
 * the measured width fits. The height is cached and cleared on each new layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock {
	private int wrapWidth;
	private String text;
	private int width;
	private ObjectList lines;
	private Font font;
	private int anchor;
	private int cachedHeight;
	private int iconLineCount;
	private Icon icon;
	private int lineSpacing;
	public boolean iconOnLeft;
	public boolean laidOut;
	private int color;

	public TextBlock(String text, int lineSpacing, Font font) {
		anchor = 4;
		// Height -1 means not yet computed; color -1 means paint with the graphics' current color.
		cachedHeight = -1;
		color = -1;
		this.font = font;
		this.lineSpacing = lineSpacing;
		if (text != null) {
			lines = new ObjectList(1);
			lines.add(text);
		}
		this.text = text;
		laidOut = false;
	}

	public TextBlock(String text, Icon icon, boolean left, int lineSpacing, Font font) {
		anchor = 4;
		cachedHeight = -1;
		color = -1;
		this.font = font;
		this.lineSpacing = lineSpacing;
		this.icon = icon;
		iconOnLeft = left;
		if (text != null) {
			lines = new ObjectList(1);
			lines.add(text);
		}
		this.text = text;
		laidOut = false;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void layout(int width) {
		if (lines == null)
			return;
		if (laidOut && width == this.width)
			return;
		iconLineCount = 0;
		this.width = width;
		wrapWidth = width;
		cachedHeight = -1;
		String txt = text;
		if (icon == null)
			lines = wrap(txt, width);
		else {
			// number of text lines that sit beside the icon
			iconLineCount = 1;
			if (icon.getHeight() > font.getHeight()) {
				int h = font.getHeight();
				// Adds font lines until they cover the icon: a 12 px font and a 30 px icon give
				// 12, 24, 36, so three lines.
				do {
					if (h >= icon.getHeight())
						break;
					h += font.getHeight();
					iconLineCount++;
				} while (true);
			}
			// Lines beside the icon lose the icon's width plus a 2 px gap; later lines get the
			// full width.
			wrapWidth = width - (icon.getWidth() + 2);
			lines = wrapWithLimit(txt, wrapWidth, width);
		}
		laidOut = true;
	}

	public int paint(int left, int y, int top, int bot, Graphics g) {
		return paintLines(left, y, top, bot, -1, g);
	}

	public int paintLines(int left, int y, int top, int bot, int maxLines, Graphics g) {
		if (color != -1)
			g.setColor(color);
		// The color is read after the optional setColor, so the block's own color is restored
		// after each icon paint.
		int origColor = g.getColor();
		int contentHeight = 0;
		int fontHeight = font.getHeight();
		if (lines != null) {
			g.setFont(font);
			for (int i = 0; i < lines.size(); i++) {
				String txt = (String) lines.get(i);
				int x = left;
				if (icon != null) {
					if (i == 0)
						if (iconOnLeft)
							icon.paint(x, y, false, g);
						else
							icon.paint(width - icon.getWidth(), y, false, g);
					if (i < iconLineCount && iconOnLeft)
						x += icon.getWidth() + 2;
					g.setColor(origColor);
				}
				if (i != 0)
					y += fontHeight + lineSpacing;
				// Lines outside top..bot are skipped but still counted, so the returned height
				// covers the whole block.
				if (y >= top && y + fontHeight <= bot)
					g.drawString(txt, x, y, 16 | anchor);
				// For n lines the result is n * fontHeight + (n - 1) * lineSpacing: three 12 px
				// lines with spacing 2 give 40.
				contentHeight += fontHeight;
				if (i != 0)
					contentHeight += lineSpacing;
				if (maxLines != -1 && maxLines <= i + 1)
					return contentHeight;
			}

		}
		return contentHeight;
	}

	private ObjectList wrap(String txt, int width) {
		return wrapWithLimit(txt, width, width);
	}

	private ObjectList wrapWithLimit(String txt, int width, int widthWithLimit) {
		ObjectList wrappedTxt = new ObjectList();
		String unparsed = txt;
		// Because '.' is narrow, charLimit overestimates. Width 100 with a 3 px dot gives 33
		// characters, and shrinkToFit then trims by measured width.
		int charWidth = font.charWidth('.');
		int charLimit = width / charWidth;
		String txtfit = cutLine(unparsed, charLimit);
		txtfit = shrinkToFit(txtfit, width);
		wrappedTxt.add(txtfit);
		if (unparsed.length() > txtfit.length()) {
			do {
				if (unparsed.length() <= txtfit.length())
					break;
				unparsed = unparsed.substring(txtfit.length());
				// One separator left at the cut is dropped, so the next line does not start with
				// it.
				if (unparsed.charAt(0) == ' ' || unparsed.charAt(0) == '\n' || unparsed.charAt(0) == ',')
					unparsed = unparsed.substring(1);
				// Once the lines beside the icon are filled, the character estimate switches to
				// the full width.
				if (iconLineCount == wrappedTxt.size())
					charLimit = widthWithLimit / charWidth;
				String lineTxt = cutLine(unparsed, charLimit);
				if (iconLineCount > wrappedTxt.size())
					txtfit = shrinkToFit(lineTxt, width);
				else
					txtfit = shrinkToFit(lineTxt, widthWithLimit);
				wrappedTxt.add(txtfit);
			} while (true);
		}
		return wrappedTxt;
	}

	private String cutLine(String txt, int charLimit) {
		// Only text before the first newline counts. Text shorter than the limit is returned
		// whole; otherwise it ends before the last space, else the last comma, else at charLimit -
		// 1.
		int end = txt.indexOf('\n');
		if (end > -1)
			txt = txt.substring(0, end);
		if (charLimit > txt.length())
			return txt;
		String txtBlock = txt.substring(0, charLimit);
		end = txtBlock.lastIndexOf(' ');
		if (end == -1)
			end = txtBlock.lastIndexOf(',');
		if (end == -1)
			end = charLimit - 1;
		return txtBlock.substring(0, end);
	}

	private String shrinkToFit(String txtfit, int width) {
		// Until the measured width fits, removes the tail from the last space, else from the last
		// hyphen, else the last five characters.
		do {
			if (measureWidth(txtfit, font) <= width)
				break;
			int end = txtfit.lastIndexOf(' ');
			if (end > -1)
				txtfit = txtfit.substring(0, end);
			else
			if ((end = txtfit.lastIndexOf('-')) > -1)
				txtfit = txtfit.substring(0, end);
			else
				txtfit = txtfit.substring(0, txtfit.length() - 5);
		} while (true);
		return txtfit;
	}

	public String getText() {
		String txt = null;
		if (lines != null)
			txt = (String) lines.get(0);
		return txt;
	}

	public void setPadding(int anchor) {
		this.anchor = anchor;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public static int measureWidth(String txt, Font font) {
		// Text with newlines is measured by splitting at the first newline recursively and taking
		// the widest part.
		int pos = txt.indexOf("\n");
		if (pos != -1) {
			if (pos == 0)
				return measureWidth(txt.substring(1), font);
			if (pos == txt.length() - 1)
				return measureWidth(txt.substring(0, pos), font);
			int w1 = measureWidth(txt.substring(0, pos), font);
			int w2 = measureWidth(txt.substring(pos + 1), font);
			if (w1 > w2)
				return w1;
			else
				return w2;
		} else {
			return font.charsWidth(txt.toCharArray(), 0, txt.length());
		}
	}

	public static int baseline(Font font) {
		return font.getBaselinePosition();
	}

	/**
	 * Lines beside the icon are indented by the icon width plus the 2 px gap.
	 */
	public int getIndent(int lineNumber) {
		if (lineNumber < iconLineCount)
			return width - wrapWidth;
		else
			return 0;
	}

	public int getLineWidth(int lineNumber) {
		if (lines != null && lineNumber >= 0 && lines.size() > lineNumber)
			return measureWidth((String) lines.get(lineNumber), font);
		else
			return 0;
	}

	public int getRowWidth(int lineNumber) {
		int w = getLineWidth(lineNumber);
		if (lineNumber < iconLineCount && icon != null)
			w += icon.getWidth() + 2;
		return w;
	}

	public int getHeight() {
		if (lines == null)
			return 0;
		if (cachedHeight == -1) {
			// Unlike paintLines, spacing is counted for every line, so three 12 px lines with
			// spacing 2 give 42. An icon taller than that sets the height.
			cachedHeight = lines.size() * (font.getHeight() + lineSpacing);
			if (icon != null && icon.getHeight() > cachedHeight)
				cachedHeight = icon.getHeight();
		}
		return cachedHeight;
	}

	public int getLineHeight() {
		if (lines == null)
			return 0;
		else
			return font.getHeight();
	}

	public int getBottom(int top) {
		// Gives the baseline y of the last line. The lines list must be non-null.
		int vertSoFar = top;
		int i = 0;
		for (; i < lines.size() - 1; i++)
			vertSoFar += font.getHeight() + lineSpacing;

		return vertSoFar + baseline(font);
	}

	public int getLineCount() {
		if (lines == null)
			return 0;
		else
			return lines.size();
	}
}
