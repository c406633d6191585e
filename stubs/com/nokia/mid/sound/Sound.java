/*
 * Stand-in for the Nokia UI API's Sound, the phone's speaker: it keeps its data and remembers
 * whether it was told to play, making no noise.
 */
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        playing = data != null;
    }

    public void stop() {
        playing = false;
    }
}
