/*
 * Runs a wrapping, side-scrolling game on a full-screen canvas in which the player's fish eats
 * smaller fish, grows, and loses a life on touching a fish of its own size or bigger. A background
 * thread keeps calling repaint while the canvas is shown, and each paint both draws the current
 * phase and advances it by one step: player, fish, bubbles and the floating bonus move, and in
 * play, collisions are checked. Phases run level intro, ready, play, then life lost back to ready,
 * level result back to intro, or game over; setState resets per-phase bookkeeping and runs each
 * phase's entry actions. Game data lives in one GameState, written to a record store at each level
 * start and on exit and read back by open. A pausable clock whose total accumulates in state.timer
 * times the bonuses, and drawing restores only the background areas that sprites covered in the
 * previous frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Used as a single instance through getInstance. Names such as sharkSprites, centerX, screenWidth,
 * UP and KEY_STAR are not declared here, so they come from GameConstants or FullCanvas.
 */
public class FishGame extends FullCanvas implements GameConstants, Runnable {

	/**
	 * Created on the first getInstance call. Creating it also starts the render thread, so each
	 * extra instance would add another repaint loop.
	 */
	private static FishGame instance = null;

	/**
	 * Game States
	 */
	private static final int STATE_LEVEL_INTRO = 1;
	private static final int STATE_LEVEL_RESULT = 2;
	private static final int STATE_READY = 3;
	private static final int STATE_PLAY = 4;
	private static final int STATE_LIFE_LOST = 5;
	private static final int STATE_GAME_OVER = 6;

	/**
	 * The one store name shared by hasRecordStore, deleteRecordStore, loadState and saveState.
	 */
	public static final String recordStoreName = Util.texts[0];

	/**
	 * Canvas-level pause set from the show and hide callbacks: while true, run only yields and
	 * paint returns at once. It is separate from state.gamePaused, the in-game pause the player
	 * toggles.
	 */
	private boolean paused = true;

	/**
	 * Set by setState and open. timeInState measures from it for the 3000 ms ready, 1000 ms
	 * life-lost and 1000 ms game-over limits and for the 750 ms key timeout.
	 */
	private long stateStart = Long.MIN_VALUE;
	/**
	 * Set when a key arrives more than 750 ms into a phase, letting the intro and result screens
	 * end early; setState clears it.
	 */
	private boolean stateTimedOut = false;
	/**
	 * True once the game-over high-score check has run for the current game-over phase.
	 */
	private boolean deactivated = false;

	/**
	 * Long.MIN_VALUE means the clock is stopped, and elapsedTime then returns state.timer alone.
	 */
	private long clockStart = Long.MIN_VALUE;
	/**
	 * When set, elapsedTime freezes at clockPause - clockStart plus state.timer.
	 */
	private long clockPause = Long.MIN_VALUE;

	/**
	 * Cycles through 0..3 in ready and 0..7 in life lost, so the player is drawn on only one frame
	 * in each cycle.
	 */
	private int frameCounter = 0;

	private long bonusShownAt; // Time the bonus item was last shown
	private long bonusWaitStart; // Last time waiting for next bonus has started

	/**
	 * Index i matches state.bonusTimes[i]: 0 lets the player eat bigger fish, 1 stops the player
	 * and 2 stops the fish, as set in onBonusCatch.
	 */
	public static long[] bonusDurations = { 30, 10, 30 }; // Seconds each timed
															// bonus lasts
	private static int[] bonusColors = { 0xFFFF00, 0x00FF00, 0x00FFFF };

	/**
	 * The menu option indexes this table in newGame, giving a starting difficulty of 0, 2 or 4.
	 * randomizeFish compares difficulty plus level with entries 1 and 2: small fish move
	 * vertically from a sum of 2, big fish from 4.
	 */
	private static int[] levelThresholds = { 0, 2, 4 };

	/**
	 * Set on entering the intro or level result. paint leaves the intro after 1800 ms and the
	 * result after 2500 ms.
	 */
	private long introStart;
	/**
	 * While true, the next frame paints the whole background and the static HUD. The phase draw
	 * methods clear it at the end of the frame, so every draw step in that frame sees it.
	 */
	private boolean firstFrame = true;
	/**
	 * Set by addScore so that drawScore repaints the score after drawBackground has restored that
	 * area.
	 */
	private boolean scoreDirty = false;

	/**
	 * Number of dirtyRects filled since the last background pass. Each draw step appends one
	 * entry, and drawBackground consumes the list.
	 */
	private int dirtyRectCount = 0;

	/**
	 * Dirty rectangles: each draw step records the area it covered, and the next frame's
	 * drawBackground repaints only those areas from bgrTopImage. At most 31 entries fit per frame,
	 * and drawBackground resets dirtyRectCount each frame.
	 */
	private final Rect[] dirtyRects = new Rect[31];

	/**
	 * Holds all saved game data. Fish are packed 7 ints each in state.fishes and bubbles 2 ints
	 * each in state.bubbles.
	 */
	private GameState state = new GameState();

	/**
	 * Used by movePlayer to keep the whole sprite inside the bounds. It is rounded up, so a height
	 * of 9 gives 5, and it is recomputed whenever playerKind changes.
	 */
	private int halfHeight = 1; // half of the player sprite's height

