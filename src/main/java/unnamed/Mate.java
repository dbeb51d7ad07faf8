/*
 * Holds one mate's profile and current venue, reads and writes it in a fixed field order on data
 * streams, and turns it into a ListItem and check-in text. Status 4 swaps in anonymous text for
 * the display name, photo, venue in the list title and the check-in blurb. Tags are kept as up to
 * four value arrays indexed by field id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Mate extends BaseItem {
	public int mateId;

	public String bio;
	public String name;
	public int cityId;
	public int friendId;
	public boolean online;
	// 3 = admirer, 4 = identity hidden
	public int status;
	public int[][] tags;

	public MatePosition venue;
	public LinkItem friendOf;
	public int cacheId = -1;
	public long cacheTime;

	public int getKey() {
		return mateId;
	}

	public String getDisplayName() {
		return status == 4 ? "A Crush" : name;
	}


	/** Falls back to the placeholder image when there is no photo or the mate is hidden */
	public Image getPhoto() {
		Image image = null;
		try {
			// Photos are bundled resources named by mate id, e.g. mate 42 loads /m42.png; a
			// missing one throws and is ignored.
			image = Image.createImage("/m" + mateId + ".png");
		} catch (final IOException e) {
		}

		if (image == null || status == 4) {
			image = TextUtil.loadImage("/noMate.png");
		}
		return image;
	}
	
	public int getCityId() {
		// A positive category id on the current venue takes precedence over the stored city id.
		if (venue != null && venue.categoryId > 0) {
			return venue.categoryId;
		}
		return this.cityId;
	}
	
	/** Returns a dynamic blurb for the given checkin */
	public String describe(String venueName, CalendarDate when) {
		// With a venue, hidden mates get fixed text that names neither person nor place, admirers
		// get message 2 and others message 3. Without a venue, message 5 uses the display name, so
		// hidden mates stay anonymous.
		if (venueName != null) {
			if (status == 4) {
				return "SOmebody you want to meet has checked in nearby - make yourself beautiful!";
			} else if (status == 3) {
				return Messages.format(2,
						new String[] { this.name, venueName, when.format(true) });
			} else {
				return Messages.format(3,
						new String[] { this.name, venueName, when.format(true) });
			}
		} else {
			return Messages.format(5, new String[] {
					this.getDisplayName(), when.format(true) });
		}

	}

	/** Builds the list entry shown for this mate */
	public ListItem toListItem() {
		final ListItem item = new ListItem();
		item.id = mateId;
		item.title = this.getDisplayName();
		item.name = this.name;
		item.time = -1;
		// Starts empty, so the notes appended below begin with a space; time stays -1 without a
		// check-in time.
		item.subtitle = "";

		if (this.venue != null) {
			item.subtitle = this.venue.getDescription();
			if (this.venue.venueName != null) {
				if (status == 4) {
					item.title += " @ A place nearby";
				} else {
					item.title += " @ " + this.venue.venueName;
				}
			}
			if (this.venue.checkinTime != null) {
				item.time = this.venue.checkinTime.getTime();
			}
		}

		// A friend note takes precedence over the admirer tag.
		if (this.friendOf != null) {
			item.subtitle += " [Friend of " + friendOf.data.label + ""
					+ "]";
		} else if (status == 3) {
			item.subtitle += " [An Admirer]";
		}

		item.icon = new MateStatusIcon(mateId, status, online,
				item.time);

		item.status = status;
		item.type = ListItem.TYPE_MATE;
		return item;
	}

	public boolean isInteresting() {
		// With a venue, the venue's canWriteTo decides; otherwise only statuses 1, 2 and 3 count.
		if (this.venue != null) {
			return this.venue.canWriteTo;
		} else {
			return status == 1 || status == 3
					|| status == 2;
		}
	}


	public void readFrom(DataInputStream stream) throws IOException {
		// Field order must stay the exact mirror of writeTo, or every later field is misread.
		mateId = readInt(stream);
		status = readInt(stream);
		name = readString(stream);
		cityId = readInt(stream);
		bio = readString(stream);
		friendId = readInt(stream);
		online = readBoolean(stream);
		readTags(stream);
	}

	public void readTags(DataInputStream stream) throws IOException {
		final int numTags = readInt(stream);
		// A count of zero or less leaves any existing tags untouched.
		if (numTags > 0) {
			if (tags == null) {
				tags = new int[4][];
			}
			for (int i = 0; i < numTags; i++) {
				final int fieldId = readInt(stream);
				final int numValues = readInt(stream);
				if (fieldId < 0 || fieldId >= tags.length || numValues < 0) {
					throw new IOException("Invalid tag data");
				}
				// The buffer starts at min(count, 16) and doubles up to the count, so a large
				// declared count is not allocated up front: 40 values grow 16, 32, 40.
				int[] values = new int[Math.min(numValues, 16)];
				for (int j = 0; j < numValues; j++) {
					final int value = readInt(stream);
					if (j == values.length) {
						final int[] grown = new int[Math.min(numValues,
								values.length * 2)];
						System.arraycopy(values, 0, grown, 0, j);
						values = grown;
					}
					values[j] = value;
				}
				// A repeated field id overwrites the earlier entry.
				tags[fieldId] = values;
			}
		}
	}

	public void writeTo(DataOutputStream stream) throws IOException {
		writeInt(mateId, stream);
		writeInt(status, stream);
		writeString(name, stream);
		writeInt(cityId, stream);
		writeString(bio, stream);
		writeInt(friendId, stream);
		writeBoolean(online, stream);
		writeTags(stream);
	}
	
	public void writeTags(DataOutputStream stream) throws IOException {
		if (tags == null) {
			writeInt(0, stream);
		} else {
			// The count is written first because readTags needs it before the entries; only
			// non-null slots are counted and written.
			int numTags = 0;
			for (int fieldId = 0; fieldId < tags.length; fieldId++) {
				if (tags[fieldId] != null) {
					numTags++;
				}
			}
			writeInt(numTags, stream);
			if (tags.length > 0) {
				for (int fieldId = 0; fieldId < tags.length; fieldId++) {
					final int[] values = tags[fieldId];
					if (values != null) {
						writeInt(fieldId, stream);
						writeInt(values.length, stream);
						for (int i = 0; i < values.length; i++) {
							writeInt(values[i], stream);
						}
					}
				}
			}
		}
	}
}
