// Stand-in for Nokia's UI API (com.nokia.mid.sound), which no registry serves: the phone's speaker, a device; it plays nothing.
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
