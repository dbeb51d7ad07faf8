package unnamed;

import javax.microedition.lcdui.Graphics;

/** The small status box in front of a mate: filled when online, framed in the status colour. */
public class MateStatusIcon extends Icon {
	public int mateId;
	public int status;
	public boolean online;
	public long checkinTime;

	public MateStatusIcon(int mateId, int status, boolean online, long checkinTime) {
		this.mateId = mateId;
		this.status = status;
		this.online = online;
		this.checkinTime = checkinTime;
	}

	public int getWidth() {
		return 10;
	}

	public int getHeight() {
		return 10;
	}

	/**
	 * The outer 9x9 box takes the status colour; the inner 5x5 square is yellow when online, light
	 * grey with a check-in time, and white when checkinTime is -1.
	 */
	public void paint(int x, int y, boolean isSelected, Graphics g) {
		if (status == 3)
			g.setColor(0x990033); // admirer
		else if (status == 4)
			g.setColor(0x999999); // hidden
		else
			g.setColor(0x333333);
		// One pixel down, so the 9-pixel box sits at the bottom of the 10x10 icon; the inner
		// square is inset 2 pixels.
		g.fillRect(x, y + 1, 9, 9);
		if (online)
			g.setColor(0xffc002);
		else if (checkinTime != -1)
			g.setColor(0xededed);
		else
			g.setColor(0xffffff);
		g.fillRect(x + 2, y + 3, 5, 5);
	}
}
