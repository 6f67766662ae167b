import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;

/**
 * Starts the real Midlet in MicroEmulator's headless mode, once a JVM, and uses it as a user
 * does: keys into the shown canvas, frames painted into an Image, the texts drawn read back.
 */
class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static Image screen;

	/** Starts the MIDlet; returns while the splash shows. */
	static synchronized void boot() {
		if (screen == null) {
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "128", "128", "Midlet" });
			waitFor(() -> Midlet.getDisplay() != null && shown() == MainCanvas.getInstance());
			// the tests paint the frames: the emulator's own repaints are dropped
			set(get(DeviceFactory.getDevice().getDeviceDisplay(), "context"), "displayComponent",
					new NoUiDisplayComponent() {
						public void repaintRequest(int x, int y, int width, int height) {
						}
					});
			screen = Image.createImage(128, 128);
		}
	}

	/** Starts the MIDlet and waits for the main menu. */
	static void start() {
		boot();
		waitFor(() -> get(MainCanvas.getInstance(), "firstRun").equals(false));
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 5000;
		try {
			while (!c.holds()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out, showing " + shown() + " scene " + get(MainCanvas.getInstance(), "scene") + " paused " + get(MainCanvas.getInstance(), "paused") + " " + get(FishGame.getInstance(), "paused"));
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable shown() {
		return Midlet.getDisplay().getCurrent();
	}

	/** Presses and releases a key on the shown canvas. */
	static void key(int code) {
		press(code);
		release(code);
	}

	static void press(int code) {
		if (shown() instanceof MainCanvas) {
			((MainCanvas) shown()).keyPressed(code);
		} else {
			((FishGame) shown()).keyPressed(code);
		}
	}

	static void release(int code) {
		if (shown() instanceof FishGame) {
			((FishGame) shown()).keyReleased(code);
		}
	}

	/** Paints one frame of the shown canvas and returns the texts it drew, in order. */
	static List<String> frame() {
		Recorder g = new Recorder(screen.getGraphics());
		if (shown() instanceof MainCanvas) {
			((MainCanvas) shown()).paint(g);
		} else {
			((FishGame) shown()).paint(g);
		}
		return g.texts;
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static boolean anyPixel(int color, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (pixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	/** The main menu, shown as a game left with the left soft key shows it. */
	static MainCanvas menu() {
		MainCanvas m = MainCanvas.getInstance();
		m.setScene(0);
		if (shown() != m) {
			Midlet.getDisplay().setCurrent(m);
		}
		waitShown(m);
		frame();
		return m;
	}

	/** Name entry for a new highscore, opened from another screen as the game opens it. */
	static MainCanvas nameEntry(int score) {
		Midlet.getDisplay().setCurrent(new Form(""));
		waitFor(() -> shown() instanceof Form);
		MainCanvas m = MainCanvas.getInstance();
		m.checkHighscore(score);
		waitShown(m);
		return m;
	}

	/** Waits until the canvas is shown and its showNotify has run. */
	static void waitShown(Canvas c) {
		waitFor(() -> shown() == c && get(c, "paused").equals(false));
	}

	/** From the main menu, slides right until the item is shown, then opens it. */
	static void open(String item) {
		MainCanvas m = menu();
		for (int i = 0; i < 8 && !m.menuItems[m.menuIndex].equals(item); i++) {
			key(RIGHT);
		}
		key(FIRE);
		waitShown(m.menuIndex < 2 ? FishGame.getInstance() : m);
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o instanceof Class ? null : o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o instanceof Class ? null : o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static byte[] record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	/** Writes the store anew with the one record, as the game writes its stores. */
	static void store(String store, byte[] data) throws Exception {
		Util.deleteRecordStore(store);
		RecordStore rs = RecordStore.openRecordStore(store, true);
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}

	/** Draws on a real Graphics and keeps the strings drawn, a shadow and its text once. */
	static class Recorder extends Graphics {
		final Graphics g;
		final List<String> texts = new ArrayList<String>();

		Recorder(Graphics g) {
			this.g = g;
		}

		public void drawString(String s, int x, int y, int anchor) {
			if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(s)) {
				texts.add(s);
			}
			g.drawString(s, x, y, anchor);
		}

		public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
		public void setColor(int c) { g.setColor(c); }
		public void setFont(Font f) { g.setFont(f); }
		public Font getFont() { return g.getFont(); }
		public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
		public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
		public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
		public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
		public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
		public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
		public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
	}
}
