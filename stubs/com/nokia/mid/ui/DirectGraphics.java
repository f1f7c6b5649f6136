/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves that API): only the image
 * drawing that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 8192;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
