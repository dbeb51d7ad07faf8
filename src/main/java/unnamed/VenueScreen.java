/*
 * Shows one venue on a scrolling panel: name and address beside its image, an optional audio-guide
 * link, rating, tip and detail rows, reviews, then onward links. The constructor builds the links
 * into the session list and records the indexes of the audio and add-review items. paintContent
 * draws the sections top to bottom, adding each height to yp, and highlights the item whose index
 * matches the session cursor. setState offers check-in or check-out, sharing and a street map when
 * the screen is checkable, or Send and Back otherwise. filterAction keeps the check-in flag in
 * step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class VenueScreen extends ScrollPanel {
	private Venue venue;
	private TextBlock nameBlock;
	private TextBlock addressBlock;
	private InfoTable details;
	private TextBlock likedHeader;
	private TextBlock[] reviews;
	private Image icon;
	private boolean checkable;
	private String reviewText;
	private ListModel venueCatalog;
	private boolean checkedIn;
	private int addReviewCommandId = -1;
	private int audioCommandId = -1;

	public VenueScreen(Venue v, boolean isCheckedIn, ListModel venueCatalog, boolean checkable, String reviewText) {
		// The venue's bucketId goes to the base panel and is reused as the argument of the review,
		// check-in, check-out and sharing commands.
		super(null, v.bucketId);
		venue = v;
		checkedIn = isCheckedIn;
		this.venueCatalog = venueCatalog;
		this.checkable = checkable;
		this.reviewText = reviewText;
		icon = venue.getImage();
		nameBlock = new TextBlock(venue.name, 2, Fonts.TITLE);
		addressBlock = new TextBlock(venue.address, 2, Fonts.BODY);
		session = new LinkList(-1);
		if (venue.open) {
			Command2 c = Command2.create('X', "Audio Guide");
			c.put(Command2.KEY_ARG, venue.id);
			c.put(Command2.KEY_TEXT, venue.name);
			LinkItem i = new LinkItem(c, 4);
			audioCommandId = session.addItem(i);
		}

		details = new InfoTable(Fonts.BODY, session);
		String attrs[] = venue.getDetailLabels();
		// Details with empty values are skipped. Phone and Web become command rows with code '\n'
		// and argument 1 or 2; any other label becomes a text row.
		for (int n = 0; n < attrs.length; n++) {
			String k = attrs[n];
			String v2 = venue.getDetail(k);
			if (!TextUtil.isEmpty(v2))
				if (k.equals("Phone:")) {
					Command2 c2 = Command2.create('\n', v2);
					c2.put(Command2.KEY_TEXT, v2);
					c2.put(Command2.KEY_ARG, '\001');
					details.addCommandRow(k, c2);
				}
				else if (k.equals("Web:")) {
					Command2 c3 = Command2.create('\n', "Website");
					c3.put(Command2.KEY_TEXT, v2);
					c3.put(Command2.KEY_ARG, '\002');
					details.addCommandRow(k, c3);
				}
				else {
					details.addTextRow(k, v2);
				}
		}

		// The add-review link appears only for venues not marked new, and only when the user has
		// no review text.
		if (!v.isNew && reviewText == null) {
			Command2 c4 = Command2.create('F', "Add a review now!");
			c4.put(Command2.KEY_ID, v.getKey());
			c4.put(Command2.KEY_ARG, v.bucketId);
			LinkItem i2 = new LinkItem(c4, 4);
			addReviewCommandId = session.addItem(i2);
		}
		if (venue.navigator != null)
			session.addAll(venue.navigator);
		likedHeader = new TextBlock("People who liked this place also liked:", 2, Fonts.BODY);
		likedHeader.setPadding(4);
		// There is one text block per review, plus one for the user's own text. With none at all,
		// a single placeholder block is made.
		int n2 = venue.reviews.size();
		if (reviewText != null)
			n2++;
		if (n2 == 0) {
			reviews = new TextBlock[1];
			reviews[0] = new TextBlock("No review has been provided for this venue yet.", 0, Fonts.BODY);
		} else {
			reviews = new TextBlock[n2];
			int i3 = 0;
			// the user's own review comes first
			if (reviewText != null) {
				reviews[i3++] = new TextBlock(reviewText, 0, Fonts.BODY);
				reviews[i3 - 1].setColor(0x990033);
				n2--;
			}
			for (int n3 = 0; n3 < venue.reviews.size(); n3++)
				reviews[i3++] = new TextBlock(venue.getReview(n3).getText(), 0, Fonts.BODY);

		}
	}

	public void layoutContent() {
		int w = width;
		if (icon != null)
			w -= icon.getWidth() + 2;
		// Name and address wrap in the width left beside the image, less 6 px on each side;
		// reviews use the full width less 12.
		nameBlock.layout(w - 2 * 6);
		addressBlock.layout(w - 2 * 6);
		likedHeader.layout(width - 2 * 3);
		details.updateLabelWidths();
		// When the venue has no reviews, only reviews[0] is laid out, whether it holds the
		// placeholder or the user's own text.
		int n = venue.reviews.size();
		if (n == 0)
			reviews[0].layout(width - 2 * 6);
		else {
			int i = 0;
			if (reviewText != null) {
				reviews[i++].layout(width - 2 * 6);
			}
			for (int j = 0; j < n; j++)
				reviews[i++].layout(width - 2 * 6);

		}
		// The catalog's position text becomes the title.
		if (venueCatalog != null)
			state.title = venueCatalog.positionText();
	}

	public void setState(MenuState st) {
		if (checkable) {
			if (checkedIn) {
				Command2 c = Command2.create('\016', "Check-out");
				c.put(Command2.KEY_MESSAGE, "You have been checked out of " + venue.name + "");
				c.put(Command2.KEY_ID, venue.id);
				c.put(Command2.KEY_ARG, venue.bucketId);
				c.put(Command2.KEY_TEXT, venue.name);
				st.addCommand(c);
			} else {
				Command2 c2 = Command2.create('\r', "Check-in");
				c2.put(Command2.KEY_MESSAGE, "You are now checked in at " + venue.name + "");
				c2.put(Command2.KEY_ID, venue.id);
				c2.put(Command2.KEY_ARG, venue.bucketId);
				c2.put(Command2.KEY_TEXT, venue.name);
				st.addCommand(c2);
			}
			Command2 c3 = Command2.create('>', "Send to a Friend");
			c3.put(Command2.KEY_ID, venue.id);
			c3.put(Command2.KEY_ARG, venue.bucketId);
			st.addCommand(c3);
			if (!TextUtil.isEmpty(venue.address)) {
				Command2 c4 = Command2.create(31, "Street Map");
				c4.put(Command2.KEY_MAP_ADDRESS, venue.address);
				c4.put(Command2.KEY_MAP_DESCRIPTION, venue.description);
				c4.put(Command2.KEY_TEXT, venue.name);
				st.addCommand(c4);
			}
		} else {
			st.leftCommand = Command2.create('h', "Send");
			st.rightCommand = Command2.create('\b', "Back");
		}
		super.setState(st);
	}

	/**
	 * A check-in ('\r') or check-out ('\016') command passing through sets checkedIn, so the next
	 * setState offers the opposite command.
	 */
	public Command2 filterAction(Command2 c) {
		if (c.code == '\r')
			checkedIn = true;
		else
		if (c.code == '\016')
			checkedIn = false;
		return super.filterAction(c);
	}

	public String getTitle() {
		return "Venue: " + venue.name;
	}

	public void paintContent(Graphics g) {
		int txtColor = 0x333333;
		if (venue.isNew)
			txtColor = 0x990033;
		Image star = TextUtil.loadImage("/redStar.png");
		int infoWidth = 0;
		int yp = scrollPos;
		if (venue.isNew) {
			int arcRadius = 10;
			g.setColor(0x990033);
			g.setFont(Fonts.HEADER);
			g.fillRoundRect(3, yp, width - 6, g.getFont().getHeight() + 6, arcRadius, arcRadius);
			g.setColor(0xffffff);
			g.drawString("Preview Only", width / 2, yp + 3, 17);
			// The preview banner pushes everything below it down by the header font height plus 9.
			yp += g.getFont().getHeight() + 6 + 3;
		}
		// The header box is the taller of name plus address and image height + 6, then 6 more. For
		// example, 28 px of text and a 40 px image give 46 + 6 = 52.
		int nameBlockHeight = nameBlock.getHeight() + addressBlock.getHeight();
		if (icon != null && nameBlockHeight < icon.getHeight() + 6)
			nameBlockHeight = icon.getHeight() + 6;
		nameBlockHeight += 6;
		g.setColor(0xededed);
		g.fillRoundRect(3, yp, width - 6, nameBlockHeight, 10, 10);
		int xp = 6;
		int icon_y = yp + 3;
		if (icon != null) {
			g.drawImage(icon, xp, icon_y, 20);
			xp += icon.getWidth() + 2;
		}
		int content_y = icon_y;
		g.setColor(txtColor);
		content_y += nameBlock.paintLines(xp, content_y, getHeaderEnd(), getContentBottom(), -1, g);
		content_y += addressBlock.paintLines(xp, content_y, getHeaderEnd(), getContentBottom(), -1, g);
		int mainInfoHeight = 0;
		yp += nameBlockHeight + 6 + 2;
		if (audioCommandId != -1) {
			Image audioIcon = TextUtil.loadImage("/audio.png");
			g.drawImage(audioIcon, 3, yp, 20);
			int audioXp = 6 + audioIcon.getWidth();
			LinkItem audioActionItem = session.getItem(audioCommandId);
			// The audio row is at least as tall as its icon, so the next section clears the icon.
			int audioItemHeight = audioActionItem.draw(audioXp, yp, width - (audioXp + 3), height, session.cursor == audioCommandId, g);
			if (audioItemHeight < audioIcon.getHeight())
				audioItemHeight = audioIcon.getHeight();
			mainInfoHeight = audioItemHeight;
			yp += mainInfoHeight + 6 + 2;
		}
		// Rating, tip and detail rows are drawn only when there is no user review text and the
		// venue is not new.
		if (venue.rating != null && reviewText == null && !venue.isNew) {
			g.setFont(Fonts.HEADER);
			int infoHeight = g.getFont().getHeight() + 6;
			g.setColor(0xededed);
			g.fillRoundRect(3, yp, width - 6, infoHeight, 10, 10);
			g.setColor(txtColor);
			xp = 3 + 6;
			int p = yp + 3;
			g.setFont(Fonts.BODY);
			g.drawString("Average Rating:", xp, p, 20);
			if (!venue.isNew)
				g.setColor(0);
			xp = width - 6;
			g.setFont(Fonts.HEADER);
			g.drawString(venue.rating + "/10", xp, p, 24);
			infoWidth = 0;
			yp += infoHeight + 6 + 2;
		}
		String tipStr = venue.getTipText();
		if (tipStr != null && reviewText == null && !venue.isNew) {
			g.setFont(Fonts.BODY);
			g.setColor(0xffe0b2);
			int infoHeight = g.getFont().getHeight() + 6;
			g.fillRoundRect(3, yp, width - 6, infoHeight, 10, 10);
			xp = 3 + 3;
			// Centres the star vertically in the tip box.
			int starY = yp + (infoHeight / 2 - star.getHeight() / 2);
			g.drawImage(star, xp, starY, 20);
			xp += star.getWidth() + 2;
			g.setColor(0x333333);
			g.drawString(tipStr, xp, yp + 3, 20);
			infoWidth = 0;
			yp += infoHeight + 6 + 2;
		}
		if (reviewText == null && !venue.isNew) {
			int infoHeight = details.paintRows(xp = 6, yp, width, getHeaderEnd(), getContentBottom(), session.cursor, g);
			yp += infoHeight + 6 + 2;
		}
		g.setFont(Fonts.HEADER);
		int hd_height = g.getFont().getHeight() + 6;
		g.setColor(0xededed);
		g.fillRoundRect(3, yp, width - 6, hd_height, 10, 10);
		g.setColor(0x333333);
		g.drawString("Reviews", 3 + 6, yp + 3, 20);
		yp += hd_height + 6 + 2;
		// items after the detail rows and the review command are the "where to go next" entries
		int firstEntryId = details.rowCount;
		if (addReviewCommandId != -1) {
			yp += session.getItem(addReviewCommandId).draw(6, yp, width - 2 * 6, height, session.cursor == addReviewCommandId, g);
			yp += 6 + 2;
			firstEntryId++;
		}
		for (int i = 0; i < reviews.length; i++) {
			TextBlock tb = reviews[i];
			g.setColor(0x333333);
			// Review heights come from paintLines, so reviews outside the visible area still move
			// yp down by their full height.
			int h = tb.paintLines(6, yp, getHeaderEnd(), getContentBottom(), -1, g);
			yp += h;
			yp += 6 + 2;
		}

		// The onward section is drawn only when the session holds items past the detail rows and
		// the review link.
		if (session.size() > firstEntryId) {
			g.setFont(Fonts.HEADER);
			hd_height = g.getFont().getHeight() + 6;
			g.setColor(0xededed);
			g.fillRoundRect(3, yp, width - 6, hd_height, 10, 10);
			g.setColor(0x333333);
			g.drawString("Where to go next", 3 + 3, yp + 3, 20);
			yp += hd_height + 6 + 2;
			g.setColor(0x333333);
			int shiftY = likedHeader.paintLines(3 + 3, yp, getHeaderEnd(), getContentBottom(), -1, g);
			yp += shiftY;
			yp += 3;
			for (int i = firstEntryId; i < session.size(); i++) {
				LinkItem entry = session.getItem(i);
				shiftY = entry.draw(3 + 3, yp, width - 2 * 6, height, session.cursor == i, g);
				yp += shiftY + 2;
			}

		}
		yp += 6 + 2;
		// The total height drawn from scrollPos is kept in contentHeight.
		contentHeight = yp - scrollPos;
	}

	public boolean hasRightAction() {
		// Browsing arrows need a checkable screen and a catalog with more than one entry.
		if (checkable && venueCatalog != null)
			return venueCatalog.size() > 1;
		else
			return false;
	}

	public boolean hasLeftAction() {
		if (checkable && venueCatalog != null)
			return venueCatalog.size() > 1;
		else
			return false;
	}

	public Command2 getLeftAction() {
		int nextId;
		// skip catalog entries with a negative id
		for (nextId = venueCatalog.previousIndex(); (venueCatalog.get(nextId)).id < 0; 
		nextId = venueCatalog.previousIndexOf(nextId));
		// The command carries the catalog index, not the venue id, under KEY_SELECTION. Direction
		// 21 marks left and 22 marks right.
		Command2 c = Command2.create('j');
		c.put(Command2.KEY_SELECTION, nextId);
		c.direction = 21;
		return c;
	}

	public Command2 getRightAction() {
		int nextId;
		// skip catalog entries with a negative id
		for (nextId = venueCatalog.nextIndex(); (venueCatalog.get(nextId)).id < 0; 
		nextId = venueCatalog.nextIndexOf(nextId));
		Command2 c = Command2.create('j');
		c.put(Command2.KEY_SELECTION, nextId);
		c.direction = 22;
		return c;
	}

	/**
	 * Only checkable screens take focus.
	 */
	public boolean isFocusable() {
		return checkable;
	}
}