	/**
	 * Preallocates every Rect so that frames only overwrite existing rectangles, then starts the
	 * render thread. The thread runs at once, but paint does nothing until showNotify clears
	 * paused.
	 */
	public FishGame() {
		super();
		try {
			for (int i = 0; i < dirtyRects.length; i++) {
				dirtyRects[i] = new Rect();
			}
			new Thread(this).start();
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Creates the canvas, and with it the render thread, on the first call.
	 */
	public static FishGame getInstance() {
		if (instance == null) {
			instance = new FishGame();
		}
		return instance;
	}

	/**
	 * Busy loop until the MIDlet exits. Game speed follows paint rate, because every painted frame
	 * advances the game one step.
	 */
	public void run() {
		while (!Midlet.exiting) {
			if (paused) {
				Thread.yield();
			} else {
				repaint();
				Thread.yield();
			}
		}
	}

	/**
	 * The recorded rectangles describe the previous screen contents, so they are dropped and the
	 * next frame repaints everything.
	 */
	private void resetDirtyRects() {
		firstFrame = true;
		dirtyRectCount = 0;
	}

	/**
	 * loadState uses the presence of this store to choose between restoring a game and starting a
	 * new one.
	 */
	public static boolean hasRecordStore() {
		return Util.hasRecordStore(recordStoreName);
	}

	public static void deleteRecordStore() {
		Util.deleteRecordStore(recordStoreName);
	}

	/**
	 * Resumes a game: loadState restores it, or calls newGame when no store exists. halfHeight is
	 * then recomputed for the loaded size, and the clock restarts so elapsed time continues from
	 * the saved timer. The phase is not re-entered through setState, so no sound plays and only
	 * stateStart is reset.
	 */
	public void open() {
		loadState();
		halfHeight = (sharkSprites[state.playerKind].bounds.height() + 1) / 2;
		startClock();
		resetDirtyRects();
		stateStart = System.currentTimeMillis();
		Midlet.getDisplay().setCurrent(this);
	}

	/**
	 * Order matters: the difficulty must be set before setState, because entering the intro
	 * generates fish from it. The clock is zeroed afterwards. Example: menu option 1 gives
	 * difficulty 2.
	 */
	public void newGame() {
		state.reset();
		state.difficulty = levelThresholds[MainCanvas.getInstance()
				.getSelectedOption()];
		setState(STATE_LEVEL_INTRO);
		resetTimers();
		Midlet.getDisplay().setCurrent(this);
	}

	/**
	 * Capped at 10 lives. Called on every level intro and by the extra-life bonus.
	 */
	private void addLife() {
		state.lives = Math.min(10, state.lives + 1);
	}

	/**
	 * Zeroes the accumulated game time and starts counting from now.
	 */
	private final void resetTimers() {
		state.timer = 0;
		startClock();
	}

	private final void startClock() {
		clockStart = System.currentTimeMillis();
		clockPause = Long.MIN_VALUE;
	}

	/**
	 * Folds the running time into state.timer, so the total survives saving. Example: timer 5000
	 * and started 2000 ms ago gives timer 7000, and elapsedTime then keeps returning 7000.
	 */
	private final void stopClock() {
		state.timer = elapsedTime();
		clockStart = Long.MIN_VALUE;
		clockPause = Long.MIN_VALUE;
	}

	/**
	 * Freezes elapsedTime at this instant without folding it into state.timer. Used on game over.
	 */
	private final void markPause() {
		clockPause = System.currentTimeMillis();
	}

	/**
	 * Example: timer 7000 and started 1500 ms ago gives 8500 while running; with a pause mark 500
	 * ms after the start it gives 7500.
	 */
	private final long elapsedTime() {
		if (clockStart == Long.MIN_VALUE) {
			return state.timer;
		} else if (clockPause == Long.MIN_VALUE) {
			return (System.currentTimeMillis() - clockStart) + state.timer;
		} else {
			return (clockPause - clockStart) + state.timer;
		}
	}

	/**
	 * Called from paint and checkCatches in the middle of a frame. The rest of that frame keeps
	 * drawing, and the new phase is first drawn on the next frame, as a full repaint.
	 */
	private final void setState(final int newState) {
		System.out.println("Game.setState(" + newState + ")");
		state.phase = newState;
		stateStart = System.currentTimeMillis();
		stateTimedOut = false;
		deactivated = false;
		resetDirtyRects();
		switch (state.phase) {
		case STATE_LEVEL_INTRO: {
			// start_level
			System.gc();
			// Starting a level adds a life, clears the growth counter, rebuilds the fish (which
			// also resets the player) and clears all bonuses.
			startLevelSound.play();
			state.gamePaused = false;
			addLife();
			state.eaten = 0;
			generateFishes();
			resetBonus();
			introStart = System.currentTimeMillis();
			break;
		}
		case STATE_LEVEL_RESULT: {
			// level_completed
			System.gc();
			levelCompleteSound.play();
			// The level counts from 0. Finishing the first level moves it from 0 to 1, so the
			// result screen shows 1 and the next intro, which adds 1, shows 2.
			state.level++;
			introStart = System.currentTimeMillis();
			break;
		}
		case STATE_READY: {
			readySound.play();
			break;
		}
		case STATE_PLAY: {
			playSound.play();
			break;
		}
		case STATE_LIFE_LOST: {
			lifeLostSound.play();
			break;
		}
		case STATE_GAME_OVER: {
			System.gc();
			gameOverSound.play();
			try {
				// The saved game is removed so that an ended game cannot be resumed. The exit key
				// also skips saving in this phase.
				Util.deleteRecordStore(recordStoreName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Freezes game time for the rest of the game over.
			markPause();
			break;
		}
		}
	}

	private final long timeInState() {
		return System.currentTimeMillis() - stateStart;
	}

	/**
	 * Called after each key press. Only a key pressed more than 750 ms into a phase can end the
	 * intro or result screen early.
	 */
	private final void checkTimeout() {
		if (timeInState() > 750) {
			stateTimedOut = true;
		}
	}

	private final boolean isTimedOut() {
		return stateTimedOut;
	}

	private final boolean isDeactivated() {
		return deactivated;
	}

	private final void onDeactivated() {
		System.out.println("Game.setStateDissactivated()");
		this.deactivated = true;
	}

	/**
	 * Moves to the next larger sprite unless the player is already the largest. The growth counter
	 * restarts either way.
	 */
	private final void growPlayer() {
		growSound.play();
		if (state.playerKind < sharkSprites.length - 1) {
			state.playerKind++;
			halfHeight = (sharkSprites[state.playerKind].bounds.height() + 1) / 2;
		}
		state.eaten = 0;
	}

	/**
	 * Facing changes only with horizontal motion; vertical motion keeps the last facing. The flip
	 * convention matches updateFishes. Each key call also zeroes the other axis, so the player
	 * moves along one axis at a time.
	 */
	private final void setVelocity(int dx, int dy) {
		if (dx > 0) {
			state.playerTransform = DirectGraphics.FLIP_HORIZONTAL;
		} else if (dx < 0) {
			state.playerTransform = 0;
		}
		state.velocityX = dx;
		state.velocityY = dy;
	}

	/**
	 * Reads record 1, the only record saveState writes. On a store error the message is logged and
	 * state keeps its current contents.
	 */
	private void loadState() {
		if (!hasRecordStore()) {
			this.newGame();
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
			state.load(rs.getRecord(1));
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The store is deleted and recreated so it holds exactly one record. A new MIDP record store
	 * numbers its first record 1, which is the id loadState reads. The store is closed even if
	 * adding the record fails.
	 */
	private void saveState() {
		deleteRecordStore();
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			try {
				byte[] data = state.save();
				rs.addRecord(data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Directional actions set the velocity, and other key codes are then tested raw. Velocity
	 * changes even while the game is paused, but it is applied only when paint moves the player.
	 */
	protected void keyPressed(final int code) {
		boolean handled = true;
		final int action = Util.keyToAction(code, this);
		switch (action) {
		case UP: {
			setVelocity(0, -5);
			break;
		}
		case DOWN: {
			setVelocity(0, 5);
			break;
		}
		case RIGHT: {
			setVelocity(+5, 0);
			break;
		}
		case LEFT: {
			setVelocity(-5, 0);
			break;
		}
		default: {
			handled = false;
			break;
		}
		}

		if (!handled) {
			switch (code) {
			// The star key toggles sound through the menu canvas.
			case KEY_STAR: {
				MainCanvas.getInstance().toggleSound();
				break;
			}
			case -7: { // CANVAS_PAUSE
				// Pausing folds game time into state.timer, so bonus timers and the bonus wait
				// stop. Unpausing restarts the clock from that total.
				state.gamePaused = !state.gamePaused;
				if (state.gamePaused) {
					stopClock();
				} else {
					startClock();
				}
				break;
			}
			case -6: { // CANVAS_EXIT
				// The clock is stopped before saving, so the saved timer includes the time played
				// so far. The menu is then shown at scene 0.
				state.gamePaused = false;
				stopClock();
				// An ended game was deleted on game over and is not written back.
				if (state.phase != STATE_GAME_OVER)
					saveState();
				MainCanvas menu = MainCanvas.getInstance();
				menu.setScene(0);
				Midlet.getDisplay().setCurrent(menu);
				break;
			}
			}
		}

		checkTimeout();

	}

	/**
	 * Stops an axis only if it is still moving in the released direction. Example: releasing UP
	 * after DOWN was pressed leaves downward motion unchanged.
	 */
	protected void keyReleased(final int code) {
		int action = Util.keyToAction(code, this);
		switch (action) {
		case UP: {
			if (state.velocityY < 0)
				state.velocityY = 0;
			break;
		}
		case DOWN: {
			if (state.velocityY > 0)
				state.velocityY = 0;
			break;
		}
		case RIGHT: {
			if (state.velocityX > 0)
				state.velocityX = 0;
			break;
		}
		case LEFT: {
			if (state.velocityX < 0)
				state.velocityX = 0;
			break;
		}
		}

	}

	/**
	 * A repeat acts as a new press: it reapplies the velocity and runs the timeout check again.
	 */
	protected void keyRepeated(final int code) {
		keyPressed(code);
	}

	/**
	 * Velocity is zeroed so that a key held while the canvas was hidden does not keep the player
	 * moving. A full repaint follows, because the screen contents are unknown.
	 */
	protected void showNotify() {
		state.velocityX = 0;
		state.velocityY = 0;
		super.showNotify();
		paused = false;
		resetDirtyRects();
	}

	/**
	 * Hiding pauses a running game and freezes its clock. It stays paused after showNotify until
	 * the player toggles the pause key.
	 */
	protected void hideNotify() {
		if (!state.gamePaused) {
			state.gamePaused = true;
			stopClock();
		}
		super.hideNotify();
		paused = true;
	}

	/**
	 * Each call draws the phase, then advances it. An exception is logged and the pause overlay is
	 * still drawn.
	 */
	protected void paint(Graphics g) {

		if (paused) {
			return;
		}

		try {
			switch (state.phase) {
			case STATE_LEVEL_INTRO: {
				// start_level
				drawLevelIntro(g);
				// Saving here stores a snapshot at the start of every level.
				if (System.currentTimeMillis() - introStart > 1800
						|| isTimedOut()) {
					saveState();
					setState(STATE_READY);
				}
				break;
			}
			case STATE_READY: {
				drawReady(g);
				// Ready moves the world but checks no catches, so nothing can hit the player for
				// these 3 s.
				if (!state.gamePaused) {
					if (!hasPlayerStopBonus())
						movePlayer();
					if (!hasFishStopBonus())
						updateFishes();
					moveBubbles();
					updateBonus();
				}
				if (timeInState() > 3000) {
					setState(STATE_PLAY);
				}
				break;
			}
			case STATE_PLAY: {
				drawPlay(g);
				if (!state.gamePaused) {
					if (!hasPlayerStopBonus())
						movePlayer();
					if (!hasFishStopBonus())
						updateFishes();
					moveBubbles();
					updateBonus();
					// Play is the only phase that checks catches.
					checkCatches();
				}
				break;
			}
			case STATE_LEVEL_RESULT: {
				// level_completed
				drawLevelResult(g);
				if (System.currentTimeMillis() - introStart > 2500
						|| isTimedOut()) {
					setState(STATE_LEVEL_INTRO);
				}
				break;
			}
			case STATE_LIFE_LOST: {
				drawLifeLost(g);
				// For 1000 ms the world keeps moving while the player blinks and no collisions
				// count; then ready starts again. The player keeps its position.
				if (!state.gamePaused) {
					if (!hasPlayerStopBonus())
						movePlayer();
					if (!hasFishStopBonus())
						updateFishes();
					moveBubbles();
					updateBonus();
				}
				if (timeInState() > 1000) {
					setState(STATE_READY);
				}
				break;
			}
			case STATE_GAME_OVER: {
				drawGameOver(g);
				// In game over the fish move even under a fish-stop bonus, and the floating bonus
				// no longer updates.
				if (!state.gamePaused) {
					if (!hasPlayerStopBonus())
						movePlayer();
					updateFishes();
					moveBubbles();
				}
				// After 1000 ms the high-score check runs once: onDeactivated makes later frames of
				// this game over skip it. When it opens name entry, the frame ends here without the
				// pause overlay.
				if (isDeactivated() || timeInState() < 1000) {
					break;
				}
				onDeactivated();
				if (MainCanvas.getInstance().checkHighscore(state.score)) {
					return;
				}
				break;
			}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on paint failure
		}

		// The pause text is drawn over a fixed 128 by 128 clip.
		if (state.gamePaused) {
			g.setClip(0, 0, 128, 128);
			Util.drawPlain(Util.texts[1], g);
		}

	}

	/**
	 * On a full frame the top image covers the screen and the water strip is drawn at y 20. Later
	 * frames redraw the whole water strip but restore the top image only inside the recorded
	 * rectangles.
	 */
	private void drawBackground(Graphics g) {
		if (firstFrame) {

			int playerX = getPlayerX();
			// Water scrolls with the player. Two copies spaced screenWidth apart cover the wrap.
			int waterOffset = (state.bounds.width() - playerX) % screenWidth;

			Util.clipToScreen(g);
			g.drawImage(bgrTopImage, 0, 0, 0);
			g.drawImage(waterImage, waterOffset, 20, 0);
			g.drawImage(waterImage, waterOffset - screenWidth, 20, 0);

		} else {
			int playerX = getPlayerX();
			int waterOffset = (state.bounds.width() - playerX) % screenWidth;

			g.drawImage(waterImage, waterOffset, 20, 0);
			g.drawImage(waterImage, waterOffset - screenWidth, 20, 0);
			g.setColor(128);
			Util.clipToScreen(g);
			// Each rectangle is clipped and the whole top image is drawn, so only that rectangle
			// changes.
			for (int i = 0; i < dirtyRectCount; i++) {
				Util.clipTo(g, dirtyRects[i]);
				g.drawImage(bgrTopImage, 0, 0, 0);
			}
			dirtyRectCount = 0;

		}
	}

	/**
	 * Four back things at y 20, drawn before the fish so the fish cover them. Their world X
	 * positions are mapped like fish.
	 */
	private void drawBackThings(Graphics g) {
		Util.clipToScreen(g);
		for (int i = 0; i < 4; i++) {
			int x = fishScreenX(state.backThingX[i],
					backThingSprite.getWidth());
			backThingSprite.draw(g, x, 20, 0, 0, screenRect);
		}
	}

	/**
	 * Two front things, drawn after the fish and player so they cover them.
	 */
	private void drawFrontThings(Graphics g) {
		Util.clipToScreen(g);
		for (int i = 0; i < 2; i++) {
			int x = fishScreenX(state.frontThingX[i],
					frontThingSprite.getWidth());
			frontThingSprite.draw(g, x, 20, 0, 0, screenRect);
		}
	}

	private void drawLevelIntro(final Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFrontThings(g);
		Util.clipToScreen(g);
		// The level counts from 0 internally, so the first level shows 1.
		Util.drawHighlighted(Util.texts[2] + (state.level + 1), g);
	}

	private void drawLevelResult(final Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFrontThings(g);
		Util.clipToScreen(g);
		Util.drawHighlighted(Util.texts[3] + state.level + Util.texts[4], g);
	}

	/**
	 * Draw order sets stacking: background, back things, fish, player, bubbles, front things,
	 * bonus, then HUD. firstFrame is cleared last so every step in this frame sees it.
	 */
	private void drawReady(Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFishes(g);
		// The player is drawn only every 4th frame, which makes it blink during READY.
		frameCounter = (frameCounter + 1) & 3;
		if (frameCounter == 0) {
			drawPlayer(g);
		}
		drawBubbles(g);
		drawFrontThings(g);
		drawBonusItem(g);
		drawLives(g);
		drawScore(g);
		drawTimers(g);

		if (firstFrame) {
			Util.clipToScreen(g);
			firstFrame = false;
		}
	}

	/**
	 * Same order as the ready screen, with the player drawn every frame.
	 */
	private void drawPlay(final Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFishes(g);
		drawPlayer(g);
		drawBubbles(g);
		drawFrontThings(g);
		drawBonusItem(g);
		drawLives(g);
		drawScore(g);
		drawTimers(g);

		if (firstFrame) {
			Util.clipToScreen(g);
			firstFrame = false;
		}
	}

	private void drawLifeLost(final Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFishes(g);
		// The mask 7 makes the player appear on one frame in eight.
		frameCounter = (frameCounter + 1) & 7;
		if (frameCounter == 0) {
			drawPlayer(g);
		}
		drawBubbles(g);
		drawFrontThings(g);
		drawBonusItem(g);
		drawLives(g);
		drawScore(g);
		drawTimers(g);
		Util.clipToScreen(g);
		Util.drawHighlighted(Util.texts[5], g);
		if (firstFrame) {
			firstFrame = false;
		}
	}

	/**
	 * No bonus item or timers are drawn in game over.
	 */
	private void drawGameOver(final Graphics g) {
		drawBackground(g);
		drawBackThings(g);
		drawFishes(g);
		drawPlayer(g);
		drawBubbles(g);
		drawFrontThings(g);
		drawLives(g);
		drawScore(g);
		Util.clipToScreen(g);
		Util.drawHighlighted(Util.texts[6], g);
		if (firstFrame) {
			firstFrame = false;
		}
	}

	/**
	 * Lives are drawn only on a full repaint; every change of phase forces one.
	 */
	private void drawLives(Graphics g) {
		if (firstFrame) {
			heartSprite.draw(g, 1, 1, 0, 0, screenRect);
			Util.clipToScreen(g);
			g.setFont(fontSmallBold);
			Util.drawText("" + state.lives, g, heartSprite.bounds.width() + 6,
					1, 0, 0xFFA0A0);
		}
	}

	/**
	 * The rectangle covers the new score text, centred at centerX, so the next background pass
	 * clears it before drawScore repaints it. Example: going from 95 to 105 measures the width of
	 * "105".
	 */
	private void addScore(final int points) {
		state.score += points;
		final String s = "" + state.score;
		final int w = fontSmallBold.stringWidth(s);
		final int h = fontSmallBold.getHeight();
		dirtyRects[dirtyRectCount].setPosAndSize(centerX - w / 2, 1, w, h);
		dirtyRectCount++;
		scoreDirty = true;
	}

	/**
	 * Redrawn only on a full repaint or after addScore.
	 */
	private void drawScore(Graphics g) {
		if (firstFrame || scoreDirty) {
			Util.clipToScreen(g);
			String s = "" + state.score;
			g.setFont(fontSmallBold);
			Util.drawText(s, g, centerX, 1, 1, 0xFFFFFF);
			scoreDirty = false;
		}
	}

	/**
	 * The player is always drawn at centerX. Its world X only shifts where the other objects are
	 * drawn.
	 */
	private void drawPlayer(final Graphics g) {
		try {
			final Sprite sprite = sharkSprites[state.playerKind];
			final int x = centerX;
			final int y = state.playerY;
			// The drawn area is recorded before drawing, so the next frame restores the background
			// there.
			sprite.computeDrawBounds(x, y, 5, dirtyRects[dirtyRectCount]);
			dirtyRectCount++;
			sprite.draw(g, x, y, 5, state.playerTransform, screenRect);
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * X wraps around the world width. Example: right 400, x 398, velocity 5 gives 403, which wraps
	 * to 0. Y is clamped so the sprite stays inside, and vertical motion stops at an edge.
	 */
	private void movePlayer() {
		try {
			state.playerX = state.playerX + state.velocityX;
			if (state.playerX < 0) {
				state.playerX = state.bounds.right - 1;
			} else if (state.playerX >= state.bounds.right) {
				state.playerX = 0;
			}
			state.playerY = state.playerY + state.velocityY;
			if (state.playerY < state.bounds.top + halfHeight) {
				state.playerY = state.bounds.top + halfHeight;
				state.velocityY = 0;
			} else if (state.playerY >= state.bounds.bottom - halfHeight) {
				state.playerY = state.bounds.bottom - 1 - halfHeight;
				state.velocityY = 0;
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Fish out of view are skipped without recording a rectangle, so they use no dirty-list entry.
	 */
	private void drawFishes(final Graphics g) {
		try {
			for (int i = 0; i < state.fishCount; i++) {
				final int j = i * 7;
				final Sprite sprite = sharkSprites[state.fishes[j
						+ GameState.FISH_KIND]];
				final int w = sprite.bounds.width();
				final int x = fishScreenX(state.fishes[j + GameState.FISH_X], w);
				if (x == Integer.MIN_VALUE) {
					continue; // Skip out of screen objects
				}
				final int y = state.fishes[j + GameState.FISH_Y];
				final int transform = state.fishes[j + GameState.FISH_TRANSFORM];
				sprite.computeDrawBounds(x, y, 5, dirtyRects[dirtyRectCount]);
				dirtyRectCount++;
				sprite.draw(g, x, y, 5, transform, screenRect);
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * p is the fish's offset into state.fishes (its index times 7). A zero horizontal speed is
	 * replaced by +1, so every fish moves sideways. Vertical motion depends on difficulty plus
	 * level, with a higher threshold for big fish.
	 */
	private void randomizeFish(int p) {
		final int sum = state.difficulty + state.level;
		if (state.fishes[p + GameState.FISH_BIG] == 0) {
			int dx = Util.randomInt(8) - 4;
			if (dx == 0) {
				dx = +1;
			}
			int dy = 0;
			if (sum >= levelThresholds[1]) {
				dy = (Util.randomInt(8) - 4);
			}
			state.fishes[p + GameState.FISH_DX] = dx;
			state.fishes[p + GameState.FISH_DY] = dy;
		} else {
			int dx = Util.randomInt(2) - 1;
			if (dx == 0) {
				dx = +1;
			}
			int dy = 0;
			if (sum >= levelThresholds[2]) {
				dy = (Util.randomInt(2) - 1);
			}
			state.fishes[p + GameState.FISH_DX] = dx;
			state.fishes[p + GameState.FISH_DY] = dy;
		}
	}

	/**
	 * Places the fish half a world width from the player, the point of the wrapped world farthest
	 * from it. Example: width 400 and player at 350 give (350 + 200) % 400 = 150. Small fish, and
	 * every fish once the player is largest, use Util.randomInt(playerKind - 1); big fish use
	 * playerKind plus a random offset.
	 */
	private void spawnFish(int j) {
		int playerKind = state.playerKind;
		int width = state.bounds.width();
		int x = (state.playerX + width / 2) % width;
		int kind;
		if (playerKind >= sharkSprites.length - 1 || state.fishes[j + GameState.FISH_BIG] == 0) {
			kind = Util.randomInt(playerKind - 1);
		} else {
			kind = playerKind + Util.randomInt(sharkSprites.length - 1 - playerKind);
		}
		state.fishes[j + GameState.FISH_KIND] = kind;
		int h = sharkSprites[kind].bounds.height();
		// Y starts at top plus half the sprite height, plus a random offset, so the fish starts
		// inside the bounds.
		int y = state.bounds.top + h / 2 + Util.randomInt(state.bounds.height() - 1 - h);
		state.fishes[j + GameState.FISH_X] = x;
		state.fishes[j + GameState.FISH_Y] = y;
		randomizeFish(j);
	}

	/**
	 * The facing follows the sign of dx, and a zero dx keeps the last facing.
	 */
	private void updateFishes() {
		try {
			if (Util.randomInt(7) == 7) {
				int i = Util.randomInt(state.fishCount - 1);
				randomizeFish(i * 7);
			}
			for (int i = 0; i < state.fishCount; i++) {
				final int j = i * 7;
				final int halfH = (sharkSprites[state.fishes[j
						+ GameState.FISH_KIND]].bounds.height() + 1) / 2;
				final int dx = state.fishes[j + GameState.FISH_DX];
				state.fishes[j + GameState.FISH_X] += dx;
				if (dx < 0) {
					state.fishes[j + GameState.FISH_TRANSFORM] = 0;
				} else if (dx > 0) {
					state.fishes[j + GameState.FISH_TRANSFORM] = DirectGraphics.FLIP_HORIZONTAL;
				}
				if (state.fishes[j + GameState.FISH_X] < 0) {
					state.fishes[j + GameState.FISH_X] = state.bounds.right - 1;
				} else if (state.fishes[j + GameState.FISH_X] >= state.bounds.right) {
					state.fishes[j + GameState.FISH_X] = 0;
				}
				state.fishes[j + GameState.FISH_Y] += state.fishes[j + GameState.FISH_DY];
				// Same rules as movePlayer: X wraps, Y is clamped using the fish's own half height.
				if (state.fishes[j + GameState.FISH_Y] < state.bounds.top + halfH) {
					state.fishes[j + GameState.FISH_Y] = state.bounds.top + halfH;
					state.fishes[j + GameState.FISH_DY] = 0;
				} else if (state.fishes[j + GameState.FISH_Y] >= state.bounds.bottom - halfH) {
					state.fishes[j + GameState.FISH_Y] = state.bounds.bottom - 1 - halfH;
					state.fishes[j + GameState.FISH_DY] = 0;
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	private int getPlayerX() {
		return state.playerX;
	}

	/**
	 * Maps a world X to a screen X, with the player always drawn at centerX and the world wrapping
	 * every state.bounds.width() units. Returns Integer.MIN_VALUE when the object is out of view
	 * on both sides of the wrap. Example: width 400, centerX 64, player at 10, object at 390, width
	 * 10: dx = -380 is too far, ddx = 20 < 69, so x = 44, which is 20 units left across the seam.
	 */
	private int fishScreenX(int objectX, int width) {
		// Integer.MIN_VALUE is the out-of-view result, which callers test for.
		int x = Integer.MIN_VALUE;
		final int dx = getPlayerX() - objectX;
		// Visible reach on each side: half the object's width plus the distance from the screen
		// centre to the edge.
		final int dx2 = (width + 1) / 2 + centerX;
		if (dx >= 0) {
			if (dx < dx2) {
				x = centerX - dx;
			} else {
				// The object lies ahead across the seam. Example: width 400, centerX 64, player at
				// 390, object at 5, width 10: dx = 385, ddx = -15, so x = 79.
				final int ddx = dx - state.bounds.width();
				if (Math.abs(ddx) < dx2) {
					x = centerX - ddx;
				}
			}
		} else if (dx < 0) {
			if (-dx < dx2) {
				x = centerX - dx;
			} else {
				final int ddx = dx + state.bounds.width();
				if (Math.abs(ddx) < dx2) {
					x = centerX - ddx;
				}
			}
		}
		return x;
	}

	/**
	 * drawRect of size 2 covers 3 by 3 pixels, which the recorded 3 by 3 rectangle matches.
	 * Bubbles with y of 0 or less are not drawn.
	 */
	private void drawBubbles(Graphics g) {
		try {
			Util.clipToScreen(g);
			g.setColor(0x00FFFF);
			for (int i = 0; i < state.bubbleCount; i++) {
				final int j = 2 * i;
				final int x = fishScreenX(state.bubbles[j], 4);
				final int y = state.bubbles[j + 1];
				if (y > 0 && x != Integer.MIN_VALUE) {
					g.drawRect(x, y, 2, 2);
					dirtyRects[dirtyRectCount].setPosAndSize(x, y, 3, 3);
					dirtyRectCount++;
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Bubbles rise one unit per frame and drift randomly sideways. One that reaches top + 2
	 * restarts 3 units above the bottom at a random X.
	 */
	private void moveBubbles() {
		for (int i = 0; i < state.bubbleCount; i++) {
			final int j = 2 * i;
			if (state.bubbles[j + 1] > state.bounds.top + 2) {
				state.bubbles[j] += Util.randomInt(4) - 2;
				state.bubbles[j + 1]--;
			} else { // If bubble is outside screen, put it to bottom at random
						// X
				state.bubbles[j] = state.bounds.left
						+ Util.randomInt(state.bounds.width() - 1);
				state.bubbles[j + 1] = state.bounds.bottom - 1 - 2;
			}
		}
	}

	/**
	 * A bonusY at or above the top means hidden (-1 is used). Doubling the width passed to
	 * fishScreenX widens the margin within which the item counts as visible.
	 */
	private void drawBonusItem(final Graphics g) {
		try {
			if (state.bonusY > state.bounds.top) {
				final Sprite sprite = bonusSprites[state.bonusKind];
				final int w = sprite.bounds.width();
				final int x = fishScreenX(state.bonusX, w * 2);
				final int y = state.bonusY;
				sprite.computeDrawBounds(x, y, 5, dirtyRects[dirtyRectCount]);
				dirtyRectCount++;
				sprite.draw(g, x, y, 5, 0, screenRect);
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Bonus kind 0 is the extra life, so the icon for timer i is bonusSprites[i + 1]. Seconds
	 * round up: 30000 - 12500 = 17500 ms left shows 18. Active timers stack downward from y 20.
	 */
	private void drawTimers(Graphics g) {
		try {
			int x = 5;
			int y = 20;
			for (int i = 0; i < state.bonusTimes.length; i++) {
				if (state.bonusTimes[i] != Long.MIN_VALUE) {
					long timeLeft = (bonusDurations[i] * 1000)
							- (elapsedTime() - state.bonusTimes[i]);
					if (timeLeft > 0) {
						Sprite sprite = bonusSprites[i + 1];
						sprite.draw(g, x, y, 0, 0, screenRect);
						Util.clipToScreen(g);
						g.setFont(fontSmall);
						Util.drawText("" + (timeLeft + 999) / 1000, g, x + 5
								+ sprite.bounds.width(), y, 0, bonusColors[i]);
						dirtyRects[dirtyRectCount].setPosAndSize(x, y, 35,
								sprite.bounds.height());
						dirtyRectCount++;
						y += 5 + sprite.bounds.height();
					}
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Expiry uses whole seconds, so a 30 second bonus is cleared once 31000 ms of game time have
	 * passed.
	 */
	private void updateBonus() {
		try {
			final long time = elapsedTime();

			for (int i = 0; i < state.bonusTimes.length; i++) {
				if (state.bonusTimes[i] > 0
						&& (bonusDurations[i] - (elapsedTime() - state.bonusTimes[i]) / 1000) < 0) {
					state.bonusTimes[i] = Long.MIN_VALUE;
				}
			}

			// A shown item rises one unit per frame with random drift until it reaches the top,
			// where it is hidden.
			if (state.bonusY > state.bounds.top) {
				state.bonusX += Util.randomInt(4) - 2;
				state.bonusY--;
			} else {
				state.bonusY = -1; // Hide
				if (bonusWaitStart == Long.MIN_VALUE) {
					bonusWaitStart = time;
				}
				if (bonusShownAt != Long.MIN_VALUE) {
					System.out.println("Game.update_bonus [HIDE]");
					bonusShownAt = Long.MIN_VALUE;
				}
				// The wait runs on the game clock, so pausing delays the next bonus. A new item
				// appears at the bottom within half a screen width of the player.
				if (time - bonusWaitStart >= 10000) {
					System.out.println("Game.update_bonus [SHOW]");
					bonusWaitStart = Long.MIN_VALUE;
					bonusShownAt = time;
					bonusAppearSound.play();
					state.bonusKind = Util.randomInt(bonusSprites.length - 1);
					state.bonusX = state.playerX + Util.randomInt(screenWidth)
							- screenWidth / 2;
					Sprite sprite = bonusSprites[state.bonusKind];
					state.bonusY = state.bounds.bottom - sprite.bounds.height();
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * A timed bonus is active while its start time is set; updateBonus sets it back to
	 * Long.MIN_VALUE when it expires.
	 */
	private boolean hasEatBiggerBonus() {
		return state.bonusTimes[0] != Long.MIN_VALUE;
	}

	private boolean hasPlayerStopBonus() {
		return state.bonusTimes[1] != Long.MIN_VALUE;
	}

	private boolean hasFishStopBonus() {
		return state.bonusTimes[2] != Long.MIN_VALUE;
	}

	/**
	 * The player restarts at size 1, x 0, mid-height and standing still. With d = level +
	 * difficulty: total = min(d + 5, 20), small = max(1, total - 1 - d / 2), big = total - small.
	 * Example: d = 4 gives 9 fish, 6 small and 3 big.
	 */
	private void generateFishes() {
		Util.log("generateFishes()");
		try {
			state.playerKind = 1; // player's starting size
			halfHeight = (sharkSprites[state.playerKind].bounds.height() + 1) / 2;
			state.playerX = 0;
			state.playerY = state.bounds.top + (state.bounds.height()) / 2;
			state.velocityX = 0;
			state.velocityY = 0;
			state.fishCount = 0;
			final int difficulty = state.level + state.difficulty;
			int totalFishes = Math.min(difficulty + 5, 20);
			final int SMALL_FISH_COUNT = Math.max(1, totalFishes - 1
					- difficulty / 2);
			final int BIG_FISH_COUNT = Math.max(0, totalFishes
					- SMALL_FISH_COUNT);
			Util.log("SMALL_FISH_COUNT=" + SMALL_FISH_COUNT + " BIG_FISH_COUNT="
					+ BIG_FISH_COUNT);
			for (int i = 0; i < SMALL_FISH_COUNT; i++) {
				// Each fish takes 7 ints in state.fishes. FISH_BIG must be set before spawnFish,
				// which reads it.
				final int j = state.fishCount * 7;
				state.fishes[j + GameState.FISH_TRANSFORM] = 0;
				state.fishes[j + GameState.FISH_BIG] = 0;
				state.fishCount++;
				spawnFish(j);
			}
			for (int i = 0; i < BIG_FISH_COUNT; i++) {
				final int j = state.fishCount * 7;
				state.fishes[j + GameState.FISH_TRANSFORM] = 0;
				state.fishes[j + GameState.FISH_BIG] = 1;
				state.fishCount++;
				spawnFish(j);
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * A negative id means the bonus was chosen by the random bonus. Its sign is flipped and the
	 * catch sound is skipped, so the sound plays once. After any catch the floating item is hidden
	 * and the wait restarts on the next updateBonus.
	 */
	private void onBonusCatch(int bonusId) {
		try {
			System.out.println("Game.bonus_catch(" + bonusId + ")");
			if (bonusId < 0) {
				bonusId = -bonusId;
			} else {
				bonusCatchSound.play();
			}
			switch (bonusId) {
			case 0: {// Extra life
				addLife();
				break;
			}
			case 1: {// Bigger fishes can be eaten without losing a life
				state.bonusTimes[0] = elapsedTime();
				break;
			}
			case 2: {// Player stops moving
				state.bonusTimes[1] = elapsedTime();
				state.velocityX = 0;
				state.velocityY = 0;
				break;
			}
			case 3: {// Fishes stop moving
				state.bonusTimes[2] = elapsedTime();
				break;
			}
			case 4: { // Random other bonus or a lot of points
				// The random kind calls this method again with a negated id, or gives 250 points.
				int i = Util.randomInt(3 + 1);
				if (i < 4) {
					onBonusCatch(-i);
				} else {
					addScore(250);
				}
				break;
			}
			}
			state.bonusX = 0;
			state.bonusY = -1;
			state.bonusKind = 0;
			bonusWaitStart = Long.MIN_VALUE;
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Clears every timed bonus and the floating item. Called on each level intro.
	 */
	private void resetBonus() {
		try {
			for (int i = 0; i < state.bonusTimes.length; i++) {
				state.bonusTimes[i] = Long.MIN_VALUE;
			}
			state.bonusX = 0;
			state.bonusY = -1;
			state.bonusKind = 0;
			bonusShownAt = Long.MIN_VALUE;
			bonusWaitStart = Long.MIN_VALUE;
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Objects are boxes around their centres, and two collide when both centre distances are below
	 * the sums of their half sizes. Example: player half sizes 10 and 5, fish half sizes 5 and 3,
	 * fish at screen (76, 50), player at (64, 45): 12 < 15 and 5 < 8, so they collide.
	 */
	private void checkCatches() {
		try {

			final Sprite playerSprite = sharkSprites[state.playerKind];
			final int hw = playerSprite.bounds.width();
			final int hh = playerSprite.bounds.height();
			final int hw2 = (hw + 1) / 2;
			final int hh2 = (hh + 1) / 2;
			final int hx = centerX;
			final int hy = state.playerY;

			if (state.bonusY > state.bounds.top) {
				final Sprite sprite = bonusSprites[state.bonusKind];
				final int bw = sprite.bounds.width();
				final int bh = sprite.bounds.height();
				final int bw2 = (bw + 1) / 2;
				final int bh2 = (bh + 1) / 2;
				final int bx = state.bonusX;
				final int by = state.bonusY;
				// Box overlap test using half-sizes. The bonus X is first turned into a screen X
				// because the player sits at centerX.
				final int dx2 = bw2 + hw2;
				final int dy2 = bh2 + hh2;
				int dx = fishScreenX(bx, bw2);
				int dy = by;
				dx = Math.abs(dx - hx);
				dy = Math.abs(dy - hy);
				boolean collision = dx < dx2;
				if (collision) {
					collision = dy < dy2;
				}
				if (collision) {
					onBonusCatch(state.bonusKind);
				}
			}
			// A life lost or a level ended stops the checks for this frame.
			for (int i = 0; i < state.fishCount && state.phase == STATE_PLAY; i++) {
				final int j = i * 7;
				final int kind = state.fishes[j + GameState.FISH_KIND];
				final int x = state.fishes[j + GameState.FISH_X];
				final int y = state.fishes[j + GameState.FISH_Y];
				final Sprite sprite = sharkSprites[kind];
				final int w = sprite.bounds.width();
				final int h = sprite.bounds.height();
				final int w2 = (w + 1) / 2;
				final int h2 = (h + 1) / 2;
				int dx2 = w2 + hw2;
				int dy2 = h2 + hh2;
				int dx = fishScreenX(x, w2);
				int dy = y;
				dx = Math.abs(dx - hx);
				dy = Math.abs(dy - hy);
				boolean collision = dx < dx2;
				if (collision) {
					collision = dy < dy2;
				}
				if (collision) {
					// Touching a fish of the player's size or bigger costs a life, unless the
					// eat-bigger bonus is active. At zero lives the game ends.
					if (!hasEatBiggerBonus() && kind >= state.playerKind) {
						state.lives--;
						if (state.lives > 0) {
							setState(STATE_LIFE_LOST);
						} else {
							setState(STATE_GAME_OVER);
						}
					} else {
						catchFish(j);
						// At the largest size the growth counter is no longer reset, so the level
						// ends once more than 200 width units have been eaten at that size.
						if (state.playerKind == sharkSprites.length - 1
								&& state.eaten > 200) {
							setState(STATE_LEVEL_RESULT);
						}
					}
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
			// Just proceed on failure
		}
	}

	/**
	 * Score and the growth counter both rise by the eaten sprite's width, and the same slot is
	 * reused for a new fish on the far side of the world. Example: widths 12, 16, 14 and 10 reach
	 * 52 and trigger growth on the fourth catch.
	 */
	private void catchFish(final int p) {
		final int kind = state.fishes[p + GameState.FISH_KIND];
		final int w = sharkSprites[kind].bounds.width();
		addScore(w);
		state.eaten += w;
		spawnFish(p);
		swallowSound.play();
		if (state.playerKind < sharkSprites.length - 1 && state.eaten > 50) {
			growPlayer();
			state.eaten = 0;
		}
	}

}
