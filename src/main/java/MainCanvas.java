/*
 * Runs every screen outside the game itself on one full-screen canvas: a splash, a sliding main
 * menu, name entry for a new high score, the high score table, settings, help pages and an about
 * page, with the int scene choosing which one is active. Key events change fields such as
 * menuIndex, the keyboard cursor or optionRow, and a thread started by the constructor keeps
 * calling repaint so that paint draws the current scene. needsRedraw chooses between a full
 * repaint that clears the screen and a cheaper incremental one that draws over the previous frame.
 * setScene is the only place scene changes, and it saves dirty high scores or settings to their
 * record stores when their scene is left. checkHighscore is how a finished score enters: it opens
 * name entry, and confirming the name leads through insertHighscore to the table.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Names such as screenWidth, the fonts, the sprites and the sounds are not declared in this class
 * and come through the superclass or the implemented interfaces; Runnable lets the constructor
 * start a thread on this object whose run method drives repainting.
 */
public class MainCanvas extends FullCanvas implements GameConstants, Runnable {

// ==================
//  Variables
// ==================
	
	/** instancja klasy singleton*/
	private static MainCanvas instance = null;

	/** Obecna scena w menu */
	private int scene = -1;
	
	/**
	 * Suppresses menuSound on the first entry to the main menu, because entering the splash has
	 * already played it.
	 */
	private boolean firstRun = true;
	/**
	 * Starts true, so paint draws nothing and the run loop only yields until showNotify reports
	 * the canvas on screen; hideNotify sets it back.
	 */
	private boolean paused = true;
	
	/** powoduje, że obraz sceny zostanie ponownie narysowany */
    private boolean needsRedraw = true;
	
	private int tick = 0;
	/**
	 * Number of entries the up and down keys cycle selectedItem through; setScene sets it to
	 * menuItems.length or one less, depending on FishGame.hasRecordStore().
	 */
	private int menuCount = 0;
	
	/** indeks zaznaczonego elementu w menu */
    public int selectedItem = 0;
	
    /** nazwa rekordstore'u z highscore'ami */
    public static final String highscoreStore = Util.texts[14];
    /** indykuje czy wyniki byly juz wczytane */
    private boolean highscoresLoaded = false;
    /**
     * Set by insertHighscore; leaving scene 2 writes the store only while this is true.
     */
    private boolean highscoresDirty = false;
	
	/**
	 * Five slots ordered from best to worst score, parallel to highscoreScores. They are static,
	 * so all instances share them, and the constructor resets them to empty names and 0.
	 */
	private static String[] highscoreNames = new String[5];
	private static int[] highscoreScores = new int[5];
	/**
	 * Slot of the score just inserted, which the table draws in yellow; -1 means none, and leaving
	 * scene 2 resets it.
	 */
	private int newScoreIndex = -1;
	/**
	 * Score waiting for a name between checkHighscore and insertHighscore.
	 */
	private int pendingScore = 0;
	
    private static String settingsStore = Util.texts[15];
	
	/**
	 * True only after a stored record was read; entering the settings scene calls loadSettings
	 * again while it is false.
	 */
	private boolean settingsLoaded = false;
	/**
	 * Set by toggleSound and by a change made in the settings scene; cleared only after
	 * saveSettings has written the record.
	 */
	private boolean settingsDirty = false;
	
	/** 
	 * zaznaczona opcja
	 */
	private int difficultyOption = 1;
	
	/** 
	 * Poprzednia zaznaczona opcja
	 */
	private int prevOptionRow = 0;
	
	/** 
	 * Obecna zaznaczona opcja 
	 */
	private int optionRow = 0;
	
	/** 
     * indeks poprzedniej zaznaczonej opcji
     * kiedy wartosc jest rozna od -1, wtedy checkbox zostaje ponownie narysowany
     */
    private int previousDifficultyOption = -1;

	/**
	 * Row slots for the four settings rows. Row 3 takes slot 4, which leaves one empty slot
	 * between the three difficulty rows and the sound row; paint then lifts row 3 by 10 px.
	 */
	private static int[] optionRowOffsets = new int[] {0, 1, 2, 4 };
	
	private static String[] optionLabels =
	{
		Util.texts[16],
		Util.texts[17],
		Util.texts[18],
		Util.texts[19]
	};
	
	/**
	 * Area of the help pages; page text and bonus sprites are clipped to it.
	 */
	private static Rect boxArea = new Rect(5, 33, maxY - 1, screenBottom - 16);
	
	/**
	 * Number of help pages. scrollOffset stays in 0 to scrollMax - 1, and paint has one case per
	 * page.
	 */
	private static int scrollMax = 5;
	// indeks tablicy przy wyświetlaniu opisów bonusów
	private int scrollOffset = 0;
	
	/** Tresc komunikatu do wyswietlenia */
	private String message = "";
	
	private static final String recordName = Util.texts[20];
	/**
	 * On-screen keyboard characters read row by row, 7 per row for 4 rows, so paint and activate
	 * need at least 28 characters. The cell at column 6, row 3 acts as delete instead of entering
	 * its character.
	 */
	private static final String keyboardLayout = Util.texts[21];
			
	/** 
	 * Pozycja kursora wyboru litery. Zawiera sie w przedziale 0-6.
	 * Podczas renderowania mnozone razy 14, tak, zeby uzyskac wspolrzedna x.
	 */
	private int cursorCol = 0;
	/** 
	 * Pozycja kursora wyboru litery. Zawiera sie w przedziale 0-3. 
	 * Po przemnozeniu razy 14 dostajemy wspolrzedna y.
	 */
	private int cursorRow = 0;
	
	/** 
	 * Poprzednia pozycja kursora wyboru litery. 
	 */
	private int prevCursorCol = 0;
	/** 
	 * Poprzednia pozycja kursora wyboru litery. 
	 */
	private int prevCursorRow = 0;
	
	/** Pozycja tekstu wpisywanego przez uzytkownika */
	private final int textX = 18, textY = 45;
	/** Pozycja klawiatury ekranowej */
	private final int gridX = 20, gridY = 67;
    /** Ostateczny string wpisywany przez uzytkownika */
    private final StringBuffer inputText = new StringBuffer("");
    /** Maksymalna dlugosc wpisywanego tekstu. */
    private final int maxInputLength = 6;
    
	/**
	 * Multi-tap table indexed by digit 0 to 9; each string lists the characters that digit cycles
	 * through. Digit 0 gives a single space, which is written at once, and digit 1 has no
	 * characters, so pressing it only commits whatever was pending.
	 */
	private static final String[] keyChars = 
	{
		" ", "", Util.texts[22], Util.texts[23], Util.texts[24], Util.texts[25], Util.texts[26],
		Util.texts[27], Util.texts[28], Util.texts[29]
	};
	
	/**
	 * Digit whose character is still being chosen by repeated presses, or -1 when none.
	 * pendingKeyIndex is the position inside keyChars[pendingKey] and has meaning only while
	 * pendingKey is not -1.
	 */
	private int pendingKey = -1;
	private int pendingKeyIndex = -1;
	/** czas w milisekundach obliczony w poprzednim typowaniu */
	private long lastKeyTime = Long.MIN_VALUE;
    
