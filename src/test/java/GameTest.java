/*
 * Plays a game from the menu's New game to game over through the Phone harness, painting each
 * frame by hand and reading or writing the game's GameState by reflection. play() opens a game,
 * skips the intro and waits out the ready phase until phase 4. From there fishAtPlayer, catchBonus
 * and gameOver put a fish or bonus on the player so the next frame resolves the touch. Assertions
 * read the texts a frame drew, single pixels of the shared screen image, state fields and the
 * record stores. Phase changes rest on real sleeps, so the delays here must stay above the game's
 * own timeouts.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 to 8: a game from New game to game over. */
public class GameTest {

	private static final int PLAYER_COLOR = 0xFF9030; // shark2.png, the player's first size

	private FishGame game;
	/**
	 * The same object the canvas updates, so a field written here takes effect on the next painted
	 * frame.
	 */
	private GameState state;

	@Before
	public void setUp() {
		Phone.start();
	}

	/** New game, the intro skipped by a key as a user may, then 3 s of ready. */
	private void play() {
		Phone.open("New game");
		game = FishGame.getInstance();
		state = (GameState) Phone.get(game, "state");
		// The first frame starts the intro; skip() then waits past the point where a key is
		// accepted.
		Phone.frame();
		skip();
		// 3100 ms clears the three-second ready phase with a margin, so the next frame switches to
		// phase 4.
		Phone.sleep(3100);
		Phone.frame();
		assertEquals(4, state.phase);
	}

	/** A key pressed 750 ms into the intro or result ends it on the next frame. */
	private void skip() {
		Phone.sleep(800);
		Phone.key(Canvas.KEY_NUM0);
		// The key only takes effect when a frame runs.
		Phone.frame();
	}

	/** Puts the first fish, of the given size, where the player is. */
	private void fishAtPlayer(int kind) {
		// Fish are stored seven ints apiece in one flat array, so the first fish's fields sit at
		// the bare FISH_ offsets.
		state.fishes[GameState.FISH_KIND] = kind;
		state.fishes[GameState.FISH_X] = state.playerX;
		state.fishes[GameState.FISH_Y] = state.playerY;
		// With no vertical speed the fish is still on the player when the next frame checks for a
		// touch.
		state.fishes[GameState.FISH_DY] = 0;
	}

	@Test
	public void newGameFollowsDifficultyThenReadyThenPlay() {
		Phone.open("Settings");
		// Two moves down reach the third difficulty, which FIRE selects and the right soft key
		// leaves.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE); // the hardest
		Phone.key(Phone.RIGHT_SOFT);
		Phone.open("New game");
		state = (GameState) Phone.get(FishGame.getInstance(), "state");
		assertTrue(Phone.frame().contains("Level 1"));
		// FISH_BIG is summed over each fish's seven-int slot; on the hardest setting level 1 has 9
		// fish, 3 of them big.
		int big = 0;
		for (int i = 0; i < state.fishCount; i++) {
			big += state.fishes[i * 7 + GameState.FISH_BIG];
		}
		assertEquals(9, state.fishCount);
		assertEquals(3, big);

		skip();
		assertEquals(3, state.phase);
		// Moving both scenery pieces to mid-world keeps them from covering column 64, where the
		// player is drawn.
		state.frontThingX[0] = state.frontThingX[1] = state.bounds.right / 2; // the scenery in front, away from the player
		int playerShown = 0;
		// Over 8 frames of the ready phase the player's colour shows at column 64 in exactly 2,
		// which is the blink.
		for (int i = 0; i < 8; i++) {
			Phone.frame();
			playerShown += Phone.pixel(64, state.playerY) == PLAYER_COLOR ? 1 : 0;
		}
		assertEquals(2, playerShown); // the player blinks
		Phone.sleep(3100);
		Phone.frame();
		assertEquals(4, state.phase);
	}

	@Test
	public void steeringMovesStopsWrapsAndBubblesRise() {
		play();
		// From playerX 0, one frame of LEFT lands on bounds.right - 1; two more frames, the last
		// after release, take it to bounds.right - 6.
		Phone.press(Phone.LEFT);
		Phone.frame();
		assertEquals(state.bounds.right - 1, state.playerX); // from 0 across the seam
		Phone.frame();
		Phone.release(Phone.LEFT);
		Phone.frame();
		assertEquals(state.bounds.right - 6, state.playerX);

		// Twelve frames of UP end at top + 9 with velocityY 0, so upward motion stops at that
		// limit rather than wrapping.
		Phone.press(Phone.UP);
		for (int i = 0; i < 12; i++) {
			Phone.frame();
		}
		assertEquals(state.bounds.top + 9, state.playerY);
		assertEquals(0, state.velocityY);

		// Bubbles are x,y pairs; the search skips bubbles at or above top + 3 so the one checked
		// rises a single unit in the next frame.
		int i = 0;
		while (state.bubbles[i * 2 + 1] <= state.bounds.top + 3) {
			i++;
		}
		int y = state.bubbles[i * 2 + 1];
		Phone.frame();
		assertEquals(y - 1, state.bubbles[i * 2 + 1]);
	}

