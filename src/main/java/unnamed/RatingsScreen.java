/*
 * Lets the user rate a venue on the criteria listed for its bucket, each row offering five dots.
 * cursor picks the row and level picks the dot (0–4); FIRE stores level+1 in ratingData.ratings,
 * where 0 means unrated. A row labelled "Price" in a non-zero bucket shows only the middle three
 * dots. The arrow keys limit level to 1–3 there and only step onto it when level is already in
 * that range.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class RatingsScreen extends Component {
	public int cursor = 0;
	public int level = 2;
	public ObjectList items;
	public ReviewEntry ratingData;
	public int priceIndex = -1;
	public int labelWidth;

	public RatingsScreen(ReviewEntry ratingData) {
		super(ratingData.venue.name, ratingData.venue.bucketId);
		this.ratingData = ratingData;
		if (ratingData.review == null) {
			ratingData.review = new ReviewRecord();
		}

		ratingData.review.visible = true;

		items = TextUtil.criteriaFor(ratingData.venue.bucketId);
		for (int i = 0; i < items.size(); i++) {
			// Widest label, so every row's dot columns start after it.
			int w = TextBlock.measureWidth((String) items.elementAt(i), Fonts.labelFont);
			if (w > labelWidth) {
				labelWidth = w;
			}
		}

		if (ratingData.ratings == null) {
			// Allocated only when absent, with every criterion unrated (0).
			ratingData.ratings = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				ratingData.ratings[i] = 0;
			}
		}
	}

	public void layoutContent() {
	}

	public String getTitle() {
		return "Ratings";
	}

	public void setState(MenuState state) {
		state.leftCommand = Command2.create(49,
				"Continue");
		super.setState(state);
	}

	public void paintContent(Graphics g) {

		int startY;

		int x = 3;
		int y = getHeaderEnd();

		// Width after the labels is split into 10 units, with dots on odd units and "-"/"+" on
		// units 2 and 8: width 176 and labelWidth 76 give dots at 86, 106, 126, 146, 166.
		int dotSpace = (width - labelWidth) / 10;

		g.setFont(Fonts.labelFont);

		startY = y + 10;

		for (int i = 0; i < items.size(); i++) {
			final String title = (String) items.elementAt(i);
			if (cursor == i)
				g.setColor(0x333333);
			else
				g.setColor(0x999999);
			g.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);

			if (cursor == i) {
				g.setColor(0x990033);
				g.fillRect(x, y + g.getFont().getBaselinePosition() + 2,
						TextBlock.measureWidth(title, g.getFont()), 2);
			}

			y += g.getFont().getHeight() / 2;
			// priceIndex is only found here, so the key limits for the price row apply after the
			// first paint; until then it is -1.
			if (ratingData.venue.bucketId != 0) {
				if (title.equals("Price")) {
					priceIndex = i;
				}
			}

			// the price row has no outer dots
			for (int star = 0; star < 5; star++) {
				int dotX = labelWidth + dotSpace + star * 2 * dotSpace;
				if (priceIndex != i || (star != 0 && star != 4)) {
					drawRatingDot(dotX, y,
							ratingData.ratings[i] == star + 1,
							(level == star && cursor == i), g);
				}
			}
			y += g.getFont().getHeight() / 2 + 2;
		}

		// layout -/+
		y -= 2;
		// Places the "-" and "+" labels roughly halfway down the block of rows.
		int fingerY = y - (y - startY) / 2 - g.getFont().getHeight() / 2;
		g.setColor(0x333333);
		g.drawString("-", labelWidth + 2 * dotSpace, fingerY,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString("+", labelWidth + 8 * dotSpace, fingerY,
				Graphics.TOP | Graphics.HCENTER);
		y += 2;
	}

	private void drawRatingDot(int cx, int cy, boolean filled, boolean focus,
			Graphics g) {
		final int ht = g.getFont().getHeight();
		int d = ht;

		g.setColor(0x999999);
		if (focus)
			g.setColor(0x990033);
		d -= 4;
		if (focus)
			d += 2;
		// With a 16-pixel font the ring is 12 pixels (14 when focused) and the inner disc 10, gold
		// when chosen and white otherwise.
		g.fillArc(cx - d / 2, cy - d / 2, d, d, 0, 360);

		d = ht - 6;
		if (filled)
			g.setColor(0xffc002);
		else
			g.setColor(0xffffff);
		g.fillArc(cx - d / 2, cy - d / 2, d, d, 0, 360);

	}

	public Command2 onKey(int gameAction) {
		if (gameAction == Canvas.FIRE) {
			// Pressing the dot already chosen clears the rating; a new choice is stored and the
			// cursor advances, stopping on the last row.
			if (ratingData.ratings[cursor] == level + 1) {
				ratingData.ratings[cursor] = 0;
			} else {
				ratingData.ratings[cursor] = level + 1;
				if (cursor < items.size() - 1) {
					cursor++;
				}
			}
			return Command2.create(75);
		} else if (gameAction == Canvas.RIGHT) {
			// Level runs 0–4, or 1–3 on the price row.
			int lmax = 4;
			if (cursor == priceIndex)
				lmax = 3;
			if (level < lmax) {
				level++;
			}
			return Command2.create(75);
		} else if (gameAction == Canvas.LEFT) {
			int min = 0;
			if (cursor == priceIndex)
				min = 1;
			if (level > min) {
				level--;
			}
			return Command2.create(75);
		} else if (gameAction == Canvas.UP) {
			if (cursor > 0) {
				// Stepping onto the price row is refused when level points at one of its missing
				// outer dots.
				if (cursor - 1 != priceIndex || (level > 0 && level < 4)) {
					cursor--;
				}
			}
			return Command2.create(75);
		} else if (gameAction == Canvas.DOWN) {
			if (cursor < items.size() - 1
					&& (cursor + 1 != priceIndex || (level > 0 && level < 4))) {
				cursor++;
			}
			return Command2.create(75);
		} else {
			return null;
		}
	}
}
