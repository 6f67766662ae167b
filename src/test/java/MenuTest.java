/*
 * Walks the main menu and the screens it opens through Phone: sliding and wrapping items,
 * highscore name entry, the stored highscore table, settings, the star key's sound toggle, five
 * help pages and the about screen. Each test begins from a started MIDlet and the MainCanvas
 * singleton. Stored records are checked by reading a store's first record directly. Several tests
 * clear a loaded flag by reflection so the next open reloads from the store as on a new start.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2 and 9 to 14: the menu and the screens it opens. */
public class MenuTest {

	private static final int YELLOW = 0xFFFF00;
	/** bonuses.png: the first icon on help pages 3, 4 and 5 */
	private static final int[] BONUS_COLORS = { 0xFFE020, 0x30C040, 0x30C8E0 };

	private MainCanvas menu;

	@Before
	public void setUp() {
		Phone.start();
		menu = MainCanvas.getInstance();
	}

	/**
	 * Reads record 1 of the named store, the single record each store holds, as a data stream.
	 */
	private static DataInputStream record(String store) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(Phone.record(store)));
	}

	private static String settingsStore() {
		return (String) Phone.get(MainCanvas.class, "settingsStore");
	}

	@Test
	public void menuSlidesWrapsAndOpens() {
		Phone.menu();
		// Index 1 is New game, the first item when there is no saved game, so LEFT wraps to the
		// last.
		while (menu.menuIndex != 1) {
			Phone.key(Phone.RIGHT);
		}
		Phone.key(Phone.LEFT); // from the first item to the last
		// Mid-slide both items and the left arrow are drawn; ten more frames end the slide,
		// leaving only Exit and no arrow.
		assertEquals(asList("New game", "Exit"), Phone.frame());
		assertEquals(0xFFFFFF, Phone.pixel(13, 110)); // the left arrow
		for (int i = 0; i < 10; i++) {
			Phone.frame();
		}
		assertEquals(asList("Exit"), Phone.frame());
		assertTrue(Phone.pixel(13, 110) != 0xFFFFFF);

		// RIGHT wraps back to New game, UP and DOWN leave the index alone, and one more RIGHT
		// reaches Highscores.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.UP);
		Phone.key(Phone.DOWN);
		assertEquals(1, menu.menuIndex);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.frame().contains("Highscores"));
	}

	@Test
	public void nameEntryTypesDeletesAndConfirms() throws Exception {
		// RIGHT moves the keyboard cursor onto B; key 3 then adds D by multi-tap, which is
		// committed after 600 ms so that # deletes it.
		Phone.nameEntry(100000);
		assertTrue(Phone.frame().contains("Score: 100000"));
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.LEFT_SOFT); // B from the keyboard
		Phone.key(Canvas.KEY_NUM3);
		assertTrue(Phone.frame().contains("BD"));
		Phone.sleep(600);
		Phone.frame();
		Phone.key(Canvas.KEY_POUND);
		assertTrue(Phone.frame().contains("B"));
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		// The bottom-right cell deletes the remaining B; seven G presses then leave six letters,
		// the limit.
		Phone.key(Phone.LEFT_SOFT); // the bottom-right cell deletes
		Phone.key(Phone.DOWN);
		for (int i = 0; i < 7; i++) {
			Phone.key(Phone.LEFT_SOFT); // G, six at most
		}
		assertTrue(Phone.frame().contains("GGGGGG"));

		Phone.key(Phone.RIGHT_SOFT);
		List<String> texts = Phone.frame();
		// After confirming, texts 2 to 4 are the new row's rank, name and score, and its row is
		// highlighted in yellow; the second right soft key writes the table, name first as UTF and
		// then score as int.
		assertEquals(asList("1", "GGGGGG", "100000"), texts.subList(2, 5));
		assertTrue(Phone.anyPixel(YELLOW, 20, 33, 128, 46)); // the new entry highlighted
		Phone.key(Phone.RIGHT_SOFT);
		DataInputStream in = record(MainCanvas.highscoreStore);
		assertEquals("GGGGGG", in.readUTF());
		assertEquals(100000, in.readInt());
	}

	@Test
	public void highscoresKeptAcrossRestartsBestFirst() throws Exception {
		// Five name and score pairs in descending order, the layout the table reads; clearing
		// highscoresLoaded makes Highscores reload them.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String[] names = { "ANN", "BOB", "CY", "DI", "ED" };
		for (int i = 0; i < 5; i++) {
			out.writeUTF(names[i]);
			out.writeInt(500 - i * 100);
		}
		Phone.store(MainCanvas.highscoreStore, bytes.toByteArray());
		Phone.set(menu, "highscoresLoaded", false); // as on a new start

		Phone.open("Highscores");
		assertEquals(asList("Highscores", "Back", "1", "ANN", "500", "2", "BOB", "400", "3", "CY", "300", "4", "DI",
				"200", "5", "ED", "100"), Phone.frame());
	}

	@Test
	public void settingsChooseSaveAndReload() throws Exception {
		// Rows are one small bold font height plus 6 apart, so each DOWN moves the yellow frame at
		// y 18 down by that much and leaves the background colour behind.
		int lineSpacing = GameConstants.fontSmallBold.getHeight() + 6;
		Phone.open("Settings");
		assertTrue(Phone.frame().containsAll(asList("Easy", "Normal", "Hard", "Sound")));
		assertEquals(YELLOW, Phone.pixel(100, 18));
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(YELLOW, Phone.pixel(100, 18 + lineSpacing)); // the frame moved
		assertEquals(0x80, Phone.pixel(100, 18));
		// The second DOWN reaches Hard, FIRE selects it, a third DOWN goes to Sound and the right
		// soft key saves: sound on, difficulty 2.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // the hardest
		Phone.key(Phone.DOWN);
		Phone.key(Phone.RIGHT_SOFT);
		DataInputStream in = record(settingsStore());
		assertTrue(in.readBoolean());
		assertEquals(2, in.readInt());

		// Reopening with the loaded flag cleared and a different option in memory must bring back
		// 2 from the store; the frame stays on the sound row, at 20 + 4 spacings - 10.
		Phone.set(menu, "settingsLoaded", false); // as on a new start
		Phone.set(menu, "difficultyOption", 1);
		Phone.open("Settings");
		Phone.frame();
		assertEquals(2, menu.getSelectedOption());
		int soundRow = 20 + 4 * lineSpacing - 10;
		assertEquals(YELLOW, Phone.pixel(100, soundRow - 2)); // the frame on the sound row
		assertTrue(Phone.pixel(100, soundRow + 8) != YELLOW);
	}

	@Test
	public void starTogglesSoundFromAnyScreen() throws Exception {
		Phone.menu(); // plays the menu tune
		Object tune = Phone.get(GameConstants.menuSound, "sound");
		assertSame(tune, Phone.get(SoundPlayer.class, "currentSound"));
		// The star key turns sound off, stops the menu tune and saves at once, and the menu then
		// plays nothing; in the game the same key turns sound back on.
		Phone.key(Canvas.KEY_STAR);
		assertFalse(SoundPlayer.isSoundEnabled());
		assertNotSame(tune, Phone.get(SoundPlayer.class, "currentSound")); // the tune stopped
		assertFalse(record(settingsStore()).readBoolean());
		Phone.menu();
		assertNull(Phone.get(SoundPlayer.class, "currentSound"));

		Phone.open("New game");
		Phone.key(Canvas.KEY_STAR);
		assertTrue(SoundPlayer.isSoundEnabled());
		assertTrue(record(settingsStore()).readBoolean());
	}

	@Test
	public void helpScrollsFivePages() {
		Phone.open("Help");
		List<String> texts = Phone.frame();
		// Page 1 has a down mark but no up mark and no bonus icon.
		assertTrue(texts.containsAll(asList("Goal", "v")));
		assertFalse(texts.contains("^"));
		assertFalse(Phone.anyPixel(BONUS_COLORS[0], 5, 33, 18, 112));
		Phone.key(Phone.DOWN);
		assertTrue(Phone.frame().containsAll(asList("^", "v", "Keys")));
		String[] bonusTexts = { "Extra life", "You stand still", "or 250 points" };
		// Pages 3 to 5 each show one bonus text and its icon colour in the left strip.
		for (int page = 2; page < 5; page++) {
			Phone.key(Phone.DOWN);
			assertTrue(Phone.frame().contains(bonusTexts[page - 2]));
			assertTrue(Phone.anyPixel(BONUS_COLORS[page - 2], 5, 33, 18, 112));
		}
		// DOWN on the last page stays there without a down mark; UP goes back to page 4.
		Phone.key(Phone.DOWN);
		texts = Phone.frame();
		assertTrue(texts.contains("or 250 points"));
		assertFalse(texts.contains("v"));
		Phone.key(Phone.UP);
		assertTrue(Phone.frame().contains("Fish stand still"));
	}

	@Test
	public void aboutShowsOneLineOrSixWithPublisher() {
		Phone.open("About");
		assertEquals(asList("About", "Back", "Fish Game 1.0"), Phone.frame());
		// The flag is static and shared by every test in the JVM, so finally resets it; with it
		// set, the screen draws eight texts.
		Midlet.hasPublisherResource = true;
		try {
			assertEquals(8, Phone.frame().size());
		} finally {
			Midlet.hasPublisherResource = false;
		}
	}
}
