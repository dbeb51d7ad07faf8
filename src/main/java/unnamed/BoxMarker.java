package unnamed;

import javax.microedition.lcdui.Graphics;

public class BoxMarker extends MapMarker
{
    public int minX, minY, maxX, maxY;  // Pixel coordinates, recalculated in updatePixelPosition()
	public Decimal leftRef, topRef, rightRef, bottomRef;
	
	public BoxMarker(Decimal left, Decimal top, Decimal right, Decimal bottom)
    {
        super(right.add(left).divide(2L), bottom.add(top).divide(2L));
		this.leftRef = left;
		this.topRef = top;
		this.rightRef = right;
		this.bottomRef = bottom;
		this.updatePixelPosition();
	}
	
	public boolean updatePixelPosition()
    {
        super.updatePixelPosition();
		if (leftRef!=null)
        {
			// Recalculate pixel coordinates
			minX = MapCanvas.lonToX(leftRef);
			minY = MapCanvas.latToY(topRef);
			maxX = MapCanvas.lonToX(rightRef);
			maxY = MapCanvas.latToY(bottomRef);
		}
		return true;
	}
	
	public void drawMarker(Graphics g,int oX, int oY, int mx, int my, int dx, int dy,int za)
    {
        if (this.kind==2) return;
		
		int x = dx/2+((pixelX-oX)/(1<<za));
		int y = dy/2+((pixelY-oY)/(1<<za));
		
		// If within visible area:
		if ((x > -width2) && (y > -height2) && (x < dx) && (y < dy))
        {
			int x1 = dx/2+((minX-oX)/(1<<za));
			int y1 = dy/2+((minY-oY)/(1<<za));
			int x2 = dx/2+((maxX-oX)/(1<<za));
			int y2 = dy/2+((maxY-oY)/(1<<za));
			g.setColor(0xFFFFFF);
			g.drawRect(x1, y1, x2-x1, y2-y1);
			g.setColor(0x000000);
			g.drawRect(x1+1, y1+1, x2-x1, y2-y1);
		}
	}
}
