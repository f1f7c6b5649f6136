/*
 * Runs a vertical grappling game on a 176x208 full-screen canvas, together with its title menu and
 * its options, high-score, help, about, character-select and story screens. Each paint call is one
 * frame. After a short intro, it snapshots the keys, runs the update method for the current state,
 * draws that same state, and, when frame limiting is on, busy-waits so frames start about 50 ms
 * apart. Screens change through setState and setSubState, and a sub-state of 0 serves as each
 * screen's setup step. In play the player falls under gravity and fires a claw along a swinging
 * needle; a claw that reaches a platform pulls the player toward it, and the camera's height
 * becomes the score. Update and draw code communicate through shared fields, the scratch array tmp
 * and the mutable spriteTable, and the best results are kept in a record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import dalbeto.FixedMath;
import dalbeto.LocalizedStrings;
import dalbeto.SoundPlayer;

/**
 * Extends the Nokia FullCanvas so the game draws on the whole screen. Input from keyPressed,
 * keyReleased and commandAction only sets or clears bits in keyState. The game reads those bits
 * once per frame through updateKeys, so key handling stays in step with the frame loop.
 */
public final class GameCanvas extends FullCanvas implements CommandListener {
    /**
     * Inner padding in pixels of the help and about text list. It enters the rowsPerPage formula
     * and also places the first row and both scroll arrows.
     */
    int margin;
    static final int yellowColor;
    static final int redPaint;
    static final int cyanPaint;
    String[] synopsis;
    /**
     * Number of text rows that fit on one page of the help or about list, fixed in the constructor
     * from the default font height. The scroll limits and drawTextList both depend on it.
     */
    int rowsPerPage;
    static final int redColor;
    static final int blueColor;
    static int whiteColor;
    /**
     * Pixels reserved above the text list; the static block sets it to 0, so rowsPerPage is
     * computed from the full 176.
     */
    public static int topOffset;
    /**
     * Pixel height of the text list area: two margins plus rowsPerPage rows of font height plus 2.
     * drawTextList places the lower scroll arrow from it.
     */
    int listHeight;
    int leftMargin;
    int topMargin;
    /**
     * Screen centre of the launcher. While bulletTimer is 0, drawObstacles recomputes launcherY as
     * 40 px above platform 0 and picks a new random launcherX while that spot is above y -20;
     * updateObstacles parks launcherY at 1000.
     */
    int launcherX;
    /**
     * Screen position of the windmill. drawObstacles puts windmillY 20 px below platform 1 and
     * chooses windmillX as 40 or 176 while the windmill is above y -20; updatePlayer compares the
     * player's screen y with windmillY to push the player sideways.
     */
    int windmillX;
    int launcherY;
    int windmillY;
    /**
     * Needle angle, in the same units as aimAngle. It starts at 1024 each life, drawNeedle moves
     * it on every painted frame, and updatePlayer fires the claw along it.
     */
    int sweepAngle;
    /**
     * Turn rate added to aimAngle each frame while an aim key is held in smooth mode. It is zeroed
     * on the first frame of each press and whenever no aim key is held.
     */
    private int dragVelocity;
    /**
     * Aim angle, clamped to 0..2048 every frame. Values below 1024 pick the same right-facing
     * player frames as a positive velocityX, and values above pick the left-facing ones.
     */
    private int aimAngle;
    /**
     * True from the frame the claw hooks a platform until the player rises past the hook point.
     * While it is set, gravity is off, the rope is drawn and the claw stands still.
     */
    private boolean flying;
    /**
     * Claw frame row in spriteTable, 16 to 20, picked from the needle angle. Rows 16 to 20 are
     * 15x15 cells at source x 272, spaced 15 px apart in y. Wall bounces swap 16 with 20 and 17
     * with 19.
     */
    private int spriteIndex;
    /**
     * Claw position in world units of 1/256 px, like playerX and playerY; targetY grows upward.
     */
    private int targetX;
    private int targetY;
    private boolean shooting;
    /**
     * Claw step per frame in 1/256 px. It is set from sweepAngle when the claw is fired, negated
     * on wall bounces and zeroed once the player is flying.
     */
    private int targetDX;
    private int targetDY;
    /**
     * Direction of the needle sweep; drawNeedle flips it at each end of the sweep.
     */
    boolean sweepRight;
    /**
     * Copy of sweepAngle taken while the player is at the launcher. updatePlayer launches to the
     * left when it is 1024 or less and to the right otherwise.
     */
    int lastAngle;
    /**
     * Step 0, 1 or 2 of the launcher animation, advanced on each painted frame in which the
     * launcher is shown.
     */
    int arrowFrame;
    Image arrowLeftImage;
    Image arrowRightImage;
    /**
     * Gate for paintScene, which draws nothing while this is false. setState clears it and each
     * screen's update code sets it again, so the first frame of a new state draws nothing.
     */
    private boolean dirty;
    /**
     * Music setting in effect. updateOptions copies soundChoice into it when the options are
     * confirmed, and each place that starts music checks it to choose between play and stop.
     */
    private boolean musicOn;
    /**
     * Set by setState and setSubState; updateFrame consumes it at the start of the next frame to
     * zero stateTimer.
     */
    private boolean stateChanged;
    /**
     * Set from the title menu. paint checks it after drawing the frame, releases the sound player
     * and sets midlet.running to false.
     */
    private boolean exitRequested;
    boolean backgroundChoice;
    /**
     * World y, in 1/256 px, that updateObstacles gives to the next recycled platform; it grows by
     * the level's spacing after each use.
     */
    private int nextObstacleY;
    /**
     * The three platforms are kept in parallel arrays: obstacleLength counts 20-px tiles,
     * obstacleColumn holds the tile index of the first tile, and obstacleY holds the world y in
     * 1/256 px. drawObstacles, collide and updateObstacles index them 0 to 2. Platform 0 carries
     * the launcher and platform 1 carries the windmill.
     */
    private int[] obstacleLength;
    private int[] obstacleColumn;
    private int[] obstacleY;
    /**
     * The two one-character halves of the landing banner; drawGame slides them toward each other
     * while bonusTimer runs.
     */
    private TextRenderer bonusTop;
    private TextRenderer bonusBottom;
    /**
     * Frames left of the landing banner. It is set to 20 on a rated landing and counted down by
     * drawGame in sub-state 20.
     */
    private int bonusTimer;
    int pageCount;
    /**
     * Typewriter text of the two selectable characters, five lines each; drawIntroText picks the
     * array by selectedChar.
     */
    static final String[] charLines1;
    static final String[] charLines2;
    /**
     * Typewriter position: pageLine is the line being typed (0 to 4) and charIndex is the last
     * character shown on it. Both are reset whenever the character choice changes or the title
     * screen sets up.
     */
    int pageLine;
    int charTimer;
    int charIndex;
    String[] textLines;
    /**
     * Sprite cells stored as rows of image index, source x, source y, width and height; drawNeedle
     * uses the first entry to index images and the third as a source y. Rows 0 to 15 are 34-px
     * player frames in two rows of eight, 16 to 20 are claw cells, 21 is the platform tile, 22 is
     * a 154x41 cell of image 8, 23 is all of image 1, 24 to 28 are the 240x240 images 2 to 6, and
     * 29 is an 8x8 marker. The table changes at run time: updateSelect rewrites the image index of
     * rows 0 to 20, and drawObstacles moves row 21's source.
     */
    static int[][] spriteTable;
    /**
     * Key codes to enter in order: #, 5, 6, *. keyPressed moves cheatPos forward on each match and
     * back to 0 on a mismatch or after the last key, storing the pressed codes in cheatKeys.
     */
    int[] cheatSequence;
    int cheatPos;
    int[] cheatKeys;
    int selectedChar;
    /**
     * Commands that arrive through commandAction; they set the same bits 21 and 22 as the two soft
     * keys.
     */
    protected Command okCommand;
    protected Command backCommand;
    /**
     * True while the player sits locked on the launcher during its 50-frame countdown;
     * updatePlayer returns at once while it is set.
     */
    boolean onLauncher;
    int[] keyMasks = {131076, 524544, 65552, 262208, 2097152, 4194304, 1048609, 1024, 2048};
    /**
     * Arms the windmill push. updatePlayer clears it when the push is applied and sets it again
     * once the player is below the windmill, so the push fires once per pass. Each new life and
     * each return to the title also re-arm it.
     */
    boolean firstDrop;
    int fpsCounter;
    long fpsElapsed;
    /**
     * Rated landings in the current life. The Best and Record copies are saved values: updateTitle
     * copies the current counts into the Record set when maxScore has risen and into the Best set
     * when maxScoreLevel has risen.
     */
    private int goodCount;
    private int goodBest;
    private int goodRecord;
    Image selectedImage;
    int scrollOffset;
    /**
     * Height of the current life in pixels, equal to cameraY >> 8. It also determines levelIndex.
     */
    int scoreNow;
    private int heightBest;
    private int heightRecord;
    /**
     * Greatest height ever reached, raised during play from scoreNow.
     */
    private int maxScoreLevel;
    /**
     * Best score. It is raised during play from the height and on the results screen from the full
     * total, and it is saved when updateTitle finds it above savedMax.
     */
    private int maxScore;
    int storyOffset;
    /**
     * Dial tick marks built by layoutDial; 9 or 13 of the 14 are used, depending on controlMode.
     * drawNeedle recolours and moves the one whose index the caller leaves in tmp[0].
     */
    private Line[] lines;
    int menuIndex;
    /**
     * Per-frame key snapshots that updateKeys builds from keyState; the bit numbers are the ones
     * handleKey sets.
     */
    private int keysReleased;
    private int keysDown;
    private int keysNow;
    private int keysPressed;
    /**
     * Live key bits written by the input callbacks: bits 0 to 9 for the keypad digits, 10 for *,
     * 11 for #, 16 to 20 for LEFT, UP, RIGHT, DOWN and FIRE, and 21 and 22 for the two soft keys
     * or commands.
     */
    protected int keyState;
    /**
     * Difficulty level 0 to 4, computed as scoreNow / 6000 and capped at 4. It selects the
     * background, the platform tile, the platform spacing and the platform length.
     */
    private int levelIndex;
    int lives;
    /**
     * Line drawn from the player to the hooked claw while flying.
     */
    private Line ropeLine;
    /**
     * Blink step 0, 1 or 2 of the character-select frame colour, advanced on each painted frame.
     */
    int blinkState;
    int phaseTimer;
    int storyTimer;
    Main midlet;
    private int perfectCount;
    private int perfectBest;
    private int perfectRecord;
    LocalizedStrings textLoader;
    Image logoImage1;
    Image logoImage2;
    /**
     * state picks the screen (0 title, 1 game, 2 options, 3 high scores, 4 help, 5 about, 6
     * character select, 7 story) and subState picks the step within it. setSubState writes only
     * nextSubState, which updateFrame copies in at the start of the next frame; setState writes
     * both at once.
     */
    private int state;
    private int nextState;
    private int nextSubState;
    private int subState;
    long frameNow;
    Image numberImage;
    /**
     * The values of maxScoreLevel and maxScore when they were last saved; updateTitle compares
     * against them to decide whether to save again.
     */
    private int savedMaxLevel;
    private int savedMax;
    /**
     * Chooses between accelerating aim turns and fixed steps of 80 per frame, or 120 per frame
     * while DOWN is held.
     */
    private boolean smoothAim;
    /**
     * When set, each landing snaps aimAngle back to 1024.
     */
    private boolean resetOnLand;
    private boolean backgroundOn;
    /**
     * Dial layout. Mode 0 gives nine ticks 256 apart and maps the digit keys to multiples of 256.
     * Other values give thirteen ticks and map keys to twelfths of 2048, and mode 2 also maps keys
     * 8 and 0.
     */
    private int controlMode;
    /**
     * Digit aiming. In mode 0 a digit key jumps the aim to its angle and fires at once. Other
     * values steer toward the held key's angle, and mode 1 fires when such a key is released.
     */
    private int autoMode;
    /**
     * Touch aiming. Mode 1 aims at angleOf(|touchY|, touchX) when dragFrom exceeds dragTo. Mode 2
     * aims from the touch point relative to (120, 236) and shows the marker sprite at the touch
     * point.
     */
    private int touchMode;
    /**
     * When true, paint busy-waits so that frames start at least 50 ms apart.
     */
    protected boolean limitFrameRate;
    int blinkCounter;
    Image charImage1;
    Image charImage2;
    public static Font defaultFont = Font.getDefaultFont();
    Image panelImage;
    /**
     * Pause menu cursor: 0 resumes play and 1 returns to the title.
     */
    int menuChoice;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, paint skips all updating and
     * drawing after the intro.
     */
    boolean hidden;
    private boolean touching;
    private int touchX;
    private int touchY;
    private int dragFrom;
    private int dragTo;
    /**
     * Player frame row, 0 to 15, in spriteTable before the frameCount parity is added.
     */
    private int playerFrame;
    /**
     * Player position in 1/256 px. playerY is the world height, growing upward, and screenY
     * converts it to a screen row.
     */
    private int playerX;
    private int playerY;
    /**
     * Frames left, counting down from 5, during which drawPlayer faces aimAngle after a shot and
     * uses the shooting rows.
     */
    private int cooldown;
    /**
     * Player speed in 1/256 px per frame; velocityY is positive upward.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Countdown frames on the launcher. drawPlayer counts it up to 50, and updatePlayer resets it
     * once the launch has cleared the launcher.
     */
    int hitCounter;
    /**
     * Last key code seen by keyPressed. Pressing the same code again is ignored by the sequence
     * tracker until a different key is pressed.
     */
    private int lastKey;
    long frameStart;
    private Random random;
    /**
     * Number of frames FIRE has been held on the high-score screen.
     */
    private int resetHoldTimer;
    /**
     * Score shown during play. It equals scoreNow while playing and is set to the full results
     * total in drawGame's sub-state 40.
     */
    private int totalScore;
    /**
     * World height, in 1/256 px, of the bottom edge of the screen. During a life it only rises,
     * which keeps the player no higher than screen y 28.
     */
    private int cameraY;
    int resultOffsetY;
    static SoundPlayer soundPlayer;
    boolean soundChoice;
    /**
     * Three music blocks handed whole to the sound player: 0 for the menus, 1 for play, and 2 for
     * the game-over and results steps.
     */
    private static final byte[][] songData;
    /**
     * Sprite roles by index: 0 player, 1 flying claw, 2 platform tile, 3 background, 4 title or
     * game-over image, 5 touch marker.
     */
    private Sprite[] sprites;
    String[] pageText;
    /**
     * Startup step. Phases 0 and 1 show the two logos for 20 frames each, phase 2 loads resources,
     * and phase 3 runs the game.
     */
    static int introPhase;
    /**
     * Frames spent in the current sub-state; it is zeroed at the start of the frame after any
     * state change.
     */
    private int stateTimer;
    /**
     * Text renderers by role: 0 for the best score, 1 for the current score, 3 for menu,
     * countdown, score-table and results text, and 4 for options and level text.
     */
    private TextRenderer[] labels;
    Image bulletImage;
    /**
     * The launcher is shown only while this counter is 0. updateObstacles advances it each time
     * platform 0 is recycled, modulo a random 3 to 5.
     */
    int bulletTimer;
    /**
     * Images are loaded in this order, so the first entry of a spriteTable row is an index into
     * this list.
     */
    static final String[] imagePaths;
    private Image[] images;
    /**
     * Claws fired in the current life, with saved Best and Record copies like the landing counts.
     */
    private int clawCount;
    private int clawBest;
    private int clawRecord;
    StringBuffer textBuffer;
    /**
     * Frames painted since the game loop began or since the title menu cursor last moved; it
     * drives blinking and two-frame animation.
     */
    private int frameCount;
    /**
     * Set by drawPlayer after 50 countdown frames; it tells updatePlayer to launch the player.
     */
    boolean launchReady;
    int sleepMs;
    boolean speedChoice;
    Image bannerImage;
    Image windmillImage;
    /**
     * windmillPhase steps the windmill animation through 0, 1 and 2. windmillCounter shows the
     * windmill only while it is 0, and it advances, modulo a random 5 to 9, each time platform 1
     * is recycled.
     */
    int windmillPhase;
    int windmillCounter;
    /**
     * Direction from the player to the hooked claw, fixed when the claw hooks; the flight speeds
     * up along it every frame.
     */
    private int flightAngle;
    /**
     * Rope colours chosen by frame parity: white on even frames and blue on odd frames.
     */
    static final int[] flashColors;
    private int greatCount;
    private int greatBest;
    private int greatRecord;
    /**
     * This scratch array is shared by many methods, and some values must survive between calls.
     * tmp[0] is the options cursor across frames, tmp[0] and tmp[1] carry the claw's previous
     * position from updateShot into collide, and drawNeedle reads tmp[0] as a line index left by
     * its caller. A new loop over these slots in between changes that behavior.
     */
    private int[] tmp;
    int bonusKind;

