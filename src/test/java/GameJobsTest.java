/*
 * Plays each screen of the game through Phone: every test starts it on a fresh record store, or on
 * a given record, sends keys through the emulator's display and then waits for a string or a pixel
 * colour on the screen, or reads a game field by reflection. A wrong screen shows up as a
 * timed-out wait rather than as a failed assertion. Tests that stop and restart the game check
 * what lasts across a start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, played through its keys. */
public class GameJobsTest {

	/**
	 * Ending the loop here lets the next test's start run its game alone; when a test has already
	 * exited the game, the join returns at once.
	 */
	@After
	public void stopGame() throws InterruptedException {
		Phone.stop();
	}

	/** Moves the title menu from 开始游戏 right to the given entry. */
	private static void toEntry(int index) {
		// The order the tests rely on is 0 开始游戏, 1 游戏设置, 2 高分榜, 3 游戏帮助, 4 关于, and LEFT from 开始游戏
		// wraps to 游戏退出.
		for (int i = 0; i < index; i++) {
			Phone.pressAction(Canvas.RIGHT);
		}
	}

	/** Waits for row i of the help or about text, where the game lays it out. */
	private static void waitRow(int i, String text) {
		// Rows are anchored at their bottom left, height + 2 pixels apart below a 20-pixel top:
		// for a font 14 pixels high, row 0 ends at y 34 and row 7 at 34 + 7 * 16 = 146.
		int height = Font.getDefaultFont().getHeight();
		Phone.waitShows(text, 7, 20 + height + i * (height + 2), Graphics.BOTTOM | Graphics.LEFT);
	}

	@Test
	public void startShowsTheLogosThenTheTitle() throws Exception {
		Phone.start(null);
		// Phone.start has already waited through the intro, so the game runs again from its first
		// frame to show both logos; restart resets introPhase for this.
		Phone.stop();
		Phone.restart();
		Phone.waitFor("first logo", () -> Phone.color(88, 100) == 0xE6E6C8);
		Phone.waitFor("second logo", () -> Phone.color(88, 100) == 0xC8E6E6);
		// start(null) deleted the record store, so the best score reads 0.
		Phone.waitShows("最高分 0", 10, 10);
		Phone.waitShows("开始游戏", 64, 180);
	}

