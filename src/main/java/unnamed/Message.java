/*
 * Holds one message between mates and moves it to and from data streams in one fixed field order,
 * with the recipient ids prefixed by their count. toListItem turns it into a list row that is
 * flagged new while unread, and the EditableText methods let an editor change the body, up to 160
 * characters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A message between mates: received from the server, or written here and sent. */
public class Message implements EditableText {
	public int id;
	public int senderId;
	public String senderName;    // the sender's name, shown to the reader
	public String recipientNames;         // the names it goes to
	public String body;
	public int kind;            // 0 message, 1 invitation, 2 venue recommendation
	public int venueId;
	public String venueName;
	public int[] recipientIds;       // the mates it goes to
	public CalendarDate date;
	public boolean read;
	public boolean pending;     // written here, not sent yet

	public void readFrom(DataInputStream in) throws IOException {
		id = BaseItem.readInt(in);
		senderId = BaseItem.readInt(in);
		senderName = BaseItem.readString(in);
		recipientNames = BaseItem.readString(in);
		body = BaseItem.readString(in);
		kind = BaseItem.readInt(in);
		venueId = BaseItem.readInt(in);
		venueName = BaseItem.readString(in);
		// The count comes first and sizes the array. A count of zero gives an empty array and no
		// ids are read. A negative count throws NegativeArraySizeException.
		recipientIds = new int[BaseItem.readInt(in)];
		for (int i = 0; i < recipientIds.length; i++) {
			recipientIds[i] = BaseItem.readInt(in);
		}
		date = BaseItem.readCalendarDate(in);
		read = BaseItem.readBoolean(in);
	}

	/**
	 * Writes the same fields in the same order that readFrom reads them, so the two must change
	 * together when a field is added.
	 */
	public void write(DataOutputStream out) throws IOException {
		BaseItem.writeInt(id, out);
		BaseItem.writeInt(senderId, out);
		BaseItem.writeString(senderName, out);
		BaseItem.writeString(recipientNames, out);
		BaseItem.writeString(body, out);
		BaseItem.writeInt(kind, out);
		BaseItem.writeInt(venueId, out);
		BaseItem.writeString(venueName, out);
		// recipientIds must be non-null here, because its length is written before the ids. An
		// empty array writes just a count of 0.
		BaseItem.writeInt(recipientIds.length, out);
		for (int i = 0; i < recipientIds.length; i++) {
			BaseItem.writeInt(recipientIds[i], out);
		}
		BaseItem.writeDate(date, out);
		BaseItem.writeBoolean(read, out);
	}

	/** Unread messages first. */
	public ListItem toListItem() {
		ListItem item = new ListItem(id);
		item.title = senderName;
		item.subtitle = body;
		// Read messages keep the ListItem defaults, so only unread rows carry the new flag and
		// priority 1.
		if (!read) {
			item.newFlag = Boolean.TRUE;
			item.priority = 1;
		}
		return item;
	}

	public String getText() {
		return body;
	}

	public void setText(String text) {
		body = text;
	}

	public int getEditorType() {
		// ReviewEntry returns 1 here and 500 as its limit, so the editor type and length are set
		// per kind of text.
		return 0;
	}

	public int getMaxLength() {
		return 160;
	}

	public String getDescription() {
		return "Message to " + recipientNames;
	}
}
