/*
 * Stand-in for the Nokia UI API's DeviceControl. Lights and vibrator are devices the emulator has
 * not: this only remembers the last request.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    public static int lightLevel;
    public static long vibraUntil;

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
        lightLevel = level;
    }

    public static void startVibra(int freq, long duration) {
        vibraUntil = System.currentTimeMillis() + duration;
    }
}
