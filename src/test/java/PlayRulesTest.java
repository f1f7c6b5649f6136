/*
 * Each test begins in play just after the throw, when subState is 20, and sets up a situation
 * through between: the loop is paused with canvas.hidden, fields are written by reflection, and
 * then the loop resumes and plays the situation out. Positions are set as pixels times 256.
 * Results are read from fields or from the screen.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules that play rests on, reached through a running game: the loop is held while a
 * situation is set up, then the game's own frames play it out.
 */
public class PlayRulesTest {

	@Before
	public void playUntilThrown() throws Exception {
		Phone.start(null);
		Phone.play();
		Phone.waitFor("the throw", () -> Phone.getInt("subState") == 20);
	}

	@After
	public void stopGame() throws InterruptedException {
		Phone.stop();
	}

	/** Holds the loop between frames while change runs, with the launcher and windmill away. */
	private static void between(Runnable change) {
		// Hiding the canvas stops the frames, and the 150 ms sleep lets a frame already under way
		// end before any field changes.
		Phone.canvas.hidden = true;
		Phone.sleep(150);
		Phone.set("bulletTimer", 1);
		Phone.set("launcherY", 1000);
		Phone.set("windmillCounter", 1);
		Phone.set("windmillY", 1000);
		change.run();
		Phone.canvas.hidden = false;
	}

	private static boolean flag(String name) {
		return ((Boolean) Phone.get(Phone.canvas, name)).booleanValue();
	}

	/** Sets platform i at world height y, from column 0 over the whole width. */
	private static void platform(int i, int y) {
		((int[]) Phone.get(Phone.canvas, "obstacleY"))[i] = y;
		((int[]) Phone.get(Phone.canvas, "obstacleColumn"))[i] = 0;
		((int[]) Phone.get(Phone.canvas, "obstacleLength"))[i] = 12;
	}

	private static void fallOff() {
		between(() -> {
			Phone.set("flying", false);
			// Not flying, not moving and 60 pixels below the camera (cameraY − 15360), the player
			// is below the screen.
			Phone.set("velocityY", 0);
			Phone.set("playerY", Phone.getInt("cameraY") - 60 * 256);
		});
	}

	@Test
	public void landingSpeedGivesTheBonusesAndTheirPointsInTheTotal() {
		int[] speeds = { 5000, 6000, 6500, 7000 };
		for (int i = 0; i < speeds.length; i++) {
			final int speed = speeds[i];
			// A pull straight up whose anchor the next frame passes at this speed.
			between(() -> {
				Phone.set("flying", true);
				Phone.set("shooting", true);
				Phone.set("flightAngle", 1024);
				Phone.set("velocityX", 0);
				// Across the four speeds, the results must show bonuses of 200, 600 and 1000,
				// which add 1800 to the height in the total.
				Phone.set("velocityY", speed - 430);
				Phone.set("targetX", Phone.getInt("playerX"));
				Phone.set("targetY", Phone.getInt("playerY"));
			});
			Phone.waitFor("the landing", () -> !flag("flying"));
		}
		// With one life left, falling off ends the game and opens the results.
		Phone.set("lives", 1);
		fallOff();
		Phone.waitShows("高度", 20, 74);
		Phone.waitShows("200", 144, 106);
		Phone.waitShows("600", 144, 122);
		Phone.waitShows("1000", 144, 138);
		Phone.waitShows("" + (Phone.getInt("scoreNow") + 1800), 144, 154);
	}

	@Test
	public void theClawBouncesOffBothSideWalls() {
		between(() -> {
			for (int i = 0; i < 3; i++) {
				// Platforms 2000 pixels above the camera leave nothing for the claw to catch, so
				// it flies on until a wall turns it.
				platform(i, Phone.getInt("cameraY") + 2000 * 256);
			}
			Phone.set("shooting", true);
			Phone.set("flying", false);
			Phone.set("targetX", 12 * 256);
			Phone.set("targetY", Phone.getInt("cameraY") + 100 * 256);
			Phone.set("targetDX", -8 * 256);
			Phone.set("targetDY", 0);
		});
		Phone.waitFor("the left wall", () -> Phone.getInt("targetDX") > 0);
		// After a bounce the claw must lie no further left than x 8, and at the right wall no
		// further right than x 168.
		assertTrue(Phone.getInt("targetX") >= 8 * 256);
		between(() -> {
			Phone.set("targetX", 164 * 256);
			Phone.set("targetDX", 8 * 256);
		});
		Phone.waitFor("the right wall", () -> Phone.getInt("targetDX") < 0);
		assertTrue(Phone.getInt("targetX") <= 168 * 256);
	}

	@Test
	public void aClawLaunchedAlongTheNeedleCatchesAPlatformAndPullsThePlayerToIt() {
		final int fire = Phone.key(Canvas.FIRE);
		between(() -> {
			Phone.set("shooting", false);
			Phone.set("velocityX", 0);
			Phone.set("velocityY", 0);
			// Platform 0 is 40 pixels above the player, and the other two are far out of reach.
			platform(0, Phone.getInt("playerY") + 40 * 256);
			platform(1, Phone.getInt("cameraY") + 2000 * 256);
			platform(2, Phone.getInt("cameraY") + 2000 * 256);
			// The needle leans up and to the right when the key goes down.
			Phone.set("sweepAngle", 448);
			// The key goes down while the loop is held, so the first frame afterwards finds it
			// pressed.
			Phone.display().keyPressed(fire);
		});
		Phone.waitFor("the pull", () -> flag("flying"));
		Phone.display().keyReleased(fire);
		assertTrue("pulled up", Phone.getInt("velocityY") > 0);
		assertTrue("pulled to the right", Phone.getInt("velocityX") > 0);
		final int anchor = Phone.getInt("targetY");
		Phone.waitFor("the landing", () -> !flag("flying"));
		assertTrue("carried past the claw", Phone.getInt("playerY") > anchor);
	}

	@Test
	public void keypadDigitsLaunchTheClaw() {
		int[] digits = { Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9 };
		for (int i = 0; i < digits.length; i++) {
			between(() -> {
				Phone.set("shooting", false);
				// Each digit is pressed from the same state, and clawCount must rise by exactly
				// one for each press.
				Phone.set("velocityY", 2000);
			});
			final int shots = Phone.getInt("clawCount");
			Phone.press(digits[i]);
			Phone.waitFor("a shot", () -> Phone.getInt("clawCount") == shots + 1);
		}
	}

	@Test
	public void fallingBelowTheScreenCostsALife() {
		fallOff();
		Phone.waitShows("生命 x 2", 128, 4);
		Phone.waitShows("开 始 ！", 74, 104);
	}

	@Test
	public void theLevelRisesEvery6000AndStopsAtFive() {
		between(() -> {
			Phone.set("velocityY", 0);
			// 6000 pixels up gives level 2; at one level for each 6000, 40000 would give 1 + 40000
			// / 6000 = 7, so 关数 5 shows the cap. The player sits 100 pixels above the camera.
			Phone.set("cameraY", 6000 * 256);
			Phone.set("playerY", 6100 * 256);
		});
		Phone.waitShows("关数 2", 117, 192);
		between(() -> {
			Phone.set("velocityY", 0);
			Phone.set("cameraY", 40000 * 256);
			Phone.set("playerY", 40100 * 256);
		});
		Phone.waitShows("关数 5", 117, 192);
	}
}
