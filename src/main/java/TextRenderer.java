import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	private static Image[] images;
	// shared sprite, created with the first instance
	private static Sprite sprite = null;
	// glyph frame data: image index, x, y, width, height (unused)
	private static final int[][] frameList = { { 0, 0, 64, 8, 8 },
			{ 0, 8, 64, 8, 8 }, { 0, 16, 64, 8, 8 }, { 0, 24, 64, 8, 8 },
			{ 0, 32, 64, 8, 8 }, { 0, 40, 64, 8, 8 }, { 0, 48, 64, 8, 8 },
			{ 0, 56, 64, 8, 8 }, { 0, 64, 64, 8, 8 }, { 0, 72, 64, 8, 8 },
			{ 0, 80, 64, 8, 8 }, { 0, 88, 64, 8, 8 }, { 0, 96, 64, 8, 8 },
			{ 0, 104, 64, 8, 8 }, { 0, 112, 64, 8, 8 }, { 0, 120, 64, 8, 8 },
			{ 0, 128, 64, 8, 8 }, { 0, 136, 64, 8, 8 }, { 0, 144, 64, 8, 8 },
			{ 0, 152, 64, 8, 8 }, { 0, 160, 64, 8, 8 }, { 0, 168, 64, 8, 8 },
			{ 0, 176, 64, 8, 8 }, { 0, 184, 64, 8, 8 }, { 0, 192, 64, 8, 8 },
			{ 0, 200, 64, 8, 8 }, { 0, 208, 64, 8, 8 }, { 0, 216, 64, 8, 8 },
			{ 0, 224, 64, 8, 8 }, { 0, 232, 64, 8, 8 }, { 0, 240, 64, 8, 8 },
			{ 0, 64, 72, 8, 8 }, { 0, 0, 72, 8, 8 }, { 0, 8, 72, 8, 8 },
			{ 0, 16, 72, 8, 8 }, { 0, 24, 72, 8, 8 }, { 0, 32, 72, 8, 8 },
			{ 0, 40, 72, 8, 8 }, { 0, 48, 72, 8, 8 }, { 0, 56, 72, 8, 8 },
			{ 0, 72, 72, 8, 8 }, { 0, 80, 72, 8, 8 }, { 0, 88, 72, 8, 8 },
			{ 0, 96, 72, 8, 8 } };

	private int x;
	private int y;
	private String text;

	public TextRenderer(Image[] images) {
		// Only the first constructor call stores its array; arrays passed to later instances are
		// ignored.
		if (TextRenderer.images == null)
			TextRenderer.images = images;
		// initializing sprite on first creation of instance
		if (sprite == null) {
			sprite = new Sprite();
		}
	}
	/**
	 * draws current string stored.
	 */
	public final void draw(Graphics g) {
		// Uses the current font of g, not the glyph images; setText must be called first, since
		// drawString rejects a null string.
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sets the top-left corner of the drawn string, offset by 4 pixels.
	 */
	public final void setPosition(int x, int y) {
		// For example, setPosition(10, 20) draws the text at (14, 24).
		this.x = (x + 4);
		this.y = (y + 4);
	}
	/**
	 * Sets the string to draw.
	 */
	public final void setText(String text) {
		this.text = text;
	}
}
