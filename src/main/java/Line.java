import javax.microedition.lcdui.Graphics;

public final class Line {

	public int x1;
	public int y1;
	public int x2;
	public int y2;
	private int color;

	/**
	 * Draws line with stored color and points
	 */
	public final void draw(Graphics g) {
		// The colour stays set on g for whatever is drawn next; it is 0 until setColor is called.
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Color setter
	 */
	public final void setColor(int c) {
		color = c;
	}

	/**
	 * Setup for two points to be drawn as line
	 */
	public final void setPoints(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
