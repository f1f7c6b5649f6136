import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	private Image image = null;
	private int x, y, frameX, frameY, width, height;

	public Sprite() {
	}

	/**
	 * Draws the current frame, clipped to the sprite's rectangle centred on
	 * its position.
	 */
	public final void draw(Graphics g) {
		// Width and height are halved by shifting; x = 50 with width 16 clips to columns 42
		// through 57.
		g.setClip(x - (width >> 1), y - (height >> 1), width, height);
		// Shifting the image by frameX and frameY puts that frame corner at the top-left of the
		// clip.
		g.drawImage(image, x - (width >> 1) - frameX,
				y - (height >> 1) - frameY, Graphics.TOP | Graphics.LEFT);
		// Resets the clip to a fixed 208 by 208 area, not to the clip that was set before.
		g.setClip(0, 0, 208, 208);
	}

	/**
	 * Sprite frame configuration; frame holds image index, frame x, frame y,
	 * width and height.
	 */
	public final void setFrame(Image[] images, int[] frame) {
		// frame needs at least five entries, and frame[0] must be a valid index into images.
		image = images[frame[0]];
		setFrameRect(frame[1], frame[2], frame[3], frame[4]);
	}

	/**
	 * Sets position of sprite center.
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Stores the frame rectangle for drawing.
	 */
	private void setFrameRect(int x, int y, int width, int height) {
		this.frameX = x;
		this.frameY = y;
		this.width = width;
		this.height = height;
	}
}
