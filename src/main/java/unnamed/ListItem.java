package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** One row of a ListModel: a venue, mate, message, menu cell or calendar day. */
public class ListItem {
	public static final int TYPE_MATE = 1;

	public int id;
	public String title;
	public String subtitle;
	public int priority;
	public Object extra;
	public Icon icon;
	public int color;
	public int weight;

	public int categoryId;      // venue type (bucket), event category or menu code
	public int count = -1;      // -1: none shown
	public int type;
	public int status;
	public String name;
	public long time;
	public Object newFlag;

	public String label;
	public int day;
	public int month;

	public ListItem() {
	}

	public ListItem(int id) {
		this.id = id;
	}

	/** A venue found by a server search. */
	public void readFrom(DataInputStream in) throws IOException {
		// Field order is fixed by the stream: id, title, subtitle, categoryId.
		id = BaseItem.readInt(in);
		title = BaseItem.readString(in);
		subtitle = BaseItem.readString(in);
		categoryId = BaseItem.readInt(in);
	}

	/** Higher priority first, then by title. */
	public int compareTo(ListItem other) {
		// Subtraction puts the larger priority first; 5 against 2 gives -3.
		if (priority != other.priority) {
			return other.priority - priority;
		}
		// A null title compares as an empty string, so null titles never throw.
		String a = title == null ? "" : title;
		String b = other.title == null ? "" : other.title;
		return a.compareTo(b);
	}
}
