package dalbeto;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {
	Sound sound = null;

	public SoundPlayer(byte[] soundResource) {
		this.sound = createSound(soundResource);
	}

	/**
	 * Stops and releases the sound
	 */
	public final void release() {
		try {
			if (sound != null) {
				sound.stop();
				sound.release();
				// After release, play and a second release do nothing until setData.
				sound = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a sound from the given data at full gain, or null on failure.
	 */
	private static Sound createSound(byte[] byteData) {
		try {
			Sound sound = new Sound(byteData, 1);
			sound.setGain(255);
			return sound;
		} catch (Exception e) {
			// The constructor and setData can leave sound null, which makes play do nothing.
			return null;
		}
	}

	/**
	 * Play the contained resource
	 */
	public final void play() {
		try {
			if (sound != null) {
				sound.play(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the current sound with one built from the given data.
	 */
	public final void setData(byte[] soundData) {
		try {
			if (sound != null) {
				// The old sound is released before a new one is built, so only one is held at a
				// time.
				release();
				
			}
			sound = createSound(soundData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops and releases the sound if present
	 */
	public final void stop() {
		try {
			if (sound != null) {
				sound.stop();
				sound.release();
				sound = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
