package unnamed;

/** A rectangle: left, top, width and height. */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** A square of the given size centred on (centerX, centerY). */
	public Rect(int centerX, int centerY, int size) {
		this(centerX - size / 2, centerY - size / 2, size, size);
	}

	/** An empty rectangle at (x, y). */
	public Rect(int x, int y) {
		this(x, y, 0, 0);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getTop() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
