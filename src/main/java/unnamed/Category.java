package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A city of the guide, with its optional metro map. */
public class Category extends BaseItem {
	public int id;
	public String name;
	public String guideName;
	public int countryId;
	public int countryCode;
	public boolean hasCalendar;     // the main menu also offers the calendar (9)
	public int mapX;        // where the metro map opens (x, y; 0 for its own origin)
	public int mapY;
	public TiledImage metroMap;  // the metro map, null if the city has none

	public int getKey() {
		return id;
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = readInt(in);
		name = readString(in);
		guideName = readString(in);
		countryId = readInt(in);
		countryCode = readInt(in);
		hasCalendar = readBoolean(in);
		mapX = readInt(in);
		mapY = readInt(in);
		// The flag tells whether metro map data follows. writeTo writes the same flag, so both
		// must keep this order.
		if (readBoolean(in)) {
			// The map's images are named "/<id>-m".
			metroMap = new TiledImage("/" + id + "-m");
			metroMap.readFrom(in);
		}
	}

	public void writeTo(DataOutputStream out) throws IOException {
		writeInt(id, out);
		writeString(name, out);
		writeString(guideName, out);
		writeInt(countryId, out);
		writeInt(countryCode, out);
		writeBoolean(hasCalendar, out);
		writeInt(mapX, out);
		writeInt(mapY, out);
		writeBoolean(metroMap != null, out);
		if (metroMap != null) {
			metroMap.writeTo(out);
		}
	}
}
