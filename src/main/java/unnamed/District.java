package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class District extends BaseItem {
	public int venueId;
	public String label;
	private int memberIds[];

	public int getKey() {
		return venueId;
	}

	public void readFrom(DataInputStream is) throws IOException {
		venueId = readInt(is);
		label = readString(is);
		int n = readInt(is);
		memberIds = new int[n];
		for (int i = 0; i < n; i++)
			memberIds[i] = readInt(is);

	}

	public void writeTo(DataOutputStream os) throws IOException {
		writeInt(venueId, os);
		writeString(label, os);
		writeInt(memberIds.length, os);
		for (int i = 0; i < memberIds.length; i++)
			writeInt(memberIds[i], os);

	}
}
