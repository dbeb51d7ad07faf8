/*
 * Map marker for a rectangle given by four Decimal edges, anchored at the middle of the box. It
 * caches the corners as pixel coordinates and draws the outline scaled around the view centre, the
 * same way as the anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BoxMarker extends MapMarker
{
    public int minX, minY, maxX, maxY;  // Pixel coordinates, recalculated in updatePixelPosition()
	public Decimal leftRef, topRef, rightRef, bottomRef;
	
	public BoxMarker(Decimal left, Decimal top, Decimal right, Decimal bottom)
    {
        // The anchor is the midpoint of each pair of edges, e.g. left 2 and right 4 give 3.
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
		// The edges stay null until the constructor assigns them, so a call before that only
		// updates the anchor.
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
	
	public void drawMarker(Graphics g,int centerX, int centerY, int offsetX, int offsetY, int viewWidth, int viewHeight,int zoomLevel)
    {
        if (this.kind==2) return;
		
		// The offset from the centre shrinks by 2^zoomLevel: pixelX 1000, centerX 800, zoom 2 and
		// width 240 give 120+50=170.
		int x = viewWidth/2+((pixelX-centerX)/(1<<zoomLevel));
		int y = viewHeight/2+((pixelY-centerY)/(1<<zoomLevel));
		
		// If within visible area:
		if ((x > -bubbleWidth) && (y > -bubbleHeight) && (x < viewWidth) && (y < viewHeight))
        {
			int x1 = viewWidth/2+((minX-centerX)/(1<<zoomLevel));
			int y1 = viewHeight/2+((minY-centerY)/(1<<zoomLevel));
			int x2 = viewWidth/2+((maxX-centerX)/(1<<zoomLevel));
			int y2 = viewHeight/2+((maxY-centerY)/(1<<zoomLevel));
			g.setColor(0xFFFFFF);
			g.drawRect(x1, y1, x2-x1, y2-y1);
			g.setColor(0x000000);
			g.drawRect(x1+1, y1+1, x2-x1, y2-y1);
		}
	}
}
