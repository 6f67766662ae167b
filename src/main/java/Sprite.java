/*
 * Draws one rectangular region of an image at an anchored position, clipped to a given rectangle,
 * and uses DirectGraphics when a transform other than 0 is asked for.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite drawn from a region of an image
 */
public class Sprite implements GameConstants {

	/**
	 * Region of the source image, in image pixels.
	 */
	public final Rect bounds = new Rect();
	private final Rect clippedRect = new Rect();
	private final Image image;


	public Sprite(Image image, int x, int y, int width, int height) {
		this.image = image;
		bounds.setPosAndSize(x, y, width, height);
		++Midlet.spriteCount;
		Thread.yield();
	}

	public final int getWidth() {
		return bounds.width();
	}

	public final void computeDrawBounds(int x, int y, int anchor, Rect outRect) {
		outRect.setPosAndSize(x + Util.alignOffset(anchor, bounds.width()), y + Util.alignOffset((anchor >> 2), bounds.height()), bounds.width(), bounds.height());
	}

	synchronized public void draw(Graphics g, int x, int y, int anchor, int transform, Rect clip) {
		
		int drawX = x + Util.alignOffset(anchor, bounds.width());
		int drawY = y + Util.alignOffset((anchor >> 2), bounds.height());

		computeDrawBounds(x, y, anchor, clippedRect);

		// clippedRect becomes the on-screen area limited to clip; nothing is drawn when the two do
		// not overlap.
		if (Rect.intersect(clippedRect, clip, clippedRect) == false) {
			return;
		}

		// The clip set here stays on g after draw returns.
		g.setClip(clippedRect.left, clippedRect.top, clippedRect.width(), clippedRect.height());

		if (transform == 0) {
			// Shifting by -bounds.left puts the region's left edge at drawX: a cell at image x 24
			// drawn at x 50 places the image at 26, and the clip shows image pixels 24..35.
			g.drawImage(image, 
		    		drawX - bounds.left, 
		    		drawY - bounds.top, 
		    		Graphics.TOP | Graphics.LEFT);
		} else {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(image,
					drawX - bounds.left, drawY - bounds.top,
					0, transform);
		}
	}

}
