import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Helper canvas for screen measurement
 */
class MeasureCanvas extends FullCanvas {

	/**
	 * This canvas is never shown. It exists only to report the full-screen size, so paint draws
	 * nothing.
	 */
	protected void paint(Graphics g) {
	}
}