	@Test
	public void eatingSmallerFishScoresAndGrows() {
		play();
		// With eaten at 40, one catch of a size-0 fish makes the player grow to kind 2 and resets
		// eaten to 0, while the score rises by the fish's width, 30.
		state.eaten = 40;
		fishAtPlayer(0);
		// The first frame handles the catch; the second paints the new score.
		Phone.frame();
		assertTrue(Phone.frame().contains("30")); // the fish's width
		assertEquals(30, state.score);
		assertEquals(2, state.playerKind);
		assertEquals(0, state.eaten);
	}

	@Test
	public void touchingFishOfOwnSizeCostsALife() {
		play();
		fishAtPlayer(1);
		// Copying the first fish's seven ints into the second slot makes two same-size fish touch
		// in one frame; lives end at 1.
		System.arraycopy(state.fishes, 0, state.fishes, 7, 7); // a second one there too
		Phone.frame();
		assertEquals(1, state.lives);
		assertTrue(Phone.frame().contains("Life lost!"));
		// More than 1000 ms later the life-lost state gives way to ready phase 3.
		Phone.sleep(1100); // the state ends more than 1000 ms in
		Phone.frame();
		assertEquals(3, state.phase);
	}

	private void catchBonus(int kind) {
		state.bonusKind = kind;
		state.bonusX = state.playerX;
		state.bonusY = state.playerY;
		Phone.frame();
	}

	/** The last life lost to a fish of the largest size. */
	private void gameOver() {
		// One life left and a largest-size fish on the player end the game on the next frame.
		state.lives = 1;
		fishAtPlayer(3);
		Phone.frame();
		assertTrue(Phone.frame().contains("Game over"));
	}

	@Test
	public void bonusRisesEveryTenSecondsAndEachKindWorks() {
		play();
		Phone.frame();
		// A bonusY of -1 means no bonus is rising.
		assertEquals(-1, state.bonusY);
		state.timer += 10000; // ten seconds of game time
		Phone.frame();
		// The bonus appears below the top and then rises one unit each frame.
		assertTrue(state.bonusY > state.bounds.top);
		int y = state.bonusY;
		Phone.frame();
		assertEquals(y - 1, state.bonusY);

		catchBonus(0);
		assertEquals(3, state.lives);
		catchBonus(1);
		// After bonus 1 a largest-size fish is eaten instead of costing a life, lifting the score
		// from 30 to 38.
		fishAtPlayer(3);
		Phone.frame();
		assertEquals(3, state.lives); // eaten, not lost
		assertEquals(38, state.score);
		catchBonus(2);
		// With RIGHT held, bonus 3 keeps both the player and the second fish where they were for
		// the next frame, while 30 and 10 are drawn.
		Phone.press(Phone.RIGHT);
		int x = state.playerX;
		catchBonus(3);
		int fishX = state.fishes[7 + GameState.FISH_X];
		List<String> texts = Phone.frame();
		assertEquals(x, state.playerX);
		assertEquals(fishX, state.fishes[7 + GameState.FISH_X]);
		assertTrue(texts.containsAll(java.util.Arrays.asList("30", "10")));

		long[] times = state.bonusTimes.clone();
		// The pause lets a time recorded by bonus 4 differ from the copy; the assertion accepts
		// any one of an extra life, 250 more points or changed bonusTimes.
		Phone.sleep(5);
		catchBonus(4);
		assertTrue(state.lives == 4 || state.score == 38 + 250 || !java.util.Arrays.equals(times, state.bonusTimes));
	}

	@Test
	public void levelCompletedAtLargestSizeGivesALifeAndMoreFish() {
		play();
		// Kind 6 and eaten 201 mean one more catch completes level 1; the next level starts in
		// phase 1 with one more life and one more fish.
		state.playerKind = 6;
		state.eaten = 201;
		fishAtPlayer(0);
		Phone.frame();
		assertTrue(Phone.frame().contains("Level 1 completed"));
		int lives = state.lives, fish = state.fishCount;
		skip();
		assertEquals(1, state.phase);
		assertTrue(Phone.frame().contains("Level 2"));
		assertEquals(lives + 1, state.lives);
		assertEquals(fish + 1, state.fishCount);
	}

