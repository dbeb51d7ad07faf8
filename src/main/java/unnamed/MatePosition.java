package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Where a mate is: the venue checked in at (if any), the city and when last seen. */
public class MatePosition {
	public int id;                  // the mate
	public boolean locked;
	public int categoryId;          // the city
	public int venueId;            // the venue checked in at, -1 for none
	public int bucketId;           // its bucket
	public String venueName;
	public CalendarDate checkinTime;
	public CalendarDate lastSeen; // last logged in
	public boolean canWriteTo;     // may be written to

	/**
	 * -1 until read, so getPlaceItem gives no link.
	 */
	public MatePosition() {
		venueId = -1;
	}

	/**
	 * Same layout as readPosition, preceded by the mate id.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		id = BaseItem.readInt(in);
		readPosition(in);
	}

	/** The position part, as the server sends it for every mate. */
	public void readPosition(DataInputStream in) throws IOException {
		// The read order is fixed; changing it misreads every following field.
		categoryId = BaseItem.readInt(in);
		venueId = BaseItem.readInt(in);
		bucketId = BaseItem.readInt(in);
		venueName = BaseItem.readString(in);
		checkinTime = BaseItem.readCalendarDate(in);
		lastSeen = BaseItem.readCalendarDate(in);
		canWriteTo = BaseItem.readBoolean(in);
	}

	/**
	 * A check-in wins over the last login; the result is an empty string when neither is known.
	 */
	public String getDescription() {
		if (checkinTime != null) return "Checked in " + checkinTime.format(true);
		if (lastSeen != null) return "Logged in " + lastSeen.format(true);
		return "";
	}

	public String getCaption() {
		// Null when not at a named venue; the check-in time is added only if known.
		if (venueName == null) return null;
		return "At " + venueName + (checkinTime != null ? ", " + checkinTime.format(true) : "");
	}

	/** A link to the venue checked in at, null if none. */
	public LinkItem getPlaceItem() {
		// Ids 0 and below, including the -1 default, give no link.
		if (venueId <= 0) return null;
		return new LinkItem(Command2.create(106, venueName).put(Command2.KEY_ID, venueId).put(Command2.KEY_CODE, bucketId));
	}
}
