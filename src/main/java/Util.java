/*
 * Shared helpers for image loading, anchored text with a drop shadow, key mapping, record-store
 * checks, random numbers and the text table read at start-up. Sprite uses the same alignOffset
 * rules, so text and sprites line up with the same anchor values.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Utility functions
 */
public class Util implements GameConstants {

	/**
	 * Seeded from the clock, so sequences differ between runs.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	public static void log(String str) {
		System.out.println(str);
	}

	/**
	 * Returns null and logs when the image cannot be read.
	 */
	public static Image loadImage(String path) {
		Image result = null;
		try {
			result = Image.createImage(path);
		} catch (IOException e) {
			log(e.toString());
			e.printStackTrace();
		}
		return result;
	}

	public static void clipToScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void clipTo(Graphics g, Rect clip) {
		g.setClip(clip.left, clip.top, clip.width(), clip.height());
	}

	// bit 0 centres, bit 1 aligns to the far edge; callers pass anchor >> 2 for the vertical axis
	public static int alignOffset(int k, int n) {
		// For anchor 5, bit 0 gives -n/2 and 5 >> 2 = 1 centres vertically; anchor 10 gives -n
		// and, through 10 >> 2 = 2, lifts by the full height, aligning to the bottom-right corner.
		return (k & 1) != 0 ? -n / 2
				: (k & 2) != 0 ? -n : 0;
	}

	public static void drawText(String s, Graphics g, int x, int y, int anchor,
			int color) {
		Font fontCur = g.getFont();
		int n = fontCur.stringWidth(s);
		int m = fontCur.getHeight();
		int xCur = x + alignOffset(anchor, n);
		int yCur = y + alignOffset((anchor >> 2), m);
		// The black copy one pixel down and right is drawn first so the coloured text lands on top
		// of its shadow.
		g.setColor(0x000000);
		g.drawString(s, xCur + 1, yCur + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(s, xCur, yCur, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawHeading(final String s, Graphics g) {
		g.setFont(fontMediumBold);
		drawText(s, g, centerX, 3, 1, 0xffffff);
	}

	public static void drawLeftLabel(String s, Graphics g) {
		g.setFont(fontSmallBold);
		// Anchor 8 keeps x and lifts the text by its height, so it ends on the last screen row.
		drawText(s, g, 5, screenBottom, 8, 0xffffff);
	}

	public static void drawRightLabel(String s, Graphics g) {
		g.setFont(fontSmallBold);
		drawText(s, g, maxY - 5, screenBottom, 10, 0xffffff);
	}

	public static void drawHighlighted(String s, Graphics g) {
		g.setFont(fontMediumBold);
		drawText(s, g, centerX, centerY, 5, 0xB0B0FF);
	}

	public static void drawPlain(String s, Graphics g) {
		g.setFont(fontMedium);
		drawText(s, g, centerX, centerY, 5, 0xB0B0FF);
	}

	public static int keyToAction(int key, FullCanvas canvas) {
		int n;
		switch (key) {
            // Key codes 53, 50, 52, 54 and 56 are the characters '5', '2', '4', '6' and '8'; -7
            // returns 0, which matches no game action.
            case -6: 
            case 53: 
            	n = Canvas.FIRE; 
            	break;
            case -7: n = 0; break;
            case 50: n = Canvas.UP; break;
            case 52: n = Canvas.LEFT; break;
            case 54: n = Canvas.RIGHT; break;
            case 56: n = Canvas.DOWN; break;
            default: n = canvas.getGameAction(key);
        }
        return n;
	}

	public static void deleteRecordStore(String name) {
		log("deleteRS(" + name + ")");
		try {
			// Existence is checked first, so asking to delete a missing store only logs.
			if (hasRecordStore(name))
				RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException rse) {
			log(rse.toString());
			rse.printStackTrace();
		}
	}

	public static boolean hasRecordStore(String name) {
		log("hasRS(" + name + ")");

		boolean has = false;
		try {
			final String[] list = RecordStore.listRecordStores();
			// listRecordStores() returns null when the MIDlet has no stores.
			if (list != null) {
				for (int i = 0; i < list.length; ++i) {
					if (list[i].equals(name)) {
						has = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			log(e.toString());
			e.printStackTrace();
		}

		log("hasRS() return " + has);

		return has;
	}

	public static int randomInt(int n) {
		if (n < 0) {
			return 0;
		}
		// Masking the sign bit keeps the remainder non-negative, so the result is 0..n inclusive;
		// randomInt(9) yields 0 to 9, and any negative n yields 0.
		return (random.nextInt() & 0x7fffffff) % (n + 1);
	}

  public static String[] texts;

	/**
	 * The resource holds an unsigned 16-bit count followed by that many modified-UTF-8 strings;
	 * the stream is closed even if reading fails.
	 */
	public static void loadTexts(Object o) throws IOException {
		InputStream is = o.getClass().getResourceAsStream("/text.txt");
	    DataInputStream dis = new DataInputStream(is);
		try {
			int num = dis.readUnsignedShort();
			texts = new String[num];
			for (int i = 0; i < num; ++i) {
				texts[i] = dis.readUTF();
			}
		} finally {
			dis.close();
		}
	}

}
