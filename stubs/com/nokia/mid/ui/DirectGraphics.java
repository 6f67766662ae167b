// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: the image drawing Sprite calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	/** Manipulation: the image flipped left-right. */
	int FLIP_HORIZONTAL = 8192;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