    static {
        topOffset = 0;
        whiteColor = rgb(255, 255, 255);
        charLines1 = new String[]{"\u8482\u62c9-\u4e2a\u6027\u575a\u5f3a\u4e0d\u5931\u6e29\u67d4\uff0c\u6027\u683c",
                "\u6c89\u7a33\uff0c\u9047\u4e8b\u51b7\u9759\u4e14\u8003\u8651\u5468\u5168,\u5728",
                "\u7c73\u5fb7\u52a07\u53f7\u8857\u7ecf\u8425\u7740\u4e00\u5bb6\u540d\u4e3a\u201c",
                "\u7b2c\u4e5d\u5929\u5802\u201d\u7684\u9152\u5427,\u662f\u65bd\u52b3\u5fb7\u7684",
                "\u9752\u6885\u7af9\u9a6c\u3002"};
        charLines2 = new String[]{"\u827e\u745e\u4e1d-\u8d2b\u6c11\u8857\u7684\u5356\u82b1\u5c11\u5973,\u5916",
                "\u8868\u6587\u9759,\u5374\u4e00\u76f4\u4fdd\u6301\u7740\u6d3b\u6cfc\u5f00\u6717",
                "\u7684\u6027\u683c,\u5bf9\u5f85\u611f\u60c5\u95ee\u9898\u8981\u6bd4\u8482\u6cd5",
                "\u79ef\u6781\u4e3b\u52a8\u5f97\u591a\uff0c\u65bd\u52b3\u5fb7\u7684\u65e7\u53cb\u624e",
                "\u514b\u65af\u662f\u827e\u745e\u4e1d\u7684\u521d\u604b\u7537\u53cb\u3002"};
        flashColors = new int[]{toRgb(16777215), toRgb(255)};
        imagePaths = new String[]{"/res/rabbit.png", "/res/title.png", "/res/bg0.png", "/res/bg1.png", "/res/bg2.png",
                "/res/bg3.png", "/res/bg4.png", "/res/cat.png", "/res/element.png"};
        spriteTable = new int[][]{{0, 0, 0, 34, 34}, {0, 34, 0, 34, 34}, {0, 68, 0, 34, 34}, {0, 102, 0, 34, 34},
                {0, 136, 0, 34, 34}, {0, 170, 0, 34, 34}, {0, 204, 0, 34, 34}, {0, 238, 0, 34, 34}, {0, 0, 34, 34, 34},
                {0, 34, 34, 34, 34}, {0, 68, 34, 34, 34}, {0, 102, 34, 34, 34}, {0, 136, 34, 34, 34},
                {0, 170, 34, 34, 34}, {0, 204, 34, 34, 34}, {0, 238, 34, 34, 34}, {0, 272, 0, 15, 15},
                {0, 272, 15, 15, 15}, {0, 272, 30, 15, 15}, {0, 272, 45, 15, 15}, {0, 272, 60, 15, 15},
                {8, 154, 0, 20, 18}, {8, 0, 0, 154, 41}, {1, 0, 0, 176, 208}, {2, 0, 0, 240, 240}, {3, 0, 0, 240, 240},
                {4, 0, 0, 240, 240}, {5, 0, 0, 240, 240}, {6, 0, 0, 240, 240}, {0, 80, 72, 8, 8}};
        yellowColor = toRgb(16776960);
        cyanPaint = toRgb(65535);
        redPaint = toRgb(16711680);
        songData = new byte[][]{{2, 74, 58, 64, 4, 0, 95, 24, 69, -124, 88, 81, -124, 88, -125, 12, 73, 24, 32, -37, 18, 78,
                5, -96, 78, 5, -104, 89, -122, 88, 89, -122, 24, 98, 5, -104, 90, 5, 24, 69, -124, 88, 81, -124, 88,
                -125, 12, 73, 24, 32, -37, 18, 78, 5, -96, 78, 5, -104, 89, -122, 88, 89, -122, 24, 98, 5, -104, 90, 5,
                24, 0},
                {2, 74, 58, 64, 4, 0, -35, 36, -125, -116, 73, 86, 21, 65, -104, 23, -127, 86, 25, 97, 70, 28, 65, -92,
                23, 97, 88, 23, -127, -104, 23, -127, 88, 20, -127, 40, 32, -28, 13, -64, -28, 18, 74, 8, 55, 3, -116,
                57, 4, -110, -127, 72, 21, -127, 120, 25, -127, -56, 27, -127, -88, 23, -127, 86, 21, 65, -104, 23,
                -127, 88, 23, -127, -104, 21, -127, 70, 28, 65, -92, 23, 97, 86, 25, 97, 38, 23, 97, 88, 20, -127, 40,
                20, -127, 114, 16, 66, 14, 36, -29, 18, 73, -123, 24, 85, -91, -32, 101, 6, 104, 113, 7, 18, 109, -122,
                88, 109, -118, 36, -44, -100, -127, -60, 28, -127, -72, 28, -127, -104, 23, 97, 100, 23, -95, 104, -108,
                97, 102, 23, -127, 104, 23, -127, -104, 26, -127, -104, 26, -127, -56, 40, -92, 9, 65, 38, -96, 94, 5,
                72, 81, 5, 82, 0},
                {2, 74, 58, 64, 4, 0, 33, 30, -126, -83, 33, 2, -83, 33, 2, 20, 49, 18, 16, 33, 67, 17, 33, 3, 12, 35,
                2, 12, 34, -48, 0}};
        redColor = toRgb(16711680);
        blueColor = toRgb(255);
        introPhase = 0;
    }

    /**
     * The constructor only sets defaults and loads what the intro screens need: the text file and
     * the two logos. Everything else, including tmp, images and sprites, is created by
     * loadResources during intro phase 2, and paint does not reach the game code until then.
     */
    public GameCanvas(Main midlet) {
        cheatKeys = new int[4];
        cheatPos = 0;
        cheatSequence = new int[]{KEY_POUND, KEY_NUM5, KEY_NUM6, KEY_STAR};
        lastKey = 0;
        synopsis = new String[]{"\u5267\u60c5\u4ecb\u7ecd:",
                "\u7231\u60c5\u662f\u7f8e\u5999\u800c\u4e14\u4f1f\u5927\u7684.\u5728\u9634",
                "\u5dee\u9633\u9519\u4e4b\u4e0b,\u53ef\u7231\u7684\u5c0f\u9b54\u5973\u9677",
                "\u5165\u4e86\u5bf9\u4e00\u4e2a\u666e\u901a\u4eba\u7684\u7231\u604b\u4e4b\u4e2d",
                ",\u4e3a\u4e86\u80fd\u591f\u548c\u5fc3\u7231\u7684\u4eba\u81ea\u7531\u81ea",
                "\u5728\u7684\u76f8\u7231,\u5c0f\u9b54\u5973\u51b3\u5b9a\u5411\u9b54\u5973",
                "\u7231\u60c5\u63a7\u5236\u59d4\u5458\u4f1a\u7533\u8bf7\u7231\u60c5\u901a\u884c",
                "\u8bc1. \u6bcf100\u5e74\u624d\u53d1\u653e\u4e00\u5f20\u7684\u7231",
                "\u60c5\u901a\u884c\u8bc1,\u9700\u8981\u4f7f\u7528\u4f20\u8bf4\u4e2d\u7684",
                "\u7231\u60c5\u5723\u6c34\u6765\u5236\u4f5c,\u5176\u4e2d\u6700\u91cd\u8981",
                "\u7684\u539f\u6599\u5c31\u662f\u751f\u957f\u5728\u5929\u5802\u82b1\u56ed\u7684",
                "\u5929\u5802\u73ab\u7470.\u5e26\u7740\u5bb6\u4f20\u7684\u9b54\u529b\u98de",
                "\u722a\u4ee5\u53ca\u5bf9\u7231\u60c5\u7684\u6267\u7740, \u5c0f\u9b54",
                "\u5973\u79d8\u5bc6\u7684\u5411\u9ad8\u9ad8\u5728\u4e0a\u7684\u5929\u5802\u82b1",
                "\u56ed\u8fdb\u53d1\u4e86.", "", ""};
        exitRequested = false;
        frameCount = 0;
        dirty = false;
        musicOn = true;
        stateChanged = false;
        hidden = false;
        menuIndex = 0;
        selectedChar = 0;
        blinkState = 0;
        pageCount = 0;
        pageLine = 0;
        charTimer = 0;
        charIndex = 0;
        textBuffer = new StringBuffer();
        storyOffset = 0;
        storyTimer = 0;
        menuChoice = 0;
        hitCounter = 0;
        onLauncher = false;
        launchReady = false;
        lives = 3;
        blinkCounter = 0;
        resultOffsetY = 0;
        sweepAngle = 0;
        sweepRight = true;
        firstDrop = true;
        limitFrameRate = true;
        backgroundOn = true;
        smoothAim = true;
        soundChoice = true;
        speedChoice = true;
        backgroundChoice = true;
        frameStart = System.currentTimeMillis();
        frameNow = frameStart;
        fpsElapsed = 0L;
        fpsCounter = 0;
        phaseTimer = 0;
        this.midlet = midlet;
        // A single try covers all three loads, so a failure in an earlier load leaves the later
        // fields null.
        try {
            textLoader = new LocalizedStrings(this.midlet, "/res/text.txt");
            logoImage1 = Image.createImage("/res/mlogo1.png");
            logoImage2 = Image.createImage("/res/mlogo2.png");
        }
        catch (Exception _ex) { }
        scrollOffset = 0;
        topMargin = 15;
        leftMargin = 4;
        margin = 4;
        // With topOffset 0, topMargin 15 and margin 4, the usable height is 138 px. A 16-px font
        // gives 138 / 18 = 7 rows and a listHeight of 8 + 7 * 18 = 134.
        rowsPerPage = (176 - topOffset - topMargin * 2 - margin * 2) / (fontHeight(defaultFont) + 2);
        listHeight = margin * 2 + (fontHeight(defaultFont) + 2) * rowsPerPage;
    }

    // Fixed-point angle of the vector (x, y); 1024 is straight up.
    private static int angleOf(int y, int x) {
        // A zero x is answered here without calling FixedMath: 3072 for a negative y, and 1024 for
        // a positive or zero y.
        if (x == 0) {
            if (y < 0) {
                return 3072;
            }
            return 1024;
        }
        return FixedMath.angle(y, x);
    }

    private static int sineFixed(int angle) {
        return FixedMath.sin(angle);
    }

    private static int cosineFixed(int angle) {
        return FixedMath.cos(angle);
    }

