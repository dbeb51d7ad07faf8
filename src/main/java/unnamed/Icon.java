/*
 * Abstract drawable that reports its size and paints itself at a point, possibly selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Icon
{
	public abstract int getWidth();

	public abstract int getHeight();
	
	public abstract void paint(int x, int y, boolean isSelected, Graphics g);

	/**
	 * No-op unless a subclass overrides it.
	 */
	public void setSize(int w, int h) {};
}
