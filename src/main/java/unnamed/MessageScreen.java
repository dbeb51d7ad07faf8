/*
 * Dialog showing a title over a message. The left command is the given action or else a new Ok
 * command, and there is no right command. Painting draws the title, then a bar when both labels
 * have lines, then the message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageScreen extends BaseDialog {

	public Command2 okAction = null;

	public MessageScreen(String title, String content, Component last) {
		super(title, content, last);
	}

	public MessageScreen(String title, String content, Command2 actionOk,
			Component last) {
		super(title, content, last);
		this.okAction = actionOk;
	}

	public void setState(MenuState state) {
		if (okAction == null) {
			state.leftCommand = Command2.create(8, "Ok");
		} else {
			state.leftCommand = okAction;
		}
		state.rightCommand = null;
		super.setState(state);
	}

	public int paintContent(int left, int top, Graphics g) {
		g.setColor(0x333333);
		this.titleLabel.paint(left, top, this.getHeaderEnd() + 5,
				this.getContentBottom() - 5, g);
		top += this.titleLabel.getHeight();
		// now draw linebreak below
		if (this.titleLabel.getLineCount() > 0
				&& this.valueLabel.getLineCount() > 0) {
			// The bar is the first title row's width plus 2, centred on left. A 40-wide row gives
			// a 42-wide bar starting at left - 21, 4 pixels above the message.
			final int breakWidth = this.titleLabel.getRowWidth(0) + 2;
			g.setColor(0x990033);
			g.fillRect(left - breakWidth / 2, top - 4, breakWidth, 2);
			g.setColor(0x333333);
		}
		// Adds the paintLines result to top to give the y below the message.
		return top + this.valueLabel.paintLines(left, top,
				this.getHeaderEnd() + 5, this.getContentBottom() - 5, -1, g);
	}
	
	public String getTitle() {
		return "Message";
	}

}