    // Walks the claw's path from its previous position and reports whether it hit a platform.
    private boolean collide() {
        // No test is made while no claw is out, or once the claw has hooked and the player is
        // flying.
        if (!shooting) { return false; }
        else if (flying) return false;
        // The previous position, saved by updateShot in tmp[0] and tmp[1], is walked toward the
        // new one in one-pixel steps along the axis that moved more. That way a claw moving many
        // pixels per frame still passes through every row or column of its path and is tested
        // against the 20-px platform band.
        if (Math.abs(targetDX) > Math.abs(targetDY)) {
            if (targetDX < 0) {
                // Leftward case: the step count is the distance in whole pixels, at least 1.
                // tmp[4] is the y change per step in 1/256 px, tmp[5] is the running y and tmp[7]
                // is the running pixel x.
                tmp[6] = 0 - targetDX >> 8;
                if (tmp[6] == 0) {
                    tmp[6] = 1;
                }
                tmp[4] = targetDY / tmp[6];
                tmp[5] = tmp[1];
                tmp[7] = tmp[0] >> 8;
                for (tmp[2] = 0; tmp[2] < tmp[6]; tmp[2] = tmp[2] + 1) {
                    tmp[8] = tmp[5] >> 8;
                    for (tmp[3] = 0; tmp[3] < 3; tmp[3] = tmp[3] + 1) {
                        // A hit needs the pixel y within 10 px of the platform's y, and an x that
                        // lies from 10 px inside the left tile edge to 30 px before the platform's
                        // right end. For example, a platform at column 2 with length 5 accepts x
                        // 50 to 110.
                        if (tmp[8] >= (obstacleY[tmp[3]] >> 8) - 10 && tmp[8] < (obstacleY[tmp[3]] >> 8) + 10 && tmp[7] >= obstacleColumn[tmp[3]] * 20 + 10 && tmp[7] <= (obstacleColumn[tmp[3]] + obstacleLength[tmp[3]]) * 20 - 20 - 10) {
                            // Snaps the claw to the hit point; updateShot then aims the flight at
                            // it.
                            targetX = tmp[7] << 8;
                            targetY = tmp[5];
                            return true;
                        }
                    }
                    tmp[7] = tmp[7] - 1;
                    tmp[5] = tmp[5] + tmp[4];
                }
                return false;
            }
            // Rightward case: the same walk with x increasing.
            tmp[6] = targetDX >> 8;
            if (tmp[6] == 0) {
                tmp[6] = 1;
            }
            tmp[4] = targetDY / tmp[6];
            tmp[5] = tmp[1];
            tmp[7] = tmp[0] >> 8;
            for (tmp[2] = 0; tmp[2] < tmp[6]; tmp[2] = tmp[2] + 1) {
                tmp[8] = tmp[5] >> 8;
                for (tmp[3] = 0; tmp[3] < 3; tmp[3] = tmp[3] + 1) {
                    if (tmp[8] >= (obstacleY[tmp[3]] >> 8) - 10 && tmp[8] < (obstacleY[tmp[3]] >> 8) + 10 && tmp[7] >= obstacleColumn[tmp[3]] * 20 + 10 && tmp[7] <= (obstacleColumn[tmp[3]] + obstacleLength[tmp[3]]) * 20 - 20 - 10) {
                        targetX = tmp[7] << 8;
                        targetY = tmp[5];
                        return true;
                    }
                }
                tmp[7] = tmp[7] + 1;
                tmp[5] = tmp[5] + tmp[4];
            }
            return false;
        } else {
            // Vertical case: y steps one pixel at a time while x is carried in 1/256 px. For
            // targetDX 1024 and targetDY 2560 there are 10 steps of 102 in x, about 0.4 px each.
            tmp[6] = targetDY >> 8;
            if (tmp[6] == 0) {
                tmp[6] = 1;
            }
            tmp[4] = targetDX / tmp[6];
            tmp[5] = tmp[0];
            tmp[8] = tmp[1] >> 8;
            for (tmp[2] = 0; tmp[2] < tmp[6]; tmp[2] = tmp[2] + 1) {
                tmp[7] = tmp[5] >> 8;
                for (tmp[3] = 0; tmp[3] < 3; tmp[3] = tmp[3] + 1) {
                    if (tmp[8] >= (obstacleY[tmp[3]] >> 8) - 10 && tmp[8] < (obstacleY[tmp[3]] >> 8) + 10 && tmp[7] >= obstacleColumn[tmp[3]] * 20 + 10 && tmp[7] <= (obstacleColumn[tmp[3]] + obstacleLength[tmp[3]]) * 20 - 20 - 10) {
                        targetY = tmp[8] << 8;
                        targetX = tmp[5];
                        return true;
                    }
                }
                tmp[8] = tmp[8] + 1;
                tmp[5] = tmp[5] + tmp[4];
            }
            return false;
        }
    }

    /**
     * Only commands from this canvas count. OK and Back set the soft-key bits 21 and 22, which
     * takeKeys clears after one read.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable != this) return;
        if (command == okCommand) {
            keyState |= 0x200000;
            return;
        }
        if (command == backCommand) {
            keyState |= 0x400000;
            return;
        }
    }

    /**
     * Draws the frame for the current state after updateFrame has run, starting with the
     * background sprite. Nothing is drawn while dirty is false.
     */
    private void paintScene(Graphics graphics) {
        if (!dirty) return;
        this.sprites[3].draw(graphics);
        switch (state) {
            case 0:
                drawMenu(graphics);
                break;

            case 1:
                drawGame(graphics);
                break;

            case 2:
                drawOptions(graphics);
                break;

            case 3:
                drawHighScores(graphics);
                break;

            case 4:
                drawTextList(graphics, pageText);
                break;

            case 5:
                drawTextList(graphics, pageText);
                break;

            case 6:
                drawCharSelect(graphics);
                break;

            case 7:
                drawStory(graphics);
                break;
        }
        // On the title and game screens the best score is drawn over the state's own drawing, and
        // during play the current score is drawn as well.
        if (state == 0) {
            graphics.setColor(16711680);
            labels[0].setPosition(6, 6);
            labels[0].setText("最高分 " + maxScore);
            labels[0].draw(graphics);
            return;
        }

        if (state == 1) {
            graphics.setColor(16711680);
            labels[0].setPosition(0, 0);
            labels[0].setText("最高分 " + maxScore);
            labels[0].draw(graphics);
            graphics.setColor(16777215);
            labels[1].setPosition(50, 188);
            labels[1].setText("得分 " + totalScore);
            labels[1].draw(graphics);
        }
    }

    /**
     * Draws the flying claw at its world position, converted to screen coordinates.
     */
    private void drawClaw(Graphics graphics) {
        this.sprites[1].setPosition(targetX >> 8, screenY(targetY));
        this.sprites[1].draw(graphics);
    }

