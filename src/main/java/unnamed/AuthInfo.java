/*
 * Holds the guide's settings and the user's identity, and serialises them field by field through
 * BaseItem's helpers. The stream carries no field names, so readFrom and writeTo must keep the
 * same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The guide's configuration: read from the resource "/co", kept in the record store once changed. */
public class AuthInfo extends BaseItem {
	public String website;
	public String serverUrl;
	public String jarId;
	public int userId;
	public int cityId;
	public String displayName;
	public String email;
	public boolean verified;
	public boolean searchRadius;
	public CalendarDate lastSync;

	/**
	 * Every instance reports the same key, 0, whatever its contents.
	 */
	public int getKey() {
		return 0;
	}

	/**
	 * Reads in the order writeTo writes: three strings, two ints, two strings, two booleans, then
	 * the sync date as a long.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		website = readString(in);
		serverUrl = readString(in);
		jarId = readString(in);
		userId = readInt(in);
		cityId = readInt(in);
		displayName = readString(in);
		email = readString(in);
		verified = readBoolean(in);
		searchRadius = readBoolean(in);
		lastSync = new CalendarDate(in.readLong());
	}

	public void writeTo(DataOutputStream out) throws IOException {
		writeString(website, out);
		writeString(serverUrl, out);
		writeString(jarId, out);
		writeInt(userId, out);
		writeInt(cityId, out);
		writeString(displayName, out);
		writeString(email, out);
		writeBoolean(verified, out);
		writeBoolean(searchRadius, out);
		writeDate(lastSync, out);
	}
}
