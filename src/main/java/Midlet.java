/*
 * Starts the application: the constructor loads the text table, records the single instance and
 * its display, checks for the publisher resource and turns the backlight on, and startApp() makes
 * the main canvas current.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet entry point.
 */
public class Midlet extends MIDlet implements GameConstants {

	private static Midlet instance = null;
	/**
	 * Counts Sprite objects; each Sprite constructor adds one.
	 */
	public static int spriteCount = 0;
	/**
	 * Set by destroyApp() just before the MIDlet reports itself destroyed.
	 */
	public static boolean exiting = false;

	private static Display display = null;
	public static boolean hasPublisherResource;

	public static Midlet getInstance() {
		return instance;
	}

	public Midlet() {
		try {
			// A failure to load the texts is only printed, so construction goes on without them.
			Util.loadTexts(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Util.log("akim.Midlet()");

		instance = this;
		display = Display.getDisplay(this);
		try {
			// Only the presence of the "/publisher" resource is recorded. Any exception counts as
			// absent. The stream is closed again.
			InputStream publisher = this.getClass().getResourceAsStream("/publisher");
			hasPublisherResource = publisher != null;
			if (publisher != null) {
				publisher.close();
			}
		} catch (Exception e) {
			hasPublisherResource = false;
			e.printStackTrace();
		}
		// backlight on at full brightness
		DeviceControl.setLights(0, 100);
	}

	public static Display getDisplay() {
		return display;
	}

	protected void startApp() throws MIDletStateChangeException {
		Util.log("startApp()");
		try {
			Util.log("_dispaly=" + display);
			// Runs on every start and every resume, so the main canvas is made current each time;
			// an exception is logged and the MIDlet stays up.
			display.setCurrent(MainCanvas.getInstance());
		}
		catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	protected void pauseApp() {
		Util.log("pauseApp()");
		notifyPaused();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Util.log("destroyApp(" + unconditional + ")");
		exiting = true;
		notifyDestroyed();
	}

}
