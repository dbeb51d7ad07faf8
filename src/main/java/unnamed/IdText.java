/*
 * Keeps one text under a numeric id, which also serves as its key, and serialises both through
 * BaseItem's helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A stored preference: a text under a numeric id. */
public class IdText extends BaseItem {
	public int id;
	public String text;

	/**
	 * Lets an empty instance be created and then filled by readFrom.
	 */
	public IdText() {
	}

	public IdText(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getKey() {
		return id;
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = readInt(in);
		text = readString(in);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		writeInt(id, out);
		writeString(text, out);
	}
}
