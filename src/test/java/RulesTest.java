/*
 * Checks the rules the screens depend on, one small unit each: saved-game round trips, seam
 * wrapping of fish screen positions, highscore ranking, multi-tap entry, rectangle intersection
 * and sprite bounds, alignment offsets and key mapping. Most tests call the game's methods
 * directly, private ones by reflection, on singletons made ready by Phone.start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {

	@Before
	public void setUp() {
		Phone.start();
	}

	@Test
	public void savedGameRoundTripKeepsEveryField() {
		// Every field gets a value off its default, including negatives and the flip value 8192,
		// so a field that save or load drops shows up as unequal bytes.
		GameState a = new GameState();
		a.phase = 4;
		a.timer = 99999;
		a.score = 1234;
		a.level = 2;
		a.playerX = 300;
		a.playerY = 90;
		a.gamePaused = true;
		a.playerKind = 3;
		a.lives = 4;
		a.eaten = 77;
		a.difficulty = 4;
		a.bonusKind = 2;
		a.velocityX = 5;
		a.velocityY = 5;
		a.bonusX = -20;
		a.bonusY = -1;
		a.playerTransform = 8192;
		a.fishCount = 2;
		for (int i = 0; i < 14; i++) {
			a.fishes[i] = i * 37 - 100;
		}
		a.bonusTimes[1] = 4321;
		GameState b = new GameState();
		b.load(a.save());
		// Saving the loaded copy must give identical bytes; the explicit checks confirm that
		// negative numbers keep their sign.
		assertArrayEquals(a.save(), b.save());
		assertEquals(300, b.playerX);
		assertEquals(-20, b.bonusX);
		assertEquals(-1, b.bonusY);
		assertEquals(8192, b.playerTransform);
		assertArrayEquals(a.fishes, b.fishes);
	}

	@Test
	public void fishScreenXWrapsAcrossTheSeam() throws Exception {
		FishGame game = FishGame.getInstance();
		GameState state = (GameState) Phone.get(game, "state");
		state.playerX = 10;
		// With the player at 10 drawn at column 64, a fish at 20 lies 10 to the right: 64 + 10 =
		// 74. A fish at 500 maps to 42, that is 22 to the left.
		assertEquals(74, Phone.call(game, "fishScreenX", 20, 10));
		assertEquals(42, Phone.call(game, "fishScreenX", 500, 10)); // 22 to the left, across the seam
		// A fish too far from the player returns Integer.MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, Phone.call(game, "fishScreenX", 200, 10));
		state.playerX = 500;
		assertEquals(86, Phone.call(game, "fishScreenX", 10, 10)); // 22 to the right, across the seam
	}

	@Test
	public void highscoreMustBeatTheFifthAndTiesGoBelow() {
		MainCanvas menu = MainCanvas.getInstance();
		Phone.set(menu, "highscoresLoaded", true);
		int[] scores = (int[]) Phone.get(MainCanvas.class, "highscoreScores");
		System.arraycopy(new int[] { 50, 40, 30, 20, 10 }, 0, scores, 0, 5);
		// A score equal to the fifth, 10, does not qualify.
		assertFalse(menu.checkHighscore(10));
		Phone.nameEntry(40);
		// The new 40 goes below the existing 40 at index 2, and the 10 drops off.
		menu.insertHighscore("X");
		assertArrayEquals(new int[] { 50, 40, 40, 30, 20 }, scores);
		assertEquals("X", ((String[]) Phone.get(MainCanvas.class, "highscoreNames"))[2]);
	}

	private static void tap(int key, int times) {
		for (int i = 0; i < times; i++) {
			Phone.key(key);
		}
	}

	@Test
	public void multiTapCyclesOneKeyAndAnotherKeyCommits() {
		MainCanvas menu = Phone.nameEntry(1000000);
		StringBuffer input = (StringBuffer) Phone.get(menu, "inputText");
		input.setLength(0);
		Phone.frame();
		// Repeated presses of one key cycle its letters and wrap; a different key commits the
		// pending letter, and 600 ms without a press commits the last one.
		tap(Canvas.KEY_NUM2, 4); // A B C A
		tap(Canvas.KEY_NUM3, 1);
		assertTrue(Phone.frame().contains("AD"));
		Phone.sleep(600);
		Phone.frame();
		assertEquals("AD", input.toString());
		// Key 7 pressed four times gives S, and key 2 commits it.
		tap(Canvas.KEY_NUM7, 4);
		tap(Canvas.KEY_NUM2, 1);
		assertTrue(Phone.frame().contains("ADSA"));
		Phone.sleep(600);
		Phone.frame();
		assertEquals("ADSA", input.toString());
	}

	@Test
	public void rectIntersectAndSpriteBounds() {
		Rect a = new Rect(0, 0, 10, 10);
		// The result may be written into one of the inputs; rectangles sharing only an edge do not
		// intersect, so right and bottom are exclusive.
		assertTrue(Rect.intersect(a, new Rect(5, 5, 20, 20), a)); // into one of its inputs
		assertEquals("5 5 10 10", a.left + " " + a.top + " " + a.right + " " + a.bottom);
		assertFalse(Rect.intersect(new Rect(0, 0, 5, 5), new Rect(5, 0, 9, 5), new Rect())); // edges only

		Sprite fish = GameConstants.sharkSprites[0];
		// The first shark sprite is 30 by 16 and, with this anchor, centred on 64,64.
		fish.computeDrawBounds(64, 64, 5, a);
		assertEquals("49 56 79 72", a.left + " " + a.top + " " + a.right + " " + a.bottom);
		Graphics g = Phone.screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		// Drawn outside the clip, nothing appears; flipped with 8192, its colour is at the centre
		// while column 48, just left of the box, stays black.
		fish.draw(g, 64, 64, 5, 0, new Rect(0, 0, 40, 40)); // outside the clip
		assertEquals(0, Phone.pixel(64, 64));
		fish.draw(g, 64, 64, 5, 8192, GameConstants.screenRect); // facing right
		assertEquals(0xFFC040, Phone.pixel(64, 64));
		assertEquals(0, Phone.pixel(48, 64));
	}

	@Test
	public void alignOffsetAndKeyToAction() {
		// Alignment 0 gives no shift, 1 and 3 shift by half the size, and 2 by the whole size.
		assertEquals(0, Util.alignOffset(0, 30));
		assertEquals(-15, Util.alignOffset(1, 30));
		assertEquals(-30, Util.alignOffset(2, 30));
		assertEquals(-15, Util.alignOffset(3, 30));
		MainCanvas canvas = MainCanvas.getInstance();
		// Soft left and 5 map to FIRE, 2, 4, 6 and 8 to the directions, and right soft and 0 to no
		// action.
		int[] keys = { -6, 53, -7, 50, 52, 54, 56, -1, 48 };
		int[] actions = { Canvas.FIRE, Canvas.FIRE, 0, Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN, Canvas.UP, 0 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(actions[i], Util.keyToAction(keys[i], canvas));
		}
	}
}
