/*
 * Keeps the whole state of one game in public fields and turns it into a byte array and back.
 * reset() fills in a new game, deriving the play area from the small bold font and the screen,
 * then placing scenery and bubbles inside it. save() and load() must list the fields in the same
 * order with the same widths, because the stream carries no field names.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Main game state
 */
public class GameState {
	public GameState() {
		reset();
	}

	/**
	 * Bounds must be set first, because playerY, the scenery positions and the bubbles are all derived from it.
	 */
	public void reset() {

		int fontHeight = GameConstants.fontSmallBold.getHeight();

		// The play area starts just below one line of small bold text and is four screens wide;
		// with a 12-pixel font on a 128 by 128 screen: top 14, width 512, height 114, bottom 128.
		bounds.setPosAndSize(0, fontHeight+2, GameConstants.screenWidth*4, GameConstants.screenHeight-fontHeight-2);

		playerX = 0;
		timer = 0;
        gamePaused = false;
		phase = 0;
		playerKind = 0;
		lives = 1;
		score = 0;
        eaten = 0;
		level = 0;
		difficulty = 0;
		// Vertical middle of the play area; in the example above 14 + 114/2 = 71.
		playerY = bounds.top + bounds.height()/2;
		bonusKind = 0;
		velocityX = 0;
		velocityY = 0;
		fishCount = 0;
		bonusX = 0;
		bonusY = -1;
		playerTransform = 0;

		for (int i = 0; i < bonusTimes.length; ++i) {
			bonusTimes[i] = Long.MIN_VALUE;
		}
		for (int i = 0; i < 4; ++i) {
			// randomInt(n) returns 0 to n inclusive, so a scenery x can equal bounds.width().
			backThingX[i] = Util.randomInt(bounds.width());
		}
		for (int i = 0; i < 2; ++i) {
			frontThingX[i] = Util.randomInt(bounds.width());
		}

		bubbleCount = 10;
		for (int i = 0; i < bubbleCount; ++i) {
			// Passing width()-1 and height()-1 keeps each bubble in left..right-1 and
			// top..bottom-1.
			bubbles[i*2+0] = bounds.left + Util.randomInt(bounds.width()-1);
			bubbles[i*2+1] = bounds.top + Util.randomInt(bounds.height()-1);
		}
	}

	public Rect bounds = new Rect();
	public int playerX;
	public long timer;
	public int phase;
	public int playerKind;
	public int lives;
	public int score;
	public int level;
	public int difficulty;
	public int playerY;
	public int bonusKind;
	public int velocityX;
	public int velocityY;
	public int fishCount;
	/**
	 * The array holds 10 fishes of 7 ints, so fishCount must stay at or below 10.
	 */
	public int fishes[] = new int[10 * 7]; // seven ints per fish
	public int bonusX;
	public int bonusY;
	public int playerTransform;
	public long bonusTimes[] = new long[3];
	public int backThingX[] = new int[4];
    public int frontThingX[] = new int[2];
	public int bubbleCount = 0;
	/**
	 * There is room for 10 x,y pairs, so bubbleCount must stay at or below 10.
	 */
	public int bubbles[] = new int[10 * 2];
	/**
	 * Fish i occupies indexes i*7 to i*7+6 and these constants give each value's offset in that
	 * slot; the y of fish 2 is fishes[2*7 + FISH_Y], which is fishes[15].
	 */
	public static int FISH_X = 0;
	public static int FISH_Y = 1;
	public static int FISH_DX = 2;
	public static int FISH_DY = 3;
	public static int FISH_KIND = 4;
	public static int FISH_TRANSFORM = 5;
	public static int FISH_BIG = 6;
  public boolean gamePaused;
  public int eaten;

