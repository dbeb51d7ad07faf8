/*
 * Draws a category image centred on a black rounded tile, with a highlighted rounded backdrop and
 * outline behind it when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CategoryIcon extends Icon
{
	public int width, height;
	public Image icon;
	
	/**
	 * Loads /cat<venueType>.png and makes the tile 10 px larger on every side, e.g. a 32x32 image
	 * gives a 52x52 tile.
	 */
	public CategoryIcon(int venueType)
	{
		icon = TextUtil.loadImage("/cat" + venueType + ".png");
		int padding = 10;
		setSize(icon.getWidth() + padding * 2, icon.getHeight() + padding * 2);
	}
	
	public void paint(int x, int y, boolean isSelected, Graphics g)
	{
		int arcWidth = 10;
		int arcHeight = 10;
		int inset = 3;
		
		if (isSelected)
		{
			g.setColor(0xffc002);
			g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
			g.setColor(0x666666);
			g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
		
		g.setColor(0);
		// The dark tile is inset 3 px, so when selected a 3 px ring of the highlight shows around
		// it.
		g.fillRoundRect(x + inset, y + inset, width - inset * 2, height - inset * 2, arcWidth, arcHeight);
		int anchor = (Graphics.HCENTER | Graphics.VCENTER);
		
		g.drawImage(icon, x + width / 2, y + height / 2, anchor);
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}
	public void setSize(int w, int h)
	{
		height = h;
		width = w;
	}
}
