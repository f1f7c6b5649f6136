import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.FontManagerImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Runs the game in MicroEmulator with no window and plays it as a player does: keys go in
 * through the emulator's display, results are read off the screen it shows.
 */
final class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static Main midlet;
	static GameCanvas canvas;

	private Phone() {
	}

	/**
	 * Starts the game on a phone whose record store holds the given record, or none, and waits
	 * for the title menu.
	 */
	static void start(int[] record) throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			// The emulator boots with its MIDlet; that first run is ended at once, so that
			// the record store can be set before the game reads it.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
			stop();
		}
		if (RecordStore.listRecordStores() != null) {
			RecordStore.deleteRecordStore("store_HighScore");
		}
		if (record != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < record.length; i++) {
				out.writeInt(record[i]);
			}
			RecordStore store = RecordStore.openRecordStore("store_HighScore", true);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		}
		restart();
		waitShows("选择", 10, 188);
	}

	/** Starts the game again, keeping the record store, as switching the phone on does. */
	static void restart() {
		// Each start on the phone loads the classes anew; here the loaded class is reused, so
		// its one start-up static goes back to its first value.
		GameCanvas.introPhase = 0;
		// The emulator keeps the last screen, if any; blanked, it shows nothing of the run before.
		if (DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null) {
			screen().getGraphics().fillRect(0, 0, 176, 208);
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Text without antialiasing, so that a string drawn again below matches it pixel for pixel.
		((FontManagerImpl) DeviceFactory.getDevice().getFontManager()).setAntialiasing(false);
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
		waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** From the title, picks the first character and goes through the story into play. */
	static void play() {
		pressAction(Canvas.FIRE);
		waitShows("选择人物", 60, 10);
		press(LEFT_SOFT);
		waitShows("剧情介绍:", 0, 0);
		press(LEFT_SOFT);
		waitShows("生命 x 3", 128, 4);
	}

	/** Ends the game's loop and waits until its thread is done. */
	static void stop() throws InterruptedException {
		if (midlet != null) {
			midlet.running = false;
			midlet.thread.join(5000);
			midlet = null;
		}
	}

	static int[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("store_HighScore", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		int[] record = new int[12];
		for (int i = 0; i < record.length; i++) {
			record[i] = in.readInt();
		}
		return record;
	}

	/** The key code of a game action such as Canvas.FIRE. */
	static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Holds a key for at least ms and two frames of the game, then lets it go for two frames. */
	static void press(int keyCode, long ms) {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		frames(ms);
		display.keyReleased(keyCode);
		frames(0);
	}

	static void press(int keyCode) {
		press(keyCode, 0);
	}

	// Sleeps ms, then waits until the game's loop has begun two frames since, or has ended.
	private static void frames(long ms) {
		final long since = System.currentTimeMillis();
		sleep(ms);
		waitFor("a frame", () -> midlet.frameStart > since || !midlet.running);
		final long next = midlet.frameStart;
		waitFor("the next frame", () -> midlet.frameStart > next || !midlet.running);
	}

	static void pressAction(int gameAction) {
		press(key(gameAction));
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				try {
					javax.imageio.ImageIO.write(screen(), "png", new java.io.File("target/failed-screen.png"));
				} catch (java.io.IOException e) {
				}
				fail("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static BufferedImage screen() {
		J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		return (BufferedImage) image.getImage();
	}

	static int color(int x, int y) {
		return screen().getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * Whether the screen shows text as Graphics.drawString(text, x, y, anchor) draws it: every
	 * pixel of the glyphs in one colour, and no other pixel among them in that colour.
	 */
	static boolean shows(String text, int x, int y, int anchor) {
		Image reference = Image.createImage(176, 208);
		Graphics g = reference.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0);
		g.drawString(text, x, y, anchor);
		int[] ink = new int[176 * 208];
		reference.getRGB(ink, 0, 176, 0, 0, 176, 208);
		BufferedImage screen = screen();
		int color = -1;
		int left = 176, right = 0, top = 208, bottom = 0;
		for (int i = 0; i < ink.length; i++) {
			if ((ink[i] & 0xFFFFFF) == 0) {
				int c = screen.getRGB(i % 176, i / 176) & 0xFFFFFF;
				if (color == -1) {
					color = c;
				} else if (c != color) {
					return false;
				}
				left = Math.min(left, i % 176);
				right = Math.max(right, i % 176);
				top = Math.min(top, i / 176);
				bottom = Math.max(bottom, i / 176);
			}
		}
		for (int py = top; py <= bottom; py++) {
			for (int px = left; px <= right; px++) {
				if ((ink[py * 176 + px] & 0xFFFFFF) != 0 && (screen.getRGB(px, py) & 0xFFFFFF) == color) {
					return false;
				}
			}
		}
		return color != -1;
	}

	static void waitShows(final String text, final int x, final int y, final int anchor) {
		waitFor("\"" + text + "\" at " + x + "," + y, () -> shows(text, x, y, anchor));
	}

	/** Waits for text drawn with its top left corner at (x, y). */
	static void waitShows(String text, int x, int y) {
		waitShows(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** A field of the game that nothing on the screen shows; owner is a Class for a static. */
	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner instanceof Class ? null : owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(String name) {
		return ((Integer) get(canvas, name)).intValue();
	}

	static void set(String name, Object value) {
		try {
			field(canvas, name).set(canvas, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) {
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The song that the Sound stand-in plays: an index into songData, or -1 for none. */
	static int song() {
		Object sound = get(GameCanvas.soundPlayer, "sound");
		if (sound == null || !((Boolean) get(sound, "playing")).booleanValue()) {
			return -1;
		}
		byte[][] songs = (byte[][]) get(GameCanvas.class, "songData");
		for (int i = 0; i < songs.length; i++) {
			if (get(sound, "data") == songs[i]) {
				return i;
			}
		}
		return -1;
	}
}