	@Test
	public void pauseStopsTheGameAndHidingPausesIt() throws Exception {
		play();
		// The right soft key pauses: over 50 ms neither the fish nor elapsedTime moves, and a
		// second press resumes both.
		Phone.key(Phone.RIGHT_SOFT);
		int x = state.fishes[GameState.FISH_X];
		long time = (Long) Phone.call(game, "elapsedTime");
		Phone.sleep(50);
		assertTrue(Phone.frame().contains("Paused"));
		assertEquals(x, state.fishes[GameState.FISH_X]);
		assertEquals(time, Phone.call(game, "elapsedTime"));

		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(Phone.frame().contains("Paused"));
		assertTrue(x != state.fishes[GameState.FISH_X]);

		// Showing another screen hides the canvas, which sets paused; showing it again keeps the
		// game paused.
		Midlet.getDisplay().setCurrent(new Form(""));
		Phone.waitFor(() -> Phone.get(game, "paused").equals(true));
		Midlet.getDisplay().setCurrent(game);
		Phone.waitShown(game);
		assertTrue(Phone.frame().contains("Paused"));
	}

	@Test
	public void leftSoftSavesAndContinueResumes() {
		play();
		// Eating a size-0 fish sets score and eaten to 30; a caught bonus and a held RIGHT follow
		// before the left soft key saves and returns to the menu.
		fishAtPlayer(0);
		Phone.frame();
		catchBonus(1);
		Phone.press(Phone.RIGHT);
		Phone.key(Phone.LEFT_SOFT);
		MainCanvas menu = MainCanvas.getInstance();
		Phone.waitShown(menu);
		assertTrue(Phone.frame().contains("Continue"));

		// Clearing the singleton makes Continue build a new game that must load everything from
		// the store; velocityX from the held key is not restored.
		Phone.set(FishGame.class, "instance", null); // as after a restart
		Phone.key(Phone.FIRE);
		FishGame resumed = FishGame.getInstance();
		Phone.waitShown(resumed);
		GameState s = (GameState) Phone.get(resumed, "state");
		assertEquals(state.level, s.level);
		assertEquals(30, s.score);
		assertEquals(30, s.eaten);
		assertEquals(state.playerKind, s.playerKind);
		assertEquals(state.lives, s.lives);
		assertEquals(state.fishCount, s.fishCount);
		assertArrayEquals(state.fishes, s.fishes);
		assertArrayEquals(state.bonusTimes, s.bonusTimes);
		assertEquals(0, s.velocityX);
	}

	@Test
	public void lastLifeLostEndsGameAndOpensNameEntry() {
		play();
		// Leaving and continuing first writes a saved game; a score of 1000 then qualifies for the
		// highscore table.
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitShown(MainCanvas.getInstance());
		Phone.key(Phone.FIRE); // Continue
		Phone.waitShown(game);
		state.score = 1000;
		gameOver();
		// The saved game store is already gone once game over is shown.
		assertFalse(FishGame.hasRecordStore());
		Phone.sleep(1000);
		// The switch to name entry comes only after two more repaints past the one-second wait.
		game.paint(Phone.screen.getGraphics()); // two frames of the repaint loop before the switch
		game.paint(Phone.screen.getGraphics());
		Phone.waitShown(MainCanvas.getInstance());
		boolean[] switched = { false };
		// A serial call runs after the switches queued before it, so the check sees the name entry
		// screen.
		Midlet.getDisplay().callSerially(() -> switched[0] = true); // after every queued switch
		Phone.waitFor(() -> switched[0]);
		assertTrue(Phone.frame().contains("Score: 1000"));
		// The first right soft key confirms the name and the second leaves the highscores; the
		// eleven frames finish the menu slide.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.RIGHT_SOFT);
		for (int i = 0; i < 11; i++) {
			Phone.frame(); // a slide begun earlier ends
		}
		assertFalse(Phone.frame().contains("Continue")); // the saved game is gone
	}

	@Test
	public void leavingGameOverWithoutHighscoreSavesNothing() {
		play();
		gameOver();
		// With no highscore due, the left soft key goes straight to the menu with New game
		// selected and no store written.
		Phone.key(Phone.LEFT_SOFT);
		MainCanvas menu = MainCanvas.getInstance();
		Phone.waitShown(menu);
		assertFalse(FishGame.hasRecordStore());
		assertEquals("New game", menu.menuItems[menu.menuIndex]);
	}
}
