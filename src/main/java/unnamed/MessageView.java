/*
 * Shows one message in a scroll panel: a header, then the wrapped body below it. The header puts
 * the sender photo, if any, beside the name line and the optional venue line. A non-null
 * recipients string switches to preview mode, which changes the name line, the title and the
 * commands. layoutContent wraps the text blocks to the panel width. paintContent draws them at the
 * scroll offset and records the drawn height in contentHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One message: a received one (Reply, Delete) or the preview of one to send (Send = 60). */
public class MessageView extends ScrollPanel {
	public Message message;
	public Image photo;
	public boolean preview;
	public TextBlock nameBlock;
	public TextBlock venueBlock;
	public TextBlock bodyBlock;

	public MessageView(Message message, Mate mate, String recipients) {
		super(null, 11);
		this.message = message;
		// Preview is set only by a non-null recipients string. Otherwise the name line uses
		// message.senderName.
		preview = recipients != null;
		if (mate != null)
			photo = mate.getPhoto();
		nameBlock = new TextBlock(preview ? "To: " + recipients : "From: " + message.senderName, 2, Fonts.HEADER);
		if (message.venueName != null)
			venueBlock = new TextBlock("@ " + message.venueName, 2, Fonts.BODY);
		bodyBlock = new TextBlock(TextUtil.toStringOrEmpty(message.body), 2, Fonts.BODY);
	}

	public void layoutContent() {
		super.layoutContent();
		// The panel keeps 3 px margins on each side. The photo also takes its own width plus a 3
		// px gap: at width 176 with a 48 px photo, 176 - 6 - 51 = 119.
		int w = width - 6;
		if (photo != null)
			w -= photo.getWidth() + 3;
		nameBlock.layout(w);
		if (venueBlock != null)
			venueBlock.layout(w);
		// The body sits below the photo, so it wraps to the full width - 6, not the narrowed w.
		bodyBlock.layout(width - 6);
	}

	public String getTitle() {
		return preview ? "MessagePreview" : "MessageView " + message.id;
	}

	public void setState(MenuState state) {
		if (preview) {
			state.leftCommand = Command2.create(60, "Send");
		} else {
			state.addCommand(Command2.create(57, "Reply").put(Command2.KEY_ID, message.id));
			state.addCommand(Command2.create(53, "Delete").put(Command2.KEY_ID, message.id));
		}
		super.setState(state);
	}

	public void paintContent(Graphics g) {
		int y = scrollPos;
		int x = 3;
		// The header height is the taller of the text lines and the photo. For example, name 15 +
		// venue 15 = 30, but a 48 px photo makes it 48, so the body always starts below both.
		int headHeight = nameBlock.getHeight();
		if (venueBlock != null)
			headHeight += venueBlock.getHeight();
		if (photo != null) {
			if (headHeight < photo.getHeight())
				headHeight = photo.getHeight();
			g.drawImage(photo, x, y, Graphics.TOP | Graphics.LEFT);
			x += photo.getWidth() + 3;
		}
		g.setColor(0x333333);
		// paintLines returns the height it drew, so the venue line starts directly under the name.
		int textY = y + nameBlock.paintLines(x, y, getHeaderEnd(), getContentBottom(), -1, g);
		if (venueBlock != null) {
			g.setColor(0x990033);
			venueBlock.paintLines(x, textY, getHeaderEnd(), getContentBottom(), -1, g);
		}
		y += headHeight + 6;
		g.setColor(0x333333);
		y += bodyBlock.paintLines(3, y, getHeaderEnd(), getContentBottom(), -1, g);
		y += 3;
		// contentHeight leaves out the scroll offset. It covers the header, the 6 px gap, the body
		// and a 3 px bottom margin.
		contentHeight = y - scrollPos;
	}
}