	/**
	 * Reads fields in exactly the order save() writes them. Single-byte fields come back as
	 * 0..255, so a value saved as -1 is restored as 255; those fields must stay in that range to
	 * survive. On an IOException, such as the data ending inside a readInt, the fields read so far
	 * keep their new values and the rest keep their old ones.
	 */
	public void load(byte[] bytes) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);

			bounds.readFrom(dis);
			playerX = dis.readInt();
			timer = dis.readLong();
            gamePaused = dis.readBoolean();
			phase = dis.read();
			playerKind = dis.read();
			lives = dis.read();
			score = dis.readInt();
            eaten = dis.readInt();
			level = dis.read();
			difficulty = dis.read();
			playerY = dis.read();
			bonusKind = dis.read();
			velocityX = dis.read();
			velocityY = dis.read();
			// The counts read here decide how many fish and bubble records follow.
			fishCount = dis.readInt();
			for (int i = 0; i < fishCount; ++i) {
				fishes[i * 7 + 0] = dis.readInt();
				fishes[i * 7 + 1] = dis.readInt();
				fishes[i * 7 + 2] = dis.readInt();
				fishes[i * 7 + 3] = dis.readInt();
				fishes[i * 7 + 4] = dis.readInt();
				fishes[i * 7 + 5] = dis.readInt();
				fishes[i * 7 + 6] = dis.readInt();
			}
			bonusX = dis.readInt();
			bonusY = dis.readInt();
			playerTransform = dis.readInt();

			for (int i = 0; i < bonusTimes.length; ++i) {
				bonusTimes[i] = dis.readLong();
			}

			bubbleCount = dis.readInt();
			for (int i = 0; i < bubbleCount; ++i) {
				bubbles[i * 2 + 0] = dis.readInt();
				bubbles[i * 2 + 1] = dis.readInt();
			}

			for (int i = 0; i < 4; ++i) {
				backThingX[i] = dis.readInt();
			}
			for (int i = 0; i < 2; ++i) {
				frontThingX[i] = dis.readInt();
			}


		} catch (IOException ioe) {
			Util.log(ioe.toString());
			ioe.printStackTrace();
		}

	}

	/**
	 * Returns the bytes, or null if writing failed. The size is 114 fixed bytes plus 28 per fish
	 * and 8 per bubble, so 10 of each gives 474; the 1000-byte starting capacity only sizes the
	 * first buffer, which grows if needed.
	 */
	public byte[] save() {

		byte result[] = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			DataOutputStream dos = new DataOutputStream(bos);

			bounds.writeTo(dos);
			dos.writeInt(playerX);
			dos.writeLong(timer);
            dos.writeBoolean(gamePaused);
			// write(int) keeps only the low 8 bits of each of these fields.
			dos.write(phase);
			dos.write(playerKind);
			dos.write(lives);
			dos.writeInt(score);
            dos.writeInt(eaten);
			dos.write(level);
			dos.write(difficulty);
			dos.write(playerY);
			dos.write(bonusKind);
			dos.write(velocityX);
			dos.write(velocityY);
			dos.writeInt(fishCount);
			for (int i = 0; i < fishCount; ++i) {
				dos.writeInt(fishes[i*7+0]);
				dos.writeInt(fishes[i*7+1]);
				dos.writeInt(fishes[i*7+2]);
				dos.writeInt(fishes[i*7+3]);
				dos.writeInt(fishes[i*7+4]);
				dos.writeInt(fishes[i*7+5]);
				dos.writeInt(fishes[i * 7 +6]);
			}
			dos.writeInt(bonusX);
			dos.writeInt(bonusY);
			dos.writeInt(playerTransform);

			for (int i = 0; i < bonusTimes.length; ++i) {
				dos.writeLong(bonusTimes[i]);
			}

			dos.writeInt(bubbleCount);
			for (int i = 0; i < bubbleCount; ++i) {
				dos.writeInt(bubbles[i * 2 + 0]);
				dos.writeInt(bubbles[i * 2 + 1]);
			}

			for (int i = 0; i < 4; ++i) {
				dos.writeInt(backThingX[i]);
			}
			for (int i = 0; i < 2; ++i) {
				dos.writeInt(frontThingX[i]);
			}

			result = bos.toByteArray();
		} catch (IOException ioe) {
			Util.log(ioe.toString());
			ioe.printStackTrace();
		}

		return result;
	}
}
