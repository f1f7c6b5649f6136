/*
 * Runs the game as a MIDlet: the constructor builds the GameCanvas and one worker thread, startApp
 * shows the canvas and starts that thread, and run repaints the canvas on each pass until running
 * is cleared. pauseApp sets suspended, and since nothing here clears it, a later startApp neither
 * shows the canvas nor starts the thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {
	Display display;
	boolean running;
	long now;
	boolean active = true;
	long frameStart;
	private GameCanvas canvas;
	boolean visible;
	boolean suspended = false;
	Thread thread;

	public Main() {
		super();
		running = true;
		canvas = new GameCanvas(this);
		thread = new Thread(this);
		display = Display.getDisplay(this);
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Pauses once: releases the sound and marks the canvas hidden.
	 */
	public final void pauseApp() {
		try {
			if (active) {
				active = false;
				suspended = true;
				visible = false;

				if (GameCanvas.soundPlayer != null) {
					GameCanvas.soundPlayer.release();
				}

				canvas.hidden = true;
			}
		} catch (Exception e) {
		}
	}

	private void exit() {
		try {
			destroyApp(true);
			notifyDestroyed();
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Main game loop. Sleeps 60 ms while the canvas is hidden, otherwise
	 * busy-waits 8 ms, then repaints.
	 */
	public final void run() {
		while (this.running) {
			try {
				if (this.canvas.hidden) {
					Thread.sleep(60L);
				} else {
					this.frameStart = System.currentTimeMillis();
					do {
						this.now = System.currentTimeMillis();
					} while (this.now - this.frameStart < 8L);
				}

				// The repaint follows either wait, so a hidden canvas is still repainted about
				// every 60 ms.
				this.canvas.repaintNow(true);
			} catch (Exception e) {
			}
		}

		exit();
	}

	public final void startApp() {
		if (!suspended) {
			visible = true;
			display.setCurrent(canvas);
			thread.start();
		}
	}
}
