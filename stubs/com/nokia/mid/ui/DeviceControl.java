// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: the phone's backlight, a device; it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
