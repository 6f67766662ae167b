import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 and 15: the start, a restart with stored settings and the exit, in that order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

	@Test
	public void aStartShowsSplashWithTuneThenMenu() {
		long start = System.currentTimeMillis();
		// boot() returns while the splash is shown, so its logo pixel and the menu tune can be
		// checked before start() waits for the menu; the elapsed time proves the splash lasted at
		// least 2000 ms.
		Phone.boot();
		Phone.frame();
		assertEquals(0x203060, Phone.pixel(64, 64)); // logo1.png
		assertSame(Phone.get(GameConstants.menuSound, "sound"), Phone.get(SoundPlayer.class, "currentSound"));
		Phone.start();
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(asList("New game"), Phone.frame());
		assertEquals(Phone.pixel(0, 64), Phone.pixel(127, 64)); // logo.png up to the last column
		// Without a saved game, LEFT from New game wraps straight to Exit.
		Phone.key(Phone.LEFT); // no saved game: no Continue
		assertEquals("Exit", MainCanvas.getInstance().menuItems[MainCanvas.getInstance().menuIndex]);
	}

	@Test
	public void bStoredSettingsHoldFromTheSplash() throws Exception {
		Phone.start();
		// The settings record is a boolean for sound followed by an int difficulty, the layout
		// read back below and in the exit test.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(false); // sound off
		out.writeInt(2); // the hardest
		Phone.store((String) Phone.get(MainCanvas.class, "settingsStore"), bytes.toByteArray());
		Phone.set(MainCanvas.class, "instance", null); // as after a restart
		// Enabling sound first shows that startApp loaded the stored value; difficulty 2 then
		// gives 9 fish.
		SoundPlayer.setSoundEnabled(true);
		Phone.call(Midlet.getInstance(), "startApp");
		assertFalse(SoundPlayer.isSoundEnabled());
		assertNull(Phone.get(SoundPlayer.class, "currentSound")); // the splash plays no tune
		Phone.start();
		Phone.open("New game");
		assertEquals(9, ((GameState) Phone.get(FishGame.getInstance(), "state")).fishCount);
	}

	@Test
	public void zExitSavesSettingsAndEndsRepaintThreads() throws Exception {
		Phone.start();
		Phone.open("New game");
		MainCanvas menu = Phone.menu();
		// A dirty difficulty of 0 must be written by the exit.
		Phone.set(menu, "difficultyOption", 0);
		Phone.set(menu, "settingsDirty", true); // settings not yet written
		while (!menu.menuItems[menu.menuIndex].equals("Exit")) {
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.FIRE);
		assertTrue(Midlet.exiting);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record((String) Phone.get(
				MainCanvas.class, "settingsStore"))));
		in.readBoolean();
		assertEquals(0, in.readInt());
		// Waits until no thread is inside a run method of MainCanvas or FishGame, so exiting ends
		// both repaint loops.
		Phone.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().equals("run")
						&& (f.getClassName().equals("MainCanvas") || f.getClassName().equals("FishGame")))));
	}
}
