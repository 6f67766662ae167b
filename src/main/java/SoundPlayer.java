/*
 * Wraps one tone Sound per instance, with a shared on/off switch and a record of the last sound
 * started, so that starting a new one stops it first.
 */
import com.nokia.mid.sound.Sound;

/**
 * Sound effects player
 */
public class SoundPlayer {
	private static boolean soundEnabled = true;
	private static Sound currentSound = null;

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void toggleSound() {
		soundEnabled = !soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void stopCurrent() {
		if (currentSound != null) {
			currentSound.stop();
			currentSound = null;
		}
	}

	private Sound sound = null;

	public SoundPlayer() {

	}

	public SoundPlayer(byte soundData[]) {
		load(soundData);
		if (sound != null) {
			sound.setGain(255);
		}
	}

	public void load(byte soundData[]) {
		try {
			sound = new Sound(soundData, Sound.FORMAT_TONE);
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	public void play() {
		// Stops the previous sound even when sound is off or this player holds none.
		stopCurrent();
		if (sound != null && soundEnabled) {
			sound.play(1);
			currentSound = sound;
		}
	}
}
