/*
 * Carries an id, a label and a list of venue ids, and reads or writes them on a data stream in one
 * order: id, label, count, then each venue id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class District extends BaseItem {
	public int id;
	public String label;
	private int venueIds[];

	public int getKey() {
		return id;
	}

	public void readFrom(DataInputStream is) throws IOException {
		id = readInt(is);
		label = readString(is);
		// The count read from the stream sizes the array, so a count of zero gives an empty list.
		int n = readInt(is);
		venueIds = new int[n];
		for (int i = 0; i < n; i++)
			venueIds[i] = readInt(is);

	}

	public void writeTo(DataOutputStream os) throws IOException {
		writeInt(id, os);
		writeString(label, os);
		writeInt(venueIds.length, os);
		for (int i = 0; i < venueIds.length; i++)
			writeInt(venueIds[i], os);

	}
}
