/*
 * Stand-in for the Nokia UI API's DirectUtils (no registry serves that API): wraps a MIDP
 * Graphics as a DirectGraphics that hands its drawing on to MIDP's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