    /**
     * Row layout: the heading sits at y 10, the first row 40 px lower, each later row 20 px apart,
     * and the total 30 px after the last row. tmp[0] holds the running y, tmp[1] the total and
     * tmp[2] the current row's product.
     */
    private void drawScoreTable(Graphics graphics) {
        tmp[0] = 10;
        labels[3].setPosition(60, tmp[0]);
        labels[3].setText("成绩榜");
        labels[3].draw(graphics);
        tmp[0] = tmp[0] + 40;
        tmp[1] = heightRecord;
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("高度");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + heightRecord);
        labels[3].draw(graphics);
        tmp[0] = tmp[0] + 20;
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("使用魔爪");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + clawRecord);
        labels[3].draw(graphics);
        graphics.setColor(255);
        tmp[0] = tmp[0] + 20;
        // This uses the same formula on the stored record: heightRecord + 200*goodRecord +
        // 600*greatRecord + 1000*perfectRecord, summed in tmp[1].
        tmp[2] = goodRecord * 200;
        tmp[1] = tmp[1] + tmp[2];
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("出色        200 * ");
        labels[3].draw(graphics);
        labels[3].setPosition(120, tmp[0]);
        labels[3].setText(goodRecord + " =");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + tmp[2]);
        labels[3].draw(graphics);
        graphics.setColor(16225308);
        tmp[0] = tmp[0] + 20;
        tmp[2] = greatRecord * 600;
        tmp[1] = tmp[1] + tmp[2];
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("精彩        600 * ");
        labels[3].draw(graphics);
        labels[3].setPosition(120, tmp[0]);
        labels[3].setText(greatRecord + " =");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + tmp[2]);
        labels[3].draw(graphics);
        graphics.setColor(16711680);
        tmp[0] = tmp[0] + 20;
        tmp[2] = perfectRecord * 1000;
        tmp[1] += tmp[2];
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("完美      1000 * ");
        labels[3].draw(graphics);
        labels[3].setPosition(120, tmp[0]);
        labels[3].setText(perfectRecord + " =");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + tmp[2]);
        labels[3].draw(graphics);
        tmp[0] = tmp[0] + 30;
        labels[3].setPosition(16, tmp[0]);
        labels[3].setText("总成绩");
        labels[3].draw(graphics);
        labels[3].setPosition(140, tmp[0]);
        labels[3].setText("" + tmp[1]);
        labels[3].draw(graphics);
    }

    /**
     * Draws the three platforms and, when their counters are 0, the windmill and the launcher. It
     * also places those two objects, so their positions come from painting, not from the update
     * step.
     */
    private void drawObstacles(Graphics graphics) {
        // Picks one of four 20x18 platform tile cells by level; levelIndex 4 has no case, so
        // whatever cell was set last stays in place.
        switch (levelIndex) {
            case 0:
                spriteTable[21][1] = 154;
                spriteTable[21][2] = 0;
                break;

            case 1:
                spriteTable[21][1] = 174;
                spriteTable[21][2] = 0;
                break;

            case 2:
                spriteTable[21][1] = 154;
                spriteTable[21][2] = 18;
                break;

            case 3:
                spriteTable[21][1] = 174;
                spriteTable[21][2] = 18;
                break;
        }
        this.sprites[2].setFrame(images, spriteTable[21]);
        // Each platform is drawn as obstacleLength tiles 20 px apart at its screen y, starting 10
        // px left of its column's left edge.
        for (tmp[0] = 0; tmp[0] < 3; tmp[0] = tmp[0] + 1) {
            tmp[2] = screenY(obstacleY[tmp[0]]);
            for (tmp[1] = 0; tmp[1] < obstacleLength[tmp[0]]; tmp[1] = tmp[1] + 1) {
                this.sprites[2].setPosition((obstacleColumn[tmp[0]] + tmp[1]) * 20 - 10, tmp[2]);
                this.sprites[2].draw(graphics);
            }
        }
        // The windmill sits 20 px below platform 1. A new side is picked only while it is off the
        // top of the screen, so it does not jump sideways in view.
        if (windmillCounter == 0) {
            windmillY = screenY(obstacleY[1]) + 20;
            if (windmillY < -20) {
                // Math.abs of a remainder by 6 gives 0 to 5; values 0 to 2 pick x 40 and values 3
                // to 5 pick x 176.
                windmillX = Math.abs(random.nextInt() % 6) < 3 ? 40 : 176;
            }
            // The clip shows one 16x16 cell of a horizontal strip. Shifting the image by 0, 16 and
            // 32 px shows cells 0, 1 and 2 on successive painted frames.
            graphics.setClip(windmillX - 20, windmillY, 16, 16);
            switch (windmillPhase) {
                case 0:
                    graphics.drawImage(windmillImage, windmillX - 20, windmillY, 0);
                    windmillPhase++;
                    break;

                case 1:
                    graphics.drawImage(windmillImage, (windmillX - 20) - 16, windmillY, 0);
                    windmillPhase++;
                    break;

                case 2:
                    graphics.drawImage(windmillImage, (windmillX - 20) - 32, windmillY, 0);
                    windmillPhase = 0;
                    break;
            }
            graphics.setClip(0, 0, 176, 208);
        }
        Math.abs(random.nextInt() % 2);
        // The launcher sits 40 px above platform 0, and its x is re-rolled to a value from 20 to
        // 145 while it is above y -20.
        if (bulletTimer == 0) {
            launcherY = screenY(obstacleY[0]) - 40;
            if (launcherY < -20) {
                launcherX = Math.abs(random.nextInt() % 126) + 20;
            }
            graphics.setClip(launcherX - 8, launcherY - 8, 16, 16);
            switch (arrowFrame) {
                case 0:
                    graphics.drawImage(bulletImage, launcherX - 8, launcherY - 8, 0);
                    arrowFrame++;
                    break;

                case 1:
                    // With arrowFrame 1 the shift is (1 + 1) * 8 = 16 px, and with arrowFrame 2 it
                    // is (2 + 2) * 8 = 32 px, the same 16-px strip steps the windmill uses.
                    graphics.drawImage(bulletImage, (launcherX - 8) - ((arrowFrame + 1) * 8), launcherY - 8, 0);
                    arrowFrame++;
                    break;

                case 2:
                    graphics.drawImage(bulletImage, (launcherX - 8) - ((arrowFrame + 2) * 8), launcherY - 8, 0);
                    arrowFrame = 0;
                    break;
            }
        }
        graphics.setClip(0, 0, 176, 208);
    }

    // Types out the selected character's description one letter at a time.
    private void drawIntroText(Graphics graphics, int character) {
        graphics.setColor(255, 255, 255);
        if (character == 0) {
            textLines = charLines1;
        } else {
            textLines = charLines2;
        }
        // Finished lines are drawn whole, 18 px apart starting at y 100, and the current line is
        // drawn as its first charIndex + 1 characters.
        if (pageLine != 0) {
            for (int i = 1; i <= pageLine; i++) {
                graphics.drawString(textLines[i - 1], 6, 100 + (i - 1) * 18, 0);
            }
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(textLines[pageLine].substring(0, charIndex + 1));
            graphics.drawString(textBuffer.toString(), 6, 100 + pageLine * 18, 0);
        } else {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(textLines[pageLine].substring(0, charIndex + 1));
            graphics.drawString(textBuffer.toString(), 6, 100, 0);
        }
        charTimer++;
        // On the last line the index stops at 4 for the first character and at 11 for the second.
        // These are the last indexes of those 5- and 12-character lines, so substring stays in
        // range.
        if (pageLine < 4 || character == 0 && charIndex < 4 || character == 1 && charIndex < 11) {
            charIndex++;
        }
        // pageCount goes up once every fifth frame.
        if (charTimer == 5) {
            pageCount++;
            charTimer = 0;
        }
        // A line counts as finished once 14 characters are on screen, and the next line then
        // starts from its first character.
        if (textBuffer.length() == 14) {
            charIndex = 0;
            pageLine++;
        }
    }

    /**
     * The two portraits split the free width into three equal gaps. With both portraits 50 px wide
     * the gap is 25, so the images sit at x 25 and 100, and the selection frame, 3 px larger on
     * each side, sits at x 22 or 97.
     */
    private void drawCharSelect(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(2, 2, 172, 204);
        graphics.drawString("选择人物", 60, 10, 0);
        graphics.drawImage(charImage1, (176 - charImage1.getWidth() - charImage2.getWidth()) / 3, 50, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charImage2, ((176 - charImage1.getWidth()) - charImage2.getWidth()) * 2 / 3 + charImage1.getWidth(), 50, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255, 255, 255);
        drawCenteredText(graphics, "确定", 8, 188, 16777215);
        drawCenteredText(graphics, "返回", 144, 188, 16777215);
        // The frame colour cycles through red, yellow and white on successive painted frames.
        switch (blinkState) {
            case 0:
                graphics.setColor(255, 0, 0);
                graphics.drawRect(selectedChar * ((176 - charImage1.getWidth() - charImage2.getWidth()) / 3 + charImage1.getWidth()) + (176 - charImage1.getWidth() - charImage2.getWidth()) / 3 - 3, 47, charImage1.getWidth() + 6, charImage1.getHeight() + 6);
                blinkState++;
                break;

            case 1:
                graphics.setColor(255, 255, 0);
                graphics.drawRect(selectedChar * ((176 - charImage1.getWidth() - charImage2.getWidth()) / 3 + charImage1.getWidth()) + (176 - charImage1.getWidth() - charImage2.getWidth()) / 3 - 3, 47, charImage1.getWidth() + 6, charImage1.getHeight() + 6);
                blinkState++;
                break;

            case 2:
                graphics.setColor(255, 255, 255);
                graphics.drawRect(selectedChar * ((176 - charImage1.getWidth() - charImage2.getWidth()) / 3 + charImage1.getWidth()) + (176 - charImage1.getWidth() - charImage2.getWidth()) / 3 - 3, 47, charImage1.getWidth() + 6, charImage1.getHeight() + 6);
                blinkState = 0;
                break;
        }
        drawIntroText(graphics, selectedChar);
    }

    private void drawNeedle(Graphics graphics) {
        if (controlMode == 0) {
            tmp[3] = 9;
        } else {
            tmp[3] = 13;
        }
        // The line is red while a claw is out and cyan otherwise; its index in tmp[0] comes from
        // the caller, as described on the tmp field.
        lines[tmp[0]].setColor(shooting ? redPaint : cyanPaint);
        // The needle sweeps on its own by 144 per painted frame, turning at 512 and 1533. From
        // 1024 it steps between 448 and 1600, the first values past those limits. It advances only
        // when drawNeedle is painted, in subStates 10, 20 and 30.
        if (sweepAngle <= 512) {
            sweepRight = true;
        }
        if (sweepAngle >= 1533) {
            sweepRight = false;
        }
        if (sweepRight) {
            sweepAngle += 144;
        } else {
            sweepAngle -= 144;
        }
        // The needle tip lies 26 px from the player's screen position along sweepAngle, using the
        // 4096 scale that every sine and cosine result here is divided by.
        tmp[1] = (playerX >> 8) + ((26 * sineFixed(sweepAngle)) / 4096);
        tmp[2] = screenY(playerY) - ((26 * cosineFixed(sweepAngle)) / 4096);
        lines[tmp[0]].setPoints(playerX >> 8, screenY(playerY), tmp[1], tmp[2]);
        // The same thresholds as in updatePlayer pick the claw cell shown at the tip: below 300
        // gives row 20, below 768 row 19, up to 1280 row 18, below 1748 row 17, and anything
        // higher row 16.
        if (sweepAngle < 300) {
            spriteIndex = 20;
        } else if (sweepAngle < 768) {
            spriteIndex = 19;
        } else if (sweepAngle > 1280) {
            if (sweepAngle >= 1748) {
                spriteIndex = 16;
            } else {
                spriteIndex = 17;
            }
        } else {
            spriteIndex = 18;
        }
        // On the launcher the cell window is set 3 px up and left of the tip and moved by the
        // launcher's offset from the player's screen position.
        if (onLauncher) {
            graphics.setClip((tmp[1] - 3) - (playerX >> 8) + launcherX, (tmp[2] - 3) - screenY(playerY) + launcherY, 15, 15);
            // No cell is drawn at the tip while a claw is out, because drawClaw draws the flying
            // claw instead.
            if (!shooting) {
                graphics.drawImage(images[spriteTable[spriteIndex][0]], ((tmp[1] - 272) - 3) - (playerX >> 8) + launcherX, ((tmp[2] - spriteTable[spriteIndex][2]) - 3) - screenY(playerY) + launcherY, 0);
            }
        } else {
            // A 15x15 clip centred on the tip shows one claw cell. The image is shifted so that
            // source x 272 and the cell's source y land 7 px up and left of the tip.
            graphics.setClip(tmp[1] - 7, tmp[2] - 7, 15, 15);
            if (!shooting) {
                graphics.drawImage(images[spriteTable[spriteIndex][0]], (tmp[1] - 272) - 7, (tmp[2] - spriteTable[spriteIndex][2]) - 7, 0);
            }
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Lines are 16 px apart from y 0, starting at storyOffset, and clipped to the top 174 px so
     * they stay above the soft-key labels at y 188.
     */
    private void drawStory(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        drawCenteredText(graphics, "确定", 8, 188, 16777215);
        drawCenteredText(graphics, "返回", 144, 188, 16777215);
        graphics.setClip(0, 0, 176, 174);
        int i = storyOffset;
        int idx = 0;
        for (; i < synopsis.length; i++) {
            graphics.drawString(synopsis[i], 0, idx++ * 16, 0);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    private static void drawSegment(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    private void drawTextList(Graphics graphics, String[] lines) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        drawCenteredText(graphics, "返回", 144, 188, 16777215);
        graphics.setColor(255, 255, 255);
        // This shows rowsPerPage lines from scrollOffset. The scroll limits in updateHelp and
        // updateAbout use the same length.
        for (int i = 0; i < rowsPerPage; i++) {
            if (scrollOffset + i < lines.length) {
                drawLabelCenter(graphics, lines[scrollOffset + i], leftMargin + 3, topMargin + margin + (i * (fontHeight(defaultFont) + 2)) + 1 + fontHeight(defaultFont));
            }
        }

        // When the list is scrolled and longer than a page, a small upward triangle made of three
        // lines is drawn near x 88. A pale-cyan downward triangle is drawn when more lines lie
        // below.
        if (scrollOffset != 0 && lines.length > rowsPerPage) {
            drawSegment(graphics, 86, topMargin + margin / 2 - 2, 91, topMargin + margin / 2 - 2);
            drawSegment(graphics, 87, topMargin + margin / 2 - 3, 90, topMargin + margin / 2 - 3);
            drawSegment(graphics, 88, topMargin + margin / 2 - 4, 89, topMargin + margin / 2 - 4);
        }
        if (scrollOffset < lines.length - rowsPerPage) {
            graphics.setColor(rgb(232, 255, 255));
            drawSegment(graphics, 86, topMargin + listHeight - margin / 2 + 2, 91, topMargin + listHeight - margin / 2 + 2);
            drawSegment(graphics, 87, topMargin + listHeight - margin / 2 + 3, 90, topMargin + listHeight - margin / 2 + 3);
            drawSegment(graphics, 88, topMargin + listHeight - margin / 2 + 4, 89, topMargin + listHeight - margin / 2 + 4);
        }
    }

    /**
     * Draws the play screen: platforms, rope, claw and player, then the overlay for the current
     * sub-state, then the bottom panel, the chosen portrait and the level number. drawPlayer also
     * pins the player to the launcher, so this drawing changes game state.
     */
    private void drawGame(Graphics graphics) {
        drawObstacles(graphics);
        if (flying) {
            drawRope(graphics);
        }
        if (shooting) {
            drawClaw(graphics);
        }
        drawPlayer(graphics);
        graphics.setColor(255, 0, 0);
        graphics.drawString("生命 x " + lives, 128, 4, 0);
        switch (subState) {
            case 10:
                // Sub-state 10 is the start countdown. It draws the soft-key label, the label
                // prepared in sub-state 0 on two of every three frames, and the needle, which is
                // already sweeping.
                drawCenteredText(graphics, "暂停", 144, 190 - panelImage.getHeight(), 0);
                graphics.setColor(16711680);
                blinkCounter %= 3;
                switch (blinkCounter) {
                    case 0:
                        labels[3].draw(graphics);
                        blinkCounter++;
                        break;

                    case 1:
                        labels[3].draw(graphics);
                        blinkCounter++;
                        break;

                    case 2:
                        blinkCounter = 0;
                        break;
                }
                graphics.setColor(16777215);
                drawNeedle(graphics);
                if (touching && touchMode == 2) {
                    this.sprites[5].setPosition(touchX, touchY);
                    this.sprites[5].draw(graphics);
                }
                break;

            case 20:
                if (nextSubState != 50) {
                    drawCenteredText(graphics, "暂停", 144, 190 - panelImage.getHeight(), 0);
                }
                drawNeedle(graphics);
                if (touching && touchMode == 2) {
                    this.sprites[5].setPosition(touchX, touchY);
                    this.sprites[5].draw(graphics);
                }
                // The banner halves start at x -8 and x 176 and close in by 8 px per frame. At
                // bonusTimer 9 they stop at x 72 and 96, and on that frame only the two banner
                // images are drawn behind them.
                if (bonusTimer > 0) {
                    bonusTimer--;
                    if (bonusTimer > 8) {
                        bonusTop.setPosition((18 - bonusTimer) * 8, 34);
                        bonusBottom.setPosition((3 + bonusTimer) * 8, 34);
                    }
                    if (bonusTimer == 9) {
                        graphics.drawImage(bannerImage, (18 - bonusTimer) * 8 - 5, 34, 0);
                        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
                        // The second banner is mirrored, so it faces the first.
                        dg.drawImage(bannerImage, (3 + bonusTimer) * 8 - 5, 34, 0, DirectGraphics.FLIP_HORIZONTAL);
                    }
                    if (bonusKind == 0) {
                        graphics.setColor(255);
                    } else if (bonusKind == 1) {
                        graphics.setColor(16225308);
                    } else if (bonusKind == 2) {
                        graphics.setColor(16711680);
                    }
                    bonusTop.draw(graphics);
                    bonusBottom.draw(graphics);
                }
                break;

            // Game over: the needle and the rising game-over image.
            case 30:
                drawNeedle(graphics);
                this.sprites[4].draw(graphics);
                break;

            // Results for the life just ended, clipped to y 70..170 with 16 px per row. tmp[0]
            // holds the running y and tmp[1] the running total.
            case 40:
                drawCenteredText(graphics, "返回", 144, 190 - panelImage.getHeight(), 0);
                this.sprites[4].draw(graphics);
                graphics.setColor(0);
                graphics.setClip(0, 70, 176, 100);
                tmp[0] = 70;
                tmp[1] = scoreNow;
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("高度");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + scoreNow);
                labels[3].draw(graphics);
                tmp[0] = tmp[0] + 16;
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("使用魔爪");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + clawCount);
                labels[3].draw(graphics);
                graphics.setColor(255);
                tmp[0] = tmp[0] + 16;
                tmp[2] = goodCount * 200;
                tmp[1] = tmp[1] + tmp[2];
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("出色      200 * ");
                labels[3].draw(graphics);
                labels[3].setPosition(120, tmp[0] + resultOffsetY);
                labels[3].setText(goodCount + " =");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + tmp[2]);
                labels[3].draw(graphics);
                graphics.setColor(16225308);
                tmp[0] = tmp[0] + 16;
                tmp[2] = greatCount * 600;
                tmp[1] += tmp[2];
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("精彩      600 * ");
                labels[3].draw(graphics);
                labels[3].setPosition(120, tmp[0] + resultOffsetY);
                labels[3].setText(greatCount + " =");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + tmp[2]);
                labels[3].draw(graphics);
                graphics.setColor(16711680);
                tmp[0] = tmp[0] + 16;
                tmp[2] = perfectCount * 1000;
                tmp[1] = tmp[1] + tmp[2];
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("完美     1000 * ");
                labels[3].draw(graphics);
                labels[3].setPosition(120, tmp[0] + resultOffsetY);
                labels[3].setText(perfectCount + " =");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + tmp[2]);
                labels[3].draw(graphics);
                tmp[0] = tmp[0] + 16;
                // The results total is computed while painting: height + 200*goodCount +
                // 600*greatCount + 1000*perfectCount, e.g. 1200 + 400 + 600 + 1000 = 3200. It also
                // raises maxScore, which updateTitle then saves.
                totalScore = tmp[1];
                if (totalScore > maxScore) {
                    maxScore = totalScore;
                }
                labels[3].setPosition(16, tmp[0] + resultOffsetY);
                labels[3].setText("总成绩");
                labels[3].draw(graphics);
                labels[3].setPosition(140, tmp[0] + resultOffsetY);
                labels[3].setText("" + totalScore);
                labels[3].draw(graphics);
                graphics.setClip(0, 0, 176, 208);
                break;

            // Pause menu: a white box with two entries 20 px apart and a red dot beside the entry
            // chosen by menuChoice.
            case 50:
                drawCenteredText(graphics, "确定", 8 + selectedImage.getWidth(), 190 - panelImage.getHeight(), 0);
                graphics.setColor(255, 255, 255);
                graphics.fillRoundRect(49, 70, 78, 38, 8, 8);
                graphics.setColor(0, 0, 255);
                graphics.drawRoundRect(48, 69, 80, 40, 8, 8);
                graphics.drawRoundRect(47, 68, 82, 42, 8, 8);
                graphics.setColor(0);
                drawLabel(graphics, "返回游戏", 88, 73, Graphics.TOP | Graphics.HCENTER);
                drawLabel(graphics, "回主菜单", 88, 93, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(255, 0, 0);
                graphics.fillArc(51, 77 + 20 * menuChoice, 6, 6, 0, 360);
                break;
        }
        // The panel is anchored to the bottom-right corner, and the portrait sits 4 px above the
        // bottom-left corner.
        graphics.drawImage(panelImage, 176 - panelImage.getWidth(), 208 - panelImage.getHeight(), 0);
        graphics.drawImage(selectedImage, 3, 208 - selectedImage.getHeight() - 4, 0);
        graphics.setColor(255, 255, 255);
        labels[4].setPosition(113, 188);
        labels[4].setText("关数 " + (levelIndex + 1));
        labels[4].draw(graphics);
    }

    /**
     * Three rows, each with a filled box under its chosen value: x 60 for the first value and x
     * 120 for the second. tmp[0] is the row cursor kept by updateOptions; that row's box is red
     * and the others are blue.
     */
    private void drawOptions(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        drawCenteredText(graphics, "确定", 8, 188, 16777215);
        drawCenteredText(graphics, "返回", 144, 188, 16777215);
        switch (subState) {
            case 0:
            case 10:
                graphics.setColor(255, 255, 255);
                labels[4].setPosition(60, 5);
                labels[4].setText("选项设置");
                labels[4].draw(graphics);
                graphics.setColor(255, 255, 255);
                labels[4].setPosition(10, 23);
                labels[4].setText("游戏模式");
                labels[4].draw(graphics);
                graphics.setColor(tmp[0] == 0 ? redColor : blueColor);
                graphics.fillRect(speedChoice ? 60 : 120, 44, 34, 18);
                graphics.setColor(255, 255, 255);
                labels[4].setPosition(60, 41);
                labels[4].setText("正常");
                labels[4].draw(graphics);
                labels[4].setPosition(120, 41);
                labels[4].setText("加速");
                labels[4].draw(graphics);
                labels[4].setPosition(10, 59);
                labels[4].setText("背景模式");
                labels[4].draw(graphics);
                graphics.setColor(tmp[0] == 1 ? redColor : blueColor);
                graphics.fillRect(backgroundChoice ? 60 : 120, 80, 34, 18);
                graphics.setColor(255, 255, 255);
                labels[4].setPosition(60, 77);
                labels[4].setText("开启");
                labels[4].draw(graphics);
                labels[4].setPosition(120, 77);
                labels[4].setText("关闭");
                labels[4].draw(graphics);
                labels[4].setPosition(10, 95);
                labels[4].setText("声音");
                labels[4].draw(graphics);
                graphics.setColor(tmp[0] == 2 ? redColor : blueColor);
                graphics.fillRect(soundChoice ? 60 : 120, 116, 34, 18);
                graphics.setColor(255, 255, 255);
                labels[4].setPosition(60, 113);
                labels[4].setText("开启");
                labels[4].draw(graphics);
                labels[4].setPosition(120, 113);
                labels[4].setText("关闭");
                labels[4].draw(graphics);
                break;
        }
    }

    /**
     * Only sub-states 10 to 19 show the table; in sub-state 0 just the background and the soft-key
     * label are drawn.
     */
    private void drawHighScores(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        drawCenteredText(graphics, "返回", 144, 188, 16777215);
        switch (subState / 10) {
            case 1:
                drawScoreTable(graphics);
                break;
        }
    }

    /**
     * The current entry's label shows for 10 of every 20 frames. updateTitle zeroes frameCount on
     * each cursor move, so the new entry appears at once.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        this.sprites[4].setPosition(88, 104);
        this.sprites[4].draw(graphics);
        drawCenteredText(graphics, "选择", 10, 188, 0);
        drawCenteredText(graphics, "退出", 142, 188, 0);
        if (frameCount % 20 < 10) {
            switch (menuIndex) {
                case 0:
                    labels[3].setText("开始游戏");
                    labels[3].setPosition(60, 176);
                    break;

                case 1:
                    labels[3].setText("游戏设置");
                    labels[3].setPosition(60, 176);
                    break;

                case 2:
                    labels[3].setText("高分榜");
                    labels[3].setPosition(64, 176);
                    break;

                case 3:
                    labels[3].setText("游戏帮助");
                    labels[3].setPosition(56, 176);
                    break;

                case 4:
                    labels[3].setText("关于");
                    labels[3].setPosition(74, 176);
                    break;

                case 5:
                    labels[3].setText("游戏退出");
                    labels[3].setPosition(56, 176);
                    break;
            }
            labels[3].draw(graphics);
        }
        graphics.drawImage(arrowLeftImage, 50, 182, 0);
        graphics.drawImage(arrowRightImage, 120, 182, 0);
    }

    private void drawPlayer(Graphics graphics) {
        if (cooldown > 0) {
            // For the 5 frames after a shot, facing follows aimAngle; otherwise it follows
            // velocityX. Rows 4 and 6 are used while velocityY is negative. +8 moves to rows 8..15,
            // and from subState 20 the next row alternates every frame.
            if (aimAngle == 1024) {
                if (velocityX > 0) {
                    playerFrame = (velocityY < 0) ? 6 : 2;
                } else {
                    playerFrame = (velocityY < 0) ? 4 : 0;
                }
            } else if (aimAngle < 1024) {
                playerFrame = (velocityY < 0) ? 6 : 2;
            } else {
                playerFrame = (velocityY < 0) ? 4 : 0;
            }
        } else {
            if (velocityX > 0) {
                playerFrame = (velocityY < 0) ? 6 : 2;
            } else {
                playerFrame = (velocityY < 0) ? 4 : 0;
            }
        }
        if (flying || cooldown > 0) playerFrame += 8;
        if (subState >= 20) {
            this.sprites[0].setFrame(images, spriteTable[playerFrame + frameCount % 2]);
        } else {
            this.sprites[0].setFrame(images, spriteTable[playerFrame]);
        }
        // Coming within 12 px of the launcher with no shot out locks the player onto it for a
        // 50-frame countdown, and onLauncher stops updatePlayer meanwhile. This game logic runs
        // during paint, after updateFrame.
        if (Math.abs((playerX >> 8) - launcherX) <= 12 && Math.abs(screenY(playerY) - launcherY) <= 12) {
            lastAngle = sweepAngle;
            if (!shooting) {
                playerX = launcherX << 8;
                // (208 - launcherY) << 8 is computed before cameraY is added, which inverts
                // screenY. For launcherY 100 and cameraY 25600 it gives 53248, and screenY(53248)
                // is 100 again.
                playerY = (208 - launcherY << 8) + cameraY;
                this.sprites[0].setPosition(playerX >> 8, screenY(playerY));
                // An 18x18 clip at (79, 41) shows one cell of numberImage. Placing the image at x
                // 7, 25, 43, 61 and 79 brings image columns 72, 54, 36, 18 and 0 under the window,
                // so the visible cell steps from the fifth to the first every 10 frames.
                graphics.setClip(79, 41, 18, 18);
                if ((hitCounter % 50) >= 0 && (hitCounter % 50) < 10) {
                    graphics.drawImage(numberImage, 7, 41, 0);
                } else if ((hitCounter % 50) >= 10 && (hitCounter % 50) < 20) {
                    graphics.drawImage(numberImage, 25, 41, 0);
                } else if ((hitCounter % 50) >= 20 && (hitCounter % 50) < 30) {
                    graphics.drawImage(numberImage, 43, 41, 0);
                } else if ((hitCounter % 50) >= 30 && (hitCounter % 50) < 40) {
                    graphics.drawImage(numberImage, 61, 41, 0);
                } else if ((hitCounter % 50) >= 40 && (hitCounter % 50) < 50) {
                    graphics.drawImage(numberImage, 79, 41, 0);
                }
                graphics.setClip(0, 0, 176, 208);
                hitCounter++;
                // At 50 frames the launch is handed to updatePlayer through launchReady.
                if (hitCounter >= 50) {
                    launchReady = true;
                    onLauncher = false;
                } else {
                    onLauncher = true;
                }
            }
        } else {
            this.sprites[0].setPosition(playerX >> 8, screenY(playerY));
        }
        this.sprites[0].draw(graphics);
    }

    private static void drawLabel(Graphics graphics, String content, int x, int y, int anchor) {
        graphics.drawString(content, x, y, anchor);
    }

    private static void drawLabelCenter(Graphics graphics, String text, int x, int y) {
        graphics.drawString(text, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * The rope starts 8 px toward the side the player is moving and 9 px above the player's screen
     * position, and it flickers between the two flash colours.
     */
    private void drawRope(Graphics graphics) {
        if (velocityX > 0) {
            ropeLine.setPoints((playerX >> 8) + 8, screenY(playerY) - 9, targetX >> 8, screenY(targetY));
        } else {
            ropeLine.setPoints((playerX >> 8) - 8, screenY(playerY) - 9, targetX >> 8, screenY(targetY));
        }
        ropeLine.setColor(flashColors[frameCount % 2]);
        ropeLine.draw(graphics);
    }

    /**
     * The low 24 bits pass through unchanged, so redColor and redPaint are 0xFF0000 and blueColor
     * is 0x0000FF.
     */
    private static int toRgb(int color) {
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color >> 0 & 255;
        return rgb(r, g, b);
    }

    /**
     * Masks each channel to 8 bits and packs them as 0xRRGGBB; for example, rgb(232, 255, 255) is
     * 0xE8FFFF.
     */
    private static int rgb(int r, int g, int b) {
        int rgb = 0 + ((r & 255) << 16);
        rgb += (g & 255) << 8;
        rgb += b & 255;
        return rgb;
    }

    private static int fontHeight(Font font) {
        return font.getHeight();
    }

    // Returns the key state and clears the one-shot soft key bits.
    private int takeKeys() {
        int keys = keyState;
        // Clearing bits 21 and 22 after the read makes each soft key or command count once even
        // while held: it appears as a press in one frame and as a release in the next.
        if ((keyState & 0x200000) != 0) keyState &= ~0x200000;
        if ((keyState & 0x400000) != 0) keyState &= ~0x400000;
        return keys;
    }

    /**
     * Subtraction binds before the shift, so this is 208 minus the height above the camera in
     * whole pixels. With cameraY 0, the start height 10240 maps to y 168.
     */
    private int screenY(int worldY) {
        return 208 - (worldY - cameraY >> 8);
    }

    /**
     * Acts only while the midlet is active. It marks the midlet suspended and not visible,
     * releases the sound player and sets hidden so paint stops updating; any exception is ignored.
     */
    protected final void hideNotify() {
        if (midlet.active) {
            try {
                midlet.active = false;
                midlet.suspended = true;
                midlet.visible = false;
                if (soundPlayer != null) {
                    soundPlayer.release();
                }
                hidden = true;
            }
            catch (Exception _ex) { }
        }
    }

    /**
     * Creates everything the game screens use, in the order later steps need. Images are loaded
     * before the sprites and labels that reference them, tmp is created before the loops that
     * count with it and before layoutDial, and the scores are loaded before savedMax and
     * savedMaxLevel copy them. A failed image load leaves that slot null.
     */
    private void loadResources() {
        images = new Image[imagePaths.length];
        for (int i = 0; i < images.length; i++) {
            try {
                images[i] = Image.createImage(imagePaths[i]);
            }
            catch (Exception _ex) { }
        }
        try {
            arrowLeftImage = Image.createImage("/res/arrowl.png");
            arrowRightImage = Image.createImage("/res/arrowr.png");
            charImage1 = Image.createImage("/res/p1.png");
            charImage2 = Image.createImage("/res/p2.png");
            bulletImage = Image.createImage("/res/tanshe.png");
            windmillImage = Image.createImage("/res/windmill.png");
            panelImage = Image.createImage("/res/panel.png");
            bannerImage = Image.createImage("/res/wbg.png");
            numberImage = Image.createImage("/res/num.png");
        }
        catch (Exception _ex) { }
        sprites = new Sprite[6];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite();
        }
        // The sound player starts with the menu music block; other screens swap blocks through
        // setData.
        soundPlayer = new SoundPlayer(songData[0]);
        this.sprites[3].setFrame(images, spriteTable[24]);
        this.sprites[3].setPosition(120, 120);
        this.sprites[5].setFrame(images, spriteTable[29]);
        this.sprites[5].setPosition(touchX, touchY);
        ropeLine = new Line();
        labels = new TextRenderer[5];
        labels[0] = new TextRenderer(images);
        labels[1] = new TextRenderer(images);
        labels[2] = new TextRenderer(images);
        labels[3] = new TextRenderer(images);
        labels[4] = new TextRenderer(images);
        bonusTop = new TextRenderer(images);
        bonusBottom = new TextRenderer(images);
        obstacleColumn = new int[3];
        obstacleY = new int[3];
        obstacleLength = new int[3];
        tmp = new int[16];
        random = new Random(System.currentTimeMillis());
        lines = new Line[14];
        for (tmp[0] = 0; tmp[0] < lines.length; tmp[0] = tmp[0] + 1) {
            lines[tmp[0]] = new Line();
        }
        // The loaded maxima become the baseline that updateTitle uses to decide whether a new run
        // must be saved.
        loadScores();
        savedMax = maxScore;
        savedMaxLevel = maxScoreLevel;
        layoutDial();
    }

    /**
     * Advances the key-sequence tracker before passing the key to handleKey; exceptions from the
     * tracker are ignored so the key still reaches handleKey.
     */
    public final void keyPressed(int keyCode) {
        try {
            if (lastKey != keyCode) {
                lastKey = keyCode;
                cheatKeys[cheatPos] = keyCode;
                if (cheatKeys[cheatPos] == cheatSequence[cheatPos]) {
                    if (++cheatPos >= cheatSequence.length) {
                        cheatPos = 0;
                    }
                } else {
                    cheatPos = 0;
                }
            }
        }
        catch (Exception _ex) { }
        handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        handleKey(keyCode, false);
    }

    /**
     * Bit numbers follow handleKey; 1 << action selects the bit.
     */
    private boolean isDown(int action) {
        if ((keysDown & 1 << action) != 0) {
            return true;
        }
        return false;
    }

    private boolean isPressed(int action) {
        if ((keysPressed & 1 << action) != 0) {
            return true;
        }
        return false;
    }

    private boolean isAnyReleased(int mask) {
        if ((keysReleased & mask) != 0) {
            return true;
        }
        return false;
    }

    private void updateKeys() {
        keysNow = takeKeys();
        // keysPressed gets the bits that went from 0 to 1 this frame (read by isPressed).
        // keysReleased gets those that went from 1 to 0 (read by isAnyReleased), and keysDown the
        // current bits (read by isDown).
        keysPressed = (~keysDown) & keysNow;
        keysReleased = keysDown & (~keysNow);
        keysDown = keysNow;
    }

    /**
     * Reads record 1 as twelve ints, in exactly the order saveScores writes them. A next record ID
     * of 1 means no record was ever added, and the fields then keep their zero defaults.
     */
    private void loadScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore("store_HighScore", true);
            if (rs.getNextRecordID() != 1) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                maxScore = dis.readInt();
                maxScoreLevel = dis.readInt();
                heightRecord = dis.readInt();
                clawRecord = dis.readInt();
                goodRecord = dis.readInt();
                greatRecord = dis.readInt();
                perfectRecord = dis.readInt();
                heightBest = dis.readInt();
                clawBest = dis.readInt();
                goodBest = dis.readInt();
                greatBest = dis.readInt();
                perfectBest = dis.readInt();
                dis.close();
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void paintFrame(Graphics graphics) {
        paintScene(graphics);
    }

    private void goState(int state) {
        setState(state, 0);
    }

    /**
     * Switches screens at once, in the middle of the current update. Clearing dirty keeps
     * paintScene from drawing the new state before its setup step has run.
     */
    private void setState(int _state, int _subState) {
        nextState = _state;
        nextSubState = _subState;
        state = nextState;
        subState = nextSubState;
        stateChanged = true;
        dirty = false;
    }

    /**
     * Takes effect at the start of the next frame, so code after this call in the same update
     * still runs in the old sub-state.
     */
    private void setSubState(int _subState) {
        nextSubState = _subState;
        stateChanged = true;
    }

    /**
     * Each call is one frame. The first three intro phases draw the logos for 20 frames each and
     * then load resources. From phase 3 on, each call reads the keys, updates, draws and paces the
     * frame.
     */
    public final void paint(Graphics graphics) {
        switch (introPhase) {
            case 0:
                phaseTimer++;
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 176, 208);
                graphics.drawImage(logoImage1, 0, 0, 0);
                if (phaseTimer == 20) {
                    introPhase = 1;
                    phaseTimer = 0;
                }
                return;

            case 1:
                phaseTimer++;
                // The second logo is drawn 20 px down, on top of the first, without clearing the
                // screen.
                graphics.drawImage(logoImage2, 0, 20, 0);
                if (phaseTimer == 20) {
                    introPhase++;
                    phaseTimer = 0;
                }
                return;

            case 2:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(255, 255, 255);
                graphics.drawString("游戏载入中...", 88, 100, Graphics.TOP | Graphics.HCENTER);
                // Loading runs inside this paint call, after the loading text has been drawn.
                loadResources();
                dirty = true;
                introPhase++;
                return;

            case 3:
                break;

            default:
                return;
        }
        // While hidden, the loop stops without pacing or counting frames.
        if (hidden) {
            return;
        }
        // The order matters: keys are snapshotted once, the update may change the state, and the
        // draw then shows the state the update left.
        updateKeys();
        updateFrame(graphics);
        paintFrame(graphics);
        if (exitRequested) {
            soundPlayer.release();
            midlet.running = false;
            return;
        }
        fpsCounter++;
        frameNow = System.currentTimeMillis();
        if (limitFrameRate) {
            // Busy-waits until 50 ms have passed since the previous frame.
            for (sleepMs = (int) (50L - (frameNow - frameStart)); sleepMs > 0; sleepMs = (int) (50L - (frameNow - frameStart))) {
                frameNow = System.currentTimeMillis();
            }
        }
        // fpsCounter counts frames and is reset each time a full second of frame time has passed,
        // with the remainder kept in fpsElapsed.
        fpsElapsed += frameNow - frameStart;
        if (fpsElapsed > 1000L) {
            fpsCounter = 0;
            fpsElapsed -= 1000L;
        }
        frameStart = frameNow;
        frameCount++;
    }

    /**
     * Keeps keyState in step with press and release events. Key codes -6 and -7 are the two soft
     * keys and set only bits 21 and 22.
     */
    private void handleKey(int keyCode, boolean keyDown) {
        if (keyCode == -6) {
            if (keyDown) keyState |= 0x200000;
            else keyState &= ~0x200000;
            return;
        }
        if (keyCode == -7) {
            if (keyDown) keyState |= 0x400000;
            else keyState &= ~0x400000;
            return;
        }
        // Keypad 0-9 set bits 0..9, * bit 10 and # bit 11, besides any game-action bit below.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            // KEY_NUM7, for example, sets bit 7; * sets bit 10 and # sets bit 11.
            int bit = keyCode == KEY_STAR ? 10 : keyCode == KEY_POUND ? 11 : keyCode - KEY_NUM0;
            if (keyDown) keyState |= 1 << bit;
            else keyState &= ~(1 << bit);
        }
        // getGameAction can throw for key codes it does not recognise; the exception is ignored,
        // so the digit bits set above still count.
        try {
            // The Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE map to bits 17, 16, 18, 19 and
            // 20.
            switch (getGameAction(keyCode)) {
                case UP:
                    if (keyDown) keyState |= 0x20000;
                    else keyState &= ~0x20000;
                    break;

                case LEFT:
                    if (keyDown) keyState |= 0x10000;
                    else keyState &= ~0x10000;
                    break;

                case RIGHT:
                    if (keyDown) keyState |= 0x40000;
                    else keyState &= ~0x40000;
                    break;

                case DOWN:
                    if (keyDown) keyState |= 0x80000;
                    else keyState &= ~0x80000;
                    break;

                case FIRE:
                    if (keyDown) keyState |= 0x100000;
                    else keyState &= ~0x100000;
                    break;
            }
        }
        catch (Exception ev) { }
    }

    /**
     * Zeroes every saved and baseline score and writes the zeros to storage.
     */
    private void resetScores() {
        maxScore = 0;
        maxScoreLevel = 0;
        savedMax = 0;
        savedMaxLevel = 0;
        heightRecord = 0;
        clawRecord = 0;
        goodRecord = 0;
        greatRecord = 0;
        perfectRecord = 0;
        heightBest = 0;
        clawBest = 0;
        goodBest = 0;
        greatBest = 0;
        perfectBest = 0;
        saveScores();
    }

    /**
     * Builds the dial ticks around (94, 204), each reaching 24 px from the centre. Mode 0 has nine
     * ticks at multiples of 256 from 0 to 2048, with even ticks starting 18 px out and odd ticks
     * 21 px out. The other modes have thirteen ticks at twelfths of 2048 that start 20 px out,
     * except every third tick, which starts at 18 px. tmp[0] to tmp[4] serve as scratch.
     */
    private void layoutDial() {
        if (controlMode == 0) {
            for (tmp[0] = 0; tmp[0] < 9; tmp[0] = tmp[0] + 1) {
                tmp[1] = 94 + (24 * sineFixed(tmp[0] << 8) / 4096);
                tmp[2] = 204 - (24 * cosineFixed(tmp[0] << 8) / 4096);
                tmp[3] = 94 + ((tmp[0] % 2 == 0 ? 18 : 21) * sineFixed(tmp[0] << 8)) / 4096;
                tmp[4] = 204 - ((tmp[0] % 2 == 0 ? 18 : 21) * cosineFixed(tmp[0] << 8)) / 4096;
                lines[tmp[0]].setColor(yellowColor);
                lines[tmp[0]].setPoints(tmp[1], tmp[2], tmp[3], tmp[4]);
            }

        } else {
            for (tmp[0] = 0; tmp[0] < 13; tmp[0] = tmp[0] + 1) {
                tmp[1] = 94 + (24 * sineFixed(2048 * tmp[0] / 12) / 4096);
                tmp[2] = 204 - (24 * cosineFixed(2048 * tmp[0] / 12) / 4096);
                tmp[3] = 94 + ((tmp[0] % 3 != 0 ? 20 : 18) * sineFixed(2048 * tmp[0] / 12)) / 4096;
                tmp[4] = 204 - ((tmp[0] % 3 != 0 ? 20 : 18) * cosineFixed(2048 * tmp[0] / 12)) / 4096;
                lines[tmp[0]].setColor(yellowColor);
                lines[tmp[0]].setPoints(tmp[1], tmp[2], tmp[3], tmp[4]);
            }

        }
    }

    private void clearKeys() {
        keyState = 0;
    }

    /**
     * Writes the twelve ints, 48 bytes, in the order loadScores reads them. The first save adds
     * the record, which becomes record 1 in a new store, and later saves overwrite record 1.
     */
    private void saveScores() {
        try {
            ByteArrayOutputStream byteos = new ByteArrayOutputStream();
            DataOutputStream dataos = new DataOutputStream(byteos);
            dataos.writeInt(maxScore);
            dataos.writeInt(maxScoreLevel);
            dataos.writeInt(heightRecord);
            dataos.writeInt(clawRecord);
            dataos.writeInt(goodRecord);
            dataos.writeInt(greatRecord);
            dataos.writeInt(perfectRecord);
            dataos.writeInt(heightBest);
            dataos.writeInt(clawBest);
            dataos.writeInt(goodBest);
            dataos.writeInt(greatBest);
            dataos.writeInt(perfectBest);
            dataos.close();
            RecordStore rs = RecordStore.openRecordStore("store_HighScore", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(byteos.toByteArray(), 0, byteos.toByteArray().length);
            } else {
                rs.setRecord(1, byteos.toByteArray(), 0, byteos.toByteArray().length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the colour and draws with anchor 0, so x and y are the top-left corner of the text.
     */
    private static void drawCenteredText(Graphics graphics, String text, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * After a suspension, reloads the music that fits the current screen and restarts it if music
     * is on: block 2 for game over and results, block 1 for the other play steps, and block 0
     * everywhere else.
     */
    protected final void showNotify() {
        if (midlet.suspended) {
            switch (state) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    soundPlayer.setData(songData[0]);
                    break;
                case 1:
                    if (subState == 30 || subState == 40) {
                        soundPlayer.setData(songData[2]);
                    } else {
                        soundPlayer.setData(songData[1]);
                    }
                    break;
                default:
                    break;
            }
            midlet.visible = true;
            midlet.active = true;
            if (musicOn) {
                soundPlayer.play();
            } else {
                soundPlayer.stop();
            }
            hidden = false;
        }
    }

    /**
     * With flush set, serviceRepaints blocks until the pending paint has run.
     */
    public final void repaintNow(boolean flush) {
        repaint();
        if (flush) {
            serviceRepaints();
        }
    }

    /**
     * Applies the pending sub-state, zeroes stateTimer after a change, and then runs the update
     * for the current state.
     */
    private void updateFrame(Graphics graphics) {
        state = nextState;
        subState = nextSubState;
        if (stateChanged) {
            stateTimer = 0;
            stateChanged = false;
        }
        switch (state) {
            case 0:
                updateTitle();
                break;

            case 1:
                updateGame(graphics);
                break;

            case 2:
                updateOptions();
                break;

            case 3:
                updateHighScores();
                break;

            case 4:
                updateHelp();
                break;

            case 5:
                updateAbout();
                break;

            case 6:
                updateSelect(graphics);
                break;

            case 7:
                updateStory();
                break;
        }
    }

    /**
     * Moves the claw by one frame and decides its fate. The previous position goes into tmp[0] and
     * tmp[1] for collide. While the claw is on screen, a hit starts the flight toward it;
     * otherwise it bounces off the walls at 8 and 168 px. Once the claw is more than 32 px above
     * the top or 64 px below the bottom, the shot ends.
     */
    private void updateShot() {
        tmp[0] = targetX;
        tmp[1] = targetY;
        if (flying) {
            targetDX = 0;
            targetDY = 0;
        }
        targetX += targetDX;
        targetY += targetDY;
        if (screenY(targetY) >= -32 && screenY(targetY) <= 272) {
            if (!collide()) {
                // Mirroring about the wall keeps the distance travelled: a targetX of 1536 becomes
                // 2560, both 2 px from the 8-px wall.
                if (targetX < 2048) {
                    targetX = 2048 + (2048 - targetX);
                    targetDX = 0 - targetDX;
                    if (spriteIndex == 16) {
                        spriteIndex = 20;
                    } else if (spriteIndex == 17) {
                        spriteIndex = 19;
                    }
                    this.sprites[1].setFrame(images, spriteTable[spriteIndex]);
                } else if (targetX > 43008) {
                    targetX = 43008 - (targetX - 43008);
                    targetDX = 0 - targetDX;
                    if (spriteIndex == 20) {
                        spriteIndex = 16;
                    } else if (spriteIndex == 19) {
                        spriteIndex = 17;
                    }
                    this.sprites[1].setFrame(images, spriteTable[spriteIndex]);
                }
            } else {
                flying = true;
                // The flight direction is taken once, from the player to the hook point, and the
                // initial speed is 2048 units along it.
                flightAngle = angleOf(targetY - playerY, targetX - playerX);
                velocityX = 2048 * sineFixed(flightAngle) / 4096;
                velocityY = 2048 * cosineFixed(flightAngle) / 4096;
            }
        } else {
            shooting = false;
        }
    }

    // Recycles platforms that scrolled off the bottom to above the screen.
    private void updateObstacles() {
        for (tmp[0] = 0; tmp[0] < 3; tmp[0] = tmp[0] + 1) {
            // A platform more than 5 px below the bottom edge is reused above the others.
            if (screenY(obstacleY[tmp[0]]) > 213) {
                if (tmp[0] == 0) {
                    // Parking launcherY at 1000 keeps the launcher out of drawPlayer's 12 px
                    // proximity test until drawObstacles places it again.
                    launcherY = 1000;
                    bulletTimer++;
                    // Math.abs of a remainder by 3, plus 3, gives a modulus of 3 to 5; the
                    // launcher shows again when the count wraps to 0.
                    bulletTimer = bulletTimer % (Math.abs(random.nextInt() % 3) + 3);
                } else if (tmp[0] == 1) {
                    windmillY = 1000;
                    windmillCounter++;
                    windmillCounter = windmillCounter % (Math.abs(random.nextInt() % 5) + 5);
                }
                obstacleY[tmp[0]] = nextObstacleY;
                // Spacing is 90 px at level 0 and shrinks by 10 px per level; at level 2 it is
                // 23040 - (2 * 10 << 8) = 17920, which is 70 px.
                nextObstacleY += 23040 - (levelIndex * 10 << 8);
                // Lengths are 5, 4, 3 and 2 tiles for levels 0 to 3 and 1 tile at level 4. The
                // unsigned shift makes the random value non-negative, so the column runs from 0 to
                // 12 minus the length.
                obstacleLength[tmp[0]] = levelIndex < 4 ? 5 - levelIndex : 1;
                obstacleColumn[tmp[0]] = (random.nextInt() >>> 1) % (13 - obstacleLength[tmp[0]]);
            }
        }
    }

    /**
     * Sub-state 0 loads the about text and resets the scroll. Sub-state 10 leaves on the right
     * soft key, scrolls up with UP or 2 and down with DOWN or 8, and stops where the last page
     * fills the view.
     */
    private void updateAbout() {
        switch (subState) {
            case 0:
                scrollOffset = 0;
                pageText = textLoader.getLines("about", 0, defaultFont, 230);
                dirty = true;
                setSubState(10);
                break;

            case 10:
                if (isPressed(22)) {
                    goState(0);
                    break;
                }

                if (isPressed(17) || isPressed(2)) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                }

                if (isPressed(19) || isPressed(8)) {
                    if (pageText.length > rowsPerPage) {
                        scrollOffset++;
                        if (scrollOffset > pageText.length - rowsPerPage) {
                            scrollOffset = pageText.length - rowsPerPage;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs each frame on the character screen and keeps dirty set so the typewriter text keeps
     * drawing. When the choice changes, it clears the text area through the Graphics it is given,
     * which works because update and draw share the same paint call.
     */
    private void updateSelect(Graphics graphics) {
        dirty = true;
        // Confirming points rows 0 to 20 of spriteTable at image 0 or image 7, so the player and
        // claw cells come from the chosen character's image, and then moves on to the story.
        if (isPressed(21)) {
            if (selectedChar == 0) {
                selectedImage = charImage1;
                for (int i = 0; i < 21; i++) {
                    spriteTable[i][0] = 0;
                }
            } else if (selectedChar == 1) {
                selectedImage = charImage2;
                for (int i = 0; i < 21; i++) {
                    spriteTable[i][0] = 7;
                }
            }
            storyOffset = 0;
            storyTimer = 0;
            goState(7);
            return;
        }
        if (isPressed(22)) {
            goState(0);
            return;
        }
        // LEFT and RIGHT both toggle between the two characters and restart the typewriter.
        if (isPressed(16)) {
            pageCount = 0;
            pageLine = 0;
            charTimer = 0;
            charIndex = 0;
            graphics.setColor(0);
            graphics.fillRect(6, 100, 170, 70);
            selectedChar = selectedChar == 0 ? 1 : 0;
            return;
        }
        if (isPressed(18)) {
            pageCount = 0;
            pageLine = 0;
            charTimer = 0;
            charIndex = 0;
            graphics.setColor(0);
            graphics.fillRect(6, 100, 170, 70);
            selectedChar = selectedChar == 1 ? 0 : 1;
        }
    }

    /**
     * Runs the play screen. Sub-state 0 sets up a life, 10 is the start countdown, 20 is play, 30
     * and 40 are game over and results, and 50 is the pause menu. Sub-states 0 and 10 break out of
     * the switch to the countdown check at the end; every other sub-state returns.
     */
    private void updateGame(Graphics graphics) {
        switch (subState) {
            case 0:
                dirty = true;
                playerX = 24064;
                playerY = 10240;
                velocityX = 0;
                velocityY = 0;
                targetX = 24064;
                targetY = 10240;
                targetDX = 0;
                targetDY = 0;
                sweepAngle = 1024;
                aimAngle = 1024;
                shooting = false;
                flying = false;
                labels[3].setText("开 始 ！");
                labels[3].setPosition(70, 100);
                for (int i = 0; i < 3; i++) {
                    // The starting platforms sit at world heights 480, 570 and 660 px, 90 px
                    // apart, each 5 tiles long in columns 0 to 7; the next recycled platform goes
                    // to 750 px.
                    obstacleY[i] = 76800 + 23040 * (i + 2);
                    obstacleLength[i] = 5;
                    obstacleColumn[i] = (random.nextInt() >>> 1) % 8;
                }
                nextObstacleY = obstacleY[2] + 23040;
                levelIndex = 0;
                cameraY = 0;
                totalScore = 0;
                scoreNow = 0;
                windmillPhase = 0;
                bulletTimer = 0;
                launchReady = false;
                onLauncher = false;
                firstDrop = true;
                cooldown = 0;
                clawCount = 0;
                goodCount = 0;
                greatCount = 0;
                perfectCount = 0;
                soundPlayer.setData(songData[1]);
                if (musicOn) {
                    soundPlayer.play();
                } else {
                    soundPlayer.stop();
                }
                setSubState(10);
                break;

            case 10:
                break;

            case 20:
                // The right soft key opens the pause menu, and clearKeys drops all held bits so
                // they do not act inside the menu.
                if (isDown(22)) {
                    setSubState(50);
                    clearKeys();
                }
                // updatePlayer may fire a new claw, which updateShot then moves in the same frame
                // before the platforms are recycled.
                updatePlayer();
                updateShot();
                updateObstacles();
                // Height is the camera's height in pixels; 13000 px gives level 13000 / 6000 = 2.
                scoreNow = cameraY >> 8;
                totalScore = scoreNow;
                if (totalScore > maxScore) {
                    maxScore = totalScore;
                }
                if (scoreNow > maxScoreLevel) {
                    maxScoreLevel = scoreNow;
                }
                tmp[0] = levelIndex;
                levelIndex = scoreNow / 6000;
                if (levelIndex > 4) {
                    levelIndex = 4;
                }
                if (backgroundOn) {
                    this.sprites[3].setFrame(images, spriteTable[24 + levelIndex]);
                }
                // Falling 40 px below the bottom edge while not flying costs a life and restarts
                // from sub-state 0, which resets the position, the platforms and this life's
                // counts.
                if (screenY(playerY) > 248 && !flying) {
                    levelIndex = 0;
                    lives--;
                    setSubState(0);
                }
                // When the last life is lost, the game-over image and sub-state 30 replace the
                // restart requested just above.
                if (lives <= 0) {
                    levelIndex = 0;
                    this.sprites[4].setFrame(images, spriteTable[22]);
                    soundPlayer.stop();
                    setSubState(30);
                    return;
                }
                return;

            case 30:
                // The game-over image rises 2 px per frame from y 110. After 30 frames, at y 52,
                // the results step starts with music block 2.
                this.sprites[4].setPosition(85, 110 - stateTimer * 2);
                if (++stateTimer == 30) {
                    setSubState(40);
                    midlet.visible = true;
                    soundPlayer.setData(songData[2]);
                    if (musicOn) {
                        soundPlayer.play();
                        return;
                    }
                    soundPlayer.stop();
                    return;
                }
                return;

            case 40:
                // Holding left soft, right soft, 5 or FIRE returns to the title, where updateTitle
                // saves any new records.
                if (!isDown(21) && !isDown(22) && !isDown(5) && !isDown(20)) {
                    return;
                }
                soundPlayer.stop();
                goState(0);
                midlet.visible = true;
                return;

            case 50:
                // isDown(21) reads the frame snapshot, but the UP and DOWN checks call takeKeys
                // again to read the live bits; each of those calls also clears the soft-key bits.
                if (isDown(21)) {
                    if (menuChoice == 0) {
                        setSubState(20);
                        return;
                    }
                    if (menuChoice == 1) {
                        midlet.visible = true;
                        goState(0);
                        return;
                    }
                    return;
                }
                if ((takeKeys() & 0x80000) != 0) {
                    menuChoice = 1;
                    return;
                }
                if ((takeKeys() & 0x20000) != 0) {
                    menuChoice = 0;
                    return;
                }
                return;

            default:
                return;
        }
        // Reached only from sub-states 0 and 10. stateTimer restarts on the first countdown frame,
        // so play begins on the 31st frame of sub-state 10, with an upward kick of 7000.
        if (++stateTimer > 30) {
            velocityY = 7000;
            setSubState(20);
        }
    }

    /**
     * Same flow as updateAbout, applied to the help text.
     */
    private void updateHelp() {
        switch (subState) {
            case 0:
                scrollOffset = 0;
                pageText = textLoader.getLines("help", 0, defaultFont, 230);
                dirty = true;
                setSubState(10);
                break;

            case 10:
                if (isPressed(22)) {
                    goState(0);
                    return;
                }
                if (isPressed(17) || isPressed(2)) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    break;
                }

                if (isPressed(19) || isPressed(8)) {
                    if (pageText.length > rowsPerPage) {
                        scrollOffset++;
                        if (scrollOffset > pageText.length - rowsPerPage) {
                            scrollOffset = pageText.length - rowsPerPage;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every 30 frames the synopsis scrolls one line, until storyOffset reaches 17 - 13 = 4 after
     * 120 frames. The left soft key starts the game and sets midlet.visible, which updateTitle
     * later reads to reload the menu music.
     */
    private void updateStory() {
        storyTimer++;
        dirty = true;
        if (storyTimer == 30) {
            if (storyOffset < synopsis.length - 13) {
                storyOffset++;
            }
            storyTimer = 0;
        }
        if (isPressed(21)) {
            goState(1);
            midlet.visible = true;
        } else if (isPressed(22)) {
            goState(0);
        }
    }

    /**
     * Sub-state 0 copies the live settings into the three choices and falls through into sub-state
     * 10 in the same frame. Left soft or # applies the choices and rebuilds the dial, and right
     * soft leaves without applying them. UP and DOWN move the row cursor in tmp[0]; LEFT picks the
     * first value and RIGHT the second.
     */
    private void updateOptions() {
        switch (subState) {
            case 0:
                dirty = true;
                tmp[0] = 0;
                speedChoice = limitFrameRate;
                backgroundChoice = backgroundOn;
                soundChoice = musicOn;
                setSubState(10);
            case 10:
                if (isPressed(21) || isPressed(11)) {
                    limitFrameRate = speedChoice;
                    backgroundOn = backgroundChoice;
                    musicOn = soundChoice;
                    // midlet.visible takes the sound choice, so updateTitle reloads and restarts
                    // the menu music only when sound was left on.
                    midlet.visible = soundChoice;
                    layoutDial();
                    goState(0);
                    return;
                }
                if (isPressed(22)) {
                    goState(0);
                    return;
                }
                if (isPressed(17) && tmp[0] > 0) {
                    tmp[0] = tmp[0] - 1;
                    return;
                }
                if (isPressed(19) && tmp[0] < 2) {
                    tmp[0] = tmp[0] + 1;
                    return;
                }
                switch (tmp[0]) {
                    case 0:
                        if (isPressed(16)) {
                            speedChoice = true;
                        } else if (isPressed(18)) {
                            speedChoice = false;
                        }
                        break;
                    case 1:
                        if (isPressed(16)) {
                            backgroundChoice = true;
                        } else if (isPressed(18)) {
                            backgroundChoice = false;
                        }
                        break;
                    case 2:
                        if (isPressed(16)) {
                            soundChoice = true;
                        } else if (isPressed(18)) {
                            soundChoice = false;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sub-state 0 falls through into sub-state 10. Holding FIRE for more than 100 frames, about 5
     * s with frame limiting, resets every record, and the reset repeats on each later frame while
     * FIRE stays held.
     */
    private void updateHighScores() {
        switch (subState) {
            case 0:
                dirty = true;
                resetHoldTimer = 0;
                setSubState(10);
            case 10:
                if (isPressed(22)) {
                    goState(0);
                }
                break;
        }
        // Holding the key long enough clears all records.
        if (isDown(20)) {
            resetHoldTimer++;
            if (resetHoldTimer > 100) {
                resetScores();
            }
        } else {
            resetHoldTimer = 0;
        }
    }

    /**
     * Sub-state 0 prepares the title each time it is entered. It resets the lives and the
     * typewriter, saves the last life's counts when a maximum has risen, and reloads the menu
     * music when midlet.visible is set; it then falls through into the menu handling of sub-state
     * 10.
     */
    private void updateTitle() {
stateSwitch:
        switch (subState) {
            case 0:
                System.gc();
                pageCount = 0;
                pageLine = 0;
                charTimer = 0;
                charIndex = 0;
                lives = 3;
                firstDrop = true;
                storyOffset = 0;
                dirty = true;
                this.sprites[3].setFrame(images, spriteTable[24]);
                this.sprites[4].setFrame(images, spriteTable[23]);
                // maxScore above savedMax fills the Record set shown on the score table, and
                // maxScoreLevel above savedMaxLevel fills the Best set. Each save then raises its
                // baseline, so that save happens only once.
                if (maxScore > savedMax) {
                    heightRecord = scoreNow;
                    clawRecord = clawCount;
                    goodRecord = goodCount;
                    greatRecord = greatCount;
                    perfectRecord = perfectCount;
                    saveScores();
                    savedMax = maxScore;
                }
                if (maxScoreLevel > savedMaxLevel) {
                    heightBest = scoreNow;
                    clawBest = clawCount;
                    goodBest = goodCount;
                    greatBest = greatCount;
                    perfectBest = perfectCount;
                    saveScores();
                    savedMaxLevel = maxScoreLevel;
                }
                if (midlet.visible) {
                    midlet.visible = false;
                    soundPlayer.setData(songData[0]);
                    if (musicOn) {
                        soundPlayer.play();
                    } else {
                        soundPlayer.stop();
                    }
                }
                setSubState(10);
            case 10:
                if (!musicOn) {
                    soundPlayer.stop();
                }
                // LEFT and RIGHT wrap the cursor through six entries. FIRE, 5 or left soft opens
                // the current entry, and right soft or the last entry requests exit. The labelled
                // break leaves the outer switch after a screen change.
                if (isPressed(16)) {
                    frameCount = 0;
                    menuIndex--;
                    menuIndex = menuIndex < 0 ? 5 : menuIndex;
                }
                if (isPressed(18)) {
                    frameCount = 0;
                    menuIndex++;
                    menuIndex = menuIndex > 5 ? 0 : menuIndex;
                } else if (isPressed(20) || isPressed(5) || isPressed(21)) {
                    switch (menuIndex) {
                        case 0:
                            goState(6);
                            break stateSwitch;

                        case 1:
                            goState(2);
                            break stateSwitch;

                        case 2:
                            goState(3);
                            break stateSwitch;

                        case 3:
                            goState(4);
                            break stateSwitch;

                        case 4:
                            goState(5);
                            break stateSwitch;

                        case 5:
                            exitRequested = true;
                            break;
                    }
                } else if (isPressed(22)) {
                    exitRequested = true;
                }
                break;
        }
    }

    /**
     * Runs one play frame for the player: aim input first, then movement, then firing, the camera
     * and landing. It does nothing while the player is locked on the launcher.
     */
    private void updatePlayer() {
        if (onLauncher) {
            return;
        }
        if (touching) {
            if (touchMode == 1) {
                if (dragFrom > dragTo) {
                    if (touchY > 0) {
                        touchY = 0 - touchY;
                    }
                    aimAngle = angleOf(-touchY, touchX);
                }
            } else if (touchMode == 2) {
                aimAngle = angleOf(236 - touchY, touchX - 120);
            }
        }
        if (isDown(18)) {
            if (smoothAim) {
                if (isPressed(18)) {
                    // The turn rate resets on the first frame of a press, then grows by 12 a frame
                    // up to 96. The aim therefore moves 12, 24, up to 96 per frame; right lowers
                    // aimAngle and left raises it.
                    dragVelocity = 0;
                }
                if (dragVelocity > -96) {
                    dragVelocity -= 12;
                }
                aimAngle += dragVelocity;
            } else if (isDown(19)) {
                aimAngle -= 120;
            } else {
                aimAngle -= 80;
            }
        } else if (isDown(16)) {
            if (smoothAim) {
                if (isPressed(16)) {
                    dragVelocity = 0;
                }
                if (dragVelocity < 96) {
                    dragVelocity += 12;
                }
                aimAngle += dragVelocity;
            } else if (isDown(19)) {
                aimAngle += 120;
            } else {
                aimAngle += 80;
            }
        } else if (isDown(17) || isDown(11) || isDown(5)) {
            // UP, # or 5 recentres the aim toward 1024, accelerating by 20 per frame up to 160 and
            // stopping exactly at 1024.
            if (smoothAim) {
                if (isPressed(17) || isPressed(11) || isPressed(5)) {
                    dragVelocity = 0;
                }
                if (aimAngle > 1024) {
                    if (dragVelocity > -160) {
                        dragVelocity -= 20;
                    }
                    aimAngle += dragVelocity;
                    if (aimAngle < 1024) {
                        aimAngle = 1024;
                        dragVelocity = 0;
                    }
                } else if (aimAngle < 1024) {
                    if (dragVelocity < 160) {
                        dragVelocity += 20;
                    }
                    aimAngle += dragVelocity;
                    if (aimAngle > 1024) {
                        aimAngle = 1024;
                        dragVelocity = 0;
                    }
                }
            } else {
                if (aimAngle > 1024) {
                    aimAngle -= 96;
                    if (aimAngle < 1024) {
                        aimAngle = 1024;
                    }
                } else {
                    aimAngle += 96;
                    if (aimAngle > 1024) {
                        aimAngle = 1024;
                    }
                }
            }
        } else {
            dragVelocity = 0;
        }
        if (aimAngle < 0) {
            aimAngle = 0;
        }
        if (aimAngle > 2048) {
            aimAngle = 2048;
        }
        // tmp[0] becomes 1 when a digit key asks to fire this frame, and tmp[3] holds the chosen
        // step.
        tmp[0] = 0;
        if (autoMode == 0) {
            // Mode 0 lays the keypad over the nine dial angles: 2 and UP give 4 << 8 = 1024, 3
            // gives 768, 6 and RIGHT give 512, and 9 gives 256, while 1, 4 and LEFT, and 7 give
            // 1280, 1536 and 1792.
            if (controlMode == 0) {
                if (isPressed(2) || isPressed(17)) {
                    tmp[3] = 4;
                    tmp[0] = 1;
                } else if (isPressed(1)) {
                    tmp[3] = 5;
                    tmp[0] = 1;
                } else if (isPressed(3)) {
                    tmp[3] = 3;
                    tmp[0] = 1;
                } else if (isPressed(4) || isPressed(16)) {
                    tmp[3] = 6;
                    tmp[0] = 1;
                } else if (isPressed(6) || isPressed(18)) {
                    tmp[3] = 2;
                    tmp[0] = 1;
                } else if (isPressed(7)) {
                    tmp[3] = 7;
                    tmp[0] = 1;
                } else if (isPressed(9)) {
                    tmp[3] = 1;
                    tmp[0] = 1;
                }

                if (tmp[0] != 0) {
                    aimAngle = tmp[3] << 8;
                }
            } else {
                if (isPressed(2) || isPressed(17)) {
                    tmp[3] = 6;
                    tmp[0] = 1;
                } else if (isPressed(1)) {
                    tmp[3] = 7;
                    tmp[0] = 1;
                } else if (isPressed(3)) {
                    tmp[3] = 5;
                    tmp[0] = 1;
                } else if (isPressed(4) || isPressed(16)) {
                    tmp[3] = 8;
                    tmp[0] = 1;
                } else if (isPressed(6) || isPressed(18)) {
                    tmp[3] = 4;
                    tmp[0] = 1;
                } else if (isPressed(7)) {
                    tmp[3] = 9;
                    tmp[0] = 1;
                } else if (isPressed(9)) {
                    tmp[3] = 3;
                    tmp[0] = 1;
                } else if (isPressed(10)) {
                    tmp[3] = 10;
                    tmp[0] = 1;
                } else if (isPressed(11)) {
                    tmp[3] = 2;
                    tmp[0] = 1;
                } else if (controlMode == 2) {
                    if (isPressed(8)) {
                        tmp[3] = 1;
                        tmp[0] = 1;
                    } else if (isPressed(0)) {
                        tmp[3] = 11;
                        tmp[0] = 1;
                    }
                }
                if (tmp[0] != 0) {
                    // Angles are twelfths of 2048: key 3 gives step 5, 2048 * 5 / 12 = 853, and
                    // key 2 or UP gives step 6, exactly 1024.
                    aimAngle = 2048 * tmp[3] / 12;
                }
            }
        } else {
            // Steering mode: tmp[1] is the target angle of the held key, or -1 when none is held.
            tmp[1] = -1;
            tmp[3] = -1;
            if (controlMode == 0) {
                if (isDown(2) || isPressed(17)) {
                    tmp[3] = 4;
                } else if (isDown(1)) {
                    tmp[3] = 5;
                } else if (isDown(3)) {
                    tmp[3] = 3;
                } else if (isDown(4) || isPressed(16)) {
                    tmp[3] = 6;
                } else if (isDown(6) || isPressed(18)) {
                    tmp[3] = 2;
                } else if (isDown(7)) {
                    tmp[3] = 7;
                } else if (isDown(9)) {
                    tmp[3] = 1;
                } else if (isDown(10)) {
                    tmp[3] = 8;
                } else if (isDown(11)) {
                    tmp[3] = 0;
                }
                if (tmp[3] >= 0) {
                    tmp[1] = tmp[3] << 8;
                }
            } else {
                if (isDown(2) || isPressed(17)) {
                    tmp[3] = 6;
                } else if (isDown(1)) {
                    tmp[3] = 7;
                } else if (isDown(3)) {
                    tmp[3] = 5;
                } else if (isDown(4) || isPressed(16)) {
                    tmp[3] = 8;
                } else if (isDown(6) || isPressed(18)) {
                    tmp[3] = 4;
                } else if (isDown(7)) {
                    tmp[3] = 9;
                } else if (isDown(9)) {
                    tmp[3] = 3;
                } else if (isDown(10)) {
                    tmp[3] = 10;
                } else if (isDown(11)) {
                    tmp[3] = 2;
                } else if (controlMode == 2) {
                    if (isDown(8)) {
                        tmp[3] = 1;
                    } else if (isDown(0)) {
                        tmp[3] = 11;
                    }
                }
                if (tmp[3] >= 0) {
                    tmp[1] = 2048 * tmp[3] / 12;
                }
            }
            if (tmp[1] >= 0) {
                // Each frame closes a third of the gap, at least 8, and never overshoots. From
                // 1024 toward 512 the angle goes 854, 740, 664 and so on, snapping to 512 at the
                // end.
                tmp[2] = (tmp[1] - aimAngle) / 3;
                if (tmp[2] > 0 && tmp[2] < 8) {
                    tmp[2] = 8;
                } else if (tmp[2] < 0 && tmp[2] > -8) {
                    tmp[2] = -8;
                }
                aimAngle += tmp[2];
                if ((tmp[2] > 0 && aimAngle > tmp[1]) || (tmp[2] < 0 && aimAngle < tmp[1])) {
                    aimAngle = tmp[1];
                }
            }
            // 3806 has bits 1..4, 6, 7 and 9..11 set, the digit bits tested above for modes 0 and
            // 1; 4063 adds bits 0 and 8 for controlMode 2. isAnyReleased sees bits that have just
            // gone from 1 to 0.
            if (autoMode == 1 && isAnyReleased(controlMode == 2 ? 4063 : 3806)) {
                tmp[0] = 1;
            }
        }
        // While flying, gravity is off and the speed grows by 430 units along the flight direction
        // each frame.
        if (flying) {
            playerX += velocityX;
            playerY += velocityY;
            velocityX += 430 * sineFixed(flightAngle) / 4096;
            velocityY += 430 * cosineFixed(flightAngle) / 4096;
        } else {
            // Windmill push: while the player is on screen and above a positive windmillY,
            // firstDrop allows one push of 2000 units, about 7.8 px per frame, away from the
            // windmill's side. Moving below the windmill re-arms it.
            if (screenY(playerY) < 208 && screenY(playerY) > 0 && windmillY > 0 && screenY(playerY) < windmillY && firstDrop) {
                firstDrop = false;
                velocityX = windmillX < 44 ? 2000 : -2000;
            }
            if (screenY(playerY) < 208 && screenY(playerY) > 0 && windmillY > 0 && screenY(playerY) > windmillY) {
                firstDrop = true;
            }
            // A launch throws the player 6000 units up and 6000 sideways, about 23 px each per
            // frame, to the left when lastAngle is 1024 or less. At that speed the next position
            // is already more than 12 px from the launcher on both axes, so the countdown is reset
            // in the same frame.
            if (launchReady) {
                velocityX = lastAngle <= 1024 ? -6000 : 6000;
                velocityY = 6000;
                if (Math.abs(((playerX + velocityX) >> 8) - launcherX) > 12 && Math.abs(screenY(playerY + velocityY) - launcherY) > 12) {
                    System.out.println("dddddd");
                    hitCounter = 0;
                    launchReady = false;
                }
            }
            playerX += velocityX;
            // The walls at 8 and 168 px mirror the position and send the speed back scaled by
            // 3800/4096; a velocityX of -600 comes back as 556.
            if (playerX < 2048) {
                playerX = 2048 + (2048 - playerX);
                velocityX = ((0 - velocityX) * 3800) / 4096;
            } else if (playerX > 43008) {
                playerX = 43008 - (playerX - 43008);
                velocityX = ((0 - velocityX) * 3800) / 4096;
            }
            // Gravity takes 168 units per frame, so the starting kick of 7000 carries the player
            // upward for about 42 frames.
            velocityY -= 168;
            playerY += velocityY;
        }
        // A shot follows the needle's sweepAngle, not aimAngle. In autoMode 0 a digit key both sets
        // aimAngle and fires (tmp[0] is 1), and in autoMode 1 the shot fires when such a key is
        // released.
        if (!shooting && (isPressed(20) || isPressed(5) || isPressed(16) || isPressed(18) || isPressed(8) || isPressed(2) || tmp[0] != 0)) {
            clawCount++;
            // The claw starts 2 px to one side of the player and 8 px above. When the needle
            // points straight up, it uses the side the player is moving toward; otherwise it uses
            // the side the needle leans to, with angles below 1024 meaning the right.
            if (sweepAngle == 1024) {
                targetX = velocityX > 0 ? playerX + 512 : playerX - 512;
            } else {
                targetX = sweepAngle < 1024 ? playerX + 512 : playerX - 512;
            }
            targetY = playerY + 2048;
            targetDX = (sineFixed(sweepAngle) * 32 >> 4);
            targetDY = (cosineFixed(sweepAngle) * 32 >> 4);
            shooting = true;
            cooldown = 5;
            // The cell is picked with the same thresholds drawNeedle uses, so the flying claw
            // matches the needle tip.
            spriteIndex = sweepAngle < 300 ? 20 : (sweepAngle < 768 ? 19 : (sweepAngle <= 1280 ? 18 : (sweepAngle < 1748 ? 17 : 16)));
            this.sprites[1].setFrame(images, spriteTable[spriteIndex]);
        }
        // The camera follows only upward, holding the player at screen y 28 or lower.
        if (playerY - cameraY > 46080) {
            cameraY = playerY - 46080;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // The flight ends when the player passes the hook height; the claw is released and another
        // one can be fired.
        if (flying && playerY > targetY) {
            shooting = false;
            flying = false;
            if (resetOnLand) {
                aimAngle = 1024;
            }
            // Landing speed decides the bonus rating.
            if (velocityY > 6912) {
                // The thresholds in px per frame are above 27 (6912) for perfectCount, above 25
                // (6400) for greatCount and above 23 (5888) for goodCount. These are worth 1000,
                // 600 and 200 points on the results; slower landings add nothing. bonusKind 0..2
                // picks the banner color in drawGame.
                perfectCount++;
                bonusTop.setText("完");
                bonusBottom.setText("美");
                bonusTimer = 20;
                bonusKind = 0;
            } else if (velocityY > 6400) {
                greatCount++;
                bonusTop.setText("精");
                bonusBottom.setText("彩");
                bonusTimer = 20;
                bonusKind = 1;
            } else if (velocityY > 5888) {
                goodCount++;
                bonusTop.setText("出");
                bonusBottom.setText("色");
                bonusTimer = 20;
                bonusKind = 2;
            }
        }
    }
}