	/* Linia, ktora wyswietlamy, ze znaków wprowadzanych przez uzytkownika i podglądu 
	 * aktualnie wpisywanego. */
    final StringBuffer displayText = new StringBuffer();
    /* Licznik migania kursora do wpisywania tekstu */
    private byte cursorBlink = 0;

    
    /**
     * Frame counter of the main menu slide: 0 means no slide. moveLeft and moveRight start a slide
     * by incrementing it, and paint advances it once per frame up to slidingSteps.
     */
    private int slideStep = 0;

    /** Pozycje menu glownego */
    public String[] menuItems = {
    	Util.texts[30], Util.texts[31], Util.texts[32], Util.texts[33],
    	Util.texts[34], Util.texts[35], Util.texts[36]
    };
    /**
     * Lowest menuIndex that left and right can reach. It is 0 when FishGame.hasRecordStore() is
     * true, which offers item 0, and 1 otherwise; setScene resets it on each entry to the main
     * menu. The order of menuItems matches the cases in activate.
     */
    public int firstMenuItem = 1;
    /**
     * Item shown in the menu strip and acted on by activate; prevMenuIndex holds the item that is
     * sliding out.
     */
    public int menuIndex = firstMenuItem;
    public int prevMenuIndex = firstMenuItem;

    /** Kierunek przesuwania tasmy menu: 1 albo -1 */
    private int slideDirection = 1;
    /** Liczba krokow animacji przesuwania menu */
    private int slidingSteps = 10;
    
// ================
//    Methods
// ================

	/**
	 * Wywolywana w menu dla latwiejszego dostepu
	 */
    public static MainCanvas getInstance() {
            // Creates the canvas on the first call, which also starts its repaint thread and
            // enters the splash; later calls return the same object.
            if (instance == null)
                    instance = new MainCanvas();
            return instance;
    }
    
	public MainCanvas() {
		super();
        try {
    		// Fills all five slots so the table never holds null names before a store is read;
    		// loadHighscores overwrites them if a store exists.
    		for (int i = 0; i < 5; i++)
    		{
    			highscoreNames[i] = "";
    			highscoreScores[i] = 0;
    		}            
            // start watku w tej klasie, w ramach ktorego odmalowywany
            // jest ekran
            (new Thread(this)).start();
            // The stored settings are read before the splash sound, so sound on or off, the
            // difficulty and what `*` writes hold from the start.
            loadSettings();
            // Enters the splash, which plays menuSound; run moves on to the main menu after its
            // 2-second sleep.
            setScene(-1);
        }
        catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
	}
    
    /**
     * Opuszcza obecna scene i przechodzi do nextState.
     * 
     * @param nextState scene to change into
     */
    public void setScene(int nextState) {
        // The first switch handles leaving the current scene before scene changes, so each save
        // uses the state of the scene being left.
        switch (scene) {
        case 2: // highscores
                if (highscoresDirty)
                        saveHighscores();
                // Clears the highlight so the next visit to the table shows no new entry.
                newScoreIndex = -1;
                break;
        case 3: // settings
                if (settingsDirty)
                        saveSettings();
                break;
        }
        
        // The second switch prepares the scene being entered.
        switch (nextState) {
        case -1:  // splash
                menuSound.play();
                break;
        case 0: // main menu
            // With a FishGame record store, item 0 becomes reachable and preselected and all 7
            // items count. Without one, the strip starts at item 1, menuIndex is raised to at
            // least 1 so it never rests on item 0, and menuCount is 6.
            if (FishGame.hasRecordStore()) {
            	System.out.println("has");
            	firstMenuItem = 0;
        		menuIndex = 0; 
                menuCount = menuItems.length;
        	} else {
        		System.out.println("hasn't");
            	firstMenuItem = 1;
            	menuIndex = Math.max(menuIndex, firstMenuItem);
                menuCount = menuItems.length - 1;
        	}
            if (!firstRun) {
                    menuSound.play();
            } else {
                    firstRun = false;
            }
            break;
        case 2: // highscores
            // Without a store highscoresLoaded stays false, so each entry simply retries, and the
            // in-memory table is kept.
            if (!highscoresLoaded)
                loadHighscores();
            break;
        case 3: // settings
            if (!settingsLoaded)
                loadSettings();
            break;
        default:
                break;
        }
        // scene changes only after both switches, and needsRedraw makes the next paint clear the
        // background and draw the new scene in full.
        scene = nextState;
        needsRedraw = true;
    }
	
