/*
 * A scrolling page of up to three optional text blocks (header, body and footer) stacked top to
 * bottom, with soft-key commands chosen by mode. layoutContent lays each block out to the panel
 * width less 6 pixels, matching the 3-pixel left inset used when painting. paintContent draws the
 * blocks from the scroll position, underlines the header in a second colour, and records the
 * height it drew.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPage extends ScrollPanel {
	public TextBlock headerText;
	public TextBlock bodyText;
	public TextBlock footerText;
	public int mode;

	// 1 - Accept / Decline
	// 2 - Back only
	// 3 - Ok / Back
	public TextPage(int aMode, String aHeader, String aText, String aFooter, int aWidth) {
		super(null, aWidth);

		mode = aMode;

		if (aHeader != null) headerText = new TextBlock(aHeader, 2, Fonts.headerFont);
		if (aText != null) bodyText = new TextBlock(aText, 0, Fonts.bodyFont);
		if (aFooter != null) footerText = new TextBlock(aFooter, 0, Fonts.footerFont);
	}

	public void layoutContent() {
		if (headerText != null) {
			headerText.layout(width - 6);
		}
		if (bodyText != null) {
			bodyText.layout(width - 6);
		}
		if (footerText != null) {
			footerText.layout(width - 6);
		}
	}

	public String getTitle() {
		return "TextPage (" + (headerText != null ? headerText.getText() : "") + ")";
	}

	/**
	 * Modes other than 1 to 3 leave the state's existing commands untouched before the superclass
	 * call.
	 */
	public void setState(MenuState state) {
		if (mode == 1) {
			state.leftCommand = Command2.create(1, "Accept");
			state.rightCommand = Command2.create(30, "Decline");
		} else if (mode == 2) {
			state.leftCommand = null;
			state.rightCommand = Command2.create(8, "Back");
		} else if (mode == 3) {
			state.leftCommand = Command2.create(40, "Ok").put(Command2.KEY_FLAG, 1);
			state.rightCommand = Command2.create(8, "Back");
		}
		super.setState(state);
	}

	public void paintContent(Graphics g) {
		int x = scrollX;
		int y = scrollPos;

		x += 3;

		g.setColor(0x333333);


		if (headerText != null) {
			headerText.paintLines(x, y, getHeaderEnd(), getContentBottom(), -1, g);
			y += headerText.getHeight();

			// A rule
			g.setColor(0x990033);
			// The rule sits 4 pixels above the start of the body, inside the header's height, and
			// spans the first header row plus 2 pixels.
			g.fillRect(x, y - 4, headerText.getRowWidth(0) + 2, 2);

			g.setColor(0x333333);
		}
		if (bodyText != null) {
			bodyText.paintLines(x, y, getHeaderEnd(), getContentBottom(), -1, g);
			y += bodyText.getHeight();
		}
		if (footerText != null) {
			footerText.paintLines(x, y, getHeaderEnd(), getContentBottom(), -1, g);
			y += footerText.getHeight();
		}

		y += 3;

		// scrollPos is subtracted so that contentHeight stays the same at any scroll position: the
		// block heights plus 3 pixels of bottom padding.
		contentHeight = y - scrollPos;
	}
}