	@Test
	public void titleMenuCyclesBothWaysAndSelects() throws Exception {
		Phone.start(null);
		Phone.pressAction(Canvas.RIGHT);
		Phone.waitShows("游戏设置", 64, 180);
		Phone.pressAction(Canvas.LEFT);
		Phone.pressAction(Canvas.LEFT);
		Phone.waitShows("游戏退出", 60, 180);
		Phone.pressAction(Canvas.RIGHT);
		Phone.waitShows("开始游戏", 64, 180);
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.RIGHT);
		Phone.waitShows("高分榜", 68, 180);
		// Keypad 5 selects the current entry, as FIRE does.
		Phone.press(Canvas.KEY_NUM5);
		Phone.waitShows("成绩榜", 64, 14);
	}

	@Test
	public void characterSelectTogglesOncePerPressThenStoryThenPlay() throws Exception {
		Phone.start(null);
		Phone.pressAction(Canvas.FIRE);
		Phone.waitShows("蒂拉-个性坚强不失温柔，性格", 6, 100);
		// The key is held for at least 400 ms and two frames, yet the next check needs exactly one
		// toggle.
		Phone.press(Phone.key(Canvas.RIGHT), 400);
		Phone.waitShows("艾瑞丝-贫民街的卖花少女,外", 6, 100);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitShows("剧情介绍:", 0, 0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitShows("开 始 ！", 74, 104);
		// The player stands at (94, 168) in the second character's sheet, cat.png.
		Phone.waitFor("the cat sheet", () -> Phone.color(94, 168) == 0x78C878);
		Phone.waitFor("the throw", () -> Phone.getInt("scoreNow") > 0);
	}

	@Test
	public void gameOverShowsResultsAndTheTitleSavesTheBest() throws Exception {
		Phone.start(null);
		// 加速 mode, so that the three lives run out sooner.
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.FIRE);
		// In the options, RIGHT picks 加速 and the left soft key confirms; LEFT then takes the title
		// back to 开始游戏.
		Phone.pressAction(Canvas.RIGHT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.pressAction(Canvas.LEFT);
		Phone.play();
		// With no keys pressed, the test waits for the first lost life and then for the results.
		Phone.waitShows("生命 x 2", 128, 4);
		Phone.waitShows("高度", 20, 74);
		final String height = "" + Phone.getInt("scoreNow");
		// With no landing bonuses, the height row and the total row both show scoreNow.
		Phone.waitShows(height, 144, 74);
		Phone.waitShows(height, 144, 154);
		Phone.waitFor("the results song", () -> Phone.song() == 2);
		int best = Phone.getInt("maxScore");
		// The best must be at least this run's height, and the title and record slot 0 must show
		// it, also after a restart.
		assertTrue(best >= Phone.getInt("scoreNow"));
		Phone.pressAction(Canvas.FIRE);
		Phone.waitShows("最高分 " + best, 10, 10);
		assertEquals(best, Phone.record()[0]);
		Phone.stop();
		Phone.restart();
		Phone.waitShows("最高分 " + best, 10, 10);
	}

	@Test
	public void pauseMenuGoesBackToPlayOrToTheTitle() throws Exception {
		Phone.start(null);
		Phone.play();
		Phone.waitFor("the throw", () -> Phone.getInt("subState") == 20);
		Phone.press(Phone.RIGHT_SOFT);
		// The right soft key opens the pause menu; a red dot at x 54 marks the row, y 80 for 返回游戏
		// and y 100 for 回主菜单.
		Phone.waitShows("返回游戏", 88, 73, Graphics.HCENTER | Graphics.TOP);
		Phone.waitFor("the dot on 返回游戏", () -> Phone.color(54, 80) == 0xFF0000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitShows("暂停", 144, 166);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.pressAction(Canvas.DOWN);
		Phone.waitFor("the dot on 回主菜单", () -> Phone.color(54, 100) == 0xFF0000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitShows("开始游戏", 64, 180);
	}

	@Test
	public void optionsApplyOnConfirmAndAreDiscardedOnBack() throws Exception {
		Phone.start(null);
		Phone.pressAction(Canvas.RIGHT);
		Phone.pressAction(Canvas.FIRE);
		Phone.waitShows("选项设置", 64, 9);
		Phone.pressAction(Canvas.RIGHT);
		Phone.waitFor("加速 chosen", () -> Phone.color(121, 45) == 0xFF0000);
		// The right soft key leaves without saving, so reopening still shows 正常.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.pressAction(Canvas.FIRE);
		Phone.waitFor("正常 kept", () -> Phone.color(61, 45) == 0xFF0000);
		// Each pass picks the right-hand option of one row and moves down, setting 加速, 背景 关闭 and
		// 声音 关闭; # then confirms.
		for (int row = 0; row < 3; row++) {
			Phone.pressAction(Canvas.RIGHT);
			Phone.pressAction(Canvas.DOWN);
		}
		Phone.press(Canvas.KEY_POUND);
		Phone.waitShows("游戏设置", 64, 180);
		Phone.waitFor("the music stopped", () -> Phone.song() == -1);
		int frames = Phone.getInt("frameCount");
		Phone.sleep(500);
		// At 50 ms a frame, about 10 frames would start in 500 ms, so more than 20 shows that cap
		// gone.
		assertTrue("no 50 ms frame cap", Phone.getInt("frameCount") - frames > 20);
		Phone.pressAction(Canvas.FIRE);
		Phone.waitFor("加速 applied", () -> Phone.color(121, 45) == 0xFF0000);
		Phone.waitFor("背景 关闭 applied", () -> Phone.color(121, 81) == 0x0000FF);
		Phone.waitFor("声音 关闭 applied", () -> Phone.color(121, 117) == 0x0000FF);
	}

	@Test
	public void highScoresShowTheRecordAndHoldingFireClearsIt() throws Exception {
		// Slot 0 is the best on the title; the screen reads slots 2 and 3 and counts from slots 4
		// to 6.
		Phone.start(new int[] { 4321, 4000, 3900, 7, 1, 2, 3, 0, 0, 0, 0, 0 });
		Phone.waitShows("最高分 4321", 10, 10);
		toEntry(2);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitShows("3900", 144, 54);
		Phone.waitShows("7", 144, 74);
		// 3900 + 200 * 1 + 600 * 2 + 1000 * 3
		Phone.waitShows("8300", 144, 164);
		// A short FIRE press must leave the record as it was.
		Phone.pressAction(Canvas.FIRE);
		Phone.sleep(300);
		assertEquals(4321, Phone.record()[0]);
		// Holding FIRE for 6 seconds clears all twelve ints, and the cleared record lasts across a
		// restart.
		Phone.press(Phone.key(Canvas.FIRE), 6000);
		Phone.waitShows("0", 144, 54);
		assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(Phone.record()));
		Phone.stop();
		Phone.restart();
		Phone.waitShows("最高分 0", 10, 10);
	}

	@Test
	public void helpShowsItsTextAndScrollsWithUpDownTwoAndEight() throws Exception {
		Phone.start(null);
		toEntry(3);
		Phone.waitShows("游戏帮助", 60, 180);
		Phone.pressAction(Canvas.FIRE);
		waitRow(0, "【游戏帮助】");
		waitRow(7, "被拉上平台时速度越快，");
		// RIGHT must not scroll: after it, 8 and then 2 bring back the row that DOWN showed.
		Phone.pressAction(Canvas.DOWN);
		waitRow(0, "小魔女用魔爪向上攀登。");
		Phone.pressAction(Canvas.RIGHT);
		Phone.press(Canvas.KEY_NUM8);
		waitRow(0, "指针在头顶左右摆动，");
		Phone.press(Canvas.KEY_NUM2);
		waitRow(0, "小魔女用魔爪向上攀登。");
		Phone.pressAction(Canvas.UP);
		waitRow(0, "【游戏帮助】");
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		Phone.start(null);
		toEntry(4);
		Phone.waitShows("关于", 78, 180);
		// The left soft key opens the entry, and the right soft key goes back to the title on the
		// same entry.
		Phone.press(Phone.LEFT_SOFT);
		waitRow(0, "【关于】");
		waitRow(6, "按右软键返回主菜单。");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitShows("关于", 78, 180);
	}

	@Test
	public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
		Phone.start(null);
		final Main midlet = Phone.midlet;
		Phone.pressAction(Canvas.LEFT);
		Phone.waitShows("游戏退出", 60, 180);
		Phone.pressAction(Canvas.FIRE);
		// 游戏退出 must end the loop within 5 seconds, leave the emulator on another MIDlet and drop
		// the sound player's Sound.
		midlet.thread.join(5000);
		assertFalse(midlet.running);
		assertFalse(midlet.thread.isAlive());
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull(Phone.get(GameCanvas.soundPlayer, "sound"));
	}

	@Test
	public void hidingTheCanvasPausesTheGameAndShowingItRestartsTheSong() throws Exception {
		Phone.start(null);
		Phone.waitFor("the title song", () -> Phone.song() == 0);
		// While a Form hides the canvas the song stops and frameCount stays put for 300 ms;
		// showing the canvas again restarts the title song and takes keys.
		Display.getDisplay(Phone.midlet).setCurrent(new Form("call"));
		Phone.waitFor("hidden", () -> Phone.canvas.hidden);
		assertEquals(-1, Phone.song());
		int frames = Phone.getInt("frameCount");
		Phone.sleep(300);
		assertEquals(frames, Phone.getInt("frameCount"));
		Display.getDisplay(Phone.midlet).setCurrent(Phone.canvas);
		Phone.waitFor("the title song again", () -> Phone.song() == 0);
		Phone.pressAction(Canvas.RIGHT);
		Phone.waitShows("游戏设置", 64, 180);
	}

	@Test
	public void musicFollowsTheScreen() throws Exception {
		Phone.start(null);
		Phone.waitFor("the title song", () -> Phone.song() == 0);
		// The song follows the screen: 0 on the title, 1 in play, and 0 again after 回主菜单 in the
		// pause menu.
		Phone.play();
		Phone.waitFor("the play song", () -> Phone.song() == 1);
		Phone.waitFor("the throw", () -> Phone.getInt("subState") == 20);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.pressAction(Canvas.DOWN);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the title song again", () -> Phone.song() == 0);
	}
}
