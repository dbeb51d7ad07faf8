/*
 * Plain data holder with public fields and no behaviour of its own.
 */
package unnamed;

public class GpsFix {
	
	public int rangeStart;
	public int rangeEnd;
	public Decimal startPoint;
	public Decimal endPoint;
	public int offsetX;
	public int offsetY;
	public int sizeX;
	public int sizeY;
	public boolean selected;

}
