/*
 * Draws a label bar by painting one sprite image once per pixel column, each shifted down by a
 * per-column offset so one end of the bar curves, then draws the text over it. setLength rebuilds
 * the offsets array that paint walks, so paint needs a prior setLength call with a new length to
 * have offsets to read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpriteLabel extends Icon {
	/**
	 * Label font height plus 4, which leaves room for the text baseline drawn 2 pixels above the
	 * bar bottom.
	 */
	public static final int barHeight = Fonts.labelFont.getHeight() + 4;
	
	private int length = 0;
	public int padding = 2;
	public int alignment;
	public Sprite sprite;
	public String text;
	public boolean flipped = true;
	public int[] offsets;
	
	public SpriteLabel(int alignment) {
		sprite = new Sprite(TextUtil.loadImage("/slice.png"));
		sprite.setTransform(Sprite.TRANS_ROT180);
		
		this.alignment = alignment;
	}
	
	public int getLength() {
		return length;
	}

	public void setLength(int value) {
		// Offsets are rebuilt only when the length changes.
		if (length != value) {
			this.length = value;
			updateOffsets();
		}
	}
	
	public void setFlipped(boolean value) {
		this.flipped = value;
	}
	
	public int getBarHeight() {
		return barHeight;
	}

	public int getWidth() {
		return length;
	}

	public int getHeight() {
		return barHeight;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void paint(int centerX, int centerY, boolean flipY, Graphics g) {
		int count = offsets.length;
		
		for (int i=0; i<count; i++) {
			if (flipped) {
				sprite.setTransform(Sprite.TRANS_ROT180);
			}
			else {
				sprite.setTransform(Sprite.TRANS_NONE);
			}
			
			sprite.setPosition(centerX + i, centerY + offsets[i]);
			sprite.paint(g);
		}
		
		g.setFont(Fonts.labelFont);
		g.setColor(0xffc002);
		// Alignment 1 anchors the text on the left, anything else on the right
		if (alignment == 1)
			g.drawString(text, centerX + padding, centerY + getBarHeight()-2, Graphics.BOTTOM | Graphics.LEFT);
		else
			g.drawString(text, centerX + getLength() - padding, centerY + getBarHeight()-2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	private void updateOffsets() {
		int count = getLength();
		int start = 0;
		
		offsets = new int[count];
		
		for (int i=0; i<count; i++) {
			int cur;
			// With alignment 1, columns are indexed from the far end: for count 20, column 0 gets
			// cur 20 (offset 0) and column 19 gets cur 1 (offset 8), so the curve sits on the
			// right.
			if (alignment == 1)
				cur = count - i;
			else
				cur = i;
			
			offsets[i] = start + getCurveOffset(cur);
		}
	}
	
	private int getCurveOffset(int i) {
		// Curve depth in pixels for a distance from the curved end; beyond 9 the bar is flat at 0.
		switch(i) {
			case 0:
				return 11;
			case 1:
				return 8;
			case 2:
				return 6;
			case 3:
			case 4:
				return 4;
			case 5:
			case 6:
				return 2;
			case 7:
			case 8:
			case 9:
				return 1;
			default:
				return 0;
		}		
	}
	
}