	/**
	 * Name entry (scene 1) reads raw key codes so that digits can type by multi-tap. All other
	 * scenes map keys to game actions first and fall back to the star and right soft keys.
	 */
	protected void keyPressed(int keyCode) {
		
		if (scene == 1) { // nowy highscore
			
			Util.log("Imp keyPressed");
			
			// Arrow and soft keys are handled before the digit check below. Their codes are
			// negative and never fall in the KEY_NUM0 to KEY_NUM9 range, so a key is handled by
			// only one of the two parts.
			switch (keyCode) {
				case -3: moveLeft(); break;
				case -1: moveUp(); break;
				case -4: moveRight(); break;
				case -2: moveDown(); break;
				case -6: activate(); break; // lewy soft
				case KEY_STAR: toggleSound(); break;
				case KEY_POUND:
					if (inputText.length() > 0) {
						inputText.deleteCharAt(inputText.length() - 1);
					}
					break;
				// In name entry the right soft key confirms the name through goBack instead of
				// leaving the scene.
				case -7: goBack(); break; // prawy soft
			}
			if (inputText.length() < maxInputLength) {
				if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
					// A digit is accepted only while inputText is shorter than maxInputLength, so
					// 6 characters block new digits but not delete or confirm.
					// Another digit commits the pending character and starts its own.
					if (pendingKey != keyCode - KEY_NUM0) {
						commitPendingChar();
					}
					// pendingKey is -1 here either because nothing was pending or because the
					// commit just above cleared it. Example: pressing 2 and then 3 commits the
					// character chosen on 2, then starts 3 at index 0.
					if (pendingKey == -1) {
						int n = keyCode - KEY_NUM0;
						int len = keyChars[n].length();
						if (len > 0) {
							pendingKey = n;
							pendingKeyIndex = 0;
							// A key with one character, such as 0 with its space, has nothing to
							// cycle, so its character is written at once instead of waiting for
							// the timeout.
							if (len == 1) {
								commitPendingChar();
							}
						}
						else {
							// klawisze, ktore nie maja przypisanych znakow po prostu nie wpisuja znaku
							commitPendingChar();
						}
					}
					else {
						// Juz istnieje oczekujacy znak, cyklujemy kolejne znaki w obrebie typowanej literki
						int n = keyCode - KEY_NUM0;
						int len = keyChars[n].length();
						if (len > 0) {
							// While a character is pending, its own digit key advances
							// pendingKeyIndex, wrapping to 0 after the last character of that
							// digit's string. Example: with a pending index of 2 and a
							// three-character string, the next press gives 0.
							if (pendingKeyIndex == len-1) {
								pendingKeyIndex = 0;
							}
							else {
								pendingKeyIndex++;
							}
						}
					}
					// Restarts the 500 ms multi-tap timeout that paint checks; arrow, soft, star
					// and pound keys do not reset it.
					lastKeyTime = System.currentTimeMillis();
				}
			}
		}
		else
		{
			// Util.keyToAction turns the raw code into UP, DOWN, LEFT, RIGHT, FIRE or another
			// value. Only codes that map to none of these reach the star and right soft key checks
			// below.
			int action = Util.keyToAction(keyCode, this);
			boolean actionFound = true;
			switch (action) {
				case UP:   moveUp();    break;
				case DOWN: moveDown();  break;
				case LEFT: moveLeft();  break;
				case RIGHT:moveRight(); break;
				case FIRE: activate(); break;
				default: actionFound = false; break;
			}
			if (!actionFound) {
				switch (keyCode) {
					case KEY_STAR: toggleSound(); break;
					// goBack has cases only for scenes 1 to 5, so the right soft key does nothing
					// on the splash or the main menu.
					case -7: goBack(); break; // prawy soft
				}
			}
		}
	}
	
	/**
	 * Writes the previewed multi-tap character into inputText unless it already holds
	 * maxInputLength characters, and ends the pending state either way. With nothing pending it
	 * does nothing. pendingKeyIndex is left as it is, because starting a new pending key sets it
	 * to 0.
	 */
	private void commitPendingChar() {
		if (pendingKey != -1) {
			if (inputText.length() < maxInputLength) {
				inputText.append(keyChars[pendingKey].charAt(pendingKeyIndex));
	        }
			pendingKey = -1;
		}
	}
	
	/*
	 * Wywolywane automatycznie, gdy uzytkownik trzyma klawisz.
	 */
	protected void keyRepeated(int keyCode) {
		// Holding a key repeats the same handling, so a held digit keeps cycling its characters
		// and keeps refreshing the timeout, and a held arrow keeps moving.
		keyPressed(keyCode);
	}
	
	// move content of "menu" to the right, and thus slide menu item to the left
	private void moveLeft() {
		switch (scene) {
			case 0: // main menu
				System.out.println("left");
				// Moving slideStep off 0 starts the slide in paint; if a slide is still running,
				// the step only advances by one and prevMenuIndex switches to the item being left
				// now.
				slideStep++;
				slideDirection = 1;
				prevMenuIndex = menuIndex;
				// Example with firstMenuItem 1: from menuIndex 1 the left key wraps to 6, the last
				// item.
				if (menuIndex > firstMenuItem) {
					menuIndex--;
				} else {
					menuIndex = menuItems.length - 1;
				}
				break;
			case 1:  // wpisywanie imienia nowego highscora
				// The previous cell is kept so that paint's incremental branch can erase the old
				// cursor frame.
				prevCursorCol = cursorCol;
				prevCursorRow = cursorRow;
				// The keyboard cursor wraps within columns 0 to 6, the 7 cells of each
				// keyboardLayout row.
				if (cursorCol <= 0)
					cursorCol = 6;
				else
					cursorCol--;
				keyboardMoveSound.play();				
				break;
		}
	}
	
	private void moveRight() {
		switch (scene) {
			case 0: // main menu
				// Mirror of moveLeft: slideDirection -1 makes paint move the strip the other way,
				// and past the last item the index wraps to firstMenuItem, so item 0 is skipped
				// when firstMenuItem is 1.
				slideDirection = -1;
				slideStep++;
				prevMenuIndex = menuIndex;
				if (menuIndex < menuItems.length- 1)
					menuIndex++;
				else 
					menuIndex = firstMenuItem;
				break;
			case 1: // nowy highscore
				prevCursorCol = cursorCol;
				prevCursorRow = cursorRow;
				if (cursorCol == 6)
					cursorCol = 0;
				else
					cursorCol++;
				keyboardMoveSound.play();				
				break;
		}
	}
	
	private void moveUp() {
		switch (scene) {
			case 0: // main menu
				// In the main menu up and down move selectedItem, wrapping between 0 and menuCount
				// - 1; the strip in paint and the dispatch in activate follow menuIndex, which
				// only left and right change.
				if (selectedItem > 0)
					selectedItem--;
				else
					selectedItem = menuCount - 1;
				menuMoveSound.play();
				break;
			case 1: // nowy highscore
				prevCursorCol = cursorCol;
				prevCursorRow = cursorRow;
				// Rows wrap within 0 to 3, the four rows of the on-screen keyboard.
				if (cursorRow <= 0)
					cursorRow = 3;
				else
					cursorRow--;
				keyboardMoveSound.play();
				break;
			case 3: // settings
				// zapamietaj poprzednia, do pozniejszego usuniecia zaznaczenia
				prevOptionRow = optionRow;
				// Rows 0 to 2 are difficulties and row 3 is sound. paint's incremental branch
				// redraws only the rows named by prevOptionRow and optionRow.
				if (optionRow <= 0)
					optionRow = 3;
				else
					optionRow--;
				optionMoveSound.play();
				break;
			case 4: // help
				// Each help page is drawn over whatever is on screen, so a page change needs a
				// full repaint to clear the old text first.
				needsRedraw = true;
				// Clamped rather than wrapped, so up on the first page keeps it.
				scrollOffset = Math.max(0, scrollOffset - 1);
				break;
		}
	}
	
	private void moveDown() {
		switch (scene) {
			case 0: // main menu
				if (selectedItem < menuCount - 1)
					selectedItem++;
				else
					selectedItem = 0;
				menuMoveSound.play();
				break;
			case 1: // nowy highscore
				prevCursorCol = cursorCol;
				prevCursorRow = cursorRow;
				if (cursorRow == 3)
					cursorRow = 0;
				else
					cursorRow++;
				keyboardMoveSound.play();
				break;
			case 3: // settings
				// zapamietaj poprzednia, do pozniejszego usuniecia zaznaczenia
				prevOptionRow = optionRow;
				if (optionRow == 3)
					optionRow = 0;
				else 
					optionRow++;
				optionMoveSound.play();
				break;
			case 4: // help
				needsRedraw = true;
				// Clamped at the last page, scrollMax - 1, so down on the last page keeps it.
				scrollOffset = Math.min(scrollMax - 1, scrollOffset + 1);
				break;
		}
	}
	
	private void activate() {
		switch (scene) {
			case 0: // main menu
				menuSelectSound.play();
				// menuIndex values follow the order of menuItems; case 0 can only be reached when
				// setScene has set firstMenuItem to 0.
				switch (menuIndex) {
					case 0:
						FishGame.getInstance().open();
						break;
					case 1: // start
                        FishGame.getInstance().newGame();
						break;
					case 2: // scores
						setScene(2);
						break;
					case 3: // settings
						setScene(3);
						break;
					case 4: // help
						setScene(4);
						break;
					case 5: // about
						setScene(5);
						break;
					case 6: // exit
						try {
							// Unsaved settings are written before destroyApp, because setScene,
							// which saves them otherwise, is not called on this path.
							if (settingsDirty) {
								saveSettings();
							}
							Midlet.getInstance().destroyApp(true);
						} catch (MIDletStateChangeException e) {
							Util.log(e.toString());
							e.printStackTrace();
						}
						break;
				}
				break;
			case 1: // nowy highscore
				// Column 6, row 3 is the delete cell that paint marks with '-'. Any other cell
				// appends keyboardLayout at cursorCol + cursorRow * 7; for example, column 2, row
				// 1 gives index 9. A full name ignores the append, but the sound still plays.
				if ((cursorCol == 6) && (cursorRow == 3))
				{
					if (inputText.length() > 0) {
						inputText.deleteCharAt(inputText.length() - 1);
					}
				}
				else if (inputText.length() < maxInputLength)
				{
					inputText.append(
					keyboardLayout.charAt(cursorCol + cursorRow * 7));
				}
				keyboardSelectSound.play();
				break;
			case 3: // settings
				// -1 means no checkbox needs redrawing. It is set only when the chosen difficulty
				// row actually changes, which tells the incremental repaint to uncheck the old row.
				previousDifficultyOption = -1;
				// Rows 0 to 2 select the difficulty equal to the row number, and row 3 toggles
				// sound. Choosing the difficulty already set changes nothing and leaves
				// previousDifficultyOption at -1.
				if (optionRow < 3) {
					if (difficultyOption != optionRow) {
						previousDifficultyOption = difficultyOption;
						difficultyOption = optionRow;
						settingsDirty = true; }
				}
				else {
					toggleSound();
					// toggleSound has already saved and cleared settingsDirty, so setting it again
					// here makes leaving the settings scene write the same values once more.
					settingsDirty = true;
				}
				optionSelectSound.play();
				break;
		}
	}

    /**
     * Plays emptySound before SoundPlayer.toggleSound() changes the state, then saves at once, so
     * the choice is stored even when the settings scene is never left through setScene.
     * needsRedraw and repaint redraw the whole current scene.
     */
    public void toggleSound() {
            emptySound.play();
            SoundPlayer.toggleSound();
            settingsDirty = true;
            needsRedraw = true;
            saveSettings();
            repaint();
    }
 
    /**
     * Returns the chosen difficulty row, set in settings rows 0 to 2; it stays at the default 1
     * until a stored value is read or another row is chosen.
     */
    public int getSelectedOption() {
    	return difficultyOption;
    }
	/**
	 * Reads record 1 of the settings store. When the store is absent nothing changes: the defaults
	 * stay and settingsLoaded stays false. A read failure is only printed.
	 */
	private void loadSettings() {
        try {
                if (Util.hasRecordStore(settingsStore)) {
                    RecordStore record_store = RecordStore.openRecordStore(settingsStore, false);
                    ByteArrayInputStream bais = new ByteArrayInputStream((record_store.getRecord(1)));
                    DataInputStream dis = new DataInputStream(bais);

                    // Record layout is a boolean for sound on or off followed by the int
                    // difficultyOption. It must match the write order in saveSettings.
                    SoundPlayer.setSoundEnabled(dis.readBoolean());
                    difficultyOption = dis.readInt();
                    record_store.closeRecordStore();
                    settingsLoaded = true;
                }
        }
        catch (Exception e) {
                e.printStackTrace();
        }
     }
	
	/**
	 * Replaces the whole store instead of updating the record, so the newly created store holds
	 * one record, record 1, which loadSettings reads.
	 */
	private void saveSettings() {
        try
        {
        	try {
        		if (Util.hasRecordStore(settingsStore)) {
        			RecordStore.deleteRecordStore(settingsStore);
        		}
	        }
	        catch (RecordStoreException e) {
	        	e.printStackTrace();
	        }
	
        	RecordStore record_store = RecordStore.openRecordStore(settingsStore, true);
	        // The size is only a starting capacity; the payload is one boolean byte plus a 4-byte
	        // int, 5 bytes in all.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
	        DataOutputStream dos = new DataOutputStream(baos);
	
	        dos.writeBoolean(SoundPlayer.isSoundEnabled());
	        dos.writeInt(difficultyOption);
	
	        try {
	        	record_store.addRecord(baos.toByteArray(), 0, baos.size());
	        } finally {
	        	// The store is closed even if addRecord throws; in that case settingsDirty stays
	        	// set, because the exception skips the line that clears it.
	        	record_store.closeRecordStore();
	        }
	       
	        settingsDirty = false;
	        }
	        catch (Exception e)
	        {
	                e.printStackTrace();
	        }
	}
	
	private void goBack() {
		switch (scene) {
			case 4: // help
			case 5: // about
			case 3: // settings
				setScene(0);
				break;
			case 2: // highscores
				setScene(0);
				break;
			// In name entry goBack confirms. The contents of inputText, which may be empty, are
			// inserted and the table scene opens.
			case 1: // nowy highscore
				confirmSound.play();
				insertHighscore(inputText.toString());
				break;
		}
	}
	
	/**
	 * Finds the first slot whose score pendingScore beats, moves that slot and the ones below it
	 * down by one, and drops the old fifth entry. Example: scores 50, 40, 30, 20, 10 with
	 * pendingScore 35 give slot 2 and end as 50, 40, 35, 30, 20. Ties go below the existing entry
	 * because the comparison is strict. A prior checkHighscore that accepted the score guarantees
	 * that a slot is found.
	 */
	public void insertHighscore(String name) {
		for (int i = 0; i < 5; i++) {
			if (pendingScore > highscoreScores[i]) {
				newScoreIndex = i;
				break;
			}
		}
		// Copies from the bottom up, so each entry is copied before it is overwritten.
		for (int i = 4; i > newScoreIndex; i--) {
			highscoreNames[i] = highscoreNames[i-1];
			highscoreScores[i] = highscoreScores[i-1];
		}
		highscoreNames[newScoreIndex] = name;
		highscoreScores[newScoreIndex] = pendingScore;
		highscoresDirty = true;
		// setScene(2) keeps newScoreIndex, so the table shows the new entry highlighted; the dirty
		// table is saved when that scene is left.
		setScene(2);
	}
	
	/**
	 * A score ranks only if it beats the fifth, lowest slot. With an empty table all slots are 0,
	 * so any positive score qualifies and 0 never does.
	 */
	public boolean checkHighscore(int score) {
        boolean isNewHighscore = false;

        // Wczytaj highscores.
        if (!highscoresLoaded) {
                loadHighscores();
        }

        // Czy ten wynik zmiesci sie w rankingu?
        newScoreIndex = -1;
        if (score > highscoreScores[4]) {
                pendingScore = score;
                message = Util.texts[37] + score;
                setScene(1);
                // Makes this canvas the current displayable, so name entry appears even when
                // another screen was showing.
                Midlet.getDisplay().setCurrent(this);
                isNewHighscore = true;
        }
        return isNewHighscore;
    }
	
	/**
	 * A canvas coming back on screen gets a full repaint, since the incremental branches of paint
	 * assume the previous frame is still there.
	 */
	protected void showNotify() {
		super.showNotify();
		paused = false;
		needsRedraw = true;
	}

	/**
	 * Stops painting and the run loop's repaint calls while the canvas is hidden.
	 */
	protected void hideNotify() {
		super.hideNotify();
		paused = true;
	}
	
	/**
	 * Reads five name and score pairs from record 1, in the same order saveHighscores writes them.
	 * Without a store the constructor's empty slots stay and highscoresLoaded stays false. A short
	 * or failing read is logged, and slots read before the failure keep their new values.
	 */
	private void loadHighscores() {
		Util.log("load_highscores()");
		if (!Util.hasRecordStore(highscoreStore)) {
		    return;
		}

		try {    // Read the best scores and names.				
			RecordStore record_store = RecordStore.openRecordStore(highscoreStore, false);
			ByteArrayInputStream bais = new ByteArrayInputStream((record_store.getRecord(1)));
			DataInputStream dis = new DataInputStream(bais);
			
			for (int i = 0; i < 5; i++) {
				
				highscoreNames[i] = dis.readUTF();
				highscoreScores[i] = dis.readInt();
			}
			
			record_store.closeRecordStore();
			highscoresLoaded = true;
		}
		catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}            
	}
	
	/**
	 * Deletes and recreates the store so that it holds one record, record 1, with all five
	 * entries; the 200-byte buffer is only a starting size.
	 */
	private void saveHighscores() {
        Util.log("save_highscores()");
        Util.deleteRecordStore(highscoreStore);
        try
        {
                RecordStore record_store = RecordStore.openRecordStore(highscoreStore, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
                DataOutputStream dos = new DataOutputStream(baos);

                for (int i = 0; i < 5; i++) {
                    dos.writeUTF(highscoreNames[i]);
                    dos.writeInt(highscoreScores[i]);
                }

                try {
                    record_store.addRecord(baos.toByteArray(), 0, baos.size());
                } finally {
                    record_store.closeRecordStore();
                }
                // Cleared only when the record was written, so a failure leaves the table dirty
                // for the next time scene 2 is left.
                highscoresDirty = false;        
        }
        catch (Exception e)
        {
                Util.log(e.toString());
                e.printStackTrace();
        }
    }
	
	/**
     * All the main routines of dislaying the game except the game itself 
     * block in FishGame take place here.
     * 
     * @param g geaphics that contains the main screen
     */
    protected void paint(Graphics g) {
            // While paused nothing is drawn, and needsRedraw keeps its value for the next visible
            // paint.
            if (paused)
                    return;
            try {
                    Util.clipToScreen(g);
                    
                    /* Przy pelnym odrysowaniu malujemy cale tlo. */
                    if (needsRedraw) {
                            // Full repaints start from the 0x80 background over the whole screen;
                            // incremental paints skip this and draw over the previous frame.
                            g.setColor(0x80);
                    	g.fillRect(0, 0, screenWidth, screenHeight);
                    	Util.log("full repaint");
                    }
                    
                    switch (scene) {

                    case -1: // splash
                            // The logo image is loaded from the resource on each full repaint and
                            // is not drawn otherwise.
                            if (needsRedraw) {
                            	g.drawImage(Image.createImage("/logo1.png"), 0, 0, 0);
                            }
                            break;
                	case 0: // main menu
                {
                    // The menu strip is a band 19 px tall starting at y 104, inset 25 px on each
                    // side; the clip set below hides the sliding items outside it.
                    final int y_offset = 104;  // wspolrzedna y menu
                    final int slidingOffset = 70;  // offset tasmy menu
                    final int sideMargin = 25;  // wielkosc lewego i prawego marginesu
                    final int WHITE = 0xFFFFFF;
                    final int WHITE2 = 0xF0F0F0;	
                
                    // The logo and the strip are drawn on every frame, not only on full repaints.
                    Util.clipToScreen(g);
                    // rysuj logo
                    logoSprite.draw(g, 0, 0, 0, 0, screenRect);
                    // obszar clipowania dla tasmy menu
                   	g.setClip(sideMargin, y_offset, screenWidth - 2 * sideMargin, 19);
                    // ustaw maly font
                    g.setFont(fontSmall);
                    
                	// Both items move by slideStep * slidingOffset / slidingSteps, and the new one
                	// starts a full 70 px away on the side it comes from. Example with
                	// slideDirection 1 and slideStep 5: the old item is at centerX + 35 and the
                	// new one at centerX - 35; at step 10 the new item reaches centerX.
                	if (slideStep > 0) {
				    	// narysuj stare menu
	                    Util.drawText(menuItems[prevMenuIndex], g, 
	            		centerX + ((slideDirection * slideStep * slidingOffset) / slidingSteps), 
	            		y_offset + 4, Graphics.HCENTER | Graphics.TOP, WHITE2); 
	                    // narysuj nowe menu
	                    Util.drawText(menuItems[menuIndex], g, 
	                	centerX + ((slideDirection * slideStep * slidingOffset) / slidingSteps) - (slideDirection * slidingOffset), 
	                	y_offset + 4, Graphics.HCENTER | Graphics.TOP, WHITE2); 
	                    
	                    // The arrow on the side the slide moves from is drawn only during the
	                    // slide.
	                    if (slideDirection == 1)
	                    	arrowSprites[0].draw(g, sideMargin - 11, y_offset, Graphics.HCENTER | Graphics.TOP, 0, screenRect);
	                    else
	                    	arrowSprites[1].draw(g, screenWidth - sideMargin + 10, y_offset, Graphics.HCENTER | Graphics.TOP, 0, screenRect);
	                    
	                    // Advanced here once per painted frame, so a slide shows steps 1 to 10; at
	                    // 11 the counter resets to 0 and the next frame draws the item still, in
	                    // WHITE.
	                    slideStep++;
	                    if (slideStep > slidingSteps)
	                    	slideStep = 0;
                	} else {
                        // narysuj nowe menu
                        Util.drawText(menuItems[menuIndex], g, centerX, 
                            y_offset + 4, Graphics.HCENTER | Graphics.TOP, WHITE);
                	}
                }
                        break; 
                	case 1: // nowy highscore
				    	try {
		                   	if (needsRedraw) {
				    			Util.clipToScreen(g);
						    	Util.drawHeading(Util.texts[77], g);
						    	if (message != null) {
						    		g.setFont(fontSmall);
						    		Util.drawText(message, g, centerX, 19, Graphics.HCENTER, 0xFFFFFF);
						    	}
						    	
						    	// rysuj ramke
						    	g.setColor(0x404060);
				    			// The frame runs from y 57 to 14 px above the bottom. Its color
				    			// 0x404060 is also what the incremental branch uses to erase the
				    			// old keyboard cursor.
				    			g.fillRect(5, 57, screenWidth - 10, screenHeight - 57 - 14);
						    	g.setFont(fontSmallBold);
						    	Util.drawText(Util.texts[78], g, centerX, 31, Graphics.HCENTER, 0xFFFFFF);
				         		g.setColor(0);
				                // Black text box from y 42, 14 px high. Both branches redraw it,
				                // so the typed text is cleared before it is drawn again.
				                g.fillRect(15, 42, screenWidth - 30, 14);
				         		g.setFont(fontSmallBold);
				         		
				         		try {
				         			if (pendingKey != -1 && System.currentTimeMillis() - lastKeyTime > 500) {
				         				commitPendingChar();
				         			}
				         		} catch (Exception e) {
				         			Util.log(e.toString() + "1");
				         			e.printStackTrace();
				         		}

								// The preview line holds the committed characters plus, while a
								// key is pending, its current choice, without adding it to
								// inputText yet.
								displayText.setLength(0);
				                displayText.append(inputText);
				                try {
				                	if (pendingKey != -1) {
				                		displayText.append(keyChars[pendingKey].charAt(pendingKeyIndex));
				                	}
				                } catch (Exception e) {
				                	Util.log(e.toString() + "2");
				                	e.printStackTrace();
				                }
						    	Util.drawText(displayText.toString(), g, textX, textY, 0, 0xFFFFFF);
						    	
						    	// Draws keyboardLayout as a 7 by 4 grid of 14 px cells from gridX,
						    	// gridY; cnt walks the string in row order, the same order
						    	// activate uses.
						    	int cnt = 0;
							    for (int y = 0; y < 4; y++) {
							    	for (int x = 0; x < 7; x++) {
							    		final String c = keyboardLayout.substring(cnt, cnt + 1);
							    		Util.drawText(c, g, gridX + x * 14, gridY + y * 14, 5, 0xFFFFFF);
							    		cnt++;
							    	}
							    }
							    // oznaczenie pola usuwania znaku
							    Util.drawText("-", g, gridX + 6 * 14 + 3, gridY + 3 * 14, 5, 0xFFFFFF);
							    
						        // The cursor frame is drawn twice, black 1 px down and right and
						        // then white, which gives a shadowed box around the cell.
						        int cursorX = gridX + cursorCol * 14;
						        int cursorY = gridY + cursorRow * 14 - 2;
						        g.setColor(0);
						        g.drawRoundRect(cursorX + 1 - 7, cursorY + 1 - 6, 13, 12, 4, 4);
						   	    g.setColor(0xFFFFFF);
						        g.drawRoundRect(cursorX - 7, cursorY -6, 13, 12, 4, 4);
						        
						        Util.drawHeading(Util.texts[79], g);
						    	
						    	Util.drawLeftLabel(Util.texts[80], g);
						    	Util.drawRightLabel(Util.texts[81], g);
		                   	} else {

				         		g.setColor(0);
				                g.fillRect(15, 42, screenWidth - 30, 14);
				         		g.setFont(fontSmallBold);
				         		
				         		try {
				         			// Multi-tap characters are committed here, on the repaint
				         			// loop, once 500 ms pass without another digit. keyPressed
				         			// commits only when another digit is pressed, so without this
				         			// check the preview would stay pending.
				         			if (pendingKey != -1 && System.currentTimeMillis() - lastKeyTime > 500) {
				         				commitPendingChar();
				         			}
				         		} catch (Exception e) {
				         			Util.log(e.toString() + "_1");
				         			e.printStackTrace();
				         		}

								displayText.setLength(0);
				                displayText.append(inputText);
				                try {
				                	if (pendingKey != -1) {
				                		displayText.append(keyChars[pendingKey].charAt(pendingKeyIndex));
				                	}
				                } catch (Exception e) {
				                	Util.log(e.toString() + "_2");
				                	e.printStackTrace();
				                }
						    	Util.drawText(displayText.toString(), g, textX, textY, 0, 0xFFFFFF);
						    	
						        // The text cursor sits right after the preview text, at its pixel
						        // width from textX.
						        int cursorX = textX + g.getFont().stringWidth(displayText.toString());
						        int cursorY = textY + g.getFont().getHeight() - 4;
				                g.setColor(0xFFFFFF);
				                // cursor blink
				                if (cursorBlink++ > 2) {
				                    g.drawLine(cursorX, textY - 1, cursorX, cursorY);
				                }
				                if (cursorBlink > 5) {
				                	cursorBlink = 0;
				                }
		
						        // The old cursor frame is painted over in the frame color before
						        // the new one is drawn; when the cursor has not moved, both are
						        // the same cell and it is simply drawn again.
						        int cursorX0 = gridX + prevCursorCol * 14;
						        int cursorY0 = gridY + prevCursorRow * 14 - 2;
						        g.setColor(0x404060);
						        g.drawRoundRect(cursorX0 + 1 - 7, cursorY0 + 1 - 6, 13, 12, 4, 4);
						        g.drawRoundRect(cursorX0 - 7, cursorY0 -6, 13, 12, 4, 4);

						        int cursorX1 = gridX + cursorCol * 14;
						        int cursorY1 = gridY + cursorRow * 14 - 2;
						        g.setColor(0);
						        g.drawRoundRect(cursorX1 + 1 - 7, cursorY1 + 1 - 6, 13, 12, 4, 4);
						   	    g.setColor(0xFFFFFF);
						        g.drawRoundRect(cursorX1 - 7, cursorY1 -6, 13, 12, 4, 4);
		                   	}
							
						} 
						catch (Exception e) {
							Util.log(e.toString());
							e.printStackTrace();
						}
						break;
                case 2: { // highscores
                        final int startY = 33;
                        final int menuItemHeight = 15;
						Util.drawHeading(Util.texts[38], g);
                        Util.drawRightLabel(Util.texts[39], g);
                        g.setFont(fontSmallBold);
                        int fontHeight = g.getFont().getHeight();
                        // Rows are 15 px apart from y 33, so the five rows sit at 33, 48, 63, 78
                        // and 93; the table is drawn on every frame.
                        for (int i = 0; i < 5; i++) { 
						  	 int y = startY + i * menuItemHeight;
						  	 String scoreStr = "" + highscoreScores[i];
						  	 String hsName = highscoreNames[i];
						     // Most of the time print the highscores in light blue.
						     int color = 0xB0B0FF;
						     int scoreX = (maxY - 6);
						     // If this is the new highscore print it in yellow.
						     if (i == newScoreIndex) {
						     	color = 0xFFFF00;
						     }            
						     Util.drawText("" + (i + 1), g, 20, y, 2, color);
						     Util.drawText(hsName, g, 25, y, 0, color);
						     Util.drawText(scoreStr, g, scoreX, y, 2, color);
						     // The dotted line fills the gap between the name and the score, with
						     // 4 px of space at each end. Example: a name 30 px wide starts the
						     // line at x 59.
						     int underscoreXStart = 25 + fontSmallBold.stringWidth(hsName) + 4;
						     int underscoreXEnd = scoreX - fontSmallBold.stringWidth(scoreStr) - 4;
						     g.setStrokeStyle(Graphics.DOTTED);
						     g.drawLine(underscoreXStart, y + fontHeight - 3, underscoreXEnd, 
						     		 y + fontHeight - 3);
                        }
                	}
                        break;
                    case 3: { // settings
                        if (needsRedraw) {
                                final int startY = 20;
                                final int checkboxWidth = 40;
                                Util.drawHeading(Util.texts[40], g);
                                Util.drawLeftLabel(Util.texts[41], g);
                                Util.drawRightLabel(Util.texts[42], g);
                                g.setFont(fontSmallBold);
                                int fontHeight = g.getFont().getHeight();
                                int lineSpacing = fontHeight + 6;
                                for (int i = 0; i < 4; i++) {
                                // Example with a 12 px font: lineSpacing is 18, and the rows sit
                                // at y 20, 38, 56 and, from slot 4 less 10 px, 82.
                                int y = startY + optionRowOffsets[i] * lineSpacing;
                                if (i == 3) y -= 10;
                                int color = 0xB0B0FF;
                                int checkboxIndex = 0;

                                if (i == optionRow)
                                        color = 0xFFFF00;
                                checkboxIndex = i==difficultyOption?1:2; 
                                if (i == 3) checkboxIndex = SoundPlayer.isSoundEnabled()?1:0;
                                // The label x follows the sprite: 30, plus the sprite width, plus
                                // 10.
                                checkboxSprites[checkboxIndex].draw(g, checkboxWidth - 10, y, 0, 0, screenRect);
                                Util.clipToScreen(g);
                                Util.drawText(optionLabels[i], g,
                                                checkboxWidth - 10 + checkboxSprites[checkboxIndex].bounds.width() + 10,
                                                y + 3, 0, color);
                        }
                        // The highlight rectangle sits at the row's own position, slot 4 less
                        // 10 px for row 3, as in the incremental redraw.
                        int y = startY + optionRowOffsets[optionRow] * lineSpacing;
                        if (optionRow == 3) y -= 10;

                        int x = 20;
                        int w = (screenWidth - 40);

                        // The highlight box is drawn twice, black offset by 1 px and then yellow,
                        // like the keyboard cursor.
                        g.setColor(0x000000);
                        g.drawRect(x + 1, y - 1, w, lineSpacing);
                        g.setColor(0xFFFF00);
                        g.drawRect(x, y - 2, w, lineSpacing);
                }
                else {
                        // Jesli zaznaczona pozycja aktualna i poprzednia sa ta sama
                        // i nie zaznaczono poprzedniego poziomu trudnosci,
                        // to nie trzeba nic wiecej robic.
                        if (optionRow != prevOptionRow || previousDifficultyOption != -1) {
                                g.setFont(fontSmallBold);
                                int fontHeight = g.getFont().getHeight();
                                final int startY = 20;
                                final int checkboxWidth = 40;
                                int lineSpacing = fontHeight + 6;
                                // The steps run in order: redraw the previous row's label, uncheck
                                // the old difficulty, redraw the current row's checkbox and label,
                                // erase the old highlight, then draw the new one. When the row did
                                // not move, the erase and the new box hit the same spot, so the
                                // erase must come first.
                                int y = startY + optionRowOffsets[prevOptionRow] * lineSpacing;
                                int color = 0xB0B0FF;
                                int checkboxIndex = 0;
                                
                                if (prevOptionRow == 3) y -= 10;

                                // When only the difficulty changed, the previous row is the
                                // current one, so its label stays yellow.
                                if (prevOptionRow == optionRow) {
                                color = 0xFFFF00;
                                }
                                // Checkbox sprite index rule: radio rows 0 to 2 use 1 when the row
                                // is the chosen difficultyOption and 2 otherwise. Row 3 uses 1 or 0
                                // depending on whether sound is enabled.
                                checkboxIndex = prevOptionRow<3?(prevOptionRow==difficultyOption?1:2):(prevOptionRow==3?(SoundPlayer.isSoundEnabled()?1:0):2);
                                Sprite checkboxSprite = checkboxSprites[checkboxIndex];
                                Util.drawText(optionLabels[prevOptionRow], g, checkboxWidth - 10 + checkboxSprite.bounds.width() + 10, y + 3, 0, color);

                                // Jesli zaznaczono poziom trudnosci, to odrysuj checkbox poprzedniej zaznaczonej
                                // opcji.
                                if (previousDifficultyOption != -1) {

                                	// The previously chosen difficulty row is redrawn unchecked. Its
                                	// box is first filled with the 0x80 background because the
                                	// sprite is drawn over whatever is already there.
                                	int y0 = startY + optionRowOffsets[previousDifficultyOption] * lineSpacing;
                                	if (previousDifficultyOption == 3) y0 -= 10;

                                	checkboxSprite = checkboxSprites[2];
                                	Util.clipToScreen(g);
                                	g.setColor(0x80);
                                	g.fillRect(checkboxWidth - 10, y0, checkboxSprite.bounds.width(), checkboxSprite.bounds.height());
                                	checkboxSprite.draw(g, checkboxWidth - 10, y0, 0, 0, screenRect);
                                }

                                checkboxIndex = optionRow<3?(optionRow==difficultyOption?1:2):(optionRow==3?(SoundPlayer.isSoundEnabled()?1:0):2);
                                y = startY + optionRowOffsets[optionRow] * lineSpacing;
                                if (optionRow == 3) y -= 10;

                                checkboxSprite = checkboxSprites[checkboxIndex];
                                
                                // The current row's checkbox is redrawn only when a difficulty was
                                // just chosen; moving the highlight alone leaves the checkboxes as
                                // they are.
                                if (previousDifficultyOption != -1) {
                                        Util.clipToScreen(g);
                                        g.setColor(0x80);
                                        g.fillRect(checkboxWidth - 10, y, checkboxSprite.bounds.width(), checkboxSprite.bounds.height());
                                        checkboxSprite.draw(g, checkboxWidth - 10, y, 0, 0, screenRect);
                                }
                                Util.clipToScreen(g);
                                Util.drawText(optionLabels[optionRow], g, checkboxWidth - 10 + checkboxSprite.bounds.width() + 10, y + 3, 0, 0xFFFF00);
                                
	                            y = startY + optionRowOffsets[prevOptionRow] * lineSpacing;
	                            if (prevOptionRow == 3) y -= 10;
	
	                            int x = 20;
	                            int w = (screenWidth - 40);
	
	                            // The old highlight is erased in the 0x80 background color at both
	                            // of its offsets.
	                            g.setColor(0x80);
	                            g.drawRect(x + 1, y - 1, w, lineSpacing);
                          	g.drawRect(x, y - 2, w, lineSpacing);
	
                            y = startY + optionRowOffsets[optionRow] * lineSpacing;
                            if (optionRow == 3) y -= 10;
                            
                            x = 20;
                            w = (screenWidth - 40);

                            g.setColor(0x000000);
                            g.drawRect(x + 1, y - 1, w, lineSpacing);
                            g.setColor(0xFFFF00);
                            g.drawRect(x, y - 2, w, lineSpacing);
                            // Reset so that the checkbox work runs only once per difficulty
                            // change.
                            previousDifficultyOption = -1;
                        }
                }
        }
        break;
                case 4: { // help
                        Util.drawHeading(Util.texts[43], g);
                        Util.drawRightLabel(Util.texts[44], g);
                        
                        // The up and down hints show only where another page exists in that
                        // direction.
                        if (scrollOffset > 0) {
                        	Util.clipToScreen(g);
                        	g.setFont(fontSmallBold);
                        	Util.drawText(Util.texts[45], g, centerX, 20, Graphics.HCENTER, 0xFFFF00);
                        }
                        if (scrollOffset < scrollMax - 1) {
                        	Util.clipToScreen(g);
                        	g.setFont(fontSmallBold);
                        	Util.drawText(Util.texts[46], g, centerX, screenBottom - 10, Graphics.HCENTER, 0xFFFF00);
                        }
                        // Page text and sprites are confined to boxArea.
                        Util.clipTo(g, boxArea);
                        // left: lewa krawedz obszaru, lineY: biezaca linia tekstu
                        int left = boxArea.left;
                        int lineY = boxArea.top;
                        
                        // One help page per scrollOffset, 0 to scrollMax - 1. lineY accumulates
                        // line heights down the page.
                        switch (scrollOffset) {
                        case 0:
                        		g.setFont(fontSmallBold);
                                Util.drawText(Util.texts[47],
                                	g, centerX, lineY, Graphics.HCENTER, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 5;
                                g.setFont(fontSmall);
                                Util.drawText(Util.texts[48],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 2;
                                Util.drawText(Util.texts[49],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 2;
                                Util.drawText(Util.texts[50],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 2;
                                Util.drawText(Util.texts[51],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 10;
                                break;
                        
                        case 1:
                        		g.setFont(fontSmall);
                                Util.drawText(Util.texts[52],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 10;
                                g.setFont(fontSmallBold);
                                Util.drawText(Util.texts[53],
                                		g, centerX, lineY, Graphics.HCENTER, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 5;
                                g.setFont(fontSmall);
                                Util.drawText(Util.texts[54],
                                		g, left, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 10;
                                break;
                        
                        case 2: {
                        		g.setFont(fontSmallBold);
                                Util.drawText(Util.texts[55],
                                		g, centerX, lineY, Graphics.HCENTER, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 5;
                                g.setFont(fontSmall);
                                final int offsetX = 5;

                                int bonusIndex = 0;
                            	bonusSprites[bonusIndex].draw(g, left, lineY, 0, 0, boxArea);
                            	// After each sprite draw the clip is set back to boxArea before
                            	// the text beside it, which starts 5 px to the right of the
                            	// sprite.
                            	Util.clipTo(g, boxArea);
                            	int xx = left + bonusSprites[bonusIndex].bounds.width() + offsetX;
                            	Util.drawText(Util.texts[56],
                            			g, xx, lineY, 0, 0xB0B0FF);

                            	lineY += g.getFont().getHeight() + 7;
                            	bonusIndex = 1;
                            	bonusSprites[bonusIndex].draw(g, left, lineY, 0, 0, boxArea);
                            	Util.clipTo(g, boxArea);
                            	xx = left + bonusSprites[bonusIndex].bounds.width() + offsetX;
                            	Util.drawText(Util.texts[57],
                            			g, xx, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 2;
                                Util.drawText(Util.texts[58],
                            			g, xx, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 2;
                                Util.drawText(Util.texts[59],
                            			g, xx, lineY, 0, 0xB0B0FF);
                                lineY += g.getFont().getHeight() + 5;
                        }
                                break;
                                
                        case 3: {
                        	g.setFont(fontSmallBold);
                            Util.drawText(Util.texts[60],
                        			g, centerX, lineY, Graphics.HCENTER, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 5;
                            g.setFont(fontSmall);
                            final int offsetX = 5;
                            
                            int bonusIndex = 2;
                        	bonusSprites[bonusIndex].draw(g, left, lineY, 0, 0, boxArea);
                        	Util.clipTo(g, boxArea);
                        	int xx = left + bonusSprites[bonusIndex].bounds.width() + offsetX;
                        	Util.drawText(Util.texts[61],
                        			g, xx, lineY, 0, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 2;
                            Util.drawText(Util.texts[62],
                        			g, xx, lineY, 0, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 5;

                            bonusIndex = 3;
                        	bonusSprites[bonusIndex].draw(g, left, lineY, 0, 0, boxArea);
                        	Util.clipTo(g, boxArea);
                        	xx = left + bonusSprites[bonusIndex].bounds.width() + offsetX;
                        	Util.drawText(Util.texts[63],
                        			g, xx, lineY, 0, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 2;
                            Util.drawText(Util.texts[64],
                        			g, xx, lineY, 0, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 6;
                        	}
                            break;

                        case 4:
                    		g.setFont(fontSmallBold);
                            Util.drawText(Util.texts[65],
                    			g, centerX, lineY, Graphics.HCENTER, 0xB0B0FF);
                            lineY += g.getFont().getHeight() + 5;
                            g.setFont(fontSmall);

                            final int offsetX = 5;
                            				int bonusIndex = 4;
                                        	bonusSprites[bonusIndex].draw(g, left, lineY, 0, 0, boxArea);
                                        	Util.clipTo(g, boxArea);
                                        	int xx = left + bonusSprites[bonusIndex].bounds.width() + offsetX;
                                        	Util.drawText(Util.texts[66],
                                        			g, xx, lineY, 0, 0xB0B0FF);
                                            lineY += g.getFont().getHeight() + 2;
                                            Util.drawText(Util.texts[67],
                                        			g, xx, lineY, 0, 0xB0B0FF);
                                            lineY += g.getFont().getHeight() + 6;
                            break;
                        }
                }
                        break;
                case 5: // about
                        Util.drawHeading(Util.texts[68], g);
                        Util.drawRightLabel(Util.texts[69], g);
                        g.setFont(fontSmallBold);
                        // With the publisher resource, six lines are placed 10 px apart around
                        // centerY, three above at -30, -20 and -10 and three below at +15, +25 and
                        // +35, which leaves a gap at the centre; otherwise one line is centred.
                        if (Midlet.hasPublisherResource) {
                            
                            int lineSpacing = 10;
                            Util.drawText(Util.texts[70],
                            		g, centerX, centerY - 3 * lineSpacing, 5, 0xB0B0FF);
                            Util.drawText(Util.texts[71],
                            		g, centerX, centerY - 2 * lineSpacing, 5, 0xB0B0FF);
                            Util.drawText(Util.texts[72],
                            		g, centerX, centerY - 1 * lineSpacing, 5, 0xB0B0FF);
                            Util.drawText(Util.texts[73],
                            		g, centerX, centerY + 1 * lineSpacing + 5, 5, 0xB0B0FF);
                            Util.drawText(Util.texts[74],
                            		g, centerX, centerY + 2 * lineSpacing + 5, 5, 0xB0B0FF);
                            Util.drawText(Util.texts[75],
                            		g, centerX, centerY + 3 * lineSpacing + 5, 5, 0xB0B0FF);
                            } else {
                            Util.drawText(Util.texts[76], g, centerX, centerY, 5, 0xB0B0FF);
                        }
                        break;
                }
                // Cleared only when the whole scene drew without an exception; after a failure the
                // next frame repeats the full repaint.
                needsRedraw = false;
            }
            catch (Exception e) {
                    Util.log(e.toString());
                    e.printStackTrace();
            }
    }

    /**
     * Petla odmalowywania ekranu.
     */
    public void run() {
    	// The 2-second sleep keeps the splash on screen; an interrupt only cuts it short.
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		// Switches to the main menu from this thread, which then keeps repainting until
		// Midlet.exiting is set.
		setScene(0);
        Util.log("set scene main menu");
        // The loop never sleeps: while visible it requests a repaint on every pass and yields, and
        // while hidden it only yields.
        while (!Midlet.exiting) {
                if (!paused) {
                        repaint();
                        Thread.yield();
                }
                else {
                        Thread.yield();
                }
		}
    }
}
