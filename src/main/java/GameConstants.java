/*
 * Holds screen geometry, fonts, images, sprites and sound players as interface fields, so classes
 * that implement it, such as Midlet, Sprite and Util, read them by bare name. The fields are set
 * in textual order when the interface is first initialised, so a derived value such as centerX or
 * screenRect must stay below the fields it reads. Every image and tone clip is loaded during that
 * one initialisation. Many sound names are aliases that share one SoundPlayer.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game constants and shared resources.
 */
public interface GameConstants {

    /**
     * Screen size is read from a full-screen canvas created only for measuring; the height comes
     * from a second such canvas.
     */
    final int screenWidth = new MeasureCanvas().getWidth();
    final int screenHeight = new MeasureCanvas().getHeight();

	/**
	 * Midpoints use integer division, so an odd width of 101 gives centerX 50.
	 */
	final int centerX = screenWidth / 2;
	final int centerY = screenHeight / 2;
	/**
	 * maxY is the last pixel row, while screenBottom is one past it; Util passes screenBottom with
	 * a bottom anchor so label text ends on the last row.
	 */
	final int maxY = screenHeight - 1;
	final int screenBottom = screenHeight;

    /**
     * Rect takes edges, not a size, but with the origin at 0,0 right and bottom equal the width
     * and height, so width() and height() give the screen size.
     */
    final Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);
    /**
     * Style 0 is the plain style; each size is built once plain and once bold.
     */
    final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    final Font fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM);
    final Font fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);
    final Font fontLargeBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	final Image bonusesImage = Util.loadImage("/bonuses.png");
	/**
	 * Five 12 by 12 cells cut side by side from one strip, at x offsets 0, 12, 24, 36 and 48.
	 */
	final Sprite[] bonusSprites = new Sprite[] { new Sprite(bonusesImage, 0, 0, 12, 12), new Sprite(bonusesImage, 12, 0, 12, 12),new Sprite(bonusesImage, 24, 0, 12, 12),new Sprite(bonusesImage, 36, 0, 12, 12),new Sprite(bonusesImage, 48, 0, 12, 12)};

	final Sprite logoSprite = new Sprite(Util.loadImage("/logo.png"), 0, 0, 128, 128);
	
	final Sprite heartSprite = new Sprite(Util.loadImage("/heart.png"), 0, 0, 15, 13);
	final Image checkboxesImage = Util.loadImage("/checkboxes.png");
	/**
	 * Three 15 by 14 cells from one strip at x 0, 15 and 30.
	 */
	final Sprite[] checkboxSprites = new Sprite[] { new Sprite(checkboxesImage, 0, 0, 15, 14), new Sprite(checkboxesImage, 15, 0, 15, 14), new Sprite(checkboxesImage, 30, 0, 15, 14) };

	/**
	 * Seven separate images, each used whole from its top-left corner, growing from 30 by 16 up to
	 * 44 by 21 pixels.
	 */
	final Sprite[] sharkSprites = new Sprite[] { new Sprite(Util.loadImage("/shark1.png"), 0, 0, 30, 16), new Sprite(Util.loadImage("/shark2.png"), 0, 0, 33, 17),
    new Sprite(Util.loadImage("/shark3.png"), 0, 0, 35, 19), new Sprite(Util.loadImage("/shark4.png"), 0, 0, 38, 20),
    new Sprite(Util.loadImage("/shark5.png"), 0, 0, 40, 20), new Sprite(Util.loadImage("/shark6.png"), 0, 0, 41, 20),
    new Sprite(Util.loadImage("/shark7.png"), 0, 0, 44, 21)
  };

	final Image bgrTopImage = Util.loadImage("/bgrtop.png");
	final Image waterImage = Util.loadImage("/bgr.png");

	/**
	 * Each scenery sprite covers its whole image; GameState keeps four backThingX and two
	 * frontThingX positions.
	 */
	final Sprite backThingSprite = new Sprite(Util.loadImage("/backthing.png"), 0, 0, 31, 70);
	final Sprite frontThingSprite = new Sprite(Util.loadImage("/frontthing.png"), 0, 0, 30, 98);

	/** ZERO SOUND */
	final SoundPlayer silentSound = new SoundPlayer();
  /**
   * Each byte array goes to SoundPlayer, which builds a tone-format Sound at full gain; if that
   * fails the player keeps no sound and play() only stops whatever is sounding.
   */
  final byte[] soundClipBytesA = new byte[] {2, 74, 58, 64, 4, 0, 21, 22, -126, 45, 73, 102, 16, -94, 8, -79, 37, -104, 0};
  final SoundPlayer soundClipA = new SoundPlayer(soundClipBytesA);
  final byte[] soundClipBytesB = new byte[] {2, 74, 58, 64, 4, 0, 13, 24, 70, -124, -24, 90, -120, 34, -64, 0};
  final SoundPlayer soundClipB = new SoundPlayer(soundClipBytesB);
  final byte[] soundClipBytesC = new byte[] {2, 74, 58, 64, 4, 0, 47, 22, -125, -108, 73, 26, 17, -94, 14, 81, 36, 104, -125, -108, 73, 26, 32, -27, 14, 80, -27, 14, 84, -27, 78, 81, 68, 104, 0};
  final SoundPlayer soundClipC = new SoundPlayer(soundClipBytesC);
  final byte[] soundClipBytesD = new byte[]{2,74,58,64,4,0,81,22,-125,84,55,67,-108,73,22,40,-115,82,98,
		  -123,-40,66,-124,88,66,-124,40,97,-124,32,-125,84,57,68,-111,97,-118,16,97,10,40,-116,82,69,-92,40,-93,16,33,2,48,73,122,-111,-118,8,-92,0};
  final SoundPlayer soundClipD = new SoundPlayer(soundClipBytesD);
  final byte[] soundClipBytesE = new byte[] {2, 74, 58, 64, 4, 0, 25, 22, -126, 48, 37, 2, 117, 43, 66, 20, 47, 83, 52, 55, 68, -111, 64, 0};
  final SoundPlayer soundClipE = new SoundPlayer(soundClipBytesE);
  final byte[] soundClipBytesF = new byte[] {2, 74, 58, 64, 4, 0, 21, 34, -94, 45, 33, 4, -111, -127, 10, 16, -94, 8, -96, 0};
  final SoundPlayer soundClipF = new SoundPlayer(soundClipBytesF);
  final byte[] soundClipBytesG = new byte[] {2, 74, 58, 64, 4, 1, 97, 30, -125, 116, 33, 66, 20, 73, 42, -112, -95, 106, 16, -95, 10, 23, -95, 10, 18, -87, 10, 22, -95, 10, 16, -94, 13, -48, -123, 8, 81, 36,
  		-86, 66, -123, -88, 66, -124, 40, 94, -124, 40, 74, -92, 40, 90, -124, 40, 94, -122, -32, 65, -124, 32,
  		110, 4, 24, 66, 6, -32, 65, -124, 32, 110, 4, 24, 66, 8, 55, 66, 20, 33, 68, -110, -87, 10, 22, -95, 10,
  		16, -95, 122, 16, -95, 42, -112, -95, 106, 16, -95, 10, 23, -95, 10, 18, -87, 10, 22, -95, 10, 16, -95,
  		122, 16, -95, 42, -112, -95, 106, 16, -95, 122, 16, 97, 8, 40, -116, 8, 48, -124, 8, -64, -125, 8, 64, -116,
  		8, 48, -124, 16, 110, -124, 40, 66, -119, 37, 82, 20, 45, 66, 20, 33, 66, -12, 33, 66, 85, 33, 66, -44, 33,
  		66, 20, 47, 66, 20, 37, 82, 20, 45, 66, 20, 33, 66, -12, 33, 66, 85, 33, 66, -44, 33, 66, -12, 81, 104, -112,
  		97, 10, 22, -127, 6, 16, -127, 104, -112, 97, 10, 22, -127, 6, 16, -126, 13, -48, -123, 8, 81, 36, -86,
  		66, -123, -88, 66, -124, 40, 94, -124, 40, 74, -92, 40, 90, -124, 40, 66, -123, -24, 66, -124, -86, 66,
  		-123, -88, 66, -124, 40, 94, -124, 40, 74, -92, 40, 90, -124, 40, 94, -118, 35, 2, 12, 33, 66, 48, 32, -62,
  		16, 35, 2, 12, 33, 2, 48, 0};
  final SoundPlayer soundClipG = new SoundPlayer(soundClipBytesG);
  final byte[] soundClipBytesH = new byte[] {2, 74, 58, 64, 4, 0, 33, 34, -126, 44, 33, 2, 20, 49, 20, -111, -118, -120, -63, 38, 34, -94, 44, 89, 22, 0, 0};
  final SoundPlayer soundClipH = new SoundPlayer(soundClipBytesH);

  /**
   * The event names below only pick one of the shared players; changing which player a name points
   * to affects that event alone, while changing a clip's bytes affects every name mapped to it.
   */
  final SoundPlayer menuSound = soundClipG;

  /**
   * Names mapped to silentSound hold no Sound, so playing them still stops the sound currently
   * playing but starts nothing.
   */
  final SoundPlayer menuMoveSound = silentSound;

  /**
   * soundClipB also backs optionSelectSound, keyboardSelectSound, confirmSound and
   * bonusCatchSound.
   */
  final SoundPlayer menuSelectSound = soundClipB;

  final SoundPlayer readySound = silentSound;

  final SoundPlayer levelCompleteSound = soundClipH;

  final SoundPlayer playSound = silentSound;

  final SoundPlayer optionMoveSound = silentSound;

  final SoundPlayer gameOverSound = soundClipC;

  final SoundPlayer startLevelSound = soundClipD;

  final SoundPlayer keyboardMoveSound = silentSound;

  final SoundPlayer growSound = soundClipA;

  final SoundPlayer bonusAppearSound = silentSound;

  final SoundPlayer lifeLostSound = soundClipF;

  final SoundPlayer optionSelectSound = soundClipB;

  final SoundPlayer swallowSound = silentSound;

  final SoundPlayer silentAlias8 = silentSound;

  final SoundPlayer keyboardSelectSound = soundClipB;

  final SoundPlayer confirmSound = soundClipB;

  final SoundPlayer silentAlias9 = silentSound;

  final SoundPlayer bonusCatchSound = soundClipB;

	final Image arrowsImage = Util.loadImage("/arrows.png");
	/**
	 * Two 12 by 13 cells at x 0 and 12.
	 */
	final Sprite[] arrowSprites = new Sprite[] { new Sprite(arrowsImage, 0, 0, 12, 13), new Sprite(arrowsImage, 12, 0, 12, 13) };

  final byte[] emptyBytes = new byte[] {};
  /**
   * Whether this player holds a Sound depends on whether the platform accepts empty tone data,
   * since load() only logs a failure.
   */
  final SoundPlayer emptySound = new SoundPlayer(emptyBytes);

}
