/*
 * Stand-in for the Nokia UI API's Sound (no registry serves that API). The phone's tone player
 * is a device, so this plays no audio: it keeps the tone data it was given and whether it is
 * playing.
 */
package com.nokia.mid.sound;

public class Sound {

	private byte[] data;
	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
		playing = data != null;
	}

	public void stop() {
		playing = false;
	}

	public void release() {
		playing = false;
		data = null;
	}
}
