/*
 * One dated occurrence of a calendar event with its venue and street, stored through BaseItem's
 * field readers and writers. readFrom must take the fields in exactly the order writeTo writes
 * them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One date of a calendar event (CalendarEvent.entries): when, where and what. */
public class EventDate extends BaseItem {
	public CalendarDate date;
	public String name;
	public int categoryId;
	public String hours;
	public String venueName;
	public int venueId;
	public int venueBucketId;
	public String streetName;

	/**
	 * Keyed by venue, so DataStore.save replaces a stored date at the same venue rather than
	 * adding another.
	 */
	public int getKey() {
		return venueId;
	}

	public void readFrom(DataInputStream in) throws IOException {
		date = readCalendarDate(in);
		name = readString(in);
		categoryId = readInt(in);
		hours = readString(in);
		venueName = readString(in);
		venueId = readInt(in);
		venueBucketId = readInt(in);
		streetName = readString(in);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		writeDate(date, out);
		writeString(name, out);
		writeInt(categoryId, out);
		writeString(hours, out);
		writeString(venueName, out);
		writeInt(venueId, out);
		writeInt(venueBucketId, out);
		writeString(streetName, out);
	}
}
