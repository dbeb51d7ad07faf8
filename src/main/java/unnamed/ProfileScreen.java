/*
 * Shows one mate's profile on a scrolling panel: a shaded header with photo, name, bio and the
 * list they belong to, then optional status text and a nearby place, then action links. The
 * constructor adds the links to the session list and remembers their indexes. paintContent draws
 * the links by those indexes and highlights the one that matches the session cursor. The left and
 * right actions step to the neighbouring entry of the supplied user list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProfileScreen extends ScrollPanel {
	/**
	 * This is a sentinel put in nearbyId when the place is shown as plain text instead of a link.
	 * A value of -1 in nearbyId or mateListId means there is nothing to show.
	 */
	public int noneId = -22;
	public int mateListId = -1;
	public int nearbyId = -1;
	/**
	 * These are indexes into the session list: favourites are drawn from coreItemsEnd up to
	 * favouritesStart, and action links from favouritesStart to the end.
	 */
	public int coreItemsEnd;
	public int favouritesStart;
	public Mate profile;
	public TextBlock nameBlock;
	public TextBlock statusBlock;
	private ListModel userList;

	public ProfileScreen(ListModel userList, Mate profile) {
		super(null, 11);
		this.profile = profile;
		this.userList = userList;
		nameBlock = new TextBlock(profile.getDisplayName(), 0, Fonts.TITLE);
		// Links are added in this order: the friend-list link, the place link, then the action
		// links. Paint code finds them by the indexes recorded here.
		session = new LinkList(10);
		if (profile.friendOf != null) {
			LinkItem myList = profile.friendOf;
			mateListId = session.addItem(myList);
		}
		if (profile.venue != null) {
			String caption = profile.venue.getCaption();
			if (caption != null) {
				statusBlock = new TextBlock(caption, 0, Fonts.BODY);
				// Anchor 1 (HCENTER) centres each status line on the x given at paint time, which
				// is width / 2.
				statusBlock.setPadding(1);
			}
			LinkItem loc = profile.venue.getPlaceItem();
			// Status 4 keeps the place out of the link list, and paintContent writes "A place
			// nearby" as text instead.
			if (loc != null)
				if (profile.status == 4)
					nearbyId = noneId;
				else
					nearbyId = session.addItem(loc);
		}
		coreItemsEnd = session.size();
		favouritesStart = session.size();
		// Status 0 adds no action links. Otherwise there is a message link for interesting
		// profiles, an invite link for status 2 or 3, and a block or unblock link chosen by the
		// online flag.
		if (profile.status != 0) {
			if (profile.isInteresting()) {
				Command2 c1 = Command2.create(64, "Write Message").put(Command2.KEY_ID, profile.mateId).put(Command2.KEY_ARG, '\0');
				LinkItem msg = new LinkItem(c1);
				session.addItem(msg);
			}
			if (profile.status == 2 || profile.status == 3) {
				Command2 c2 = Command2.create(64, "Invite to your network").put(Command2.KEY_ID, profile.mateId).put(Command2.KEY_ARG, '\001');
				LinkItem invite = new LinkItem(c2);
				session.addItem(invite);
			}
			if (profile.online) {
				Command2 c3 = Command2.create(77, "Unblock User").put(Command2.KEY_ID, profile.mateId).put(Command2.KEY_ARG, 4);
				LinkItem block = new LinkItem(c3);
				session.addItem(block);
			} else {
				Command2 c4 = Command2.create(77, "Block User").put(Command2.KEY_ID, profile.mateId).put(Command2.KEY_ARG, '\0');
				LinkItem block2 = new LinkItem(c4);
				session.addItem(block2);
			}
		}
	}

	public void layoutContent() {
		nameBlock.layout(width - profile.getPhoto().getWidth() - 9);
		if (statusBlock != null)
			statusBlock.layout(width - 2 * 3);
	}

	public void setState(MenuState st) {
		st.menu.insert(0, Command2.create(41, "Mates List"));
		super.setState(st);
	}

	public void paintContent(Graphics g) {
		int left = 3;
		int topOffset = scrollPos;
		Image photo = profile.getPhoto();
		// The header box is the taller of the text column and the photo, plus 6. For example, name
		// 20 + caption 12 = 32 against a 48 px photo gives 54.
		int nameBlockHeight = nameBlock.getHeight() + Fonts.CAPTION.getHeight();
		if (mateListId != -1) {
			nameBlockHeight += Fonts.BODY.getHeight() + 
					(session.getItem(mateListId)).getLabelHeight(width);
		}
		if (nameBlockHeight < photo.getHeight())
			nameBlockHeight = photo.getHeight();
		nameBlockHeight += 6;
		g.setColor(0xededed);
		g.fillRoundRect(3, topOffset, width - 6, nameBlockHeight, 10, 10);
		int xp = left;
		int yp = topOffset + 3;
		g.drawImage(photo, xp, yp, 20);
		xp += photo.getWidth() + 3;
		g.setColor(0x333333);
		yp += nameBlock.paint(xp, yp, getHeaderEnd(), getContentBottom(), g);
		if (profile.bio != null) {
			g.setColor(0x666666);
			g.setFont(Fonts.CAPTION);
			g.drawString(profile.bio, xp, yp, 20);
			yp += g.getFont().getHeight();
		}
		if (profile.status == 3) {
			g.setColor(0x666666);
			g.setFont(Fonts.CAPTION);
			g.drawString("...has a crush on you", xp, yp, 20);
			yp += g.getFont().getHeight();
		}
		if (mateListId != -1) {
			g.setColor(0x666666);
			g.setFont(Fonts.BODY);
			g.drawString("A mate of:", xp, yp, 20);
			yp += g.getFont().getHeight();
			LinkItem myListItem = session.getItem(mateListId);
			myListItem.setAlignment(4);
			int h = myListItem.draw(xp, yp, width, height, session.cursor == mateListId, g);
		}
		left = 3;
		// Content below the header restarts from the box height, not from the friend link's drawn
		// height.
		yp = topOffset + (nameBlockHeight + 6);
		if (statusBlock != null) {
			g.setColor(0x666666);
			yp += statusBlock.paint(width / 2, yp, getHeaderEnd(), getContentBottom(), g);
		}
		if (nearbyId != -1)
			if (nearbyId == noneId) {
				g.setColor(0x666666);
				g.setFont(Fonts.BODY);
				g.drawString("A place nearby", width / 2, yp, 17);
				yp += g.getFont().getHeight();
			} else {
				LinkItem nearby = session.getItem(nearbyId);
				int h2 = nearby.draw(width / 2, yp, width, height, session.cursor == nearbyId, g);
				yp += h2;
			}
		yp += 10;
		for (int i = favouritesStart; i < session.size(); i++) {
			LinkItem myListItem = session.getItem(i);
			int h = myListItem.draw(width / 2, yp, width, height, session.cursor == i, g);
			yp += h;
		}

		// The Favourites section is drawn only when favouritesStart is greater than coreItemsEnd.
		if (favouritesStart > coreItemsEnd) {
			g.setFont(Fonts.HEADER);
			int hd_height = g.getFont().getHeight() + 6;
			g.setColor(0xededed);
			g.fillRect(left, yp, width, hd_height);
			xp = 3;
			g.setColor(0x333333);
			g.drawString("Favourites:", xp, yp + 3, 20);
			yp += hd_height + 4;
			for (int i = coreItemsEnd; i < favouritesStart; i++) {
				LinkItem myListItem = session.getItem(i);
				int h = myListItem.draw(xp, yp, width, height, session.cursor == i, g);
				yp += h;
			}

		}
		// The total painted height, measured from scrollPos, is kept in contentWidth.
		contentWidth = yp - scrollPos;
	}

	public String getTitle() {
		return "Profile " + profile.mateId;
	}

	public int getScrollPadding() {
		return 1;
	}

	/**
	 * Arrows are offered only when a user list exists and has more than one entry.
	 */
	public boolean hasRightAction() {
		if (userList == null)
			return false;
		else
			return userList.size() > 1;
	}

	public boolean hasLeftAction() {
		if (userList == null)
			return false;
		else
			return userList.size() > 1;
	}

	public Command2 getLeftAction() {
		// Builds command 66 carrying the id of the previous list entry. Direction 21 here and 22
		// in getRightAction mark the side.
		int nextId = (userList.get(userList.previousIndex())).id;
		Command2 c = Command2.create(66);
		c.put(Command2.KEY_ID, nextId);
		c.direction = 21;
		return c;
	}

	public Command2 getRightAction() {
		int nextId = (userList.get(userList.nextIndex())).id;
		Command2 c = Command2.create(66);
		c.put(Command2.KEY_ID, nextId);
		c.direction = 22;
		return c;
	}
}
