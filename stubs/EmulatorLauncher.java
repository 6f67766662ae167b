// Launcher (not the game): caps MicroEmulator's paint rate at a phone's, then hands on to org.microemu.app.Main.
public class EmulatorLauncher {

	public static void main(String[] args) {
		org.microemu.device.ui.EventDispatcher.maxFps = 20;
		org.microemu.app.Main.main(args);
	}
}
