/*
 * GameConfig: the game's one all-static class, a Canvas through RenderUtil. Its members stand in
 * groups below, each opened by the comment that describes it.
 */
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameConfig extends RenderUtil implements FrameBounds {

/*
 * Holds the program's shared settings and run-time state as static fields of a final class, so
 * every reader and writer works on one copy reached through the class name rather than through an
 * instance. Fields with an initializer get their values once, in textual order, when the class is
 * first initialized; every other field starts at Java's default of 0, false or null. Several
 * groups line up by index because their lengths match: imageSizes with imageAlignments, rowNames
 * with rowStats, and squareStates with rowOffsets. Each of the four Layer fields created at
 * start-up is declared just before a four-int array and an origin pair. Arrays left without an
 * initializer are null and must be allocated before any element is read or written.
 */

/**
 * Being final, the class cannot be subclassed; it still inherits what RenderUtil provides and
 * takes on the FrameBounds contract, though every field below is static and can be reached without
 * an instance.
 */
    /**
     * Set once a state swap has happened so the enter phase (dispatchStateEvent 0) runs in the same
     * frame and elapsedMs restarts.
     */
    static boolean stateEnterPending = false;
    /**
     * Request flag for a state change; runFrame consumes it, moving nextState into activeState
     * and the old value into previousState.
     */
    static boolean stateChangePending = false;
    /**
     * Read only by drawBuffer, where any value other than 1 adds the backdrop to the cached image.
     */
   /**
    * Compared against 4 in applyGoalProgress and 17 in showGoalPopup to skip some work, and passed to
    * openShop by action 2.
    */
    /**
     * Index-like fields such as this one start at -1, which no Java array accepts, so using one
     * unchanged as an index throws ArrayIndexOutOfBoundsException instead of quietly reading
     * element 0.
     */
    /**
     * Board choice handed to openShop by the phase 5 commands 2, 12 and 13.
     */
    private static int activeState = -1;
    /**
     * When this equals 26, the carousel keeps carouselIndex on entry instead of jumping to the
     * entry for the selected vehicle.
     */
    static int previousState = -1;
    static int nextState = -1;
    private static int frameDelay = 3000;
    /**
     * Millisecond counter read by screen 4, whose prompt label is shown while elapsedMs % 500 is
     * at least 200, that is 300 ms of every 500.
     */
    /**
     * Milliseconds since the current state was entered, summed from frameTime and masked to
     * 0..65535.
     */
    private static int elapsedMs = 0;
    /**
     * allowRepaint and allowUpdate can suppress dispatchStateEvent phase 0 or 3 for one frame only;
     * runFrame sets both back to true every frame.
     */
    /**
     * Both this flag and allowUpdate start true, unlike most boolean fields here, which default to
     * false.
     */
    private static boolean allowRepaint = true;
    private static boolean allowUpdate = true;
    /**
     * Number of frames to skip SoundPlayer.update; resume sets it back to 0.
     */
    static int soundSkipFrames = 0;
    /**
     * Passed as the target of the floating text that screen 11 shows when its step completes on a
     * locked item.
     */
    /**
     * Passed as the dialog argument to the spawnEntity calls in passTutorialCheckpoint and setBoostState; it
     * starts as null.
     */
    /**
     * These four RenderBase references start null, so a call through any of them before an object
     * is stored throws NullPointerException.
     */
    private static RenderBase effectFont = null;
    private static RenderBase mainFont = null;
    /**
     * Font picked by selectFont for the current measure or draw; the text helpers reset it to
     * defaultFont once they finish.
     */
    private static RenderBase currentFont = null;
    /**
     * Font that currentFont returns to after every measurement, so a font picked for one cell does
     * not leak into later text.
     */
    private static RenderBase defaultFont = null;
    /**
     * Two elements, both null at start; only indices 0 and 1 are valid.
     */
    private static RenderBase[] fontSprites = new RenderBase[2];
    /**
     * Both error fields start with the same literal, and Java interns equal string literals, so at
     * first the two refer to one String object; comparisons should use equals, because a later
     * assignment need not share that object.
     */
    private static String lastError = "noerror";
    private static String exceptionMessage = "noerror";
    private static boolean errorHalted = false;
    /**
     * Declared long, so the count can go past Integer.MAX_VALUE without wrapping, unlike the int
     * counters around it.
     */
    private static long portraitFrameTime = 0;
    /**
     * Time of the previous portrait frame, or -1 before the first; a gap of 3000 ms or more
     * replays the suspend and resume path.
     */
    /**
     * Starts at -1, while frameStartTime below holds a real clock reading from the moment the class
     * initializes.
     */
    private static long previousFrameTime = -1;
    /**
     * Read from System.currentTimeMillis during class initialization, which happens on the first
     * active use of GameConfig rather than when the program starts; it stays at that reading
     * unless reassigned.
     */
    private static long frameStartTime = System.currentTimeMillis();
    /**
     * True until the first portrait frame runs; the landscape branch sets it again so returning to
     * portrait cycles pause and resume.
     */
    private static boolean firstFrame = true;
    static int frameCounter = 0;
    private static int pendingPhase = 0;
    private static int cursorRow = 0;
    private static int frameRate2 = 30;
    /**
     * One-shot flag for screen 5: when set on entry, the title goes to cell 6 instead of cell 4,
     * and the flag is then cleared so only the next entry is affected.
     */
    private static boolean pendingExit = false;

    /**
     * Text put in cell 7 of screen 5, but only when that screen's title matches one of two
     * localized strings.
     */
    /**
     * statusText and exceptionMessage hold the two lines drawn on the error screen once errorHalted is set.
     */
    /**
     * Has no initializer, so it is null until assigned, and calling a String method on it before
     * then throws NullPointerException.
     */
    private static String statusText = "noerror";

    private static boolean isSecondMode = false;
    /**
     * Selects the cursor behaviour of screen 21's per-frame update; values other than 0 and 1
     * leave the cursor alone.
     */
    private static int hubStage = -1;
    /**
     * Frame counter shared by the statsStage and gridStage animations; each of modes 0 and 1 moves
     * on once it reaches 30.
     */
    /**
     * Frame counter for the timed sub-states of updateCreditsScreen; setCreditsPhase(1) resets it to 0, and
     * sub-state 0 counts on from whatever value it already holds.
     */
    /**
     * Starts at -1, so the wait in phase 0 lasts 31 updates before it reaches 30.
     */
    private static int screenTimer = -1;
    static int subState = 0;
    private static boolean bonusActive = false;
    /**
     * Per-slot expanded flag and first cell index in frame 34; both are allocated on first entry
     * to the coin screen, sized to itemSlots.length.
     */
    /**
     * Both slot arrays are null, unlike the zero-filled arrays nearby, and must be allocated
     * before indexing.
     */
    /**
     * One flag per upgrade row; the expand handler sets only the tapped row, so at most one row is
     * expanded and its cells are laid out differently.
     */
    private static boolean[] upgradeRowExpanded = null;
    /**
     * Ascending first hit index of each upgrade row, used to split a flat hit index into row and
     * cell.
     */
    private static int[] upgradeRowFirstCell = null;
    private static int collapsedRowHeight = 0;
    private static int expandedRowHeight = 0;
    /**
     * Cleared once a drag moves more than 20 pixels horizontally from the start and set again by a
     * click; while false, taps do not put the cursor on an entry.
     */
    static boolean gestureIsTap = true;
    private static int upgradesStage = -1;
    /**
     * Scroll list backing the coin-screen slot rows; upgradeListView holds its viewport as x, y,
     * width, height.
     */
    /**
     * Scrolling layer of the upgrade list; tapUpgradeList hit-tests it and expand or collapse shifts it
     * so the chosen row stays in view.
     */
    /**
     * Each of the four Layer fields gets its own object, built with all three constructor
     * arguments zero during class initialization; this one is followed by upgradeListView and the
     * upgradeListOriginX and upgradeListOriginY pair.
     */
    private static Layer upgradeListLayer = new Layer(0, 0, 0);
    /**
     * Four ints, all zero at start, since Java zero-fills new arrays.
     */
    private static int[] upgradeListView = new int[4];
    private static int upgradeListOriginX;
    private static int upgradeListOriginY;
    static int selectedSlot = -1;
    /**
     * Applied through buyItem when screen 30 receives a where 8 event with how 0.
     */
    static int menuIndex = 0;
    static int carouselStage = -1;
    /** Entry of the vehicle carousel (screen 38) under the cursor, -1 none. */
    private static int carouselIndex = -1;
    /**
     * Carousel of entries on screen 38; its offset and step positions place each copied entry and
     * its itemAt maps a point to an entry.
     */
    /**
     * Scroll layer for screen 38, moved by scrollCarouselTo and passed to handleAction by
     * tapCarousel.
     */
    /**
     * A second, separate Layer object, grouped with carouselView and the carouselOriginX and carouselOriginY pair that
     * follow it.
     */
    private static Layer carouselLayer = new Layer(0, 0, 0);
    /**
     * Visible carousel area built in phase 0, used both for the touch test in phase 2 and as the
     * clip rectangle in phase 4.
     */
    private static int[] carouselView = new int[4];
    /**
     * Top-left corner of the board cell; touches are made relative to it before itemAt.
     */
    private static int carouselOriginX;
    private static int carouselOriginY;
    private static int listIndex = 0;
    /**
     * Animation stage of screen 28: 0 and 1 each advance after 30 frames, and 2 is the resting
     * stage.
     */
    private static int statsStage = -1;
    /**
     * Scrolling one-column list on screen 28; it is reconfigured from the board rectangle every
     * time that screen is entered.
     */
    /**
     * Scroll layer for screen 29, passed to handleAction by sendStatsListAction.
     */
    /**
     * A third Layer object, grouped with statsView and statsOriginX and statsOriginY.
     */
    private static Layer statsLayer = new Layer(0, 0, 0);
    /**
     * Screen-space rectangle of screen 28's list as x, y, width, height; used both for pointer hit
     * tests and as the drawing clip.
     */
    private static int[] statsView = new int[4];
    /**
     * Top-left corner of the list cell; pointer positions are made relative to it before
     * statsLayer.itemAt looks up a row.
     */
    private static int statsOriginX;
    private static int statsOriginY;
    /**
     * Row currently pressed in screen 28's list, or -1 when none; reset on entry and after a row
     * is released.
     */
    static int trackIndex = -1;
    /**
     * Animation stage of screen 30, stepped the same way as statsStage.
     */
    private static int gridStage = -1;
    /**
     * Three rows of three values read from readRecordValue on screen 30; a value of 1 counts as
     * completed.
     */
    /**
     * Three separate rows of three ints, all zero; because each row is its own array, writing
     * squareStates[0][1] leaves the other rows untouched.
     */
    private static int[][] squareStates = new int[][]{new int[3], new int[3], new int[3]};
    /**
     * Cell id offsets for the three rows of screen 30, so cell base + rowOffsets[row] + column
     * addresses one square; row 1, column 2 with base 12 gives cell 25.
     */
    /**
     * The offsets rise in steps of 11, so row index 2 gives 2 × 11 = 22. The three entries match
     * the three rows of squareStates, so one row index is valid in both arrays.
     */
    private static int[] rowOffsets = new int[]{0, 11, 22};
    private static int mainMenuStage = -1;
    private static int pageCount = 0;
    private static int scrollStep = 0;
    static int scrollLimit = 0;
    private static int hoverSlot = 0;
    private static int dropTimer = 0;
    private static int rowSpacing = 0;
    /**
     * Four zero entries, fixed in length at four unless the field is given a new array.
     */
    private static int[] cellOffsets = new int[]{0, 0, 0, 0};
    private static int chainCount = 0;
    private static int chainTimer = 0;
    private static int queueLength = 0;
    static int stepCount = 0;
    private static int stepTimer = 0;
    private static int stepLimit = 0;
    /**
     * Looping animator for the boost bar, built in phase 0 of updateHudScreen and drawn in phase
     * 4.
     */
    /**
     * Null until an Animator is stored, as is backdropImage of type GameImage below.
     */
    private static Animator boostBarAnimator = null;
    private static int hudStage = -1;
    /**
     * Cleared when screen 21 receives how 17.
     */
    /**
     * Off-screen image that drawBuffer renders once and then blits on every later call.
     */
    private static GameImage backdropImage;
    private static boolean bufferReady = false;
    /**
     * MIDP gives Graphics no public constructor, so a usable one comes from a Canvas paint call or
     * from Image.getGraphics; this field stays null until one is stored here.
     */
    private static boolean exitRequested = false;
    private static int missionTallyStage = -1;
	/**
	 * Countdown lengths in milliseconds, set to 1300, 1900 and 2500 on setup so each countdown
	 * ends 600 ms after the one before it.
	 */
    /**
     * Three zero entries; indices 0 to 2 are valid.
     */
    private static int[] revealTimers = new int[]{0, 0, 0};
	/**
	 * Built on the first countdown setup and reused afterwards; each row holds the x and y offset
	 * of one icon.
	 */
    /**
     * Null at start, unlike the other offset tables, so both dimensions must be allocated before
     * use.
     */
    private static int[][] orbitOffsets = null;
    private static boolean revealDone = false;
	// 타겟 진행바 애니메이션
    private static int barRevealStart = 0;
	/**
	 * Full reveal length of the countdown bar in pixels, set on setup to
	 * barWidth * collectedTokens / 3.
	 */
    private static int barRevealWidth = 0;
    // 진행바 시작 위치
    private static int sprX = 0;
    private static int sprY = 0;
    private static int baseX2 = 0;
    // 진행바 총 너비
    private static int barWidth = 0;
    private static int remainingTime = 0;
    private static int totalTime = 0;
    // 완료 후 타이머
    private static int finishTimer = 0;
    private static int pageIndex = 0;
    private static int progressCount = 0;
    private static int boardX = 0;
    private static int boardY = 0;
    private static int progressDelta = 0;
    private static int progressTotal = 0;
    private static int progressEnd = 0;
    private static int baseX = 0;
    /**
     * Filled by getFrameBounds during setup; element 2 is read as the bar's right edge to size the
     * progress bar.
     */
    /**
     * Four zeros, one fresh array that is not shared with upgradeListView, carouselView, statsView or
     * rect.
     */
    private static int[] progressBarBounds = new int[]{0, 0, 0, 0};
    private static int animOffset = 0;
    private static int iconX1 = 0;
    private static int iconY1 = 0;
    private static int iconX2 = 0;
    private static int iconY2 = 0;
    private static int tallySlideX = 0;
    private static int tallySlideY = 0;
    private static int slideTarget = 0;
    private static int elapsedTicks2 = 0;
    /**
     * Uses -1 as the value for no selection.
     */
    /**
     * Unlike its neighbours, this index has package access, so other classes in the same package
     * can read or change it directly; it starts at -1 like the other indices.
     */
    static int selectedIndex = -1;
   /**
    * The two values put in for the '#' placeholders of a row description: the row's first
    * threshold and its second threshold.
    */
    /**
     * Two non-null entries, so String methods can be called on either slot before anything is
     * stored there.
     */
    private static String[] slotTexts = new String[]{"", ""};
    private static int currentMode = 0;
    private static int currentStage = -1;
    /**
     * Three pairs that survive screen 20's entry reset: they are copied out and written back as a
     * new array around resetItems and saveAllGoalProgress.
     */
	/**
	 * Three button bindings, each an item id into missionTable (-1 for none) and an encoded count that
	 * is read through decode.
	 */
	/**
	 * Target id and encoded value each slot should end up with; a slot whose id differs from its
	 * binding is the next one processed.
	 */
    /**
     * Column 0 of each row is compared with the item id in the matching slots row to decide
     * whether that slot is counted.
     */
    /**
     * Three pairs, each its own array starting at {-1, 0}; changing one pair leaves the others as
     * they were.
     */
    /**
     * Three pairs that each start as -1 with a zero second value; loadRecord fills them from slots
     * 189 to 194, and resetRecord restores this shape.
     */
    private static int[][] buttonBindings = new int[][]{new int[]{-1, 0}, new int[]{-1, 0}, new int[]{-1, 0}};
    /**
     * Three rows of four values preserved across screen 20's entry reset in the same way as
     * buttonBindings.
     */
	/**
	 * Per slot: target id or -1 when empty, encoded value, remaining count drained one unit per
	 * 200 ms, and a field that marks the slot owned when above zero.
	 */
    /**
     * Each row is one slot: [0] item id, with -1 meaning empty; [1] an encoded level read through
     * decodeField; [2] the points still to drain into the bar; [3] a pending count that forces the
     * slot to be shown.
     */
    /**
     * Three rows of four ints, each row starting as -1 followed by three zeros; the rows are
     * separate arrays, and valid row indices run from 0 to 2.
     */
    /**
     * loadRecord treats column 0 as an index and -1 as no entry; column 3 is a flag that is forced
     * to 0 when there is no entry.
     */
    private static int[][] slots = new int[][]{new int[]{-1, 0, 0, 0}, new int[]{-1, 0, 0, 0}, new int[]{-1, 0, 0, 0}};
	/**
	 * Index of the slot being drained, or -1 when findChangedSlot found none.
	 */
    private static int activeSlot = -1;
    private static int slotTimer = 0;
   /**
    * Slot of the queue head when it is not a bonus node; pendingSlot gets the slot when it is.
    */
    private static int focusSlot = -1;
    private static int pendingSlot = -1;
    private static boolean bonusActive2 = false;
    /**
     * Thirty-two entries; positions 25, 26 and 27 hold zero, so code that divides by an entry or
     * loops up to one must allow for zero at those indices.
     */
    private static int[] imageSizes = new int[]{3, 2, 4, 2, 6, 6, 5, 14, 14, 1, 3, 6, 13, 2, 8, 6, 6, 7, 7, 1, 13, 13, 13, 13, 13, 0, 0, 0, 13, 3, 2, 3};
    /**
     * Also 32 entries, every one 16, so a lookup gives the same value whatever the index. The
     * length has to stay equal to imageSizes for an index that is valid in one array to be valid
     * in the other.
     */
    private static int[] imageAlignments = new int[]{16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
    private static int lastSlot = 0;
    /**
     * Any nonzero value makes screen 7 set list item 19 of cell 2 to 34 instead of 18.
     */
    static int difficulty = 0;
   /**
    * Current goal-screen phase, -1 until setGoalsPhase first runs; updateGoalsScreen reads it every frame.
    */
    private static int goalsStage = -1;
    /**
     * The fourth Layer object, grouped with rect and the goalsOriginX and goalsOriginY pair.
     */
    private static Layer goalsLayer = new Layer(0, 0, 0);
    /**
     * Scratch buffer that getCellRect fills with left, top, right and bottom.
     */
    private static int[] rect = new int[4];
    private static int goalsOriginX;
    private static int goalsOriginY;
    private static int hoverIndex = -1;

   /**
    * Default ranking, replaced in onEvent event 0 by the table merged with the player's row.
    */
    /**
     * Nine labels; rowNames[i] pairs with rowStats[i], so the two arrays must keep the same
     * length.
     */
    private static String[] rowNames = new String[]{"A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08", "A09"};
   /**
    * Columns are rank, score and icon number; the icon is drawn as entry value icon + 11.
    */
    /**
     * Nine rows of three ints. The first column runs from 1 to 9, one more than the row index, so
     * rowNames[3] "A04" pairs with {4, 10, 3}. The second column falls from 10000 through 1000,
     * 100 and 10, then by one from 9 to 5; the third column is nonzero only in rows 1 to 3.
     */
    private static int[][] rowStats = new int[][]{new int[]{1, 10000, 0}, new int[]{2, 1000, 1}, new int[]{3, 100, 2}, new int[]{4, 10, 3}, new int[]{5, 9, 0}, new int[]{6, 8, 0}, new int[]{7, 7, 0}, new int[]{8, 6, 0}, new int[]{9, 5, 0}};

    /**
     * From here to the end no field has an initializer, so each starts at Java's default: 0 for
     * numbers, false for booleans and null for arrays, strings and objects.
     */
    static int scoreValue;
    private static int highScore;
    static int levelNumber;
    /**
     * Steps left in the phase 1 countdown, shown as frame 2 + livesLeft of sprite 22.
     */
    private static int livesLeft;
    static int comboCount;
    private static boolean comboActive;
    static int bonusPoints;
    private static int coinComboTimer;
    /**
     * Unlike the four Layer fields above, this one is null until assigned, as are bonusBounds and
     * the popup and prompt Layer and bounds fields below.
     */
    private static Layer bonusLayer;
    private static int[] bonusBounds;
    private static int bonusOriginX;
    private static int bonusOriginY;
    private static int popupIndex;
    private static int popupTimer;
    private static Layer popupLayer;
    private static int[] popupBounds;
    private static int popupOriginX;
    private static int popupOriginY;
    private static int popupWidth;
    private static int popupHeight;
    private static int textOffsetX;
    private static int textOffsetY;
    private static int textScroll;
    private static int textLines;
    private static boolean textShown;
    private static int blinkTimer;
    private static int blinkPeriod;
    private static boolean blinkOn;
    private static int promptIndex;
    private static boolean promptShown;
    private static boolean confirmPending;
    private static boolean cancelPending;
    private static String promptText;
    private static int promptState;
    private static Layer promptLayer;
    private static int[] promptBounds;
    private static int promptOriginX;
    private static int promptOriginY;
    private static int listCount;
    /**
     * These list arrays are all null until allocated; an index shared across them needs every one
     * allocated at least that long.
     */
    private static int[] listValues;
    private static int[] listFlags;
    private static String[] listTitles;
    private static String[] listLabels;
    private static String[] listDescriptions;
    /**
     * Parallel item arrays, null at start; screenSlotCount and itemSelection begin at 0, so index 0 is
     * not held back by a -1 sentinel the way the fields near the top are.
     */
    private static int[] itemPrices;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    private static int[] itemIcons;
    private static int[] itemTypes;
    /**
     * A level of -1 means the item is not owned. Spawn choices and getBoostMultiplierBonus branch on
     * that value.
     */
    /**
     * Current stage of each upgrade row, indexing the second level of itemSlots.
     */
    private static int[] itemLevels;
    static int screenSlotCount;
    private static int itemSelection;
    private static int[] itemOwned;
    private static boolean shopOpen;
    private static boolean shopDirty;
    private static int shopScroll;
    private static int shopRow;
    private static int shopColumn;
    private static int shopRows;
    private static int shopColumns;
    private static int shopCellWidth;
    private static int shopCellHeight;
    private static int shopOriginX;
    private static int shopOriginY;
    /**
     * Null until allocated; the shopRows and shopColumns counts beside it start at 0 and do not
     * size the table by themselves.
     */
    private static int[][] shopCells;
    private static Layer shopLayer;
    private static int[] shopBounds;
    private static int shopLayerX;
    private static int shopLayerY;
    private static int infoIndex;
    private static int infoTimer;
    /**
     * A jagged String table, null at start; each inner page array needs its own allocation.
     */
    private static String[][] infoPages;
    private static int infoPage;
    private static int infoPageCount;
    private static String infoTitle;
    private static int infoScroll;
    private static boolean infoVisible;
    private static int helpPage;
    private static int helpPageCount;
    private static String helpTitle;
    private static String helpText;
    private static int[] helpLineOffsets;
    private static int helpLineCount;
    private static int helpScroll;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuItemCount;
    private static int[] menuItemIds;
    static int menuCursor;
    private static boolean[] menuEnabled;
    private static boolean[] menuVisible;
    private static boolean[] menuHighlighted;
    private static int[] menuOffsets;
    /**
     * Null like the other menu arrays; every row of this two-dimensional table must be created
     * separately once the outer array exists.
     */
    private static int[][] menuRects;
    private static int[] menuIcons;
    private static int[] menuLabels;
    static boolean menuLocked;
    private static int menuAnimTimer;
    private static int[][] menuLayouts;
    private static String[] menuTexts;
    private static String[] menuHints;
    private static String titleText;
    private static String subtitleText;
    private static int titleX;
    private static int titleY;
    /**
     * Sound and music flags default to false, so nothing here counts as enabled until it is
     * assigned. soundEnabled, musicEnabled, currentTrack and pendingSound have package access,
     * while the rest stay private.
     */
    static boolean soundEnabled;
    private static boolean soundLoaded;
    private static boolean musicLoaded;
    static boolean musicEnabled;
    static boolean vibrationEnabled;
    private static int volumeLevel;
    static int currentTrack;
    private static int trackTimer;
    private static int trackLength;
    static int pendingSound;
    private static int[] soundIds;
    private static int[] soundPriorities;
    private static String[] soundFiles;
    private static int[] spriteIds;
    private static int[] spriteFrames;
    private static int[] spriteX;
    private static int[] spriteY;
    private static int[] spriteFlags;
    private static RenderBase[] spriteImages;
    private static int[] iconIds;
    private static RenderBase[] iconImages;
    private static int[] iconXs;
    private static int[] iconYs;
    private static int[] animatorIds;
    private static Animator[] animators;
    private static RenderBase[] effectImages;
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectFrames;
    private static Animator[] effectAnimators;
    private static int effectCount;
    /**
     * Null until an Actor array is stored; actorCount and playerIndex start at 0 rather than at a
     * -1 sentinel.
     */
    static Actor[] actors;
    static int actorCount;
    static int playerIndex;
    private static int playerState;
    static int playerX;
    private static int playerVelocityX;
    static int playerY;
    static int playerVelocityY;
    static int playerWidth;
    static int playerHeight;
    static int playerDirection;
    private static int playerFrame;
    static int playerHealth;
    static int playerMaxHealth;
    static int playerScore;
    private static int playerTimer;
    /**
     * Camera positions and targets all start at 0; cameraX, cameraY and cameraTargetY have package
     * access, while cameraTargetX is private.
     */
    static int cameraX;
    private static int cameraTargetX;
    static int cameraY;
    static int cameraTargetY;
    private static GameImage[] tileImages;
    static GameImage[][] tileImageSets;
    private static GameImage backgroundImage;
    static GameImage[] layerImages;
    private static int backgroundX;
    private static int backgroundY;
    static int mapWidth;
    static int mapHeight;
    static int tileWidth;
    static int tileHeight;
    /**
     * A byte, so it holds only values from -128 to 127.
     */
    static byte mapType;
    static int mapColumns;
    static int mapRows;
    static int mapLayerCount;
    private static int viewColumns;
    private static int viewRows;
    private static int viewStartColumn;
    private static int viewStartRow;
    private static int[][] tileProperties;
    private static int[] tileFlags;
    static int[] tileAnimations;
    /**
     * Three-dimensional short table, null at start; shorts hold -32768 to 32767, so tile numbers
     * stored here must fit that range.
     */
    static short[][][] mapLayers;
    private static short[][] collisionMap;
    static short[][] objectMap;
    static boolean[] layerVisible;
    private static byte[][] mapData;
    private static int mapDataLength;
    private static int[] spawnPoints;
    private static int[][] spawnData;
    private static byte[] rawLevelData;
    private static int rawLevelOffset;
    static int[] enemyTypes;
    private static int enemyCount;
    static int[] enemyStates;
    static Actor levelTableActor;
    static boolean levelLoaded;
    /**
     * Holds the id of the screen being handled, so findSlotIndex(currentScreenId) inside a branch
     * always refers to that screen.
     */
    /**
     * Holds the encoded value of the slot locked and pinned at setup, which findSlotIndex turns
     * into a slot index.
     */
    static int currentScreenId;
    private static int levelTimer;
    private static int[] levelGoals;
    private static int[] levelProgress;
    static int levelState;
    private static int levelSubState;
    private static int levelPhaseTimer;
    /**
     * Screen sizes are 0 until assigned, and an integer division by any of them before then throws
     * ArithmeticException.
     */
    static int headerHeight;
    private static int footerHeight;
    static boolean fullScreen;
    private static int orientation;
    static boolean landscape;
    static int DEFAULT_SPEED;
    static boolean scrollLocked;
    static int scrollX;
    static int scrollY;
    private static int scrollSpeedX;
    private static int scrollSpeedY;
    static boolean shakeActive;
    private static int shakeTimer;
    private static int shakeOffsetX;
    private static int shakeOffsetY;
    private static int shakeStrength;
    private static int fadeLevel;
    private static int fadeStep;
    static int[][] pathPoints;
    private static short[][] pathData;
    private static boolean pathReady;
    private static int[] pathLengths;
    /**
     * Both tile stores are null; tileCells needs its outer, middle and inner arrays allocated
     * before a SpriteBank can be placed.
     */
    private static SpriteBank[] tiles;
    private static SpriteBank[][][] tileCells;
    static int gridColumns;
    static int gridRows;
    private static int gridOffsetX;
    private static int gridOffsetY;
    private static int gridCellSize;
    static int selectedColumn;
    private static int hoverColumn;
    static int selectedRow;
    private static int hoverRow;
    private static int framePressY;
    static int dragStartY;
    static int dragY;
    static int dragDistance;
    static boolean dragging;
    private static boolean dragCancelled;
    private static int dragTimer;
    /**
     * Touch point compared against a button's frame bounds to decide whether an active button is
     * drawn pressed.
     */
    /**
     * Touch coordinates and timers start at 0, which cannot be told apart from a real touch at the
     * origin without another flag.
     */
    static int touchX;
    private static int touchY;
    private static int framePointerX;
    private static int touchStartY;
    private static int touchEndX;
    private static int touchEndY;
    private static int touchTimer;
    private static int touchCount;
    static int TOUCH_THRESHOLD;
    private static int swipeDirection;
    private static int swipeDistance;
    static int SWIPE_THRESHOLD;
    static int keyCode;
    private static int lastKeyCode;
    private static int keyRepeatTimer;
    /**
     * keyStates and keyPressed are public, so any class may replace these arrays or write into
     * them; both are null until allocated.
     */
    public static int[] keyStates;
    public static int[] keyPressed;
    private static int keyMask;
    /**
     * Held as ints, so at most 32 distinct single-bit key flags fit in each.
     */
    static int pressedKeys;
    static int releasedKeys;
    static int KEY_REPEAT_DELAY;
    /**
     * Null until allocated; animationLoops, animationTimers and the other animation arrays below
     * must share its first-dimension length for one index to serve all of them.
     */
    private static int[][][] animationFrameSets;
    private static boolean[] animationLoops;
    static int animationIndex;
    static boolean animationPlaying;
    private static int[] animationTimers;
    private static int[] animationDurations;
    private static int animationCount;
    private static int[] animationStates;
    static boolean loadingDone;
    private static boolean loadingStarted;
    private static boolean loadingFailed;
    private static int loadingStep;
    private static int loadingTotal;
    private static int loadingProgress;
    private static int loadingBarX;
    private static int loadingBarY;
    static int loadingBarWidth;
    private static boolean loadingTextVisible;
    private static String loadingText;
    private static int loadingTextX;
    private static int loadingTextY;
    static int LOADING_STEPS;
    /**
     * The Animator and SoundPlayer fields are null until objects are stored, so each use must
     * follow that assignment.
     */
    static Animator loadingAnimator;
    static Animator cursorAnimator;
    static SoundPlayer soundPlayer;
    static SoundPlayer musicPlayer;
    private static Actor textTableActor;
    private static int[][] textRanges;
    private static int[] textOffsets;
    static int[] COLOR_PALETTE;
    private static int[] colorIndices;
    private static int colorCount;
    private static int[][] gradientColors;
    private static int[] gradientSteps;
    private static int[] fontWidths;
    private static int[] fontHeights;
    private static int fontHeight;
    private static int fontSpacing;
    private static int lineHeight;
    private static int textColor;
    private static int shadowColor;
    private static int highlightColor;
    private static int backgroundColor;
    private static int borderColor;
    private static int selectionColor;
    /**
     * Press and current pointer positions latched at frame start: framePressX takes pressX, framePressY
     * takes pressY, framePointerX takes currentX, framePointerY takes currentY.
     */
    /**
     * Clip values start at 0, with clipEnabled false and redrawAll false.
     */
    static int framePressX;
    static int clipY;
    static int clipWidth = RenderUtil.screenWidth;
    private static int clipHeight;
    private static int clipDepth;
    static int drawOffsetX;
    private static int drawOffsetY;
    static boolean clipEnabled;
    static boolean redrawAll;
    private static int dirtyX;
    private static int dirtyY;
    private static int dirtyWidth;
    private static int dirtyHeight;
    private static int dirtyCount;
    private static int repaintDelay;
    private static int repaintTimer;
    /**
     * gameState, previousGameState and nextGameState all start at 0, unlike previousState,
     * nextState and activeState above, which start at -1.
     */
    static int gameState;
    static int previousGameState;
    static int nextGameState;
    static boolean stateChanged;
    static boolean stateInitialized;
    static boolean stateLocked;
    /**
     * Tick counter for the state machine: states 0 and 1 each advance once it reaches 30, and
     * entering state 1 resets it to 0, so state 1 lasts 30 update ticks.
     */
    /**
     * Starts at -1 and is shared by the exploit and map screens; only setExploitState(1) and
     * setMapState(1) reset it to 0.
     */
    static int stateTimer = -1;
    private static int stateTimeout;
    private static int transitionTimer;
    private static int transitionType;
    private static int transitionStep;
    private static int transitionLength;
    private static int dialogIndex;
    private static int dialogLine;
    private static int dialogLineCount;
    private static int dialogCharIndex;
    private static int dialogCharTimer;
    private static int dialogSpeed;
    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    /**
     * The dialog height, result and type are public and can be changed from any class; the other
     * dialog fields stay private.
     */
    public static int dialogHeight;
    public static int dialogResult;
    public static int dialogType;
    private static int rewardType;
    private static int rewardAmount;
    private static int rewardTimer;
    private static int rewardX;
    private static int rewardY;
    public static int coinCount;
    private static int gemCount;
    private static int starCount;
    /**
     * Public, and it starts at 0 like the private coin, gem and star counts.
     */
    public static int totalStars;
    /**
     * Clamped by screen 18 to 0 through groupCount - 1.
     */
    static int missionIndex;
    private static int missionProgress;
    private static int missionTarget;
    private static int missionReward;
    private static int missionTimer;
    private static int missionCount;
    /**
     * Public and false at start, while missionFailed stays private.
     */
    public static boolean missionComplete;
    private static boolean missionFailed;
    static boolean tutorialActive;
    static boolean tutorialShown;
    private static boolean tutorialBlocking;
    private static boolean hintVisible;
    private static boolean hintShown;
    private static boolean pauseMenuOpen;
    private static boolean optionsOpen;
    static boolean gamePaused;
    private static boolean gameOver;
    private static boolean gameWon;
    static boolean gameStarted;
    private static boolean resumePending;
    private static boolean savePending;
    static boolean saveLoaded;
    /**
     * False until assigned, as are launchCount and playCount at 0.
     */
    static boolean firstLaunch;
    static int launchCount;
    static int playCount;
    private static boolean ratingShown;
    private static boolean ratingPending;
    private static int rewardIndex;
    private static int rewardCount;
    private static int rewardStep;
    private static int rewardFrame;
    private static int[] rewardValues;
    private static int unlockCount;
    private static int[] unlockedItems;
    /**
     * Null arrays of RenderBase and ScanlineRenderer; frameRects has package access and must be
     * allocated along with them.
     */
    static RenderBase[] backgroundSprites;
    static ScanlineRenderer[] frames;
    static int[][] frameRects;
    private static int[][][] frameSequences;
    private static int[][] frameOffsets;
    private static int[][] frameDurations;
    private static int[][] frameAnchors;
    private static int[][] frameFlags;
    private static int[] frameCounts;
    private static int[][] moduleRects;
    private static int[][] moduleOffsets;
    private static int[][] moduleFlags;
    private static int[][] collisionRects;
    private static int[][] attackRects;
    private static int[] moduleCounts;
    private static boolean[] moduleLoaded;
    /**
     * The particle arrays start null, and particleLimit starts at 0 until it is assigned.
     */
    private static QueueNode[] particles;
    private static int[][] particlePositions;
    private static int[][] particleVelocities;
    private static int[][] particleColors;
    private static int[][] particleLifetimes;
    private static int[][] particleSizes;
    private static int[][] particleFrames;
    private static int particleCount;
    private static int particleLimit;
    private static boolean particlesEnabled;
    private static boolean particlesPaused;
    private static int emitterX;
    private static int emitterY;
    private static int emitterRate;
    private static int emitterTimer;
    private static int emitterType;
    private static int emitterSpread;
    private static int emitterLife;
    /**
     * Null until assigned, like every String field from here down.
     */
    private static String versionText;
    private static int[] digitWidths;
    private static int[] digitOffsets;
    private static int[] scoreDigits;
    private static int scoreDigitCount;
    private static boolean scoreChanged;
	/**
	 * The HUD values that ease toward score and coins while transitionTimer runs.
	 */
    private static int displayedScore;
    private static boolean newHighScore;
    static boolean recordSaved;
    private static boolean recordLoaded;
    private static boolean recordChanged;
    private static boolean recordPending;
    private static int recordStoreSize;
    /**
     * The record that the short accessors (readRecordValue, storeIntField, writeLong, saveRecord)
     * work on.
     */
    private static int recordIndex;
    private static int[] recordValues;
    private static int recordCount;
    private static boolean settingsLoaded;
    /**
     * A long at 0, unlike frameStartTime, which reads the clock during initialization.
     */
    private static long lastSaveTime;
    private static boolean autoSave;
    private static boolean saveFailed;
    private static int saveRetries;
    private static boolean saveInProgress;
    private static int gridX;
    private static int gridY;
    private static int gridWidth;
    private static int gridHeight;
    private static int gridSpacing;
    private static int boardColumns;
    private static int boardRows;
    private static int boardCellWidth;
    private static int boardCellHeight;
    private static int boardOffsetX;
    private static int boardOffsetY;
    private static int matchCount;
    private static int matchTimer;
    private static int matchScore;
    private static int movesLeft;
    private static int movesUsed;
    static int targetScore;
    private static int nearDepthDefault;
    private static int timeLeft;
    private static int timeBonus;
    private static int starThreshold1;
    private static int starThreshold2;
    private static int starThreshold3;
    private static int resultStars;
    private static int resultTimer;
    private static boolean resultShown;
    private static int resultScore;
    private static int resultBonus;
    private static int resultCoins;
    private static int resultIndex;
    private static int resultPage;
    private static String[][] resultTexts;
    private static boolean resultSaved;
    private static int achievementIndex;
    private static String[] achievementNames;
    private static boolean achievementUnlocked;
    private static boolean[] slotActive;
    private static int[][] achievementProgress;
    /**
     * Starts at 0 rather than at a clock reading, so a duration worked out from it before
     * assignment counts from the epoch.
     */
    private static long sessionStartTime;
    private static long sessionDuration;
    private static boolean sessionActive;
    private static int sessionCount;
    private static boolean idleActive;
    private static int idleTimer;
    private static int idleLimit;
    static boolean demoMode;
    private static int demoTimer;
    /**
     * Public and false by default; showFps and showBounds are private and also start false.
     */
    public static boolean debugMode;
    private static boolean showFps;
    private static boolean showBounds;
    private static int fpsValue;
    /**
     * A jagged byte table, null at start; each inner array can have its own length.
     */
    private static byte[][] resourceData;
    private static int resourceCount;
    private static int resourceIndex;
    private static int resourceOffset;
    private static int resourceSize;
    private static int chunkIndex;
    private static int chunkCount;
    private static int chunkOffset;
    private static int chunkSize;
    private static int imageIndex;
    private static int imageCount;
    private static int imageWidth;
    private static int imageHeight;
    private static int imageX;
    private static int imageY;
    private static int paletteIndex;
    private static int paletteCount;
    private static int paletteOffset;
    private static int frameIndex;
    private static int frameTotal;
    private static int frameWidth;
    private static int frameHeight;
    static int animIndex;
    private static int animCount;
    static int animFrame;
    static int animTimer;
    private static int animSpeed;
    private static int animX;
    private static int animY;
    /**
     * Public, while the other animation fields around it are private.
     */
    public static int animState;
    static int layoutX;
    static int layoutY;
    static int layoutWidth;
    static int layoutHeight;
    private static int layoutColumns;
    private static int layoutRowCount;
    private static int layoutSpacing;
    private static int layoutPadding;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int panelState;
    private static int panelTimer;
    private static int buttonIndex;
    private static int buttonCount;
    private static int buttonX;
    private static int buttonY;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int buttonState;
    /**
     * A long at 0 until a time is stored; frameTime, targetFps and the other timing ints also
     * start at 0.
     */
    private static long lastFrameTime;
    private static int frameTime;
    private static int frameSkip;
    private static int updateCount;
    private static int renderCount;
    static int tickCount = 0;
    private static int tickRate;
    private static int sleepTime;
    private static int targetFps;
    private static int measuredFps;
    private static int fpsCounter;
    private static int fpsTimer;
    /**
     * Three-dimensional short tables for levels, each null until allocated.
     */
    private static short[][][] levelLayouts;
    private static short[][][] levelObjects;
    private static int[] levelSizes;
    private static short[][] levelHeaders;
    private static String[][] levelNames;
    private static int worldIndex;
    private static int worldCount;
    /**
     * Public array of RenderBase, null at start, so any class can store or replace it.
     */
    public static RenderBase[] worldImages;
    private static int worldPage;
    private static int[] worldUnlocks;
    private static int[] worldStars;
    private static int worldScroll;
    private static GameImage[] worldIcons;
    private static String worldTitle;
    private static int worldTitleX;
    private static int worldTitleY;
    private static boolean worldChanged;
    private static int[] languageIds;
    private static int[] languageOffsets;
    private static String[] languageNames;
    private static int[] stringOffsets;
    private static int[] stringLengths;
    private static int[] stringIds;
    private static int languageIndex;
    /**
     * Has package access and starts at 0; the language arrays beside it are null.
     */
    static int languageCount;
    private static int stringCount;
    /**
     * Button and prompt strings are null until assigned, so joining or measuring one first throws
     * NullPointerException.
     */
    private static String okText;
    private static String backText;
    private static String yesText;
    private static String noText;
    private static String continueText;
    private static String pauseText;
    private static String exitText;
    private static String[][] messageTexts;
    private static boolean messageVisible;
    private static String messageTitle;
    private static String messageBody;
    private static String messageFooter;
    private static int messageX;
    private static int messageY;
    private static int messageWidth;
    private static int messageHeight;
    private static boolean messageConfirm;
    private static int messageResult;
    private static int messageTimer;
    private static int messageType;
    /**
     * Store and purchase flags all start false, and storeIndex and purchaseIndex start at 0.
     */
    private static boolean storeAvailable;
    private static boolean storeOpen;
    private static boolean storeBusy;
    private static int storeIndex;
    private static String storeText;
    private static int storeState;
    private static boolean purchasePending;
    private static int purchaseIndex;
    private static boolean purchaseDone;
    private static boolean purchaseFailed;
    private static boolean purchaseRestored;
    private static String purchaseMessage;
    private static boolean exitConfirm;
    private static boolean exitShown;
    private static boolean suspendPending;
    /**
     * A long at 0 until a suspend time is recorded.
     */
    private static long suspendTime;
    private static boolean resumed;
    private static boolean suspended = false;
    private static boolean focusLost;
    private static int resumeTimer;
    private static boolean backgroundDrawn;
    private static boolean overlayDrawn;
    private static int overlayAlpha;
    private static int overlayColor;
    private static int overlayTimer;
    /**
     * The overlay text starts null, and overlayAlpha and overlayColor start at 0.
     */
    private static String overlayText;

/*
 * Sets up the game's shared static state in one static initializer and offers a single helper that
 * requests a state change. The state includes menu cursors, a 30-slot pool of floating effects
 * kept in parallel arrays, an image grid, HUD and bonus counters, and an on-screen keyboard. It
 * also lays out a save record's slot indices and size. Screen-dependent values are scaled from
 * Bounds and RenderUtil.unitScale, so those must be ready before this class is first touched.
 * Everything is static, so any code that reads these fields shares one copy, and changeState only
 * raises flags for a later frame to act on.
 */

/**
 * Many names assigned in the static block (lastCode, sprites, keyboardLayouts, among others) are
 * not declared here and resolve to members reachable through RenderUtil or FrameBounds.
 */
    /** Save slots the static block numbers; they keep the record's layout. */
    private static int idxRank, idxBestCombo, idxTotalScore, idxPlayTime, idxLastMode, idxLastGift, idxSessionStart;
   /**
    * Holds the number of ranking rows built in onEvent; setRankingStage loops up to it, and event 4
    * falls back to it as the row index.
    */
    private static int initialLives;

   /**
    * Index in rowStats and rowNames of the player's own row.
    */
    /**
     * Entry that buildRankingList scrolls into the middle of the view; -1 means there is none.
     */
    private static int pendingSlot2;

    static int gameMode;


    private static int dropCount;

    private static boolean paused4;

    static int bonusCount;

    private static int rankingStage;

    /**
     * The ranking, credits, payout and help-page lists each form the same group: a Layer point, a four-entry int
     * history, and one or two index fields that start at -1. Keep each group's arrays at length 4
     * together.
     */
    private static Layer rankingLayer;
    /**
     * Clip rectangle of the layer-43 view as x, y, width and height, filled by buildRankingList.
     */
    private static int[] rankingView;
    private static int focusIndex;
    private static int creditsStage;

    private static Layer creditsLayer;
    /**
     * Clip rectangle of the layer-47 text view as x, y, width and height; touches outside it are
     * ignored and drawing is clipped to it.
     */
    private static int[] creditsView;
    /**
     * Line under the finger during a touch, or -1 when none.
     */
    private static int pressedCreditsLine;
    private static int listCursor;

    /**
     * Frames left before the store page opens; while positive, key handling on the game screen is
     * ignored.
     */
    private static int delayFrames;

    /**
     * Milliseconds left in the current countdown step; each step lasts 1000.
     */
    private static int comboLevel;
    /**
     * Game screen phase: 1 runs the countdown, 2 resumes the level, other values do nothing per
     * frame.
     */
    private static int pauseStage;

    /**
     * Cleared together with busyTicks whenever one of the message screens opens, closes or is
     * dismissed.
     */
    private static boolean busy2;

    private static int busyTicks;

    private static boolean hasExtraRows;
    /**
     * Chooses the path for screen 56: true exchanges one balance for the other, false starts a
     * store purchase.
     */
    private static boolean hasMessage;

    /**
     * Either "Cash" or another currency; decides which balance is charged and which is credited in
     * an exchange.
     */
    /**
     * Starts as the label "Cash" and is only replaced by code that assigns it later.
     */
    private static String currency;

    /**
     * Current phase of the timed sequence in stage 2, always stored by setPhase4 (0, then 1, then
     * 2).
     */
    private static int payoutIndex;
    private static Layer payoutPoint;
    /**
     * Clip and touch rectangle of the list as {x, y, width, height}, filled at the end of
     * layoutAllRows.
     */
    private static int[] payoutHistory;

    /**
     * Row last hit by the pointer, or -1 when none; reset by layoutAllRows and after a released
     * drag.
     */
    /**
     * Row index for screen 56; itemIds2, itemCurrencies, itemQuantity, itemPrice and itemSpriteId
     * are all indexed by it.
     */
    private static int cashRow;
    private static int codeState;
    private static int codeLength;
    /**
     * Digit buffer for the code screen. getEnteredCode reads its whole length, and codeDigitCount
     * is the number of positions filled in the current entry.
     */
    /**
     * Five digits, all starting at 0, with codeLength counting how many have been entered; 0 means
     * none.
     */
    private static int[] codeDigits;
    private static boolean autoAdvance;
    private static boolean inventoryOpen;
    private static int coinState;

    private static int dialogIcon;

    private static int exploitState;

    private static int clickIndex;

    private static int dragIndex;
    private static int dragOffset;

    /**
     * One row per help topic: column 0 holds the page count and column 1 the first string id of
     * its pages (2048 and up: slot 1 of the strings).
     */
    private static int[][] helpTopics;

    private static Layer helpPagesLayer;
    /**
     * Map clipping area stored as x, y, width and height, unlike rect, which holds left, top,
     * right and bottom.
     */
    private static int[] helpPagesView;
    private static int focusItem;
    /**
     * Two string tables, one per slot; a string is found by slot and by its id masked to the range
     * 0 to 2047.
     */
    private static String[][] entries;

    /** The inbox's gift rows, layout 64, which do not scroll: the Layer hands handleAction 0, 0. */
    private static Layer giftLayer;
    private static int giftRow;
    private static int labelCursor;
    private static String giftType;
    private static int giftAmount;

    private static int settingsState;
    private static int optionsState;
    /**
     * Maps display positions to slots rows; collectSlots writes it, and it must have room for
     * three entries.
     */
    private static int[] slotOrder;
    static int slotCount;
    private static int trioCount;

    private static int resultsTallyStage;
    private static int inputScreenFilter;
    private static int slotLimit;

    private static int[] slotScreenIds;

    private static boolean[] slotWasActive;
    private static boolean[] slotShown;

    /**
     * Per-slot animation state; slots 48 to 50 are used by the pulse and slide ticks, and 1 means
     * the value is still halving.
     */
    private static int[] slotStates;
    /**
     * Per-entry value rows; column 3 of rows 21, 22 and 47 is used as a millisecond input lock
     * that counts down to zero.
     */
    private static int[][] slotData;
    private static int[] slotFlags;
    private static int[] slotActivations;

    /**
     * While actionRequested is set, retries grows by one per frame; the exit (requestExit) runs on
     * the frame where retries reaches 13.
     */
    private static boolean actionRequested;
    private static int retries;

    private static String currentTitle;
    private static String currentText;

    /**
     * Flags A, B and C are toggled by screen 18's buttons 10, 11 and 12 and shown as ENABLED or
     * disabled in its cells 3, 6 and 7.
     */
    static boolean debugFlagA;

    private static boolean debugFlagB;

    private static boolean fixedEnvironmentEnabled;

    static boolean speedOverride;

    private static boolean fogEnabled;

    /**
     * Index stepped by screen 18's buttons 13 and 38 and clamped to 0 through cellTotal - 1; if
     * cellTotal is 0 the upper clamp yields -1 until a decrement lifts it back to 0.
     */
    private static int pressTicks;


    /**
     * Clamped by screen 18 to 0 through gridRows - 1.
     */
    private static int fixedLevel;

    /**
     * Clamped by screen 18 to 0 through 2.
     */
    private static int fixedEnvironment;

    /**
     * Stepped by 50 per press on screen 19 and shown there in place of player.runSpeed while
     * speedOverride is set.
     */
    static int overrideSpeed;

	/**
	 * The effect arrays run in parallel over 30 floating-text entries. Positions carry 8
	 * fractional bits in a 480-by-800 layout space, velocities are in layout units per second, and
	 * life and delay count down in frame-time units.
	 */
    /**
     * The effect* and slot* arrays from here down are parallel: one effect index i addresses
     * effectLife[i], effectX[i], effectSprite[i] and so on. Every one of them is sized 30 in the
     * static block, and they must stay the same length.
     */
    private static int[] effectLife;

    private static int[] effectDelay;

    private static String[] effectLabel;



    private static int[] effectMinY;

    private static int[] effectVelX;

    private static int[] effectVelY;

    private static RenderBase[] effectSprite;

    private static int[] effectColor;

    private static RenderBase[] effectIconA;

    private static int[] effectFrameA;

    private static int[] slotRight;

    private static int[] slotTop;

    private static Animator[] effectAnimA;

    private static RenderBase[] effectIconB;

    private static int[] effectFrameB;

    private static int[] slotPhase;

    private static int[] slotDelay;

    private static Animator[] effectAnimB;

    private static GameImage[] drawQueue;

    /**
     * Scaled row images indexed by [color][width step]; the mode 4 path picks the step from the
     * span width and caps it at 162, so each grid[color] needs at least 163 entries.
     */
    /**
     * Per source image, 163 strip images built by buildTileCache, one for each width 50, 54, ...,
     * 698; null until built and again after clearTileCache.
     */
    static GameImage[][] grid;

    /**
     * Scaled column images indexed by height step; the mode 8 path caps the step at 90, so at
     * least 91 entries are needed.
     */
    static GameImage[] buttons2;
    static GameImage[] imagePool;
    static RenderBase[] levelSprites;
    static int musicVolume;

    private static int gridCols;


    private static int gridDepth;

    private static short[][] blockShapes;

    static int[] cellSizes;

    static boolean paused = false;

    private static int leftMargin;

    /**
     * A static final with no initializer here, so the static block must assign it exactly once;
     * the same holds for FRAME_LIMIT, projectionCenterX, bannerWidth and bottomY2.
     */
    static final int MAX_RECORDS;

    static boolean isDirty;
    private static int cellMinX;
    private static int cellMinY;
    private static int cellMaxX;
    private static int cellMaxY;

    private static int hudMaxA;
    private static int boostTimer;
    private static int boostMaxA;
    private static int boostMin;

    private static int shakeX;
    private static int seventhHit;

    static int[][] colorCodes;

    private static boolean loadingFlag;

    /**
     * Environment order that spawnObjects steps through; orderIndex points into it and wraps to 0 at the
     * end, and currentEnvironment always holds cycleOrder[orderIndex] after a step.
     */
    private static int[] cycleOrder;

    private static int maxPoints;

    static final int FRAME_LIMIT;


    /**
     * Column offset added to every projected x.
     */
    static final int projectionCenterX;

    /**
     * Serves throughout as the near-plane depth: vertices with smaller z are clipped to it, and it
     * is used as a divisor when projecting clipped points, so it must be non-zero.
     */
    static int nearPlaneDepth;

    private static int nearDepthClose;

    public static int[] animationFrames;

    public static int[] cellYs;

    static final int bannerWidth;

    /**
     * animFrames[layer] is a list of strips, each {sprite id, or negative for none, frame, y
     * offset below the horizon, horizontal scroll factor}, read by drawLayer.
     */
    /**
     * animFrames and animFlags both have three entries and are read by the same index, and
     * activeAnim starts at -1 for none.
     */
    private static int[][][] animFrames;

    private static boolean[] animFlags;

    static int activeAnim;

    static boolean animStarted;

    /**
     * polygonXs holds x and polygonYs holds y of each collected point; the same index in both arrays
     * describes one point.
     */
    /**
     * Scratch vertex buffer for drawTriangle. polygonPointCount is reset to 0 at the start of each
     * clip and read after each batch of add calls to choose how the polygon is drawn.
     */
    private static int[] polygonXs;

    private static int[] polygonYs;

    /**
     * Count of stored points; every add writes at this index and then increments it without a
     * bounds check, so both arrays need room for every point added.
     */
    private static int polygonPointCount;

    static boolean autoRepeat;

    private static boolean chatEnabled;
    private static boolean exitRequested2;

    private static int colorIndex;

    private static int seedValue;

    static final int bottomY2;

    static Cursor leftCursor;

    static Cursor bottomMenu;

    static Actor overlay;
    private static int[][] pattern;

    private static int[] flagArray;

    static int[] defaultSlotValues = new int[3];

    private static int[] hudOrder;

    private static int hudTicks;

    private static int[][] bucketTable;

    private static int[] bucketSizes;

    private static int[] bucketKinds;

    private static int[] bucketLimits;

    private static int hudScaleA;
    private static int hudTargetA;
    private static int hudBaseA;

    private static int hudScaleB;
    private static int hudTargetB;
    private static int hudBaseB;


    private static int stepI;

    static int hiScore;

    static int energy;


    private static int bonusA;

    private static int bonusB;

    static int lastKey = -1;

    private static int coinRate;

    static boolean blinking;

    static boolean bonusVisible;


    static int coinCombo;

    private static int goalScore;

    private static int hintA;

    private static int hintB;

    private static int hintC;

    private static int hintD;

    static int selectedVehicle;

    static int carColor;

    static int carLevel;

    static boolean autoPlay;

    static boolean abortRequested;

    static boolean bonusMode;

    private static int bonusGameTimer;

    private static int lastSelected;
    private static int delayedTrack;
    private static int delayedSound;

    private static boolean pendingSave;
    /**
     * Gate for the wall, floor, row and column paths; while it is false those modes return without
     * drawing.
     */
    static boolean spansEnabled;

    /**
     * Gate for the filled-triangle path (no mode bit set).
     */
    static boolean trianglesEnabled;

    /**
     * Master switch for drawCells: while false, no layer is drawn at all.
     */
    private static boolean cellsEnabled;
    private static boolean layersEnabled;
    static boolean animEnabled;
    private static boolean fullscreen;

    private static boolean dialogOpen;

    static boolean musicOn;
    private static boolean musicOn2;

    private static boolean spanShadingEnabled;

    static boolean animating;

    private static boolean helpShown;

    private static boolean loadEnabled;

    static boolean countTriangles;

    static boolean countSpans;

    /**
     * spanCount and triangleCount are shown unformatted in cells 4 and 5 of screen 18.
     */
    /**
     * Incremented once per wall or floor drawn, only while countSpans is set.
     */
    static int spanCount = 0;

    /**
     * Incremented once per triangle drawn without near-plane splitting, only while countTriangles is
     * set.
     */
    static int triangleCount;

    private static boolean cameraFollow;

    private static boolean cameraLocked;

    private static int activeCount2;

    private static int slotRow;
    private static int hintFlagKey;
    private static int targetHintKey;
    private static int stageHintKey;
    private static int GAME_medalStat;
    /** Save slot of the tutorial switch: 1 runs the tutorial, 0 once it is done. */
    private static int tutorialSettingId;
    /**
     * Number of 4-byte int fields that come before the 8-byte long fields in a record buffer.
     */
    private static int recordOffset;
    private static int firstCounterSlot;
    private static int secondCounterSlot;
    private static int firstPercentSlot;
    private static int secondPercentSlot;
    private static int thirdCounterSlot;
    private static int fourthCounterSlot;
    private static int musicSlot;
    private static int chatSlot;
    private static int autoPlaySlot;
    private static int clearedFlagSlot;
    private static int checksumSlot;
    private static int checkKeySlot;
    private static int timeSlot;
    private static int elapsedSlot;
    private static int targetField;
    private static int sourceField;
    private static int trialStartOffset;

    static {
        initialLives = 5;
        pendingSlot2 = -1;
        gameMode = 1;
        tickCount = 0;
        dropCount = 0;
        paused4 = false;
        bonusCount = 0;
        rankingStage = -1;
        rankingLayer = new Layer(0, 0, 0);
        rankingView = new int[4];
        focusIndex = -1;
        creditsStage = -1;
        creditsLayer = new Layer(0, 0, 0);
        creditsView = new int[4];
        pressedCreditsLine = -1;
        listCursor = -1;
        delayFrames = 0;
        livesLeft = 0;
        comboLevel = 0;
        pauseStage = -1;
        confirmPending = false;
        busy2 = false;
        busyTicks = 0;
        hasExtraRows = true;
        hasMessage = false;
        currency = "Cash";
        payoutIndex = -1;
        payoutPoint = new Layer(0, 0, 0);
        payoutHistory = new int[4];
        cashRow = -1;
        codeState = -1;
        codeLength = 0;
        codeDigits = new int[]{0, 0, 0, 0, 0};
        autoAdvance = false;
        inventoryOpen = false;
        coinState = -1;
        dialogIcon = 0;
        dialogWidth = 30;
        dialogHeight = 18;
        exploitState = -1;
        clickIndex = -1;
        dragIndex = -1;
        dragOffset = 0;
        // Nine rows, matching the nine entries of the label and slot tables above.
        helpTopics = new int[][]{{10, 2048}, {3, 2058}, {7, 2061}, {6, 2068}, {6, 2074}, {5, 2080}, {4, 2085},
                {7, 2089}, {2, 2096}};
        helpPagesLayer = new Layer(0, 0, 0);
        helpPagesView = new int[4];
        focusItem = -1;
        entries = null;
        giftLayer = new Layer(0, 0, 0);
        giftRow = -1;
        labelCursor = -1;
        giftType = "";
        giftAmount = -1;
        settingsState = -1;
        optionsState = -1;
        slotOrder = new int[]{-1, -1, -1};
        slotCount = 0;
        trioCount = 0;
        resultsTallyStage = -1;
        inputScreenFilter = -1;
        slotLimit = -1;
        currentScreenId = -1;
        // 54 codes; 3 appears twice, at the start and again before 24.
        slotScreenIds = new int[]{3, 4, 5, 7, 59, 6, 9, 67, 71, 8, 63, 72, 62, 55, 58, 57, 45, 60, 65, 48, 17, 11, 10,
                18, 19, 21, 22, 23, 20, 28, 30, 31, 3, 24, 16, 13, 33, 37, 14, 15, 39, 27, 40, 42, 46, 50, 12, 54, 51,
                52, 53, 25, 26, 66};
        // Taken from the array length, so adding or removing a code in slotScreenIds changes screenSlotCount
        // with it. Today that is 54.
        screenSlotCount = slotScreenIds.length;
        slotActive = null;
        slotWasActive = null;
        slotShown = null;
        slotStates = null;
        slotData = null;
        slotFlags = null;
        slotActivations = null;
        actionRequested = false;
        retries = 0;
        currentTitle = null;
        currentText = null;
        debugFlagA = false;
        debugFlagB = false;
        fixedEnvironmentEnabled = false;
        speedOverride = false;
        fogEnabled = false;
        pressTicks = 0;
        missionIndex = 0;
        fixedLevel = 0;
        fixedEnvironment = 0;
        overrideSpeed = 2500;
        // All twenty effect and slot arrays get the same 30 entries, so one index is valid in
        // every array of the pool.
        effectLife = new int[30];
        effectDelay = new int[30];
        effectLabel = new String[30];
        effectX = new int[30];
        effectY = new int[30];
        effectMinY = new int[30];
        effectVelX = new int[30];
        effectVelY = new int[30];
        effectSprite = new RenderBase[30];
        effectColor = new int[30];
        effectIconA = new RenderBase[30];
        effectFrameA = new int[30];
        slotRight = new int[30];
        slotTop = new int[30];
        effectAnimA = new Animator[30];
        effectIconB = new RenderBase[30];
        effectFrameB = new int[30];
        slotPhase = new int[30];
        slotDelay = new int[30];
        effectAnimB = new Animator[30];
        drawQueue = new GameImage[3];
        // Row count 3 matches drawQueue's length of 3.
        grid = new GameImage[3][163];
        buttons2 = new GameImage[91];
        gridCols = 3;
        gridRows = 3;
        gridDepth = 2;
        blockShapes = null;
        cellSizes = new int[4];
        paused = true;
        // The multiply comes before the divide so integer division loses less. Width 480 gives
        // 460, and width 320 gives 147200 / 480 = 306 after truncation.
        leftMargin = 460 * RenderUtil.screenWidth / 480;
        // Same scaling as leftMargin against a 480-wide base: width 480 gives 980, and width 240
        // gives 490.
        MAX_RECORDS = 980 * RenderUtil.screenWidth / 480;
        isDirty = false;
        cellMinX = 2304;
        cellMinY = 500;
        cellMaxX = 4608;
        cellMaxY = 0;
        hudMaxA = 0;
        boostTimer = 0;
        boostMaxA = 0;
        boostMin = 0;
        shakeX = 0;
        seventhHit = 0;
        // Four rows of three codes covering 74 to 85, the same twelve values listed in
        // unlockedIds.
        colorCodes = new int[][]{{74, 75, 76}, {80, 81, 82}, {77, 78, 79}, {83, 84, 85}};
        loadingFlag = false;
        cycleOrder = new int[]{0, 1, 2, 1};
        maxPoints = 100;
        // Scaled against 360, so unitScale 360 gives 5, and unitScale 100 gives 500 / 360 = 1
        // after truncation.
        FRAME_LIMIT = 5 * RenderUtil.unitScale / 360;
        panelHeight = 480;
        panelWidth = 400;
        // Reads panelHeight, so it must stay after the panelHeight assignment; with 480 it is
        // 240, the centre column of the screen.
        projectionCenterX = 0 + panelHeight / 2;
        nearPlaneDepth = 0;
        nearDepthDefault = 300;
        nearDepthClose = 100;
        new Random();
        (coinBonusAmount = new int[1])[0] = 0;
        animationFrames = new int[]{2, 3, 4};
        cellYs = new int[]{1, 2, 0};
        // Also scaled against 360: unitScale 360 gives 120, and 720 gives 240.
        bannerWidth = 120 * RenderUtil.unitScale / 360;
        // One four-int frame per animation. The middle entry's first value is -1 where the others
        // hold 35 and 39, and animFlags marks only that middle entry true.
        animFrames = new int[][][]{{{35, 0, 0, 140}}, {{-1, 0, 0, 90}}, {{39, 0, 0, 140}}};
        animFlags = new boolean[]{false, true, false};
        activeAnim = -1;
        animStarted = false;
        polygonXs = new int[8];
        polygonYs = new int[8];
        polygonPointCount = 0;
        tutorialCheckpointTargets = new int[]{1, 1, 1};
        autoRepeat = true;
        musicEnabled = true;
        chatEnabled = true;
        exitRequested2 = false;
        colorIndex = 7;
        seedValue = -503661862;
        // Tied to the screen height: 30 pixels above the bottom, so height 320 gives 290.
        bottomY2 = RenderUtil.screenHeight - 30;
        leftCursor = null;
        bottomMenu = null;
        overlay = null;
        // Four rows of six values, each either 1 or 2.
        pattern = new int[][]{{2, 2, 2, 2, 2, 2}, {2, 1, 2, 2, 1, 2}, {2, 1, 2, 1, 2, 1}, {1, 1, 1, 1, 1, 1}};
        flagArray = new int[]{0, -1, -1, -1};
        defaultSlotValues = new int[3];
        hudOrder = new int[3];
        hudTicks = 0;
        bucketTable = new int[15][7];
        // bucketSizes, bucketKinds and bucketLimits are parallel with 12 entries each, and one
        // index reads all three together.
        bucketSizes = new int[]{18, 18, 18, 18, 32, 31, 31, 31, 32, 32, 32, 32};
        bucketKinds = new int[]{0, 2, 3, 5, 0, 0, 1, 2, 1, 2, 3, 4};
        bucketLimits = new int[]{6, 8, 9, 11, 750, 752, 753, 754, 751, 751, 751, 808};
        hudScaleA = 0;
        hudTargetA = 0;
        hudBaseA = 0;
        hudScaleB = 0;
        hudTargetB = 0;
        hudBaseB = 0;
        stepI = 0;
        hiScore = 0;
        energy = 0;
        comboCount = 0;
        bonusA = 0;
        bonusB = 0;
        graceDuration = 10000;
        coinRate = 6;
        blinking = false;
        bonusVisible = false;
        coinComboTimer = 0;
        coinCombo = 0;
        graceTime = 10000;
        hintA = 0;
        hintB = 0;
        hintC = 0;
        hintD = 0;
        selectedVehicle = 0;
        carColor = 0;
        carLevel = 0;
        autoPlay = false;
        abortRequested = false;
        bonusMode = false;
        bonusGameTimer = 0;
        lastSelected = -1;
        delayedTrack = -1;
        delayedSound = -1;
        pendingSave = false;
        spansEnabled = true;
        trianglesEnabled = true;
        cellsEnabled = true;
        layersEnabled = true;
        animEnabled = true;
        fullscreen = true;
        dialogOpen = true;
        musicOn = false;
        musicOn2 = true;
        spanShadingEnabled = false;
        animating = false;
        helpShown = true;
        loadEnabled = false;
        countTriangles = true;
        countSpans = true;
        spanCount = -1;
        triangleCount = -1;
        cameraFollow = false;
        cameraLocked = false;
        activeCount2 = 0;
        // Starts at 2; changeState resets it to -1 on every state request.
        lastCode = 2;
        recordStride = 4;
        defaultItems = new int[]{5, 20, 1, 2, 3, 4, 6, 11, 12, 13, 8, 14, 7, 10, 16, 18, 21, 44, 50, 29, 32, 30, 34,
                31, 33};
        sprites = new RenderBase[53];
        spanRenderers = new ScanlineRenderer[45];
        rowTriples = new int[][]{{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 3}};
        // A table of variable-length int rows; nearly every row ends in 5, and rows of the same
        // shape repeat often.
        stepTable = new int[][]{{2, 5}, {2, 4, 6, 3, 7, 10, 5}, {1, 2, 5}, {2, 5}, {18, 0, 1, 2, 17, 20, 16, 5},
                {18, 0, 1, 2, 17, 20, 16, 5}, {0, 1, 2, 3, 5}, {1, 2, 5}, {19, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5},
                {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 13, 11, 12, 22, 23, 24, 5}, {1, 2, 5}, {1, 2, 5},
                {1, 2, 5}, {19, 2, 5}, {2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {1, 2, 5},
                {1, 2, 5}, {1, 2, 5}, {1, 2, 5}, {19, 2, 5}, {1, 2, 5}, {1, 2, 5}, {19, 2, 5}};
        inputLocked = false;
        retryFlag = true;
        loadCursor = 0;
        animCursor = 0;
        overlayText = null;
        // Ids 0 to 9 plus 74 to 85; lockedIds holds 17 and 97, which are in neither range.
        unlockedIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85};
        lockedIds = new int[]{17, 97};
        themeMusicHandle = -1;
        soundIds = new int[]{15, 16, 14};
        queueDepth = 0;
        runMusicStarted = false;
        runMusicPending = false;
        exitTimer = 6000;
        wasInGame = true;
        pressMask = 1;
        holdMask = 2;
        releaseMask = 4;
        keysDown = 0;
        keysUp = 0;
        keysHeld = 0;
        keyStateMask = 0;
        lastTapY = 0;
        strings = null;
        fontLoaded = false;
        fontIndex = 0;
        messageArgs = new String[]{"", "", "", "", "", "", "", "", "", ""};
        sessionReady = true;
        enabledFlags = new boolean[2];
        // Every row is a triple; the middle value is 0 in most rows and 1 in only a few.
        soundEntries = new int[][]{{0, 1, 1}, {2, 0, 3}, {3, 0, 2}, {4, 0, 2}, {6, 0, 5}, {46, 0, 18}, {8, 0, 4},
                {1, 0, 2}, {1, 0, 2}, {9, 0, 4}, {17, 0, 5}, {18, 0, 2}, {19, 0, 4}, {20, 0, 5}, {21, 0, 5},
                {22, 0, 5}, {23, 0, 5}, {24, 0, 5}, {25, 0, 5}, {26, 0, 5}, {27, 0, 5}, {28, 0, 5}, {7, 0, 5},
                {4, 0, 2}, {11, 0, 2}, {10, 0, 2}, {5, 0, 2}, {12, 1, 1}, {42, 0, 18}, {36, 0, 2}, {14, 0, 1},
                {15, 0, 1}, {16, 0, 1}, {13, 1, 1}, {30, 0, 3}, {31, 0, 2}, {32, 0, 5}, {33, 0, 2}, {34, 0, 4},
                {45, 0, 4}, {35, 0, 2}, {36, 0, 2}, {37, 0, 4}, {38, 0, 5}, {39, 0, 2}, {40, 0, 4}, {41, 0, 4},
                {42, 0, 5}, {43, 0, 2}, {44, 0, 2}, {18, 0, 2}, {47, 1, 1}};
        // -1 marks "no time recorded yet" for both timestamps, distinct from any real reading.
        lastTickTime = -1L;
        pauseStartTime = -1L;
        timerRunning = false;
        pendingDialog = -1;
        firstLaunch = true;
        launchCount = 0;
        volume = 100;
        muted = false;
        shakeTimer = 0;
        debugMode = false;
        saveDirty = false;
        loadFailed = false;
        // Save slots are numbered from 210. Each slot field below is one more than the one before,
        // so inserting or removing a line shifts every later index, the long base and bufferLength.
        progressSlot = 210;
        // consecutive slot indices following the base
        firstCounterSlot = 210 + 1;
        secondCounterSlot = firstCounterSlot + 1;
        firstPercentSlot = secondCounterSlot + 1;
        secondPercentSlot = firstPercentSlot + 1;
        thirdCounterSlot = secondPercentSlot + 1;
        fourthCounterSlot = thirdCounterSlot + 1;
        chatSlot = fourthCounterSlot + 1;
        musicSlot = chatSlot + 1;
        autoPlaySlot = musicSlot + 1;
        clearedFlagSlot = autoPlaySlot + 1;
        tutorialSettingId = clearedFlagSlot + 1;
        hintFlagKey = tutorialSettingId + 1;
        targetHintKey = hintFlagKey + 1;
        stageHintKey = targetHintKey + 1;
        checksumSlot = stageHintKey + 1;
        checkKeySlot = checksumSlot + 1;
        GAME_medalStat = checkKeySlot + 1;
        targetField = GAME_medalStat + 1;
        sourceField = targetField + 1;
        slotRow = sourceField + 1;
        idxRank = slotRow + 1;
        idxBestCombo = idxRank + 1;
        idxTotalScore = idxBestCombo + 1;
        idxPlayTime = idxTotalScore + 1;
        idxLastMode = idxPlayTime + 1;
        // The first index past the int slots is 236. It becomes both the count of int slots and
        // the base of the long slots.
        int nextIndex = idxLastMode + 1;
        recordOffset = nextIndex;
        // The named long slots start one past the base, at 237 and running to 241. Slot 236 itself
        // has no named index here but is counted among the longs.
        elapsedSlot = nextIndex + 1;
        idxLastGift = elapsedSlot + 1;
        trialStartOffset = idxLastGift + 1;
        timeSlot = trialStartOffset + 1;
        idxSessionStart = timeSlot + 1;
        // Counts 241 - 236 + 1 = 6 long slots, so bufferLength below works out to 236 * 4 + 6 * 8 =
        // 992.
        int longFieldCount = idxSessionStart - recordOffset + 1;
        // int slots take 4 bytes, long slots 8
        bufferLength = (recordOffset << 2) + (longFieldCount << 3);
        // These totals start from encodeField(0) or encodeLong(0L) rather than a plain 0, so they hold
        // whatever those helpers produce for zero. Later writes and reads should go through the
        // same helpers.
        maskedScore = encodeField(0);
        maskedBestScore = encodeField(0);
        sessionGames = 0;
        sessionWins = 0;
        sessionLosses = 0;
        sessionCash = 0;
        sessionBonus = 0;
        totalGames = 0;
        totalWins = 0;
        totalLosses = 0;
        totalCashWon = 0;
        totalCashLost = 0;
        maskedPlayTime = encodeLong(0L);
        maskedCoins = encodeField(0);
        giftsOpened = 0;
        tutorialStep = 0;
        achievementsUnlocked = 0;
        dailyStreak = 0;
        lastDay = 0;
        rewardTier = 0;
        rewardProgress = 0;
        musicVolume = 100;
        soundVolume = 100;
        languageIndex = 0;
        levelLayouts = null;
        levelObjects = null;
        levelOffsets = null;
        levelData = null;
        levelNames = null;
        loadedLevel = -1;
        loadedPack = -1;
        levelSprites = null;
        tileSize = 16;
        viewBounds = new int[4];
        clipBounds = new int[4];
        poolSize = 100;
        imagePool = new GameImage[100];
        keyboardVisible = false;
        fieldX = new int[10];
        fieldY = new int[10];
        fieldText = new String[10];
        fieldWidth = new int[10];
        fieldMaxLength = new int[10];
        fieldType = new int[10];
        // Fifteen keys fit across the width less 50 pixels, so width 480 gives 430 / 15 = 28 with
        // truncation.
        keyWidth = (RenderUtil.screenWidth - 50) / 15;
        keyboardMode = 0;
        keyIndex = 0;
        typedText = "";
        shiftKey = "shi";
        deleteKey = "del";
        lettersKey = "ABC";
        symbolsKey = "#123";
        enterKey = "ent";
        hideKey = "hid";
        // Three 34-key layouts: lower case, upper case, and digits with symbols. The first 30 keys
        // are characters and the last four are special keys. These rows embed the shiftKey,
        // deleteKey and other key strings, so they must be built after those fields are set, or
        // those slots would hold null.
        keyboardLayouts = new String[][]{{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g",
                "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", " ", "@", ",", ".", shiftKey, deleteKey,
                symbolsKey, enterKey},
                {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z",
                "X", "C", "V", "B", "N", "M", " ", "@", ",", ".", shiftKey, deleteKey, symbolsKey, enterKey},
                {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "#", "$", "%", "&", "*", "-", "+", "(", ")", "!",
                "\"", ":", ";", "/", "?", "_", " ", "@", ",", ".", hideKey, deleteKey, lettersKey, enterKey}};
        shiftOn = false;
        inputTitle = null;
        inputHint = null;
        inputResult = null;
        pressedRow = -1;
        pressedColumn = -1;
        inputDone = false;
        activeField = -1;
        caretBlink = 0;
        taskPending = false;
        taskFailed = false;
        taskDone = false;
        taskResult = -1;
        taskMessage = null;
        taskCode = -1;
        taskCancelled = false;
        taskStartTime = 0L;
        promptVisible = false;
        promptAccepted = false;
        promptDeclined = false;
        promptLines = 9;
        tickerActive = false;
        tickerPaused = false;
        tickerOffset = 0;
        tickerIndex = -1;
        tickerNext = -1;
    }

    /**
     * Records the requested state instead of switching at once, and raises flags so a later frame
     * can act on the change and repaint.
     */
    private static void changeState(int state) {
        // Pending input is cleared before the new state is recorded.
        resetInputState();
        nextState = state;
        stateChangePending = true;
        // Both redraw flags are raised so nothing left from the previous state remains on screen.
        redrawAll = true;
        needsRepaint = true;
        // Moves lastCode from its start value of 2 to -1 on each state request.
        lastCode = -1;
    }

/**
 * Routes taps on several menu screens and drives one scrolling carousel screen, with all state
 * kept in static fields shared by every method. tapUpgradeList and handleAction hit-test a layer and
 * dispatch on a screen id: they expand or collapse and buy rows of an upgrade list, choose or buy
 * carousel items, exchange or purchase currency, and open gift entries. handleCarouselScreen is a phase
 * handler: phase 0 builds the carousel on screen 38, phase 2 runs each tick's timers and touch or
 * drag scrolling, phase 4 draws it, and phase 5 runs a command id. setCarouselStage advances a small timed
 * state machine that handleCarouselScreen ticks. Balances are kept encoded and pass through decodeField and
 * encodeField around every change, then are saved with saveRecord.
 */
    private static String errorText = "noerror";
    private static boolean pendingFlag;
    private static long savedTime = 0L;
    /**
     * Set only when a purchase returns result code 3.
     */
    private static boolean purchaseDeferred = false;
    private static int pendingIndex = -1;
    /**
     * Last entry found under the probe point; used as the scroll target when the probe finds none.
     */
    static int scrollOffset = 0;
    static int activeId = -1;
    private static int dialogItemIcon;
    /**
     * Remembers whether the last pointer mask seen on screen 28 was pressMask or holdMask, so
     * action 42 fires only when a cancel follows a click.
     */
    private static int lastPointerMask;
    private static int selectedGift;
    static boolean flag;
    static int code;
    static Renderer[] carouselEntries;
    static int width;
    static int height;
    static int menu;
    static int count;
    static int result;
    static RenderBase[] sprites;
    static byte direction;
    static int[] values;
    static short[][][] shapes;
    static short[][] shapeRows;
    static boolean[] states;
    static int[] positions;
    static int[] sizes;
    static Actor panel;
    static boolean loaded;
    static int posX;
    static int posY;
    static int sizeX;
    static int sizeY;
    static int selection;
    static int frame;
    static int tick;
    static int delay;
    static int variant;
    static int amount;
    /**
     * Pointer and key masks tested with isMaskSet and isFlagSet; releaseMask confirms and dismisses
     * screens, while pressMask and holdMask drive screen 28's list.
     */
    private static int pressMask;
    private static int releaseMask;
    private static int pointerDeltaX;
    private static int pointerDeltaY;
    private static boolean canTouch;
    /**
     * Placeholder values for fillPlaceholders; at least slots 0 and 1 are filled before each
     * message.
     */
    private static String[] messageArgs;
    /**
     * scoreCurrent, cashAmount and encodedTotalCoins hold values in encoded form and are read only
     * through decodeField.
     */
    private static int scoreCurrent;
    private static int giftsOpened;
    /**
     * Indexed as screen, cell, field; fields 2 and 3 are positions, 5 and 6 offsets added to them,
     * and 7 and 8 the width and height.
     */
    /**
     * Indexed as layout, cell, field; field 0 is the cell type, and refreshLayoutData and
     * resetRankingsCell copy the fields from entryTemplates.
     */
  /**
   * Per-layout, per-cell records; the index meanings depend on the cell kind (see drawCellImage,
   * drawLabel and the slider branch of findTouchedCell).
   */
	/**
	 * Indexed [menu][entry][field]; cellFlags and cellText use the same menu and entry indices,
	 * and resizeEntries keeps all three the same length per menu.
	 */
    static short[][][] layoutData;
    /**
     * Filled by getCellRect with the board cell's corners; width and height are taken as index 2
     * minus 0 and index 3 minus 1.
     */
   /**
    * Filled by getCellRect as left, top, right, bottom; buildGoalsList takes the row width and height
    * from it.
    */
	/**
	 * Scratch array filled by getFrameBounds; centerLabelAndIcon reads element 2 of it.
	 */
    /**
     * Scratch rectangle overwritten by every getCellRect call, read as left, top,
     * right, bottom; read it before the next such call.
     */
    /**
     * Shared four-int scratch rect, written as x, y, width, height by getButtonBounds and by the
     * bar and slider code, so its contents are only valid until the next such call.
     */
    private static int[] scratchRect = new int[4];
    private static boolean purchaseNotified;
    /**
     * Cell 23 of screen 37 is enabled only while this is above zero and is disabled on the first
     * tick it reads zero.
     */
    private static long dailyRewardTimer;

    /**
     * Hit-tests the upgrade list layer as screen 34; the action runs only when the last argument
     * equals releaseMask.
     */
    private static void tapUpgradeList(int flag, int offsetX, int offsetY, int mode) {
        handleAction(upgradeListLayer, 34, flag, offsetX, offsetY, mode);
    }

    /**
     * Adds the layer's position to the offsets to get an absolute point and hit-tests screen
     * action there. Nothing happens unless flag is not -1, a cell was hit and mode equals releaseMask;
     * each screen id then reads the hit index in its own cell layout.
     */
    private static void handleAction(Layer layer, int action, int flag, int offsetX, int offsetY, int mode) {
        int baseX = layer.getScrollX();
        int y = layer.getScrollY() + offsetY;
        int x = baseX + offsetX;
        int hitIndex = findTouchedCell(action, x, y, -1);
        if (flag != -1 && hitIndex != -1 && mode == releaseMask) {
            switch (action) {
            case 29: {
                return;
            }
            case 34: {
                // Find the upgrade row the hit cell belongs to and the cell within that row
                int row = 0;
                int cell = hitIndex;
                // Walks the ascending row starts from slot 1. With upgradeRowFirstCell {0, 8, 16} and
                // hit 10, slot 1 gives cell 2 and row 1, and slot 2 stops because 10 < 16. A hit
                // below upgradeRowFirstCell[1] stays in row 0 with cell equal to the hit.
                for (int slot = 1; slot < upgradeRowFirstCell.length && hitIndex >= upgradeRowFirstCell[slot]; slot++) {
                    cell = hitIndex - upgradeRowFirstCell[slot];
                    row++;
                }
                // An expanded row puts collapse on cell 1 and buy on cell 5; a collapsed row puts
                // buy on cell 4 and expand on cell 7.
                if (upgradeRowExpanded[row]) {
                    switch (cell) {
                    case 1: {
                        if (row > -1) {
                            queueSound(9, false);
                            // Clearing every flag collapses all rows, including the tapped one.
                            for (int i = 0; i < upgradeRowExpanded.length; i++) {
                                upgradeRowExpanded[i] = false;
                            }

                            // The rows are rebuilt with the new expanded state before the row is
                            // measured, so getItemPosition and getItemSize see the new sizes.
                            buildUpgradeRows(itemSlots.length);
                            int rowTop;
                            // A negative offset means the row starts above the view and the list
                            // shifts down by that much. Otherwise any overflow past the view
                            // height in layoutData[33][17][8] is shifted up: offset 150, extent 80
                            // and height 200 give a shift of -30.
                            if ((rowTop = upgradeListLayer.getItemPosition(row, true)) < 0) {
                                upgradeListLayer.drag(0, -rowTop);
                            } else {
                                int overflow = (rowTop + upgradeListLayer.getItemSize(row)) - layoutData[33][17][8];
                                if (overflow > 0) {
                                    upgradeListLayer.drag(0, -overflow);
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        // The isLastStage check keeps purchaseUpgrade from reading a stage past
                        // the end of itemSlots[row]; fillUpgradeRow runs after the attempt
                        // whether or not the cost was paid.
                        if (row > -1 && !isLastStage(row)) {
                            purchaseUpgrade(row);
                            fillUpgradeRow(row);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                } else {
                    switch (cell) {
                    case 4: {
                        if (row > -1 && !isLastStage(row)) {
                            purchaseUpgrade(row);
                            fillUpgradeRow(row);
                        }
                        break;
                    }
                    case 7: {
                        if (row > -1) {
                            queueSound(9, false);
                            for (int i = 0; i < upgradeRowExpanded.length; i++) {
                                // Only the tapped row is flagged, which collapses any other
                                // expanded row.
                                upgradeRowExpanded[i] = i == row;
                            }

                            buildUpgradeRows(itemSlots.length);
                            int rowTop;
                            if ((rowTop = upgradeListLayer.getItemPosition(row, true)) < 0) {
                                upgradeListLayer.drag(0, -rowTop);
                            } else {
                                int overflow = (rowTop + upgradeListLayer.getItemSize(row)) - layoutData[33][17][8];
                                if (overflow > 0) {
                                    upgradeListLayer.drag(0, -overflow);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                }
                return;
            }
            case 38: {
                // Each carousel entry has eight cells, so hitIndex % 8 gives the cell type; the
                // acted-on item is carouselIndex, not the entry under the hit.
                int entry = carouselIndex;
                switch (hitIndex % 8) {
                case 5: {
                    if (entry > -1) {
                        // Checked in order: an available item shows its info, an unowned one is
                        // bought, and an owned one becomes selected unless it already equals
                        // selectedVehicle, in which case nothing happens.
                        if (isItemAvailable(entry)) {
                            queueSound(9, false);
                            showItemInfo(entry, false);
                        } else if (!isItemOwned(entry)) {
                            queueSound(9, false);
                            purchaseItem(entry);
                        } else if (selectedVehicle != entry) {
                            selectItem(entry);
                            queueSound(9, false);
                        }
                    }
                    break;
                }
                case 6: {
                    queueSound(2, false);
                    showItemInfo(entry, true);
                    break;
                }
                case 7: {
                    queueSound(9, false);
                    showItemInfo(entry, false);
                    break;
                }
                default: {
                    break;
                }
                }
                return;
            }
            case 41: {
                skipGoal(hoverIndex, hitIndex);
                return;
            }
            case 43: {
                return;
            }
            case 56: {
                int nameId = cashRow;
                int i5 = hitIndex;
                int j = nameId;
                // Each row on screen 56 has 18 cells; only cell 5 acts.
                switch (i5 % 18) { // switch
                case 5: {
                    if (hasMessage) {
                        int choice = j;
                        if ("Cash".equals(currency)) {
                            // If the price exceeds the balance, showCostPrompt is called with 0
                            // for cash or 1 for the other currency, and the break leaves without
                            // charging anything.
                            if (itemPrice[choice] > decodeField(scoreCurrent)) {
                                showCostPrompt(false, 0, itemPrice[choice], -1, -1);
                                break;
                            }
                        } else {
                            if (itemPrice[choice] > decodeField(cashAmount)) {
                                showCostPrompt(false, 1, itemPrice[choice], -1, -1);
                                break;
                            }
                        }
                        queueSound(3, false);
                        queueSound(3, false);
                        if ("Cash".equals(currency)) {
                            // Spending Cash takes the price from scoreCurrent and adds the
                            // quantity to cashAmount: price 100, quantity 5 and balance 250 leave
                            // 150 and add 5. The reverse direction also adds the quantity to
                            // encodedTotalCoins.
                            scoreCurrent = encodeField(decodeField(scoreCurrent) - itemPrice[choice]);
                            cashAmount = encodeField(decodeField(cashAmount) + itemQuantity[choice]);
                        } else {
                            cashAmount = encodeField(decodeField(cashAmount) - itemPrice[choice]);
                            scoreCurrent = encodeField(decodeField(scoreCurrent) + itemQuantity[choice]);
                            encodedTotalCoins = encodeField(decodeField(encodedTotalCoins) + itemQuantity[choice]);
                        }
                        // The new encoded values go out under keys 10, 9 and 8 before saveRecord
                        // writes the record.
                        storeIntField(10, cashAmount);
                        storeIntField(9, scoreCurrent);
                        storeIntField(8, encodedTotalCoins);
                        writeRecord(recordIndex);
                        refreshBalanceTexts();
                        refreshContinueBalance();
                        // This test is against "Coin" while the balance test above is against
                        // "Cash", so any currency other than "Coin" gets sheet 34 and currency icon 34.
                        if ("Coin".equals(currency)) {
                            dialogWidth = 30;
                            dialogHeight = 18;
                        } else {
                            dialogWidth = 34;
                            dialogHeight = 34;
                        }
                        dialogIcon = itemSpriteId[choice];
                        enqueueMessage(7, "" + itemQuantity[choice]);
                        return;
                    }
                    // Store purchase path: the row's serial and category identify the product, and
                    // a blocked Cash purchase leaves before anything is recorded.
                    int purchase = j;
                    queueSound(3, false);
                    int productId = itemIds2[purchase];
                    String category;
                    if ((category = itemCurrencies[purchase]).equals("Cash") && isSlotMatch()) {
                        break;
                    }
                    queueSound(3, false);
                    storeIntField(slotRow, purchase);
                    pendingCode = productId;
                    pendingText = category;
                    // Result codes 2 to 12 each pick a message format and the value shown; any
                    // other code is treated as finished and goes to submitPending.
                    int purchaseResult = RenderUtil.getPurchaseResult();
                    boolean handled = false;
                    String textFormat = null;
                    int messageValue = 0;
                    boolean altDialog = false;
                    String buyMessage = getStringAt(857, 0);
                    if (purchaseResult == 2) {
                        altDialog = true;
                        messageValue = 1;
                        textFormat = getStringAt(690, 0);
                        handled = true;
                    } else if (purchaseResult == 3) {
                        textFormat = getStringAt(693, 0);
                        purchaseDeferred = true;
                        handled = true;
                    } else if (purchaseResult == 5) {
                        altDialog = true;
                        messageValue = 1;
                        textFormat = getStringAt(691, 0);
                        handled = true;
                    } else if (purchaseResult == 4) {
                        messageValue = 1;
                        textFormat = getStringAt(692, 0);
                        buyMessage = getStringAt(782, 0);
                        handled = true;
                    } else if (purchaseResult == 6) {
                        // Mode 1 from getPurchaseMode shows 2, any other mode shows 1.
                        messageValue = RenderUtil.getPurchaseMode(productId, category) == 1 ? 2 : 1;
                        textFormat = getStringAt(694, 0);
                        handled = true;
                    } else if (purchaseResult == 8 || purchaseResult == 7 || purchaseResult == 10
                            || purchaseResult == 11 || purchaseResult == 12) {
                        messageValue = 0;
                        textFormat = getStringAt(107, 0) + " #";
                        handled = true;
                    } else if (purchaseResult == 9) {
                        textFormat = getStringAt(107, 0) + " # (" + getStringAt(771, 0) + ")";
                        handled = true;
                    }
                    if (handled) {
                        purchaseNotified = false;
                        messageArgs[0] = RenderUtil.getProductName(productId, category);
                        messageArgs[1] = "" + messageValue;
                        // Each '#' in the format is filled from messageArgs, the product name
                        // first and messageValue second.
                        String message = fillPlaceholders(textFormat, messageArgs, '#');
                        // Results 2 and 5 use dialog 9; all other handled results use dialog 1.
                        if (altDialog) {
                            enqueueMessageWithTitle(9, message, 12, buyMessage);
                            break;
                        }
                        enqueueMessageWithTitle(1, message, 12, buyMessage);
                        return;
                    }
                    submitPending();
                    break;
                }
                default: {
                    break;
                }
                }
                break;
            }
            case 61: {
                return;
            }
            case 64: {
                // The tapped cell's row: a gift row has four cells.
                giftRow = hitIndex >> 2;
                // Gift rows have four cells and cell 2 opens the gift.
                switch (hitIndex % 4) {
                case 2: {
                    int row = giftRow;
                    // The gift is marked opened, the count shown in screen 63 cell 7 is refreshed,
                    // and the row's picture 1+(row<<2) and Open 2+(row<<2) are hidden, so it is
                    // opened once; for row 2 those are cells 9 and 10.
                    inboxMessages[row][0] = "1";
                    giftsOpened++;
                    String text = getStringAt(793, 0);
                    messageArgs[0] = "" + countUnopenedMessages();
                    String formatted = fillPlaceholders(text, messageArgs, '#');
                    setCellText(63, 7, formatted, false);
                    setImageVisible(64, 1 + (row << 2), false);
                    setButtonVisible(64, 2 + (row << 2), false);
                    selectedGift = row;
                    String kind = inboxMessages[row][1];
                    if ("gift".equals(kind)) {
                        giftType = inboxMessages[selectedGift][3];
                        // Integer.parseInt throws NumberFormatException if field 4 is not a whole
                        // number.
                        giftAmount = Integer.parseInt(inboxMessages[selectedGift][4]);
                        String title = "";
                        String message = "";
                        if (giftType.equals("coins") || giftType.equals("gems")) {
                            // A negative amount picks text 843 and a non-negative one picks 795;
                            // fame follows the same rule.
                            if (giftAmount < 0) {
                                message = getStringAt(843, 0);
                            } else {
                                message = getStringAt(795, 0);
                            }
                            title = inboxMessages[selectedGift][5];
                        } else if (giftType.equals("reset_coins")) {
                            message = getStringAt(842, 0);
                            title = inboxMessages[selectedGift][5];
                        } else if (giftType.equals("reset_gems")) {
                            message = getStringAt(844, 0);
                            title = inboxMessages[selectedGift][5];
                        } else if (giftType.equals("fame")) {
                            if (giftAmount < 0) {
                                message = getStringAt(843, 0);
                            } else {
                                message = getStringAt(795, 0);
                            }
                            title = inboxMessages[selectedGift][5];
                        } else if (giftType.equals("reset_profile")) {
                            message = getStringAt(799, 0);
                            title = inboxMessages[selectedGift][5];
                        }
                        showMessage(title, message);
                        applyGift();
                    } else if ("cloud_save".equals(kind)) {
                        giftType = inboxMessages[selectedGift][3];
                        String title = getStringAt(791, 0);
                        showMessage(title, getStringAt(792, 0));
                    }
                    // Runs for every opened gift, including kinds that match neither branch and
                    // show no message; the opened mark is kept with the inbox.
                    saveMessages();
                    queueSound(9, false);
                    break;
                }
                default: {
                    break;
                }
                }
                return;
            }
            default: {
                break;
            }
            }
        }
    }

    /**
     * Screen 63, the inbox (slot 10) over the main menu: the stored messages' titles in the gift
     * rows of layout 64, whose Open (cell 2 of a row) handleAction answers; Back (cell 6) closes it.
     * Rows past the messages are hidden, and an opened gift keeps its title without picture or Open.
     */
    private static void handleInbox(int where, int how) {
        if (where == 0) {
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            refreshLayoutData(64);
            for (int i = 0; i < 4; i++) {
                boolean present = inboxMessages != null && i < inboxMessages.length;
                boolean unopened = present && !"1".equals(inboxMessages[i][0]);
                if (!present) {
                    setLayoutValue(64, i << 2, 7, 0);
                }
                setImageVisible(64, 1 + (i << 2), unopened);
                setButtonVisible(64, 2 + (i << 2), unopened);
                setCellText(64, 3 + (i << 2), present ? inboxMessages[i][5] : null, false);
            }
            messageArgs[0] = "" + countUnopenedMessages();
            setCellText(63, 7, fillPlaceholders(getStringAt(793, 0), messageArgs, '#'), false);
        }
        if (where == 2) {
            handleAction(giftLayer, 64, 0, 0, 0, releaseMask);
        }
        if (where == 4) {
            drawCells(64, 0, 0);
        }
        if (where == 5 && how == 6) {
            closeInbox();
        }
    }

    private static void closeInbox() {
        activateSlotWithIndex(10, false, false, 0);
        queueSound(2, false);
    }

    /** The inbox messages not opened yet, the count screen 63 shows. */
    private static int countUnopenedMessages() {
        int count = 0;
        for (int i = 0; inboxMessages != null && i < inboxMessages.length; i++) {
            if (!"1".equals(inboxMessages[i][0])) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies an opened gift: coins and gems add giftAmount (a negative amount takes it away) to
     * the coin and cash balances, the resets empty one of them or the whole profile, and both
     * balances are saved. A fame gift has no balance here and changes nothing.
     */
    private static void applyGift() {
        if (giftType.equals("coins")) {
            scoreCurrent = encodeField(decodeField(scoreCurrent) + giftAmount);
        } else if (giftType.equals("gems")) {
            cashAmount = encodeField(decodeField(cashAmount) + giftAmount);
        } else if (giftType.equals("reset_coins")) {
            scoreCurrent = encodeField(0);
        } else if (giftType.equals("reset_gems")) {
            cashAmount = encodeField(0);
        } else if (giftType.equals("reset_profile")) {
            resetFlags();
            resetRecord(recordIndex, true);
            loadRecord(recordIndex);
        }
        storeIntField(9, scoreCurrent);
        storeIntField(10, cashAmount);
        writeRecord(recordIndex);
        refreshBalanceTexts();
    }

    /**
     * True when the row's stage is its last valid index: with four stages, stage 3 is last, so no
     * stage+1 is read.
     */
    private static boolean isLastStage(int row) {
        if (itemLevels[row] >= itemSlots[row].length - 1) {
            return true;
        }
        return false;
    }

    /**
     * Prices the next stage and pays it from scoreCurrent if the decoded balance covers it, then
     * advances and saves. Otherwise it registers the missing cost with showCostPrompt and leaves
     * the stage unchanged.
     */
    private static void purchaseUpgrade(int row) {
        int cost = itemSlots[row][itemLevels[row] + 1][isNotBusy() ? 1 : 0];
        if (decodeField(scoreCurrent) >= cost) {
            scoreCurrent = encodeField(decodeField(scoreCurrent) - cost);
            storeIntField(9, scoreCurrent);
            advanceStage(row);
            writeRecord(recordIndex);
            return;
        }
        showCostPrompt(false, 0, cost, 1, row);
    }

    /**
     * Scores are drawn before the increment. The new stage is stored under key row+29, and
     * reaching the last stage updates and reports progress 21.
     */
    private static void advanceStage(int row) {
        refreshBalanceTexts();
        itemLevels[row]++;
        storeIntField(row + 29, itemLevels[row]);
        if (isLastStage(row)) {
            applyGoalProgress(21, 1, true, false);
            applyToMissions(21, 1, true, false);
        }

        queueSound(3, false);
    }

    /**
     * where selects the phase: 0 builds the screen, 2 runs one tick, 4 draws and 5 runs the
     * command in how. The tests are separate ifs, but a given value matches only one.
     */
    private static void handleCarouselScreen(int where, int how) {
        if (where == 0) {
            // Starting as pressMask lets the first real drag in phase 2 fire action 42.
            lastPointerMask = pressMask;
            // On a touch screen a release picks the entry at the view's left edge, the one shown.
            canTouch = GameMIDlet.game.hasPointerEvents();
            clearHighlights();

            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);

            refreshBalanceTexts();

            setButtonEnabled(37, 15, false);

            getCellRect(scratchRect, 37, 18);

            int w = scratchRect[2] - scratchRect[0];
            int h = scratchRect[3] - scratchRect[1];

            // The tracker is set to step three entries across the board width plus one, with the
            // extra widths from cell 17 of screen 37.
            carouselLayer.reset();
            carouselLayer.setColumns(1);
            carouselLayer.setAxis(1);
            carouselLayer.setViewWidth(layoutData[37][17][7]);
            carouselLayer.setViewHeight(layoutData[37][17][8]);
            carouselLayer.setItemCount(3);
            carouselLayer.setItemWidth(w + 1);
            carouselLayer.setItemHeight(h + 1);
            carouselLayer.setStepX(layoutData[37][17][9] + w);
            carouselLayer.setStepY(h);

            int count = 3;

            refreshLayoutData(38);
            // Screen 38 grows by eight cells for each entry after the first, 16 cells for three
            // entries.
            resizeEntries(38, layoutData[38].length + 8 * (count - 1));
            // Copy the eight cells of the first entry for each further entry, moved by the track position
            for (int slot = 0; slot < count; slot++) {
                // Entry 0 is the template and stays as laid out. Entry 2, for example, fills cells
                // 16 to 23 with the template's cells moved by the tracker's step position.
                if (slot != 0) {
                    copyEntryWithin(38, 0, slot << 3);
                    copyEntryWithin(38, 3, (slot << 3) + 3);
                    copyEntryWithin(38, 1, (slot << 3) + 1);
                    copyEntryWithin(38, 2, (slot << 3) + 2);
                    copyEntryWithin(38, 4, (slot << 3) + 4);
                    copyEntryWithin(38, 5, (slot << 3) + 5);
                    copyEntryWithin(38, 6, (slot << 3) + 6);
                    copyEntryWithin(38, 7, (slot << 3) + 7);

                    int initX = layoutData[38][0][2];
                    int initY = layoutData[38][0][3];

                    setLayoutValue(38, slot << 3, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, slot << 3, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][3][2];
                    initY = layoutData[38][3][3];

                    setLayoutValue(38, (slot << 3) + 3, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 3, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][1][2];
                    initY = layoutData[38][1][3];

                    setLayoutValue(38, (slot << 3) + 1, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 1, 3, initY + carouselLayer.getItemY(slot));
                    // Field 8 of each copied cell 1 is set to 0, while the template's own cell 1
                    // keeps its value.
                    setLayoutValue(38, (slot << 3) + 1, 8, 0);

                    initX = layoutData[38][2][2];
                    initY = layoutData[38][2][3];

                    setLayoutValue(38, (slot << 3) + 2, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 2, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][4][2];
                    initY = layoutData[38][4][3];

                    setLayoutValue(38, (slot << 3) + 4, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 4, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][5][2];
                    initY = layoutData[38][5][3];

                    setLayoutValue(38, (slot << 3) + 5, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 5, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][6][2];
                    initY = layoutData[38][6][3];

                    setLayoutValue(38, (slot << 3) + 6, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 6, 3, initY + carouselLayer.getItemY(slot));

                    initX = layoutData[38][7][2];
                    initY = layoutData[38][7][3];

                    setLayoutValue(38, (slot << 3) + 7, 2, initX + carouselLayer.getItemX(slot));
                    setLayoutValue(38, (slot << 3) + 7, 3, initY + carouselLayer.getItemY(slot));
                }

                // Runs for every entry, the template included.
                drawSlot(slot);
            }

            carouselLayer.setVerticalScroll(true);
            carouselLayer.setHorizontalScroll(true);

            carouselOriginX = scratchRect[0];
            carouselOriginY = scratchRect[1];

            // The visible area starts at cell 17's position plus fields 5 and 6 and takes fields 7
            // and 8 as its size.
            carouselView[0] = layoutData[37][17][2] + layoutData[37][17][5];
            carouselView[1] = layoutData[37][17][3] + layoutData[37][17][6];
            carouselView[2] = layoutData[37][17][7];
            carouselView[3] = layoutData[37][17][8];

            carouselLayer.reset();

            scrollOffset = 0;
            setCarouselStage(0);

            if (isNotBusy()) {
                setButtonVisible(37, 2, false);
                setButtonVisible(37, 12, false);
                setImageVisible(37, 16, false);
            }

            setImageVisible(37, 23, dailyRewardTimer > 0L);

            // Ready item count: cell 21 is enabled and cell 22 highlighted only when it is above
            // zero, and cell 22 shows the number.
            int readyCount = countReadyItems();
            setImageVisible(37, 21, readyCount > 0);
            setTextVisible(37, 22, readyCount > 0);

            setCellText(37, 22, "" + readyCount, false);

            carouselLayer.scroll(0, 0, 0);
            scrollCarouselTo(carouselIndex);

            // Scrolls so the chosen entry is at the start: selectedVehicle 2 with entries 120 wide
            // gives offset -240.
            if (previousState != 26) {
                carouselLayer.scrollX = -(selectedVehicle * carouselLayer.stepX);
            } else {
                carouselLayer.scrollX = -(carouselIndex * carouselLayer.stepX);
            }
        }

        if (where == 2) {
            if (dailyRewardTimer == 0L && isImageVisible(37, 23)) {
                setImageVisible(37, 23, false);
            }

            // State 0 moves to 1 and state 1 moves to 2 once stateTimer reaches 30; state 2 stays.
            switch (carouselStage) {
                case 0: {
                    if (++stateTimer >= 30) {
                        setCarouselStage(1);
                    }
                    break;
                }
                case 1: {
                    if (++stateTimer >= 30) {
                        setCarouselStage(2);
                    }
                    break;
                }
                default:
                    break;
            }

            carouselLayer.update();

            // Touch input is read only inside carouselView; outside it the carousel just eases to the
            // selection.
            if (intersectsRegion(touchX, touchY, carouselView)) {
                if (isMaskSet(holdMask)) {
                    carouselLayer.drag(pointerDeltaX, pointerDeltaY);
                    // Horizontal distance between framePointerX and framePressX; over 20 pixels the
                    // gesture counts as a drag, not a tap.
                    int dragDiff = framePointerX - framePressX;
                    if (dragDiff < 0) {
                        dragDiff = -dragDiff;
                    }
                    if (dragDiff > 20) {
                        gestureIsTap = false;
                    }
                }

                if (isMaskSet(pressMask)) {
                    gestureIsTap = true;
                }

                // The first drag tick that moves more than 2 pixels after a click fires action 42
                // once, and lastPointerMask then holds holdMask until the next click.
                if (isMaskSet(holdMask | pressMask)) {
                    int dragDiff = pointerDeltaX;
                    if (dragDiff < 0) {
                        dragDiff = -dragDiff;
                    }
                    if (isMaskSet(holdMask) && lastPointerMask == pressMask && dragDiff > 2) {
                        queueSound(42, false);
                        lastPointerMask = holdMask;
                    } else if (isMaskSet(pressMask)) {
                        lastPointerMask = pressMask;
                    }

                    int index;
                    // The touch point is made board-relative and the entry under it becomes the
                    // selection.
                    carouselIndex = index = carouselLayer.itemAt(touchX - carouselOriginX, touchY - carouselOriginY);
                    if (index >= 0) {
                        if (!gestureIsTap) {
                            // Passing 10000, 10000 instead of the entry index keeps a drag from
                            // selecting an entry.
                            tapCarousel(0, 10000, 10000, releaseMask);
                        } else {
                            tapCarousel(index, 0, 0, releaseMask);
                        }
                    }
                }

                if (isMaskSet(releaseMask)) {
                    int delta, targetScroll;
                    carouselLayer.scroll(pointerDeltaX, pointerDeltaY, 4);
                    // The probe point is the view's centre with touch, so a swipe past half an
                    // entry moves one entry and a tap keeps it; else 19/20 of the screen width (228
                    // on a width of 240); at mid screen height relative to carouselOriginY.
                    int probeX = canTouch ? carouselView[2] / 2 : RenderUtil.screenWidth * 19 / 20;
                    int index;
                    carouselIndex = index = carouselLayer.itemAt(probeX, RenderUtil.screenHeight / 2 - carouselOriginY);

                    if (index >= 0) {
                        scrollOffset = index;
                        if (!gestureIsTap) {
                            tapCarousel(0, 10000, 10000, releaseMask);
                        } else {
                            tapCarousel(index, 0, 0, releaseMask);
                        }
                    } else {
                        index = scrollOffset;
                    }

                    // Move half way towards the selected entry
                    delta = carouselLayer.getItemX(index);
                    // getItemX includes the scroll, so the step is half the way left: an entry 240
                    // to the right of the view's start gives -120.
                    targetScroll = -(delta - carouselLayer.scrollX);
                    delta = (targetScroll - carouselLayer.scrollX) / 2;

                    carouselLayer.scroll(delta, 0, 4);
                }

                // With no click or drag held, the cursor follows carouselIndex.
                if (!isMaskSet(holdMask | pressMask)) {
                    scrollCarouselTo(carouselIndex);
                }
            } else {
                scrollCarouselTo(carouselIndex);
            }

            // Recounted each tick so cells 21 and 22 follow items as they become ready.
            int readyCount = countReadyItems();
            setImageVisible(37, 21, readyCount > 0);
            setTextVisible(37, 22, readyCount > 0);

            setCellText(37, 22, "" + readyCount, false);
        }

        if (where == 4) {
            // Entries are drawn clipped to the visible area at the tracker's position, and the
            // clip is restored before the arrows.
            saveClip(carouselView[0], carouselView[1], carouselView[2], carouselView[3]);
            drawCells(38, carouselLayer.getScrollX(), carouselLayer.getScrollY());

            restoreClip();

            // Arrow 19 shows when an entry before the selection exists and arrow 20 shows when
            // selection < 2, the last of three entries; with no selection both are drawn with 100
            // as the last argument.
            if (carouselIndex >= 0) {
                if (carouselIndex > 0) {
                    drawCell(37, 19, 0, 0);
                }

                if (carouselIndex < 2) {
                    drawCell(37, 20, 0, 0);
                }
            } else {
                drawCell(37, 19, 0, 100);
                drawCell(37, 20, 0, 100);
            }
        }

        if (where == 5) {
            // Commands 2, 12 and 13 differ only in the last argument to openShop: false,
            // true or isNotBusy(). Commands 10 and 11 reset to states 16 and 12 first.
            switch (how) {
                case 2:
                    activateSlotWithIndex(37, false, false, 0);
                    openShop(activeState, false, false);
                    queueSound(9, false);
                    return;

                case 9:
                    closeCarousel();
                    return;

                case 10:
                    changeState(16);
                    activateSlotWithIndex(37, false, false, 0);
                    queueSound(9, false);
                    return;

                case 11:
                    changeState(12);
                    activateSlotWithIndex(37, false, false, 0);
                    queueSound(9, false);
                    return;

                case 12:
                    queueSound(9, false);
                    activateSlotWithIndex(37, false, false, 0);
                    openShop(activeState, false, true);
                    return;

                case 13:
                    queueSound(9, false);
                    activateSlotWithIndex(37, false, false, 0);
                    openShop(activeState, false, isNotBusy());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs the entry step for state and then records it as carouselStage. Entering state 0 sets
     * the subtitle and picks the entry for selectedVehicle unless previousState is 26, entering 1
     * restarts the timer, and entering 2 activates cell 9.
     */
    private static void setCarouselStage(int state) {
        switch (state) {
            case 0: {
                setCellText(37, 8, getStringAt(116, 0), false);
                if (previousState != 26) {
                    carouselIndex = selectedVehicle;
                }
                break;
            }
            case 1:
                stateTimer = 0;
                break;

            case 2:
                setButtonVisible(37, 9, true);
                break;

            default:
                break;
        }
        carouselStage = state;
    }

/*
 * Runs several menu screens: a shop grid on screen 38, a name-entry keyboard, an options screen
 * with coin and diamond cheat buttons, a boost-bar screen on 16, and a cached full-screen
 * backdrop. Each handle* method takes a phase id: 0 sets up cells when the screen opens, 2
 * advances per-frame state, 4 draws, and 5 reacts to the command id of a pressed cell. The
 * handlers share static state such as screenTimer, hudStage, mainMenuStage and the save record at
 * recordIndex. A purchase runs showItemInfo, then buyItem to deduct cash, then purchaseItem and
 * selectItem, which save the record and redraw the rows involved.
 */
    private static int boostBarX = 0;
    private static int boostBarY = 0;
    /**
     * Boost-bar fill: slideRange is the bar's pixel width, slideBase its left edge, and slideX the
     * right edge of the clip for the filled part.
     */
    private static int slideOffset = 0;
    private static int slideRange = 0;
    private static int slideX = 0;
    private static int slideBase = 0;
    /**
     * Filled by getFrameBounds; index 2 serves as the bar's right edge when slideRange is
     * computed.
     */
    private static int[] boostBarBounds = {0, 0, 0, 0};
    private static int boostBarPalette = 0;
    private static int thumbX = 0;
    private static int thumbY = 0;
    private static int iconX = 0;
    private static int iconY = 0;
    /**
     * Adds up frameDelta and wraps below 10000; its 0x100 bit picks the shimmer frame of a full
     * bar.
     */
    private static int shimmerTick = 0;
    /**
     * Holds the screen Graphics while drawBuffer draws into the off-screen image.
     */
    private static Graphics screenGraphics;
    static boolean stateFlag;
    static int stateValue;
    static Renderer[] elements;
    static int itemIndex;
    static int levelCount;
    static int stageIndex;
    static byte inputMode;
    static Actor player;
    static int timeValue;
    static int livesValue;
    static int rankValue;
    static int comboValue;
    static int streakValue;
    static int maxLevels;
    static int currentLevel;
    static boolean levelComplete;
    static int rewardValue;
    static int levelRows;
    static int levelColumns;
    static int menuSelection;
    static boolean hintsShown;
    /**
     * The vehicles (pack /A table 7), one row each. getItemPrice reads the count that unlocks
     * vehicle row from row - 1 (vehicle 0 needs none), column 3 when isNotBusy, else column 2.
     */
    private static int[][] slotRows;
   /**
    * Set the first time a slot's conditions pass, so isGoalNewlyMet returns false from then on
    * and a slot is never enqueued twice.
    */
    private static boolean[] goalsMet;
    /**
     * Passed to RenderUtil.formatTime when screen 29 shows elapsed time.
     */
    /**
     * Chooses the text post-processing: 2 applies punctuation spacing plus full accent stripping,
     * and 15 applies the lighter accent stripping.
     */
    private static int fontIndex;
    private static boolean soundLocked;
    /**
     * Stored encoded; a purchase decodes it, subtracts the price and re-encodes it, so with a
     * balance of 300 and a price of 100 the field becomes encodeField(200).
     */
    private static int cashAmount;
    /**
     * Completed counts shown against the missionTable and goalTable totals.
     */
    private static int missionsCompleted;
    private static int goalsCompleted;
    private static int statC;
    /**
     * The page keys of the name keyboard, compared with == against entries of nameKeyLabels: A
     * leads from the letter pages to the symbols, B back.
     */
    private static String symbolsPageKey;
    private static String lettersPageKey;
    /**
     * Upper limit on the length of typedName in updateNameEntryScreen.
     */
    private static int nameMaxLength;
    private static int nameRow;
    private static int nameCol;
    private static int pendingExitCode;
    /**
     * While nonzero, loadCashBalance is called each frame; on the frame it becomes 0, gameOver is
     * set.
     */
    /**
     * Remaining time in milliseconds, split into days and a clock string in stage 2.
     */
    private static long adCooldown;

    /**
     * Each shop row owns eight consecutive cells starting at row << 3: +1 and +2 hold state
     * values, +3 the title, +4 the description, +5 the action button, and +6 and +7 the progress
     * and price labels. For row 2 the base is 16, the title goes to cell 19 and the button to cell
     * 21. The branches cover three cases: owned, available to buy, and neither.
     */
    private static void drawSlot(int row) {
        String title = getStringAt(57 + row, 0);
        int titleCell = 3 + (row << 3);
        setCellText(38, titleCell, title, false);
        setLayoutValue(38, (row << 3) + 1, 5, row + 11);
        if (isItemOwned(row)) {
            setButtonVisible(38, 5 + (row << 3), true);
            setButtonVisible(38, 6 + (row << 3), false);
            setButtonVisible(38, 7 + (row << 3), false);
            setLayoutValue(38, 1 + (row << 3), 8, 0);
            setLayoutValue(38, 5 + (row << 3), 9, 1);
            setLayoutValue(38, 5 + (row << 3), 18, -1);
            // Of the owned rows, only the one recorded in selectedVehicle gets text 760 and a
            // disabled button with palette 2; every other owned row can be selected, text 54.
            if (selectedVehicle == row) {
                setCellText(38, 5 + (row << 3), getStringAt(760, 0));
                setButtonEnabled(38, 5 + (row << 3), false);
                setLayoutValue(38, 5 + (row << 3), 7, 2);
                setLayoutValue(38, 2 + (row << 3), 10, 0);
            } else {
                setCellText(38, 5 + (row << 3), getStringAt(54, 0));
                setButtonEnabled(38, 5 + (row << 3), true);
                setLayoutValue(38, 5 + (row << 3), 7, 0);
                setLayoutValue(38, 2 + (row << 3), 10, 0);
            }
        } else {
            setButtonEnabled(38, 5 + (row << 3), true);
            if (isItemAvailable(row)) {
                setLayoutValue(38, 1 + (row << 3), 8, 1);
                // Row 1 shows a progress label in place of a priced button, for example "3/10"
                // when its counter field 185 holds 3 and its price is 10, plus the price from
                // tuning.
                if (row == 1) {
                    setButtonVisible(38, 5 + (row << 3), false);
                    setButtonVisible(38, 6 + (row << 3), true);
                    setCellText(38, 6 + (row << 3), "" + readIntField(recordIndex, 185 + row - 1) + "/" + getItemPrice(row));
                    setButtonVisible(38, 7 + (row << 3), true);
                    setCellText(38, 7 + (row << 3), "" + tuning[44 + row][0]);
                } else {
                    setButtonVisible(38, 5 + (row << 3), true);
                    setButtonVisible(38, 6 + (row << 3), false);
                    setButtonVisible(38, 7 + (row << 3), false);
                    setLayoutValue(38, 5 + (row << 3), 18, 8);
                    setLayoutValue(38, 5 + (row << 3), 19, 34);
                    setLayoutValue(38, 5 + (row << 3), 7, 5);
                    setLayoutValue(38, 5 + (row << 3), 9, 8);
                    setCellText(38, 5 + (row << 3), "" + tuning[44 + row][0]);
                }
                setLayoutValue(38, 2 + (row << 3), 10, 1);
            } else {
                setLayoutValue(38, 1 + (row << 3), 8, 0);
                setButtonVisible(38, 5 + (row << 3), true);
                setButtonVisible(38, 6 + (row << 3), false);
                setButtonVisible(38, 7 + (row << 3), false);
                setLayoutValue(38, 5 + (row << 3), 9, 1);
                setLayoutValue(38, 5 + (row << 3), 18, -1);
                setCellText(38, 5 + (row << 3), getStringAt(761, 0));
                setLayoutValue(38, 5 + (row << 3), 7, 0);
                setLayoutValue(38, 2 + (row << 3), 10, 1);
            }
        }
        String desc = getStringAt(61 + row, 0);
        setCellText(38, 4 + (row << 3), desc, false);
    }

    // Scrolls the layer to the negated position of the given entry.
    private static void scrollCarouselTo(int yOffset) {
        int delta = carouselLayer.getItemPosition(yOffset, true);
        yOffset = -(delta - carouselLayer.scrollX);
        yOffset -= carouselLayer.scrollX;
        carouselLayer.scroll(yOffset, 0, 4);
    }

    private static void tapCarousel(int flag, int offsetX, int offsetY, int mode) {
        handleAction(carouselLayer, 38, flag, offsetX, offsetY, mode);
    }

    private static int countOwnedItems() {
        // Covers every row in slotRows, counting those whose ownership field holds exactly 1.
        int result = 0;
        for (int i = 0; i < slotRows.length; i++)
            if (isItemOwned(i))
                result++;
        return result;
    }

    private static boolean isItemOwned(int row) {
        // Ownership flags sit in record fields 24 onward, one per row, so row 0 is field 24.
        return (readIntField(recordIndex, 24 + row) == 1);
    }

    /**
     * Row 0 is never for sale. Row 1 stays available while its counter field 185 is below its
     * price, for example counter 7 against price 10. Any other row is available while it is not
     * owned.
     */
    private static boolean isItemAvailable(int row) {
        if (row == 0)
            return false;
        int depI = row - 1;
        if (row == 1)
            return !(readIntField(recordIndex, 185 + depI) >= getItemPrice(row));
        return !isItemOwned(row);
    }

    private static void selectItem(int row) {
        // Saves the old selection so that both the previously selected row and the new one are
        // redrawn with their new button states.
        int lastItemIndex = selectedVehicle;
        storeIntField(28, row);
        // The record is written before selectedVehicle changes, and drawSlot then reads the new
        // value.
        writeRecord(recordIndex);
        selectedVehicle = row;
        drawSlot(lastItemIndex);
        drawSlot(row);
    }

    private static void purchaseItem(int row) {
        // Marks the row owned in field 24 + row and saves it before the owned count is recomputed,
        // so the new item is included in the total sent to slot 22.
        storeIntField(24 + row, 1);
        writeRecord(recordIndex);
        int ownedCount = countOwnedItems();
        applyGoalProgress(22, ownedCount, false, false);
        applyToMissions(22, ownedCount, false, false);
        selectItem(row);
    }

    private static int getItemPrice(int row) {
        if (row == 0)
            return 0;
        // Column 3 applies when isNotBusy returns true and column 2 otherwise, so the same row can
        // cost different amounts depending on isIapEnabled.
        return slotRows[row - 1][isNotBusy() ? 3 : 2];
    }

    private static void showItemInfo(int row, boolean owned) {
        // The row's cost from tuning is what is passed to getLocalized to build the status
        // line.
        int price = tuning[44 + row][0];
        menuIndex = row;
        // For an owned item, only message 849 is queued and no purchase is tried.
        if (owned) {
            enqueueMessage(0, getStringAt(849, 0));
            return;
        } else {
            statusText = getStringAt(784, 0) + " " + getLocalized(price);
            difficulty = 1;
            buyItem(row);
            return;
        }
    }

    private static void buyItem(int row) {
        int cost = tuning[44 + row][0];
        // Cash is kept in encoded form, so it is decoded for the comparison and re-encoded after
        // the cost is taken off. For example, 500 minus 120 stores the encoding of 380, which is
        // also written to field 10.
        if (decodeField(cashAmount) >= cost) {
            cashAmount = encodeField(decodeField(cashAmount) - cost);
            storeIntField(10, cashAmount);
            // Only rows 0 and 1 have a counter field at 185 + row - 1; it is set to that row's
            // price, which getItemPrice returns as 0 for row 0.
            if (row < 2)
                storeIntField(185 + row - 1, getItemPrice(row));
            refreshBalanceTexts();
            if (row < 2) {
                applyToMissions(20, getItemPrice(row), false, false);
                applyGoalProgress(20, getItemPrice(row), false, false);
            }
            queueSound(3, false);
            // The row is drawn here and drawn again through purchaseItem and selectItem once
            // ownership and selection have been saved.
            drawSlot(row);
            purchaseItem(row);
            writeRecord(recordIndex);
        } else {
            // When cash is short, nothing is deducted or saved, and the cost is passed to the
            // insufficient-funds prompt.
            showCostPrompt(false, 1, cost, -1, -1);
            return;
        }
    }

    private static void setMenuMode(int mode) {
        switch (mode) {
            // Entry into modes 0 and 1 restarts screenTimer, so the timing done in each begins
            // from zero.
            case 0:
            case 1:
                screenTimer = 0;
                break;
            case 2:
                setButtonVisible(28, 9, true);
                break;

            default:
                break;
        }
        statsStage = mode;
    }

    private static void countStats() {
        // missionsCompleted counts missions whose record field 35 + i equals 2, across missionTable.length
        // entries.
        missionsCompleted = 0;
        for (int i = 0; i < missionTable.length; i++)
            if (readIntField(recordIndex, 35 + i) == 2)
                missionsCompleted++;
        goalsCompleted = 0;
        // goalsCompleted counts the true entries of goalsMet.
        for (int i = 0; i < goalsMet.length; i++)
            if (goalsMet[i] == true)
                goalsCompleted++;
        statC = 0;
        // statC adds up the three counter fields 185 to 187.
        for (int i = 0; i < 3; i++)
            statC += readIntField(recordIndex, 185 + i);
    }

    private static void sendStatsListAction(int item, int x, int y, int keys) {
        handleAction(statsLayer, 29, item, x, y, keys);
    }

    private static void setPanelMode(int mode) {
        switch (mode) {
            case 1:
                screenTimer = 0;
                break;
            case 0:
                screenTimer = 0;
                setCellText(30, 6, getStringAt(114, 0), false);
                break;

            default:
                break;
        }
        gridStage = mode;
    }

    private static boolean isNotBusy() {
        // Returns true exactly when isIapEnabled returns false, and getItemPrice uses this to
        // choose its price column.
        return isIapEnabled() ? false : true;
    }

    private static void updateNameEntryScreen(int phaseId, int cmd) {
        if (phaseId == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
        }

        // Commands from 3 upward are keyboard keys: cmd 5 maps to column 2 of the current row in
        // nameKeyLabels.
        if (phaseId == 5 && cmd != -1) {
            if (cmd >= 3) {
                String key = nameKeyLabels[nameRow][cmd - 3];
                if (key == nameDeleteKey) {
                    // Backspace does nothing on an empty buffer; otherwise it drops the last
                    // character and refreshes the display.
                    if (typedName.length() >= 1) {
                        String newText = typedName.substring(0, typedName.length() - 1);
                        formatMaskedText(newText, false);
                        refreshOkKey();
                    }
                } else if (key != lettersPageKey && key != symbolsPageKey) {
                    if (key == nameCaseKey) {
                        // The case key does nothing on row 2. Case 0 shows keyboard page 0, and
                        // cases 1 and 2 show page 1.
                        if (nameRow != 2) {
                            // Cycle through the three letter cases.
                            if (nameCol == 0)
                                nameCol = 1;
                            else if (nameCol == 1)
                                nameCol = 2;
                            else if (nameCol == 2)
                                nameCol = 0;
                            if (nameCol == 0)
                                showKeyPage(0);
                            else
                                showKeyPage(1);
                        }
                    } else if (key == nameOkKey) {
                        // Confirm closes slot 31 and takes the name to the rankings, only when at
                        // least one character has been entered.
                        boolean empty = typedName.length() < 1;
                        if (!empty) {
                            activateSlotWithIndex(31, false, false, 0);
                            setSlotLocked(31, false);
                            setSlotPinned(31, false);
                            playerName = typedName;
                            nameConfirmed = true;
                            changeState(22);
                        }
                    } else {
                        // Once the buffer is at its limit, a new key replaces the last character:
                        // with limit 8 and 8 characters, substring(0, 7) plus the key keeps the
                        // length at 8.
                        if ((typedName + key).length() <= nameMaxLength) {
                            String newText = typedName + key;
                            formatMaskedText(newText, false);
                        } else {
                            String newText = typedName.substring(0, nameMaxLength - 1) + key;
                            formatMaskedText(newText, false);
                        }
                        refreshOkKey();
                        // Case 1 on row 1 applies to one character only, and typing returns to
                        // case 0 and page 0.
                        if (nameRow == 1 && nameCol == 1) {
                            nameCol = 0;
                            showKeyPage(0);
                        }
                    }
                } else if (nameRow == 2) {
                    // An ignored key on row 2 returns to case 0 and page 0; on any other row it
                    // shows page 2.
                    nameCol = 0;
                    showKeyPage(0);
                } else
                    showKeyPage(2);
            }
        }

        if (phaseId == 2) {
            // The remainder of currentTime divided by 500 shows cursorText for 300 ms and
            // displayName for 200 ms of every 500.
            boolean showCursor = RenderUtil.currentTime % 500 >= 200;
            if (showCursor)
                setCellText(31, 0, cursorText, false);
            else
                setCellText(31, 0, displayName, false);
        }

        if (phaseId == 4)
            drawKeyPopup();
    }

    private static void updateMainMenuScreen(int phaseId, int cmd) {
        // Sets up options screen 3: exit cells follow the Features flags, the current level's slot
        // is pinned, and the font cells are set from fontIndex.
        if (phaseId == 0) {
            setButtonVisible(3, 13, false);
            if (!Features.hasExitOption())
                setButtonVisible(3, 14, false);
            if (Features.hasAltExitOption()) {
                setButtonVisible(3, 29, true);
                setLayoutValue(3, 14, 2, layoutData[3][30][2]);
            }
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);

            setMainMenuPhase(0);

            setLayoutValue(3, 7, 6, fontIndex);
            setLayoutValue(3, 7, 8, fontIndex);
            // Each font choice uses three consecutive frame indices, so fontIndex 2 gives 6, 7 and
            // 8 for the three cell pairs.
            setLayoutValue(3, 21, 6, 0 + fontIndex * 3);
            setLayoutValue(3, 20, 6, 0 + fontIndex * 3);
            setLayoutValue(3, 23, 6, 1 + fontIndex * 3);
            setLayoutValue(3, 22, 6, 1 + fontIndex * 3);
            setLayoutValue(3, 25, 6, 2 + fontIndex * 3);
            setLayoutValue(3, 24, 6, 2 + fontIndex * 3);

            setButtonVisible(3, 18, false);

            // The two ad cells are enabled and highlighted only while adCooldown is above zero.
            setImageVisible(3, 26, adCooldown > 0L);
            setTextVisible(3, 27, adCooldown > 0L);
        }

        if (phaseId == 2) {
            // When the cooldown reaches 0 while the screen is open, the ad cells are turned off
            // once, and the check on isImageVisible keeps this from repeating.
            if (adCooldown == 0L && isImageVisible(3, 26)) {
                setImageVisible(3, 26, false);
                setTextVisible(3, 27, false);
            }
            setButtonVisible(3, 16, false);
            setButtonVisible(3, 17, false);
            setCellText(3, 16, "+ COINS\nCHEAT");
            setCellText(3, 17, "+ DIAMONDS\nCHEAT");
            // Mode 1 begins with screenTimer at zero, so moving from mode 1 to mode 2 takes
            // exactly 30 frames.
            switch (mainMenuStage) {
                case 0:
                    if (++screenTimer >= 30)
                        setMainMenuPhase(1);
                    break;
                case 1:
                    if (++screenTimer >= 30)
                        setMainMenuPhase(2);
                    break;

                default:
                    break;
            }
        }

        if (phaseId == 5) {
            switch (cmd) {
                // Commands 29 and 14 both save and set pendingExit; command 29 also sets
                // soundLocked.
                case 29:
                    stopCurrent();
                    soundLocked = true;
                    pendingExitCode = 1;
                    break;
                case 14:
                    stopCurrent();
                    pendingExitCode = 1;
                    break;
                case 28:
                    queueSound(9, false);
                    inventoryOpen = false;
                    enqueueMessageWithId(1, getStringAt(71, 0), 7);
                    break;
                case 8:
                    queueSound(9, false);
                    changeState(16);
                    break;
                case 11:
                    queueSound(9, false);
                    break;
                case 10:
                    queueSound(9, false);
                    // The rankings show the player's name, so a player without one types it first.
                    changeState(nameConfirmed ? 22 : 14);
                    break;
                case 9:
                    queueSound(9, false);
                    changeStateThroughLoading(16, 2, getStringAt(113, 0));
                    changeState(21);
                    break;
                case 15:
                    queueSound(9, false);
                    changeState(24);
                    break;
                case 7:
                    confirmPending = false;
                    queueSound(5, false);
                    changeStateThroughLoading(25, 2, getStringAt(113, 0));
                    break;
                // The coins cheat adds 10000 to the decoded cash and re-encodes it, without
                // writing any record field.
                case 17: {
                    int coins = decodeField(cashAmount);
                    coins += 10000;
                    cashAmount = encodeField(coins);
                }
                    break;
                // The diamonds cheat adds 10000 to both scoreCurrent and encodedTotalCoins, and writes
                // only encodedTotalCoins to field 8.
                case 16: {
                    int amount = decodeField(scoreCurrent);
                    amount += 10000;
                    scoreCurrent = encodeField(amount);
                    amount = decodeField(encodedTotalCoins);
                    amount += 10000;
                    encodedTotalCoins = encodeField(amount);
                    storeIntField(8, encodedTotalCoins);
                }
                    break;
            }
        }
    }

    private static void setMainMenuPhase(int mode) {
        switch (mode) {
            case 0:
            case 1:
                screenTimer = 0;
                break;
            default:
                break;
        }
        mainMenuStage = mode;
    }

    private static void updateHudScreen(int phaseId, int cmd) {
        // Reads the thumb, icon and bar positions from columns 2 and 3 of layout 16 entries 11, 8
        // and 7, then takes the bar width from frame 9's bounds.
        if (phaseId == 0) {
            stopCurrent();
            clearHighlights();
            setHudPhase(0);
            thumbX = layoutData[16][11][2];
            thumbY = layoutData[16][11][3];
            iconX = layoutData[16][8][2];
            iconY = layoutData[16][8][3];
            boostBarX = layoutData[16][7][2];
            boostBarY = layoutData[16][7][3];
            sprites[2].getFrameBounds(boostBarBounds, 9, boostBarX, boostBarY, 0, false);
            slideBase = boostBarX;
            slideOffset = 0;
            slideRange = boostBarBounds[2] - boostBarX;
            boostBarAnimator = new Animator(sprites[2], boostBarX, boostBarY);
            // Starts the bar animation looping; the second argument of setAnimation is -1.
            boostBarAnimator.setAnimation(10, -1);
        }
        if (phaseId == 2) {
            tickSlotTimers(16, RenderUtil.frameDelta);
            if (boostBarAnimator != null)
                boostBarAnimator.update(RenderUtil.frameDelta);
            shimmerTick += RenderUtil.frameDelta;
            if (shimmerTick >= 10000)
                shimmerTick -= 10000;
            // The boost counts as usable once its decoded value reaches the threshold in
            // tuning[11][0]. The extra cells show only if debug mode is off and paused is
            // not set.
            boolean usable = decodeField(encodedBoostMeter) >= tuning[11][0];
            boolean showMore = !debugMode && usable && !paused;
            setButtonVisible(16, 14, showMore);
            setImageVisible(16, 15, showMore);
            setImageVisible(16, 16, showMore);
            switch (hudStage) {
                case 0:
                    // screenTimer is reset on entry to phases 0 and 1, so each moves on after
                    // exactly 30 frames.
                    if (++screenTimer >= 30)
                        setHudPhase(1);
                    break;
                case 1:
                    if (++screenTimer >= 30)
                        setHudPhase(2);
                    break;

                default:
                    break;
            }
        }

        if (phaseId == 4) {
            // The fill is proportional to the boost: with slideRange 100, boost 30 and threshold
            // 60, slideOffset is 50 pixels.
            slideOffset = slideRange * decodeField(encodedBoostMeter) / tuning[11][0];
            slideX = slideBase + slideOffset;
            // Debug mode draws the bar with sprite palette 1; the palette is set back to 0 after
            // the bar is drawn.
            boostBarPalette = debugMode ? 1 : 0;
            sprites[2].setPalette(boostBarPalette);
            // Clip to the filled part of the bar.
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, slideX, RenderUtil.screenHeight, true);
            boolean usable = decodeField(encodedBoostMeter) >= tuning[11][0];
            if (debugMode || usable) {
                // A full bar alternates frames each time bit 0x100 of shimmerTick flips, every 256
                // ticks. In debug mode without enough boost, frame 1 stays fixed.
                if (usable)
                    boostBarAnimator.frame = (shimmerTick & 0x100) != 0 ? 1 : 0;
                else
                    boostBarAnimator.frame = 1;
                boostBarAnimator.draw();
            } else {
                sprites[2].drawFrame(RenderUtil.graphics, 64, boostBarX, boostBarY, 0);
            }
            // The clip is reset to the full screen before the icon is drawn, so the icon is not
            // cut off by the fill width.
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            sprites[2].setPalette(0);
            sprites[2].drawFrame(RenderUtil.graphics, 2, iconX, iconY, 0);
            // stepI picks the sprite sheet, frame and text id from the bucket arrays. The scaled
            // position is used while hudTransition runs, and the base position with a caption while
            // hudHold runs.
            if (hudTransition > 0)
                sprites[bucketSizes[stepI]].drawFrame(RenderUtil.graphics, bucketKinds[stepI], hudScaleA, hudScaleB, 0);
            else if (hudHold > 0) {
                sprites[bucketSizes[stepI]].drawFrame(RenderUtil.graphics, bucketKinds[stepI], hudBaseA, hudBaseB, 0);
                drawText(getStringAt(bucketLimits[stepI], 0), 16, 18);
            }
        }
        if (phaseId == 5) {
            switch (cmd) {
                case 13:
                    // Setting paused hides the boost cells from the next phase 2 pass.
                    paused = true;
                    activateSlotWithIndex(38, false, false, 0);
                    activateSlotWithIndex(39, false, false, 0);
                    activateSlotWithIndex(34, false, false, 0);
                    activateSlotWithIndex(20, true, false, 0);
                    stopCurrent();
                    queueSound(9, false);
                    break;
                case 14:
                    // Resumes play only when the player is in state 0 and the target has been
                    // reached.
                    if (player.state == 0) {
                        if (isBoostMeterFull()) {
                            setBoostState(true, false);
                        }
                    }
                    break;
            }
        }
    }


    private static void setHudPhase(int newPhase) {
        switch (newPhase) {
            case 0:
                // Phase 0 resets the pointer state and restarts screenTimer.
                resetInputState();
                screenTimer = 0;
                break;
            case 1:
                screenTimer = 0;
                break;

            default:
                break;
        }
        hudStage = newPhase;
    }

    // Renders the backdrop once into an off-screen image and blits it on every call.
    private static void drawBuffer() {
        // The image is created on first use. Setting bufferReady to false at any time makes the
        // next call redraw the cached content.
        if (backdropImage == null) {
            backdropImage = GameImage.createBlank(RenderUtil.screenWidth, RenderUtil.screenHeight);
            bufferReady = false;
        }
        if (bufferReady == false) {
            // RenderUtil.graphics is swapped for the image's Graphics, so the sprite and backdrop
            // helpers draw off-screen, and it is restored before the blit.
            screenGraphics = RenderUtil.graphics;
            RenderUtil.graphics = backdropImage.image.getGraphics();
            sprites[1].drawFrame(RenderUtil.graphics, 0, 0, 0, 0);
            if (activeState != 1)
                drawBackdrop();
            bufferReady = true;
            RenderUtil.graphics = screenGraphics;
            screenGraphics = null;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), placing the image's corner at the
        // origin.
        RenderUtil.drawImage(RenderUtil.graphics, backdropImage, 0, 0, 20, true);
    }

/**
 * Drives three timed screens as static state machines. Screen 22 drains the counts held in three
 * slots into tier progress, with level-ups, slot release and a drop animation. Screen 24 runs up
 * to three staggered countdowns that move icons along orbit offsets and reveal a bar before the
 * screen is left. A cooldown panel spends a score to set a combo value. Each handler takes an
 * action code: 0 sets up, 2 updates by frameDelta, 4 draws, 5 handles the element id in param, and
 * 6 or 7 start the slide kept in slotStates and slotData. Values such as tierMultiplier,
 * scoreCurrent, encodedCoinValue and each slot's second field are stored through encodeField and
 * read back with decodeField.
 */
	/**
	 * highlightTime counts milliseconds in the release state and doubles as the x offset of the
	 * released slot when it is drawn.
	 */
	private static int highlightTime = 0, dropOffsetY = 0;

	/**
	 * Set on setup to one slot row's height, so the drop moves rows by exactly one slot.
	 */
	private static int dropDistance = 0;




    /**
     * Three renderers addressed by index: activeRenderer selects the main one, and leftBranchRing and
     * rightBranchRing hold the other two indices once spawnObjects forks the road. Each keeps a ring of
     * 90 rows whose frontIndex is the next row to fill.
     */
	static Renderer[] renderers;
	static byte modeByte;
	static int sceneState;
	static boolean updateFlag;
	static boolean waitFlag;
	static int layoutStep;
	static boolean layoutDirty;
	static int layoutIndex;
	static int LAYOUT_LIMIT;
	static int selectionIndex;

	public static int[] cellXs;
	static int activeTab;
	static int tabCount;
	static boolean menuOpen;

	private static int encodedMultiplier;
	public static boolean overlayVisible;
	static boolean overlayLocked;

    /**
     * Only the lengths of missionTable and goalTable are used here, as the totals in screen 29's
     * missionsCompleted/total and goalsCompleted/total labels.
     */
	private static int[][] missionTable;

	private static int coinValueOfferCountdown;
	private static boolean coinValueOfferTicked;
	private static boolean resultsReady;

	private static int modeSelector;
	private static int tierTotalStart;
	private static int tierTotal;
	/**
	 * Picks string 226 + tierCurrent as screen 29's level name and is compared with the last
	 * index of tierTable.
	 */
	private static int tierCurrent;
	/**
	 * tierProgress / tierSpan drives screen 29's progress bar as a percentage, so tierSpan must be
	 * nonzero when that screen opens; 7 of 20 gives 35.
	 */
	private static int tierProgress;

	private static int tierSpan;


	// action 0: 초기화, 2: 갱신, 4: 그리기
	private static void updateMissionTallyScreen(int action, int param) {
		// Setup restores tierTotal and progressCount from tierTotalStart and tierProgress, so
		// progress from an earlier visit is shown rather than zero.
		if (action == 0) {
			busy2 = false;
			busyTicks = 0;

			clearHighlights();

			setSlotLocked(findSlotIndex(currentScreenId), true);
			setSlotPinned(findSlotIndex(currentScreenId), true);
			updateTierFromTotal();

			// 타겟 슬롯 상태 복원
			tierTotal = tierTotalStart;
			progressCount = tierProgress;

			// 아이콘 좌표 복원 (id=7: icon1, id=8: icon2)
			iconX1 = layoutData[22][7][2];
			iconY1 = layoutData[22][7][3];
			iconX2 = layoutData[22][8][2];
			iconY2 = layoutData[22][8][3];

			// 진행바 설정 (id=1)
			boardX = layoutData[22][1][2];
			boardY = layoutData[22][1][3];
			// progressBarBounds receives frame 34's rectangle at the board position; its third entry
			// minus boardX becomes the full bar width used by every draw.
			sprites[2].getFrameBounds(progressBarBounds, 34, boardX, boardY, 0, false);

			baseX = boardX;
			progressDelta = 0;
			progressTotal = progressBarBounds[2] - boardX;
			updateEntries(true, false);
			refreshSlotLabels();

			if (allSlotsEmpty()) {
				setTextVisible(22, 32, true);
			}

			// 낙하 거리
			dropDistance = layoutData[22][21][3] - layoutData[22][14][3];
			// When leaving was already requested, setup jumps to state 5, whose entry work
			// setTallyState then skips because exitRequested is still set.
			if (exitRequested) {
				setTallyState(5);
			} else {
				setTallyState(0);
			}
			if (paused) {
				setButtonVisible(22, 34, true);
				setTextVisible(22, 5, false);
				setImageVisible(22, 2, false);
			}
		}
		// Starts the slide-in at 800; halving on each update gives 800, 400, 200 and so on down to
		// 0 after ten updates, and the state machine below is idle until then.
		if (action == 6) {
			slotStates[26] = 1;
			slotData[26][1] = 800;
		}
		if (action == 2) {
			switch (slotStates[26]) {
				case 0: {
					switch (missionTallyStage) {
						case 0: // 대기 → 타겟 탐색
							// This delay counts updates, not milliseconds, so its length follows
							// the frame rate.
							if (++screenTimer >= 30) {
								findChangedSlot();
								// 타겟 발견 시 공격 시작, 없으면 완료
								if (activeSlot >= 0) {
									setTallyState(1);
								} else {
									setTallyState(5);
								}
							}
							break;

						case 1:
							// One unit moves from the slot's count to tierTotal and progressCount
							// per 200 ms, and the loop catches up on long frames. For example, a
							// 450 ms frame moves two units and leaves 50 ms in slotTimer.
							slotTimer += frameDelta;
							while (slotTimer >= 200 && slots[activeSlot][2] > 0) {
								slotTimer -= 200;
								tierTotal++;
								progressCount++;
								slots[activeSlot][2]--;
								// The remaining-count label of a slot is element 16 + slot * 7,
								// for example element 23 for slot 1.
								int id = 16 + activeSlot * 7;
								String text = "" + slots[activeSlot][2];
								setCellText(22, id, text, false);
							}
							// At the last tierTable row there is no next threshold, so only
							// emptying ends the drain. The level-up test runs first, so a slot
							// that empties on a threshold levels up and is released on a later
							// update.
							if (tierCurrent < tierTable.length - 1
									&& progressCount == tierTable[tierCurrent + 1][0]) {
								setTallyState(2); // 레벨업
							} else if (slots[activeSlot][2] == 0) {
								setTallyState(3); // 타겟 해제 (빈 슬롯)
							}
							break;

						// setTallyState(2) already reset progressCount to 0; this state only redraws
						// the labels and the multiplier, then returns to draining.
						case 2: { // ===== 레벨업 효과 =====
							updateTierFromTotal();

							setCellText(22, 9, "x" + decodeField(tierMultiplier), false);

							setTallyState(1);
							break;
						}

						case 3: // 타겟 슬롯이 빈 슬롯으로 이동
							// highlightTime follows the elapsed time because the draw step uses it
							// as the released slot's x offset, sliding the slot over 500 ms.
							int t = slotTimer + frameDelta;
							slotTimer = t;
							highlightTime = t;
							// 0.5초간 강조 후 실제 이동
							if (t >= 500) {
								// The slot takes its bound id and value before shiftSlotsDown,
								// which then refills it from the slot after it.
								slots[activeSlot][0] = buttonBindings[activeSlot][0];
								slots[activeSlot][1] = buttonBindings[activeSlot][1];
								setSlotEnabled(activeSlot, true);

								shiftSlotsDown();
								refreshSlotLabels();
								setTallyState(4);
							}
							break;

						case 4: // 낙하 애니메이션
							advanceDrop();
							break;

						case 5:
							// The waiting state does nothing until isFlagSet(releaseMask) holds,
							// and nothing at all while paused is set.
							if (isFlagSet(releaseMask)) {
								if (!paused) {
									if (exitRequested) {
										exitRequested = false;
										activateSlotWithIndex(20, true, false, 0);
										activateSlotWithIndex(26, false, false, 0);

									} else {
										changeState(10);
									}
								}
							}
							break;
					}

					tickSlotTimers(22, frameDelta);
					break;
				}
				case 1: {
					slotData[26][1] = slotData[26][1] / 2;
					if (slotData[26][1] == 0) {
						slotStates[26] = 0;
					}
					break;
				}
			}

		}
		if (action == 4) {
			// Every drawn element adds the slide-in offset, and dropping slots also add
			// dropOffsetY.
			int offsetY = dropOffsetY + slotData[26][1];
			if (missionTallyStage == 3) { // 타겟 해제
				clipToCell(22, 33);
				// In state 3 only the released slot is drawn, shifted right by the elapsed time.
				// In state 4 the slots from activeSlot onward are drawn dropOffsetY lower, and
				// that offset shrinks to 0.
				drawSlot(activeSlot, highlightTime, offsetY);

				RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
			} else if (missionTallyStage == 4) { // 낙하
				clipToCell(22, 33);
				for (int i = activeSlot; i < 3; i++) {
					drawSlot(i, highlightTime, offsetY);
				}

				RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
			}

			else if (missionTallyStage == 5 && !paused) {
				// Bit 0x200 of the clock flips every 512 ms, so the prompt is shown for 512 ms and
				// hidden for 512 ms.
				if ((System.currentTimeMillis() & 0x200) != 0) { // 약 0.5초 간격 깜빡임
					drawText(getStringAt(95, 0), 22, 5);
				}
			}
			// 진행바 업데이트 (id=1)
			int offset = slotData[26][1];
			// The bar fills in proportion to progressCount over tierSpan. For example, a 200-pixel
			// bar at 3 of 10 gives 60. Math.max avoids dividing by a zero tierSpan, and at the
			// last tier the bar is drawn full.
			progressDelta = progressTotal * progressCount / Math.max(1, tierSpan);
			progressEnd = baseX + progressDelta;
			if (tierCurrent == tierTable.length - 1) {
				progressEnd = baseX + progressTotal;
			}
			animOffset = 0;
			sprites[2].setPalette(0);
			// Clipping at progressEnd reveals only the filled part of frame 34; the clip is reset
			// straight after so later drawing is not cut.
			RenderUtil.setClip(RenderUtil.graphics, 0, 0, progressEnd, RenderUtil.screenHeight, true);

			// mask 이미지 위치도 같이 낙하
			sprites[2].drawFrame(RenderUtil.graphics, 34, boardX, boardY + offset, 0);
			RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);

			// 아이콘 위치도 같이 낙하
			sprites[2].setPalette(0);

			sprites[2].drawFrame(RenderUtil.graphics, 94, iconX1, iconY1 + offset, 0);
			sprites[2].drawFrame(RenderUtil.graphics, 95, iconX2, iconY2 + offset, 0);

			// 배수(id=9) 및 진행(id=6, 10) 텍스트

			drawLabel("x" + decodeField(tierMultiplier), 22, 9, 0, offset);

			// 레벨별 정보 갱신
			if (tierCurrent == tierTable.length - 1) {
				// At the last tier, string 142 replaces the progress count and the next-multiplier
				// label is not drawn.
				drawLabel(getStringAt(142, 0), 22, 6, 0, offset);
			} else {

				drawLabel(tierProgress + "/" + tierSpan, 22, 6, 0, offset);
				drawLabel("x" + (decodeField(tierMultiplier) + 1), 22, 10, 0, offset);
			}
			drawCellText(22, 3);

		}
		if (action == 5) {
			switch (param) {
				// Button 34 clears exitRequested and makes the same two activateSlotWithIndex
				// calls that state 5 makes when leaving was requested.
				case 34: {
					queueSound(2, false);

					exitRequested = false;
					activateSlotWithIndex(20, true, false, 0);
					activateSlotWithIndex(26, false, false, 0);
					break;
				}
			}
		}
	}

	/**
	 * Runs the drop, with dropOffsetY falling one pixel per millisecond from dropDistance; a
	 * 60-pixel row takes 60 ms. Then the hidden rows are shown again and the next differing slot
	 * is drained, or the screen waits in state 5 if there is none.
	 */
	private static void advanceDrop() {
		slotTimer += frameDelta;
		dropOffsetY = dropDistance - slotTimer;
		if (dropOffsetY <= 0) {
			dropOffsetY = 0;
			for (int i = activeSlot; i < 3; i++) {
				setSlotEnabled(i, true);
			}
			findChangedSlot();
			if (activeSlot >= 0) {
				setTallyState(1); // 타겟 공격
			} else {
				setTallyState(5); // 대기
			}
		}
	}

	/**
	 * Performs each state's entry work before recording it in missionTallyStage; state 0 has none. States
	 * change only through this method, so the timers below are always reset on entry.
	 */
	private static void setTallyState(int newState) {
		switch (newState) {
			case 0:
				screenTimer = 0;
				break;
			case 2:
				slotTimer = 0;
				// A level-up restarts progressCount at 0, so the next tier counts from zero toward
				// its own threshold.
				progressCount = 0;
				break;
			case 1:
				slotTimer = 0;
				break;

			case 3:
				slotTimer = 0;
				highlightTime = 0;
				dropOffsetY = 0;

				// The released slot's row is hidden here because drawSlot paints it by hand during
				// the slide.
				setSlotEnabled(activeSlot, false);
				queueSound(32, false);
				break;

			case 4:
				slotTimer = 0;
				highlightTime = 0;

				// 낙하 시작 오프셋
				dropOffsetY = dropDistance;
				for (int i = activeSlot; i < 3; i++) {
					setSlotEnabled(i, false);
				}
				break;

			case 5:
				// Entry work is skipped when leaving was requested, because state 5 then only
				// makes the exit calls.
				if (!exitRequested) {
					rebuildEntries();
					refreshSlotLabels(); // 모든 슬롯 표시
					updateTierFromTotal(); // 레벨 텍스트
					tierMultiplier = encodeField(multiplierForTier());
				}
				break;
		}
		missionTallyStage = newState;
	}

	// 목표 상태와 다른 첫 슬롯 찾기 (없으면 -1)
	private static void findChangedSlot() {
		// Scans slots 0 to 2 in order and stops at the first whose id differs from its binding, so
		// activeSlot ends as the lowest such index or -1.
		activeSlot = -1;
		int found = 0;

		for (int i = 0; i < 3 && found == 0; i++) {
			if (slots[i][0] != buttonBindings[i][0]) {
				activeSlot = i;
				found = 1;
			}
		}
	}

	// 해제된 슬롯 뒤의 슬롯들을 한 칸씩 당기고 마지막 슬롯을 새로 채움
	private static void shiftSlotsDown() {
		// With no active slot nothing moves. Otherwise the slots and bindings after activeSlot
		// move down one index together, so releasing slot 0 moves slot 1 to 0 and slot 2 to 1.
		if (activeSlot < 0) {
			return;
		}
		for (int i = activeSlot + 1; i < 3; i++) {
			buttonBindings[i - 1][0] = buttonBindings[i][0];
			buttonBindings[i - 1][1] = buttonBindings[i][1];
			slots[i - 1][0] = slots[i][0];
			slots[i - 1][1] = slots[i][1];
			slots[i - 1][2] = slots[i][2];
		}

		// The last binding is cleared to -1 with an encoded 0 before pickSlotTarget(2) may set a
		// new target. Slot 2 copies the resulting binding and takes its count from column 7 of
		// that checkpoint, or 0 when it stays empty.
		buttonBindings[2][0] = -1;
		buttonBindings[2][1] = encodeField(0);
		pickSlotTarget(2);

		slots[2][0] = buttonBindings[2][0];
		slots[2][1] = buttonBindings[2][1];
		if (buttonBindings[2][0] >= 0) {
			slots[2][2] = missionTable[buttonBindings[2][0]][7];
		} else {
			slots[2][2] = 0;
		}
	}

	/**
	 * Rewrites the tier title (string 226 + tierCurrent), the progress counter and every slot
	 * row's seven elements from the current slot data; empty rows hide their frames and blank
	 * their texts.
	 */
	private static void refreshSlotLabels() {
		if (!exitRequested) {
			updateTierFromTotal();
		}

		setCellText(22, 3, getStringAt(226 + tierCurrent, 0), false);
		setCellText(22, 6, "" + tierProgress + "/" + tierSpan, false);

		for (int i = 0; i < 3; i++) {
			boolean visible;

			if (slots[i][0] < 0) {
				setImageVisible(22, 11 + i * 7, false);
				setCellText(22, 12 + i * 7, "", false);
				setImageVisible(22, 13 + i * 7, false);
				setImageVisible(22, 14 + i * 7, false);
				setImageVisible(22, 15 + i * 7, false);
				setCellText(22, 16 + i * 7, "", false);
				visible = false;
			} else {

				// A slot counts as owned when meetsMissionConditions holds for its id and decoded value,
				// when it is locked, or when its fourth field is above zero. Owned or ready slots
				// show elements 11 and 17.
				int owned = (meetsMissionConditions(slots[i][0], decodeField(slots[i][1])) || isMissionDone(slots[i][0])
						|| slots[i][3] > 0) ? 1 : 0;

				boolean ready = isMissionDone(slots[i][0]);

				setImageVisible(22, 11 + i * 7, owned != 0 || ready);

				// When checkpoint field 5 is set and the slot is neither owned nor ready, both
				// fill-in texts are wrapped in escape markers, and the first uses boundMissionProgress
				// instead of checkpoint field 1.
				if (missionTable[slots[i][0]][5] != 0 && owned == 0 && !ready) {
					slotTexts[0] = "\\7" + getLocalized(boundMissionProgress(i)) + "\\4";
					slotTexts[1] = "\\7" + getLocalized(missionTable[slots[i][0]][3]) + "\\4";
				} else {
					slotTexts[0] = "" + getLocalized(missionTable[slots[i][0]][1]);
					slotTexts[1] = "" + getLocalized(missionTable[slots[i][0]][3]);
				}

				// fillPlaceholders fills the '#' markers in string 242 + target id with the two
				// slotTexts entries.
				setCellText(22, 12 + i * 7, fillPlaceholders(getStringAt(242 + slots[i][0], 0), slotTexts, '#'), false);
				setImageVisible(22, 13 + i * 7, true);

				setLayoutValue(22, 13 + i * 7, 5, missionIconSheet(slots[i][0]));
				setLayoutValue(22, 13 + i * 7, 6, missionIconFrame(slots[i][0]));
				setImageVisible(22, 14 + i * 7, true);
				setImageVisible(22, 15 + i * 7, true);

				setCellText(22, 16 + i * 7, "" + missionTable[slots[i][0]][7], false);

				if (owned != 0 || ready) {
					visible = true;
				} else {
					visible = false;
				}
			}
			setImageVisible(22, 17 + i * 7, visible);
		}
	}

	// 슬롯 요소(id=11~17) 표시 여부 설정
	private static void setSlotEnabled(int index, boolean enabled) {
		// Empty slots are skipped and keep whatever refreshSlotLabels set. Elements 11 and 17
		// appear only when the row is enabled and the slot is owned or ready.
		if (slots[index][0] == -1) {
			return;
		}
		int owned = (meetsMissionConditions(slots[index][0], decodeField(slots[index][1])) || isMissionDone(slots[index][0])
				|| slots[index][3] > 0) ? 1 : 0;

		boolean ready = isMissionDone(slots[index][0]);

		setImageVisible(22, 11 + index * 7, enabled && (owned != 0 || ready));
		setTextVisible(22, 12 + index * 7, enabled);
		setImageVisible(22, 13 + index * 7, enabled);
		setImageVisible(22, 14 + index * 7, enabled);
		setImageVisible(22, 15 + index * 7, enabled);
		setTextVisible(22, 16 + index * 7, enabled);
		setImageVisible(22, 17 + index * 7, enabled && (owned != 0 || ready));
	}

	/**
	 * Paints one slot row by hand at offset x, y in the same element order refreshSlotLabels uses;
	 * in state 3 the count is drawn as 0 because the slot has just been drained.
	 */
	private static void drawSlot(int index, int x, int y) {
		if (slots[index][0] == -1) {
			return;
		}

		int owned = (meetsMissionConditions(slots[index][0], decodeField(slots[index][1])) || isMissionDone(slots[index][0])
				|| slots[index][3] > 0) ? 1 : 0;

		boolean ready = isMissionDone(slots[index][0]);

		if (owned != 0 || ready)
			drawCell(22, 11 + index * 7, x, y);

		drawLabel(getStringAt(242 + slots[index][0], 0), 22, 12 + index * 7, x, y);
		drawCell(22, 13 + index * 7, x, y);
		drawCell(22, 14 + index * 7, x, y);

		drawCell(22, 15 + index * 7, x, y);

		if (missionTallyStage == 3) {
			drawLabel("0", 22, 16 + index * 7, x, y);
		} else {
			drawLabel("" + missionTable[slots[index][0]][7], 22, 16 + index * 7, x, y);
		}
		if (owned != 0 || ready) {
			drawCell(22, 17 + index * 7, x, y);
		}
	}

	/**
	 * Runs screen 24: collectedTokens staggered countdowns, each firing clearHighlights and an
	 * action check, then a 3.5-second hold before leaving through element 33. collectedTokens must
	 * be 1 to 3, since it indexes revealTimers[collectedTokens - 1] and scales totalTime, which the draw
	 * step divides by.
	 */
	private static void updateTokenRevealScreen(int action, int param) {
		if (action == 0) {
			resetTimer(24);
			clearHighlights();
			setSlotLocked(findSlotIndex(currentScreenId), true);
			setSlotPinned(findSlotIndex(currentScreenId), true);

			revealDone = false;
			pageIndex = 0;
			for (int i = 0; i < 3; i++) {
				revealTimers[i] = 1300 + 600 * i;
			}

			if (orbitOffsets == null) { // 3개 타겟의 궤도 오프셋 (270도, 135도, 45도)
				orbitOffsets = new int[3][2];
				// The shift binds after the addition, so the 128 rounds the product to nearest
				// before dividing by 256. Negating the sine of quarterTurn minus the angle gives
				// the y part, so each row pairs the angle's sine with its negated cosine for 270,
				// 135 and 45 degrees.
				orbitOffsets[0][0] = RenderUtil.fixedCos(270 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[0][1] = -(RenderUtil.fixedCos(quarterTurn - 270 * fullAngle / 360) * 100 + 128 >> 8);
				orbitOffsets[1][0] = RenderUtil.fixedCos(135 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[1][1] = -(RenderUtil.fixedCos(quarterTurn - 135 * fullAngle / 360) * 100 + 128 >> 8);
				orbitOffsets[2][0] = RenderUtil.fixedCos(45 * fullAngle / 360) * 100 + 128 >> 8;
				orbitOffsets[2][1] = -(RenderUtil.fixedCos(quarterTurn - 45 * fullAngle / 360) * 100 + 128 >> 8);
			}

			busy2 = false;
			busyTicks = 0;

			int[] rect = new int[4];

			progressCount = tierProgress;
			sprX = layoutData[24][3][2];
			sprY = layoutData[24][3][3];

			sprites[2].getFrameBounds(rect, 50, sprX, sprY, 0, false);
			baseX2 = sprX;
			barWidth = rect[2] - sprX;

			barRevealStart = 0 / 3;
			// barRevealStart is 0, and the reveal scales with collectedTokens; a 300-pixel frame with two
			// failures reveals 200 pixels over 1000 ms.
			barRevealWidth = barWidth * collectedTokens / 3;
			remainingTime = totalTime = 500 * collectedTokens;
			setTextVisible(24, 4, false);
		}
		if (action == 2) {
			// Updates stop once the last used countdown reaches 0. All three timers run, but only
			// the first collectedTokens fire events, and the third uses check 40 instead of 4.
			if (revealTimers[collectedTokens - 1] > 0) {
				for (int i = 0; i < 3; i++) {
					if (revealTimers[i] > 0) {
						revealTimers[i] -= frameDelta;
						// An event fires on the update that takes a timer to zero or below; the
						// timer is then clamped to 0 and no longer counted down.
						if (revealTimers[i] <= 0) {
							revealTimers[i] = 0;
							if (i >= 0 && i < collectedTokens) {
								if (i == 2) {
									clearHighlights();
									queueSound(40, false);
								} else {
									clearHighlights();
									queueSound(4, false);
								}
							}
						}
					}
				}
				if (revealTimers[collectedTokens - 1] <= 0) {
					revealDone = true; // 타겟 공격 완료
					finishTimer = 0;
					// With three failures the result labels appear, showing the value from
					// tuning row 99 or 28 depending on isNotBusy, plus string 136 in
					// label 4.
					if (collectedTokens >= 3) {
						setTextVisible(24, 6, true);
						setTextVisible(24, 8, true);

						int price = tuning[(isNotBusy() ? 99 : 28)][0];

						setCellText(24, 8, "" + getLocalized(price), false);

						setImageVisible(24, 9, true);
						setImageVisible(24, 1, true);

						setTextVisible(24, 4, true);

						setCellText(24, 4, getStringAt(136, 0), false);
					} else {
						setTextVisible(24, 4, false);
					}
				}
			}

			// After finishing, remainingTime drains toward 0 to drive the bar. Once finishTimer
			// passes 3500 ms the screen leaves, with message 19 or 10 depending on
			// hasPendingSlots.
			if (revealDone) {
				if ((remainingTime -= frameDelta) < 0) {
					remainingTime = 0;
				}
				if ((finishTimer += frameDelta) > 3500) {
					if (hasPendingSlots()) {
						changeStateThroughLoading(19, 0, "Going to exploits results screen...");
					} else {
						changeStateThroughLoading(10, 0, "Going to exploits results screen...");
					}
					busy2 = false;
					busyTicks = 0;
					activateSlotWithIndex(33, false, false, 0);
				}
			}

			tickSlotTimers(24, frameDelta);
		}
		if (action == 4) {
			short x0 = layoutData[24][2][2];
			short y0 = layoutData[24][2][3];

			// This is the elapsed share of totalTime in fixedOne units; 250 ms of 1000 gives
			// fixedOne / 4. The interpValue result plus barRevealStart sets how far the clip reveals
			// frame 50 from baseX2.
			int elapsedShare = (totalTime - remainingTime) * fixedOne / totalTime;
			RenderUtil.interpolate(0, 0, totalTime / 2, barRevealWidth - barRevealStart, totalTime, barRevealWidth - barRevealStart, elapsedShare);
			int offsetY = barRevealStart + interpValue;

			// 진행 바
			sprites[2].setPalette(0);
			RenderUtil.setClip(RenderUtil.graphics, 0, 0, baseX2 + offsetY, RenderUtil.screenHeight, true);

			sprites[2].drawFrame(RenderUtil.graphics, 50, sprX, sprY, 0);
			RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);

			if (isTextVisible(24, 4)) {
				drawCellText(24, 4);
			}

			for (int i = 0; i < 3; i++) {
				// An icon is drawn once its timer is at or below 1300, so icon 0 shows at once and
				// icons 1 and 2 after 600 and 1200 ms. The timer maps to a value from fixedOne
				// down to 0, and interpValue scales that icon's orbit offset.
				if (revealTimers[i] <= 1300) {
					if (i < 0) {
						sprites[17].drawFrame(RenderUtil.graphics, i + 1, x0, y0, 0);
					} else if (i < collectedTokens) {
						int timeLeft = revealTimers[i] * fixedOne / 1300;
						RenderUtil.interpolate(0, 0, 650, 0, 1300, fixedOne, timeLeft);
						int scale = interpValue;

						int dx = (orbitOffsets[i][0] * scale / fixedOne);
						int dy = (orbitOffsets[i][1] * scale / fixedOne);
						sprites[17].drawFrame(RenderUtil.graphics, i + 1, x0 + dx, y0 + dy, 0);
					}
				}
			}
		}
		if (action == 5) {
			switch (param) {
				// Element 10 leaves through element 33 at once, without waiting for the countdowns
				// to finish.
				case 10: {
					activateSlotWithIndex(33, false, false, 0);
					queueSound(9, false);
					break;
				}
			}
		}
	}

	/**
	 * Runs the cooldown panel on screen 14, with its slide in slotStates[38]. Setup shows the cost
	 * from tuning[58][0], button 1 spends it, and updates count coinValueOfferCountdown down once per
	 * drawn frame.
	 */
	private static void updateCoinValueOfferScreen(int action, int param) {
		if (action == 0) {
			setCellText(14, 4, "" + getLocalized(tuning[58][0]), false);
		}
		if (action == 5) {
			switch (param) {
				case 1: {
					// The button is ignored while the panel slides. The cost comes off the decoded
					// score and the result is re-encoded. The coin value, encodedCoinValue, is
					// rebuilt from tuning rows 6 and 59 plus tierCurrent, with row 71 added in game
					// mode 1.
					if (slotStates[38] == 0) {
						int cost = tuning[58][0];
						int scoreCurrentValue = decodeField(scoreCurrent);
						scoreCurrent = encodeField(scoreCurrentValue - cost);

						storeIntField(9, scoreCurrent);
						writeRecord(modeSelector);
						queueSound(3, false);
						showPickupIcon(4);
						applyGoalProgress(13, 1, true, false);
						encodedCoinValue = encodeField(tuning[6][0] + tuning[59][0] + tierCurrent);
						if (gameMode == 1) {
							encodedCoinValue = encodeField(decodeField(encodedCoinValue) + tuning[71][0]);
						}

						activateSlotWithIndex(38, false, true, 0);
					}
					break;
				}
			}
		}
		if (action == 4) {
			// Drawing clears the latch, so the cooldown is charged frameDelta once per drawn frame
			// however many updates run between draws.
			coinValueOfferTicked = false;
		}
		if (action == 6) {
			slotStates[38] = 1;
			slotData[38][0] = -300;
		}
		if (action == 7) {
			slotStates[38] = 2;
			slotData[38][0] = -1;
		}
		if (action == 2) {
			// While paused or showing results, the panel is frozen, including its slide.
			if (paused || resultsReady)
				return;
			switch (slotStates[38]) {
				case 0:
					if (!coinValueOfferTicked) {
						if ((coinValueOfferCountdown -= frameDelta) <= 0) {
							activateSlotWithIndex(38, false, true, 0);
						}
						coinValueOfferTicked = true;
					}
					break;

				case 1:
					// The slide-in halves from -300 toward zero, truncating: -300, -150, -75, -37,
					// -18, -9, -4, -2, -1, 0.
					slotData[38][0] = slotData[38][0] / 2;
					if (slotData[38][0] == 0) {
						slotStates[38] = 0;
					}
					break;

				case 2:
					// The slide-out doubles from -1 until it reaches -300 or less, which happens
					// at -512 after nine updates; the panel is then deactivated through index 38
					// and the update returns.
					slotData[38][0] = slotData[38][0] << 1;
					if (slotData[38][0] <= -300) {
						activateSlotWithIndex(38, false, false, 0);
						return;
					}
					break;
			}
		}
	}

	/**
	 * Runs the second spend offer, screen 15 (slot 39), as updateCoinValueOfferScreen runs screen 14: setup
	 * shows the price, tuning[60][0]; button 1 spends it from cashAmount and fills the boost meter;
	 * the panel slides out when bought or when headStartOfferCountdown (tuning[67][0] ms) has run out.
	 */
	private static void updateHeadStartOfferScreen(int action, int param) {
		if (action == 0) {
			setCellText(15, 4, "" + getLocalized(tuning[60][0]), false);
		}
		if (action == 5 && param == 1 && slotStates[39] == 0) {
			cashAmount = encodeField(decodeField(cashAmount) - tuning[60][0]);
			storeIntField(10, cashAmount);
			writeRecord(modeSelector);
			queueSound(3, false);
			encodedBoostMeter = encodeField(tuning[11][0]);
			activateSlotWithIndex(39, false, true, 0);
		}
		if (action == 4) {
			headStartOfferTicked = false;
		}
		if (action == 6) {
			slotStates[39] = 1;
			slotData[39][0] = -300;
		}
		if (action == 7) {
			slotStates[39] = 2;
			slotData[39][0] = -1;
		}
		if (action == 2 && !paused) {
			switch (slotStates[39]) {
				case 0:
					if (!headStartOfferTicked) {
						if ((headStartOfferCountdown -= frameDelta) <= 0) {
							activateSlotWithIndex(39, false, true, 0);
						}
						headStartOfferTicked = true;
					}
					break;
				case 1:
					slotData[39][0] = slotData[39][0] / 2;
					if (slotData[39][0] == 0) {
						slotStates[39] = 0;
					}
					break;
				case 2:
					slotData[39][0] = slotData[39][0] << 1;
					if (slotData[39][0] <= -300) {
						activateSlotWithIndex(39, false, false, 0);
					}
					break;
			}
		}
	}

/**
 * Runs two scrollable list screens from shared static state: a list of level goals with progress
 * (layers 40 and 41) and a ranking table (layers 42 to 44). The handlers updateGoalsScreen and
 * onEvent take an event code: 0 builds the screen, 2 handles touch each frame, 4 draws, and 5 runs
 * an action. Progress in levelProgress is stored encoded and is always read through decodeField.
 * applyGoalProgress changes it; isGoalNewlyMet then tests each slot's two conditions, and a slot
 * that passes is latched and enqueued so showGoalPopup can show it. buildGoalsList must run after
 * goalTable and levelProgress are filled, because it writes nine layer-41 entries per row from
 * them.
 */
   private static String errorMessage = "noerror";
   private static boolean pendingRefresh;
   private static long lastUpdateTime = 0L;
   private static int retryCount = 0;
   /**
    * Frame counter for phases 0 and 1 of the goal screen; each of those phases moves on once it
    * reaches 30.
    */
   private static int phaseTimer = -1;
   static int activeIndex = -1;
   /**
    * Visible list area as x, y, width, height; used for the touch test, the clip and the scroll
    * bar.
    */
   private static int[] viewRect = new int[4];
   private static int rankingOriginX;
   private static int rankingOriginY;
   static int mode;
    /**
     * Screen row that projected heights are measured from; larger y gives a smaller row, so
     * positive heights go up the screen.
     */
   static int projectionCenterY;
   static int cameraLag;
   static int fogColor;
   static GameImage[][] cellGrid;
   static GameImage[] cellRow;
   static byte phaseCode;
   static Animator animator;
   static Animator firstPowerUpAnimator;
   static int[] presetValues;
   static int slotOffsetValue;
   static boolean dataLoaded;
   private static QueueNode[] goalPopupQueue;
   /**
    * Rows of (score, icon); onEvent places the player before the first lower score, so the rows
    * are read in descending order.
    */
   private static int[][] rankingTable;
   private static int holdMask;
   private static int framePointerY;
   private static int numberFormatLanguage;

   /**
    * Goal-screen handler; event codes other than 0, 2, 4 and 5 do nothing.
    */
   private static void updateGoalsScreen(int event, int action) {
      if (event == 0) {
         lastPointerMask = pressMask;
         clearHighlights();
         setSlotLocked(findSlotIndex(currentScreenId), true);
         setSlotPinned(findSlotIndex(currentScreenId), true);
         refreshBalanceTexts();
         setButtonEnabled(40, 12, false);
         buildGoalsList();
         setGoalsPhase(0);
         // GameImage 2 of layer 40 is hidden whenever isIapEnabled returns false.
         if (!isIapEnabled()) {
            setButtonVisible(40, 2, false);
         }
      }

      if (event == 2) {
         // Phase 0 waits until screenTimer reaches 30 and then enters phase 1. Phase 1 resets the
         // timer to 0 and after 30 more frames enters phase 2, which activates cell 9. Phase 2
         // then holds.
         switch (goalsStage) {
            case 0:
               ++screenTimer;
               if (screenTimer >= 30) {
                  setGoalsPhase(1);
               }
               break;
            case 1:
               ++screenTimer;
               if (screenTimer >= 30) {
                  setGoalsPhase(2);
               }
               break;
            case 2:
         }

         // Ticks every frame, even with the touch outside the list, so the scroll keeps moving
         // after release.
         goalsLayer.update();
         if (intersectsRegion(touchX, touchY, viewRect)) {
            if (isMaskSet(holdMask)) {
               goalsLayer.drag(pointerDeltaX, pointerDeltaY);
               // Absolute vertical drag distance, from the press y in framePressY to the current y
               // in framePointerY; for example, a start of 100 and a current 125 give 25, which is over
               // 20, so the gesture counts as a scroll and not a tap.
               if ((framePointerY - framePressY < 0 ? -(framePointerY - framePressY) : framePointerY - framePressY) > 20) {
                  gestureIsTap = false;
               }
            }

            if (isMaskSet(pressMask)) {
               gestureIsTap = true;
            }

            if (!gestureIsTap) {
               // While taps are off, item 0 is passed with far-off coordinates 10000,10000 instead
               // of a hit position, so the key state still reaches handleAction.
               sendGoalsListAction(0, 10000, 10000, releaseMask);
            } else {
               int hit;
               if (isMaskSet(holdMask | pressMask)) {
                  // A vertical move of more than 2 right after a click fires action check 42 once;
                  // switching lastPointerMask to holdMask stops it firing again before the next
                  // click.
                  if (isMaskSet(holdMask) && lastPointerMask == pressMask && (pointerDeltaY < 0 ? -pointerDeltaY : pointerDeltaY) > 2) {
                     queueSound(42, false);
                     lastPointerMask = holdMask;
                  } else if (isMaskSet(pressMask)) {
                     lastPointerMask = pressMask;
                  }

                  // The touch is converted to list coordinates by subtracting the board's top-left
                  // corner.
                  hit = goalsLayer.itemAt(touchX - goalsOriginX, touchY - goalsOriginY);
                  if (hit >= 0) {
                     hoverIndex = hit;
                     sendGoalsListAction(hit, 0, 0, releaseMask);
                  }
               }

               if (isFlagSet(releaseMask)) {
                  // On release the list gets the last movement to carry its scroll on, and the
                  // item under the finger is then hit-tested again and the press cleared.
                  goalsLayer.fling(pointerDeltaX, pointerDeltaY, 4);
                  hit = goalsLayer.itemAt(touchX - goalsOriginX, touchY - goalsOriginY);
                  if (hit >= 0) {
                     sendGoalsListAction(hit, 0, 0, releaseMask);
                     goalsLayer.clearPress();
                     hoverIndex = -1;
                  }
               }
            }
         }
      }

      if (event == 4) {
         // Clipped to the viewport so rows scrolled outside it are not drawn; layer 41 is drawn
         // shifted by the current scroll.
         saveClip(viewRect[0], viewRect[1], viewRect[2], viewRect[3]);
         drawCells(41, goalsLayer.getScrollX(), goalsLayer.getScrollY());
         restoreClip();
         // The scroll bar runs down the right edge of the viewport (x + width - 1), 7 wide and as
         // tall as the viewport.
         goalsLayer.drawScrollBar(RenderUtil.graphics, -1893984752, viewRect[0] + viewRect[2] - 1, viewRect[1], 7, viewRect[3], viewRect[3]);
      }

      if (event == 5) {
         // Action 2 leaves for the screen in activeState, 9 opens the main menu, and 10 and 11
         // reset state to 11 or 21 before closing layer 42.
         switch (action) {
            case 2:
               activateSlotWithIndex(42, false, false, 0);
               openShop(activeState, false, false);
               queueSound(9, false);
               break;
            case 9:
               showTitleMenu();
               return;
            case 10:
               changeState(11);
               activateSlotWithIndex(42, false, false, 0);
               queueSound(9, false);
               return;
            case 11:
               changeState(21);
               activateSlotWithIndex(42, false, false, 0);
               queueSound(9, false);
               return;
         }
      }

   }

   private static void setGoalsPhase(int phase) {
      switch (phase) {
         case 0:
            screenTimer = 0;
            setCellText(40, 8, getStringAt(118, 0), false);
            break;
         case 1:
            screenTimer = 0;
            break;
         case 2:
            setButtonVisible(40, 9, true);
      }

      // Stored only after the phase's setup has run, so updateGoalsScreen's switch sees the new phase from
      // the next frame.
      goalsStage = phase;
   }

   private static void saveAllGoalProgress() {
      // Loops over goalTable.length but indexes levelProgress, so both arrays must have the same
      // length; slot values are numbered from 135.
      for(int slot = 0; slot < goalTable.length; ++slot) {
         storeIntField(135 + slot, levelProgress[slot]);
      }

      writeRecord(modeSelector);
   }

   private static void saveGoalProgress(int slot) {
      storeIntField(135 + slot, levelProgress[slot]);
      writeRecord(modeSelector);
   }

   private static void setGoalProgress(int kind, int value) {
      applyGoalProgress(kind, value, false, false);
   }

   static void incrementGoals(int kind) {
      applyGoalProgress(kind, 1, true, false);
   }

   private static void addGoalProgress(int kind, int delta) {
      applyGoalProgress(kind, delta, true, false);
   }

   private static void applyGoalProgress(int kind, int value, boolean add, boolean keepHigher) {
      // A kind-1 change is doubled when shouldDoubleReward holds; for example, 5 becomes 10.
      if (shouldDoubleReward() && kind == 1) {
         value <<= 1;
      }

      for(int slot = 0; slot < levelProgress.length; ++slot) {
         if (goalTable[slot][6] == kind) {
            // Adding decodes the value, adds and re-encodes. Setting replaces the value unless
            // keepHigher is true and the stored value is already at least as high. Every caller
            // shown passes keepHigher false.
            if (add) {
               levelProgress[slot] = encodeField(decodeField(levelProgress[slot]) + value);
            } else if (!keepHigher || decodeField(levelProgress[slot]) < value) {
               levelProgress[slot] = encodeField(value);
            }

            if (activeState != 4) {
               saveGoalProgress(slot);
            }
         }

         // Checked for every slot, not only the ones of this kind, so a slot changed earlier
         // without passing is caught here; each slot that newly passes is refreshed and enqueued
         // once, and its reward (the value its text shows) is paid into the balance.
         if (isGoalNewlyMet(slot, levelProgress[slot])) {
            scoreCurrent = encodeField(decodeField(scoreCurrent) + goalTable[slot][3]);
            storeIntField(9, scoreCurrent);
            saveGoalProgress(slot);
            enqueueGoalPopup(slot, true);
         }
      }

   }

   private static void enqueueGoalPopup(int slot, boolean bonus) {
      // The node data becomes [measured size + 1, slot, bonus flag], two more than the payload
      // length.
      int[] payload = new int[]{slot, bonus ? 1 : 0};
      QueueNode node;
      (node = new QueueNode()).type = 0;
      node.data = new int[payload.length + 2];
      int[] data = node.data;
      int[] size;
      (size = new int[1])[0] = 0;
      node.measure(node, 0, size);
      data[0] = size[0] + 1;

      for(int i = 0; i < payload.length; ++i) {
         node.data[i + 1] = payload[i];
      }

      node.readPos = 0;
      // goalPopupQueue[0] is the head of the queue, goalPopupQueue[1] its tail
      QueueNode[] queue = goalPopupQueue;
      if (queue[0] == null) {
         queue[0] = node;
         queue[1] = node;
      } else {
         queue[1].append(node);
         queue[1] = node;
      }

      // Processing starts only if this node became the head, that is, if the queue was empty;
      // otherwise it waits behind the current head.
      if (goalPopupQueue[0] == node) {
         showGoalPopup();
      }

   }

   private static void showGoalPopup() {
      QueueNode head;
      // data[2] is the bonus flag and data[1] the slot; action check 40 is skipped for bonus nodes
      // while activeState is 17.
      if ((bonusActive2 = (head = goalPopupQueue[0]).data[2] == 1) && activeState != 17) {
         queueSound(40, false);
      }

      if (bonusActive2) {
         pendingSlot = head.data[1];
      } else {
         queueSound(41, false);
         focusSlot = head.data[1];
      }

      activateSlotWithIndex(41, true, true, 0);
   }

   /** Drops the head of the popup queue and shows the next node, if there is one. */
   private static void dequeueGoalPopup() {
      goalPopupQueue[0] = goalPopupQueue[0].next;
      if (goalPopupQueue[0] == null) {
         goalPopupQueue[1] = null;
      } else {
         showGoalPopup();
      }
   }

   /** Milliseconds the goal-done popup has been up. */
   private static int popupTime;

   /** Screen 27, the goal-done popup: names the goal at the queue head for 2.5 s, then the next. */
   private static void updateGoalPopupScreen(int where) {
      if (where == 0) {
         popupTime = 0;
         setCellText(27, 2, getStringAt(322 + (bonusActive2 ? pendingSlot : focusSlot), 0), false);
      }
      if (where == 2) {
         popupTime += RenderUtil.frameDelta;
         if (popupTime >= 2500) {
            activateSlotWithIndex(41, false, false, 0);
            dequeueGoalPopup();
         }
      }
   }

   private static boolean checkAllGoals() {
      boolean reached = false;

      for(int slot = 0; slot < levelProgress.length; ++slot) {
         // Uses |= so every slot is evaluated and latched, rather than stopping at the first one
         // that passes.
         reached |= isGoalNewlyMet(slot, levelProgress[slot]);
      }

      return reached;
   }

   private static boolean isGoalNewlyMet(int slot, int encodedValue) {
      if (goalsMet[slot]) {
         return false;
      } else {
         boolean met = true;

         // each slot holds two (operator, threshold) conditions
         for(int cond = 0; cond < 2 && met; ++cond) {
            // Operator 1 needs value < threshold, 2 needs <=, 3 needs ==, 4 needs >= and 5 needs
            // >; any other code adds no condition. For example, (4, 100) with a value of 120
            // passes.
            switch (goalTable[slot][0 + cond * 2]) {
               case 1:
                  if (decodeField(encodedValue) >= goalTable[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 2:
                  if (decodeField(encodedValue) > goalTable[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 3:
                  if (decodeField(encodedValue) != goalTable[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 4:
                  if (decodeField(encodedValue) < goalTable[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 5:
                  if (decodeField(encodedValue) <= goalTable[slot][1 + cond * 2]) {
                     met = false;
                  }
            }
         }

         if (met) {
            // Latching here means a later call for this slot returns false at once.
            goalsMet[slot] = true;
         }

         return met;
      }
   }

   private static void buildGoalsList() {
      // Fills scratchRect from item 15 of layer 40, whose size becomes the size of one row.
      getCellRect(scratchRect, 40, 15);
      int width = scratchRect[2] - scratchRect[0];
      int height = scratchRect[3] - scratchRect[1];
      goalsLayer.reset();
      goalsLayer.setColumns(1);
      goalsLayer.setAxis(0);
      goalsLayer.setViewWidth(layoutData[40][13][7]);
      goalsLayer.setViewHeight(layoutData[40][13][8]);
      int count = goalTable.length;
      goalsLayer.setItemCount(count);
      goalsLayer.setItemWidth(width + 1);
      goalsLayer.setItemHeight(height + 1);
      goalsLayer.setStepX(width);
      // Rows stack with a step of row height plus the gap from item 13's field 9; the viewport
      // size also comes from item 13.
      goalsLayer.setStepY(layoutData[40][13][9] + height);
      refreshLayoutData(41);
      // The first nine entries of layer 41 are the template for row 0; the layer grows by nine per
      // extra row, so 3 rows add 18.
      resizeEntries(41, layoutData[41].length + 9 * (count - 1));

      // each row spans nine entries of layer 41
      for(int row = 0; row < count; ++row) {
         if (row != 0) {
            for(int col = 0; col < 9; ++col) {
               // Each template entry is copied and moved by the row's position in the list.
               copyEntry(41, 41, col, row * 9 + col, 1);
               short x = layoutData[41][col][2];
               short y = layoutData[41][col][3];
               setLayoutValue(41, row * 9 + col, 2, x + goalsLayer.getItemX(row));
               setLayoutValue(41, row * 9 + col, 3, y + goalsLayer.getItemY(row));
            }
         }

         setCellText(41, 1 + row * 9, getStringAt(322 + row, 0), false);
         int percent;
         // A target of 0 or less is not divided by; the percentage is then the raw value times
         // 100.
         if (goalTable[row][1] <= 0) {
            percent = decodeField(levelProgress[row]) * 100;
         } else {
            percent = decodeField(levelProgress[row]) * 100 / goalTable[row][1];
         }

         if (decodeField(levelProgress[row]) != 0) {
            // Any nonzero progress shows at least 2 percent; for example, 1 of 1000 gives 0 by
            // integer division and is raised to 2.
            percent = Math.max(2, percent);
         }

         clampCellValue(41, 3 + row * 9, percent);
         setButtonVisible(41, 6 + row * 9, false);
         // A finished row shows target/target, so 12 of 10 reads "10/10", and entry 5 gets field 8
         // set to 0 instead of 1.
         if (decodeField(levelProgress[row]) >= goalTable[row][1]) {
            setLayoutValue(41, 5 + row * 9, 8, 0);
            setCellText(41, 4 + row * 9, new StringBuffer().append("").append(getLocalized(goalTable[row][1])).append("/").append(getLocalized(goalTable[row][1])).toString(), false);
         } else {
            setLayoutValue(41, 5 + row * 9, 8, 1);
            setCellText(41, 4 + row * 9, new StringBuffer().append("").append(getLocalized(decodeField(levelProgress[row]))).append("/").append(getLocalized(goalTable[row][1])).toString(), false);
         }

         slotTexts[0] = new StringBuffer().append("").append(getLocalized(goalTable[row][1])).toString();
         slotTexts[1] = new StringBuffer().append("").append(getLocalized(goalTable[row][3])).toString();
         setCellText(41, 7 + row * 9, fillPlaceholders(getStringAt(342 + row, 0), slotTexts, '#'), false);
      }

      goalsLayer.setVerticalScroll(true);
      goalsLayer.setHorizontalScroll(false);
      goalsOriginX = scratchRect[0];
      goalsOriginY = scratchRect[1];
      // The viewport starts at item 13's position (fields 2, 3) plus its offset (fields 5, 6).
      viewRect[0] = layoutData[40][13][2] + layoutData[40][13][5];
      viewRect[1] = layoutData[40][13][3] + layoutData[40][13][6];
      viewRect[2] = layoutData[40][13][7];
      viewRect[3] = layoutData[40][13][8];
      // Reset again after setup; skipGoal puts the earlier scroll back after calling this
      // method.
      goalsLayer.reset();
      hoverIndex = -1;
   }

   private static void sendGoalsListAction(int item, int x, int y, int keys) {
      handleAction(goalsLayer, 41, item, x, y, keys);
   }

   private static void skipGoal(int slot, int item) {
      // Only entry 6 within a row acts. It sets progress to the edge value that meets each
      // condition: threshold - 1 for operator 1, the threshold for operators 2 to 4, and threshold
      // + 1 for operator 5. When both conditions are set, the second one's value is the one kept.
      switch (item % 9) {
         case 6:
            for(int cond = 0; cond < 2; ++cond) {
               switch (goalTable[slot][0 + cond * 2]) {
                  case 1:
                     levelProgress[slot] = encodeField(goalTable[slot][1 + cond * 2] - 1);
                     break;
                  case 2:
                     levelProgress[slot] = encodeField(goalTable[slot][1 + cond * 2]);
                     break;
                  case 3:
                     levelProgress[slot] = encodeField(goalTable[slot][1 + cond * 2]);
                     break;
                  case 4:
                     levelProgress[slot] = encodeField(goalTable[slot][1 + cond * 2]);
                     break;
                  case 5:
                     levelProgress[slot] = encodeField(goalTable[slot][1 + cond * 2] + 1);
               }
            }

            // checkAllGoals latches the slots that now pass; the layout is then rebuilt and the
            // scroll restored so the list does not jump.
            checkAllGoals();
            saveAllGoalProgress();
            int scroll = goalsLayer.getScrollY();
            buildGoalsList();
            goalsLayer.setScrollY(scroll);
      }

   }

   /**
    * Ranking-screen handler; it uses the same event codes as updateGoalsScreen.
    */
   private static void onEvent(int event, int action) {
      if (event == 0) {
         lastPointerMask = pressMask;
         clearHighlights();
         setSlotLocked(findSlotIndex(currentScreenId), true);
         setSlotPinned(findSlotIndex(currentScreenId), true);
         gameMode = 1;
         setCellText(42, 6, getStringAt(363, 0));
         setButtonVisible(42, 7, false);
         setButtonVisible(42, 6, false);
         setTextVisible(42, 5, true);
         setButtonVisible(42, 8, true);
         setButtonVisible(42, 9, true);
         setButtonVisible(42, 10, true);
         rowStats = new int[rankingTable.length + 1][3];
         rowNames = new String[rankingTable.length + 1];
         boolean inserted = false;
         int count = 0;

         // the player's own row is inserted before the first lower entry
         for(int entry = 0; entry < rankingTable.length; ++entry) {
            // The comparison is strict, so a player tied with an entry goes after it. For example,
            // scores 500, 300, 100 and a player with 400 give rows 500, 400 (pendingSlot2 = 1),
            // 300, 100, ranked 1 to 4.
            if (!inserted && rankingTable[entry][0] < decodeField(bestRunScore)) {
               rowStats[count][0] = count + 1;
               rowStats[count][1] = decodeField(bestRunScore);
               rowStats[count][2] = selectedVehicle;
               rowNames[count] = playerName;
               pendingSlot2 = count++;
               inserted = true;
            }

            rowStats[count][0] = count + 1;
            rowStats[count][1] = rankingTable[entry][0];
            rowStats[count][2] = rankingTable[entry][1];
            rowNames[count] = getStringAt(367 + entry, 0);
            ++count;
         }

         // With no lower score in the table, the player's row is added last.
         if (!inserted) {
            rowStats[count][0] = count + 1;
            rowStats[count][1] = decodeField(bestRunScore);
            rowStats[count][2] = selectedVehicle;
            rowNames[count] = playerName;
            pendingSlot2 = count++;
         }

         initialLives = count;
         int rank = rowStats[pendingSlot2][0];
         String name = rowNames[pendingSlot2];
         int score = rowStats[pendingSlot2][1];
         int icon = rowStats[pendingSlot2][2];
         String text = fitText(name, 44, 2);
         setCellText(44, 2, text, false);
         // Passes a non-breaking space as the separator given to formatNumber.
         text = RenderUtil.formatNumber(score, numberFormatLanguage, "\u00a0");
         setCellText(44, 7, text, false);
         text = new StringBuffer().append("").append(rank).toString();
         setCellText(44, 4, text, false);
         setLayoutValue(44, 5, 5, icon + 11);
         setLayoutValue(44, 5, 6, 4);
         showPlayerRow(true);
         buildRankingList();
         showPlayerRow(true);
         resetRankingsCell(42, 8);
         resetRankingsCell(42, 9);
         resetRankingsCell(42, 10);
         setButtonEnabled(42, 8, true);
         setButtonEnabled(42, 9, false);
         setButtonEnabled(42, 10, true);
         setCellText(42, 5, getStringAt(828, 0), false);
         bonusCount = 1;
         if (gameMode != 1) {
            setCellText(42, 5, getStringAt(827, 0), false);
         }

         setButtonVisible(42, 6, false);
         setButtonVisible(42, 8, true);
         setButtonVisible(42, 9, true);
         setButtonVisible(42, 10, true);
         setButtonVisible(42, 10, false);
         setRankingStage(1);
         // Centres the player's row: its position minus half the viewport height plus half the row
         // height. For example, 300 - 100 + 20 = 220, which is set as -220.
         int scroll = rankingLayer.getItemPosition(pendingSlot2, true) - layoutData[42][17][8] / 2 + rankingLayer.getItemSize(pendingSlot2) / 2;
         rankingLayer.setScrollY(-scroll);
      }

      if (event == 2) {
         rankingLayer.update();
         // Same touch logic as updateGoalsScreen, but for the ranking list, its viewport
         // rankingView, its origin and sendRankingListAction.
         if (intersectsRegion(touchX, touchY, rankingView)) {
            if (isMaskSet(holdMask)) {
               rankingLayer.drag(pointerDeltaX, pointerDeltaY);
               if ((framePointerY - framePressY < 0 ? -(framePointerY - framePressY) : framePointerY - framePressY) > 20) {
                  gestureIsTap = false;
               }
            }

            if (isMaskSet(pressMask)) {
               gestureIsTap = true;
            }

            if (!gestureIsTap) {
               sendRankingListAction(0, 10000, 10000, releaseMask);
            } else {
               int hit;
               if (isMaskSet(holdMask | pressMask)) {
                  if (isMaskSet(holdMask) && lastPointerMask == pressMask && (pointerDeltaY < 0 ? -pointerDeltaY : pointerDeltaY) > 2) {
                     queueSound(42, false);
                     lastPointerMask = holdMask;
                  } else if (isMaskSet(pressMask)) {
                     lastPointerMask = pressMask;
                  }

                  hit = rankingLayer.itemAt(touchX - rankingOriginX, touchY - rankingOriginY);
                  if (hit >= 0) {
                     focusIndex = hit;
                     sendRankingListAction(hit, 0, 0, releaseMask);
                  }
               }

               if (isFlagSet(releaseMask)) {
                  rankingLayer.fling(pointerDeltaX, pointerDeltaY, 4);
                  hit = rankingLayer.itemAt(touchX - rankingOriginX, touchY - rankingOriginY);
                  if (hit >= 0) {
                     sendRankingListAction(hit, 0, 0, releaseMask);
                     rankingLayer.clearPress();
                     focusIndex = -1;
                  }
               }
            }
         }
      }

      if (event == 4) {
         saveClip(rankingView[0], rankingView[1], rankingView[2], rankingView[3]);
         drawCells(43, rankingLayer.getScrollX(), rankingLayer.getScrollY());
         restoreClip();
         rankingLayer.drawScrollBar(RenderUtil.graphics, -1893984752, rankingView[0] + rankingView[2] - 1, rankingView[1], 7, rankingView[3], rankingView[3]);
         int visibleRow = pendingSlot2;
         // When there is no player row and bonusCount is 0, the index one past the last row is
         // used.
         if (pendingSlot2 == -1 && bonusCount == 0) {
            visibleRow = initialLives;
         }

         if (visibleRow != -1) {
            // The player's row is drawn pinned: its top is kept between 0 and viewport height
            // minus row height. For example, with a maxTop of 200 - 40 = 160, a top of 250 is
            // drawn at 160.
            int top = rankingLayer.getItemPosition(visibleRow, true);
            int maxTop = layoutData[42][17][8] - rankingLayer.getItemSize(visibleRow);
            if (top < 0) {
               top = 0;
            }

            if (top > maxTop) {
               top = maxTop;
            }

            drawCells(44, 0, top);
         }
      }

      if (event == 5) {
         switch (action) {
            case 6:
               queueSound(9, false);
               // bonusCount cycles 1 to 2 to 0 and back to 1, with captions 829, 827 and 828.
               if (bonusCount == 2) {
                  setCellText(42, 6, getStringAt(827, 0));
                  bonusCount = 0;
               } else if (bonusCount == 0) {
                  setCellText(42, 6, getStringAt(828, 0));
                  bonusCount = 1;
               } else {
                  setCellText(42, 6, getStringAt(829, 0));
                  bonusCount = 2;
               }

               setRankingStage(1);
               break;
            case 7:
            default:
               break;
            case 8:
               queueSound(9, false);
               rankingLayer.setScrollY(0);
               break;
            case 9:
               queueSound(9, false);
               enqueueMessage(0, getStringAt(860, 0));
               break;
            case 10:
               queueSound(9, false);
               enqueueMessage(0, getStringAt(860, 0));
               break;
            case 11:
               closeRankings();
         }
      }

   }

   private static void setRankingStage(int stage) {
      // The stage is recorded in rankingStage before its setup runs.
      rankingStage = stage;
      switch (stage) {
         case 1:
            screenTimer = 0;
            break;
         case 2:
            screenTimer = 0;
            if (gameMode == 1) {
               // Rows are filled only when gameMode is 1, and up to the row count set in onEvent.
               for(int row = 0; row < initialLives; ++row) {
                  loadRankingRow(row);
               }
            }
            break;
         case 3:
            // With bonusCount 1, stage 3 switches it to 0, enables cells 9 and 10 and goes back to
            // stage 1, which waits again; any other count resets the menu.
            if (bonusCount == 1) {
               resetRankingsCell(42, 8);
               resetRankingsCell(42, 9);
               resetRankingsCell(42, 10);
               setButtonEnabled(42, 9, true);
               setButtonEnabled(42, 10, true);
               setCellText(42, 5, getStringAt(827, 0), false);
               bonusCount = 0;
               setRankingStage(1);
            } else {
               resetMenu();
               setButtonVisible(42, 11, true);
               showPlayerRow(true);
            }
      }

   }

   private static int setRankingItemCount(int index) {
      // Sets the ranking list's item count and returns the argument unchanged.
      rankingLayer.setItemCount(index);
      return index;
   }

   // each ranking row spans eight entries of layer 43
   private static void loadRankingRow(int row) {
      // Row n uses entries 8n to 8n+7 (for example, row 2's name is entry 18); rows past the data
      // get blank text.
      if (rowNames.length > row) {
         setCellText(43, 2 + (row << 3), fitText(rowNames[row], 43, 2 + (row << 3)), true);
      } else {
         setCellText(43, 2 + (row << 3), "", false);
      }

      if (rowStats.length > row) {
         setCellText(43, 4 + (row << 3), new StringBuffer().append("").append(rowStats[row][0]).toString(), false);
         setCellText(43, 7 + (row << 3), new StringBuffer().append("").append(getLocalized(rowStats[row][1])).toString(), false);
      } else {
         setCellText(43, 4 + (row << 3), "", false);
         setCellText(43, 7 + (row << 3), "", false);
      }

      setImageVisible(43, 1 + (row << 3), false);
      setLayoutValue(43, 0 + (row << 3), 6, 52);
      if (rowStats.length > row) {
         // Icon entry 5 shows icon + 11, matching the player row in onEvent; rows without stats
         // hide it.
         setLayoutValue(43, 5 + (row << 3), 5, 11 + rowStats[row][2]);
         setLayoutValue(43, 5 + (row << 3), 6, 4);
      } else {
         setCellFlag(43, 5 + (row << 3), false);
      }

      int imageIndex = -1;
      int avatarIndex;
      // avatarIndex (8 × row + 5) is assigned inside the log expression, and the next line relies
      // on it.
      RenderUtil.log(new StringBuffer().append("-------------- GUI_SetFacebookAvatarLoaded: gameLayer ").append(43).append(" , facebookItemIdx ").append(avatarIndex = (row << 3) + 5).append(", imageIdx ").append(imageIndex).toString());
      // Writes imageIndex, which is -1 here, as a short into field 8 of the icon entry.
      layoutData[43][avatarIndex][8] = (short)imageIndex;
   }

/*
 * Drives several menu screens through update methods that take a state code: 0 builds the screen,
 * 2 ticks it every frame, 4 draws it and 5 handles the key of a chosen cell. Positions and sizes
 * come from the shared layoutData table, indexed as layer, cell, field. The list screens copy a
 * template of cells once per entry and move each copy by the item position that a Layer scroller
 * gives: rankingLayer serves layer 43 and creditsLayer serves layer 47. All state lives in static
 * fields shared by these methods, so a screen's state 0 build must run before its tick, draw and
 * key handling use the scroller, clip rectangle and counters it sets.
 */
    /**
     * Top-left of the text list, subtracted from touch coordinates before asking creditsLayer which
     * line was hit.
     */
    private static int scrollOriginX;
    private static int scrollOriginY;
    private static int animBaseX;
    private static int animElapsed;
    private static boolean adShown;
    private static String messageText;
    /**
     * Row 0 drives the message screens: column 4 selects screen 11's step and is tested with
     * isSlotLocked, and column 2 equal to 27 stops screen 5 from calling focusCurrentSlot on how 2.
     */
    private static int[][] queueEntries;
    static boolean dirtyScreen;
    static int eventCode;
    static Renderer[] units;
    static int hudState;
    static int modeIndex;
    static int nextMode;
    static int roundCount;
    static GameImage[] items;
    static int posZ;
    static int gameType;
    static int screenId;
    static int currentEnvironment;
    static int zoneIndex;
    static int entryLimit;
    static int listLength;
    static int entryCount;
    static int optionIndex;
    static boolean autoStart;
    static int rowIndex;
    static int[] layoutTable;
    static int bonusLevel;
    static int areaIndex;
    static int baseIndex;
    static boolean queueActive;
    private static int debugSoundHandle;
    private static int bonusSoundHandle;
    private static boolean awaitingInput;
    /**
     * Screen 20's countdown in milliseconds; 5999 / 1500 gives a starting step of 3, and the step
     * drops through 2, 1 and 0 before the round ends.
     */
    private static int countdown;
    private static int themeMusicHandle;
    static int messageCount;

    /**
     * Builds the layer-43 list inside cell 17 of layer 42: the scroller is set up, the entry cells
     * are laid out from the template, and the clip rectangle and the centring scroll are stored.
     * The list holds initialLives entries in both branches; resizeEntries reserves one extra only
     * when nothing is pending and bonusCount is 0.
     */
    private static void buildRankingList() {
        // Cell 19 gives the size of one entry; an item is one pixel wider and taller than the
        // step, so neighbours share an edge. For example, a cell spanning 10..50 gives width = 40,
        // item width 41 and step 40.
        getCellRect(scratchRect, 42, 19);
        int width = scratchRect[2] - scratchRect[0];
        int height = scratchRect[3] - scratchRect[1];
        rankingLayer.reset();
        rankingLayer.setColumns(1);
        rankingLayer.setAxis(0);
        rankingLayer.setViewWidth(layoutData[42][17][7]);
        rankingLayer.setViewHeight(layoutData[42][17][8]);
        int itemCount;
        if (pendingSlot2 == -1 && bonusCount == 0) {
            itemCount = initialLives;
            setRankingItemCount(initialLives + 1);
        } else {
            itemCount = initialLives;
            setRankingItemCount(initialLives);
        }
        rankingLayer.setItemWidth(width + 1);
        rankingLayer.setItemHeight(height + 1);
        rankingLayer.setStepX(width);
        // Vertical step is the entry height plus the gap stored in field 9 of the view cell.
        rankingLayer.setStepY(layoutData[42][17][9] + height);
        refreshLayoutData(43);
        // The row keeps the template cells and gains 8 more for each entry after the first, so 3
        // entries add 16 cells.
        resizeEntries(43, layoutData[43].length + 8 * (itemCount - 1));
        // every entry is a copy of the 8 template cells, moved to the entry's position
        for (int entry = 0; entry < itemCount; entry++) {
            if (entry != 0) {
                // Entry i takes cells i*8 to i*8+7, so entry 2 uses cells 16..23; each copy comes
                // from the matching template cell, and fields 2 and 3 are then shifted by the
                // item's position.
                copyEntryWithin(43, 0, entry << 3);
                copyEntryWithin(43, 2, (entry << 3) + 2);
                copyEntryWithin(43, 3, (entry << 3) + 3);
                copyEntryWithin(43, 4, (entry << 3) + 4);
                copyEntryWithin(43, 5, (entry << 3) + 5);
                copyEntryWithin(43, 1, (entry << 3) + 1);
                copyEntryWithin(43, 6, (entry << 3) + 6);
                copyEntryWithin(43, 7, (entry << 3) + 7);
                setLayoutValue(43, entry << 3, 2, layoutData[43][0][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, entry << 3, 3, layoutData[43][0][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 2, 2, layoutData[43][2][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 2, 3, layoutData[43][2][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 3, 2, layoutData[43][3][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 3, 3, layoutData[43][3][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 4, 2, layoutData[43][4][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 4, 3, layoutData[43][4][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 5, 2, layoutData[43][5][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 5, 3, layoutData[43][5][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 1, 2, layoutData[43][1][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 1, 3, layoutData[43][1][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 6, 2, layoutData[43][6][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 6, 3, layoutData[43][6][3] + rankingLayer.getItemY(entry));
                setLayoutValue(43, (entry << 3) + 7, 2, layoutData[43][7][2] + rankingLayer.getItemX(entry));
                setLayoutValue(43, (entry << 3) + 7, 3, layoutData[43][7][3] + rankingLayer.getItemY(entry));
            }
            // Entry 0 keeps the template's own coordinates and is only refreshed.
            loadRankingRow(entry);
        }
        rankingLayer.setVerticalScroll(true);
        rankingLayer.setHorizontalScroll(false);
        rankingOriginX = scratchRect[0];
        rankingOriginY = scratchRect[1];
        // Clip x and y add the view cell's offsets in fields 5 and 6 to its position; width and
        // height are the same values given to the scroller.
        rankingView[0] = layoutData[42][17][2] + layoutData[42][17][5];
        rankingView[1] = layoutData[42][17][3] + layoutData[42][17][6];
        rankingView[2] = layoutData[42][17][7];
        rankingView[3] = layoutData[42][17][8];
        // Reset again after all items are configured, so scrolling starts from the top with no
        // focused entry.
        rankingLayer.reset();
        focusIndex = -1;
        if (bonusCount == 1 && pendingSlot2 != -1) {
            // center the pending entry in the view
            int scroll = rankingLayer.getItemPosition(pendingSlot2, true) - layoutData[42][17][8] / 2 + rankingLayer.getItemSize(pendingSlot2) / 2;
            rankingLayer.setScrollY(-scroll);
        }
    }

    /**
     * Routes an action for the layer-43 list to the shared handler, passing the list's scroller
     * with the arguments unchanged.
     */
    private static void sendRankingListAction(int item, int x, int y, int keys) {
        handleAction(rankingLayer, 43, item, x, y, keys);
    }

    /**
     * Turns on cells 0..7 of layer 44, each by the one call that suits it: enabled, highlighted or
     * flagged.
     */
    private static void showPlayerRow(boolean visible) {
        setImageVisible(44, 0, true);
        setImageVisible(44, 1, true);
        setTextVisible(44, 2, true);
        setImageVisible(44, 3, true);
        setTextVisible(44, 4, true);
        setCellFlag(44, 5, true);
        setImageVisible(44, 6, true);
        setTextVisible(44, 7, true);
    }

    /**
     * Runs a scrolling text screen: layer 47 shows one line per text id inside cell 5 of layer 46.
     * State 0 builds it, state 2 runs a two-step timer and touch scrolling, state 4 draws it
     * clipped with a scroll bar, and state 5 opens the pause screen for key 4.
     */
    private static void updateCreditsScreen(int state, int event) {
        if (state == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            getCellRect(scratchRect, 46, 7);
            int width = scratchRect[2] - scratchRect[0];
            int height = scratchRect[3] - scratchRect[1];
            creditsLayer.reset();
            creditsLayer.setColumns(1);
            creditsLayer.setAxis(0);
            creditsLayer.setViewWidth(layoutData[46][5][7]);
            creditsLayer.setViewHeight(layoutData[46][5][8]);
            // Ids 391 through 621 give 231 lines.
            int lineCount = 231;
            // trailing lines equal to text 622 are not shown
            for (int textId = 621; textId >= 391; textId--) {
                String lastText = getStringAt(622, 0);
                if (!lastText.equals(getStringAt(textId, 0))) {
                    break;
                }
                lineCount--;
            }
            creditsLayer.setItemCount(lineCount);
            creditsLayer.setItemWidth(width + 1);
            creditsLayer.setItemHeight(height + 1);
            creditsLayer.setStepX(width);
            creditsLayer.setStepY(layoutData[46][5][9] + height);
            refreshLayoutData(47);
            // Two cells per line: cell 2i is the marker and cell 2i+1 holds the text.
            resizeEntries(47, layoutData[47].length + 2 * (lineCount - 1));
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                if (lineIndex != 0) {
                    copyEntryWithin(47, 0, lineIndex << 1);
                    copyEntryWithin(47, 1, (lineIndex << 1) + 1);
                    setLayoutValue(47, lineIndex << 1, 2, layoutData[47][0][2] + creditsLayer.getItemX(lineIndex));
                    setLayoutValue(47, lineIndex << 1, 3, layoutData[47][0][3] + creditsLayer.getItemY(lineIndex));
                    setLayoutValue(47, (lineIndex << 1) + 1, 2, layoutData[47][1][2] + creditsLayer.getItemX(lineIndex));
                    setLayoutValue(47, (lineIndex << 1) + 1, 3, layoutData[47][1][3] + creditsLayer.getItemY(lineIndex));
                }
                String lineText = getStringAt(lineIndex + 391, 0);
                setCellText(47, 1 + (lineIndex << 1), lineText, false);
                // lines starting with a backslash and a digit are marked
                boolean marked = false;
                if (lineText != null && lineText.length() >= 2) {
                    // A line such as a backslash followed by 3 turns its marker on; a backslash
                    // followed by a letter, a one-character line or a null line leaves it off.
                    marked = lineText.charAt(0) == '\\' && lineText.charAt(1) >= '0' && lineText.charAt(1) <= '9';
                }
                setImageVisible(47, 0 + (lineIndex << 1), marked);
            }
            creditsLayer.setVerticalScroll(true);
            creditsLayer.setHorizontalScroll(false);
            scrollOriginX = scratchRect[0];
            scrollOriginY = scratchRect[1];
            creditsView[0] = layoutData[46][5][2] + layoutData[46][5][5];
            creditsView[1] = layoutData[46][5][3] + layoutData[46][5][6];
            creditsView[2] = layoutData[46][5][7];
            creditsView[3] = layoutData[46][5][8];
            creditsLayer.reset();
            pressedCreditsLine = -1;
            // Starts the timer: sub-state 0 waits until screenTimer reaches 30, switches to 1,
            // waits 30 more frames and then switches to 2.
            setCreditsPhase(0);
        }
        if (state == 2) {
            switch (creditsStage) {
                case 0:
                    if (++screenTimer >= 30) {
                        setCreditsPhase(1);
                    }
                    break;
                case 1:
                    if (++screenTimer >= 30) {
                        setCreditsPhase(2);
                    }
                    break;
                default:
                    break;
            }
            creditsLayer.update();
            // Touches count only inside the view rectangle.
            if (intersectsRegion(touchX, touchY, creditsView)) {
                if (isMaskSet(holdMask)) {
                    creditsLayer.drag(pointerDeltaX, pointerDeltaY);
                    // Vertical distance from the press point; a move from 100 to 125 is 25, which
                    // is over 20, so selection turns off.
                    if ((framePointerY - framePressY < 0 ? -(framePointerY - framePressY) : framePointerY - framePressY) > 20) {
                        gestureIsTap = false;
                    }
                }
                if (isMaskSet(pressMask)) {
                    gestureIsTap = true;
                }
                if (!gestureIsTap) {
                    sendCreditsListAction(0, 10000, 10000, releaseMask);
                } else {
                    int lineIndex;
                    // The line is looked up in list coordinates by subtracting the list origin
                    // from the touch point.
                    if (isMaskSet(holdMask | pressMask) && (lineIndex = creditsLayer.itemAt(touchX - scrollOriginX, touchY - scrollOriginY)) >= 0) {
                        pressedCreditsLine = lineIndex;
                        sendCreditsListAction(lineIndex, 0, 0, releaseMask);
                    }
                    // On release the scroller gets the release point; if the finger is still over
                    // a line, that line is acted on, the press ends and the touched line is
                    // cleared.
                    if (isFlagSet(releaseMask)) {
                        creditsLayer.fling(pointerDeltaX, pointerDeltaY, 4);
                        int releasedIndex;
                        if ((releasedIndex = creditsLayer.itemAt(touchX - scrollOriginX, touchY - scrollOriginY)) >= 0) {
                            sendCreditsListAction(releasedIndex, 0, 0, releaseMask);
                            creditsLayer.clearPress();
                            pressedCreditsLine = -1;
                        }
                    }
                }
            }
        }
        if (state == 4) {
            saveClip(creditsView[0], creditsView[1], creditsView[2], creditsView[3]);
            drawCells(47, creditsLayer.getScrollX(), creditsLayer.getScrollY());
            restoreClip();
            // The scroll bar is 7 pixels wide, placed 11 pixels in from the right edge of the view
            // and as tall as the view.
            creditsLayer.drawScrollBar(RenderUtil.graphics, -1893984752, creditsView[0] + creditsView[2] - 11, creditsView[1], 7, creditsView[3], creditsView[3]);
        }
        if (state == 5) {
            switch (event) {
                case 4:
                    closeCredits();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sub-states 0 and 1 restart the frame count; sub-state 2 activates cell 4 of layer 46. The
     * new value is stored last in every case.
     */
    private static void setCreditsPhase(int subState) {
        switch (subState) {
            case 0:
            case 1:
                screenTimer = 0;
                break;
            case 2:
                setButtonVisible(46, 4, true);
                break;
            default:
                break;
        }
        creditsStage = subState;
    }

    /**
     * Routes an action for the text list to the shared handler with the creditsLayer scroller and
     * layer 47.
     */
    private static void sendCreditsListAction(int item, int x, int y, int keys) {
        handleAction(creditsLayer, 47, item, x, y, keys);
    }

    /**
     * Menu on layer 50. State 0 locks and pins the level slot and hides cells; cell 4 is hidden
     * when the URL-SUPPORT application property is "0" or absent. State 2 moves listCursor from 0
     * to 5 once and then ticks the row. State 5 maps keys 4 to 11 to actions.
     */
    private static void updateOptionsMenuScreen(int state, int key) {
        if (state == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            listCursor = 0;
            setButtonEnabled(50, 7, true);
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                setButtonVisible(50, 4, false);
            }
            setButtonVisible(50, 12, false);
            setButtonVisible(50, 13, false);
            setButtonVisible(50, 14, false);
            setImageVisible(50, 15, false);
        }
        if (state == 2) {
            switch (listCursor) {
                case 0:
                    // Only the first tick after the build makes this change, because the value 5
                    // never matches case 0 again.
                    listCursor = 5;
                    break;
                default:
                    break;
            }
            tickSlotTimers(50, RenderUtil.frameDelta);
        }
        if (state == 5) {
            switch (key) {
                case 4:
                    queueSound(9, false);
                    openStoreUrl();
                    return;
                case 5:
                    // Keys 5, 8, 9 and 10 follow one pattern: switch to another state, deactivate
                    // slot 45 and play sound 9.
                    changeState(32);
                    activateSlotWithIndex(45, false, false, 0);
                    queueSound(9, false);
                    return;
                case 6: {
                    queueSound(9, false);
                    String operatorId = "YOUR_OPERATOR_ID";
                    // The application id depends on whether ad support is on; version and language
                    // are read at the moment the key is handled.
                    String appId = adsSupport() ? "YOUR_APP_ID_FREE" : "YOUR_APP_ID";
                    String version = RenderUtil.midlet.getAppProperty("MIDlet-Version");
                    String language = RenderUtil.getLanguageCode(fontIndex);
                    // The request carries the app id, operator id, the MIDlet-Version property and
                    // the language code as query parameters, and goes to the platform to open.
                    String url = new StringBuffer().append("http://ads.example/redir/?from=").append(appId)
                            .append("&op=").append(operatorId).append("&ctg=PRIVACY&ver=").append(version)
                            .append("&lg=").append(language).toString();
                    try {
                        RenderUtil.midlet.platformRequest(url);
                    } catch (ConnectionNotFoundException e) {
                        // The device cannot open the page; the menu stays as it is.
                    }
                    return;
                }
                case 7:
                    queueSound(9, false);
                    enqueueMessageWithTitle(1, getStringAt(772, 0), 27, getStringAt(858, 0));
                    return;
                case 8:
                    changeState(33);
                    activateSlotWithIndex(45, false, false, 0);
                    queueSound(9, false);
                    return;
                case 9:
                    changeState(7);
                    activateSlotWithIndex(45, false, false, 0);
                    queueSound(9, false);
                    return;
                case 10:
                    changeState(23);
                    activateSlotWithIndex(45, false, false, 0);
                    queueSound(9, false);
                    // Nothing follows the switch, so this break ends the method just as the
                    // returns do.
                    break;
                case 11:
                    closeOptionsMenu();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the platform to open the store address that RenderUtil gives.
     */
    private static void openStoreUrl() {
        String url = RenderUtil.getStoreUrl();
        try {
            RenderUtil.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // The device cannot open the store; the game carries on.
        }
    }

    /**
     * Game screen on layer 17. State 0 sets the menu up, state 2 runs the store delay and the
     * phase 1 countdown, state 4 draws the countdown and state 5 handles keys. Phase 1 counts 4
     * steps of one second down to 0, starts the level's sounds and moves to phase 2, which resumes
     * the level on the next frame.
     */
    private static void updatePauseScreen(int state, int key) {
        if (state == 0) {
            try {
                // Stops sound channel 0 only if it is playing track 47; any exception from the
                // check is swallowed.
                if (SoundPlayer.isActive(0) && SoundPlayer.getCurrentId(0) == 47) {
                    SoundPlayer.stop(0, true);
                }
            } catch (Exception e) {
                // ignored
            }
            activateSlotWithIndex(34, false, false, 0);
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            setPausePhase(0);
            setButtonEnabled(17, 3, !autoRepeat);
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                // With no URL support, cells 2..7 move up by half the gap between cells 1 and 2.
                // With y values 100 and 140, each of cells 2..7 rises by 20.
                int half = (layoutData[17][2][3] - layoutData[17][1][3]) / 2;
                for (int cell = 2; cell <= 7; cell++) {
                    setLayoutValue(17, cell, 3, layoutData[17][cell][3] - half);
                }
            }
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                setButtonVisible(17, 1, false);
            }
            setButtonVisible(17, 12, false);
            setCellText(17, 12, "CHEATS");
            countdown = 5999;
            saveAllGoalProgress();
            writeRecord(recordIndex);
        }
        if (state == 2) {
            // the store is opened once the delay has run down
            if (delayFrames > 0 && --delayFrames < 1) {
                while (--delayFrames > 1) {
                }
                openStoreUrl();
                delayFrames = 0;
            }
            switch (pauseStage) {
                case 1:
                    // Each frame subtracts the elapsed milliseconds. When the value reaches zero
                    // or below, one step passes and 1000 is added, so a surplus carries over: -33
                    // becomes 967.
                    if ((comboLevel -= RenderUtil.frameDelta) <= 0) {
                        livesLeft--;
                        bonusTick();
                        if (livesLeft > 0) {
                            queueSound(30, false);
                        }
                        comboLevel += 1000;
                        // Field 6 of cell 10 follows the count, so the drawn frame matches
                        // livesLeft.
                        setLayoutValue(17, 10, 6, 2 + livesLeft);
                        // When the countdown ends, sound 0 plays first, then the lane's sound from
                        // soundIds, plus sound 45 in debug mode and sound 37 when bonusLevel is
                        // positive.
                        if (livesLeft <= 0) {
                            queueSound(0, true);
                            themeMusicHandle = queueSound(soundIds[currentEnvironment], true);
                            if (debugMode) {
                                debugSoundHandle = queueSound(45, true);
                            }
                            if (bonusLevel > 0) {
                                bonusSoundHandle = queueSound(37, true);
                            }
                            setPausePhase(2);
                        }
                    }
                    break;
                case 2:
                    resumeLevel();
                    break;
                default:
                    break;
            }
            tickSlotTimers(17, RenderUtil.frameDelta);
        }
        if (state == 4) {
            if (pauseStage == 1) {
                // The last argument is the percent of the current second already spent: comboLevel
                // 250 gives 100 - 25 = 75.
                sprites[22].drawFrame(RenderUtil.graphics, 2 + livesLeft, layoutData[17][10][2], layoutData[17][10][3], 0, 100 - comboLevel * 100 / 1000);
                setButtonVisible(17, 11, true);
            } else {
                setButtonVisible(17, 11, false);
            }
        }
        if (state == 5) {
            // Keys are ignored while the store delay runs.
            if (delayFrames > 0) {
                return;
            }
            switch (key) {
                case 1:
                    queueSound(9, false);
                    try {
                        // Sleeps half a second on the calling thread after the click sound, before
                        // starting the delay.
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        // ignored
                    }
                    delayFrames = 10;
                    return;
                case 2:
                    if (slotActive[28]) {
                        setPausePhase(0);
                    }
                    activateSlotWithIndex(34, true, false, 0);
                    // With awaitingInput the countdown is skipped and phase 2 resumes the level
                    // directly; otherwise phase 1 starts the countdown.
                    if (awaitingInput) {
                        setPausePhase(2);
                    } else {
                        setPausePhase(1);
                    }
                    queueSound(9, false);
                    return;
                case 3:
                    exitRequested = true;
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(26, true, false, 0);
                    queueSound(9, false);
                    return;
                case 4:
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(18, true, false, 0);
                    queueSound(9, false);
                    return;
                case 5:
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(16, true, false, 0);
                    queueSound(9, false);
                    return;
                case 6:
                    enqueueMessageWithTitle(1, getStringAt(72, 0), 8, getStringAt(858, 0));
                    activateSlotWithIndex(20, false, false, 0);
                    queueSound(9, false);
                    return;
                case 7:
                    inventoryOpen = false;
                    enqueueMessageWithTitle(1, getStringAt(73, 0), 7, getStringAt(858, 0));
                    activateSlotWithIndex(20, false, false, 0);
                    queueSound(9, false);
                    return;
                case 11:
                    // Marks the game paused, activates slot 20 and saves; resumeLevel undoes the
                    // flag and the slot.
                    paused = true;
                    activateSlotWithIndex(20, true, false, 0);
                    stopCurrent();
                    queueSound(9, false);
                    break;
                case 12:
                    // Slot 23 is deactivated when flag 23 is set and activated otherwise.
                    if (slotActive[23]) {
                        activateSlotWithIndex(23, false, false, 0);
                        return;
                    }
                    activateSlotWithIndex(23, true, false, 0);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Ends the pause that key 11 started by clearing the flag and hiding slot 20.
     */
    private static void resumeLevel() {
        paused = false;
        activateSlotWithIndex(20, false, false, 0);
    }

    /** One step of the resume countdown; the caller keeps the count, its frame and its sound. */
    private static void bonusTick() {
    }

    /**
     * Only phase 1 has setup: 4 steps with no time left, so the first tick passes a step right
     * away and the countdown shows 3, 2 and 1. It also hides the menu cells and unlocks the level
     * slot. Every phase is then stored.
     */
    private static void setPausePhase(int newPhase) {
        switch (newPhase) {
            case 1:
                livesLeft = 4;
                comboLevel = 0;
                setImageVisible(17, 0, false);
                setButtonVisible(17, 2, false);
                setButtonVisible(17, 3, false);
                setButtonVisible(17, 6, false);
                setButtonVisible(17, 7, false);
                setButtonVisible(17, 1, false);
                setButtonVisible(17, 5, false);
                setButtonVisible(17, 4, false);
                setTextVisible(17, 9, false);
                setLayoutValue(17, 10, 6, 2 + livesLeft);
                setSlotLocked(findSlotIndex(currentScreenId), false);
                setSlotPinned(findSlotIndex(currentScreenId), false);
                break;
            default:
                break;
        }
        pauseStage = newPhase;
    }

    /**
     * Deactivates slot 9, runs the queued action at slot 0 when its third value is not negative,
     * and then pops the message queue.
     */
    private static void resetMenu() {
        activateSlotWithIndex(9, false, false, 0);
        if (queueEntries[0][2] >= 0) {
            handleQueueAction(0);
        }
        popMessageQueue();
    }

    /**
     * Event 6 starts slot 48 at 480, and each event 2 halves it with integer division: 480, 240,
     * 120, 60, 30, 15, 7, 3, 1, 0. At 0 the slot goes idle.
     */
    private static void tickPulseUp(int event) {
        if (event == 6) {
            slotStates[48] = 1;
            slotData[48][0] = 480;
        }
        if (event == 2) {
            switch (slotStates[48]) {
                case 1:
                    slotData[48][0] /= 2;
                    if (slotData[48][0] == 0) {
                        slotStates[48] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same as tickPulseUp on slot 49 but starting at -480; Java division rounds toward zero, so
     * -15 / 2 gives -7 and the value still reaches 0.
     */
    private static void tickPulseDown(int event) {
        if (event == 6) {
            slotStates[49] = 1;
            slotData[49][0] = -480;
        }
        if (event == 2) {
            switch (slotStates[49]) {
                case 1:
                    slotData[49][0] /= 2;
                    if (slotData[49][0] == 0) {
                        slotStates[49] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Event 6 sets field 5 of cell 1 in layer 53 to 24 + selectedVehicle, records the cell's x and
     * starts the halving on slot 50. Once the halving reaches 0, each event 2 moves the cell right
     * by the elapsed time.
     */
    private static void tickSlideIn(int event) {
        if (event == 6) {
            slotStates[50] = 1;
            slotData[50][0] = 480;
            setLayoutValue(53, 1, 5, 24 + selectedVehicle);
            animBaseX = layoutData[53][1][2];
            animElapsed = 0;
        }
        if (event == 2) {
            switch (slotStates[50]) {
                case 0:
                    // slides 6 pixels per second
                    animElapsed += RenderUtil.frameDelta;
                    // Six pixels per second from the recorded x: after 2500 ms the offset is 6 *
                    // 2500 / 1000 = 15.
                    setLayoutValue(53, 1, 2, animBaseX + 6 * animElapsed / 1000);
                    break;
                case 1:
                    slotData[50][0] /= 2;
                    if (slotData[50][0] == 0) {
                        slotStates[50] = 0;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Options menu on layer 45. State 0 disables cell 4 while paused and relabels cell 13 with
     * text 746 when not busy. State 5 turns keys 4 to 13 into an event and id for the shared game
     * object; any other key returns without sending anything.
     */
    private static void updateHelpTopicsScreen(int event, int key) {
        if (event == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            setButtonEnabled(45, 4, !paused);
            if (isNotBusy()) {
                setCellText(45, 13, getStringAt(746, 0));
            }
        }
        if (event == 2) {
            tickSlotTimers(45, RenderUtil.frameDelta);
        }
        if (event == 5) {
            int evt;
            int id;
            switch (key) {
                case 4:
                    // Key 4 also clears the pending confirmation and records that the ad was shown
                    // before sending event 101.
                    confirmPending = false;
                    queueSound(9, false);
                    adShown = true;
                    evt = 101;
                    id = -1;
                    break;
                case 5:
                    evt = 100;
                    id = -1;
                    break;
                // Keys 6 to 12 all send event 102, with ids 0 to 6 in key order.
                case 6:
                    evt = 102;
                    id = 0;
                    break;
                case 7:
                    evt = 102;
                    id = 1;
                    break;
                case 8:
                    evt = 102;
                    id = 2;
                    break;
                case 9:
                    evt = 102;
                    id = 3;
                    break;
                case 10:
                    evt = 102;
                    id = 4;
                    break;
                case 11:
                    evt = 102;
                    id = 5;
                    break;
                case 12:
                    evt = 102;
                    id = 6;
                    break;
                case 13:
                    evt = 102;
                    // Key 13 sends id 8 when not busy and id 7 otherwise, matching whether state 0
                    // relabelled the cell.
                    id = isNotBusy() ? 8 : 7;
                    break;
                default:
                    return;
            }
            GameMIDlet.game.dispatchStateEvent(evt, id);
        }
    }

    /**
     * Sets the exchange flag and its currency together; the currency is stored even when show is
     * false.
     */
    private static void setMessage(boolean show, String text) {
        hasMessage = show;
        currency = text;
    }

/**
 * Builds and drives a scrolling shop list in layout 56 and updates its surrounding panel 55 (the
 * char '7' is code 55 and '8' is 56, so both spellings address the same layouts). loadItems fills
 * parallel per-item arrays, either from coinTable/cashTable when hasMessage is set or from the
 * billing product catalog through setItemFields. layoutAllRows then turns one 18-cell row template
 * into one row per item, fills its texts, and centres each price group with layoutRow.
 * onStateEvent is the driver: stage 0 lays everything out, stage 2 runs per-frame input and the
 * countdown text, stage 4 draws, and stage 5 handles events. layoutAllRows reads itemIds.length
 * and the other item arrays, so loadItems or resetItems must have filled them before stage 0 runs.
 */
    /**
     * Top-left corner of the list panel, subtracted from touch coordinates so itemAt receives
     * list-local positions.
     */
    private static int shopListOriginX;
    private static int shopListOriginY;
    /**
     * itemIds and the following item arrays are parallel and indexed by list row, all reallocated
     * together to the same length by loadItems or loadItemsFromTable.
     */
    private static int[] itemIds;
    private static int[] itemIds2;
    private static String[] itemCurrencies;
    private static String[] itemTitle;
    private static int[] itemPrice;
    private static int[] itemQuantity;
    private static String[] itemBackupTitle;
    private static String[] itemCaption;
    private static int[] itemSpriteId;
    private static int[] itemSlotWidth;
    private static int[] itemBonusPercent;
    static int bottomY;
    static int forkSegment;
    static int shakeLength;
    private static int[][] cashTable;
    private static int[][] coinTable;
    private static int currencyIndex;
    private static boolean infoRequested;
    private static boolean restartFlag;

    private static void onStateEvent(int stage, int event) {
        // Stage 0 rebuilds the whole screen: panels, buttons, coin label and all rows, then
        // restarts the timed sequence at phase 0.
        if (stage == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            setButtonVisible(55, 14, false);
            layoutPanels(false, false);
            updateMenuButtons();
            refreshBalanceTexts();
            refreshCoinLabel();
            layoutAllRows();
            // Cell 20 is enabled only in table mode while a cooldown is still running.
            setImageVisible(55, 20, hasMessage && adCooldown > 0L);
            setPhase4(0);
        }
        if (stage == 2) {
            // Phase 0 advances once the counter reaches 30; setPhase4(1) zeroes it, so phase 1
            // lasts 30 more updates before phase 2 activates cell 13 of panel 55.
            switch (payoutIndex) {
                case 0:
                    if (++screenTimer >= 30) {
                        setPhase4(1);
                    }
                    break;
                case 1:
                    if (++screenTimer >= 30) {
                        setPhase4(2);
                    }
                    break;
                default:
                    break;
            }
            payoutPoint.update();
            // Input is handled only while the touch point is inside the list rectangle.
            if (intersectsRegion(touchX, touchY, payoutHistory)) {
                if (isMaskSet(holdMask)) {
                    payoutPoint.drag(pointerDeltaX, pointerDeltaY);
                    int dragDistance;
                    if ((dragDistance = framePointerY - framePressY) < 0) {
                        dragDistance = -dragDistance;
                    }
                    // a vertical drag disables row selection until the next click
                    if (dragDistance > 20) {
                        gestureIsTap = false;
                    }
                }
                // A click re-enables row selection after a vertical drag turned it off.
                if (isMaskSet(pressMask)) {
                    gestureIsTap = true;
                }
                if (!gestureIsTap) {
                    // While selection is off, the action is sent with coordinates far outside any
                    // row.
                    drawPanelBox(0, 10000, 10000, releaseMask);
                } else {
                    int hitIndex;
                    // A press or click over a row records it in cashRow and forwards that row to
                    // handleAction.
                    if (isMaskSet(holdMask | pressMask) && (hitIndex = payoutPoint.itemAt(touchX - shopListOriginX, touchY - shopListOriginY)) >= 0) {
                        cashRow = hitIndex;
                        drawPanelBox(hitIndex, 0, 0, releaseMask);
                    }
                    // When releaseMask is set, the drag is finished; if it ends on a row, the action
                    // is forwarded, the list released and cashRow cleared.
                    if (isFlagSet(releaseMask)) {
                        payoutPoint.fling(pointerDeltaX, pointerDeltaY, 4);
                        if ((hitIndex = payoutPoint.itemAt(touchX - shopListOriginX, touchY - shopListOriginY)) >= 0) {
                            drawPanelBox(hitIndex, 0, 0, releaseMask);
                            payoutPoint.clearPress();
                            cashRow = -1;
                        }
                    }
                }
            }
            // Splits the cooldown into units. For example, 90061000 ms gives 90061 s, 1501 min and
            // 25 h, so seconds 1, minutes 1, hours 1 and days 1, which yields the text "01:01:01"
            // under a one-day prefix.
            long totalSeconds = adCooldown / 1000L;
            long totalMinutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;
            long totalHours = totalMinutes / 60L;
            long minutes = totalMinutes % 60L;
            long days = totalHours / 24L;
            long hours = totalHours % 24L;
            String clock = new StringBuffer().append(formatTwoDigits(hours)).append(":").append(formatTwoDigits(minutes)).append(":").append(formatTwoDigits(seconds)).toString();
            if (days > 0L) {
                String dayTemplate;
                // String 819 is used for exactly one day and 821 for more; '#' in the template is
                // filled with the day count.
                if (days == 1L) {
                    dayTemplate = getStringAt(819, 0);
                } else {
                    dayTemplate = getStringAt(821, 0);
                }
                messageArgs[0] = new StringBuffer().append("").append(days).toString();
                clock = new StringBuffer().append(fillPlaceholders(dayTemplate, messageArgs, '#')).append(" ").append(clock).toString();
            }
            // The clock text, including any day prefix, is inserted into template 820 and shown in
            // cell 12 of panel 55.
            String template = getStringAt(820, 0);
            messageArgs[0] = clock;
            setCellText(55, 12, fillPlaceholders(template, messageArgs, '#'), false);
            setButtonVisible(55, 14, false);
        }
        if (stage == 4) {
            boolean wasExtra = hasExtraRows;
            // Stage 4 clips drawing to the list rectangle and renders layout 56 shifted by the
            // list's scroll position.
            saveClip(payoutHistory[0], payoutHistory[1], payoutHistory[2], payoutHistory[3]);
            drawCells(56, payoutPoint.getScrollX(), payoutPoint.getScrollY());
            restoreClip();
            // The extra frame along the right edge is drawn only when the list has five or more
            // rows.
            if (wasExtra) {
                payoutPoint.drawScrollBar(RenderUtil.graphics, -1893984752, payoutHistory[0] + payoutHistory[2] - 1, payoutHistory[1], 7, payoutHistory[3], payoutHistory[3]);
            }
        }
        if (stage == 5) {
            // Stage 5 maps event codes to actions; codes not listed do nothing.
            switch (event) {
                case 8:
                    {
                        infoRequested = false;
                        activateSlotWithIndex(4, true, false, 0);
                        queueSound(9, false);
                        break;
                    }
                case 13:
                    {
                        resumeGame();
                        queueSound(2, false);
                        break;
                    }
                case 14:
                    {
                        queueSound(9, false);
                        break;
                    }
                default:
                    break;
                case 16:
                    // Event 16 restarts with the mode taken from restartFlag, while event 17
                    // always passes false.
                    if (restartFlag) {
                        toggleShopMode(true);
                        break;
                    }
                    toggleShopMode(false);
                    break;
                case 17:
                    toggleShopMode(false);
                    break;
            }
        }
    }

    private static void refreshCoinLabel() {
        // The label in cell 6 of panel 55 uses string 124 only in table mode with coin currency;
        // every other case uses 857.
        if (hasMessage && "Coin".equals(currency)) {
            setCellText(55, 6, getStringAt(124, 0), false);
        } else {
            setCellText(55, 6, getStringAt(857, 0), false);
        }
    }

    private static void layoutPanels(boolean showCooldown, boolean showGetCoins) {
        // The first flag selects the entry in tops and the highlight state of cells 11 and 12.
        // Both flags together index heights as (showCooldown ? 2 : 0) | (showGetCoins ? 1 : 0):
        // for example, true and false give index 2. Every entry is the list view's y and height in
        // layouts.txt (cell 22 of layout 55), which leave room above for the title, Get coins and
        // the tabs.
        int[] tops = new int[]{256, 256};
        int[] heights = new int[]{396, 396, 396, 396};
        setImageVisible(55, 11, showCooldown);
        setTextVisible(55, 12, showCooldown);
        int top = tops[showCooldown ? 1 : 0];
        setLayoutValue(55, 22, 3, top);
        setLayoutValue(55, 23, 3, top);
        setButtonVisible(55, 8, showGetCoins);
        setImageVisible(55, 7, showGetCoins);
        setLayoutValue(55, 22, 8, heights[(showCooldown ? 2 : 0) | (showGetCoins ? 1 : 0)]);
    }

    private static void updateMenuButtons() {
        // When not busy, all four menu cells are turned off; otherwise exactly one of cells 16 and
        // 17 is blocked, chosen by hasMessage.
        if (isNotBusy()) {
            setButtonVisible(55, 17, false);
            setButtonVisible(55, 16, false);
            setImageVisible(55, 19, false);
            setImageVisible(55, 18, false);
        } else {
            setButtonEnabled(55, 17, !hasMessage);
            setButtonEnabled(55, 16, hasMessage);
        }
    }

    private static void setPhase4(int phase) {
        // Applies the side effect of entering the phase before storing it, so stage 2 sees the new
        // phase on its next update.
        switch (phase) {
            default:
                break;
            case 0:
            case 1:
                screenTimer = 0;
                break;
            case 2:
                setButtonVisible(55, 13, true);
                break;
        }
        payoutIndex = phase;
    }

    private static void nudgeRow(int row, int col, int delta) {
        // A row's cells sit 18 entries apart, so row 2, column 4 is entry 40; delta is added to
        // its vertical field 3.
        int entry = row * 18 + col;
        setLayoutValue(56, entry, 3, layoutData[56][entry][3] + delta);
    }

    private static void layoutRow(int row, boolean wide) {
        // Centres the group made of price, currency icon and bonus label inside the row's cell 17,
        // using field 2 of that cell as its left edge and field 5 as its width.
        int groupCell = 17 + row * 18;
        short left = layoutData['8'][groupCell][2];
        short width = layoutData['8'][groupCell][5];
        int priceWidth;
        int reservedWidth = priceWidth = getTextWidth(56, 4 + row * 18);
        // For a wide row, the group reserves the larger of the new price width and the width of
        // the old-price cell 14.
        if (wide) {
            getCellRect(scratchRect, 56, 14 + row * 18);
            int strikeWidth = -scratchRect[0] + scratchRect[2];
            reservedWidth = priceWidth > strikeWidth ? priceWidth : strikeWidth;
        }
        getCellRect(scratchRect, 56, 3 + row * 18);
        // Group width is the reserved price width, a 2-pixel gap and the icon width, plus the
        // bonus label minus 3 when a bonus exists.
        int total = reservedWidth + 2 + (-scratchRect[0] + scratchRect[2]);
        if (itemBonusPercent[row] > 0) {
            total += -3 + getTextWidth(56, 16 + row * 18);
        }
        int adjust = -3;
        // If the group overflows, adjust becomes negative and pulls the bonus label left by the
        // overflow, so total equals the width; otherwise the label is pulled 3 left.
        if (total > width) {
            adjust = width - total;
            total += adjust;
        }
        // Example: left 10, width 200, price 40 and icon 20 without a bonus give a total of 62, so
        // groupX = 10 + 69 = 79 and the price is placed at x 79. The price's right edge lands at
        // groupX + reservedWidth.
        int groupX = left + (width - total) / 2;
        setLayoutValue(56, 4 + row * 18, 2, groupX + reservedWidth - priceWidth);
        if (wide) {
            // The old price in cell 13 is right-aligned to the same edge, and cell 14 sits half
            // the old-price width to the left of it.
            int oldPriceWidth = getTextWidth(56, 13 + row * 18);
            setLayoutValue(56, 13 + row * 18, 2, groupX + reservedWidth - oldPriceWidth);
            setLayoutValue(56, 14 + row * 18, 2, groupX + reservedWidth - oldPriceWidth / 2);
        }
        // place the currency icon right after the price, then the bonus label after the icon
        int iconCell = 3 + row * 18;
        int priceCell = 4 + row * 18;
        int priceTextWidth = getTextWidth(56, priceCell);
        short priceX = layoutData[56][priceCell][2];
        // The icon rectangle is measured twice because setLayoutValue moves the icon between the two
        // reads.
        getCellRect(scratchRect, 56, iconCell);
        setLayoutValue(56, iconCell, 2, priceX + priceTextWidth - scratchRect[0] + 2);
        getCellRect(scratchRect, 56, iconCell);
        setLayoutValue(56, 16 + row * 18, 2, layoutData[56][iconCell][2] + scratchRect[2] + adjust);
    }

    /**
     * Shifts the price, bonus and icon of a row up through negative field-3 deltas; rows showing a
     * discount skip this.
     */
    private static void nudgeRowGroup(int row) {
        nudgeRow(row, 4, -10);
        nudgeRow(row, 16, -10);
        nudgeRow(row, 3, -7);
    }

    private static void layoutAllRows() {
        // The list occupies panel 55, cell 23; its size and the padding and offset fields of cell
        // 22 configure payoutPoint.
        getCellRect(scratchRect, 55, 23);
        int width = scratchRect[2] - scratchRect[0];
        int height = scratchRect[3] - scratchRect[1];
        payoutPoint.reset();
        payoutPoint.setColumns(1);
        payoutPoint.setAxis(0);
        payoutPoint.setViewWidth(layoutData[55][22][7]);
        payoutPoint.setViewHeight(layoutData[55][22][8]);
        int rows = itemIds.length;
        payoutPoint.setItemCount(rows);
        payoutPoint.setItemWidth(width + 1);
        payoutPoint.setItemHeight(height + 1);
        payoutPoint.setStepX(width);
        payoutPoint.setStepY(layoutData[55][22][9] + height);
        shopListOriginX = scratchRect[0];
        shopListOriginY = scratchRect[1];
        // Five or more rows turn on the extra frame drawn in stage 4.
        hasExtraRows = rows >= 5;
        // Reloading restores the template before it is shifted and copied, so repeated layouts do
        // not add up offsets.
        refreshLayoutData(56);
        // align the row template with the list panel
        int dy = layoutData[55][23][3] - layoutData[56][0][3] + 2;
        for (int cell = 0; cell < 18; ++cell) {
            setLayoutValue(56, cell, 3, layoutData[56][cell][3] + dy);
        }
        // Grows layout 56 by 18 cells for every row after the first, so row r owns entries r*18
        // through r*18+17.
        resizeEntries(56, layoutData[56].length + 18 * (rows - 1));
        for (int row = 0; row < rows; ++row) {
            if (row == 0) {
                int shift = 0;
                // Only the first row adjusts cell 9 for the font: index 16 moves it up 3, and any
                // other font leaves it unchanged.
                if (fontIndex == 15) {
                    shift = 0;
                } else if (fontIndex == 16) {
                    shift = -3;
                }
                setLayoutValue(56, 9, 3, layoutData[56][9][3] + shift);
            } else {
                // each further row is a copy of the 18 template cells, moved to its list slot
                for (int cell = 0; cell < 18; ++cell) {
                    // Copies are made from the template entries 0 to 17, which are already
                    // aligned, and then offset by the list's column and row offsets for that row.
                    copyEntryWithin(56, cell, row * 18 + cell);
                }
                for (int cell = 0; cell < 18; ++cell) {
                    short x = layoutData[56][cell][2];
                    short y = layoutData[56][cell][3];
                    setLayoutValue(56, row * 18 + cell, 2, x + payoutPoint.getItemX(row));
                    setLayoutValue(56, row * 18 + cell, 3, y + payoutPoint.getItemY(row));
                }
            }
        }
        for (int row = 0; row < rows; ++row) {
            // In table mode every row shows price, caption, sprite and a quantity title. With coin
            // currency the attributes of the title cell and the icon cell are swapped.
            if (hasMessage) {
                if (itemBonusPercent[row] > 0) {
                    String bonusText = new StringBuffer().append("+").append(itemBonusPercent[row]).append("%").toString();
                    setCellText(56, 16 + row * 18, bonusText, false);
                }
                setLayoutValue(56, 1 + row * 18, 5, itemSlotWidth[row]);
                int spriteId = itemSpriteId[row];
                setCellFrame(56, 1 + row * 18, spriteId);
                String caption = itemCaption[row];
                setCellText(56, 2 + row * 18, caption, false);
                String priceText = new StringBuffer().append("").append(itemPrice[row]).toString();
                setCellText(56, 4 + row * 18, priceText, false);
                setCellText(56, 5 + row * 18, "");
                setImageVisible(56, 10 + row * 18, false);
                setImageVisible(56, 6 + row * 18, false);
                setTextVisible(56, 7 + row * 18, false);
                setTextVisible(56, 8 + row * 18, false);
                setTextVisible(56, 13 + row * 18, false);
                setImageVisible(56, 14 + row * 18, false);
                setTextVisible(56, 9 + row * 18, false);
                int titleAttribute = 18;
                int iconAttribute = 34;
                if ("Coin".equals(currency)) {
                    titleAttribute = 34;
                    iconAttribute = 18;
                }
                setCellFrame(56, 11 + row * 18, titleAttribute);
                setCellFrame(56, 3 + row * 18, iconAttribute);
                String title = itemTitle[row];
                setCellText(56, 12 + row * 18, title, false);
            } else {
                if (itemBonusPercent[row] > 0) {
                    String bonusText = new StringBuffer().append("+").append(itemBonusPercent[row]).append("%").toString();
                    setCellText(56, 16 + row * 18, bonusText, false);
                }
                setTextVisible(56, 12 + row * 18, false);
                setImageVisible(56, 11 + row * 18, false);
                setLayoutValue(56, 1 + row * 18, 5, itemSlotWidth[row]);
                int spriteId = itemSpriteId[row];
                setCellFrame(56, 1 + row * 18, spriteId);
                String caption = itemCaption[row];
                setCellText(56, 2 + row * 18, caption, false);
                // A catalog cash row hides the icon and price cells and shows cell 15 instead.
                if (itemCurrencies[row].equals("Cash")) {
                    setImageVisible(56, 3 + row * 18, false);
                    setTextVisible(56, 4 + row * 18, false);
                    setTextVisible(56, 15 + row * 18, true);
                } else {
                    String priceText = new StringBuffer().append("").append(itemPrice[row]).toString();
                    setCellText(56, 4 + row * 18, priceText, false);
                }
                setCellText(56, 5 + row * 18, "");
                setImageVisible(56, 10 + row * 18, false);
                setImageVisible(56, 6 + row * 18, false);
                setTextVisible(56, 7 + row * 18, false);
                setTextVisible(56, 8 + row * 18, false);
                setTextVisible(56, 13 + row * 18, false);
                setImageVisible(56, 14 + row * 18, false);
                String description;
                // Cell 9 shows the title, or string 53 when the title is null, empty or a single
                // space, followed by the description on a new line when there is one.
                if (itemDescriptions[row] != null && !"".equals(itemDescriptions[row])) {
                    description = new StringBuffer().append("\n").append(itemDescriptions[row]).toString();
                } else {
                    description = "";
                }
                String title = itemTitle[row];
                String label;
                if (title != null && !"".equals(title) && !" ".equals(title)) {
                    label = title;
                } else {
                    label = getStringAt(53, 0);
                }
                setCellText(56, 9 + row * 18, new StringBuffer().append(label).append(description).toString(), false);
                setCellFrame(56, 3 + row * 18, 34);
                // The discount block applies only to coin rows whose quantity is nonzero and
                // differs from the price. It shows the strike-through quantity and uses the wide
                // layout, and continue skips nudgeRowGroup for that row.
                if ((itemCurrencies[row].equals("Coin") && itemQuantity[row] != 0) && itemQuantity[row] != itemPrice[row]) {
                    setImageVisible(56, 6 + row * 18, true);
                    setTextVisible(56, 7 + row * 18, true);
                    int price = itemPrice[row];
                    int quantity = itemQuantity[row];
                    String discountText;
                    if (price > 0 && quantity > 0) {
                        // percentage difference in 8-bit fixed point, rounded to the nearest integer
                        int ratio = (price << 8) / quantity;
                        // Example: price 120 and quantity 100 give ratio 30720 / 100 = 307, then
                        // (51 * 100) >>> 7 = 39. Because 39 is odd, the percent is 19 + 1 = 20.
                        int halfPercent = ((ratio - 256) * 100) >>> 7;
                        int percent;
                        if ((halfPercent & 1) > 0) {
                            percent = (halfPercent >> 1) + 1;
                        } else {
                            percent = halfPercent >> 1;
                        }
                        String template = getStringAt(826, 0);
                        messageArgs[0] = new StringBuffer().append("").append(percent).toString();
                        discountText = fillPlaceholders(template, messageArgs, '#');
                    } else {
                        discountText = "";
                    }
                    setCellText(56, 8 + row * 18, discountText, false);
                    setTextVisible(56, 8 + row * 18, true);
                    String quantityText = new StringBuffer().append("").append(itemQuantity[row]).toString();
                    setCellText(56, 13 + row * 18, quantityText, false);
                    setTextVisible(56, 13 + row * 18, true);
                    setImageVisible(56, 14 + row * 18, true);
                    layoutRow(row, true);
                    continue;
                }
            }
            nudgeRowGroup(row);
            layoutRow(row, false);
        }
        payoutPoint.setVerticalScroll(true);
        payoutPoint.setHorizontalScroll(false);
        // The clip rectangle is panel 55 cell 22's position plus its fields 5 and 6, with size
        // from fields 7 and 8.
        payoutHistory[0] = layoutData[55][22][2] + layoutData[55][22][5];
        payoutHistory[1] = layoutData[55][22][3] + layoutData[55][22][6];
        payoutHistory[2] = layoutData[55][22][7];
        payoutHistory[3] = layoutData[55][22][8];
        payoutPoint.reset();
        cashRow = -1;
    }

    private static void drawPanelBox(int item, int x, int y, int keys) {
        // Routes every list action through handleAction against layout 56 with the list widget.
        handleAction(payoutPoint, 56, item, x, y, keys);
    }

    private static void resetItems() {
        // Leaves an empty list and resets both panel flags to false.
        itemIds = new int[0];
        layoutPanels(false, false);
    }

    private static void loadItems() {
        // In table mode each table row is read as {sprite id, price, quantity}, and coinTable is
        // used unless the currency is cash.
        if (hasMessage) {
            int[][] table = coinTable;
            if ("Cash".equals(currency)) {
                table = cashTable;
            }
            int count;
            itemIds = new int[count = table.length];
            itemCurrencies = new String[count];
            itemIds2 = new int[count];
            itemTitle = new String[count];
            itemDescriptions = new String[count];
            itemPrice = new int[count];
            itemCaption = new String[count];
            itemQuantity = new int[count];
            itemBackupTitle = new String[count];
            itemSpriteId = new int[count];
            itemSlotWidth = new int[count];
            itemBonusPercent = new int[count];
            for (int index = 0; index < count; ++index) {
                itemIds[index] = index;
                itemCurrencies[index] = currency;
                itemIds2[index] = index;
                itemDescriptions[index] = "";
                if ("Cash".equals(currency)) {
                    // Cash captions come from strings 851 onward and coin captions from 666
                    // onward, offset by the row index.
                    itemCaption[index] = getStringAt(index + 851, 0);
                } else {
                    itemCaption[index] = getStringAt(index + 666, 0);
                }
                itemPrice[index] = table[index][1];
                itemQuantity[index] = table[index][2];
                itemBackupTitle[index] = null;
                itemTitle[index] = new StringBuffer().append("").append(itemQuantity[index]).toString();
                // itemIds[index] equals index here, so the sprite always comes from the same table
                // row.
                if (itemIds[index] < table.length) {
                    itemSpriteId[index] = table[itemIds[index]][0];
                } else {
                    itemSpriteId[index] = table[0][0];
                }
                if ("Cash".equals(currency)) {
                    itemSlotWidth[index] = 34;
                } else {
                    itemSlotWidth[index] = 30;
                }
                itemBonusPercent[index] = 0;
            }
        } else {
            loadItemsFromTable();
        }
    }

    private static void loadItemsFromTable() {
        boolean flag1 = false;
        // The second panel flag is true whenever the preferred payment differs from "cc_2d".
        if (!findPreferredPayment().equals("cc_2d")) {
            flag1 = true;
        }
        layoutPanels(adCooldown > 0L, flag1);
        int quantity1 = RenderUtil.getProductCount("Coin");
        int quantity2 = RenderUtil.getProductCount("Cash");
        // A disabled cash product is treated as absent, so the list holds only coin rows.
        if (isSlotMatch()) {
            quantity2 = 0;
        }
        // At most one cash row is listed, at index 0, and the coin rows follow it shifted by
        // offset1.
        int offset1 = quantity2 > 0 ? 1 : 0;
        int length3;
        itemIds = new int[length3 = quantity1 + offset1];
        itemCurrencies = new String[length3];
        itemIds2 = new int[length3];
        itemTitle = new String[length3];
        itemDescriptions = new String[length3];
        itemPrice = new int[length3];
        itemCaption = new String[length3];
        itemQuantity = new int[length3];
        itemBackupTitle = new String[length3];
        itemSpriteId = new int[length3];
        itemSlotWidth = new int[length3];
        itemBonusPercent = new int[length3];
        if (quantity2 > 0) {
            // only the cash product with the lowest id is listed
            int best1 = 0;
            // Keeps the cash entry whose product id minus 1 is smallest and below 1000. For ids 5,
            // 3 and 7, the values 4, 2 and 6 select index 1; if none is below 1000, index 0 is
            // used.
            int bestValue1 = 1000;
            for (int index = 0; index < quantity2; ++index) {
                int productId;
                if ((productId = RenderUtil.getProductId(index, "Cash") - 1) < bestValue1) {
                    best1 = index;
                    bestValue1 = productId;
                }
            }
            setItemFields(0, best1, "Cash");
        }
        for (int index = 0; index < quantity1; ++index) {
            setItemFields(index + offset1, index, "Coin");
        }
    }

    private static void setItemFields(int item, int index, String name) {
        // Fills row item from catalog product index of the given currency name; the caption and
        // sprite depend on itemIds[item], so it must be set first.
        String productName = RenderUtil.getProductName(index, name);
        int plusIndex;
        String rest;
        int spaceIndex;
        // the title is the product name without its "+..." suffix; "bs " names keep only their first word
        String title = productName == null ? ""
                : (plusIndex = productName.indexOf(43)) >= 0 ? productName.substring(0, plusIndex).trim()
                : productName.toLowerCase().startsWith("bs ") && (spaceIndex = (rest = productName.substring(3).trim()).indexOf(32)) >= 0
                ? new StringBuffer().append(productName.substring(0, 3)).append(rest.substring(0, spaceIndex)).toString() : productName.trim();
        // Stored ids are the catalog ids minus one and index cashTable and caption string ids.
        itemIds[item] = RenderUtil.getProductId(index, name) - 1;
        itemIds2[item] = index;
        itemCurrencies[item] = name;
        itemTitle[item] = title;
        itemPrice[item] = (int) RenderUtil.getProductPrice(currencyIndex, index, name);
        int eventCode2;
        String desc1;
        // The description depends on the billing type: types 2, 4 and 5 use string 813, type 6
        // uses 815 or 814 by product flag, and types 1 and 9 use string 816 in parentheses. Any
        // other type takes the text of the product name.
        if ((eventCode2 = RenderUtil.getBillingType()) != 2 && eventCode2 != 5 && eventCode2 != 4) {
            if (eventCode2 == 6) {
                if (RenderUtil.getProductFlag(index, name) == 1) {
                    desc1 = getStringAt(815, 0);
                } else {
                    desc1 = getStringAt(814, 0);
                }
            } else if (eventCode2 != 9 && eventCode2 != 1) {
                String fullName;
                if ((fullName = RenderUtil.getProductName(index, name)) != null) {
                    int plusIndex1;
                    // Code 43 is '+': "Gold+20%" gives the description "+20%" and the title
                    // "Gold". For "bs pack one", the first space after index 3 is at 7, so the
                    // description is "one" and the title is "bs pack".
                    if ((plusIndex1 = fullName.indexOf(43)) >= 0) {
                        desc1 = fullName.substring(plusIndex1).trim();
                    } else {
                        int bsIndex1;
                        if (fullName.toLowerCase().startsWith("bs ") && (bsIndex1 = fullName.indexOf(32, 3)) >= 0) {
                            desc1 = fullName.substring(bsIndex1 + 1).trim();
                        } else {
                            desc1 = "";
                        }
                    }
                } else {
                    desc1 = "";
                }
            } else {
                desc1 = new StringBuffer().append('(').append(getStringAt(816, 0)).append(')').toString();
            }
        } else {
            desc1 = getStringAt(813, 0);
        }
        itemDescriptions[item] = desc1;
        itemBonusPercent[item] = 0;
        // Coin rows take their sprite from cashTable by id, falling back to row 0 when the id is
        // out of range; cash rows use sprite 6.
        if (name.equals("Coin")) {
            itemSlotWidth[item] = 34;
            if (itemIds[item] < cashTable.length) {
                itemSpriteId[item] = cashTable[itemIds[item]][0];
            } else {
                itemSpriteId[item] = cashTable[0][0];
            }
        } else {
            itemSlotWidth[item] = 30;
            itemSpriteId[item] = 6;
        }
        if ("Cash".equals(name)) {
            itemCaption[item] = getStringAt(763, 0);
        } else {
            int id2 = 851 + itemIds[item];
            itemCaption[item] = getStringAt(id2, 0);
        }
        // Catalog rows keep quantity equal to price and back up the title.
        itemQuantity[item] = itemPrice[item];
        itemBackupTitle[item] = itemTitle[item];
        // A caption containing '-' gets a '|' inserted right after the first dash, so "A-B"
        // becomes "A-|B".
        int dashIndex = itemCaption[item].indexOf('-');
        if (dashIndex >= 0) {
            int splitIndex = dashIndex + 1;
            itemCaption[item] = new StringBuffer().append(itemCaption[item].substring(0, splitIndex)).append("|").append(itemCaption[item].substring(splitIndex)).toString();
        }
    }

/**
 * Static screen handlers that share one set of static fields, each called with an event code i and
 * an action or option value j. Code 0 prepares a screen's cells and slots and resets its
 * sub-state. Code 2 advances that sub-state once per call and draws the screen header. Code 5
 * reacts to the chosen action j. Code 4 draws extra content and code 6 fills a message panel. Each
 * handler's setCarouselStage-style helper writes cells for the new state before storing it, so the stored
 * state changes only after the cells are updated.
 */
    private static boolean active = true;
    private static RenderBase currentRender = null;
    private static String errorStatus = "noerror";
    private static long lastTime = 0L;
    static boolean loading = false;
    /**
     * Cleared once a drag on the map screen travels more than 20 pixels horizontally, and set
     * again on each new press.
     */
    private static boolean isTap = true;
    static int currentIndex = -1;
    private static int codeScreenState;
    private static int codeDigitCount;
    private static boolean confirmRequested;
    private static int coinScreenState;
    private static int messageStyle;
    private static int messageIcon;
    private static int messageFooterStyle;
    private static int exploitScreenState;
    private static int lastPageIndex;
    private static int mapScreenState;
    private static int currentPageIndex;
    private static int categoryIndex;
    private static int layerOriginX;
    private static int layerOriginY;
    private static int selectedItem;
    private static int lastTouchMask;
    private static String[][] recordTable;
    private static boolean touchRegionHandled;
    private static int settingsScreenState;
    private static int optionsScreenState;
    private static String infoText;
    private static int[] messageFlags;
    /**
     * Queue of pending messages; row 0 is the head, and its column 2 selects whether
     * handleQueueAction runs when the message is dismissed.
     */
    private static int[][] messageQueue;
    static boolean initialized;
    static int scrollPosition;
	/**
	 * Score, distance, coins and nitro are held in encoded form and are always read and written
	 * through decode and encode.
	 */
    static int score;
    public static int bestScore;
    public static int credits;
    static int cursorX = 0;
    static int cursorY = 0;
    static int[] layoutOffsets;
    static short[][] layoutRows;
    static boolean[] slotLoaded;
    static int[] slotIds;
    static int[] slotValues;
    static Actor gameObject;
    static int pendingAction;
    static boolean soundOn;
    static int highlightIndex;
    public static int[] palette;
    static Animator mainAnimator;
    static Animator overlayAnimator;
    static Cursor mainCursor;
    static Cursor secondaryCursor;
    static int[] constantTable;
    static int loadProgress;
    static boolean inputLocked;
    static boolean vibrationOn;
    static boolean keysReleased;
    private static int exploitTotal;
    private static int exploitProgress;
    private static int cheatCount;
    static SoundPlayer[] sounds;
    static int[][] soundTable;
    private static int pressX;
    private static int settingsRecord;
    private static int encodedBalance;
    private static int soundLevel;
    private static int vibrationLevel;
    static int queueSize;
    public static boolean boostActive;
    private static boolean returnDisabled;
    private static boolean coinScreenDone;

    /**
     * Handles the five-digit code entry screen. Actions 4 to 13 type digits 0 to 9, 14 erases the
     * last digit, 15 submits, and 26 leaves through slot 15.
     */
    private static void handleCodeScreen(int i, int j) {
        if (i == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            setCodeScreenState(0);
        }
        if (i == 2) {
            switch (codeScreenState) {
                case 0:
                    setCodeScreenState(5);
                    break;
                default:
                    break;
            }
            tickSlotTimers(58, RenderUtil.frameDelta);
        }
        if (i == 5) {
            switch (j) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    queueSound(9, false);
                    // Maps the action id to its digit. For example, action 7 becomes digit 3, and
                    // as the third entry it is written to display cell 23.
                    j = j - 4;
                    // Once the buffer is full, further digit presses are ignored, but the sound
                    // check above still runs.
                    if (codeDigitCount < codeDigits.length) {
                        codeDigits[codeDigitCount] = j;
                        setCellText(58, 21 + codeDigitCount, "" + j, false);
                        codeDigitCount++;
                        // Delete (cell 14) is enabled as soon as one digit exists. The erase
                        // branch disables it again only when the count falls back to zero.
                        setButtonEnabled(58, 14, true);
                    }
                    return;
                case 14:
                    queueSound(9, false);

                    if (codeDigitCount > 0) {
                        codeDigitCount--;
                        // Puts the placeholder back in the cell of the digit just removed.
                        setCellText(58, 21 + codeDigitCount, "-", false);

                        if (codeDigitCount == 0) {
                            setButtonEnabled(58, 14, false);
                        }
                    }
                    return;
                case 15:
                    queueSound(9, false);

                    // A submit with fewer than five digits shows the same message as a wrong code.
                    // Only a code that validateCode accepts clears exitPending.
                    if (codeDigitCount == 5) {
                        // Digits left over from an earlier entry are never read, because this path
                        // needs all five positions to have been filled in the current entry.
                        int code = getEnteredCode();

                        if (!RenderUtil.validateCode(code)) {
                            enqueueMessage(0, getStringAt(684, 0));
                            return;
                        }
                        exitPending = false;
                    } else {
                        enqueueMessage(0, getStringAt(684, 0));
                    }
                    break;
                case 26:
                    focusCurrentSlot();
                    activateSlotWithIndex(15, true, false, 0);
                    queueSound(2, false);
                    return;
            }
        }
    }

    /**
     * Only state 0 has setup work. Every other value is just recorded so that the update step
     * stops re-entering the setup.
     */
    private static void setCodeScreenState(int i) {
        switch (i) {
            case 0:
                // Writes labels 0 to 9 on key cells 4 to 13, matching the j - 4 mapping in
                // handleCodeScreen.
                for (int j = 0; j <= 9; j++) {
                    setCellText(58, j + 4, "" + j);
                }

                for (int k = 0; k < 5; k++) {
                    setCellText(58, k + 21, "-", false);
                }

                codeDigitCount = 0;
                setButtonEnabled(58, 14, false);
                break;
        }

        codeScreenState = i;
    }

    // Combines the entered digits into one decimal number.
    private static int getEnteredCode() {
        int i = 0;

        for (int j = 0; j < codeDigits.length; j++) {
            // Each digit shifts the running value one decimal place. For example, 1,2,0,4,5 gives
            // 12045, and a leading zero drops out, so 0,1,2,3,4 gives 1234.
            i = i * 10 + codeDigits[j];
        }

        return i;
    }

    /**
     * Confirmation screen with five actions: open slot 14, queue a confirm message, run the
     * action, resume from pause, or show a titled message.
     */
    private static void handleConfirmScreen(int i, int j) {
        if (i == 0) {
            clearSlotStates();
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
        }

        if (i == 2) {
            tickSlotTimers(57, RenderUtil.frameDelta);
        } else {
            if (i == 5) {
                switch (j) {
                    case 5:
                        queueSound(9, false);
                        focusCurrentSlot();
                        activateSlotWithIndex(14, true, false, 0);
                        return;
                    case 6:
                        queueSound(9, false);
                        // Both flags are raised before message 7 is queued, so they are already
                        // set when that message is handled.
                        confirmPending = true;
                        confirmRequested = true;
                        enqueueMessageWithId(1, getStringAt(872, 0), 7);
                        return;
                    case 7:
                        queueSound(9, false);

                        // When getIapState reports 7, the action is refused with message 30.
                        // Otherwise exitPending is cleared before performAction is called.
                        if (RenderUtil.getIapState() == 7) {
                            enqueueMessageWithId(1, getStringAt(811, 0), 30);
                            break;
                        } else {
                            exitPending = false;
                            RenderUtil.performAction();
                            return;
                        }
                    case 8:
                        focusCurrentSlot();
                        resumeGame();
                        queueSound(2, false);
                        return;
                    case 9:
                        queueSound(9, false);
                        enqueueMessageWithTitle(1, getStringAt(835, 0), 35, getStringAt(858, 0));
                        return;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Coin screen whose text comes from the first non-empty value found under "Coin", or under
     * "Cash" as a fallback.
     */
    private static void handleCoinScreen(int where, int how) {
        if (where == 0) {
            refreshCoinLabel();
            clearHighlights();

            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);

            String subText = findFirstNonEmptyValue("Coin");

            // The fallback is taken only for an empty string. A null result skips it and reaches
            // the null check below.
            if ("".equals(subText)) {
                subText = findFirstNonEmptyValue("Cash");
            }

            // Accents are stripped only for language indexes 0 and 2.
            if ((fontIndex == 2) || (fontIndex == 0)) {
                subText = stripAccents(subText);
            }

            if (subText != null) {
                // Curly opening and closing quotes become plain double quotes.
                subText = subText.replace('\u201c', '"');
                subText = subText.replace('\u201d', '"');
            }

            setCellText(59, 5, subText, false);

            // When the text does not fit its cell, field 10 of entry 5 is zeroed.
            if (!doesTextFit(59, 5)) {
                setLayoutValue(59, 5, 10, 0);
            }

            coinScreenState = 0;
        }

        if (where == 2) {
            switch (coinScreenState) {
                case 0:
                    coinScreenState = 5;
                    break;
            }

            tickSlotTimers(59, RenderUtil.frameDelta);
        }

        if (where == 5) {
            switch (how) {
                case 4:
                    focusCurrentSlot();

                    // Only sets the completion flag and plays the check. The screen itself is not
                    // left here.
                    coinScreenDone = true;

                    queueSound(2, false);
                    break;
            }

        }
    }

    /**
     * Message panel screen that blinks a prompt, dismisses on action 3 or on a touch release while
     * the prompt cell is highlighted, and draws the queued message on code 6.
     */
    private static void handleTimedScreen(int where, int how) {
        if (where == 0) {
            clearSlotStates();
            setSlotLocked(findSlotIndex(currentScreenId), true);
        }

        // Blinking prompt
        if ((where == 2) && isTextVisible(9, 8)) {
            // Shows the prompt for 300 of every 500 ms, as screen 4 does. For example, 1250 ms
            // displays it and 1120 ms blanks it.
            if (elapsedMs % 500 >= 200) {
                setCellText(9, 8, getStringAt(94, 0), false);
            } else {
                setCellText(9, 8, null, false);
            }
        }

        if (where == 5) {
            boolean highlighted = isTextVisible(9, 8);
            boolean dismissed = (how == 3) || (isMaskSet(releaseMask) && highlighted);
            if (dismissed) {
                queueSound(9, false);
                activateSlotWithIndex(6, false, false, 0);

                // Runs the head message's queued action before popMessageQueue removes that head,
                // so the action still reads the current entry.
                if (queueEntries[0][2] >= 0) {
                    handleQueueAction(0);
                }

                if (!returnDisabled) {
                    handleBack();
                }

                popMessageQueue();
            }

            // Any real action (how of 0 or more) resets the pointer state so one touch is not
            // handled twice.
            if (how >= 0) {
                resetInputState();
            }
        }

        // Copies the current message text, the product's sheet and frame and the currency icon's
        // frame into layout 9, draws it centered on half the screen width, and then clears slot
        // 6's state.
        if (where == 6) {
            setCellText(9, 5, currentText, false);
            setLayoutValue(9, 2, 5, dialogWidth);
            setCellFrame(9, 2, dialogIcon);
            setCellFrame(9, 6, dialogHeight);
            centerLabelAndIcon(9, 5, 6, RenderUtil.screenWidth / 2, 5);
            slotStates[6] = 0;
        }
    }

    /**
     * Exploit results screen. The first action 6 moves from state 0 to 1, the next update moves 1
     * to 2, and action 6 in state 1 or 2 navigates to screen 19 when slots are pending, or to
     * screen 10 otherwise.
     */
    private static void handleExploitScreen(int where, int how) {
        if (where == 0) {
            saveAllGoalProgress();
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            setExploitState(0);
        } else {
            if (where == 2) {
                switch (exploitScreenState) {
                    case 1:
                        setExploitState(2);
                        break;
                }

                tickSlotTimers(25, RenderUtil.frameDelta);
            } else {
                if (where == 5) {
                    switch (how) {
                        case 6:
                            switch (exploitScreenState) {
                                case 0:
                                    setExploitState(1);
                                    break;
                                case 1:
                                case 2:
                                    if (hasPendingSlots()) {
                                        changeStateThroughLoading(19, 0, "Going to exploits results screen...");
                                    } else {
                                        changeStateThroughLoading(10, 0, "Going to exploits results screen...");
                                    }

                                    activateSlotWithIndex(51, false, false, 0);
                                    break;
                                default:
                                    break;
                            }

                            queueSound(9, false);
                            break;
                    }
                }

            }
        }
    }

    /**
     * State 0 shows an empty text with only cell 2 enabled. State 1 resets the timer and copies
     * exploitTotal into exploitProgress. State 2 enables cells 1, 3 and 4 and writes cheatCount
     * into field 6 of entry 4.
     */
    private static void setExploitState(int state) {
        switch (state) {
            case 0:
                setCellText(25, 5, "", false);
                setImageVisible(25, 1, false);
                setImageVisible(25, 2, true);
                setImageVisible(25, 3, false);
                setImageVisible(25, 4, false);

                setCellText(25, 6, getStringAt(757, 0));
                break;
            case 1:
                stateTimer = 0;
                exploitProgress = exploitTotal;
                break;
            case 2:
                setCellText(25, 5, getStringAt(758, 0), false);
                setImageVisible(25, 1, true);
                setImageVisible(25, 2, false);
                setImageVisible(25, 3, true);
                setImageVisible(25, 4, true);
                setLayoutValue(25, 4, 6, cheatCount);

                setCellText(25, 6, getStringAt(86, 0));
                break;
        }

        exploitScreenState = state;
    }

    /**
     * Horizontally scrolling item map. Code 0 builds the layer from cell 13's rectangle, code 2
     * handles drag, fling and snap and updates the page label, and code 4 draws the clipped items
     * and page arrows.
     */
    private static void handleMapScreen(int where, int how) {
        if (where == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            // The balance is kept encoded and is decoded and formatted only for display.
            setCellText(60, 4, "" + getLocalized(decodeField(scoreCurrent)), false);

            // Forces category 6 to two items every time the screen opens.
            helpTopics[6][0] = 2;

            getCellRect(rect, 60, 13);
            // rect holds edges, so the size is right minus left; the view below adds 1 to include
            // both edge pixels.
            int width = rect[2] - rect[0];
            int height = rect[3] - rect[1];
            helpPagesLayer.reset();
            helpPagesLayer.setColumns(1);
            helpPagesLayer.setAxis(1);
            helpPagesLayer.setViewWidth(layoutData[60][11][7]);
            helpPagesLayer.setViewHeight(layoutData[60][11][8]);
            int count = helpTopics[categoryIndex][0];

            // Category 5 shows one item fewer than its table entry.
            if (categoryIndex == 5) {
                count--;
            }

            helpPagesLayer.setItemCount(count);
            helpPagesLayer.setItemWidth(width + 1);
            helpPagesLayer.setItemHeight(height + 1);
            helpPagesLayer.setStepX(width + layoutData[60][11][9]);
            helpPagesLayer.setStepY(height);
            // Must run after the item count and cell size are set, because it positions each entry
            // with getItemX and getItemY.
            buildMapItems(count);
            helpPagesLayer.setVerticalScroll(false);
            helpPagesLayer.setHorizontalScroll(true);
            // Layer origin used to turn pointer coordinates into layer coordinates for itemAt.
            layerOriginX = rect[0];
            layerOriginY = rect[1];
            // Clip area is template entry 11's position plus its offset fields 5 and 6, sized by
            // fields 7 and 8.
            helpPagesView[0] = layoutData[60][11][2] + layoutData[60][11][5];
            helpPagesView[1] = layoutData[60][11][3] + layoutData[60][11][6];
            helpPagesView[2] = layoutData[60][11][7];
            helpPagesView[3] = layoutData[60][11][8];
            helpPagesLayer.reset();
            selectedItem = -1;
            // setMapState(0) sets currentPageIndex to 0. A distance of 1 from this value makes the
            // first update write the label "1/N".
            lastPageIndex = 1;
            setCellText(60, 7, getStringAt(738 + categoryIndex, 0), false);
            setMapState(0);
            lastTouchMask = pressMask;
        }

        if (where == 2) {
            switch (mapScreenState) {
                case 0:
                    // State 0 keeps counting from whatever stateTimer already holds. After 30 more
                    // updates it enters state 1, which restarts the timer, and 30 updates after
                    // that state 2 activates cell 9.
                    stateTimer++;

                    if (stateTimer >= 30) {
                        setMapState(1);
                    }

                    break;
                case 1:
                    stateTimer++;

                    if (stateTimer >= 30) {
                        setMapState(2);
                    }
                    break;
            }

            helpPagesLayer.update();

            if (intersectsRegion(touchX, touchY, helpPagesView)) {
                if (isMaskSet(holdMask)) {

                    helpPagesLayer.drag(pointerDeltaX, pointerDeltaY);

                    // Horizontal travel since the press. For example, a press at 100 and a drag at
                    // 125 give 25, which is over 20, so the touch is no longer a tap.
                    int distance = currentX - pressX;

                    if (distance < 0) {
                        distance = -distance;
                    }

                    if (distance > 20) {
                        isTap = false;
                    }
                }

                // A new press only marks a tap. Item picking and fling handling wait for later
                // updates.
                if (isMaskSet(pressMask)) {
                    isTap = true;
                } else {
                    if (isMaskSet(holdMask | pressMask)) {
                        // A drag that follows a press and moves more than 2 pixels fires check 42
                        // once. lastTouchMask then switches to the drag mask, so it does not fire
                        // again until a new press.
                        if (isMaskSet(holdMask) && (lastTouchMask == pressMask) && ((pointerDeltaX < 0) ? -pointerDeltaX : pointerDeltaX) > 2) {
                            queueSound(42, false);
                            lastTouchMask = holdMask;
                        } else if (isMaskSet(pressMask)) {
                            lastTouchMask = pressMask;
                        }

                        int index = helpPagesLayer.itemAt(touchX - layerOriginX, touchY - layerOriginY);
                        currentPageIndex = index;

                        if (index >= 0) {
                            selectedItem = index;
                            setListItem(index, 0, 0, releaseMask);
                        }
                    }

                    // On release, the layer is flung by the last delta and then snaps to the item
                    // at mid-height near the left or right edge (1/20 or 19/20 of the screen
                    // width), the left one when the last drag moved right (isDragging).
                    if (isFlagSet(releaseMask)) {
                        helpPagesLayer.scroll(pointerDeltaX, pointerDeltaY, 4);

                        int index = helpPagesLayer.itemAt(isDragging ? RenderUtil.screenWidth / 20 : RenderUtil.screenWidth * 19 / 20, RenderUtil.screenHeight / 2 - layerOriginY);
                        currentPageIndex = index;

                        if (index >= 0) {
                            setListItem(index, 0, 0, releaseMask);

                            // getItemX includes the scroll, so the snap step is half the way
                            // left: an item 240 to the right of the view's start scrolls by -120.
                            int shifted = -(helpPagesLayer.getItemX(index) - helpPagesLayer.scrollX);
                            int offset = (shifted - helpPagesLayer.scrollX) / 2;
                            helpPagesLayer.scroll(offset, 0, 4);
                        } else {
                            int shifted = -(helpPagesLayer.getItemX(selectedItem) - helpPagesLayer.scrollX);
                            int offset = (shifted - helpPagesLayer.scrollX) / 2;
                            helpPagesLayer.scroll(offset, 0, 4);
                        }
                    }
                }
            } else {
                int shifted = -(helpPagesLayer.getItemX(selectedItem) - helpPagesLayer.scrollX);
                int offset = (shifted - helpPagesLayer.scrollX) / 2;
                helpPagesLayer.scroll(offset, 0, 4);
            }

            // The label changes only for one-step moves. A miss (-1) right after page 0 still
            // shows "1/N" because of the Math.max.
            int pageDistance = currentPageIndex - lastPageIndex;

            if (pageDistance < 0) {
                pageDistance = -pageDistance;
            }

            if (pageDistance == 1) {
                setCellText(60, 8, (Math.max(1, currentPageIndex + 1) + "/" + helpPagesLayer.getCount()), false);
                lastPageIndex = currentPageIndex;
            }
        }

        if (where == 4) {
            // Items are drawn inside the clip. The left and right arrows, cells 14 and 15, appear
            // only when a previous or next page exists.
            saveClip(helpPagesView[0], helpPagesView[1], helpPagesView[2], helpPagesView[3]);
            drawCells(61, helpPagesLayer.getScrollX(), helpPagesLayer.getScrollY());
            restoreClip();

            if (currentPageIndex >= 0) {
                if (currentPageIndex > 0) {
                    drawCell(60, 14, 0, 0);
                }

                if (currentPageIndex < (helpPagesLayer.getCount() - 1)) {
                    drawCell(60, 15, 0, 0);
                }
            }

        }

        if (where == 5) {
            switch (how) {
                case 9:
                    GameMIDlet.game.dispatchStateEvent(103, -1);
                    break;
            }

        }
    }

    /**
     * State 0 rewinds the page index, state 1 restarts the timer, and state 2 activates cell 9.
     */
    private static void setMapState(int state) {
        switch (state) {
            case 0:
                currentPageIndex = 0;
                break;
            case 1: {
                stateTimer = 0;
                break;
            }
            case 2:
                setButtonVisible(60, 9, true);
                break;
        }

        mapScreenState = state;
    }

    /**
     * Grows layout 61 by count - 1 entries. Every entry after the first copies entry 0 and is offset
     * by its layer item position, and item j gets string id base + j from the category row.
     */
    private static void buildMapItems(int count) {
        refreshLayoutData(61);
        resizeEntries(61, layoutData[61].length + (1 * (count - 1)));

        for (int j = 0; j < count; j++) {
            if (j != 0) {
                copyEntryWithin(61, 0, j);
                int x = layoutData[61][0][2];
                int y = layoutData[61][0][3];
                setLayoutValue(61, j, 2, x + helpPagesLayer.getItemX(j));
                setLayoutValue(61, j, 3, y + helpPagesLayer.getItemY(j));
            }

            setCellText(61, 0 + j, getStringAt(helpTopics[categoryIndex][1] + j, 1), false);
        }
    }

    /**
     * Only the item index and mask are passed on; j and k are ignored.
     */
    private static void setListItem(int index, int j, int k, int mask) {
        handleAction(helpPagesLayer, 61, index, 0, 0, mask);
    }

    /**
     * Counts records whose first column is exactly "0". A null record table gives 0.
     */
    private static int countZeroEntries() {
        int count = 0;

        if (recordTable != null) {
            for (int j = 0; j < recordTable.length; j++) {
                if (!recordTable[j][0].equals("0")) {
                    continue;
                }

                count++;
            }

        }

        return count;
    }

    /**
     * Settings screen with two toggles: action 5 flips enabledFlags[1] and musicSlot, and
     * action 7 flips enabledFlags[0] and chatSlot. Both labels switch between strings 69 and
     * 70, and writeRecord runs after every change.
     */
    private static void handleSettingsScreen(int where, int how) {
        if (where == 0) {
            setButtonVisible(65, 14, false);
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            // Entry 17 field 26 gets the vibration level and entry 18 field 26 gets the sound
            // level; checkTouchRegions tests these same entries.
            setLayoutValue(65, 17, 26, vibrationLevel);
            setLayoutValue(65, 18, 26, soundLevel);
            setSettingsScreenState(0);
            setButtonVisible(65, 9, false);
            setButtonVisible(65, 8, false);
        }

        if (where == 2) {
            switch (settingsScreenState) {
                case 0:
                    setSettingsScreenState(5);
                    break;
            }

            tickSlotTimers(65, RenderUtil.frameDelta);
        }

        if (where == 5) {
            switch (how) {
                case 5:
                    if (enabledFlags[1]) {
                        stopEverything();
                        enabledFlags[1] = false;
                        stopEverything();
                        setCellText(65, 5, getStringAt(70, 0));
                        storeIntField(musicSlot, 0);
                        writeRecord(settingsRecord);
                    } else {
                        enabledFlags[1] = true;
                        setCellText(65, 5, getStringAt(69, 0));
                        storeIntField(musicSlot, 1);
                        queueSound(13, false);
                        writeRecord(settingsRecord);
                    }
                    break;
                case 7:
                    if (enabledFlags[0]) {
                        enabledFlags[0] = false;
                        setCellText(65, 7, getStringAt(70, 0));
                        storeIntField(chatSlot, 0);
                        writeRecord(settingsRecord);
                    } else {
                        enabledFlags[0] = true;
                        setCellText(65, 7, getStringAt(69, 0));
                        storeIntField(chatSlot, 1);
                        stopCurrent();

                        try {
                            // Blocks the calling thread for 300 ms after saving and before the
                            // check sound. An interrupt just ends the wait early.
                            Thread.sleep(300L);
                        } catch (Exception exception) {
                        }

                        queueSound(9, false);
                        writeRecord(settingsRecord);
                    }
                    break;
                case 13:
                    break;
                case 14:
                    GameMIDlet.game.dispatchStateEvent(111, -1);
                    break;
                case 15:
                    GameMIDlet.game.dispatchStateEvent(110, -1);
                    break;
            }

        }
    }

    /**
     * State 0 sets both toggle labels from the current flags, so the screen matches saved options,
     * and clears cells 10 to 13.
     */
    private static void setSettingsScreenState(int state) {
        switch (state) {
            case 0:
                if (enabledFlags[1]) {
                    setCellText(65, 5, getStringAt(69, 0));
                } else {
                    setCellText(65, 5, getStringAt(70, 0));
                }

                if (enabledFlags[0]) {
                    setCellText(65, 7, getStringAt(69, 0));
                } else {
                    setCellText(65, 7, getStringAt(70, 0));
                }

                setButtonVisible(65, 11, false);
                setTextVisible(65, 10, false);
                setButtonVisible(65, 13, false);
                setTextVisible(65, 12, false);
                break;
        }

        settingsScreenState = state;
    }

    private static void checkTouchRegions() {
        // Both regions are tested from the left edge of entry 17
        short left = layoutData[65][17][2];
        boolean inEntry17 = intersectsCurrent(left, layoutData[65][17][3], left + layoutData[65][17][9], layoutData[65][17][3] + layoutData[65][17][10]);
        boolean inEntry18 = intersectsCurrent(left, layoutData[65][18][3], left + layoutData[65][18][9], layoutData[65][18][3] + layoutData[65][18][10]);

        // Edge-triggered: the first frame inside either region fires once, and further frames are
        // ignored until a release clears touchRegionHandled. Region 18 wins when both are hit.
        if (inEntry18 || inEntry17) {
            if (!touchRegionHandled) {
                if (inEntry18) {
                    queueSound(9, false);
                } else {
                    stopEverything();
                    queueSound(13, false);
                }

                touchRegionHandled = true;
                return;
            }

            if (isMaskSet(releaseMask)) {
                touchRegionHandled = false;
            }

        }
    }

    /**
     * Each of actions 4, 5 and 6 resets the game to state 7, 23 or 24 and then opens slot 53; only
     * action 6 plays check 2.
     */
    private static void handleOptionsScreen(int where, int how) {
        if (where == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            optionsScreenState = 0;
        }

        if (where == 2) {
            switch (optionsScreenState) {
                case 0:
                    optionsScreenState = 5;
                    break;
            }

            tickSlotTimers(66, RenderUtil.frameDelta);
        }

        if (where == 5) {
            switch (how) {
                case 4:
                    changeState(7);
                    activateSlotWithIndex(53, false, false, 0);
                    queueSound(9, false);
                    return;
                case 5:
                    changeState(23);
                    activateSlotWithIndex(53, false, false, 0);
                    queueSound(9, false);
                    return;
                case 6:
                    changeState(24);
                    activateSlotWithIndex(53, false, false, 0);
                    queueSound(2, false);
                    return;
            }

        }
    }

    /**
     * Info screen that shows infoTitle and infoText. Action 2 closes slot 8, action 3 queues
     * message 37, and code 1 disables slot 8.
     */
    private static void handleInfoScreen(int where, int how) {
        if (where == 0) {
            setSlotLocked(findSlotIndex(currentScreenId), true);
            clearSlotStates();
            setCellText(71, 4, infoTitle, false);
            setCellText(71, 5, infoText, false);
        }

        if (where == 3) {
            drawBackdrop();
        }

        if (where == 5) {
            switch (how) {
                case 2:
                    queueSound(2, false);
                    activateSlotWithIndex(8, false, false, 0);
                    break;
                case 3:
                    queueSound(9, false);
                    enqueueMessageWithId(1, getStringAt(845, 0), 37);
                    break;
            }

            if (how >= 0) {
                resetInputState();
            }
        }

        if (where == 1) {
            setSlotLocked(8, false);
        }

    }

    /**
     * Stores the title and text that the info screen copies into its cells during setup, and then
     * activates slot 8.
     */
    private static void showMessage(String title, String text) {
        infoTitle = title;
        infoText = text;
        activateSlotWithIndex(8, true, false, 0);
    }

/*
 * Drives a results screen, layout 23: each frame it drains per-slot point counts into a tier
 * progress bar, raises the tier when a threshold is hit, and slides slot panels on and off the
 * screen. handleTallyScreen receives numbered events for setup, per-frame update, drawing and
 * choices, and runs a phase machine whose current phase is kept in resultsTallyStage and changed
 * only through setTallyPhase. Shared static fields (slots, slotOrder, activeSlot, slotTimer,
 * tallySlideX) carry state between the update, entry and draw helpers. updateResultScreen handles a
 * second menu screen built from the same slot and cell helpers.
 */

/**
 * All state is static, so every method here works on one shared set of screen fields rather than
 * on an instance.
 */
    private static boolean alternateLayout = false;
    private static int stageProgress;
    private static int lastMultiplier;
    static int elapsedTime;
    static byte chunkShift;
    static int columnsPassed;
    static int lastTemplateIndex;
    static int leftBranchRing;
    static int rightBranchRing;
    /**
     * Stored encoded through encodeField and always read back through decodeField; its decoded
     * value is the multiplier drawn as "x" followed by the number.
     */
    private static int tierMultiplier;
    public static int bestLevel;
    public static int livesLost;
    /**
     * Indexed by the low 16 bits of a color value; the wall and floor paths pass the top 8 bits to
     * the renderer as a separate argument.
     */
    static ScanlineRenderer[] spanRenderers;
    /**
     * Each row begins with the stageProgress value at which that tier is reached; the last row is
     * the top tier, and the bar is full there.
     */
    private static int[][] tierTable;
    /**
     * Compared by screen 11 after readMoveCommand to decide whether the current step is done.
     */
    static int moveCommand;

    // event 0 sets the stage screen up, 2 updates it, 4 draws it, 5 handles a choice, 6 starts its slide-out
    private static void handleTallyScreen(int event, int arg) {
        // Setup resets the slot highlights, marks the current level's slot, and copies the saved
        // tier values into the counters the update phases change. lastMultiplier is seeded here so
        // the first frame does not play the tier-change sound.
        if (event == 0) {
            stopCurrent();
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            lastMultiplier = decodeField(tierMultiplier);
            updateTierFromTotal();
            setCellText(23, 31, "", false);
            tierTotal = tierTotalStart;
            stageProgress = tierProgress;
            iconX1 = layoutData[23][35][2];
            iconY1 = layoutData[23][35][3];
            iconX2 = layoutData[23][34][2];
            iconY2 = layoutData[23][34][3];
            boardX = layoutData[23][32][2];
            boardY = layoutData[23][32][3];
            // The bounds of frame 34 placed at the board origin give the bar's full pixel length;
            // for example, a right edge of 180 with boardX 60 makes progressTotal 120.
            sprites[2].getFrameBounds(progressBarBounds, 34, boardX, boardY, 0, false);
            baseX = boardX;
            progressDelta = 0;
            progressTotal = progressBarBounds[2] - boardX;
            updateEntries(true, false);
            collectSlots();
            refreshSlotCells();
            // slideTarget is the horizontal gap between cells 27 and 15, which is the distance a
            // slot panel travels when it slides.
            slideTarget = layoutData[23][27][2] - layoutData[23][15][2];
            // All three panels start hidden; the counting phases reveal them one at a time.
            for (int i = 0; i < 3; i++) {
                setSlotCellsVisible(i, false);
            }
            // A pending exit jumps straight to the finish phase and skips counting.
            if (exitRequested) {
                setTallyPhase(5);
            } else {
                setTallyPhase(0);
            }
            setLayoutValue(23, 11, 5, 11 + selectedVehicle);
            if (pendingExit) {
                setCellFlag(23, 5, true);
            }
        }
        if (event == 6) {
            // Sets a vertical offset of 800 that the update halves each frame: 800, 400, 200 and
            // so on down to 1, then 0 after ten frames. During that time the phase machine does
            // not advance.
            slotStates[27] = 1;
            slotData[27][1] = 800;
        }
        if (event == 2) {
            switch (slotStates[27]) {
                case 0:
                    {
                        switch (resultsTallyStage) {
                            case 0:
                                // After the wait the machine counts if any slot qualified, and
                                // finishes otherwise.
                                if (++screenTimer >= 30) {
                                    if (slotCount > 0) {
                                        setTallyPhase(1);
                                        break;
                                    }
                                    setTallyPhase(5);
                                }
                                break;
                            case 1:
                                // slotTimer gathers real frame time, and each whole 100 ms moves
                                // one point from the active slot into the bar. For example,
                                // slotTimer at 30 plus a 250 ms frame moves two points and leaves
                                // 80 for the next frame.
                                slotTimer += RenderUtil.frameDelta;
                                while (slotTimer >= 100 && slots[slotOrder[activeSlot]][2] > 0) {
                                    slotTimer -= 100;
                                    tierTotal++;
                                    stageProgress++;
                                    slots[slotOrder[activeSlot]][2]--;
                                    setCellText(23, 17 + activeSlot * 6, "" + slots[slotOrder[activeSlot]][2], false);
                                }
                                // Reaching the next tier's threshold stops counting so that phase
                                // 2 can reset stageProgress and relabel the tier; counting then
                                // resumes on the same slot.
                                if (tierCurrent < tierTable.length - 1 && stageProgress == tierTable[tierCurrent + 1][0]) {
                                    setTallyPhase(2);
                                    break;
                                }
                                if (slots[slotOrder[activeSlot]][2] == 0) {
                                    // A lone slot finishes in place without sliding; activeSlot
                                    // moves past it before the finish phase.
                                    if (activeSlot == 0 && slotCount == 1) {
                                        activeSlot++;
                                        setTallyPhase(5);
                                        break;
                                    }
                                    setTallyPhase(3);
                                }
                                break;
                            case 2:
                                updateTierFromTotal();
                                setCellText(23, 37, "x" + decodeField(tierMultiplier), false);
                                setTallyPhase(1);
                                break;
                            case 3:
                                slotTimer += RenderUtil.frameDelta;
                                // The panel moves one pixel per 4 ms from slideTarget toward 0.
                                // With slideTarget 120 it arrives after 480 ms, and trioCount then
                                // times a 500 ms hold before the next slot starts.
                                if ((tallySlideX = slideTarget - slotTimer / 4) <= 0) {
                                    tallySlideX = 0;
                                    trioCount += RenderUtil.frameDelta;
                                }
                                if (trioCount >= 500) {
                                    setSlotCellsVisible(activeSlot, true);
                                    if (++activeSlot < slotCount) {
                                        setTallyPhase(1);
                                        break;
                                    }
                                    setTallyPhase(5);
                                }
                                break;
                            case 4:
                                updateSweep();
                                break;
                            case 5:
                                updateFinish();
                                break;
                            default:
                                break;
                        }
                        tickSlotTimers(23, RenderUtil.frameDelta);
                        // The tier-change sound plays on the frame that the decoded multiplier
                        // differs from the last value seen.
                        if (decodeField(tierMultiplier) != lastMultiplier) {
                            queueSound(36, false);
                        }
                        lastMultiplier = decodeField(tierMultiplier);
                        break;
                    }
                case 1:
                    slotData[27][1] /= 2;
                    if (slotData[27][1] == 0) {
                        slotStates[27] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        if (event == 4) {
            // slotData[27][0] adds to the horizontal slide, so slot 0 moves by +offset, slot 1
            // by -offset and slot 2 stays fixed.
            int offset = tallySlideX + slotData[27][0];
            if (resultsTallyStage == 1) {
                clipToCell(23, 39);
                if (activeSlot == 0) {
                    drawSlotCells(activeSlot, offset, 0);
                } else if (activeSlot == 1) {
                    drawSlotCells(activeSlot, -offset, 0);
                } else {
                    drawSlotCells(activeSlot, 0, 0);
                }
                // Each branch restores a full-screen clip so that the progress bar code below
                // starts from a known clip.
                RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            } else if (resultsTallyStage == 3) {
                clipToCell(23, 39);
                if (activeSlot == 0) {
                    drawSlotCells(activeSlot, offset, 0);
                } else if (activeSlot == 1) {
                    drawSlotCells(activeSlot, -offset, 0);
                } else {
                    drawSlotCells(activeSlot, 0, 0);
                }
                RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            } else if (resultsTallyStage == 4) {
                clipToCell(23, 39);
                for (int slot = activeSlot; slot < 3; slot++) {
                    drawSlotCells(slotOrder[slot], offset, tallySlideY);
                }
                RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            } else if (resultsTallyStage == 5 && slotCount == 1) {
                drawSlotCells(0, offset, 0);
            }
            int slideY = slotData[27][1];
            // The filled length scales with progress within the tier; Math.max keeps a zero
            // tierSpan from dividing by zero. For example, a length of 120 with progress 3 of 12
            // gives 30 pixels.
            progressDelta = progressTotal * stageProgress / Math.max(1, tierSpan);
            progressEnd = baseX + progressDelta;
            // On the last tier the bar is drawn full whatever the progress count is.
            if (tierCurrent == tierTable.length - 1) {
                progressEnd = baseX + progressTotal;
            }
            animOffset = 0;
            sprites[2].setPalette(0);
            // the progress bar is clipped to its filled width
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, progressEnd, RenderUtil.screenHeight, true);
            sprites[2].drawFrame(RenderUtil.graphics, 34, boardX, boardY + slideY, 0);
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            sprites[2].setPalette(0);
            sprites[2].drawFrame(RenderUtil.graphics, 94, iconX1, iconY1 + slideY, 0);
            sprites[2].drawFrame(RenderUtil.graphics, 95, iconX2, iconY2 + slideY, 0);
            drawLabel("x" + decodeField(tierMultiplier), 23, 37, 0, slideY);
            updateTierFromTotal();
            setCellText(23, 38, getStringAt(226 + tierCurrent, 0), false);
            // The top tier shows a fixed text in place of the count and does not show the next
            // multiplier.
            if (tierCurrent == tierTable.length - 1) {
                drawLabel(getStringAt(142, 0), 23, 33, 0, slideY);
            } else {
                drawLabel("" + stageProgress + "/" + tierSpan, 23, 33, 0, slideY);
                drawLabel("x" + (decodeField(tierMultiplier) + 1), 23, 36, 0, slideY);
            }
            if (progressDelta == progressTotal) {
                stopCurrent();
                queueSound(36, false);
            }
        }
        if (event == 5) {
            switch (arg) {
                case 5:
                    // Choice 5 clears the exit flag and leaves for screens 20 and 27; the same
                    // pair is shown by updateFinish when an exit is requested.
                    exitRequested = false;
                    updateEntries(true, true);
                    clearEntries();
                    rebuildEntries();
                    activateSlotWithIndex(20, true, false, 0);
                    activateSlotWithIndex(27, false, false, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Slides all remaining panels in together using the same one-pixel-per-4-ms rule as phase 3.
     * When they arrive it reveals them, rebuilds slotOrder and returns to counting from the first
     * slot.
     */
    private static void updateSweep() {
        slotTimer += RenderUtil.frameDelta;
        if ((tallySlideX = slideTarget - slotTimer / 4) <= 0) {
            tallySlideX = 0;
            for (int slot = activeSlot; slot < 3; slot++) {
                setSlotCellsVisible(slot, true);
            }
            collectSlots();
            if (activeSlot >= 0) {
                setTallyPhase(1);
                return;
            }
            setTallyPhase(5);
        }
    }

    private static void updateFinish() {
        // The screen stays until 1500 ms have passed or fire is pressed. While pendingExit is set
        // the fire key is ignored, so only the timer can end it.
        if ((slotTimer += RenderUtil.frameDelta) < 1500 && (!isFlagSet(releaseMask) || pendingExit)) {
            // After 900 ms the panels are hidden and the game state is switched early, without
            // waiting for the full 1500 ms.
            if (slotTimer >= 900) {
                for (int i = 0; i < 3; i++) {
                    setSlotCellsVisible(i, false);
                }
                clearEntries();
                rebuildEntries();
                changeState(10);
            }
            return;
        }
        // An exit request leaves for screens 20 and 27 in place of changing the game state.
        if (exitRequested) {
            exitRequested = false;
            activateSlotWithIndex(20, true, false, 0);
            activateSlotWithIndex(27, false, false, 0);
            return;
        }
        for (int i = 0; i < 3; i++) {
            setSlotCellsVisible(i, false);
        }
        clearEntries();
        rebuildEntries();
        refreshSlotCells();
        changeState(10);
    }

    /**
     * Prepares a slot for counting: its panel starts offset by slideTarget, earlier slots are
     * revealed and this one and later ones are hidden. Two checkpoint values for the slot's item
     * replace the '#' markers in text 242 plus the item id.
     */
    private static void enterCountState() {
        slotTimer = 0;
        tallySlideX = slideTarget;
        if (!pendingExit) {
            queueSound(35, false);
        }
        for (int i = 0; i < activeSlot; i++) {
            setSlotCellsVisible(i, true);
        }
        for (int slot = activeSlot; slot < slotCount; slot++) {
            setSlotCellsVisible(slot, false);
        }
        slotTexts[0] = "" + getLocalized(missionTable[slots[slotOrder[activeSlot]][0]][1]);
        slotTexts[1] = "" + getLocalized(missionTable[slots[slotOrder[activeSlot]][0]][3]);
        setCellText(23, 31, fillPlaceholders(getStringAt(242 + slots[slotOrder[activeSlot]][0], 0), slotTexts, '#'), false);
        // A lone slot gets an extra sound because it will finish without a slide.
        if (activeSlot == 0 && slotCount == 1) {
            queueSound(41, false);
        }
    }

    /**
     * Resets the slide to its full distance and hides every panel from the active one to the end,
     * ready for updateSweep to bring them in together.
     */
    private static void enterSweepState() {
        slotTimer = 0;
        tallySlideX = slideTarget;
        tallySlideY = 0;
        for (int slot = activeSlot; slot < 3; slot++) {
            setSlotCellsVisible(slot, false);
        }
    }

    /**
     * With more than one slot all panels are shown for the summary. Unless an exit is pending, the
     * tier is worked out again and stored encoded.
     */
    private static void enterFinishState() {
        slotTimer = 0;
        if (slotCount > 1) {
            for (int i = 0; i < slotCount; i++) {
                setSlotCellsVisible(i, true);
            }
        }
        if (!exitRequested) {
            updateTierFromTotal();
            tierMultiplier = encodeField(multiplierForTier());
        }
        if (tierCurrent == tierTable.length - 1) {
            setCellText(23, 31, getStringAt(812, 0), false);
        }
    }

    // phase 0 waits, 1 counts a slot's points, 2 raises the tier, 3 slides one slot away, 4 slides all away, 5 finishes
    private static void setTallyPhase(int phase) {
        // Entry actions run before resultsTallyStage is assigned, so any helper called here still sees the
        // previous phase in resultsTallyStage.
        switch (phase) {
            case 0:
                screenTimer = 0;
                setCellText(23, 3, "" + getLocalized(decodeField(score)), false);
                break;
            case 1:
                enterCountState();
                break;
            case 2:
                slotTimer = 0;
                stageProgress = 0;
                break;
            case 3:
                slotTimer = 0;
                trioCount = 0;
                tallySlideX = slideTarget;
                tallySlideY = 0;
                setSlotCellsVisible(activeSlot, false);
                // Entering the slide hides the active panel first; phase 3 reveals it again after
                // the hold.
                queueSound(32, false);
                break;
            case 4:
                enterSweepState();
                break;
            case 5:
                enterFinishState();
                break;
            default:
                break;
        }
        resultsTallyStage = phase;
    }

    /**
     * Returns true if any of the three slots has a pending count above zero.
     */
    private static boolean hasPendingSlots() {
        for (int i = 0; i < 3; i++) {
            if (slots[i][3] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the qualifying slots in order into slotOrder. For example, if only slots 0 and 2
     * qualify, slotOrder starts 0, 2 and slotCount is 2. The loop sets activeSlot to 0 on every
     * pass, so it ends at 0 even when nothing qualifies.
     */
    private static void collectSlots() {
        slotCount = 0;
        activeSlot = -1;
        for (int i = 0; i < 3; i++) {
            if (slots[i][0] != buttonBindings[i][0] || slots[i][3] > 0) {
                slotOrder[slotCount] = i;
                slotCount++;
            }
            activeSlot = 0;
        }
    }

    /**
     * Writes the cells for display row i from slotOrder[i], so filled rows are packed at the top.
     * Each row owns six consecutive cells starting at 13 plus i times 6; row 1, for example, uses
     * cells 19 to 24.
     */
    private static void refreshSlotCells() {
        if (!exitRequested) {
            updateTierFromTotal();
        }
        setCellText(23, 38, getStringAt(226 + tierCurrent, 0), false);
        setCellText(23, 33, "" + tierProgress + "/" + tierSpan, false);
        for (int i = 0; i < 3; i++) {
            boolean shown;
            if (i < slotCount && slots[slotOrder[i]][0] >= 0) {
                // A slot counts as active if its item is unlocked at its decoded level, is owned,
                // or has a pending count; cells 13 and 18 are shown only when it is active or
                // highlighted.
                boolean active = meetsMissionConditions(slots[slotOrder[i]][0], decodeField(slots[slotOrder[i]][1])) || isMissionDone(slots[slotOrder[i]][0]) || slots[slotOrder[i]][3] > 0;
                boolean highlighted = isMissionDone(slots[slotOrder[i]][0]);
                setImageVisible(23, 13 + i * 6, active || highlighted);
                setImageVisible(23, 14 + i * 6, true);
                setLayoutValue(23, 14 + i * 6, 5, missionIconSheet(slots[slotOrder[i]][0]));
                setLayoutValue(23, 14 + i * 6, 6, missionIconFrame(slots[slotOrder[i]][0]));
                setImageVisible(23, 15 + i * 6, true);
                setImageVisible(23, 16 + i * 6, true);
                setCellText(23, 17 + i * 6, "" + missionTable[slots[slotOrder[i]][0]][7], false);
                shown = active || highlighted;
            } else {
                setImageVisible(23, 13 + i * 6, false);
                setImageVisible(23, 14 + i * 6, false);
                setImageVisible(23, 15 + i * 6, false);
                setImageVisible(23, 16 + i * 6, false);
                setCellText(23, 17 + i * 6, "", false);
                shown = false;
            }
            setImageVisible(23, 18 + i * 6, shown);
        }
    }

    /**
     * Does nothing when the index is -1 or when the mapped slot or its item is -1. The count cell
     * 17 is switched with setTextVisible, while the others use setImageVisible.
     */
    private static void setSlotCellsVisible(int index, boolean visible) {
        if (index != -1 && slotOrder[index] != -1 && slots[slotOrder[index]][0] != -1) {
            boolean active = meetsMissionConditions(slots[slotOrder[index]][0], decodeField(slots[slotOrder[index]][1])) || isMissionDone(slots[slotOrder[index]][0]) || slots[slotOrder[index]][3] > 0;
            boolean highlighted = isMissionDone(slots[slotOrder[index]][0]);
            setImageVisible(23, 13 + index * 6, visible && (active || highlighted));
            setImageVisible(23, 14 + index * 6, visible);
            setImageVisible(23, 15 + index * 6, visible);
            setImageVisible(23, 16 + index * 6, visible);
            setTextVisible(23, 17 + index * 6, visible);
            setImageVisible(23, 18 + index * 6, visible && (active || highlighted));
        }
    }

    /**
     * Draws one slot's six cells shifted by dx and dy, and skips empty slots. The count shows the
     * active slot's remaining points, but reads "0" during the slide and finish phases, once the
     * slot has been emptied.
     */
    private static void drawSlotCells(int index, int dx, int dy) {
        if (slots[slotOrder[index]][0] == -1) {
            return;
        }
        boolean active = meetsMissionConditions(slots[slotOrder[index]][0], decodeField(slots[slotOrder[index]][1])) || isMissionDone(slots[slotOrder[index]][0]) || slots[slotOrder[index]][3] > 0;
        boolean highlighted = isMissionDone(slots[slotOrder[index]][0]);
        if (active || highlighted) {
            drawCell(23, 13 + index * 6, dx, dy);
        }
        drawCell(23, 14 + index * 6, dx, dy);
        drawCell(23, 15 + index * 6, dx, dy);
        drawCell(23, 16 + index * 6, dx, dy);
        if (resultsTallyStage != 3 && resultsTallyStage != 5) {
            drawLabel("" + slots[slotOrder[activeSlot]][2], 23, 17 + index * 6, dx, dy);
        } else {
            drawLabel("0", 23, 17 + index * 6, dx, dy);
        }
        if (active || highlighted) {
            drawCell(23, 18 + index * 6, dx, dy);
        }
    }

    /**
     * The message of queue type 9: event 0 sets it up, 3 draws the backdrop, 5 answers a choice
     * through the queued action, 6 refills the text cells and 1 leaves for screen 5.
     */
    private static void updateResultScreen(int event, int arg) {
        if (event == 0) {
            refreshLayoutData(currentScreenId);
            setSlotLocked(findSlotIndex(currentScreenId), true);
            clearSlotStates();
            // alternateLayout puts the title on screen 6 in place of screen 5. It is cleared at
            // once, so it applies to one entry only.
            if (alternateLayout) {
                setCellText(6, 7, currentTitle, false);
                setTextVisible(6, 7, true);
                setTextVisible(6, 5, false);
                alternateLayout = false;
            } else {
                setCellText(5, 4, currentTitle, false);
                setTextVisible(5, 6, false);
                setTextVisible(5, 4, true);
            }
        }
        if (event == 3) {
            drawBackdrop();
        }
        if (event == 5) {
            switch (arg) {
                case 2:
                    queueSound(9, false);
                    activateSlotWithIndex(4, true, false, 0);
                    break;
                case 3:
                case 4:
                    // Choice 4 plays its own sound. Choice 3 plays a different one when the first
                    // item rect's third value is 12.
                    if (arg == 4) {
                        queueSound(2, false);
                    } else if (queueEntries[0][2] == 12) {
                        queueSound(3, false);
                    } else {
                        queueSound(9, false);
                    }
                    focusCurrentSlot();
                    // The result is committed only when that value is not negative; choice 3
                    // commits to index 0 and choice 4 to index 1.
                    if (queueEntries[0][2] >= 0) {
                        handleQueueAction(arg == 3 ? 0 : 1);
                    }
                    popMessageQueue();
                    resetInputState();
                    break;
                default:
                    break;
            }
            // Any non-negative choice refreshes the menu here, so choices 3 and 4 refresh it
            // twice.
            if (arg >= 0) {
                resetInputState();
            }
        }
        if (event == 6) {
            setCellText(6, 5, currentTitle, false);
            setCellText(6, 6, currentText, false);
            slotStates[5] = 0;
        }
        if (event == 1) {
            activateSlotWithIndex(5, false, false, 0);
            setSlotLocked(5, false);
        }
    }

    /*
     * The three missions and the tier. buttonBindings holds the bound missions, each a missionTable
     * row and its encoded progress, and is saved in record fields 189 to 194; slots holds the rows
     * the tally screens show. A missionTable row is read like a goal row: [0],[1] and [2],[3] two
     * (operator, threshold) conditions, [4] the start value, [5] nonzero when progress carries over
     * from run to run, [6] the event kind, [7] the tier points, [8],[9] the icon's sheet and frame.
     * Record field 35 + row is 2 once a mission is done. tierTable row t + 1 holds the points
     * tier t needs to reach tier t + 1; tierTotal, all points gained, is saved in progressSlot.
     */

    /** One event of kind for the missions, as incrementGoals is for the goals. */
    static void incrementMissions(int kind) {
        applyToMissions(kind, 1, true, false);
    }

    /** Adds amount to the missions of kind, as addGoalProgress does for the goals. */
    private static void addToMissions(int kind, int amount) {
        applyToMissions(kind, amount, true, false);
    }

    /** Sets the missions of kind to value, as setGoalProgress does for the goals. */
    private static void setMissionValue(int kind, int value) {
        applyToMissions(kind, value, false, false);
    }

    /**
     * The missions' applyGoalProgress: changes the progress of each bound mission of kind that is not
     * done; one whose conditions then hold is done, its tally row is marked and its reward paid.
     */
    private static void applyToMissions(int kind, int value, boolean add, boolean keepHigher) {
        for (int i = 0; i < 3; i++) {
            int row = buttonBindings[i][0];
            if (row >= 0 && missionTable[row][6] == kind && !isMissionDone(row)) {
                if (add) {
                    buttonBindings[i][1] = encodeField(decodeField(buttonBindings[i][1]) + value);
                } else if (!keepHigher || decodeField(buttonBindings[i][1]) < value) {
                    buttonBindings[i][1] = encodeField(value);
                }
                if (meetsMissionConditions(row, decodeField(buttonBindings[i][1]))) {
                    storeIntField(35 + row, 2);
                    scoreCurrent = encodeField(decodeField(scoreCurrent) + missionTable[row][3]);
                    storeIntField(9, scoreCurrent);
                    slots[i][3] = 1;
                }
            }
        }
    }

    /** True when value meets both conditions of mission row, with the goals' operators. */
    private static boolean meetsMissionConditions(int row, int value) {
        for (int cond = 0; cond < 4; cond += 2) {
            int limit = missionTable[row][cond + 1];
            switch (missionTable[row][cond]) {
                case 1: if (value >= limit) return false; break;
                case 2: if (value > limit) return false; break;
                case 3: if (value != limit) return false; break;
                case 4: if (value < limit) return false; break;
                case 5: if (value <= limit) return false; break;
            }
        }
        return true;
    }

    /** True when mission row is done. */
    private static boolean isMissionDone(int row) {
        return readIntField(recordIndex, 35 + row) == 2;
    }

    private static int missionIconSheet(int row) {
        return missionTable[row][8];
    }

    private static int missionIconFrame(int row) {
        return missionTable[row][9];
    }

    /** The progress the bound mission at index has now. */
    private static int boundMissionProgress(int index) {
        return decodeField(buttonBindings[index][1]);
    }

    private static boolean allSlotsEmpty() {
        return slots[0][0] < 0 && slots[1][0] < 0 && slots[2][0] < 0;
    }

    /**
     * Binds index to the first mission that is neither done nor bound, at its start value; with
     * none left the binding stays empty.
     */
    private static void pickSlotTarget(int index) {
        for (int row = 0; row < missionTable.length; row++) {
            if (!isMissionDone(row) && row != buttonBindings[0][0] && row != buttonBindings[1][0]
                    && row != buttonBindings[2][0]) {
                buttonBindings[index][0] = row;
                buttonBindings[index][1] = encodeField(missionTable[row][4]);
                return;
            }
        }
    }

    /** Fills an empty binding; true when it got a mission. */
    private static boolean fillEmptyBinding(int index) {
        if (buttonBindings[index][0] >= 0) {
            return false;
        }
        pickSlotTarget(index);
        return buttonBindings[index][0] >= 0;
    }

    /** Copies the bindings into the tally rows, with the points of each and its done mark. */
    private static void syncPairs() {
        for (int i = 0; i < 3; i++) {
            int row = slots[i][0] = buttonBindings[i][0];
            slots[i][1] = buttonBindings[i][1];
            slots[i][2] = row >= 0 ? missionTable[row][7] : 0;
            slots[i][3] = row >= 0 && isMissionDone(row) ? 1 : 0;
        }
    }

    /** With rows the tally rows are copied from the bindings; with save the bindings are stored. */
    private static void updateEntries(boolean rows, boolean save) {
        if (rows) {
            syncPairs();
        }
        if (save) {
            resetDefaults();
        }
    }

    /** Empties the bindings of done missions and moves the others up in order. */
    private static void clearEntries() {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (buttonBindings[i][0] >= 0 && !isMissionDone(buttonBindings[i][0])) {
                buttonBindings[n][0] = buttonBindings[i][0];
                buttonBindings[n][1] = buttonBindings[i][1];
                n++;
            }
        }
        for (; n < 3; n++) {
            buttonBindings[n][0] = -1;
            buttonBindings[n][1] = encodeField(0);
        }
    }

    /** Binds new missions to the empty bindings and saves them with the tier points. */
    private static void rebuildEntries() {
        for (int i = 0; i < 3; i++) {
            fillEmptyBinding(i);
        }
        syncPairs();
        tierTotalStart = tierTotal;
        storeIntField(progressSlot, tierTotal);
        resetDefaults();
        writeRecord(recordIndex);
    }

    /**
     * Works out the tier from tierTotal: tierCurrent, tierProgress (points into it), tierSpan
     * (points it needs, its own row's at the last tier) and the multiplier tierMultiplier.
     */
    private static void updateTierFromTotal() {
        tierCurrent = 0;
        tierProgress = tierTotal;
        while (tierCurrent < tierTable.length - 1
                && tierProgress >= tierTable[tierCurrent + 1][0]) {
            tierProgress -= tierTable[tierCurrent + 1][0];
            tierCurrent++;
        }
        tierSpan = tierTable[Math.min(tierCurrent + 1, tierTable.length - 1)][0];
        tierMultiplier = encodeField(multiplierForTier());
    }

    /** The run multiplier of the tier: x1 at the first tier, one more at each tier after it. */
    private static int multiplierForTier() {
        return tierCurrent + 1;
    }

    /** The price of the next continue of this run, from continuePrices by the continues bought. */
    private static int lookupScore() {
        return continuePrices[Math.min(continuesBought, continuePrices.length - 1)][0];
    }

    /** Coins count double once the Cash purchase has copied its flag into targetField. */
    private static boolean shouldDoubleReward() {
        return decodeField(readIntField(recordIndex, targetField)) != 0;
    }

    /** Makes drawBuffer draw the menu backdrop again on its next call. */
    private static void invalidateBackdrop() {
        bufferReady = false;
    }

/**
 * Holds shared static state for menus, debug panels, timers and stored statistics, and routes
 * screen events to each screen's handling code. handleScreenEvent records the screen id in
 * currentScreenId, then either forwards to a dedicated handler or runs an inline branch keyed by the
 * where argument. In those branches, where 0 fills labels and layout, where 2 advances timers by
 * RenderUtil.frameDelta and refreshes widgets, where 3 and 4 draw, where 5 reacts to the activated
 * cell id passed in how, and where 6 and 1 fill and release a slot. Several statistics are held
 * encoded and only ever read through decodeField or decodeLong.
 */
    /**
     * Screens 10 and 11 show currentText only when this array is non-null and non-empty.
     */
    private static String[] queueTexts;
    static int fogStartDepth;
    /** Half the road width; lanes are a third of the full width. */
    static int halfRoadWidth = 300;
    static int gameLevel;
    private static int groupCount;
    /**
     * modelPartCounts[no] is the record count loadTrack read for track no, and modelParts[no] holds
     * one short array per record with the record kind in slot 0; records of kind 7 or of an
     * unhandled kind stay null.
     */
    static int[] modelPartCounts;
    static short[][][] modelParts;
    static short[][] modelBoxes;
    static boolean[] flags;
    static int[] hitboxes;
    static int sceneIndex;
    static boolean crashed;
    public static boolean frozen;
    /**
     * Upper bound shown next to pressTicks on screen 18.
     */
    private static int cellTotal;
    /**
     * Shown as LEVELS on screen 19.
     */
    private static int thresholdPasses;
    /**
     * Cycles 0 to 4 and picks string 660 + floatingHintIndex for screen 11's floating text, so five messages
     * rotate.
     */
    private static int floatingHintIndex;
    static int flashTimerUnused;
    private static int queueDepth;
    /**
     * tierTable's length marks the last level: at index length - 1 the next-tier label is
     * blanked and progress forced to 100.
     */
    /**
     * The goals, one row each: columns 0 to 3 hold two (operator, threshold) pairs, and column 6 is
     * the kind that applyGoalProgress matches; column 1 also serves as the target shown in the list.
     */
    private static int[][] goalTable;
    /**
     * Preserved across screen 20's entry reset along with buttonBindings and slots.
     */
    private static int lastSelector;
    /**
     * The lifetime statistics, saved in record slots 17 to 23 and shown in the rows Jumps, Slides,
     * Crashes, Boosts, Lane changes, Pickups and Best combo: jumps (totalJumps), slides
     * (totalSlides), crashes and falls (levelCount, declared with the states), boosts (totalBoosts),
     * lane changes (totalLaneChanges), power-up pickups (totalPowerUps) and the highest coin combo (bestCombo).
     */
    static int totalJumps;
    static int totalSlides;
    private static int totalBoosts;
    static int totalLaneChanges;
    private static int totalPowerUps;
    private static int bestCombo;



    // Dispatches an event for the given screen id to that screen's handling code.
    private static void handleScreenEvent(int screenId, int where, int how)
    {
        // Set first so every later findSlotIndex(currentScreenId) in the branch uses this screen's id.
        currentScreenId = screenId;
        switch (screenId)
        {
        // Ids without a case are ignored.
        default:
            break;

        case 55:
            onStateEvent(where, how);
            break;

        case 66:
            handleOptionsScreen(where, how);
            break;

        case 57:
            handleConfirmScreen(where, how);
            break;

        case 42:
            onEvent(where, how);
            break;

        case 40:
            updateGoalsScreen(where, how);
            break;

        case 65:
            handleSettingsScreen(where, how);
            break;

        case 58:
            handleCodeScreen(where, how);
            break;

        case 33:
            handleUpgradesScreen(where, how);
            break;

        case 45:
            updateHelpTopicsScreen(where, how);
            break;

        case 14:
            updateCoinValueOfferScreen(where, how);
            break;

        // Screen 12 shows one of three labels and enables the matching cell, both picked by the
        // tutorial step tutorialStep.
        case 12:
            if (where == 0)
            {
                clearHighlights();
                refreshLayoutData(currentScreenId);
                switch (tutorialStep)
                {
                case 0:
                    setCellText(12, 0, getStringAt(656, 0));
                    break;

                case 1:
                    setCellText(12, 0, getStringAt(657, 0));
                    break;

                case 2:
                    setCellText(12, 0, getStringAt(658, 0));
                    break;
                }
                switch (tutorialStep)
                {
                case 0:
                    setImageVisible(12, 2, true);
                    break;

                case 1:
                    setImageVisible(12, 3, true);
                    break;

                case 2:
                    setImageVisible(12, 4, true);
                    break;
                }
                queueSound(38, false);
            }
            // Widgets are refreshed on every update so the enabled cell stays in sync.
            if (where == 2)
                advanceSlot(12);
            break;

        // Screen 19 is a small tuning panel: cells 0 and 1 step overrideSpeed by 50, and cell 6
        // switches the SPEED readout between overrideSpeed and player.runSpeed.
        case 19:
            if (where == 0)
            {
                setCellText(19, 0, "+");
                setCellText(19, 1, "-");
                setCellText(19, 6, "CONTROL");
            }
            if (where == 5)
            {
                switch (how)
                {
                case 0:
                    overrideSpeed += 50;
                    break;

                case 1:
                    overrideSpeed -= 50;
                    break;

                case 6:
                    speedOverride = !speedOverride;
                    break;
                }
            }
            // Readouts are rebuilt on each update so changes made on the panel show up in the next
            // frame.
            if (where == 2)
            {
                setCellText(19, 3, (new StringBuffer()).append("SPEED - ").append(speedOverride ? overrideSpeed : player.runSpeed).toString());
                setCellText(19, 4, (new StringBuffer()).append("PHASE - ").append(difficultyRow).toString());
                setCellText(19, 2, (new StringBuffer()).append("LEVELS - ").append(thresholdPasses).toString());
                setCellText(19, 5, (new StringBuffer()).append("DIST - ").append(decodeField(distance) / 1000).toString());
            }
            break;

        // Screen 18 is a panel of toggles and steppers; the where 0 branch only sets captions, the
        // where 5 branch applies the button in how, and the where 2 branch redraws the values.
        case 18:
            if (where == 0)
            {
                setCellText(18, 13, "+");
                setCellText(18, 32, "+");
                setCellText(18, 33, "+");
                setCellText(18, 34, "+");
                setCellText(18, 38, "-");
                setCellText(18, 35, "-");
                setCellText(18, 36, "-");
                setCellText(18, 37, "-");
                setCellText(18, 10, "Track Section\ncontrol");
                setCellText(18, 11, "Level\ncontrol");
                setCellText(18, 12, "Env\ncontrol");
                setCellText(18, 14, "Do\nProfile");
                setCellText(18, 15, "Show\nProfile");
                setCellText(18, 16, "Simple\nroad");
                setCellText(18, 17, "Stop\nPlayer");
                setCellText(18, 18, "Draw\nTxturs");
                setCellText(18, 19, "Draw\nPolys");
                setCellText(18, 20, "Reset\nProfile");
                setCellText(18, 21, "Advance\nSegment");
                setCellText(18, 22, "Draw\nAll");
                setCellText(18, 23, "Android\noptim");
                setCellText(18, 24, "Do\nAnims");
                setCellText(18, 25, "Use\nFog");
                setCellText(18, 26, "Ghost");
                setCellText(18, 27, "Round");
                setCellText(18, 28, "DATA");
                setCellText(18, 29, "TIGER");
                setCellText(18, 30, "Only\nFog");
            }
            if (where == 5)
            {
                switch (how)
                {
                case 10:
                    debugFlagA = !debugFlagA;
                    break;

                case 11:
                    debugFlagB = !debugFlagB;
                    break;

                case 12:
                    fixedEnvironmentEnabled = !fixedEnvironmentEnabled;
                    break;

                case 16:
                    animEnabled = !animEnabled;
                    break;

                case 17:
                    musicOn = !musicOn;
                    break;

                case 19:
                    trianglesEnabled = !trianglesEnabled;
                    break;

                case 24:
                    musicOn2 = !musicOn2;
                    break;

                case 26:
                    animating = !animating;
                    break;

                case 27:
                    helpShown = !helpShown;
                    break;

                // The fog toggle is also written through to slot flag 24 so that slot follows the
                // setting right away.
                case 28:
                    fogEnabled = !fogEnabled;
                    setSlotActive(24, fogEnabled);
                    break;

                case 30:
                    loadEnabled = !loadEnabled;
                    break;

                case 25:
                    spanShadingEnabled = !spanShadingEnabled;
                    break;

                case 15:
                    cameraFollow = !cameraFollow;
                    break;

                case 14:
                    cameraLocked = !cameraLocked;
                    break;

                // Enters bonus mode when it is off and otherwise leaves it through
                // stopBonusGame(false), so the button works as a toggle.
                case 29:
                    if (!bonusMode)
                        startBonusGame();
                    else
                        stopBonusGame(false);
                    break;

                case 18:
                    spansEnabled = !spansEnabled;
                    break;

                case 22:
                    fullscreen = !fullscreen;
                    dialogOpen = !dialogOpen;
                    break;

                case 20:
                    resetRecord(recordIndex, false);
                    break;

                // Moves the player to the start of the next column and wraps to 0 when column
                // reaches cursorX; with cursorX 4, column 3 becomes 0.
                case 21:
                    player.subColumn = 0;
                    player.column++;
                    if (player.column >= cursorX)
                        player.column = 0;
                    break;

                // Steppers below clamp instead of wrapping, so repeated presses stop at the ends
                // of their ranges.
                case 13:
                    pressTicks++;
                    if (pressTicks >= cellTotal)
                        pressTicks = cellTotal - 1;
                    break;

                case 32:
                    missionIndex++;
                    if (missionIndex >= groupCount)
                        missionIndex = groupCount - 1;
                    break;

                case 33:
                    fixedLevel++;
                    if (fixedLevel >= gridRows)
                        fixedLevel = gridRows - 1;
                    break;

                case 34:
                    fixedEnvironment++;
                    if (fixedEnvironment >= 3)
                        fixedEnvironment = 2;
                    break;

                case 35:
                    missionIndex--;
                    if (missionIndex < 0)
                        missionIndex = 0;
                    break;

                case 36:
                    fixedLevel--;
                    if (fixedLevel < 0)
                        fixedLevel = 0;
                    break;

                case 37:
                    fixedEnvironment--;
                    if (fixedEnvironment < 0)
                        fixedEnvironment = 0;
                    break;

                case 38:
                    pressTicks--;
                    if (pressTicks < 0)
                        pressTicks = 0;
                    break;
                }
            }
            // Each stepper label shows value/limit, for example Mission:2/5.
            if (where == 2)
            {
                setCellText(18, 3, debugFlagA ? "ENABLED" : "disabled");
                setCellText(18, 6, debugFlagB ? "ENABLED" : "disabled");
                setCellText(18, 7, fixedEnvironmentEnabled ? "ENABLED" : "disabled");
                setCellText(18, 2, (new StringBuffer()).append("SubTrack:").append(pressTicks).append("/").append(cellTotal).toString());
                setCellText(18, 8, (new StringBuffer()).append("Mission:").append(missionIndex).append("/").append(groupCount).toString());
                setCellText(18, 9, (new StringBuffer()).append("Level:").append(fixedLevel).append("/").append(gridRows).toString());
                setCellText(18, 4, (new StringBuffer()).append("").append(spanCount).toString());
                setCellText(18, 5, (new StringBuffer()).append("").append(triangleCount).toString());
            }
            break;

        case 16:
            updateHudScreen(where, how);
            break;

        case 9:
            handleTimedScreen(where, how);
            break;

        case 17:
            updatePauseScreen(where, how);
            break;

        // Screen 10 is a message with a 500 ms input lock; the entry step fills title and text and
        // starts the lock.
        case 10:
            if (where == 0)
            {
                busy2 = false;
                busyTicks = 0;
                setSlotLocked(findSlotIndex(currentScreenId), true);
                clearHighlights();
                setCellText(10, 3, currentTitle);
                if (queueTexts != null && queueTexts.length > 0)
                    setCellText(10, 4, currentText);
                slotData[22][3] = 500;
            }
            // Fire is honoured only once the lock has run out, so a press carried over from the
            // previous screen cannot dismiss it at once.
            if (where == 5 && slotData[22][3] <= 0 && isMaskSet(releaseMask))
            {
                activateSlot(22, false, false);
                busy2 = false;
                busyTicks = 0;
                // A queued action is run before the message is popped, because popping may change
                // what currentQueueId returns.
                if (currentQueueId() >= 0)
                    handleQueueAction(0);
                popMessageQueue();
                resetInputState();
            }
            if (where == 2)
            {
                // Counts the lock down by the frame time and stops at zero; with frameDelta 33 the
                // 500 ms lock lasts 16 frames.
                slotData[22][3] -= RenderUtil.frameDelta;
                if (slotData[22][3] < 0)
                    slotData[22][3] = 0;
                boolean promptVisible = false;
                // After the lock, the prompt blinks by bit 9 of the clock, switching every 512 ms,
                // unless the item is locked.
                if (!isSlotLocked(queueEntries[0][4]) && slotData[22][3] <= 0)
                    promptVisible = (System.currentTimeMillis() & 512L) != 0L;
                setTextVisible(10, 5, promptVisible);
                advanceSlot(10);
            }
            // Backdrop is drawn in the where 3 pass behind the screen's own cells.
            if (where == 3)
                drawBackdrop();
            break;

        // Screen 7 is a two-choice dialog whose text cell shows getLocalized(0) and whose list
        // item 19 depends on difficulty.
        case 7:
            if (where == 0)
            {
                setSlotLocked(findSlotIndex(currentScreenId), true);
                clearSlotStates();
                setCellText(7, 2, (new StringBuffer()).append("").append(getLocalized(0)).toString());
                setLayoutValue(7, 2, 19, difficulty != 0 ? 34 : 18);
            }
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                // how 2 and 3 are the two answers; both close the dialog and pass 0 or 1 to
                // handleQueueAction, and how 3 also triggers action 2.
                switch (how)
                {
                case 2:
                case 3:
                    if (how == 3)
                        queueSound(2, false);
                    focusCurrentSlot();
                    if (currentQueueId() >= 0)
                        handleQueueAction(how != 2 ? 1 : 0);
                    popMessageQueue();
                    resetInputState();
                    break;
                }
                // Any non-negative how resets pointer state so the press is not seen again on the
                // next frame.
                if (how >= 0)
                    resetInputState();
            }
            // Where 6 copies the title into the dialog and sets slot 3's type to 0; where 1
            // deactivates and unlocks that slot.
            if (where == 6)
            {
                setCellText(7, 4, currentTitle);
                setSlotType(3, (byte)0);
            }
            if (where == 1)
            {
                activateSlot(3, false, false);
                setSlotLocked(3, false);
            }
            break;

        // Screen 28 shows a scrolling statistics list; entry configures statsLayer from the board
        // cell and fills every label of screen 29, whose content is drawn inside the list.
        case 28:
            if (where == 0)
            {
                // Starting with lastPointerMask equal to pressMask means the first cancel after
                // entry can fire action 42.
                lastPointerMask = pressMask;
                clearHighlights();
                setSlotLocked(findSlotIndex(currentScreenId), true);
                setSlotPinned(findSlotIndex(currentScreenId), true);
                refreshBalanceTexts();
                setButtonEnabled(28, 10, false);
                getCellRect(scratchRect, 28, 16);
                // The board cell's width and height; each list cell is one unit larger in both
                // directions.
                int width = scratchRect[2] - scratchRect[0];
                int height = scratchRect[3] - scratchRect[1];
                statsLayer.reset();
                statsLayer.setColumns(1);
                statsLayer.setAxis(0);
                statsLayer.setViewWidth(layoutData[28][14][7]);
                statsLayer.setViewHeight(layoutData[28][14][8]);
                statsLayer.setItemCount(1);
                // Content height is the vertical distance between cells 50 and 6 of screen 29 plus
                // 45, so the whole stats page can scroll through the board.
                int contentHeight = layoutData[29][50][3] - layoutData[29][6][3] + 45;
                statsLayer.setItemWidth(width + 1);
                statsLayer.setItemHeight(height + 1);
                statsLayer.setStepX(width);
                statsLayer.setStepY(contentHeight);
                statsLayer.setVerticalScroll(true);
                statsLayer.setHorizontalScroll(false);
                statsOriginX = scratchRect[0];
                statsOriginY = scratchRect[1];
                // The clip and hit-test rectangle is cell 14's position plus its offsets, with
                // cell 14's width and height.
                statsView[0] = layoutData[28][14][2] + layoutData[28][14][5];
                statsView[1] = layoutData[28][14][3] + layoutData[28][14][6];
                statsView[2] = layoutData[28][14][7];
                statsView[3] = layoutData[28][14][8];
                statsLayer.reset();
                trackIndex = -1;
                countStats();
                // Encoded stats are decoded before localization; bestDistance is divided by 1000
                // first.
                setCellText(29, 16, (new StringBuffer()).append("").append(getLocalized(decodeField(bestRunScore))).toString());
                setCellText(29, 18, (new StringBuffer()).append("").append(getLocalized(decodeField(bestDistance) / 1000)).toString());
                // When shouldDoubleReward is true, the value also gets a \7 marker and string 839
                // appended.
                if (shouldDoubleReward())
                    setCellText(29, 20, (new StringBuffer()).append("").append(getLocalized(decodeField(readRecordValue(15)))).append("\\7").append(getString(839)).toString());
                else
                    setCellText(29, 20, (new StringBuffer()).append("").append(getLocalized(decodeField(readRecordValue(15)))).toString());
                setCellText(29, 23, (new StringBuffer()).append("").append(getLocalized(totalRuns)).toString());
                // Elapsed time is decoded as a long and shown in whole seconds, so 125000 ms
                // appears as formatTime of 125.
                long playSeconds = decodeLong(totalPlayTime) / 1000L;
                setCellText(29, 25, (new StringBuffer()).append("").append(RenderUtil.formatTime(playSeconds, fontIndex, "\u00a0")).toString());
                setCellText(29, 27, (new StringBuffer()).append("").append(getLocalized(decodeField(encodedTotalCoins))).toString());
                setCellText(29, 30, (new StringBuffer()).append("").append(missionsCompleted).append("/").append(missionTable.length).toString());
                setCellText(29, 32, (new StringBuffer()).append("").append(goalsCompleted).append("/").append(goalTable.length).toString());
                setCellText(29, 34, (new StringBuffer()).append("").append(getLocalized(statC)).toString());
                setCellText(29, 37, (new StringBuffer()).append("").append(getLocalized(totalJumps)).toString());
                setCellText(29, 39, (new StringBuffer()).append("").append(getLocalized(totalSlides)).toString());
                setCellText(29, 41, (new StringBuffer()).append("").append(getLocalized(levelCount)).toString());
                setCellText(29, 43, (new StringBuffer()).append("").append(getLocalized(totalBoosts)).toString());
                setCellText(29, 45, (new StringBuffer()).append("").append(getLocalized(totalLaneChanges)).toString());
                setCellText(29, 47, (new StringBuffer()).append("").append(getLocalized(totalPowerUps)).toString());
                setCellText(29, 49, (new StringBuffer()).append("").append(getLocalized(bestCombo)).toString());
                // Progress bar as an integer percentage, truncated: 2 of 3 gives 66.
                clampCellValue(29, 5, (tierProgress * 100) / tierSpan);
                setCellText(29, 6, getString(226 + tierCurrent));
                setCellText(29, 9, (new StringBuffer()).append("").append(tierProgress).append("/").append(tierSpan).toString());
                setCellText(29, 13, (new StringBuffer()).append("x").append(decodeField(tierMultiplier)).toString());
                // On the last level there is no next tier, so its label is blank and the bar is
                // full; otherwise the next multiplier is the current one plus 1.
                if (tierCurrent == tierTable.length - 1)
                {
                    setCellText(29, 12, "");
                    clampCellValue(29, 5, 100);
                } else
                {
                    setCellText(29, 12, (new StringBuffer()).append("x").append(decodeField(tierMultiplier) + 1).toString());
                }
                setMenuMode(0);
                // Cell 3 is deactivated when isIapEnabled returns false.
                if (!isIapEnabled())
                    setButtonVisible(28, 3, false);
            }
            if (where == 2)
            {
                // Steps the entry animation through modes 0, 1 and 2, each after 30 frames.
                switch (statsStage)
                {
                case 0:
                    screenTimer++;
                    if (screenTimer >= 30)
                        setMenuMode(1);
                    break;

                case 1:
                    screenTimer++;
                    if (screenTimer >= 30)
                        setMenuMode(2);
                    break;
                }
                statsLayer.update();
                // Pointer input is handled only while the left key position lies inside
                // statsView.
                if (intersectsRegion(getPointerX(), getPointerY(), statsView))
                {
                    if (isPointerHeld())
                    {
                        statsLayer.drag(getPointerDeltaX(), getPointerDeltaY());
                        // Absolute difference of the two right-side values; a move of more than 20
                        // turns the gesture into a scroll.
                        int dragDistance = getKeyRightY() - getKeyRightX() < 0 ? -(getKeyRightY() - getKeyRightX()) : getKeyRightY() - getKeyRightX();
                        if (dragDistance > 20)
                            gestureIsTap = false;
                    }
                    if (isPointerPressed())
                        gestureIsTap = true;
                    // While scrolling, nudgeRow gets large out-of-range values instead of a real
                    // row.
                    if (!gestureIsTap)
                    {
                        sendStatsListAction(0, 10000, 10000, releaseMask);
                    } else
                    {
                        if (isMaskSet(holdMask | pressMask))
                        {
                            // A cancel right after a click, with a pointer-up value more than 2
                            // away from zero, fires action 42 once and records holdMask so it
                            // does not repeat.
                            if (isMaskSet(holdMask) && lastPointerMask == pressMask && ((getPointerDeltaY() < 0 ? -getPointerDeltaY() : getPointerDeltaY()) > 2))
                            {
                                queueSound(42, false);
                                lastPointerMask = holdMask;
                            } else
                            if (isMaskSet(pressMask))
                                lastPointerMask = pressMask;
                            // Pressing a row records it in trackIndex and nudges it.
                            int pressedRow = statsLayer.itemAt(getPointerX() - statsOriginX, getPointerY() - statsOriginY);
                            if (pressedRow >= 0)
                            {
                                trackIndex = pressedRow;
                                sendStatsListAction(pressedRow, 0, 0, releaseMask);
                            }
                        }
                        // On release the list settles with a step of 4; a row under the pointer is
                        // nudged and the selection cleared.
                        if (isFlagSet(releaseMask))
                        {
                            statsLayer.fling(getPointerDeltaX(), getPointerDeltaY(), 4);
                            int releasedRow = statsLayer.itemAt(getPointerX() - statsOriginX, getPointerY() - statsOriginY);
                            if (releasedRow >= 0)
                            {
                                sendStatsListAction(releasedRow, 0, 0, releaseMask);
                                statsLayer.clearPress();
                                trackIndex = -1;
                            }
                        }
                    }
                }
            }
            // The pinned slot 29 is drawn clipped to the list at its scroll offsets, then the clip
            // is restored before the scrollbar is drawn 11 units in from the right edge, 7 wide.
            if (where == 4)
            {
                saveClip(statsView[0], statsView[1], statsView[2], statsView[3]);
                drawCells(29, statsLayer.getScrollX(), statsLayer.getScrollY());
                restoreClip();
                statsLayer.drawScrollBar(RenderUtil.graphics, -1893984752, (statsView[0] + statsView[2]) - 11, statsView[1], 7, statsView[3], statsView[3]);
            }
            // how 3, 11 and 12 clear slot 29's flag and trigger action 9; 11 and 12 also reset the
            // state to 21 or 13, and how 9 opens the title menu.
            if (where == 5)
                switch (how)
                {
                case 3:
                    setSlotActive(29, false);
                    openShop(activeState, false, false);
                    queueSound(9, false);
                    break;

                case 11:
                    changeState(21);
                    setSlotActive(29, false);
                    queueSound(9, false);
                    break;

                case 12:
                    changeState(13);
                    setSlotActive(29, false);
                    queueSound(9, false);
                    break;

                case 9:
                    showTitleMenu();
                    break;
                }
            break;

        // Screen 30 is a 3 by 3 grid of tiers; each square's value comes from readRecordValue(185
        // + row * 3 + column), so row 2 column 0 reads 191.
        case 30:
            if (where == 0)
            {
                clearHighlights();
                setSlotLocked(findSlotIndex(currentScreenId), true);
                setSlotPinned(findSlotIndex(currentScreenId), true);
                setCellText(30, 5, (new StringBuffer()).append("").append(getLocalized(decodeField(scoreCurrent))).toString());
                for (int row = 0; row < 3; row++)
                {
                    int doneCount = 0;
                    for (int column = 0; column < 3; column++)
                    {
                        // A value of 1 shows the square as done (item 8 set to 0) and unblocks its
                        // second cell at base 16; any other value shows it pending and blocked.
                        squareStates[row][column] = readRecordValue(185 + row * 3 + column);
                        if (squareStates[row][column] == 1)
                        {
                            setLayoutValue(30, 12 + rowOffsets[row] + column, 8, 0);
                            doneCount++;
                        } else
                        {
                            setLayoutValue(30, 12 + rowOffsets[row] + column, 8, 1);
                        }
                        setButtonEnabled(30, 16 + rowOffsets[row] + column, squareStates[row][column] != 1);
                    }

                    // With all three squares done the row's button at base 21 is disabled and its
                    // marker shows done; otherwise the button stays enabled.
                    if (doneCount >= 3)
                    {
                        setLayoutValue(30, 15 + rowOffsets[row], 5, (row + 11) + 1);
                        setLayoutValue(30, 15 + rowOffsets[row], 8, 0);
                        setImageVisible(30, 21 + rowOffsets[row], false);
                    } else
                    {
                        setLayoutValue(30, 15 + rowOffsets[row], 5, (row + 11) + 1);
                        setLayoutValue(30, 15 + rowOffsets[row], 8, 1);
                        setImageVisible(30, 21 + rowOffsets[row], true);
                    }
                    // Row counter as done/3, for example 2/3.
                    setCellText(30, 20 + rowOffsets[row], (new StringBuffer()).append("").append(doneCount).append("/").append(3).toString());
                }

                setButtonEnabled(30, 9, false);
                setPanelMode(0);
            }
            if (where == 2)
            {
                // Steps the panel animation the same way as screen 28's statsStage.
                switch (gridStage)
                {
                case 0:
                    screenTimer++;
                    if (screenTimer >= 30)
                        setPanelMode(1);
                    break;

                case 1:
                    screenTimer++;
                    if (screenTimer >= 30)
                        setPanelMode(2);
                    break;
                }
            }
            // how 8 and 10 reset the state to 16 or 17, clear slot 30's flag and trigger action 9;
            // how 7 opens the pause menu.
            if (where == 5)
            {
                switch (how)
                {
                case 8:
                    changeState(16);
                    setSlotActive(30, false);
                    queueSound(9, false);
                    break;

                case 10:
                    changeState(17);
                    setSlotActive(30, false);
                    queueSound(9, false);
                    break;

                case 7:
                    closeCollection();
                    break;
                }
            }
            if (where == 8)
                switch (how)
                {
                case 0:
                    buyItem(menuIndex);
                    break;
                }
            break;

        case 50:
            updateOptionsMenuScreen(where, how);
            break;

        case 15:
            updateHeadStartOfferScreen(where, how);
            break;

        case 39:
            handleStageInput(where, how);
            break;

        // Screen 5 is a message dialog; entry shows either the pending-exit title in cell 6 or the
        // normal title in cell 4.
        case 5:
            if (where == 0)
            {
                refreshLayoutData(currentScreenId);
                setSlotLocked(findSlotIndex(currentScreenId), true);
                clearSlotStates();
                if (pendingExit)
                {
                    setCellText(5, 6, currentTitle);
                    setTextVisible(5, 6, true);
                    setTextVisible(5, 4, false);
                    // If the title does not fit, list item 10 of cell 6 is set to 0.
                    if (!doesTextFit(5, 6))
                        setLayoutValue(5, 6, 10, 0);
                    pendingExit = false;
                } else
                {
                    // The status row is shown only when currentTitle is the same reference that
                    // getStringAt returns for 848 or 850; for other titles the row is hidden and
                    // its cell disabled.
                    if (currentTitle == getStringAt(848, 0) || currentTitle == getStringAt(850, 0))
                    {
                        setCellText(5, 7, statusText);
                        centerLabelAndIcon(5, 7, 8, RenderUtil.screenWidth / 2, 5);
                        setTextVisible(5, 7, true);
                        setImageVisible(5, 8, true);
                    } else
                    {
                        setTextVisible(5, 7, false);
                        setImageVisible(5, 8, false);
                    }
                    setCellText(5, 4, currentTitle);
                    setTextVisible(5, 6, false);
                    setTextVisible(5, 4, true);
                }
            }
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                switch (how)
                {
                case 2:
                case 3:
                    // how 3 triggers action 2; otherwise queue type 12 triggers action 3 and any
                    // other type action 9.
                    if (how == 3)
                        queueSound(2, false);
                    else
                    if (currentQueueId() == 12)
                        queueSound(3, false);
                    else
                    if (currentQueueId() == 8)
                        queueSound(9, false);
                    else
                        queueSound(9, false);
                    // focusCurrentSlot is skipped only for how 2 when queueEntries[0][2] is 27.
                    if (queueEntries[0][2] != 27 || how != 2)
                        focusCurrentSlot();
                    if (currentQueueId() >= 0)
                        handleQueueAction(how != 2 ? 1 : 0);
                    popMessageQueue();
                    resetInputState();
                    break;
                }
                if (how >= 0)
                    resetInputState();
            }
            if (where == 6)
            {
                setCellText(5, 4, currentTitle);
                setCellText(5, 5, currentText);
                setSlotType(2, (byte)0);
            }
            if (where == 1)
            {
                activateSlot(2, false, false);
                setSlotLocked(2, false);
            }
            break;

        // Screen 4 is a dismissable notice whose prompt label blinks during the update pass.
        case 4:
            if (where == 0)
            {
                clearSlotStates();
                setSlotLocked(findSlotIndex(currentScreenId), true);
            }
            // With elapsedMs 1230 the remainder is 230, so the label is shown; at 1150 it is 150
            // and the label is cleared.
            if (where == 2 && isTextVisible(4, 5))
                if (elapsedMs % 500 >= 200)
                    setCellText(4, 5, getStringAt(94, 0));
                else
                    setCellText(4, 5, null);
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                boolean highlighted = isTextVisible(4, 5);
                // Dismissed by how 2, or by fire but only while cell 5 is highlighted, since &&
                // binds tighter than ||.
                if (how == 2 || isMaskSet(releaseMask) && highlighted)
                {
                    queueSound(9, false);
                    activateSlot(1, false, false);
                    if (currentQueueId() >= 0)
                        handleQueueAction(0);
                    popMessageQueue();
                }
                if (how >= 0)
                    resetInputState();
            }
            if (where == 6)
            {
                setCellText(4, 3, currentTitle);
                setCellText(4, 4, currentText);
                setSlotType(1, (byte)0);
            }
            break;

        // Screen 8 is a plain message: where 6 fills title and text into slot type 9, where 1
        // clears the busy state, and widgets refresh each frame.
        case 8:
            if (where == 0)
            {
                clearSlotStates();
                setSlotLocked(findSlotIndex(currentScreenId), true);
            }
            if (where == 2)
                advanceSlot(8);
            if (where == 1)
            {
                busy2 = false;
                busyTicks = 0;
            }
            if (where == 3)
                drawBackdrop();
            if (where == 6)
            {
                setCellText(8, 2, currentTitle);
                setCellText(8, 3, currentText);
                setSlotType(9, (byte)0);
            }
            break;

        case 25:
            handleExploitScreen(where, how);
            break;

        case 59:
            handleCoinScreen(where, how);
            break;

        case 60:
            handleMapScreen(where, how);
            break;

        // Screen 21 is the mission selection; entry clears slot flag 27, resets highlights and the
        // level cursor, and shows the number of ready items.
        case 21:
            if (where == 0)
            {
                setSlotActive(27, false);
                saveAllGoalProgress();
                clearHighlights();
                setSlotLocked(findSlotIndex(currentScreenId), true);
                setSlotPinned(findSlotIndex(currentScreenId), true);
                setHubStep(0);
                setLayoutValue(21, 25, 5, 11 + selectedVehicle);
                setButtonVisible(21, 18, false);
                setButtonVisible(21, 19, false);
                // Cell 21 is enabled and cell 22 highlighted only when at least one item is ready,
                // and cell 22 shows the count.
                int readyCount = countReadyItems();
                setImageVisible(21, 21, readyCount > 0);
                setTextVisible(21, 22, readyCount > 0);
                setCellText(21, 22, (new StringBuffer()).append("").append(readyCount).toString());
            }
            if (where == 2)
            {
                switch (hubStage)
                {
                case 0:
                    screenTimer++;
                    if (screenTimer >= 0)
                        setHubStep(2);
                    break;

                case 1:
                    setHubStep(2);
                    break;
                }
                advanceSlot(21);
            }
            if (where == 3)
                drawBuffer();
            if (where == 5)
            {
                // Every option sets a caption from string 113 on another screen before leaving;
                // how 16 and 17 also reset the stage, and how 20 sets bonusActive.
                switch (how)
                {
                case 15:
                    changeStateThroughLoading(4, 2, getString(113));
                    setSlotActive(25, false);
                    queueSound(9, false);
                    break;

                case 16:
                    stopCurrent();
                    changeStateThroughLoading(16, 2, getString(113));
                    setSlotActive(25, false);
                    queueSound(9, false);
                    break;

                case 17:
                    stopCurrent();
                    queueSound(2, false);
                    setSlotActive(25, false);
                    backdropImage = null;
                    changeStateThroughLoading(15, 2, getString(113));
                    break;

                case 20:
                    changeStateThroughLoading(16, 2, getString(113));
                    bonusActive = true;
                    queueSound(9, false);
                    break;
                }
            }
            break;

        case 6:
            updateResultScreen(where, how);
            break;

        case 3:
            updateMainMenuScreen(where, how);
            break;

        case 37:
            handleCarouselScreen(where, how);
            break;

        case 71:
            handleInfoScreen(where, how);
            break;

        case 31:
            updateNameEntryScreen(where, how);
            break;

        case 27:
            updateGoalPopupScreen(where);
            break;

        case 63:
            handleInbox(where, how);
            break;

        case 23:
            handleTallyScreen(where, how);
            break;

        case 22:
            updateMissionTallyScreen(where, how);
            break;

        // Screen 20 is a timed offer: a four-step countdown ends the round unless the player buys
        // with cashAmount first.
        case 20:
            if (where == 0)
            {
                // Copies are taken because resetItems and saveAllGoalProgress run next; the copies are
                // written back as new arrays, so earlier references to the old arrays no longer
                // see these fields.
                int savedBindings[][] = {
                    {
                        buttonBindings[0][0], buttonBindings[0][1]
                    }, {
                        buttonBindings[1][0], buttonBindings[1][1]
                    }, {
                        buttonBindings[2][0], buttonBindings[2][1]
                    }
                };
                int savedSlots[][] = {
                    {
                        slots[0][0], slots[0][1], slots[0][2], slots[0][3]
                    }, {
                        slots[1][0], slots[1][1], slots[1][2], slots[1][3]
                    }, {
                        slots[2][0], slots[2][1], slots[2][2], slots[2][3]
                    }
                };
                int savedSelector = lastSelector;
                resetItems();
                saveAllGoalProgress();
                buttonBindings = (new int[][] {
                    {
                        savedBindings[0][0], savedBindings[0][1]
                    }, {
                        savedBindings[1][0], savedBindings[1][1]
                    }, {
                        savedBindings[2][0], savedBindings[2][1]
                    }
                });
                slots = (new int[][] {
                    {
                        savedSlots[0][0], savedSlots[0][1], savedSlots[0][2], savedSlots[0][3]
                    }, {
                        savedSlots[1][0], savedSlots[1][1], savedSlots[1][2], savedSlots[1][3]
                    }, {
                        savedSlots[2][0], savedSlots[2][1], savedSlots[2][2], savedSlots[2][3]
                    }
                });
                lastSelector = savedSelector;
                stopCurrent();
                queueSound(30, false);
                clearHighlights();
                setSlotLocked(findSlotIndex(currentScreenId), true);
                setSlotPinned(findSlotIndex(currentScreenId), true);
                // Starts the countdown at step 3 and looks up the price shown in cell 2.
                countdown = 5999;
                int price = lookupScore();
                setCellText(20, 8, getString(141));
                setCellText(20, 7, (new StringBuffer()).append("").append(getLocalized(decodeField(cashAmount))).toString());
                setCellText(20, 2, (new StringBuffer()).append("").append(getLocalized(price)).toString());
                // Cells 10 and 11 are placed 20 units past the centre-aligned text of cells 7 and
                // 2 (a button's label is centred at its element 15), so they follow the text width.
                setLayoutValue(20, 10, 2, layoutData[20][7][2] + layoutData[20][7][5] / 2 + getTextWidth(20, 7) / 2 + 20);
                setLayoutValue(20, 11, 2, layoutData[20][2][2] + layoutData[20][2][15] + getFixedButtonLabelWidth(20, 2) / 2 + 20);
                if (selectedVehicle > 0)
                {
                    setLayoutValue(20, 5, 5, 51 + (selectedVehicle - 1));
                    setLayoutValue(20, 5, 7, 0);
                }
            }
            if (where == 2)
            {
                setLayoutValue(20, 10, 2, layoutData[20][7][2] + layoutData[20][7][5] / 2 + getTextWidth(20, 7) / 2 + 20);
                setLayoutValue(20, 11, 2, layoutData[20][2][2] + layoutData[20][2][15] + getFixedButtonLabelWidth(20, 2) / 2 + 20);
                // While cell 2 is unlocked, its items 7 and 9 swap every 512 ms, always opposite
                // to each other.
                if (!isCellLocked(20, 2))
                {
                    setLayoutValue(20, 2, 7, (System.currentTimeMillis() & 512L) != 0L ? 0 : 1);
                    setLayoutValue(20, 2, 9, (System.currentTimeMillis() & 512L) != 0L ? 1 : 0);
                }
                // The step is read before and after the frame's decrement, and action 30 fires
                // whenever it changes; from 1510 with a frame of 33, 1 becomes 0 and the action
                // fires.
                int previousStep = countdown / 1500;
                countdown -= RenderUtil.frameDelta;
                // Running out clamps the countdown at zero and ends the round without a purchase.
                if (countdown < 0)
                {
                    countdown = 0;
                    closeContinueOffer(false);
                }
                int step;
                if ((step = countdown / 1500) != previousStep)
                    queueSound(30, false);
                // Cell 3 shows the step plus 2, so steps 3 to 0 give values 5 to 2.
                setLayoutValue(20, 3, 6, step + 2);
                advanceSlot(20);
            }
            if (where == 1)
                awaitingInput = false;
            // how 12 pauses the offer; how 2 tries to buy; fire skips to the next step.
            if (where == 5)
            {
                if (how == 12)
                {
                    paused = true;
                    setSlotActive(20, true);
                    stopCurrent();
                    queueSound(9, false);
                } else
                if (how == 2)
                {
                    // If the decoded cash is below the price the countdown restarts at 5999 and a
                    // pending request for that price is raised; otherwise the round ends as
                    // bought, continuesBought grows and the cash is lowered.
                    int j5 = lookupScore();
                    if (decodeField(cashAmount) < j5)
                    {
                        countdown = 5999;
                        showCostPrompt(true, 1, j5, -1, -1);
                    } else
                    {
                        closeContinueOffer(true);
                        continuesBought++;
                        // The new balance is re-encoded before storing and stored under key 10.
                        cashAmount = encodeField(decodeField(cashAmount) - j5);
                        storeIntField(10, cashAmount);
                        refreshContinueBalance();
                        setMissionValue(17, decodeField(distance) / 1000);
                        setGoalProgress(17, decodeField(distance) / 1000);
                    }
                    resetInputState();
                } else
                if (isMaskSet(releaseMask))
                {
                    // Skipping sets the countdown to just below the current step, so 4200 at step
                    // 2 becomes 2999 at step 1; at step 0 it becomes -1, which ends the round on
                    // the next update.
                    int step;
                    if ((step = countdown / 1500) == 0)
                        countdown = -1;
                    else
                        countdown = step * 1500 - 1;
                    queueSound(30, false);
                }
            }
            break;

        case 51:
            tickPulseUp(where);
            break;

        case 52:
            tickPulseDown(where);
            break;

        case 53:
            tickSlideIn(where);
            break;

        case 24:
            updateTokenRevealScreen(where, how);
            break;

        // Screen 11 is a guided step chosen by queueEntries[0][4]; entry sets that step's title and
        // enables its cell, then starts a 500 ms lock.
        case 11:
            if (where == 0)
            {
                busy2 = false;
                busyTicks = 0;
                setSlotLocked(findSlotIndex(currentScreenId), true);
                clearHighlights();
                setCellText(11, 2, currentTitle);
                if (queueTexts != null && queueTexts.length > 0)
                    setCellText(11, 3, currentText);
                // Steps 0 to 4 use titles 647, 648, 650, 651 and 649 and cells 4 to 8; steps 5 and
                // 6 keep the given title and enable cell 9.
                switch (queueEntries[0][4])
                {
                case 0:
                    setCellText(11, 2, getString(647));
                    setImageVisible(11, 4, true);
                    break;

                case 1:
                    setCellText(11, 2, getString(648));
                    setImageVisible(11, 5, true);
                    break;

                case 2:
                    setCellText(11, 2, getString(650));
                    setImageVisible(11, 6, true);
                    break;

                case 3:
                    setCellText(11, 2, getString(651));
                    setImageVisible(11, 7, true);
                    break;

                case 4:
                    setCellText(11, 2, getString(649));
                    setImageVisible(11, 8, true);
                    break;

                case 5:
                    setImageVisible(11, 9, true);
                    break;

                case 6:
                    setImageVisible(11, 9, true);
                    break;
                }
                slotData[21][3] = 500;
            }
            // After the lock, steps 0 to 4 are done when moveCommand reaches 1, 3, 4, 2 or either
            // 4 or 2; any other step waits for fire.
            if (where == 5 && slotData[21][3] <= 0)
            {
                boolean stepDone = false;
                switch (queueEntries[0][4])
                {
                case 0:
                    readMoveCommand();
                    stepDone = moveCommand == 1;
                    break;

                case 1:
                    readMoveCommand();
                    stepDone = moveCommand == 3;
                    break;

                case 2:
                    readMoveCommand();
                    stepDone = moveCommand == 4;
                    break;

                case 3:
                    readMoveCommand();
                    stepDone = moveCommand == 2;
                    break;

                case 4:
                    readMoveCommand();
                    stepDone = moveCommand == 4 || moveCommand == 2;
                    break;

                default:
                    stepDone = isMaskSet(releaseMask);
                    break;
                }
                if (stepDone)
                {
                    busy2 = false;
                    busyTicks = 0;
                    activateSlot(21, false, false);
                    if (currentQueueId() >= 0)
                        handleQueueAction(0);
                    // On a locked item a rotating floating text is shown for 2000 ms before the
                    // message is popped.
                    if (isSlotLocked(queueEntries[0][4]))
                    {
                        spawnEntity(getString(660 + floatingHintIndex), 2000, 0, 240, 400, 0, -30, effectFont, 0);
                        floatingHintIndex = (floatingHintIndex + 1) % 5;
                    }
                    popMessageQueue();
                    resetInputState();
                }
            }
            if (where == 2)
            {
                // Same countdown and 512 ms blink as screen 10, applied to cell 10 of screen 11.
                slotData[21][3] -= RenderUtil.frameDelta;
                if (slotData[21][3] < 0)
                    slotData[21][3] = 0;
                boolean promptVisible = false;
                if (!isSlotLocked(queueEntries[0][4]) && slotData[21][3] <= 0)
                    promptVisible = (System.currentTimeMillis() & 512L) != 0L;
                setTextVisible(11, 10, promptVisible);
                advanceSlot(11);
            }
            if (where == 3)
                drawBackdrop();
            break;

        // Screen 54 locks input for 1000 ms, then blinks cell 0 every 256 ms until fire dismisses
        // it through action 9.
        case 54:
            if (where == 0)
            {
                slotData[47][3] = 1000;
                busy2 = false;
                busyTicks = 0;
            }
            if (where == 2)
            {
                slotData[47][3] -= RenderUtil.frameDelta;
                if (slotData[47][3] < 0)
                    slotData[47][3] = 0;
                boolean promptVisible = false;
                if (slotData[47][3] <= 0)
                    promptVisible = (System.currentTimeMillis() & 256L) != 0L;
                setTextVisible(54, 0, promptVisible);
            }
            if (where == 5 && slotData[47][3] <= 0 && isMaskSet(releaseMask))
            {
                busy2 = false;
                busyTicks = 0;
                changeStateThroughLoading(4, 0, getString(113));
                queueSound(9, false);
            }
            break;

        case 46:
            updateCreditsScreen(where, how);
            break;
        }
    }

    /** Screen 39, the awards of state 21: shows the two balances; back and its two tabs leave it. */
    private static void handleStageInput(int where, int how) {
        if (where == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            refreshBalanceTexts();
        }
        if (where == 5) {
            switch (how) {
                case 9:
                    closeAwards();
                    break;
                case 10:
                    changeState(11);
                    queueSound(9, false);
                    break;
                case 12:
                    changeState(13);
                    queueSound(9, false);
                    break;
            }
        }
    }

// Game state: slot screens, message queue and floating effects.
    private static boolean offerPending = false;
    private static boolean exitPending = false;
    private static String[] queueTitles;
    private static int queuedMessages;
    private static int queueTimer;
    private static int[] hitMasks;
    static int cameraX2;
    static int gameRound;
    static boolean finished;




    
    private static int[][] colorTable;
    private static int stepIndex;


    private static int[] lockFlags = new int[3];
    static boolean abortFlag;




    public static boolean debugMode2;

    public static int frameRate = 30;
	/**
	 * Indexed by field 5 of an entry in centerLabelAndIcon; a null slot makes that method leave the
	 * entries where they are.
	 */
    /**
     * Sprite sets used by progress bars and sliders, indexed by record elements rather than
     * through the sprites table.
     */
    public static RenderBase[] cellSprites;

    private static boolean helpShown2;

    private static boolean buttonPressed;
    private static boolean offerDeclined;

    private static int costValue2;
    private static int costKind;
    private static int costTarget;

    /**
     * Saves the slot's current active state into slotWasActive before overwriting it, so refreshSlots can
     * compare the previous state with the new one and react only to changes.
     */
    private static void pushSlotActive(int slot, boolean active) {
        slotWasActive[slot] = slotActive[slot];
        slotActive[slot] = active;
    }

    /**
     * Bit 0x2 marks a slot as locked; 0xFFFFFFFD is every bit except 0x2, so clearing leaves the
     * other flags alone. An active locked slot stops the loops in updateSlotTargets and
     * updateActiveSlots, so later slots get no input or events.
     */
    private static void setSlotLocked(int slot, boolean locked) {
        if (locked) {
            slotFlags[slot] |= 0x2;
        } else {
            slotFlags[slot] &= 0xFFFFFFFD;
        }
    }

    private static boolean isSlotLocked(int slot) {
        return (slotFlags[slot] & 0x2) != 0;
    }

    /**
     * Bit 0x4 marks a slot as pinned and 0xFFFFFFFB clears only that bit. refreshSlots draws no
     * slot with a higher index than the first pinned slot that was active.
     */
    private static void setSlotPinned(int slot, boolean pinned) {
        if (pinned) {
            slotFlags[slot] |= 0x4;
        } else {
            slotFlags[slot] &= 0xFFFFFFFB;
        }
    }

    /**
     * Each array is allocated only once, with length screenSlotCount, so a later change to screenSlotCount
     * does not resize arrays that already exist. Every call then zeroes all per-slot state.
     */
    private static void resetSlotArrays() {
        if (slotActive == null) {
            slotActive = new boolean[screenSlotCount];
        }
        if (slotWasActive == null) {
            slotWasActive = new boolean[screenSlotCount];
        }
        if (slotFlags == null) {
            slotFlags = new int[screenSlotCount];
        }
        if (slotStates == null) {
            slotStates = new int[screenSlotCount];
        }
        if (slotShown == null) {
            slotShown = new boolean[screenSlotCount];
        }
        if (slotData == null) {
            slotData = new int[screenSlotCount][4];
        }
        if (slotActivations == null) {
            slotActivations = new int[screenSlotCount];
        }
        for (int slot = 0; slot < screenSlotCount; slot++) {
            slotActive[slot] = false;
            slotWasActive[slot] = false;
            slotFlags[slot] = 0;
            slotActivations[slot] = 0;
            slotStates[slot] = 0;
            slotShown[slot] = false;
            slotData[slot][0] = 0;
            slotData[slot][1] = 0;
            slotData[slot][2] = 0;
            slotData[slot][3] = 0;
        }
        // Runs after the zeroing loop; pushSlotActive copies the already false state into slotWasActive
        // again, so both active arrays end up false.
        clearSlotActive(false);
    }

    private static void clearSlotActive(boolean force) {
        for (int slot = 0; slot < screenSlotCount; slot++) {
            pushSlotActive(slot, false);
        }
    }

    private static void setSlotType(int slot, byte type) {
        slotStates[slot] = type;
    }

    private static void setSlotActive(int slot, boolean active) {
        activateSlotWithIndex(slot, active, false, 0);
    }

    private static void activateSlot(int slot, boolean active, boolean queued) {
        activateSlotWithIndex(slot, active, queued, 0);
    }

    /**
     * The state is written when active is true or queued is false; only a queued deactivation
     * leaves it as it is and sends event 7 instead. On activation, type 6 cells lose their pressed
     * highlight on every screen, the slot is reset, event 0 is sent and its activation count in
     * slotActivations goes up by one.
     */
    private static void activateSlotWithIndex(int index, boolean active, boolean queued, int extra) {
        slotFlags[index] = 0;
        if (active || !active && !queued) {
            pushSlotActive(index, active);
        }
        
        if (active) {
            int screenId = slotScreenIds[index];
            clearSlotStates();
            resetSlot(index);
            handleScreenEvent(screenId, 0, 0);
            slotActivations[index]++;
        }

        // Only queued calls on a slot that is active at this point send a notice: event 6 for
        // activation, event 7 for a queued deactivation.
        if (queued && slotActive[index]) {
            if (active) {
                handleScreenEvent(slotScreenIds[index], 6, 0);
            } else {
                handleScreenEvent(slotScreenIds[index], 7, 0);
            }
        }
        // If the events above switched the slot off again, slotWasActive is cleared too, so refreshSlots
        // does not treat it as having been shown.
        if (active && !slotActive[index]) {
            slotWasActive[index] = false;
        }
    }
    
    /**
     * Goes by currentScreenId as a screen id, not as a slot index, and deactivates only the first slot
     * that shows that screen.
     */
    private static void focusCurrentSlot() {
        int screenId = currentScreenId;
        for (int slot = 0; slot < screenSlotCount; slot++) {
            if (slotScreenIds[slot] == screenId) {
                activateSlotWithIndex(slot, false, false, 0);
                return;
            }
        }
    }

    /**
     * Restores the cells of the screen shown by the slot from its template and moves its origin
     * back to (0, 0). All flag bits are cleared, including locked and pinned.
     */
    private static void resetSlot(int index) {
        refreshLayoutData(slotScreenIds[index]);
        slotData[index][0] = 0;
        slotData[index][1] = 0;
        slotFlags[index] = 0;
    }

    /**
     * Maps a screen id back to the lowest slot index that shows it, or -1 when no slot shows it.
     */
    private static int findSlotIndex(int screenId) {
        for (int slot = 0; slot < screenSlotCount; slot++) {
            if (slotScreenIds[slot] == screenId) {
                return slot;
            }
        }
        return -1;
    }

    private static void releaseAllSlots() {
        for (int slot = 0; slot < screenSlotCount; slot++) {
            refreshLayoutData(slotScreenIds[slot]);
        }
    }

    /**
     * For each active slot without bit 0x1, and only for screen inputScreenFilter when that is 0 or
     * more, finds the clicked cell and sends event 11 with the cell index (or -1) and then event 5
     * with the findTouchedCell result. Slots are visited from index 0 up, and the loop ends at the
     * first active locked slot.
     */
    private static void updateSlotTargets() {
        for (int slot = 0; slot < screenSlotCount; slot++) {
            int screenId = slotScreenIds[slot];

            if (inputScreenFilter < 0 || inputScreenFilter == screenId) {
                if (slotActive[slot] && (slotFlags[slot] & 0x1) == 0) {
                    int originX = slotData[slot][0];
                    int originY = slotData[slot][1];

                    // topmost clickable cell under the pointer, or -1
                    int hitCell = -1;
                    // Cells are tested from the last one down and the loop ends at the first hit,
                    // so when cells overlap the one with the higher index wins.
                    int cellCount = layoutData[screenId].length;
                    if (isMaskSet(pressMask)) {
                        for (int cell = cellCount - 1; cell >= 0 && hitCell == -1; cell--) {
                            if (readLayoutType(screenId, cell) == 6) {
                                boolean hit = false;
                                if (!isButtonDisabled(screenId, cell) && isButtonVisible(screenId, cell)) {
                                    // scratchRect is a shared scratch array that getButtonBounds
                                    // fills with the cell rectangle placed at the slot origin
                                    // (originX, originY). It is read right away, before the next
                                    // cell overwrites it.
                                    getButtonBounds(scratchRect, screenId, cell, originX, originY);
                                    hit = isInside(touchX, touchY, scratchRect[0], scratchRect[1],
                                            scratchRect[2], scratchRect[3]) && isMaskSet(pressMask);
                                }
                                if (hit) {
                                    hitCell = cell;
                                }
                            }
                        }
                    }

                    int target = findTouchedCell(screenId, originX, originY, slotLimit);
                    handleScreenEvent(screenId, 11, hitCell);
                    handleScreenEvent(screenId, 5, target);
                }
            }

            // This check comes after the slot has been handled, so the locked slot still gets its
            // own events but no slot after it does.
            if (slotActive[slot] && (slotFlags[slot] & 0x2) != 0) {
                break;
            }
        }
    }
    
    /**
     * Sends event 2 to every active slot in index order. It stops after a slot that is locked and
     * was active in the previous refresh (slotWasActive), not the current state.
     */
    private static void updateActiveSlots() {
        for (int slot = 0; slot < screenSlotCount; slot++) {
            if (slotActive[slot]) {
                handleScreenEvent(slotScreenIds[slot], 2, 0);
            }
            if (slotWasActive[slot] && (slotFlags[slot] & 0x2) != 0) {
                return;
            }
        }
    }
    
    /**
     * Does nothing while cellsEnabled is false, so no show, hide or draw events are sent and slotWasActive is
     * not synced on such frames.
     */
    private static void refreshSlots() {
        if (!cellsEnabled) {
            return;
        }

        // The draw limit is the first previously active pinned slot. For example, with 5 slots and
        // slot 2 pinned, only slots 0 to 2 are drawn, and slots 3 and 4 get event 10 if they were
        // shown.
        int maxSlot = screenSlotCount - 1;
        for (int slot = 0; slot < screenSlotCount; slot++) {
            if (slotWasActive[slot] && (slotFlags[slot] & 0x4) != 0) {
                maxSlot = slot;
                break;
            }
        }

        boolean layoutInProgress = false;
        // Walks from the highest index down, so slot 0 is drawn last and appears above the others.
        for (int slot = screenSlotCount - 1; slot >= 0; slot--) {
            int id = slotScreenIds[slot];

            if (slot <= maxSlot && slotWasActive[slot]) {
                // slotShown records whether event 9 (shown) has been sent, so events 9 and 10 each
                // fire once per change rather than every frame.
                if (!slotShown[slot]) {
                    slotShown[slot] = true;
                    handleScreenEvent(id, 9, 0);
                }

                if (cellsEnabled) {
                    int screenId = slotScreenIds[slot];
                    // Events 3 and 4 bracket the drawing of the slot's cells at its origin in
                    // slotData[slot][0..1].
                    handleScreenEvent(screenId, 3, 0);
                    drawCells(screenId, slotData[slot][0], slotData[slot][1]);
                    handleScreenEvent(screenId, 4, 0);
                }

                if ((slotFlags[slot] & 0x10) != 0) {
                    layoutInProgress = true;
                }
            } else if (slotShown[slot]) {
                slotShown[slot] = false;
                handleScreenEvent(id, 10, 0);
            }

            // When a slot has just been switched off, event 1 is sent once for each activation
            // counted in slotActivations. For example, two activations without a refresh in between give
            // two event 1 calls.
            if (slotWasActive[slot] && !slotActive[slot]) {
                while (slotActivations[slot] > 0) {
                    slotActivations[slot]--;
                    handleScreenEvent(id, 1, 0);
                }
            }
            // Syncing slotWasActive last makes this pass's active state the "previous" state for the next
            // refresh and for updateActiveSlots.
            slotWasActive[slot] = slotActive[slot];
        }

        // Set when any drawn slot carries bit 0x10.
        if (layoutInProgress) {
            currentFont.drawString(RenderUtil.graphics,
                "(Layout in progress)", 0, 0, 0);
        }
    }

    /**
     * Covers every entry of slotScreenIds, not just the first screenSlotCount, and clears the pressed
     * highlight of each type 6 cell on those screens.
     */
    private static void clearSlotStates() {
        for (int slot = 0; slot < slotScreenIds.length; slot++) {
            int id = slotScreenIds[slot];
            for (int cell = 0; cell < layoutData[id].length; cell++) {
                if (readLayoutType(id, cell) == 6) {
                    setButtonActive(id, cell, false);
                }
            }
        }
    }

    /**
     * The blend colour is set before the full-screen fill, so that the fill uses it.
     */
    private static void drawBackdrop() {
        RenderUtil.setBlendColor(0x7f000000);
        RenderUtil.fillBlendedRect(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
    }

    /**
     * Returns the lowest active slot index, or -1 when none is active.
     */
    private static int findActiveSlot() {
        int found = -1;
        for (int slot = 0; slot < screenSlotCount; slot++) {
            if (slotActive[slot]) {
                found = slot;
                break;
            }
        }
        return found;
    }

    /**
     * Allocates 15 rows although at most 14 entries are queued, so popMessageQueue can copy row
     * i+1 for i up to 13. Old rows are not cleared; they count as empty because queuedMessages goes back
     * to 0.
     */
    private static void initMessageQueue() {
        if (queueEntries == null) {
            queueEntries = new int[15][6];
        }
        if (queueTitles == null) {
            queueTitles = new String[15];
        }
        if (queueTexts == null) {
            queueTexts = new String[15];
        }

        currentTitle = null;
        currentText = null;
        queuedMessages = 0;
        queueTimer = 0;
    }

    /**
     * While the head entry's slot (column 5) is still open, the head stays and queueTimer moves
     * on. Once that slot closes, the entry is popped, which starts the next head, and the loop
     * tests that one too.
     */
    private static void pumpMessageQueue() {
        while (queuedMessages > 0) {
            int slot = queueEntries[0][5];

            if (slotActive[slot]) {
                // + binds tighter than &, so the sum wraps to 16 bits. For example, 65530 + 10
                // gives 4.
                queueTimer = queueTimer + RenderUtil.frameDelta & 0xffff;
                break;
            }

            popMessageQueue();
        }
    }

    /**
     * Opens the slot that belongs to the head's type, stores it in column 5 for pumpMessageQueue
     * and handleQueueAction, and enables its buttons when column 1 is nonzero. Types not listed
     * leave column 5 and all slots unchanged.
     */
    private static void startQueueHead() {
        int type = queueEntries[0][0];
        int buttons = queueEntries[0][1];
        queueTimer = 0;

        switch (type) {
            case 0:
                queueEntries[0][5] = 1;
                activateSlotWithIndex(1, true, true, 0);
                setButtonVisible(4, 2, buttons != 0);
                break;

            case 1:
                queueEntries[0][5] = 2;
                activateSlotWithIndex(2, true, true, 0);
                setButtonVisible(5, 2, buttons != 0);
                setButtonVisible(5, 3, buttons != 0);
                break;

            case 2:
                queueEntries[0][5] = 3;
                activateSlotWithIndex(3, true, true, 0);
                setButtonVisible(7, 2, buttons != 0);
                setButtonVisible(7, 3, buttons != 0);
                break;

            case 4:
                queueEntries[0][5] = 9;
                activateSlotWithIndex(9, true, true, 0);
                break;

            // Types 5 and 6 open their slot with queued false, so activateSlotWithIndex sends no
            // event 6 for them.
            case 5:
                queueEntries[0][5] = 21;
                activateSlotWithIndex(21, true, false, 0);
                break;

            case 6:
                queueEntries[0][5] = 22;
                activateSlotWithIndex(22, true, false, 0);
                break;

            case 7:
                queueEntries[0][5] = 6;
                activateSlotWithIndex(6, true, true, 0);
                setButtonVisible(9, 3, buttons != 0);
                break;

            case 9:
                queueEntries[0][5] = 5;
                activateSlotWithIndex(5, true, true, 0);
                setButtonVisible(6, 3, buttons != 0);
                setButtonVisible(6, 4, buttons != 0);
                break;
        }
    }

    /**
     * Uses no id (-1) and the default title from string 859.
     */
    private static void enqueueMessage(int type, String text) {
        enqueueMessageFull(type, text, -1, true, -1, getStringAt(859, 0));
    }

    private static void enqueueMessageWithId(int type, String text, int id) {
        enqueueMessageFull(type, text, id, true, -1, getStringAt(859, 0));
    }

    private static void enqueueMessageWithTitle(int type, String text, int id, String title) {
        enqueueMessageFull(type, text, id, true, -1, title);
    }

    /**
     * Holds at most 14 entries and ignores new ones when full. queueDepth goes up only when the
     * queue was empty, and the head is started only for the first entry, since later entries wait
     * in line. The title goes into queueTitles and the text into queueTexts.
     */
    private static void enqueueMessageFull(int type, String text, int id, boolean hasDescription, int thirdArg, String title) {
        if (queuedMessages < 14) {
            if (queuedMessages <= 0) {
                queueDepth++;
            }
            queueEntries[queuedMessages][0] = type;
            queueEntries[queuedMessages][1] = 1;
            queueEntries[queuedMessages][2] = id;
            queueEntries[queuedMessages][4] = -1;
            if (type == 3) {
                queueEntries[queuedMessages][3] = 1;
            } else {
                queueEntries[queuedMessages][3] = 0;
            }
            queueTitles[queuedMessages] = title;
            queueTexts[queuedMessages] = text;
            queuedMessages++;
            currentTitle = queueTitles[0];
            currentText = queueTexts[0];

            if (queuedMessages == 1) {
                startQueueHead();
            }
        }
    }

    /**
     * Shifts every row up by one, so entry 1 becomes the head. When the queue becomes empty,
     * queueDepth goes down and highlights are cleared once it reaches 0; otherwise the new head is
     * started. Returns whether entries remain.
     */
    private static boolean popMessageQueue() {
        if (queuedMessages > 0) {
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 6; j++) {
                    queueEntries[i][j] = queueEntries[i + 1][j];
                }

                queueTitles[i] = queueTitles[i + 1];
                queueTexts[i] = queueTexts[i + 1];
            }

            queuedMessages--;
            currentTitle = queueTitles[0];
            currentText = queueTexts[0];

            if (queuedMessages <= 0) {
                if (--queueDepth <= 0) {
                    queueDepth = 0;
                    clearHighlights();
                }
            } else {
                startQueueHead();
            }
        }

        if (queuedMessages > 0) {
            return true;
        }
        return false;
    }

    /**
     * Gives the id column of the head, which handleQueueAction uses to choose a response, not the
     * type column used by startQueueHead.
     */
    private static int currentQueueId() {
        return queueEntries[0][2];
    }

    private static void openInventory() {
    }

    private static void enterMode(int mode) {
    }

    /**
     * key 0 means yes; any other key counts as no. Ids not listed pass the answer to the head's
     * slot screen as event 8 with 0 for yes and 1 for no.
     */
    private static void handleQueueAction(int key) {
        int id = queueEntries[0][2];
        boolean yes = key == 0;

        switch (id) {

            case 1:
                if (yes) {
                    buyItem(menuIndex);
                    return;
                }
                break;

            case 2:
                if (yes) {
                    purchaseUpgrade(0);
                    fillUpgradeRow(0);
                    return;
                }
                break;

            case 4:
                if (yes) {
                    return;
                }
                break;

            case 5:
                changeStateThroughLoading(25, 2, getStringAt(113, 0));
                return;

            case 6:
                // Runs whatever the key was. The sound for the current lane is checked, and a
                // further check for 37 is stored only while energy is above 0.
                themeMusicHandle = queueSound(soundIds[currentEnvironment], true);
                queueSound(0, true);
                queueSound(9, false);
                if (energy > 0) {
                    delayedSound = queueSound(37, true);
                    return;
                }
                break;

            case 7:
                if (yes) {
                    queueSound(9, false);
                    if (inventoryOpen) {
                        openInventory();
                        return;
                    }
                    actionRequested = true;
                    return;
                }
                // On no, when activeState is 4, slot 20 is opened the first time; if
                // autoAdvance was set, the flag is cleared instead.
                if (activeState == 4) {
                    if (!autoAdvance) {
                        activateSlotWithIndex(20, true, false, 0);
                        return;
                    }
                    autoAdvance = false;
                    return;
                }
                break;

            case 8:
                if (yes) {
                    offerPending = false;
                    activateSlotWithIndex(20, false, false, 0);
                    changeStateThroughLoading(15, 2, getStringAt(113, 0));
                    return;
                }
                activateSlotWithIndex(20, true, false, 0);
                return;

            case 9:
                buttonPressed = false;
                return;

            case 10:
                resumeGame();
                return;

            case 11:
                if (infoRequested) {
                    toggleShopMode(false);
                    return;
                }
                resumeGame();
                return;

            case 12:
                if (yes) {
                    submitPending();
                    break;
                }
                offerDeclined = true;
                return;

            case 13:
                if (yes) {
                    // cashAmount and scoreCurrent are kept encoded, so they are decoded to compare
                    // and to subtract, then encoded and stored again. For example, cash 500 and cost
                    // 200 store the encoding of 300. If the cost is above the cash, nothing changes
                    // and the cash prompt shows the shortfall.
                    if (costValue2 > decodeField(cashAmount)) {
                        showCashPrompt(costValue2);
                        return;
                    }
                    cashAmount = encodeField(decodeField(cashAmount) - costValue2);
                    storeIntField(10, cashAmount);
                    scoreCurrent = encodeField(0);
                    storeIntField(9, scoreCurrent);
                    // Only cost kind 1 unlocks and applies its target; other kinds spend the cash
                    // with no further effect.
                    switch (costKind) {
                        case 1:
                            advanceStage(costTarget);
                            fillUpgradeRow(costTarget);
                            break;
                        default:
                            break;
                    }
                    writeRecord(recordIndex);
                    return;
                }
                break;

            case 14:
                if (yes) {
                    if (helpShown2) {
                        toggleShopMode(true);
                        return;
                    }
                    openShop(cancelPending ? -1 : activeState, true, isNotBusy());
                    return;
                }
                break;

            case 15:
                return;

            case 24:
                if (yes) {
                    enterMode(currentMode);
                    return;
                }
                break;

            case 25:
                return;

            case 26:
                if (yes) {
                    // The value at timeSlot is read before the records are reset and written
                    // back after, so it survives the reset.
                    long saved = readLongField(recordIndex, timeSlot);
                    resetFlags();
                    resetRecord(recordIndex, true);
                    loadRecord(recordIndex);
                    writeRecord(recordIndex);
                    changeState(15);
                    writeLong(timeSlot, saved);
                    return;
                }
                break;

            case 27:
                if (yes) {
                    // A yes here queues a second confirmation with id 26, which then performs the
                    // reset.
                    enqueueMessageWithTitle(1, getStringAt(773, 0), 26, getStringAt(858, 0));
                    return;
                }
                break;

            case 30:
                if (yes) {
                    buttonPressed = false;
                    RenderUtil.requestExit();
                    return;
                }
                break;

            case 35:
                if (yes) {
                    RenderUtil.resetScreen();
                    handleBack();
                    return;
                }
                break;

            case 39:
                stepIndex++;
                return;

            default:
                {
                    int slot = queueEntries[0][5];
                    handleScreenEvent(slotScreenIds[slot], 8, yes ? 0 : 1);
                    break;
                }
        }
    }

    /**
     * Spawns through spawnEntityPaired with fixed values: life 2000, no delay, start (240, 400),
     * velocity (0, -30), color 0 and no second icon.
     */
    private static boolean spawnEntity(
            String label, int life, int delay,
            int x, int y, int velX, int velY,
            RenderBase icon, int color) {

        return spawnEntityPaired(label, 2000, 0, 240, 400, 0, -30,
                                 icon, 0, null, -1, -1, -1);
    }

    private static boolean spawnEntityPaired(
            String label, int life, int delay,
            int x, int y, int velX, int velY,
            RenderBase iconA, int colorA,
            RenderBase iconB, int frameB, int slotR, int slotT) {

        return spawnEntityFull(label, life, delay, x, y, velX, velY,
                               iconA, colorA, iconB, frameB, slotR, slotT,
                               null, -1, -1, -1, -1000);
    }

    /**
     * Takes the first of the 30 effect entries whose life is 0 or less, and returns false when all
     * are busy. Positions are stored in 8.8 fixed point: x 240 becomes 61440. The animators are
     * built with the unshifted x and y.
     */
    private static boolean spawnEntityFull(
            String label, int life, int delay,
            int x, int y, int velX, int velY,
            RenderBase iconA, int colorA,
            RenderBase iconB, int frameB, int slotR, int slotT,
            RenderBase iconC, int frameC, int slotP, int slotD, int bottomY) {

        for (int i = 0; i < 30; i++) {
            if (effectLife[i] > 0) continue;

            effectLabel[i] = label;
            effectLife[i] = life;
            effectDelay[i] = delay;
            effectX[i] = x << 8;
            effectY[i] = y << 8;
            effectMinY[i] = -1000 << 8;
            effectVelX[i] = velX;
            effectVelY[i] = velY;
            effectSprite[i] = iconA;
            effectColor[i] = colorA;
            effectIconA[i] = iconB;
            effectFrameA[i] = frameB;
            slotRight[i] = slotR;
            slotTop[i] = slotT;

            // An animator is built only when a frame index (slotR) is given and frameB is -1, and
            // it is started on that frame.
            if (slotRight[i] != -1 && effectFrameA[i] == -1) {
                effectAnimA[i] = new Animator(effectIconA[i], x, y);
                effectAnimA[i].setAnimation(slotRight[i], -1);
            } else {
                effectAnimA[i] = null;
            }

            effectIconB[i] = null;
            effectFrameB[i] = -1;
            slotPhase[i] = -1;
            slotDelay[i] = -1;

            if (slotPhase[i] != -1 && effectFrameB[i] == -1) {
                effectAnimB[i] = new Animator(effectIconB[i], x, y);
                effectAnimB[i].setAnimation(slotPhase[i], -1);
            } else {
                effectAnimB[i] = null;
            }
            return true;
        }

        return false;
    }

    /**
     * Frees every effect entry by setting its life to 0; the other effect arrays keep their values
     * until spawnEntityFull overwrites them.
     */
    private static void clearEffects() {
        for (int i = 0; i < 30; i++) {
            effectLife[i] = 0;
        }
    }

    /**
     * Replaces the slot's mask with one bit. For example, directionBit 3 gives mask 8.
     */
    private static void setHitMask(int slot, int directionBit) {
        hitMasks[slot] = 1 << directionBit;
    }

    /**
     * boostTimer starts equal to hudMax.
     */
    static void setCameraPosition(int hudMax, int boostMax) {
        hudMaxA = hudMax;
        boostTimer = hudMax;
        boostMaxA = boostMax;
    }

    /**
     * The blend weight runs from 0 at fogStartDepth to 256 at 4096. For example, with fogStartDepth 2048, depth 3072
     * gives (1024 << 8) / 2048 = 128. Depths at or below fogStartDepth give weight 0 and return color
     * unchanged.
     */
    public static final int applyFog(int depth, int color, int fogColor) {
        int blend = 0;
        int rgb = color;

        if (depth > fogStartDepth) {
            blend = (depth - fogStartDepth << 8) / (4096 - fogStartDepth);
        }
        if (blend != 0) {
            rgb = blendColor(fogColor, color, blend);
        }
        return rgb;
    }

    private static int computeBlendAmount(int depth) {
        int blend = 0;
        int result = 0;

        if (depth > fogStartDepth) {
            blend = (depth - fogStartDepth << 8) / (4096 - fogStartDepth);
        }
        if (blend != 0) {
            result = 0 >> 8;
        }
        return result;
    }

    /**
     * Builds an opaque ARGB color from the red, green and blue rows of colorTable. Each entry must
     * be 0 to 255, or it spills into the next component.
     */
    private static int packColor(int index) {
        return 0xff000000 | colorTable[0][index] << 16 | colorTable[1][index] << 8 | colorTable[2][index];
    }

    /**
     * Bit 0 of the slot's lockFlags chooses nearDepthClose; otherwise nearDepthDefault becomes nearPlaneDepth.
     */
    public static final void selectNearPlane(int index) {
        int warn = (lockFlags[index] & 1) != 0 ? 1 : 0;
        nearPlaneDepth = warn != 0 ? nearDepthClose : nearDepthDefault;
    }

    /**
     * Returns 0 unless helpShown. The value is scaled by fixedOne / cellMaxX; for example, value
     * 64 with fixedOne 256 and cellMaxX 128 gives 128.
     */
    static int hillHeightAt(int value) {
        int rendered = 0;
        if (helpShown) {
            int scale = value * RenderUtil.fixedOne / cellMaxX;
            RenderUtil.interpolate(0, 0, cellMinX, cellMinY, cellMaxX, cellMaxY, scale);
            rendered = RenderUtil.interpValue;
        }
        return rendered;
    }

    /**
     * Adds the same offset to every menu item, so a negative offset moves them all back.
     */
    static void shiftAllRenderers(int offset) {
        for (int i = 0; i < renderers.length; i++) {
            renderers[i].offset += offset;
        }
    }

/*
 * Streams track segments into three 90-row ring renderers, loads track resource records into
 * static tables, and draws the road from far to near over a scrolling backdrop. spawnObjects
 * extends the main ring whenever its front row comes near headRow. It picks segments with weighted
 * random rolls, a cycling environment order and counters, and sometimes forks the road into the two other
 * rings. updateFrame spawns, projects the rings, sorts selected actors into per-row lists and
 * ticks the renderers' timers. drawTrackView then paints the background strips and the rows using
 * the forkSegment and row state that the frame left behind. All state is static and shared by
 * these methods, so the whole class acts as one singleton.
 */
    private static int cameraHeading;
    static int headRow;
    static int segmentFrac;
    static int carSpeedX;
    private static int prevCamX;
    /** Rows in each ring renderer. */
    static int columnCount = 90;
    /**
     * Bit flags indexed [row][column]; each kind-5 record in loadTrack ORs one bit in, unless a
     * kind-9 record just before it set the mask flag to 1.
     */
    private static byte[][] blockMask;
    private static int horizonY;
    static int viewOffset;
    static int viewWidth = RenderUtil.screenWidth;
    static int viewHeight = RenderUtil.screenHeight;
    private static boolean backgroundIndex;
    /**
     * Segment templates addressed by the templateIndex values that pickEntry returns; applyTo copies
     * one onto a renderer.
     */
    private static SpriteBank[] segmentTemplates;
    /**
     * Candidate templates grouped as [environment][slot]; a null group makes pickEntry return 0, so
     * segmentTemplates[0] is the fallback template.
     */
    private static SpriteBank[][][] templateBuckets;
    /**
     * Shown as PHASE on screen 19.
     */
    private static int difficultyRow;
    private static int spawnLevel;
    private static int orderIndex;
    private static int difficultyProgress;
    private static int environmentProgress;
    static int activeRenderer;
    private static int originX6;
    private static int originX22;
    private static int originY6;
    private static int originZ;
    private static int originFrame;
    private static int ambientLight;
    private static int altBase;
    static int storedValue;
    static int savedValue;
    static int spareValue;
    /**
     * Percent weight tables for the two weighted rolls: levelWeights[difficultyRow] picks spawnLevel, and
     * slotWeights[level] picks the segment slot.
     */
    private static int[][] slotWeights;
    private static int[][] levelWeights;

    // The road's constants and view flags, which Renderer and Actor read.
    /** Cells in each ring row; loadTemplates reads it before the renderers are built. */
    static int cellsPerSegment;
    static final int laneCount = 3;
    /** Depth and pitch the first row starts from: level, at the camera. */
    static final int depthOrigin = 0;
    static final int cameraAngle = 0;
    /** The last row's vertical slope out of 512, here unchanged. */
    static final int lastRowScale = 512;
    /** Share of an over-wide row's excess added to its shift, over the full road width. */
    static final int wideScale = 0;
    /** Rows turned this far from the view direction are not drawn. */
    static final int maxVisibleAngle = RenderUtil.quarterTurn;
    /** {strip colour, y offset} for sides 0, 2 and 1 (a positive side v reads entry 3 - v). */
    static final int[] sideTable = {0x369e3b, 0, 0x3a6a9a, 0, 0xb09050, 0};
    /** The road view: rows are drawn between clipTop and clipBottom, from clipLeft. */
    static final int clipTop = 0;
    static final int clipBottom = RenderUtil.screenHeight;
    static final int clipLeft = 0;
    /** 0 fills the ground below the farthest row; otherwise every row draws its side strips. */
    static int viewMode;
    static boolean skipSides;
    /** Ground line of the player sprite and of the ground fill; 0 uses the row's own line. */
    static int groundY;
    static boolean drawLines = true;
    static boolean drawSprites = true;
    static boolean drawSpecialCells;
    /** Profiling: lines and sprites drawn, counted while the flags are set. */
    static boolean countLines;
    static boolean countSprites;
    static int lineCount;
    static int spriteCount;
    static final int[] frameRect = new int[4];
    /** The camera a run starts with: projection scale, height above the road, horizon row. */
    static final int defaultFocalLength = 360;
    static final int defaultCameraHeight = 480;
    static final int defaultHorizonY = 300;
    /** A player sprite's height, for what is drawn above the player. */
    static final int spriteHeight = 120;
    static final int overlayAnchor = 0;
    /** Camera speed back to the base height when the player is running again. */
    static int cameraSpeed = 2000;
    /** How far past the road edge the player may move sideways. */
    static int roadMargin;
    static boolean hideBarriers;
    static boolean clearEnemies;
    static boolean fixedSpeed;
    static int fixedSpeedValue;
    /** Speed-up and slow-down: time left, and whether the speed change is still to be applied. */
    static int speedUpTime;
    static boolean speedUpPending;
    static int slowDownTime;
    static boolean slowDownPending;
    /**
     * Crashes are ignored until graceTime, counted down in the run, is 0: graceDuration ms from a
     * run's start, an eighth of it after a restart.
     */
    static int graceTime;
    static int graceDuration;
    static boolean lifeLost;
    static boolean shieldSaved;
    /** The player's travel, in 1/512 row units. */
    static int lastStep;
    static int totalDistance;
    static int roundDistance;
    static int travelDistance;
    static int trainingDistance;
    static int lastCheckedColumn;
    static int bendXTotal;
    static int bendYTotal;

    /**
     * Appends segments to the main ring whenever its frontIndex lies within the nine rows starting
     * at headRow. Debug and autoRepeat modes use fixed templates. Otherwise columnsPassed builds up
     * in environmentProgress and difficultyProgress; that drives environment changes, the three-way fork and the difficulty
     * row difficultyRow, and every non-bonus pass ends with a weighted slot roll.
     */
    private static void spawnObjects() {
        int row = headRow;
        // Checks nine consecutive rows from headRow, wrapping at 90, so a front row up to eight
        // rows ahead still triggers a spawn.
        for(int step = 0; step <= 8; ++step) {
            if(row == renderers[activeRenderer].frontIndex) {
                if(debugFlagA) {
                    segmentTemplates[pressTicks].applyTo(renderers[activeRenderer]);
                } else if(autoRepeat) {
                    segmentTemplates[pickEntry(currentEnvironment, 231 + altBase)].applyTo(renderers[activeRenderer]);
                    segmentTemplates[pickEntry(currentEnvironment, 230)].applyTo(renderers[activeRenderer]);
                } else {
                    // entrySlot keeps its last value only for the slotWeights roll below; dragging is
                    // cleared here and read at the end of this branch.
                    int entrySlot = -1;
                    dragging = false;
                    if(bonusMode) {
                        // In bonus mode the slot depends only on bonusGameTimer: above 3000 it is
                        // slot 4, otherwise slot 248.
                        if(bonusGameTimer > 3000) {
                            segmentTemplates[pickEntry(currentEnvironment, 4)].applyTo(renderers[activeRenderer]);
                        } else {
                            segmentTemplates[pickEntry(currentEnvironment, 248)].applyTo(renderers[activeRenderer]);
                        }
                    } else if(columnsPassed >= tuning[39][0]) {
                        // The accumulated column count moves into both counters and is cleared, so
                        // each threshold crossing is counted once.
                        environmentProgress += columnsPassed;
                        difficultyProgress += columnsPassed;
                        columnsPassed = 0;
                        if (environmentProgress >= tuning[40][0]) {
                            // Environment change: a transition segment from slot 254 comes first, then
                            // orderIndex advances cyclically, and entering environment 1 also appends
                            // slot 249.
                            segmentTemplates[pickEntry(fixedEnvironmentEnabled ? fixedEnvironment : currentEnvironment, 254)].applyTo(renderers[activeRenderer]);
                            ++orderIndex;
                            if (orderIndex >= cycleOrder.length) {
                                orderIndex = 0;
                            }

                            currentEnvironment = cycleOrder[orderIndex];
                            environmentProgress = 0;
                            if (currentEnvironment == 1) {
                                segmentTemplates[pickEntry(currentEnvironment, 249)].applyTo(renderers[activeRenderer]);
                            }
                        } else if(thresholdPasses > 0) {
                            if(currentEnvironment == 1) {
                                segmentTemplates[pickEntry(currentEnvironment, 248)].applyTo(renderers[activeRenderer]);
                            } else {
                                int environment = fixedEnvironmentEnabled ? fixedEnvironment : currentEnvironment;
                                // leftBranchRing and rightBranchRing become the two indices that are not
                                // activeRenderer: main 0 gives 1 and 2, main 1 gives 0 and 2, main 2
                                // gives 0 and 1.
                                leftBranchRing = activeRenderer == 0?1:0;
                                rightBranchRing = activeRenderer == 2?1:2;
                                segmentTemplates[pickEntry(environment, 250)].applyTo(renderers[activeRenderer]);
                                int front = renderers[activeRenderer].frontIndex;
                                // Both side rings start from the main ring's current front, so the
                                // three branches line up at the fork row, which gets type 3 on the
                                // main ring and type 2 on the sides.
                                renderers[leftBranchRing].frontIndex = front;
                                renderers[rightBranchRing].frontIndex = front;
                                segmentTemplates[pickEntry(environment, 253)].applyTo(renderers[activeRenderer]);
                                segmentTemplates[pickEntry(environment, 252)].applyTo(renderers[leftBranchRing]);
                                segmentTemplates[pickEntry(environment, 251)].applyTo(renderers[rightBranchRing]);
                                renderers[activeRenderer].types[front] = 3;
                                renderers[leftBranchRing].types[front] = 2;
                                renderers[rightBranchRing].types[front] = 2;
                                int back = front;
                                // walk back around the 90-row ring up to the head row
                                do {
                                    --back;
                                    if (back < 0) {
                                        back = 89;
                                    }

                                    renderers[leftBranchRing].types[back] = 1;
                                    renderers[rightBranchRing].types[back] = 1;
                                } while (back != headRow);

                                // The eight rows after the fork copy the fork row's side value and
                                // are typed 1, and the main frontIndex wraps from 89 to 0 as it
                                // advances.
                                int side = renderers[activeRenderer].sides[front];

                                for (int count = 0; count < 8; ++count) {
                                    renderers[activeRenderer].types[renderers[activeRenderer].frontIndex] = 1;
                                    renderers[activeRenderer].sides[renderers[activeRenderer].frontIndex] = side;
                                    ++renderers[activeRenderer].frontIndex;
                                    if (renderers[activeRenderer].frontIndex >= 90) {
                                        renderers[activeRenderer].frontIndex = 0;
                                    }
                                }

                                // Side offsets sit symmetrically at plus or minus twice two thirds
                                // of halfRoadWidth; for example halfRoadWidth 30 gives spread 20, so the
                                // offsets are -40 and +40, with the main ring centred at 0.
                                int spread = (halfRoadWidth << 1) / 3;
                                renderers[activeRenderer].offset = 0;
                                renderers[leftBranchRing].offset = spread * -2;
                                renderers[rightBranchRing].offset = spread * 2;
                            }
                        }

                        // Each time difficultyProgress reaches its threshold, difficultyRow moves up one row of
                        // levelWeights, capped at gridCols.
                        if (difficultyProgress >= tuning[38][0]) {
                            difficultyProgress = 0;
                            ++difficultyRow;
                            if (difficultyRow > gridCols) {
                                difficultyRow = gridCols;
                            }
                        }

                        // Weighted pick: the roll is reduced by each weight until it falls below
                        // one. With weights {50,30,20} and roll 65, 65 is not below 50, so 15
                        // remains, and 15 < 30 gives index 1. If no weight catches the roll, the
                        // last index, gridRows, is kept.
                        int roll = RenderUtil.randomInt(0, 100);
                        int picked = 0;

                        for (int k = 0; k <= gridRows; ++k) {
                            picked = k;
                            if (roll < levelWeights[difficultyRow][k]) {
                                break;
                            }

                            roll -= levelWeights[difficultyRow][k];
                        }

                        spawnLevel = picked;
                        // autoRepeat is false on this path, so thresholdPasses grows on every threshold
                        // pass and later passes go to the fork branch.
                        if (!autoRepeat) {
                            ++thresholdPasses;
                        }
                    } else {
                        segmentTemplates[pickEntry(currentEnvironment, 248)].applyTo(renderers[activeRenderer]);
                    }

                    if (!bonusMode) {
                        int level;
                        if (debugFlagB) {
                            level = fixedLevel;
                        } else {
                            level = spawnLevel;
                        }

                        // Same weighted walk over slotWeights[level], up to gridDepth. Its index
                        // becomes the slot for the environment (fixedEnvironment when fixedEnvironmentEnabled is set), or
                        // gridDepth if the weights never catch the roll.
                        int roll = RenderUtil.randomInt(0, 100);

                        for (int k = 0; k <= gridDepth; ++k) {
                            entrySlot = k;
                            if (roll < slotWeights[level][k]) {
                                break;
                            }

                            roll -= slotWeights[level][k];
                        }

                        int entry = pickEntry(fixedEnvironmentEnabled ? fixedEnvironment : currentEnvironment, entrySlot);
                        segmentTemplates[entry].applyTo(renderers[activeRenderer]);
                    }

                    if(dragging) {
                        int entry;
                        // Adds slot-4 segments until their frame counts add up to at least 9. For
                        // example, counts 4, 4 and 3 leave 9, 5, 1 and then -2, so three segments
                        // are added.
                        for(int remaining = 9; remaining > 0; remaining -= segmentTemplates[entry].rowsAdded) {
                            entry = pickEntry(currentEnvironment, 4);
                            segmentTemplates[entry].applyTo(renderers[activeRenderer]);
                        }
                    }
                }
            }

            // Ring rows run 0..89; the modulo keeps the scan on the ring after it passes row 89.
            if (++row >= 90) {
                row %= 90;
            }
        }

    }

    /**
     * Returns an index into segmentTemplates by drawing a random member of templateBuckets[environment][slot] and using
     * its templateIndex. When lastTemplateIndex is set and the pick matches that template's groupKey and
     * variantKey, it redraws until variantKey differs, but only if some member of the group has a
     * different variantKey. This avoids repeating the same segment back to back when the group allows
     * a choice.
     */
    private static int pickEntry(int environment, int slot) {
        int result = 0;

        SpriteBank[] bank = templateBuckets[environment][slot];
        if (bank != null) {
            int count = bank.length;
            // randomInt(0, count) is used as an index into the group, so each member can be drawn.
            result = bank[RenderUtil.randomInt(0, count)].templateIndex;
            if (lastTemplateIndex >= 0 && segmentTemplates[result].groupKey == segmentTemplates[lastTemplateIndex].groupKey && segmentTemplates[result].variantKey == segmentTemplates[lastTemplateIndex].variantKey) {
                boolean hasVariety = false;

                for (int idx = 0; idx < count; ++idx) {
                    if (bank[idx].variantKey != segmentTemplates[lastTemplateIndex].variantKey) {
                        hasVariety = true;
                        break;
                    }
                }

                if (hasVariety) {
                    do {
                        result = bank[RenderUtil.randomInt(0, count)].templateIndex;
                    } while (segmentTemplates[result].variantKey == segmentTemplates[lastTemplateIndex].variantKey);
                }
            }
        }

        return result;
    }

    static void resetTimer(int newTimer) {
        maxPoints = 25;
    }

    /**
     * Moves the camera height toward the given height at speed units a second. Only the first
     * request is stored while scrolling is true. A call with pending false still overwrites
     * scrollTarget and scrollSpeed and leaves later calls free to store theirs.
     */
    static void setPending(boolean pending, int height, int speed) {
        if (!scrolling) {
            scrolling = pending;
            scrollTarget = height;
            scrollSpeed = speed;
        }
    }

    /**
     * Both x origins start from the same value, and originFrame restarts at 0 on every call.
     */
    static void setOrigin(int originX, int originY, int originDepth, int baseX) {
        originX6 = originX;
        originX22 = originX;
        originY6 = originY;
        originZ = originDepth;
        originFrame = 0;
    }

    private static int readColor() {
        // Reads three bytes as red, green and blue and sets alpha to 0xFF, so the bytes 0x12,
        // 0x34, 0x56 give the opaque colour 0xFF123456.
        return -16777216 | (RenderUtil.readByte() & 255) << 16 | (RenderUtil.readByte() & 255 & 255) << 8 | RenderUtil.readByte() & 255 & 255;
    }

    // two's-complement decoding of the value just read
    static final int readSignedByte() {
        int raw = RenderUtil.readByte();
        // Example: raw 254 has bit 7 set, ~254 & 127 is 1, and adding 1 and negating gives -2; raw
        // 127 stays 127. A raw value that already arrives sign-extended decodes to the same
        // result.
        return (raw & 128) >> 7 == 1 ? -((~raw & 127) + 1) : raw & 127;
    }

    static final int readSignedShort() {
        int raw = RenderUtil.readShort();
        // The same rule at 16 bits: 0xFFFF gives -1 and 0x8000 gives -32768, because ~0x8000 &
        // 0x7FFF is 0x7FFF and adding 1 gives 32768 before negation.
        return (raw & 32768) >> 15 == 1 ? -((~raw & 32767) + 1) : raw & 32767;
    }

    private static int readSignedInt() {
        int raw = RenderUtil.readInt();
        // At full int width the result equals raw: -1 gives -((0)+1) = -1, and for
        // Integer.MIN_VALUE the +1 wraps to MIN_VALUE, which negates to itself.
        return (raw & Integer.MIN_VALUE) >>> 31 == 1 ? -((~raw & Integer.MAX_VALUE) + 1) : raw & Integer.MAX_VALUE;
    }

    /**
     * Parses track resource id as a strict sequence of fields: header, cell table, shape table,
     * two skipped group lists, three skipped bytes, the typed records, and a skipped tail. Every
     * read must match the format exactly, since one byte too many or too few shifts all later
     * fields. When a table count is zero the old array for that track is kept.
     */
    private static void loadTrack(int id) {
        RenderUtil.openResource(id);
        RenderUtil.readShort();
        RenderUtil.skip((RenderUtil.readByte() & 255) << 1);
        int count = RenderUtil.readByte() & 255;
        int j;
        if(count > 0) {
            // Five shorts per cell entry, stored flat, so entry e occupies positions 5e to 5e+4.
            modelBoxes[id] = new short[count * 5];

            for(j = 0; j < modelBoxes[id].length; ++j) {
                modelBoxes[id][j] = (short)RenderUtil.readShort();
            }
        }

        count = RenderUtil.readByte() & 255;
        if(count > 0) {
            blockShapes[id] = new short[count];

            for(j = 0; j < count; ++j) {
                blockShapes[id][j] = (short)RenderUtil.readShort();
            }
        }

        byte groupCount;
        // Each group is a byte count followed by that many two-byte items, all skipped; the loop
        // after it skips a second list in the same layout.
        if((groupCount = (byte)RenderUtil.readByte()) > 0) {
            for(int group = 0; group < groupCount; ++group) {
                for(j = (byte)RenderUtil.readByte(); j > 0; --j) {
                    RenderUtil.skip(2);
                }
            }
        }

        for(count = (byte)RenderUtil.readByte(); count > 0; --count) {
            for(j = (byte)RenderUtil.readByte(); j > 0; --j) {
                RenderUtil.skip(2);
            }
        }

        RenderUtil.skip(1);
        RenderUtil.skip(1);
        RenderUtil.skip(1);
        modelPartCounts[id] = RenderUtil.readShort();
        modelParts[id] = new short[modelPartCounts[id]][];
        short maskFlag = 0;
        int lastPacked = 0;
        int lastBit = 0;

        // Each record starts with a kind byte. Kind 7 and any unhandled kind read no payload, so
        // the next byte is taken as the next record's kind.
        for(int i = 0; i < modelPartCounts[id]; ++i) {
            byte kind;
            if((kind = (byte)RenderUtil.readByte()) == 0) {
                modelParts[id][i] = new short[4];
                modelParts[id][i][0] = kind;
                short red = (short)(RenderUtil.readByte() & 255);
                short green = (short)(RenderUtil.readByte() & 255);
                short blue = (short)(RenderUtil.readByte() & 255);
                short clampedGreen = green;
                short clampedRed = red;
                if(red > 255) {
                    clampedRed = 255;
                }

                if(clampedGreen > 255) {
                    clampedGreen = 255;
                }

                if(blue > 255) {
                    blue = 255;
                }

                // Channels are repacked as 0xRRGGBB and split again into slots 1 to 3, so each
                // slot holds one 0..255 value.
                j = clampedRed << 16 | clampedGreen << 8 | blue;
                modelParts[id][i][1] = (short)(j >> 16 & 255);
                modelParts[id][i][2] = (short)(j >> 8 & 255);
                modelParts[id][i][3] = (short)(j & 255);
            } else if(kind != 7) {
                if(kind == 9) {
                    modelParts[id][i] = new short[5];
                    modelParts[id][i][0] = kind;
                    int packed = RenderUtil.readInt();
                    short second = (short)RenderUtil.readInt();
                    // The high 16 bits go to slot 1 and the low 16 bits to slot 3. The low half
                    // also becomes maskFlag, and a value of 1 stops the next kind-5 record from
                    // setting its mask bit.
                    j = packed >> 16;
                    maskFlag = (short)packed;
                    short last = (short)(RenderUtil.readByte() & 255);
                    modelParts[id][i][1] = (short)j;
                    modelParts[id][i][2] = second;
                    modelParts[id][i][3] = maskFlag;
                    modelParts[id][i][4] = last;
                } else if(kind == 5) {
                    modelParts[id][i] = new short[5];
                    modelParts[id][i][0] = kind;
                    int packed = RenderUtil.readInt();
                    int extra = RenderUtil.readInt();
                    // Packed layout is column in bits 24..31, bit number in 16..23 and row in
                    // 0..15. For example 0x02030010 is row 16, bit 3 and column 2, so
                    // blockMask[16][2] gets bit value 8.
                    modelParts[id][i][1] = (short)packed;
                    modelParts[id][i][2] = (short)(packed >> 16);
                    modelParts[id][i][3] = (short)extra;
                    modelParts[id][i][4] = (short)(extra >> 16);
                    lastPacked = packed;
                    // lastPacked and lastBit stay set for later kind-2 and kind-8 records, which
                    // apply setHitMask to this row and bit.
                    lastBit = packed >> 16 & 255;
                    int maskRow = packed & '\uffff';
                    int maskColumn = packed >>> 24;
                    if(maskFlag != 1) {
                        blockMask[maskRow][maskColumn] |= (byte)(1 << lastBit);
                    }

                    // maskFlag is cleared after every kind-5 record, so a kind-9 suppression
                    // applies to one record only.
                    maskFlag = 0;
                } else if(kind == 1) {
                    // Kinds 1, 14 and 3 fill slots 2 to 8 and leave slot 1 at 0; kind 13 reads
                    // only slot 8.
                    modelParts[id][i] = new short[9];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][2] = (short)RenderUtil.readShort();
                    modelParts[id][i][3] = (short)RenderUtil.readShort();
                    modelParts[id][i][4] = (short)RenderUtil.readShort();
                    modelParts[id][i][5] = (short)RenderUtil.readShort();
                    modelParts[id][i][6] = (short)RenderUtil.readShort();
                    modelParts[id][i][7] = (short)RenderUtil.readShort();
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 14) {
                    modelParts[id][i] = new short[9];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][2] = (short)RenderUtil.readShort();
                    modelParts[id][i][3] = (short)RenderUtil.readShort();
                    modelParts[id][i][4] = (short)RenderUtil.readShort();
                    modelParts[id][i][5] = (short)RenderUtil.readShort();
                    modelParts[id][i][6] = (short)RenderUtil.readShort();
                    modelParts[id][i][7] = (short)RenderUtil.readShort();
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 13) {
                    modelParts[id][i] = new short[9];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 2) {
                    modelParts[id][i] = new short[12];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][2] = (short)RenderUtil.readShort();
                    modelParts[id][i][3] = (short)RenderUtil.readShort();
                    modelParts[id][i][4] = (short)RenderUtil.readShort();
                    modelParts[id][i][5] = (short)RenderUtil.readShort();
                    modelParts[id][i][6] = (short)RenderUtil.readShort();
                    modelParts[id][i][7] = (short)RenderUtil.readShort();
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                    modelParts[id][i][9] = (short)RenderUtil.readShort();
                    modelParts[id][i][10] = (short)RenderUtil.readShort();
                    modelParts[id][i][11] = (short)RenderUtil.readShort();
                    // The flags short comes last in the file but is stored in slot 1; if either of
                    // its low two bits is set, the hit mask is applied to the last kind-5 row and
                    // bit.
                    modelParts[id][i][1] = (short)RenderUtil.readShort();
                    if((modelParts[id][i][1] & 3) != 0) {
                        setHitMask(lastPacked & '\uffff', lastBit);
                    }
                } else if(kind == 3) {
                    modelParts[id][i] = new short[9];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][2] = (short)RenderUtil.readShort();
                    modelParts[id][i][3] = (short)RenderUtil.readShort();
                    modelParts[id][i][4] = (short)RenderUtil.readShort();
                    modelParts[id][i][5] = (short)RenderUtil.readShort();
                    modelParts[id][i][6] = (short)RenderUtil.readShort();
                    modelParts[id][i][7] = (short)RenderUtil.readShort();
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 8) {
                    modelParts[id][i] = new short[10];
                    modelParts[id][i][0] = kind;
                    modelParts[id][i][2] = (short)RenderUtil.readShort();
                    modelParts[id][i][3] = (short)RenderUtil.readShort();
                    modelParts[id][i][4] = (short)RenderUtil.readShort();
                    modelParts[id][i][5] = (short)RenderUtil.readShort();
                    modelParts[id][i][6] = (short)RenderUtil.readShort();
                    modelParts[id][i][7] = (short)RenderUtil.readShort();
                    modelParts[id][i][8] = (short)RenderUtil.readShort();
                    modelParts[id][i][9] = (short)RenderUtil.readShort();
                    // Kind 8 applies the hit mask unconditionally, to the most recent kind-5 row
                    // and bit, or to row 0, bit 0 if none came before.
                    setHitMask(lastPacked & '\uffff', lastBit);
                }
            }
        }

        // Tail groups of three-byte entries are read only to consume them.
        int tailCount = RenderUtil.readByte() & 255;

        for(int group = 0; group < tailCount; ++group) {
            int entries = RenderUtil.readByte() & 255;

            for(int entry = 0; entry < entries; ++entry) {
                RenderUtil.skip(3);
            }
        }

    }

    /**
     * Paints one frame of the road. It draws the backdrop first, then the eight projected rows
     * from farthest (indices[7]) to nearest, and draws actors one row behind the geometry.
     */
    private static void drawTrackView(boolean drawBgLayer, boolean drawObjects) {
        int rowsEnabled = 1;
        int drawMain = 1;
        boolean drawActors = true;
        int farSide = renderers[activeRenderer].sides[renderers[activeRenderer].indices[7]];
        int nearSide = renderers[activeRenderer].sides[renderers[activeRenderer].indices[0]];
        // When only the far row's side is animated, the near side's backdrop fills the screen and
        // the far backdrop appears in a 150x100 window above the horizon. The window is centred on
        // the main ring's screenXs[8] plus half of screenWidths[8].
        if(animFlags[farSide] && !animFlags[nearSide]) {
            drawLayer(nearSide);
        } else {
            drawLayer(farSide);
        }

        if(animFlags[farSide] && !animFlags[nearSide]) {
            int horizon = getBackdropHorizonY();
            int centerX = renderers[activeRenderer].screenXs[8] + renderers[activeRenderer].screenWidths[8] / 2;
            RenderUtil.setClip(RenderUtil.graphics, centerX - 75, horizon - 100, 150, 100, true);
            drawLayer(farSide);
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, viewWidth, viewHeight, true);
        }

        backgroundIndex = false;
        ambientLight = 0;
        fogColor = 0;
        // updateFrame resets forkSegment to -1 before projecting, so a non-negative value means
        // projection recorded a fork row and the side rings must be drawn.
        int drawSides = forkSegment >= 0 ?1:0;

        for(int row = 0; row < 8; ++row) {
            clipFromOrigin(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
            if(rowsEnabled != 0) {
                // Loop row r draws ring row indices[7 - r], so r = 0 is the farthest row and r = 7
                // the nearest.
                int index = renderers[activeRenderer].indices[7 - row];
                ambientLight = renderers[activeRenderer].sides[index];
                fogColor = packColor(renderers[activeRenderer].sides[index]);
                if (row >= 0) {
                    if (drawSides != 0) {
                        renderers[leftBranchRing].renderRow(true, row, true, drawActors);
                        renderers[leftBranchRing].drawCells(true, row);
                        activeAnim = -1;
                        renderers[rightBranchRing].renderRow(true, row, false, false);
                        renderers[rightBranchRing].drawCells(true, row);
                        activeAnim = -1;
                    }

                    // While side rings are drawn, the main ring gets the flag drawSides == 0 as
                    // false; after the fork row it is drawn alone.
                    renderers[activeRenderer].renderRow(drawMain != 0, row, drawSides == 0, false);
                    renderers[activeRenderer].drawCells(drawMain != 0, row);
                }

                // Side drawing stops after the row at forkSegment, so rows nearer than the fork
                // show only the main track.
                if (drawSides != 0 && forkSegment == index) {
                    drawSides = 0;
                }
            }

            // Objects for slot row-1 are drawn after slot row's geometry, so nearer road pieces
            // never cover actors; the last slot, 7, is flushed after the loop.
            if(drawActors && row > 0) {
                renderers[player.ringIndex].drawObjects(true, row - 1);
            }
        }

        if(drawActors) {
            renderers[player.ringIndex].drawObjects(true, 7);
        }

        clipFromOrigin(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
        activeAnim = -1;
    }

    /**
     * Must run before drawTrackView each frame. It spawns segments, projects the main ring, and
     * projects the side rings only if the projection reported a fork. It then files selected
     * layer-0 actors into their renderer's per-row lists and ticks all three renderers.
     */
    private static void updateFrame() {
        spawnObjects();
        forkSegment = -1;
        renderers[activeRenderer].projectRows(true , headRow, cameraHeading, -cameraX, -segmentFrac, -scrollY);
        if(forkSegment != -1) {
            renderers[leftBranchRing].projectRows(true, headRow, cameraHeading, -cameraX, -segmentFrac, -scrollY);
            renderers[rightBranchRing].projectRows(true, headRow, cameraHeading, -cameraX, -segmentFrac, -scrollY);
        }

        scrollOffset += frameStep;

        // Every actor is marked invisible first; only the ones that find a slot and project
        // successfully are added to a row list.
        for(Actor actor = Actor.firstInLayer(0); actor != null; actor = Actor.nextActor(actor)) {
            actor.visible = false;
            Renderer renderer = renderers[actor.ringIndex];
            if(actor.isSelected) {
                int slot = -1;
                for(int k = 0; k < 8; ++k) {
                    if(actor.column == renderer.indices[k]) {
                        slot = k;
                        break;
                    }
                }
                // An actor in the last slot is kept only while its subColumn is below segmentFrac,
                // the part of that row already scrolled in.
                if(slot >= 0 && (slot < 7 || slot == 7 && actor.subColumn < segmentFrac) && !actor.visible && actor.projectToScreen(slot)) {
                    short count = renderer.counts[slot];

                    Actor[] list = renderer.objects[slot];
                    int insertAt = 0;
                    // keep each row's list ordered by descending subColumn
                    if(count < list.length) {
                        // Insertion into a list kept in descending subColumn order, with ties
                        // placed after existing entries. For example [300,120] plus 200 becomes
                        // [300,200,120]. A full list drops the new actor.
                        while(insertAt < count && list[insertAt].subColumn >= actor.subColumn) {
                            ++insertAt;
                        }

                        for(int k = count; k > insertAt; --k) {
                            list[k] = list[k - 1];
                        }

                        list[insertAt] = actor;
                        ++renderer.counts[slot];
                    }
                }
            }
        }

        renderers[0].tickTimers(frameStep);
        renderers[1].tickTimers(frameStep);
        renderers[2].tickTimers(frameStep);
        // Runs queueSound(43, false) once, on the first update after confirmPending is
        // clear.
        if(!confirmPending) {
            queueSound(43, false);
            confirmPending = true;
        }
    }

    /**
     * Cyclic successor below columnCount: with columnCount 4, index 3 gives 0. Any index that
     * becomes columnCount or more also resets to 0.
     */
    static int nextIndex(int index) {
        ++index;
        if(index >= columnCount) {
            index = 0;
        }

        return index;
    }

    /**
     * Returns the lower of horizonY and the far row's screen y (screenYs[8]). If the main ring's
     * farthest row is type 1, leftBranchRing's y is used instead.
     */
    private static int getBackdropHorizonY() {
        int limit = horizonY;
        int ring = activeRenderer;
        if(renderers[ring].types[renderers[ring].indices[7]] == 1) {
            ring = leftBranchRing;
        }

        if(limit < renderers[ring].screenYs[8]) {
            limit = renderers[ring].screenYs[8];
        }

        return limit;
    }

    /**
     * Draws the parallax strips for one backdrop layer, but only when layersEnabled is set. Strip 0 also
     * fills the sky colour down to its sprite's top. Each strip's sprite is tiled across the view
     * at an offset scaled by its factor.
     */
    private static void drawLayer(int layer) {
        int frame = 0;
        if(!layersEnabled) {
            return;
        }

        int[][] strips = animFrames[layer];
        // The scroll value mixes carSpeedX, the player's position in its row (delta times
        // subColumn, divided by 512) and twice prevCamX. An angle is then derived from it with 256
        // scroll units per 360; for example scroll 128 gives angle 180.
        int scroll = carSpeedX + (renderers[activeRenderer].deltas[player.column] * player.subColumn >> 9) - (prevCamX << 1);
        int angle = scroll * 360 >> 8;
        int horizon = getBackdropHorizonY();

        for(int strip = 0; strip < strips.length; ++strip) {
            RenderBase sprite;
            int id;
            if((id = strips[strip][0]) >= 0) {
                sprite = sprites[id];
                frame = strips[strip][1];
            } else {
                sprite = null;
            }

            if(strip == 0) {
                int color;
                if(layer == 0) {
                    color = 1097968;
                } else if(layer == 1) {
                    color = 6692889;
                } else {
                    color = 2638040;
                }

                RenderUtil.graphics.setColor(color);
                // The fill stops where strip 0's sprite begins: horizon + 30 + its y offset, minus
                // its frame height, or minus 0 when strip 0 has no sprite.
                fillClippedRect(0, 0, viewWidth, horizon + 30 + strips[strip][2] - (id >= 0? sprite.frameHeight(frame):0));
            }

            if(id >= 0) {
                int width = sprite.frameWidth(frame);
                int x;
                // The remainder lies strictly between -width and width, so the test always passes
                // and the first tile starts off-screen. For example, angle 90, factor 4 and width
                // 64 give 1, then -63, and tiles are drawn at -63, 1, 65 and so on up to
                // viewWidth.
                if((x = angle * strips[strip][3] / 360 % width) + width > 0) {
                    x -= width;
                }

                for(; x < viewWidth; x += width) {
                    sprite.drawFrame(RenderUtil.graphics, frame, x, horizon + strips[strip][2], 0);
                }
            }
        }

        // Restores the full-view clip, which drawTrackView also relies on after clipping the far
        // backdrop.
        RenderUtil.setClip(RenderUtil.graphics, 0, 0, viewWidth, viewHeight, true);
    }

    /**
     * Reads the segment templates from pack /R. Entry 0 row 0 holds the cells per row, the
     * template count and the model count; each further row {template, environment, slot, key,
     * key} puts a template in the bucket templateBuckets[environment][slot]. Entry 1 + t holds
     * template t's rows (see SpriteBank). Makes room for the models, and builds the three
     * renderers, which need cellsPerSegment first.
     */
    static void loadTemplates() {
        RenderUtil.openPack("/R");
        int[][] head = (int[][]) RenderUtil.loadData(0);
        cellsPerSegment = head[0][0];
        segmentTemplates = new SpriteBank[head[0][1]];
        templateBuckets = new SpriteBank[3][255][];
        for (int i = 1; i < head.length; i++) {
            int[] entry = head[i];
            int t = entry[0];
            if (segmentTemplates[t] == null) {
                segmentTemplates[t] = new SpriteBank((int[][]) RenderUtil.loadData(1 + t), t, entry[3], entry[4]);
            }
            SpriteBank[] old = templateBuckets[entry[1]][entry[2]];
            SpriteBank[] bucket = new SpriteBank[old == null ? 1 : old.length + 1];
            if (old != null) {
                System.arraycopy(old, 0, bucket, 0, old.length);
            }
            bucket[bucket.length - 1] = segmentTemplates[t];
            templateBuckets[entry[1]][entry[2]] = bucket;
        }
        RenderUtil.closePack();
        modelBoxes = new short[head[0][2]][];
        modelParts = new short[head[0][2]][][];
        modelPartCounts = new int[head[0][2]];
        renderers = new Renderer[] {new Renderer(), new Renderer(), new Renderer()};
    }

    /** Reads model id from pack /M the first time a row draws it. */
    static void loadModel(int id) {
        if (modelParts[id] == null) {
            RenderUtil.openPack("/M");
            loadTrack(id);
            RenderUtil.closePack();
        }
    }

    /** Shakes the camera by up to amplitude, fading out over duration ms down to floor. */
    static void startShake(int duration, int amplitude, int amplitudeY, int floor) {
        shakeTimer = duration;
        shakeDuration = duration;
        shakeAmplitude = amplitude;
        shakeMin = floor;
    }

    /** The largest speed rise one setRunSpeed call may make: percent of the speed cap. */
    static int energyLimit(int percent) {
        return tuning[3][0] * percent / 100;
    }

    /** Vibrates for millis ms when vibration is on; the strength is not used. */
    static void vibrate(int strength, int millis) {
        if (vibrationEnabled) {
            RenderUtil.display.vibrate(millis);
        }
    }

    /** Flashes the backlight for millis ms, on a crash or a hit. */
    static void flashScreen(int millis) {
        RenderUtil.display.flashBacklight(millis);
    }

    /** A crash that no shield saved costs a life. */
    static void loseLife() {
        livesLost++;
    }

    /** A row of type 4 reached: counts event id for the goals. */
    static void onTrackEvent(int id) {
        incrementGoals(id);
    }

    /** Pickup 18: raises the score multiplier, as a soft hit lowers it. */
    static void pickupHeart() {
        multiplierUp();
    }

    /** Pickup 19: turns the coins ahead into the other kind, as the second power-up does. */
    static void pickupMagnet() {
        renderers[0].turnCoins(true);
    }

    /** Pickup 27, the spawn roll's fallback: a plain bonus. */
    static void pickupBomb() {
        collectCoinBonus();
    }

/*
 * Projects world-space polygons onto the screen with fixed-point perspective, clipping them at a
 * near depth, and gathers 2D intersection and containment points for shapes. drawClippedPolygon
 * reads shared static camera state: focalLength is the projection scale, projectionCenterX is added to
 * every projected x, projectionCenterY has every projected y subtracted from it, and nearPlaneDepth is the
 * near-plane depth. The mode bits pick one of five paths: wall spans, floor spans, scaled image
 * rows, filled triangles or scaled image columns. Each path hands screen coordinates to RenderUtil
 * or a ScanlineRenderer from spanRenderers. The point helpers append to the parallel arrays polygonXs
 * and polygonYs at polygonPointCount, and sortByKey reorders the two arrays together.
 */
    /**
     * Projection scale: a point at depth z lands x * focalLength / z columns from projectionCenterX and y
     * * focalLength / z rows above projectionCenterY.
     */
    static int focalLength;

    static {
        selectedIndex = -1;
    }

    // Projects a polygon onto the screen, clipping it against the near plane (nearPlaneDepth);
    // the bits of mode choose how it is drawn.
    static void drawClippedPolygon(int x1, int z1, int y1, int x2, int z2, int y2, int x3, int z3, int y3, int x4, int y4, int color, int mode, int options) {
        // Trivial reject: all three depths past 4096, or all at or before the near plane. For
        // example, with nearPlaneDepth 64, depths 10, 40 and 64 draw nothing.
        if ((z1 > 4096 && z2 > 4096 && z3 > 4096) || (z1 <= nearPlaneDepth && z2 <= nearPlaneDepth && z3 <= nearPlaneDepth)) {
            return;
        }
        // Wall path: x1 and x2 are the span's two ends. y1 and y4 are projected at z1, y2 at z2
        // and y3 at z3.
        if ((mode & 1) != 0) {
            if (GameConfig.spansEnabled) {
                if (z1 < nearPlaneDepth) {
                    // Vertex 1 is clamped to the near plane without moving its x; only vertex 2
                    // gets interpolated.
                    z1 = nearPlaneDepth;
                }
                if (z3 < nearPlaneDepth) {
                    int dx = x2 - x1;
                    int dz = z2 - z1;
                    // Guards the division below against a zero depth difference.
                    if (dz == 0 || z3 - z1 == 0) {
                        return;
                    }
                    int clipDz = nearPlaneDepth - z1;
                    // Fixed point with 8 fraction bits: the slope is scaled by 256, multiplied by
                    // the depth gap, then shifted back. For example, x1=0, z1=32, x2=100, z2=132
                    // and nearPlaneDepth 64 give (25600/100)*32>>8 = 32, so x2 becomes 32.
                    x2 = x1 + ((dx << 8) / dz * clipDz >> 8);
                    z2 = nearPlaneDepth;
                    z3 = nearPlaneDepth;
                }
                // If vertex 2 is still before the plane, the wall is dropped rather than clipped.
                if (z2 < nearPlaneDepth) {
                    return;
                }
                // For example, with projectionCenterX 120, focalLength 128, x1 64 and z1 256, the column
                // is 120 + 8192/256 = 152.
                int sx1 = projectionCenterX + x1 * focalLength / z1;
                int sy1 = projectionCenterY - y1 * focalLength / z1;
                int sx2 = projectionCenterX + x2 * focalLength / z2;
                int sy2 = projectionCenterY - y2 * focalLength / z2;
                int sy3 = projectionCenterY - y3 * focalLength / z3;
                int sy4 = projectionCenterY - y4 * focalLength / z1;
                int backFace;
                if (((backFace = options) & 1) != 0) {
                    backFace = 1;
                } else {
                    backFace = 0;
                }
                int flip;
                // Options bit 2 is forwarded as the last drawWallSpan argument.
                if (((flip = options) & 2) != 0) {
                    flip = 1;
                } else {
                    flip = 0;
                }
                // Screen order decides which face is drawn. A span whose start lies right of its
                // end is drawn only when options bit 1 is set, after swapping ends and heights. A
                // left-to-right span is drawn only when that bit is clear. Equal columns pass
                // either way.
                if (sx1 > sx2) {
                    if (backFace == 0) {
                        return;
                    }
                    int swap = sx1;
                    sx1 = sx2;
                    sx2 = swap;
                    swap = sy1;
                    sy1 = sy2;
                    sy2 = swap;
                    swap = sy3;
                    sy3 = sy4;
                    sy4 = swap;
                } else if (sx1 < sx2 && backFace != 0) {
                    return;
                }
                // Draws only when the span [sx1, sx2] reaches at least column 0 and starts before
                // column 240.
                if (sx2 >= 0 && sx1 < 240) {
                    if (GameConfig.countSpans) {
                        GameConfig.spanCount++;
                    }
                    // With spanShadingEnabled, the shade comes from computeBlendAmount at depth z1 -
                    // 512; otherwise it is 0.
                    if (GameConfig.spanShadingEnabled) {
                        GameConfig.spanRenderers[color & 65535].setShade(0 * 3 + computeBlendAmount(z1 - 512));
                    } else {
                        GameConfig.spanRenderers[color & 65535].setShade(0 * 3 + 0);
                    }
                    // The unsigned shift passes the top byte of color, followed by the left and
                    // right columns and the four projected heights.
                    GameConfig.spanRenderers[color & 65535].drawWallSpan(RenderUtil.graphics, color >>> 24, sx1, sx2, sy1, sy2, sy3, sy4, flip != 0 ? 1 : 0);
                }
            }
        } else if ((mode & 2) != 0) {
            if (GameConfig.spansEnabled) {
                if (z2 < nearPlaneDepth) {
                    return;
                }
                if (z1 < nearPlaneDepth) {
                    int dx = x1 - x2;
                    int dz = z2 - z1;
                    int dy = y1 - y2;
                    int clipDz = z2 - nearPlaneDepth;
                    z1 = nearPlaneDepth;
                    // x1 and y1 move by the same fraction clipDz/dz measured from vertex 2. For
                    // example, x2=0, z2=200, x1=100, z1=0 and nearPlaneDepth 50 give
                    // (25600/200)*150>>8 = 75.
                    x1 = x2 + ((dx << 8) / dz * clipDz >> 8);
                    y1 = y2 + ((dy << 8) / dz * clipDz >> 8);
                }
                int sx2 = projectionCenterX + x2 * focalLength / z2;
                int sy2 = projectionCenterY - y2 * focalLength / z2;
                int sx3 = projectionCenterX + x3 * focalLength / z3;
                int sy3 = projectionCenterY - y3 * focalLength / z3;
                int sx1 = projectionCenterX + x1 * focalLength / z1;
                int sy1 = projectionCenterY - y1 * focalLength / z1;
                // x4 has no depth of its own and is projected at z1, on the same row as vertex 1.
                int sx4 = projectionCenterX + x4 * focalLength / z1;
                int sy4 = projectionCenterY - y1 * focalLength / z1;
                int backFace;
                if (((backFace = options) & 1) != 0) {
                    backFace = 1;
                } else {
                    backFace = 0;
                }
                // A reversed column order is drawn only when options bit 1 is set; otherwise the
                // floor is skipped.
                if (sx3 > sx2) {
                    if (backFace == 0) {
                        return;
                    }
                    int swap = sx3;
                    sx3 = sx2;
                    sx2 = swap;
                    swap = sy3;
                    sy2 = sy3;
                    sy2 = swap;
                    swap = sx1;
                    sx1 = sx4;
                    sx4 = swap;
                    sy1 = sy4;
                }
                // Nothing is drawn unless row sy1 lies below row sy2 on screen.
                if (sy1 <= sy2) {
                    return;
                }
                if (GameConfig.countSpans) {
                    GameConfig.spanCount++;
                }
                int baseShade = 0 * 3 + 0;
                // Set on every floor draw: true only when the sprite index (low 16 bits of color)
                // is 5, otherwise cleared.
                if ((color & 65535) == 5) {
                    GameConfig.animStarted = true;
                } else {
                    GameConfig.animStarted = false;
                }
                // Two shade amounts are passed, taken at depths z1 + 512 and z1.
                GameConfig.spanRenderers[color & 65535].drawFloorSpan(RenderUtil.graphics, color >>> 24, sy2, sy1, sx3, sx4, sx1, sx2, baseShade + computeBlendAmount(z1 + 512), baseShade + computeBlendAmount(z1));
            }
        } else if ((mode & 4) != 0) {
            if (GameConfig.spansEnabled) {
                if (z2 < nearPlaneDepth) {
                    return;
                }
                if (z1 < nearPlaneDepth) {
                    int dx = x1 - x2;
                    int dz = z2 - z1;
                    int dy = y1 - y2;
                    int clipDz = z2 - nearPlaneDepth;
                    z1 = nearPlaneDepth;
                    x1 = x2 + ((dx << 8) / dz * clipDz >> 8);
                    y1 = y2 + ((dy << 8) / dz * clipDz >> 8);
                }
                int sx2 = projectionCenterX + x2 * focalLength / z2;
                int sy2 = projectionCenterY - y2 * focalLength / z2;
                int sx3 = projectionCenterX + x3 * focalLength / z3;
                int sy3 = projectionCenterY - y3 * focalLength / z3;
                int sx1 = projectionCenterX + x1 * focalLength / z1;
                int sy1 = projectionCenterY - y1 * focalLength / z1;
                int sx4 = projectionCenterX + x4 * focalLength / z1;
                int sy4 = projectionCenterY - y1 * focalLength / z1;
                int backFace;
                if (((backFace = options) & 1) != 0) {
                    backFace = 1;
                } else {
                    backFace = 0;
                }
                if (sx3 > sx2) {
                    if (backFace == 0) {

                        return;
                    }
                    int swap = sx3;
                    sx3 = sx2;
                    sx2 = swap;
                    swap = sy3;
                    sy2 = sy3;
                    sy2 = swap;
                    swap = sx1;
                    sx1 = sx4;
                    sx4 = swap;
                    sy1 = sy4;
                }
                if (sy1 <= sy2) {
                    return;
                }
                int farRight = sx2;
                int nearRight = sx1;
                int nearLeft = sx4;
                int farLeft = sx3;
                int nearY = sy1;
                int farY = sy2;
                int imageSet = color;
                if (nearY > farY) {
                    int leftDelta = nearLeft - farLeft;
                    int rightDelta = nearRight - farRight;
                    int rows;
                    // farY is first moved up two rows, so the loop starts two rows higher and
                    // covers two extra rows.
                    int rowsTwice = (rows = nearY - (farY -= 2)) << 1;
                    int leftDeltaTwice = leftDelta << 1;
                    int rightDeltaTwice = rightDelta << 1;
                    // one image row per screen line, scaled to the span width
                    for (int i = 0; i < rows; ++i) {
                        if (farY + i >= RenderUtil.screenHeight) {
                            break;
                        }
                        // The two edges are interpolated with rounding via (2*d*i + rows) /
                        // (2*rows). For example, d=10, rows=4 and i=1 give 24/8 = 3, the rounded
                        // value of 2.5.
                        int left = farLeft + (leftDeltaTwice * i + rows) / rowsTwice;
                        int right = farRight + (rightDeltaTwice * i + rows) / rowsTwice;
                        int sizeIndex;
                        // Image step is (width + 2 - 50) >> 2. A width of 98 picks step 12, and
                        // widths below 48 go negative, so that row is skipped.
                        if ((sizeIndex = right - left + 2 - 50 >> 2) < 0) {
                            continue;
                        }
                        if (sizeIndex >= 163) {
                            sizeIndex = 162;
                        }
                        // grid is indexed here by the whole color value, not its low bits. The
                        // left edge is moved so the image is centred on the span.
                        int imageX = left - (grid[imageSet][sizeIndex].image.getWidth() - (right - left) >> 1);
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, placing the image's top-left
                        // at (imageX, farY + i).
                        RenderUtil.drawImage(RenderUtil.graphics, grid[imageSet][sizeIndex], imageX, farY + i, 20, true);
                    }
                }
            }
        } else {
            // No mode bit set: filled triangle, drawn in the raw color and only while trianglesEnabled is
            // true.
            if ((mode & 8) == 0) {
                if (GameConfig.trianglesEnabled) {
                    RenderUtil.graphics.setColor(color);
                    // When two vertices lie before the plane, both slide along their edges toward
                    // the remaining vertex to depth nearPlaneDepth, leaving one smaller triangle.
                    if (z1 < nearPlaneDepth && z2 < nearPlaneDepth) {
                        int dx1 = x1 - x3;
                        int dx2 = x2 - x3;
                        int dz1 = z1 - z3;
                        int dz2 = z2 - z3;
                        int dy1 = y1 - y3;
                        int dy2 = y2 - y3;
                        int clipDz = nearPlaneDepth - z3;
                        x1 = x3 + ((dx1 << 8) / dz1 * clipDz >> 8);
                        x2 = x3 + ((dx2 << 8) / dz2 * clipDz >> 8);
                        y1 = y3 + ((dy1 << 8) / dz1 * clipDz >> 8);
                        y2 = y3 + ((dy2 << 8) / dz2 * clipDz >> 8);
                        z1 = nearPlaneDepth;
                        z2 = nearPlaneDepth;
                    } else if (z2 < nearPlaneDepth && z3 < nearPlaneDepth) {
                        int dx2 = x2 - x1;
                        int dx3 = x3 - x1;
                        int dz2 = z2 - z1;
                        int dz3 = z3 - z1;
                        int dy2 = y2 - y1;
                        int dy3 = y3 - y1;
                        int clipDz = nearPlaneDepth - z1;
                        x2 = x1 + ((dx2 << 8) / dz2 * clipDz >> 8);
                        x3 = x1 + ((dx3 << 8) / dz3 * clipDz >> 8);
                        y2 = y1 + ((dy2 << 8) / dz2 * clipDz >> 8);
                        y3 = y1 + ((dy3 << 8) / dz3 * clipDz >> 8);
                        z2 = nearPlaneDepth;
                        z3 = nearPlaneDepth;
                    } else if (z1 < nearPlaneDepth && z3 < nearPlaneDepth) {
                        int dx1 = x1 - x2;
                        int dx3 = x3 - x2;
                        int dz1 = z1 - z2;
                        int dz3 = z3 - z2;
                        int dy1 = y1 - y2;
                        int dy3 = y3 - y2;
                        int clipDz = nearPlaneDepth - z2;
                        x1 = x2 + ((dx1 << 8) / dz1 * clipDz >> 8);
                        x3 = x2 + ((dx3 << 8) / dz3 * clipDz >> 8);
                        y1 = y2 + ((dy1 << 8) / dz1 * clipDz >> 8);
                        y3 = y2 + ((dy3 << 8) / dz3 * clipDz >> 8);
                        z1 = nearPlaneDepth;
                        z3 = nearPlaneDepth;
                    } else {
                        // a single vertex behind the near plane: the visible part is drawn as two triangles
                        if (z1 < nearPlaneDepth) {
                            int dx2 = x2 - x1;
                            int dx3 = x3 - x1;
                            int dz2 = z2 - z1;
                            int dz3 = z3 - z1;
                            int dy2 = y2 - y1;
                            int dy3 = y3 - y1;
                            int clipDz = nearPlaneDepth - z1;
                            int cutX13 = x1;
                            int cutY13 = y1;
                            // cutX12/cutY12 is where edge 1-2 meets the plane, and cutX13/cutY13 becomes
                            // the crossing on edge 1-3. The quad (crossing12, v2, v3, crossing13)
                            // is split into two triangles.
                            int cutX12 = x1 + ((dx2 << 8) / dz2 * clipDz >> 8);
                            int cutY12 = y1 + ((dy2 << 8) / dz2 * clipDz >> 8);
                            // Crossing points lie exactly at depth nearPlaneDepth, so they are
                            // divided by it directly.
                            int cutSx12 = projectionCenterX + cutX12 * focalLength / nearPlaneDepth;
                            int cutSy12 = projectionCenterY - cutY12 * focalLength / nearPlaneDepth;
                            int sx2 = projectionCenterX + x2 * focalLength / z2;
                            int sy2 = projectionCenterY - y2 * focalLength / z2;
                            int sx3 = projectionCenterX + x3 * focalLength / z3;
                            int sy3 = projectionCenterY - y3 * focalLength / z3;
                            drawTriangle(cutSx12, cutSy12, sx2, sy2, sx3, sy3);
                            cutX13 += (dx3 << 8) / dz3 * clipDz >> 8;
                            cutY13 += (dy3 << 8) / dz3 * clipDz >> 8;
                            drawTriangle(cutSx12, cutSy12, sx3, sy3, projectionCenterX + cutX13 * focalLength / nearPlaneDepth, projectionCenterY - cutY13 * focalLength / nearPlaneDepth);
                            return;
                        }
                        if (z2 < nearPlaneDepth) {
                            int dx1 = x1 - x2;
                            int dx3 = x3 - x2;
                            int dz1 = z1 - z2;
                            int dz3 = z3 - z2;
                            int dy1 = y1 - y2;
                            int dy3 = y3 - y2;
                            int clipDz = nearPlaneDepth - z2;
                            int cutX21 = x2;
                            int cutY21 = y2;
                            int cutX23 = x2 + ((dx3 << 8) / dz3 * clipDz >> 8);
                            int cutY23 = y2 + ((dy3 << 8) / dz3 * clipDz >> 8);
                            int sx1 = projectionCenterX + x1 * focalLength / z1;
                            int sy1 = projectionCenterY - y1 * focalLength / z1;
                            int cutSx23 = projectionCenterX + cutX23 * focalLength / nearPlaneDepth;
                            int cutSy23 = projectionCenterY - cutY23 * focalLength / nearPlaneDepth;
                            drawTriangle(sx1, sy1, cutSx23, cutSy23, projectionCenterX + x3 * focalLength / z3, projectionCenterY - y3 * focalLength / z3);
                            cutX21 += (dx1 << 8) / dz1 * clipDz >> 8;
                            cutY21 += (dy1 << 8) / dz1 * clipDz >> 8;
                            drawTriangle(sx1, sy1, projectionCenterX + cutX21 * focalLength / nearPlaneDepth, projectionCenterY - cutY21 * focalLength / nearPlaneDepth, cutSx23, cutSy23);
                            return;
                        }
                        if (z3 < nearPlaneDepth) {
                            int dx1 = x1 - x3;
                            int dx2 = x2 - x3;
                            int dz1 = z1 - z3;
                            int dz2 = z2 - z3;
                            int dy1 = y1 - y3;
                            int dy2 = y2 - y3;
                            int clipDz = nearPlaneDepth - z3;
                            int cutX32 = x3;
                            int cutY32 = y3;
                            int cutX31 = x3 + ((dx1 << 8) / dz1 * clipDz >> 8);
                            int cutY31 = y3 + ((dy1 << 8) / dz1 * clipDz >> 8);
                            int sx1 = projectionCenterX + x1 * focalLength / z1;
                            int sy1 = projectionCenterY - y1 * focalLength / z1;
                            int sx2 = projectionCenterX + x2 * focalLength / z2;
                            int sy2 = projectionCenterY - y2 * focalLength / z2;
                            int cutSx31 = projectionCenterX + cutX31 * focalLength / nearPlaneDepth;
                            int cutSy31 = projectionCenterY - cutY31 * focalLength / nearPlaneDepth;
                            drawTriangle(sx1, sy1, sx2, sy2, cutSx31, cutSy31);
                            cutX32 += (dx2 << 8) / dz2 * clipDz >> 8;
                            cutY32 += (dy2 << 8) / dz2 * clipDz >> 8;
                            drawTriangle(cutSx31, cutSy31, sx2, sy2, projectionCenterX + cutX32 * focalLength / nearPlaneDepth, projectionCenterY - cutY32 * focalLength / nearPlaneDepth);
                            return;
                        }
                    }
                    // Reached when no vertex, or two vertices, were before the plane; all three
                    // now lie at or past it.
                    int sx1 = projectionCenterX + x1 * focalLength / z1;
                    int sy1 = projectionCenterY - y1 * focalLength / z1;
                    int sx2 = projectionCenterX + x2 * focalLength / z2;
                    int sy2 = projectionCenterY - y2 * focalLength / z2;
                    int sx3 = projectionCenterX + x3 * focalLength / z3;
                    int sy3 = projectionCenterY - y3 * focalLength / z3;
                    if (GameConfig.countTriangles) {
                        ++GameConfig.triangleCount;
                    }
                    drawTriangle(sx1, sy1, sx2, sy2, sx3, sy3);
                }
                // Ends the triangle path whether or not trianglesEnabled allowed drawing.
                return;
            }
            // Column-image path: it clips and culls the same way as the wall path, then draws one
            // scaled image per screen column.
            if (GameConfig.spansEnabled) {
                if (z1 < nearPlaneDepth) {
                    z1 = nearPlaneDepth;
                }
                if (z3 < nearPlaneDepth) {
                    int dx = x2 - x1;
                    int dz = z2 - z1;
                    if (dz == 0 || z3 - z1 == 0) {
                        return;
                    }
                    int clipDz = nearPlaneDepth - z1;
                    x2 = x1 + ((dx << 8) / dz * clipDz >> 8);
                    z2 = nearPlaneDepth;
                    z3 = nearPlaneDepth;
                }
                if (z2 < nearPlaneDepth) {
                    return;
                }
                int sx1 = projectionCenterX + x1 * focalLength / z1;
                int sy1 = projectionCenterY - y1 * focalLength / z1;
                int sx2 = projectionCenterX + x2 * focalLength / z2;
                int sy2 = projectionCenterY - y2 * focalLength / z2;
                int sy3 = projectionCenterY - y3 * focalLength / z3;
                int sy4 = projectionCenterY - y4 * focalLength / z1;
                int backFace;
                if (((backFace = options) & 1) != 0) {
                    backFace = 1;
                } else {
                    backFace = 0;
                }
                if (sx1 > sx2) {
                    if (backFace == 0) {
                        return;
                    }
                    int swap = sx1;
                    sx1 = sx2;
                    sx2 = swap;
                    swap = sy1;
                    sy1 = sy2;
                    sy2 = swap;
                    swap = sy3;
                    sy3 = sy4;
                    sy4 = swap;
                } else if (sx1 < sx2 && backFace != 0) {
                    return;
                }
                if (sx2 >= 0 && sx1 < 240) {
                    int bottomLeft = sy4;
                    int bottomRight = sy3;
                    int topRight = sy2;
                    int topLeft = sy1;
                    int right = sx2;
                    int left = sx1;
                    if (right > left) {
                        int topDelta = topRight - topLeft;
                        int bottomDelta = bottomRight - bottomLeft;
                        int columns;
                        int columnsTwice = (columns = right - left) << 1;
                        int topDeltaTwice = topDelta << 1;
                        int bottomDeltaTwice = bottomDelta << 1;
                        int column = 0;
                        // A span starting left of column 0 begins its loop at the first visible
                        // column instead of iterating off-screen columns.
                        if (left < 0) {
                            column = 0 - left;
                        }
                        // one image column per screen column, scaled to the span height
                        for (; column < columns; ++column) {
                            if (left + column >= RenderUtil.screenWidth) {
                                break;
                            }
                            // Interpolates the two rows at this column with the same rounding as
                            // the row path.
                            int top = topLeft + (topDeltaTwice * column + columns) / columnsTwice;
                            int bottom = bottomLeft + (bottomDeltaTwice * column + columns) / columnsTwice;
                            // Step is ((height + 1 - 20) >> 1) + 1. Height 39 gives 11, height 17
                            // gives 0, and height 16 gives -1, so that column is skipped.
                            int sizeIndex = bottom - top + 1 - 20 >> 1;
                            if (++sizeIndex < 0) {
                                continue;
                            }
                            if (sizeIndex >= 91) {
                                sizeIndex = 90;
                            }
                            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image's
                            // bottom-left sits on row bottom.
                            RenderUtil.drawImage(RenderUtil.graphics, buttons2[sizeIndex], left + column, bottom, 36, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Insertion sort of entries 1 through last inclusive by ascending key, moving the values
     * entries in step so pairs stay aligned. Entry 0 is never compared or moved. Only strictly
     * greater keys are swapped, so equal keys keep their order.
     */
    private static void sortByKey(int[] keys, int[] values, int first, int last) {
        for (int i = 1; i < last + 1; ++i) {
            for (int j = i; j > 1 && keys[j - 1] > keys[j]; --j) {
                swapEntries(keys, j, j - 1);
                swapEntries(values, j, j - 1);
            }
        }
    }

    private static void swapEntries(int[] array, int i, int j) {
        int swap = array[i];
        array[i] = array[j];
        array[j] = swap;
    }

    /**
     * Appends the crossing of segment (ax1,ay1)-(ax2,ay2) with segment (bx1,by1)-(bx2,by2), but
     * only when the second segment is vertical or horizontal; any other case adds nothing. The
     * point is kept only if it lies inside both segments' bounding boxes, bounds included.
     */
    private static void addLineIntersection(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        if (bx1 == bx2) {
            int denom;
            // Zero when the first segment is vertical or the second has zero length; no point is
            // added then.
            if ((denom = (ax1 - ax2) * (by1 - by2)) == 0) {
                return;
            }

            // Reduces algebraically to bx1, and iy is the first segment's y at that x, truncated
            // by integer division. For example, (0,0)-(10,10) against x=5 from y 0 to 8 gives denom
            // 80 and the point (5,5).
            int ix = -(ax1 - ax2) * bx1 * (by2 - by1) / denom;
            int iy = ((by1 - by2) * (ax1 * ay2 - ay1 * ax2) - (ay1 - ay2) * bx1 * (by2 - by1)) / denom;
            if (ix < Math.min(ax1, ax2) || ix > Math.max(ax1, ax2)) {
                return;
            }
            if (ix < Math.min(bx1, bx2) || ix > Math.max(bx1, bx2)) {
                return;
            }
            if (iy < Math.min(ay1, ay2) || iy > Math.max(ay1, ay2)) {
                return;
            }
            if (iy < Math.min(by1, by2) || iy > Math.max(by1, by2)) {
                return;
            }

            polygonXs[polygonPointCount] = ix;
            polygonYs[polygonPointCount] = iy;
            polygonPointCount++;

        } else if (by1 == by2) {
            int denom;
            if ((denom = -(ay1 - ay2) * (bx1 - bx2)) == 0) {
                return;
            }

            // Mirror of the vertical case: iy reduces to by1, and ix is the first segment's x at
            // that height.
            int ix = ((bx1 - bx2) * (ax1 * ay2 - ay1 * ax2) - (ax1 - ax2) * by1 * (bx1 - bx2)) / denom;
            int iy = -(ay1 - ay2) * by1 * (bx1 - bx2) / denom;
            if (ix < Math.min(ax1, ax2) || ix > Math.max(ax1, ax2)) {
                return;
            }
            if (ix < Math.min(bx1, bx2) || ix > Math.max(bx1, bx2)) {
                return;
            }
            if (iy < Math.min(ay1, ay2) || iy > Math.max(ay1, ay2)) {
                return;
            }
            if (iy < Math.min(by1, by2) || iy > Math.max(by1, by2)) {
                return;
            }

            polygonXs[polygonPointCount] = ix;
            polygonYs[polygonPointCount] = iy;
            polygonPointCount++;
        }
    }

    /**
     * Negative of the 2D cross product of (B - A) and (P - B), where A=(ax,ay), B=(bx,by) and
     * P=(px,py). Its sign tells which side of line AB P lies on, and it is zero when collinear.
     * For example, A=(0,0), B=(10,0) and P=(5,5) give -50.
     */
    private static int crossProduct(int ax, int ay, int bx, int by, int px, int py) {
        return (px - bx) * (by - ay) - (py - by) * (bx - ax);
    }

    /**
     * Adds (px,py) when all three edge tests share a sign, so either winding of the triangle
     * works. A zero test counts as non-negative, so a point on an edge is rejected when the other
     * tests are negative. For example, (2,2) in triangle (0,0), (10,0), (0,10) gives -20, -60 and
     * -20 and is added.
     */
    private static void addPointIfInside(int ax, int ay, int bx, int by, int cx, int cy, int px, int py) {
        boolean negAB = crossProduct(ax, ay, bx, by, px, py) < 0;
        boolean negBC = crossProduct(bx, by, cx, cy, px, py) < 0;
        boolean negCA = crossProduct(cx, cy, ax, ay, px, py) < 0;
        if (negAB != negBC || negBC != negCA || negCA != negAB) {
            return;
        }

        polygonXs[polygonPointCount] = px;
        polygonYs[polygonPointCount] = py;
        polygonPointCount++;
    }

    /**
     * Bounds are exclusive: points on the rectangle's border are not added. Parameter order is min
     * x, max x, min y, max y.
     */
    private static void addPointIfInRect(int minX, int maxX, int minY, int maxY, int x, int y) {
        if (x < maxX && x > minX && y < maxY && y > minY) {
            polygonXs[polygonPointCount] = x;
            polygonYs[polygonPointCount] = y;
            polygonPointCount++;
            return;
        }
    }

/*
 * Game-wide static state plus the routines that act on it: clipped triangle and rectangle filling
 * against the current graphics clip, colour and fixed-point arithmetic, spawn selection, and the
 * handlers for pickups, power-ups, boost mode and stage progress. Most run counters are held only
 * in encoded form, so every update decodes, changes the plain value and encodes it again through
 * the shared encodeShift/encodeMask key. Spawn choices and rewards read tuning, itemLevels
 * and itemSlots, which must be filled before these handlers run. Persisted settings are always
 * changed with storeIntField first and then saved with writeRecord(settingsRecordId).
 */
    static boolean flagActive;
    static int counterValue;
    static int timerValue;
    static int stageNumber;
    static GameImage[] images;
    static int targetIndex;
    static int stepValue;
    static boolean updatePending;
    private static int speedBonus;
    static int maxLevel;
    /**
     * passTutorialCheckpoint compares tutorialCheckpoints against tutorialCheckpointTargets[tutorialStep], so tutorialStep must stay below the
     * array length.
     */
    private static int[] tutorialCheckpointTargets;
    static boolean hintFlag;
    private static boolean targetHintPending;
    private static boolean stageHintPending;
    /**
     * Values 0, 1 and 2 pick screen 12's label text (ids 656 to 658) and the cell it enables (2 to
     * 4); any other value sets neither.
     */
    private static int tutorialStep;
    static int tutorialCheckpoints;
    private static int tutorialMessageIndex;
    private static int tutorialAdvanceDelay;
    private static boolean bonusUnlocked;
    /**
     * Key for encodeField/decodeField. Values already stored under one key decode to different
     * numbers if the shift or mask is changed afterwards.
     */
    private static int encodeShift;
    private static int encodeMask;
    private static Actor boostEffect;
    /**
     * Rows are tiers 0 to 3 chosen by pickLevelEntry, and columns are indexed by entryCursor,
     * which stays below entryCount.
     */
    private static int[][] entryTable;
    /**
     * At least four entries are read. A negative threshold switches its tier off.
     */
    private static int[] entryThresholds;
    /**
     * Indexed by pickup type in pickupCoin; each value drives coins, timers, target progress and
     * score.
     */
    static final int[] pickupValues = {1, 5, 1};
    /**
     * Milliseconds: the start methods set these timers from item stats given in seconds times
     * 1000. While either timer is above zero, chooseSpawnType offers no new power-up.
     */
    static int firstPowerUpTimer;
    static int secondPowerUpTimer;
    private static int entryCursor;
    private static int lastEntryKey;
    private static int comboTimer;
    static boolean optionEnabled;
    static boolean extraEnabled;
    static boolean effectsEnabled;
    private static int loopSoundHandle;
    private static int encodedBaseValue;
    private static int encodedRunBonus;
    private static int encodedCoinValue;
    private static int encodedRunTime;
    private static int encodedLevelScore;
    private static int encodedRunScore;
    private static int encodedRunDistance;
    private static int encodedRunCoins;
    private static int encodedBoostMeter;
    public static int runCounter;
    public static int tokenSpawnCounter;
    public static int multiplier;
    private static int encodedRunCombo;
    private static int encodedRunPickups;
    private static int firstPowerUpRunUses;
    private static int secondPowerUpRunUses;
    private static int thirdPowerUpRunUses;
    public static int counterTotal;
    private static int boostCount;
    /**
     * chooseSpawnType only offers spawn type 26 while this is -1.
     */
    private static int activeEventId;
    /**
     * Ranges from 0 to 3. advanceStage increments it, and chooseSpawnType picks token type 8, 9 or
     * 10 from its current value.
     */
    private static int collectedTokens;
    private static int settingsRecordId;
    private static int coinValueBonus;
    /**
     * Stored encoded and decoded before display on screen 29.
     */
    private static int encodedTotalCoins;
    private static int firstPowerUpTotalUses;
    private static int secondPowerUpTotalUses;
    private static int thirdPowerUpTotalUses;

    // Clips the triangle against the current clip rectangle and fills the remaining polygon.
    static void drawTriangle(int v1x, int v1y, int v2x, int v2y, int v3x, int v3y) {
        // Clip bounds are half-open: right and bottom are the first coordinates outside the clip.
        int top;
        int bottom = (top = RenderUtil.getClipY(RenderUtil.graphics, true))
                + RenderUtil.getClipHeight(RenderUtil.graphics, true);
        int left;
        int right = (left = RenderUtil.getClipX(RenderUtil.graphics, true))
                + RenderUtil.getClipWidth(RenderUtil.graphics, true);
        int minY = Math.min(v1y, Math.min(v2y, v3y));
        int maxY = Math.max(v1y, Math.max(v2y, v3y));
        int minX = Math.min(v1x, Math.min(v2x, v3x));
        int maxX = Math.max(v1x, Math.max(v2x, v3x));
        // Trivial reject when the bounding box lies fully outside the clip. A box that only
        // touches an edge is also skipped.
        if (maxX <= left) return;
        if (minX >= right) return;
        if (maxY <= top) return;
        if (minY >= bottom) return;
        polygonPointCount = 0;
        addPointIfInRect(left, right, top, bottom, v1x, v1y);
        addPointIfInRect(left, right, top, bottom, v2x, v2y);
        addPointIfInRect(left, right, top, bottom, v3x, v3y);
        // All three vertices were inside, so the triangle is drawn unchanged.
        if (polygonPointCount == 3) {
            RenderUtil.fillTriangle(RenderUtil.graphics, polygonXs[0], polygonYs[0], polygonXs[1],
                    polygonYs[1], polygonXs[2], polygonYs[2], true);
            return;
        }
        // Each triangle edge is intersected with the four clip edges in turn (left, bottom, right,
        // top). The clip corners that lie inside the triangle are added afterwards, so the buffer
        // holds the vertices of the clipped convex polygon.
        addLineIntersection(v1x, v1y, v2x, v2y, left, top, left, bottom);
        addLineIntersection(v1x, v1y, v2x, v2y, left, bottom, right, bottom);
        addLineIntersection(v1x, v1y, v2x, v2y, right, bottom, right, top);
        addLineIntersection(v1x, v1y, v2x, v2y, right, top, left, top);
        addLineIntersection(v2x, v2y, v3x, v3y, left, top, left, bottom);
        addLineIntersection(v2x, v2y, v3x, v3y, left, bottom, right, bottom);
        addLineIntersection(v2x, v2y, v3x, v3y, right, bottom, right, top);
        addLineIntersection(v2x, v2y, v3x, v3y, right, top, left, top);
        addLineIntersection(v3x, v3y, v1x, v1y, left, top, left, bottom);
        addLineIntersection(v3x, v3y, v1x, v1y, left, bottom, right, bottom);
        addLineIntersection(v3x, v3y, v1x, v1y, right, bottom, right, top);
        addLineIntersection(v3x, v3y, v1x, v1y, right, top, left, top);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, left, top);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, left, bottom);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, right, bottom);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, right, top);
        // Exactly three points remain after clipping, so one fill is enough.
        if (polygonPointCount == 3) {
            RenderUtil.fillTriangle(RenderUtil.graphics, polygonXs[0], polygonYs[0], polygonXs[1],
                    polygonYs[1], polygonXs[2], polygonYs[2], true);
            return;
        }
        if (polygonPointCount > 3) {
            // Strict comparisons keep the first index on ties, so leftIndex and rightIndex differ
            // whenever the X range is not zero.
            int pointMinX = Integer.MAX_VALUE;
            int pointMaxX = Integer.MIN_VALUE;
            int leftIndex = -1;
            int rightIndex = -1;
            for (int index = 0; index < polygonPointCount; index++) {
                if (polygonXs[index] > pointMaxX) {
                    pointMaxX = polygonXs[index];
                    rightIndex = index;
                }
                if (polygonXs[index] < pointMinX) {
                    pointMinX = polygonXs[index];
                    leftIndex = index;
                }
            }
            if (pointMaxX == pointMinX) {
                // All points share one column: draw a vertical line.
                int pointMinY = Integer.MAX_VALUE;
                int pointMaxY = Integer.MIN_VALUE;
                for (int index = 0; index < polygonPointCount; index++) {
                    if (polygonYs[index] > pointMaxY) {
                        pointMaxY = polygonYs[index];
                    }
                    if (polygonYs[index] < pointMinY) {
                        pointMinY = polygonYs[index];
                    }
                }
                RenderUtil.drawLine(RenderUtil.graphics, pointMinX, pointMinY, pointMaxX, pointMaxY, true);
                return;
            }
            // Split the points by the line from the leftmost to the rightmost point.
            int[] upperX = new int[polygonPointCount];
            int[] upperY = new int[polygonPointCount];
            int upperCount = 0;
            int[] lowerX = new int[polygonPointCount];
            int[] lowerY = new int[polygonPointCount];
            int lowerCount = 0;
            lowerX[0] = polygonXs[leftIndex];
            lowerY[0] = polygonYs[leftIndex];
            lowerCount++;
            upperX[0] = polygonXs[leftIndex];
            upperY[0] = polygonYs[leftIndex];
            upperCount++;
            // Coordinates are in 8.8 fixed point. deltaX cannot be zero here because a zero X
            // range returned above. The slope is computed at twice the precision, incremented and
            // halved to round. For example, left (0,0) and right (3,1) give 131072/768 = 170, plus
            // 1, shifted right to 85, which is about 1/3 in 8.8.
            int deltaY = (polygonYs[rightIndex] << 8) - (polygonYs[leftIndex] << 8);
            int deltaX = (polygonXs[rightIndex] << 8) - (polygonXs[leftIndex] << 8);
            int slope = (int) (((long) deltaY << 8 << 1) / deltaX + 1L) >> 1;
            int originX = polygonXs[leftIndex] << 8;
            for (int index = 0; index < polygonPointCount; index++) {
                if (index != leftIndex && index != rightIndex) {
                    int offsetX = (polygonXs[index] << 8) - originX;
                    // lineY is the chord's Y at this point's X, rounded by adding 128 before the
                    // shift. Continuing the example, a point at x=1 gives offsetX 256, and
                    // 256*85+128 >> 8 = 85, so (1,0) goes to the upper chain and (1,1) to the
                    // lower chain.
                    int lineY = (int) ((long) offsetX * slope + 128 >> 8) + (polygonYs[leftIndex] << 8);
                    int pointY = polygonYs[index] << 8;
                    // A point lying exactly on the chord (pointY equal to lineY) joins neither
                    // chain.
                    if (pointY < lineY) {
                        upperX[upperCount] = polygonXs[index];
                        upperY[upperCount] = polygonYs[index];
                        upperCount++;
                    }
                    if (pointY > lineY) {
                        lowerX[lowerCount] = polygonXs[index];
                        lowerY[lowerCount] = polygonYs[index];
                        lowerCount++;
                    }
                }
            }
            // Both chains start at the leftmost point and end at the rightmost, so each holds at
            // least two points. A chain of exactly two adds no fill.
            lowerX[lowerCount] = polygonXs[rightIndex];
            lowerY[lowerCount] = polygonYs[rightIndex];
            lowerCount++;
            upperX[upperCount] = polygonXs[rightIndex];
            upperY[upperCount] = polygonYs[rightIndex];
            upperCount++;
            boolean lowerDrawn = false;
            boolean upperDrawn = false;
            if (lowerCount == 3) {
                RenderUtil.fillTriangle(RenderUtil.graphics, lowerX[0], lowerY[0], lowerX[1], lowerY[1],
                        lowerX[2], lowerY[2], true);
                lowerDrawn = true;
            }
            if (upperCount == 3) {
                RenderUtil.fillTriangle(RenderUtil.graphics, upperX[0], upperY[0], upperX[1], upperY[1],
                        upperX[2], upperY[2], true);
                upperDrawn = true;
            }
            // Chains longer than three are ordered from index 1 with sortByKey and then drawn as
            // a fan from the leftmost point at index 0. For example, four points give triangles
            // (0,1,2) and (0,2,3).
            if (!lowerDrawn && lowerCount > 3) {
                sortByKey(lowerX, lowerY, 1, lowerCount - 1);
                for (int index = 1; index < lowerCount - 1; index++) {
                    RenderUtil.fillTriangle(RenderUtil.graphics, lowerX[0], lowerY[0], lowerX[index], lowerY[index],
                            lowerX[index + 1], lowerY[index + 1], true);
                }
            }
            if (!upperDrawn && upperCount > 3) {
                sortByKey(upperX, upperY, 1, upperCount - 1);
                for (int index = 1; index < upperCount - 1; index++) {
                    RenderUtil.fillTriangle(RenderUtil.graphics, upperX[0], upperY[0], upperX[index], upperY[index],
                            upperX[index + 1], upperY[index + 1], true);
                }
            }
        }
    }

    /**
     * Turns all three hint flags back on and saves them as 1 or 0 under their keys. The record is
     * written only after all three values are set.
     */
    private static void resetFlags() {
        hintFlag = true;
        targetHintPending = true;
        stageHintPending = true;
        storeIntField(hintFlagKey, hintFlag ? 1 : 0);
        storeIntField(targetHintKey, targetHintPending ? 1 : 0);
        storeIntField(stageHintKey, stageHintPending ? 1 : 0);
        writeRecord(settingsRecordId);
    }

    /**
     * Shows the stage message, flushes slot 0 and pendingSlot, then clears stageHintPending and
     * saves it, in the same steps pickupCoin uses for the target hint.
     */
    private static void resetStage() {
        enqueueMessageWithTitle(6, getStringAt(788, 0), 6, getStringAt(655, 0));
        stopCurrentIfValid(0);
        stopCurrentIfValid(pendingSlot);
        queueSound(38, false);
        stageHintPending = false;
        storeIntField(stageHintKey, stageHintPending ? 1 : 0);
        writeRecord(settingsRecordId);
    }

    /**
     * A message is spawned only in phases 0 and 1. tutorialMessageIndex cycles from 0 to 4, so string
     * ids 660 to 664 are used in turn.
     */
    static void passTutorialCheckpoint(int tick) {
        if (tutorialStep == 0 || tutorialStep == 1) {
            spawnEntity(getStringAt(660 + tutorialMessageIndex, 0), 2000, 0, 240, 400, 0, -30, effectFont, 0);
            queueSound(41, false);
            tutorialMessageIndex = (tutorialMessageIndex + 1) % 5;
            activateSlotWithIndex(46, false, false, 0);
        }
        tutorialCheckpoints++;
        setTextVisible(12, 1, false);
        // Once the phase threshold is reached, the delay is 750 on the last phase and 1500
        // otherwise. For example, with three thresholds and tutorialStep 2, 2+1 >= 3 gives 750.
        if (tutorialCheckpoints >= tutorialCheckpointTargets[tutorialStep]) {
            tutorialAdvanceDelay = tutorialStep + 1 >= tutorialCheckpointTargets.length ? 750 : 1500;
        }
        queueSound(41, false);
    }

    /**
     * Counts the items whose next level is affordable. A level from -1 to 3 makes level+1 a valid
     * row from 0 to 4; for example, an unowned item (-1) is checked against its row 0 cost. The
     * wallet is decoded fresh for each comparison.
     */
    private static int countReadyItems() {
        int count = 0;
        for (int i = 0; i < itemLevels.length; ++i) {
            if (itemLevels[i] >= -1 && itemLevels[i] < 4
                    && decodeField(scoreCurrent) >= itemSlots[i][itemLevels[i] + 1][isNotBusy() ? 1 : 0]) {
                ++count;
            }
        }
        return count;
    }

    // Values kept in memory are bit-rotated and xor-masked.
    static int encodeField(int value) {
        // Rotates left by encodeShift and then applies the XOR mask; decodeField undoes the steps
        // in reverse order. Java masks shift counts to five bits, so a shift of 0 makes both
        // halves of the OR equal and the rotation leaves the value unchanged.
        int rotated = value << encodeShift | value >>> 32 - encodeShift;
        return rotated ^ encodeMask;
    }

    static int decodeField(int value) {
        int unmasked = value ^ encodeMask;
        return unmasked >>> encodeShift | unmasked << 32 - encodeShift;
    }

    private static long encodeLong(long value) {
        // Each 32-bit half is encoded on its own. Masking the low half with 0xFFFFFFFFL stops sign
        // extension from overwriting the high word.
        int low = (int) value;
        int high = (int) (value >> 32);
        int encodedLow = encodeField(low);
        return (long) encodeField(high) << 32 | encodedLow & 0xFFFFFFFFL;
    }

    private static long decodeLong(long value) {
        int low = (int) value;
        int high = (int) (value >> 32);
        int decodedLow = decodeField(low);
        return (long) decodeField(high) << 32 | decodedLow & 0xFFFFFFFFL;
    }

    /**
     * Converts milliseconds to seconds in 8.8 fixed point. For example, 500 gives 128000/1000 =
     * 128, which is 0.5. The shift overflows from 2^23 milliseconds upward.
     */
    static int toFixedFromMilli(int millis) {
        return (millis << 8) / 1000;
    }

    /**
     * Converts km/h to m/s in 8.8 fixed point by multiplying by 10/36. For example, 36 gives
     * 9216*10/36 = 2560, which is 10.0.
     */
    static int toFixedFromKph(int kph) {
        return (kph << 8) * 10 / 36;
    }

    /**
     * The result is the value shifted left by one, so 7 gives 14 and negative values stay
     * negative.
     */
    static int doubled(int value, int lower, int upper) {
        return value << 1;
    }

    /**
     * Uses integer division that truncates toward zero, so 5, 3 and 2 give 7. A zero divisor
     * throws ArithmeticException, and the product can overflow before the division.
     */
    static final int scaledProportion(int offset, int value, int scale, int divisor, boolean rounded) {
        return 0 + value * scale / divisor;
    }

    /**
     * alpha is the weight of colorA out of 256. Values at or below 0 return colorB and values at
     * or above 256 return colorA. The result is always opaque because the top byte is preset.
     */
    static final int blendColor(int colorA, int colorB, int alpha) {
        int channelMask = 16711680;
        int result = -16777216;
        if (alpha <= 0) {
            return colorB;
        }
        if (alpha >= 256) {
            return colorA;
        }
        // Blends red, green and blue with the masks 0xFF0000, 0xFF00 and 0xFF. For example, red
        // 255 against red 0 at alpha 128 gives 0x7F800000 >> 8 = 0x7F8000, masked to 0x7F0000. A
        // red sum can reach the sign bit, but the arithmetic shift followed by the channel mask
        // still leaves the right byte.
        for (; channelMask > 0; channelMask >>= 8) {
            result |= (colorA & channelMask) * alpha + (colorB & channelMask) * (256 - alpha) >> 8 & channelMask;
        }
        return result;
    }

    static void clipFromOrigin(int x, int y, int width, int height) {
        // Sets the clip to a rectangle of the given size anchored at 0,0; x and y are not read.
        RenderUtil.resetClip(RenderUtil.graphics, 0, 0, width, height, true);
    }

    static void fillClippedRect(int x, int y, int width, int height) {
        int clipLeft;
        final int clipRight = (clipLeft = RenderUtil.getClipX(RenderUtil.graphics, true))
                + RenderUtil.getClipWidth(RenderUtil.graphics, true);
        int clipTop;
        final int clipBottom = (clipTop = RenderUtil.getClipY(RenderUtil.graphics, true))
                + RenderUtil.getClipHeight(RenderUtil.graphics, true);
        // Empty or negative sizes draw nothing. Otherwise the rectangle is trimmed to the clip on
        // each side, so a clip of 0 to 100 with x 90 and width 20 fills width 10.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (x >= clipRight || x + width < clipLeft || y >= clipBottom || y + height < clipTop) {
            return;
        }
        if (x < clipLeft) {
            final int cutWidth = clipLeft - x;
            x += cutWidth;
            width -= cutWidth;
        }
        if (x + width >= clipRight) {
            width -= x + width - clipRight;
        }
        if (y < clipTop) {
            final int cutHeight = clipTop - y;
            y += cutHeight;
            height -= cutHeight;
        }
        if (y + height >= clipBottom) {
            height -= y + height - clipBottom;
        }
        RenderUtil.fillRect(RenderUtil.graphics, x, y, width, height, true);
    }

    /**
     * Each zero is stored through encodeField so that decodeField reads it back as 0. The coin
     * value starts equal to the base value, which is row 6 plus tierCurrent, plus row 71 in
     * mode 1.
     */
    private static void resetCounters() {
        encodedRunScore = encodeField(0);
        bankedRunCoins = encodeField(0);
        encodedRunDistance = encodeField(0);
        encodedRunTime = encodeField(0);
        encodedRunPickups = encodeField(0);
        encodedRunCombo = encodeField(0);
        encodedBaseValue = encodeField(tuning[6][0] + tierCurrent);
        if (gameMode == 1) {
            encodedBaseValue = encodeField(decodeField(encodedBaseValue) + tuning[71][0]);
        }
        // Both fields use the same key, so the encoded int can be copied directly.
        encodedCoinValue = encodedBaseValue;
        pendingCoins = encodeField(0);
        bonusPoints = 0;
        encodedBoostMeter = encodeField(0);
    }

    /**
     * The cursor advances, wrapping at entryCount, only when the key differs from the last call,
     * so repeated calls with one key return the same column.
     */
    static int pickLevelEntry(int key) {
        if (lastEntryKey != key) {
            lastEntryKey = key;
            if (++entryCursor >= entryCount) {
                entryCursor = 0;
            }
        }
        // The tier is the highest index whose non-negative threshold the decoded level score
        // meets. For example, a score of 500 with thresholds {0, 300, 1000, -1} gives tier 1.
        int tier = 0;
        for (int index = 0; index <= 3; ++index) {
            if (decodeField(encodedLevelScore) >= entryThresholds[index] && entryThresholds[index] >= 0) {
                tier = index;
            }
        }
        return entryTable[tier][entryCursor];
    }

    /**
     * Rows 14 to 17 are stacked into cumulative bands over one roll, and 27 is the fallback. For
     * example, 10, 5, 5 and 2 place 8 in the power-up band, 12 in the token band, 18 in the event
     * band and 21 in the rare band, while 30 gives 27. A roll in the token band that fails
     * eligibility falls into the event band as long as row 16 is not negative.
     */
    static int chooseSpawnType() {
        final int roll = RenderUtil.randomInt(0, 100);
        int powerUpThreshold;
        if ((powerUpThreshold = 0 + tuning[14][0]) >= roll) {
            boolean powerUpActive;
            if (firstPowerUpTimer > 0 || secondPowerUpTimer > 0) {
                powerUpActive = true;
            } else {
                powerUpActive = false;
            }

            if (!powerUpActive) {
                final Renderer mainRenderer = renderers[0];
                boolean hasPowerUpCommand = false;

                // The scan stops at the first null command, and any command of type 5, 6, 7 or 11
                // blocks a new power-up.
                for (int index = 0; index < mainRenderer.commands.length
                        && mainRenderer.commands[index] != null; ++index) {
                    int commandType = mainRenderer.commands[index][0];
                    if (commandType == 5 || commandType == 6 || commandType == 7 || commandType == 11) {
                        hasPowerUpCommand = true;
                        break;
                    }
                }

                if (hasPowerUpCommand) {
                    return 27;
                }

                // Slots for unowned items keep 27, so owning fewer items makes a power-up less
                // likely.
                final int[] choices = {27, 27, 27};
                if (itemLevels[0] > -1) {
                    choices[0] = 5;
                }

                if (itemLevels[2] > -1) {
                    choices[1] = 6;
                }

                if (itemLevels[3] > -1) {
                    choices[2] = 7;
                }

                return choices[RenderUtil.randomInt(0, 3)];
            } else {
                return 27;
            }
        } else {
            int tokenThreshold = powerUpThreshold + tuning[15][0];
            // Tokens arrive in order as types 8, 9 and 10, at most three per count.
            // tokenSpawnCounter is reset on each token spawn.
            if (collectedTokens < 3 && tokenSpawnCounter >= tuning[29][0] && tokenThreshold >= roll) {
                tokenSpawnCounter = 0;
                switch (collectedTokens) {
                    case 0:
                        return 8;
                    case 1:
                        return 9;
                    case 2:
                        return 10;
                    default:
                        return 27;
                }
            } else {
                int eventThreshold = tokenThreshold + tuning[16][0];
                if (eventThreshold >= roll) {
                    boolean itemAvailable = false;

                    for (int attempt = 1; attempt <= 1; ++attempt) {
                        if (isItemAvailable(1)) {
                            itemAvailable = true;
                            break;
                        }
                    }

                    if (activeEventId == -1 && itemAvailable) {
                        return 26;
                    } else {
                        return 27;
                    }
                } else {
                    int rareThreshold = eventThreshold + tuning[17][0];
                    if (rareThreshold >= roll) {
                        if (itemLevels[5] > -1) {
                            return 11;
                        } else {
                            return 27;
                        }
                    } else {
                        return 27;
                    }
                }
            }
        }
    }

    /**
     * Runs the full effects path; only setBoostState's skipEffects flag can suppress it.
     */
    public static void setBoostActive(boolean running) {
        setBoostState(running, false);
    }

    /**
     * Starting adds getBoostMultiplierBonus to the multiplier and stopping subtracts it again, so
     * itemLevels[1] must not change between the two calls or the multiplier drifts. speedBonus and
     * boostActive are updated even when effects are skipped.
     */
    private static void setBoostState(boolean active, boolean skipEffects) {
        if (active) {
            if (!skipEffects) {
                boostCount++;
                totalBoosts++;
                incrementMissions(14);
                incrementGoals(14);
                changeMultiplierBonus(getBoostMultiplierBonus(-1));
                spawnEntityFull("x" + getRunMultiplier(), 4000, 0, 240, 400, 0, -30,
                        effectFont, 0, sprites[2], 89, -1, 0, null, -1, -1, -1, -1000);
                queueSound(33, false);
                loopSoundHandle = queueSound(45, true);
                setLayoutValue(16, 12, 8, 0);
                boostEffect = Actor.createTimedActor(0, 0, -10, 44, 51, 1, 0, 100000, true);
            }
            speedBonus = 18;
        } else {
            if (!skipEffects) {
                changeMultiplierBonus(-getBoostMultiplierBonus(-1));
                stopCurrent();
                queueSound(34, false);
                loopSoundHandle = -1;
                setLayoutValue(16, 12, 8, 4);
                if (boostEffect != null) {
                    boostEffect.unlink();
                }
            }
            speedBonus = 0;
        }
        boostActive = active;
    }

    /**
     * An unowned shield (-1) falls back to tuning row 84. Otherwise the duration is stat 2 of its
     * current level.
     */
    private static int getBoostMultiplierBonus(int index) {
        int level;
        int duration;
        if ((level = itemLevels[1]) == -1) {
            duration = tuning[84][0];
        } else {
            duration = itemSlots[1][level][2];
        }
        return duration;
    }

    /**
     * Uses exact equality. pickupCoin clamps progress to the target, so once the target is reached
     * the two values are equal.
     */
    public static boolean isBoostMeterFull() {
        return decodeField(encodedBoostMeter) == tuning[11][0];
    }

    public static void pickupCoin(int pickupType) {
        // Coins are doubled when shouldDoubleReward holds, while timers, slot frame and delta
        // always get the plain pickup value.
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? 2 * pickupValues[pickupType] : pickupValues[pickupType]));
        storeIntField(8, encodedTotalCoins);
        addRunCoins(pickupValues[pickupType]);
        addToMissions(1, pickupValues[pickupType]);
        addGoalProgress(1, pickupValues[pickupType]);
        boolean wasReached;
        // wasReached is taken before progress grows, so the save and action 36 below fire only on
        // the pickup that crosses the target.
        if (decodeField(encodedBoostMeter) >= tuning[11][0]) {
            wasReached = true;
        } else {
            wasReached = false;
        }

        // While boostActive, progress grows by the pickup value times tuning row 12; otherwise it
        // grows by the plain value, and the one-time target hint may be shown.
        if (boostActive) {
            encodedBoostMeter = encodeField(decodeField(encodedBoostMeter)
                    + pickupValues[pickupType] * tuning[12][0]);
        } else {
            encodedBoostMeter = encodeField(decodeField(encodedBoostMeter) + pickupValues[pickupType]);
            if (targetHintPending && decodeField(encodedBoostMeter) >= tuning[11][0]) {
                enqueueMessageWithTitle(5, getStringAt(654, 0), 6, getStringAt(7, 0));
                stopCurrentIfValid(0);
                stopCurrentIfValid(pendingSlot);
                queueSound(38, false);
                targetHintPending = false;
                storeIntField(targetHintKey, targetHintPending ? 1 : 0);
                writeRecord(settingsRecordId);
            }
        }

        if (decodeField(encodedBoostMeter) >= tuning[11][0] && !wasReached) {
            stopCurrent();
            queueSound(36, false);
        }

        // Clamp example: a target of 100 with progress 95 and a pickup worth 10 reaches 105, fires
        // the crossing actions and is stored as 100.
        if (decodeField(encodedBoostMeter) > tuning[11][0]) {
            encodedBoostMeter = encodeField(tuning[11][0]);
        }

        addRunScore(decodeField(encodedCoinValue) * pickupValues[pickupType]);
        bonusPoints = bonusPoints + 100;
        new EffectThread().start();
        // Each pickup restarts the combo timer from tuning row 47 and adds one to the combo shown
        // in slot 3.
        coinComboTimer = tuning[47][0];
        coinCombo = coinCombo + 1;
        bestCombo = Math.max(bestCombo, coinCombo);
        applyGoalProgress(3, coinCombo, false, true);
    }

    /** Adds amount to the run's coins, banked at its end; the HUD count eases toward them. */
    static void addRunCoins(int amount) {
        coins = encodeField(decodeField(coins) + amount);
        transitionTimer = 500;
        addPendingCoins(amount);
    }

    /** Adds points to the run's score; the HUD score eases toward it. */
    static void addRunScore(int points) {
        addToScore(points);
        transitionTimer = 500;
    }

    public static void pickupFirstPowerUp() {
        firstPowerUpRunUses++;
        firstPowerUpTotalUses++;
        countPowerUpPickup(1);
        incrementMissions(2);
        incrementGoals(2);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
        // itemLevels[0] must be at least 0 here because it indexes itemSlots. Game mode 0 adds the
        // seconds from tuning row 70.
        firstPowerUpTimer = itemSlots[0][itemLevels[0]][2] * 1000;
        if (gameMode == 0) {
            firstPowerUpTimer += tuning[70][0] * 1000;
        }
        showPickupIcon(0);
        Actor.createTimedActor(0, 0, -10, 46, 2, 1, 0, 1000, true);
        queueSound(31, false);
    }

    public static void pickupSecondPowerUp() {
        secondPowerUpRunUses++;
        secondPowerUpTotalUses++;
        countPowerUpPickup(1);
        incrementMissions(2);
        incrementGoals(2);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
        // Requires itemLevels[2] to be at least 0. The timer is the level's stat 2 in seconds,
        // converted to milliseconds.
        secondPowerUpTimer = itemSlots[2][itemLevels[2]][2] * 1000;
        renderers[0].turnCoins(true);
        showPickupIcon(1);
        queueSound(31, false);
    }

    public static void pickupThirdPowerUp() {
        thirdPowerUpRunUses++;
        thirdPowerUpTotalUses++;
        countPowerUpPickup(1);
        // Requires itemLevels[3] to be at least 0. Coins get the reward doubled when
        // shouldDoubleReward holds, while timers get the plain reward.
        final int reward = itemSlots[3][itemLevels[3]][2];
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? reward * 2 : reward));
        storeIntField(8, encodedTotalCoins);
        incrementMissions(2);
        incrementGoals(2);
        addToMissions(1, reward);
        addGoalProgress(1, reward);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
        addRunCoins(itemSlots[3][itemLevels[3]][2]);
        bonusPoints = bonusPoints + 100;
        showPickupIcon(2);
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        queueSound(39, false);
        (leftCursor = Cursor.create(10, 2000, 500, player.screenX,
                player.screenY - spriteHeight / 6, 1, 1,
                -(800 << 8), 800 << 8, -(800 << 8), 800 << 8,
                0, 0, -1, -1, 8)).play();
    }

    public static void startBonusStage() {
        countPowerUpPickup(1);
        // Same reward flow as pickupThirdPowerUp, but the amount comes from tuning row 83 and no use
        // counter is increased.
        int reward = tuning[83][0];
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? reward * 2 : reward));
        storeIntField(8, encodedTotalCoins);
        addToMissions(1, reward);
        addGoalProgress(1, reward);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
        addRunCoins(tuning[83][0]);
        bonusPoints = bonusPoints + 100;
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        queueSound(18, false);
        (leftCursor = Cursor.create(10, 2000, 500, player.screenX,
                player.screenY - spriteHeight / 6, 1, 1,
                -(800 << 8), 800 << 8, -(800 << 8), 800 << 8,
                0, 0, -1, -1, 8)).play();
    }

    public static void advanceStage() {
        // Token counts 0 to 2 map to stage indices 5 to 7. The third token adds row 99 or row 28
        // to the bonus total, depending on isNotBusy, and saves the current time from Date.getTime
        // as epoch milliseconds. When all three tokens are already collected, only the effects
        // below run.
        if (collectedTokens < 3) {
            showPickupIcon(5 + collectedTokens);
            if (++collectedTokens == 3) {
                incrementMissions(23);
                incrementGoals(23);
                cashAmount = encodeField(decodeField(cashAmount)
                        + tuning[isNotBusy() ? 99 : 28][0]);
                storeIntField(10, cashAmount);
                bonusUnlocked = true;
                final long time = new Date().getTime();
                writeLong(trialStartOffset, time);
            }
            // The token count is stored under cursor key 188 before the record is written, so the
            // saved record includes it.
            storeIntField(188, collectedTokens);
            saveAllGoalProgress();
            writeRecord(settingsRecordId);
        }
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        queueSound(31, false);
        countPowerUpPickup(1);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
    }

    public static void pickupBonusGame() {
        incrementMissions(2);
        incrementGoals(2);
        // Bonus mode is started before the stage index is set to 3.
        startBonusGame();
        showPickupIcon(3);
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        queueSound(44, false);
        countPowerUpPickup(1);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
    }

/**
 * Holds the game session's state in static fields and handles game events such as retention
 * rewards, level wins and losses, score updates, bonus games and the end of a run. Most event
 * handlers follow the same order: bump counters, call incrementMissions and incrementGoals with one event id,
 * refresh slots, restore settings, then spawn a timed actor or call queueSound. Scores,
 * attack values and times are kept in encodeField form, and every change decodes, adjusts and
 * re-encodes them. Level progress comes from the thresholds in GAME_levelValues. Screen changes
 * are requested through changeStateThroughLoading, which stores the next screen id, value and message.
 */
    private static RenderBase dialogActionBuffy_viewable = null;
    private static String MYSTERY_ActionResult = "noerror";
    private static int PLAYER_ActionResultCode = 0;
    private static boolean isNewBestScore;
    private static int GAME_actualLevelMoves;
    static int GAME_selection = -1;
    static boolean GAME_enabled;
    static GameImage[] GAME_portrait;
    static int modeValue;
    static int versionValue;
    static int orderValue;
    static int multiplierShakeAmplitude;
    private static GameImage GAME_bgImage1;
    static byte GAME_arenaId;
    static int GAME_cameraVelY;
    static int GAME_cameraLimitY;
    static boolean GAME_countdownActive;
    static boolean GAME_timerActive;
    private static boolean oneHitMode;
    static Animator GAME_executor;
    static int[] coinBonusAmount;
    private static int GAME_cameraState;
    static int GAME_incompleteBalls;
    static int GAME_rumbleStrength;
    static int GAME_rumbleTimer;
    static int GAME_tier;
    static int multiplierUpTimer;
    static int multiplierDownTimer;
    static boolean multiplierUpFlash;
    static boolean multiplierDownFlash;
    static boolean GAME_bonusGameActive;
    private static int GAME_returnTimer;
    private static int GAME_cleanMoveScale;
    private static int GAME_queueIndexTwo;
    private static int GAME_pauseMenuIndex;
    private static int GAME_capLevel;
    private static int GAME_levelUpXp;
    private static int multiplierBonus;
    private static int GAME_attackValue;
    private static int pendingCoins;
    private static int runCoinsTotal;
    private static int bankedRunCoins;
    public static int GAME_startAnimation;
    public static int GAME_atlasFlipTimer;
    public static int GAME_flashTimer;
    private static int bonusGames;
    private static int multiplierUps;
    private static int multiplierDowns;
    public static int GAME_bonusLevel;
    private static int runPieceCount;
    private static int powerUpPickups;
    private static int pieceItemIndex;
    public static boolean GAME_secondSlotActive;
    static boolean GAME_isMoving;
    static boolean GLOBAL_noHits;
    private static int tokensAtRunStart;
    private static int stateAfterLoading;
    private static int[][][] GAME_bonusTable;
    private static int[] GAME_bonusTier;
    /**
     * Column 0 of each row is the ball threshold for that level; the level scans keep the last row
     * whose threshold is met, so thresholds must ascend.
     */
    private static int[][] GAME_levelValues;
    /**
     * Row 0 holds the caps used when a cell is active, row 1 the caps used otherwise.
     */
    private static int[][] ATTACK_caps;
    private static int stateAfterLoadingValue;
    private static String stateAfterLoadingMessage;
    static boolean GAME_decorVisible;
    private static int GAME_queueIndexOne;
    private static int statsRecordId;
    private static int GAME_bestLevelScore;
    private static int GAME_bonusBalls;
    private static int GAME_cleanBalls;
    private static int GAME_currentAttackLevel;
    private static int GAME_leftoverMoves;
    private static int GAME_levelXp;
    /**
     * bestRunScore and bestDistance are stored encoded; bestDistance is shown divided by 1000.
     */
    private static int bestRunScore;
    private static int bestDistance;
    private static int GAME_bestTier;
    private static int totalRuns;
    private static int sessionRuns;
    /**
     * Stored encoded as a long and shown in whole seconds after decodeLong.
     */
    private static long totalPlayTime;
    private static int bonusGamesTotal;
    private static int multiplierUpsTotal;
    private static int multiplierDownsTotal;
    private static int powerUpPickupsTotal;
    private static short[][][] GAME_backObjects;

    /**
     * Grants a retention reward of one randomly chosen item, bumps its stat and points the hit
     * camera at the player.
     */
    public static void collectVehiclePiece() {
        runPieceCount++;
        countPowerUpPickup(1);
        // Retries until isItemAvailable accepts pieceItemIndex + 1, so at least one of the candidates
        // must be available or the loop never exits.
        while (true) {
            pieceItemIndex = RenderUtil.randomInt(0, 1);
            if (isItemAvailable(pieceItemIndex + 1)) {
                break;
            }
        }
        // Stat id 185 + pieceItemIndex is read from the statsRecordId record and stored back
        // one higher.
        storeIntField(185 + pieceItemIndex, readIntField(statsRecordId, 185 + pieceItemIndex) + 1);
        saveAllGoalProgress();
        incrementMissions(20);
        incrementGoals(20);
        incrementMissions(6);
        incrementGoals(6);
        saveAllGoalProgress();
        resetDefaults();
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        // The camera rank depends on the chosen item, so item 0 gives rank 8 and item 1 gives rank
        // 9.
        showPickupIcon(8 + pieceItemIndex);
        queueSound(31, false);
    }

    /**
     * Records a level win, raises bonus attack by tuning[78][0], shows that gain as "+N X",
     * starts the win flash timer and kicks the camera.
     */
    public static void multiplierUp() {
        multiplierUps++;
        multiplierUpsTotal++;
        changeMultiplierBonus(tuning[78][0]);
        spawnEntityPaired("+" + tuning[78][0] + "X", 3200, 0, 240, 400, 0, -30, effectFont, 0,
                sprites[2], 89, -1, 0);
        incrementMissions(7);
        incrementGoals(7);
        saveAllGoalProgress();
        resetDefaults();
        // Flash is only set when multiplierUpTimer is 0, so a second multiplier up during the timer
        // restarts the countdown without retriggering the flash.
        if (multiplierUpTimer == 0) {
            multiplierUpFlash = true;
        }
        multiplierUpTimer = tuning[64][0];
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        queueSound(11, false);
        startShake(1000, multiplierShakeAmplitude, 200, 0);
        if (oneHitMode) {
            checkOneHitMode();
        }
    }

    public static void multiplierDown() {
        multiplierDowns++;
        multiplierDownsTotal++;
        // At attack 1 the penalty has no effect, because changeMultiplierBonus keeps the total at 1, so the
        // "-N X" text is only shown when there is attack to lose.
        if (getRunMultiplier() > 1) {
            spawnEntityPaired("-" + tuning[79][0] + "X", 3200, 0, 240, 400, 0, -30, effectFont, 0,
                    sprites[2], 89, -1, 0);
        }
        // Applied after the check above so the check sees the attack value from before the loss.
        changeMultiplierBonus(-tuning[79][0]);
        incrementMissions(8);
        incrementGoals(8);
        saveAllGoalProgress();
        resetDefaults();
        if (multiplierDownTimer == 0) {
            multiplierDownFlash = true;
        }
        multiplierDownTimer = tuning[64][0];
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        queueSound(10, false);
        startShake(1000, multiplierShakeAmplitude, -200, 0);
        if (oneHitMode) {
            checkOneHitMode();
        }
    }

    /** Ironman mode allows no lost level: the first one ends the run. */
    private static void checkOneHitMode() {
        if (multiplierDowns > 0) {
            closeContinueOffer(false);
        }
    }

    public static void collectCoinBonus() {
        countPowerUpPickup(1);
        incrementMissions(6);
        incrementGoals(6);
        addRunCoins(coinBonusAmount[0]);
        addToMissions(1, coinBonusAmount[0]);
        addGoalProgress(1, coinBonusAmount[0]);
        coinBonusAmount[0] = RenderUtil.randomInt(tuning[68][0], tuning[69][0] + 1);
        saveAllGoalProgress();
        resetDefaults();
        queueSound(4, false);
    }

    /**
     * Adds to the run score by decoding, adding and re-encoding the stored value.
     */
    private static void addToScore(int amount) {
        score = encodeField(decodeField(score) + amount);
    }

    /**
     * The same amount goes to pendingCoins, which bankCoinsAndOfferContinue later banks, and
     * to runCoinsTotal.
     */
    private static void addPendingCoins(int amount) {
        pendingCoins = encodeField(decodeField(pendingCoins) + amount);
        runCoinsTotal = encodeField(decodeField(runCoinsTotal) + amount);
    }

    /**
     * Banks the pending bonus score into scoreCurrent and bankedRunCoins, resets it to zero
     * and shows the active dialog while waiting for a button.
     */
    public static void bankCoinsAndOfferContinue() {
        int increase = decodeField(pendingCoins);
        if (shouldDoubleReward()) {
            // Only the level score is doubled; for example, a pending 15 adds 30 to
            // scoreCurrent but still adds 15 to bankedRunCoins.
            increase <<= 1;
        }
        scoreCurrent = encodeField(decodeField(scoreCurrent) + increase);
        storeIntField(9, scoreCurrent);
        bankedRunCoins = encodeField(decodeField(bankedRunCoins) + decodeField(pendingCoins));
        pendingCoins = encodeField(0);
        activateSlotWithIndex(28, true, false, 0);
        awaitingInput = true;
        clearHighlights();
        // The slots are only cleared when a first queue slot is in use; -1 marks an empty slot.
        if (GAME_queueIndexOne != -1) {
            stopCurrentIfValid(GAME_queueIndexOne);
            if (GAME_secondSlotActive) {
                stopCurrentIfValid(GAME_cleanMoveScale);
            }
            if (GAME_incompleteBalls > 0) {
                stopCurrentIfValid(GAME_pauseMenuIndex);
            }
        }
    }

    /**
     * Closes the continue offer (screen 20). When a continue was bought the run goes on from the
     * crash; otherwise the run ends: it banks scores, updates best records and stats, then picks
     * the results screen.
     */
    static void closeContinueOffer(boolean continued) {
        activateSlotWithIndex(28, false, false, 0);

        if (continued) {
            player.restart();
            return;
        }
        // Any bonus still pending is added here without doubling, and pendingCoins is not reset
        // by this path.
        int increaseScore = decodeField(pendingCoins);
        scoreCurrent = encodeField(decodeField(scoreCurrent) + increaseScore);
        storeIntField(9, scoreCurrent);
        // The new-max flag is computed before bestRunScore is overwritten below, so it compares
        // against the previous best.
        isNewBestScore = decodeField(bestRunScore) < decodeField(score);
        if (decodeField(score) > decodeField(bestRunScore)) {
            // Stored still encoded, and the tier reached in this run is recorded with it.
            bestRunScore = score;
            storeIntField(12, bestRunScore);
            GAME_bestTier = GAME_tier;
            storeIntField(13, GAME_tier);
        }
        if (decodeField(distance) > decodeField(bestDistance)) {
            bestDistance = distance;
            storeIntField(14, bestDistance);
        }
        // Compared against the value saved in the record, not against a field, so the stored best
        // survives across sessions.
        if (decodeField(bankedRunCoins) > decodeField(readIntField(statsRecordId, 15))) {
            storeIntField(15, bankedRunCoins);
        }
        totalRuns++;
        sessionRuns++;
        storeIntField(16, totalRuns);
        saveSettings();
        // Once the run count reaches the tuning[88][0] target, the medal stat is set to
        // that target value.
        if (totalRuns >= tuning[88][0]) {
            storeIntField(GAME_medalStat, tuning[88][0]);
        }
        // Elapsed time is cut down to a multiple of 1000 before it is added, so 12345 adds 12000.
        totalPlayTime = encodeLong(decodeLong(totalPlayTime) + playTime / 1000 * 1000);
        writeLong(elapsedSlot, totalPlayTime);
        writeRecord(statsRecordId);
        // Recorded in whole units of elapsed / 1000, with the remainder dropped.
        addToMissions(31, playTime / 1000);
        addGoalProgress(31, playTime / 1000);

        incrementMissions(10);
        incrementGoals(10);
        stopCurrentIfValid(GAME_cleanMoveScale);
        // Each cleared slot index is reset to -1 so it reads as empty afterwards.
        GAME_cleanMoveScale = -1;
        stopCurrentIfValid(GAME_queueIndexTwo);
        GAME_queueIndexTwo = -1;
        stopCurrentIfValid(GAME_pauseMenuIndex);
        GAME_pauseMenuIndex = -1;
        // Screen 20 needs more specials than the relic threshold and at least 3; otherwise
        // hasPendingSlots picks 19, and anything else gets 10.
        if (collectedTokens > tokensAtRunStart && collectedTokens >= 3) {
            changeStateThroughLoading(20, 0, "Going to relics results screen...");
        } else if (hasPendingSlots()) {
            changeStateThroughLoading(19, 0, "Going to exploits results screen...");
        } else {
            changeStateThroughLoading(10, 0, "Going to exploits results screen...");
        }
        activateSlotWithIndex(34, false, false, 0);
        activateSlotWithIndex(23, false, false, 0);
        activateSlotWithIndex(24, false, false, 0);
        activateSlotWithIndex(35, false, false, 0);
        activateSlotWithIndex(41, false, false, 0);
        activateSlotWithIndex(28, false, false, 0);
    }

    /**
     * Looks up the attack cap for GAME_capLevel in the ATTACK_caps row picked by GAME_secondSlotActive.
     */
    private static int GAME_getCap() {
        int slotActive = 0;
        int level = GAME_capLevel;
        if (GAME_secondSlotActive) {
            slotActive = 1;
        }
        // Tier 2 uses the cap one level lower, and level 0 on tier 2 has a cap of 0.
        if (GAME_tier == 2) {
            if (level == 0) {
                return 0;
            }
            level--;
        }
        int[] caps = ATTACK_caps[slotActive != 0 ? 0 : 1];
        // Levels past the end of the row use its last entry; for example, level 5 with a 4-entry
        // row reads index 3.
        return caps[Math.min(level, caps.length - 1)];
    }

    /**
     * Sets the attack level from GAME_bonusBalls against the thresholds, then recomputes leftover
     * moves, level-up XP and attack; GAME_levelXp is not changed here.
     */
    private static void GAME_lowerCap() {
        GAME_currentAttackLevel = 0;
        for (int i = 0; i < GAME_levelValues.length; i++) {
            if (GAME_bonusBalls >= GAME_levelValues[i][0]) {
                GAME_currentAttackLevel = i;
            }
        }
        GAME_actualLevelMoves = GAME_leftoverMoves = GAME_bonusBalls - GAME_levelValues[GAME_currentAttackLevel][0];
        GAME_levelUpXp = encodeField(GAME_getColorIndex());
        GAME_attackValue = encodeField(getRunMultiplier() + GAME_currentAttackLevel);
    }

    /**
     * Sets the attack level from GAME_cleanBalls and works out progress inside that level.
     */
    private static void GAME_checkMaxCap() {
        GAME_currentAttackLevel = 0;
        for (int i = 0; i < GAME_levelValues.length; i++) {
            if (GAME_cleanBalls >= GAME_levelValues[i][0]) {
                GAME_currentAttackLevel = i;
            }
        }
        // With thresholds {0, 10, 25} and 12 clean balls the level is 1, so 2 moves remain past
        // its threshold.
        GAME_actualLevelMoves = GAME_leftoverMoves = GAME_cleanBalls - GAME_levelValues[GAME_currentAttackLevel][0];
        // On the last level the XP span falls back to the level's own threshold; otherwise it is
        // the gap to the next one, which is 15 in the example above.
        if (GAME_currentAttackLevel == GAME_levelValues.length - 1) {
            GAME_levelXp = GAME_levelValues[GAME_currentAttackLevel][0];
        } else {
            GAME_levelXp = GAME_levelValues[GAME_currentAttackLevel + 1][0] - GAME_levelValues[GAME_currentAttackLevel][0];
        }
        GAME_levelUpXp = encodeField(GAME_getColorIndex());
        GAME_attackValue = encodeField(getRunMultiplier() + GAME_currentAttackLevel);
    }

    /**
     * Offsets the base value in tuning[6][0] by the current attack level.
     */
    private static int GAME_getColorIndex() {
        return tuning[6][0] + GAME_currentAttackLevel;
    }

    /**
     * Sum of base and bonus attack, floored at 1.
     */
    private static int getRunMultiplier() {
        int attack = decodeField(tierMultiplier) + decodeField(multiplierBonus);
        if (attack < 1) {
            attack = 1;
        }
        return attack;
    }

    /**
     * Changes bonus attack by delta but never lets base plus bonus drop below 1.
     */
    private static void changeMultiplierBonus(int delta) {
        int total = decodeField(tierMultiplier) + decodeField(multiplierBonus) + delta;
        if (total > 1) {
            multiplierBonus = encodeField(decodeField(multiplierBonus) + delta);
            return;
        }
        // For example, base 3 and bonus 0 with a change of -5 give -2, so bonus becomes -2 and the
        // total stays 1.
        multiplierBonus = encodeField(1 - decodeField(tierMultiplier));
    }

    /**
     * Hides the decor, resets back object [16][2] and lowers the counter in stat 208 by one, then
     * saves the record.
     */
    public static void resetBackObject() {
        GAME_decorVisible = false;
        short[] entry = GAME_backObjects[16][2];
        // keep only bits 9 and 10 of the flags word
        int keptBits = entry[7] & 0x600;
        entry[6] = 0;
        // Every other bit of word 7 is dropped, and value 2 is set alongside the two kept bits.
        entry[7] = (short) (2 | keptBits);
        int count = readIntField(statsRecordId, 208);
        // The counter never drops below 0; a stored value of 0 or less is written back as 0.
        if (count <= 0) {
            storeIntField(208, 0);
        } else {
            storeIntField(208, count - 1);
        }
        writeRecord(statsRecordId);
    }

    /**
     * Starts a bonus game: counts it, sets the return timer and swaps the player sprite to the
     * looping bonus image.
     */
    private static void startBonusGame() {
        bonusGames++;
        bonusGamesTotal++;
        incrementMissions(9);
        incrementGoals(9);
        saveAllGoalProgress();
        resetDefaults();
        bonusMode = true;
        // The duration is column 2 of upgrade row 5 at its bought level, multiplied by 1000.
        bonusGameTimer = itemSlots[5][itemLevels[5]][2] * 1000;
        // A player in state 2 is put back into state 0 before the sprite changes.
        if (player.state == 2) {
            player.queueAction(0);
        }
        player.sprite.setImage(sprites[49]);
        player.params[1] = 0;
        player.sprite.loopMode = 1;
        player.sprite.setAnimation(player.params[1], -1);
    }

    /**
     * Ends the bonus game and restores the tier sprite; a forced stop skips the hint and leaves
     * bonusGameTimer as it was.
     */
    private static void stopBonusGame(boolean forced) {
        if (!forced) {
            incrementMissions(19);
            incrementGoals(19);
            bonusGameTimer = 0;
        }
        bonusMode = false;
        player.sprite.setImage(sprites[40 + selectedVehicle]);
        player.params[1] = 0;
        player.sprite.loopMode = 0;
        player.sprite.setAnimation(player.params[1], -1);
        // Rumble strength is rederived from the remaining rumble timer at one tenth of its value.
        GAME_rumbleStrength = GAME_rumbleTimer / 10;
    }

    /**
     * Each call adds exactly one to both the session action count and the lifetime action total.
     */
    private static void countPowerUpPickup(int amount) {
        powerUpPickups++;
        powerUpPickupsTotal++;
        totalPowerUps++;
    }

    /**
     * Starts the HUD icon of pickup rank 100 units above the player; the run moves it to its HUD
     * place over tuning[86][0] seconds, and the HUD draws it.
     */
    private static void showPickupIcon(int rank) {
        hudScaleA = hudTargetA = player.screenX;
        hudScaleB = hudTargetB = player.screenY - 100;
        hudTransition = tuning[86][0] * 1000;
        GAME_cameraState = 0;
        stepI = rank;
    }

    // Linear interpolation over a table of {x, y} points, clamped to the last point.
    private static int interpolate(int value, int[][] values, int inverse) {
        int max = values[values.length - 1][0];
        // Inputs above the last point are clamped to it, which sends them to the branch that
        // returns the last y.
        int input = value = Math.min(max, value);
        int result;
        if (value >= values[values.length - 1][0]) {
            result = values[values.length - 1][1];
        } else {
            int j = 0;
            // Walks forward to the segment whose start x is the last one not above the input.
            while (j < values.length - 1) {
                if (input >= values[j + 1][0]) {
                    j++;
                } else {
                    break;
                }
            }
            int xSpan = values[j + 1][0] - values[j][0];
            int ySpan = values[j + 1][1] - values[j][1];
            int xOffset = input - values[j][0];
            // Integer division truncates; with points {0,0}, {10,100}, {20,150} and input 15, the
            // segment is j = 1 and the result is 100 + 5 * 50 / 10 = 125.
            result = values[j][1] + ((xOffset * ySpan) / xSpan);
        }
        return result;
    }

    /**
     * Formats the coin and cash balances once, with a non-breaking space as separator,
     * and writes them into every visible counter screen.
     */
    private static void refreshBalanceTexts() {
        String coinText = RenderUtil.formatNumber(decodeField(scoreCurrent), numberFormatLanguage, "\u00a0");
        String cashText = RenderUtil.formatNumber(decodeField(cashAmount), numberFormatLanguage, "\u00a0");
        // Each visible screen keeps the two values at its own pair of slot indexes, for example 4
        // and 5 on screen 55 or 6 and 7 on screen 28.
        if (slotActive[13]) {
            setCellText(55, 4, "" + coinText, false);
            setCellText(55, 5, "" + cashText, false);
        }
        if (slotActive[29]) {
            setCellText(28, 6, "" + coinText, false);
            setCellText(28, 7, "" + cashText, false);
        }
        if (slotActive[36]) {
            setCellText(33, 6, "" + coinText, false);
            setCellText(33, 7, "" + cashText, false);
        }
        if (slotActive[37]) {
            setCellText(37, 6, "" + coinText, false);
            setCellText(37, 7, "" + cashText, false);
        }
        if (slotActive[40]) {
            setCellText(39, 5, "" + coinText, false);
            setCellText(39, 6, "" + cashText, false);
        }
        if (slotActive[42]) {
            setCellText(40, 6, "" + coinText, false);
            setCellText(40, 7, "" + cashText, false);
        }
    }

    /**
     * Loads a background image from the "/I" resource; ids 1 to 3 go to drawQueue[number - 1],
     * id 4 goes to GAME_bgImage1, and other ids read nothing.
     */
    private static void loadBackgroundResource(int number) {
        try {
            RenderUtil.openPack("/I");
            if (number == 1 || number == 2 || number == 3) {
                byte[] byteData = RenderUtil.readResource(number);
                drawQueue[number - 1] = GameImage.createFromBytes(byteData, 0, byteData.length);
            }
            if (number == 4) {
                byte[] byteData = RenderUtil.readResource(number);
                GAME_bgImage1 = GameImage.createFromBytes(byteData, 0, byteData.length);
            }
            RenderUtil.closePack();
        } catch (Exception ignored) {
        }
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Requests the given screen with value 0 and no message.
     */
    private static void setStatus(int state, int j) {
        changeStateThroughLoading(state, 0, null);
    }

    /**
     * Calls changeState(1) first, then stores the next screen id, value and message.
     */
    private static void changeStateThroughLoading(int state, int value, String message) {
        changeState(1);
        stateAfterLoading = state;
        stateAfterLoadingValue = value;
        stateAfterLoadingMessage = message;
    }

/*
 * Runs one gameplay screen of a lane-based driving game through one event handler, keyed by an
 * event id and working on shared static state. Event 0 resets a run: it rebuilds the player,
 * scenery, camera, tutorial, HUD and sound state. Event 1 advances a frame: timers, floating
 * texts, shake, camera follow and scroll, fuel, encodedBoostMeter, distance scoring, HUD text and lane music.
 * Event 2 draws what event 1 computed, and event 3 tears the run down. The other ids drive the
 * pause and menu screens. Event 0 must run before events 1 and 2, because they read the player,
 * animators and sparkles that it creates.
 */

/**
 * Every field is static, so all calls to runState share one set of run variables, and a later
 * event 0 overwrites whatever the previous run left behind.
 */
	private static boolean restartTutorial;
	private static boolean[] screenVisible;
	private static int targetY;
	static int trackHeight;
	private static int prevSegment;
	static int carX;
	static int carAccel;
	private static int bodyY;
	static int cameraDistance;
	static int cameraDistanceOffset;
	private static int baseStat;
	static int currentStat;
	static int roadWidth;
	static int frameStep;
	private static int tickCounter;
	private static int horizonRow;
	private static int shakeDuration;
	private static int shakeAmplitude;
	private static int shakeMin;
	private static int shakeY;
	/**
	 * Twelve rows of five shorts each. Index 0 is a track segment, 1 a lateral offset, 2 a
	 * position inside the 512-unit segment, and 3 and 4 are sizes.
	 */
	private static short[][] sparkles;
	private static TrackView[] trackViews;
	private static int musicEnvironment;
	private static boolean scrolling;
	/**
	 * targetY moves toward scrollTarget by scrollSpeed units per 1000 frame-time units, with a
	 * minimum step of 1.
	 */
	private static int scrollTarget;
	static int scrollSpeed;
	/**
	 * A three-point tween that starts at tweenFrom, passes tweenMid halfway and ends at tweenTo.
	 * Its output drives cameraDistanceOffset.
	 */
	private static int tweenTimer;
	private static int tweenDuration;
	private static int tweenFrom;
	private static int tweenMid;
	private static int tweenTo;
	private static int savedFrameDelta;
	/**
	 * A percentage applied to the frame delta for a single update. It is put back to 100 after
	 * each use.
	 */
	private static int timeScale;
	static boolean tutorialMode;
	private static int tutorialSubStep;
	private static int tutorialDelay;
	static int tutorialState;
	private static int hudTransition;
	private static int hudHold;
	static int introDelay;
	static int engineSoundTimer;
	static int trackSoundTimer;
	static int bonusDelay;
	private static int drainAccumulator;
	private static int fuel;
	private static int fuelAccumulator;
	private static int distanceAccumulator;
	private static int muteTimer;
	/** Continues bought in this run; the next one costs more (lookupScore). */
	private static int continuesBought;
	private static int scoreMultiplier;
	/**
	 * Stored encoded; its decoded value divided by 1000 is shown as DIST and handed to the slot
	 * background and setGoalProgress when screen 20's purchase succeeds.
	 */
	private static int distance;
	private static int coins;
	private static int displayedCoins;
	private static int hudAlphaA;
	private static int hudAlphaB;
	private static int hudAlphaC;
	private static int hudAlphaD;
	private static int roundCountLeft;
	private static int roundCountRight;
	private static int fadeA;
	private static int fadeB;
	private static int playTime;
	private static int distanceStep;
	private static int checkpoint;
	private static boolean controlsEnabled;
	private static boolean hudEnabled;
	private static boolean hudLocked;
	private static boolean drawEnabled;
	private static boolean updateEnabled;
	private static boolean steerEnabled;
	private static boolean steerLocked;
	static boolean pauseAllowed;
	private static boolean brakeEnabled;
	private static boolean brakeLocked;
	private static boolean replayActive;
	private static boolean replayDone;
	private static int selectedCar;
	private static int defaultCar;
	/**
	 * Indexed by fixed row numbers; only column 0 is read in this class.
	 */
	static int[][] tuning;
	/**
	 * Splits each itemTable row into records of recordStride values, but copies only the first
	 * four values of each, so recordStride must be at least 4.
	 */
	/**
	 * Indexed as item, level and stat. Stat 2 is the duration or reward, and stats 0 and 1 are the
	 * costs chosen by isNotBusy in countReadyItems.
	 */
	private static int[][][] itemSlots;
	private static int headStartOfferCountdown;
	private static boolean headStartOfferTicked;
	private static boolean overlayActive;
	private static boolean cancelFlag;
	private static int musicHandle;
	private static boolean soundMuted;

	private static void setMuted(boolean muted) {
		soundMuted = muted;
	}

	/**
	 * The per-frame step of the hills (helpShown): their curve is fixed by the static block, so
	 * there is nothing to advance.
	 */
	private static void updateHills() {
	}
	private static long runStartMillis;
	private static boolean runMusicStarted;
	private static boolean runMusicPending;
    /**
     * Index 0 gates ordinary actions and index 1 gates inbox actions; index 1 also decides whether
     * getSaveSlot reports anything.
     */
	private static boolean[] enabledFlags;

	/**
	 * Dispatches on id. subId is read only by event 102. Several blocks return early, so any code
	 * after them in the same event is skipped.
	 */
	private void runState(int id, int subId) {
		if (id == 0) {
			soundMuted = false;
			resetInputState();
			clearEffects();
			Actor.clearAllLayers();
			clearPair(goalPopupQueue);
			animator = new Animator(sprites[46], 0, 0);
			animator.setAnimation(1, -1);
			firstPowerUpAnimator = new Animator(sprites[47], 0, 0);
			firstPowerUpAnimator.setAnimation(1, -1);
			leftCursor = null;
			bottomMenu = null;
			overlay = null;
			// Sets the starting fuel from tuning row 0.
			fuel = tuning[0][0];
			distance = encodeField(0);
			score = 0;
			bestLevel = 0;
			coins = 0;
			displayedScore = 0;
			displayedCoins = 0;
			setBoostState(false, true);
			int level;
			// Copies the third field of up to five itemSlots[4] entries into flagArray. The nested
			// checks stop at the count held in itemLevels[4], and a negative count copies nothing.
			if ((level = itemLevels[4]) >= 0) {
				flagArray[1] = itemSlots[4][0][2];
				if (level >= 1) {
					flagArray[2] = itemSlots[4][1][2];
					if (level >= 2) {
						flagArray[1] = itemSlots[4][2][2];
						if (level >= 3) {
							flagArray[2] = itemSlots[4][3][2];
							if (level >= 4) {
								flagArray[3] = itemSlots[4][4][2];
							}
						}
					}
				}
			}
			introDelay = 0;
			engineSoundTimer = 0;
			trackSoundTimer = 0;
			bonusMode = false;
			muteTimer = 0;
			firstPowerUpTimer = 0;
			secondPowerUpTimer = 0;
			graceDuration = 10000;
			// A run plays the road's own templates, not the attract ones, and starts unpaused.
			autoRepeat = false;
			paused = false;
			coinRate = 6;
			blinking = false;
			bonusVisible = false;
			coinComboTimer = 0;
			coinCombo = 0;
			graceTime = 10000;
			drainAccumulator = 0;
			hudTransition = 0;
			hudHold = 0;
			fuel = 0;
			fuelAccumulator = 0;
			distanceAccumulator = 0;
			Actor.comboCount = 0;
			carColor = 0;
			carLevel = 0;
			autoPlay = false;
			abortRequested = false;
			hudAlphaA = 0;
			hudAlphaB = 0;
			hudAlphaC = 0;
			hudAlphaD = 0;
			roundCountLeft = 0;
			roundCountRight = 0;
			livesLost = 0;
			fadeA = 0;
			fadeB = 0;
			playTime = 0;
			distanceStep = 0;
			checkpoint = -1;
			environmentProgress = 0;
			difficultyProgress = 0;
			columnsPassed = tuning[39][0];
			currentEnvironment = 0;
			musicEnvironment = -1;
			orderIndex = 0;
			activeRenderer = 0;
			// Each run builds its road from the player on, on three empty rings.
			for (int k = 0; k < 3; k++) {
				renderers[k].reset();
			}
			spawnLevel = 0;
			difficultyRow = 0;
			thresholdPasses = 0;
			boolean found;
			// A locked slot 0 counts as found. Otherwise a binding of item 0 with a positive
			// decoded count must exist; if neither holds, the tutorial runs.
			if (!isMissionDone(0)) {
				found = false;
				for (int k = 0; k < buttonBindings.length; k++) {
					if (buttonBindings[k][0] == 0 && decodeField(buttonBindings[k][1]) > 0) {
						found = true;
						break;
					}
				}
			} else {
				found = true;
			}
			// Without any owned item the tutorial runs
			tutorialMode = !found || restartTutorial;
			if (tutorialMode) {
				tutorialStep = 0;
				tutorialSubStep = 0;
				// The first tutorial prompt appears after 3250 frame-time units, when the
				// per-frame countdown reaches zero.
				tutorialDelay = 3250;
				tutorialAdvanceDelay = 0;
				tutorialCheckpoints = 0;
				tutorialState = 0;
				restartTutorial = false;
			}
			finished = false;
			coinValueOfferCountdown = tuning[62][0];
			coinValueOfferTicked = false;
			abortFlag = false;
			headStartOfferCountdown = tuning[67][0];
			headStartOfferTicked = false;
			defaultSlotValues[0] = tuning[9][0];
			defaultSlotValues[1] = tuning[8][0];
			defaultSlotValues[2] = tuning[7][0];
			// HUD slots are listed in reverse order: 2, 1, 0.
			hudOrder[0] = 2;
			hudOrder[1] = 1;
			hudOrder[2] = 0;
			selectedCar = defaultCar;
			RenderUtil.setClip(0, 0, 800, 480);
			for (int k = 0; k < 15; k++) {
				bucketTable[k][0] = 0;
			}
			stopCurrent();
			musicHandle = -1;
			hudBaseA = layoutData[16][17][2];
			hudBaseB = layoutData[16][17][3];
			// Refills each bound item whose definition field 5 is 0 and whose slot field 3 is 0,
			// resetting its count to missionTable field 4.
			for (int k = 0; k < 3; k++) {
				if (buttonBindings[k][0] >= 0 && missionTable[buttonBindings[k][0]][5] == 0 && slots[k][3] == 0) {
					buttonBindings[k][1] = encodeField(missionTable[buttonBindings[k][0]][4]);
				}
			}
			continuesBought = 0;
			tokensAtRunStart = collectedTokens;
			resetInputState();
			clearEffects();
			initMessageQueue();
			queueDepth = 0;
			overlayActive = false;
			awaitingInput = false;
			// Deactivates every slot except 41.
			for (int k = 0; k < screenSlotCount; k++) {
				if (k != 41) {
					pushSlotActive(k, false);
				}
			}
			frameCounter = 1;
			refreshLayout();
			// The delta is set to 1 so that code running before the first real frame advances by a
			// minimal step.
			RenderUtil.frameDelta = 1;
			scrollOffset = 0;
			frozen = true;
			horizonY = 0;
			spansEnabled = true;
			trianglesEnabled = true;
			controlsEnabled = true;
			hudEnabled = true;
			drawEnabled = true;
			updateEnabled = true;
			musicOn = false;
			hudLocked = false;
			countTriangles = true;
			countSpans = true;
			replayActive = false;
			replayDone = false;
			steerEnabled = true;
			steerLocked = false;
			pauseAllowed = false;
			brakeEnabled = true;
			brakeLocked = false;
			fogStartDepth = colorTable[3][1];
			selectNearPlane(0);
			currentStat = baseStat = readRecordValue(1);
			Actor.clearAllLayers();
			// Five scenery pieces at fixed lateral positions. The player follows, using sprite 40
			// + selectedVehicle.
			Actor.createBonusActor(0, 0, 64, 49, 0, 0, 0, true);
			Actor.createBonusActor(192, 0, 32, 49, 0, 0, 0, true);
			Actor.createBonusActor(384, 0, 48, 49, 0, 0, 0, true);
			Actor.createBonusActor(-160, 0, 16, 49, 0, 0, 0, true);
			Actor.createBonusActor(-384, 0, 0, 49, 0, 0, 0, true);
			player = Actor.createPlayerActor(0, 0, 0, 40 + selectedVehicle, 0, 0, 0, true);
			cameraDistanceOffset = 0;
			crashed = false;
			player.isSelected = true;
			prevSegment = headRow;
			headRow = player.column;
			// Places the camera cameraDistance behind the player. A negative result borrows one
			// 512-unit segment: subColumn 100 minus 450 gives -350, which becomes 162 on the
			// previous row, and row 0 wraps to columnCount - 1.
			if ((segmentFrac = player.subColumn - cameraDistance) < 0) {
				segmentFrac += 512;
				if (--headRow < 0) {
					headRow += columnCount;
				}
			}
			cameraHeading = 0;
			cameraX = player.offsetX;
			player.state = 0;
			horizonRow = defaultHorizonY;
			focalLength = defaultFocalLength;
			scrollY = defaultCameraHeight;
			cameraDistance = 450;
			cameraHeading = 0;
			carSpeedX = 0;
			prevCamX = 0;
			focalLength = defaultFocalLength;
			bodyY = defaultCameraHeight;
			cameraDistance = 450;
			horizonRow = defaultHorizonY;
			scrollY = targetY = bodyY;
			carX = 0;
			projectionCenterY = horizonRow;
			scrolling = false;
			targetY = defaultCameraHeight + 500;
			setPending(true, defaultCameraHeight, 175);
			shakeTimer = 0;
			shakeX = 0;
			shakeY = 0;
			startShake(2500, 400, 400, 0);
			trackHeight = 0;
			carSpeedX = 0;
			carAccel = 0;
			cameraHeading = 0;
			cameraX = player.offsetX;
			cameraLag = 0;
			lastTemplateIndex = -1;
			segmentFrac = 0;
			headRow = 0;
			prevSegment = 0;
			animIndex = 0;
			// A negative tuning[42][0] means no track view receives the current track.
			if (tuning[42][0] >= 0) {
				trackViews[tuning[42][0]].setTrack(renderers[activeRenderer]);
			}
			resetCounters();
			tickCounter = 0;
			sparkles = new short[12][5];
			int segment = columnCount - 1;
			// Sparkles come in pairs on each segment, counting back from the last one: rows 0 and
			// 1 sit on columnCount-1, rows 2 and 3 on columnCount-2. Even rows go on the left
			// quarter of the road and odd rows on the right.
			for (int row = 0; row < 12; row++) {
				sparkles[row][0] = (short) segment;
				sparkles[row][3] = 250;
				sparkles[row][4] = 100;
				sparkles[row][4] = 15;
				if ((row & 1) == 0) {
					// Subtracting half the width centres the sparkle on roadWidth/4. With width
					// 250, a sparkle on the left sits 125 left of -roadWidth/4.
					sparkles[row][1] = (short) (-(roadWidth >> 2) - (sparkles[row][3] >> 1));
					sparkles[row][2] = 0;
				} else {
					sparkles[row][1] = (short) ((roadWidth >> 2) - (sparkles[row][3] >> 1));
					// The shift binds after the subtraction, so with field 4 equal to 15 this is
					// (512-15)>>1 = 248, near the middle of the segment.
					sparkles[row][2] = (short) (512 - sparkles[row][4] >> 1);
				}
				if ((row & 1) == 1) {
					segment--;
				}
			}
			player.setRunSpeed(tuning[0][0]);
			drawTrackView(true, true);
			activateSlotWithIndex(34, true, false, 0);
			// The spend offers (slots 39 and 38) open only outside the tutorial, and only when the
			// balance each one spends (record 10 or 9) covers its price.
			if (!tutorialMode) {
				if (decodeField(cashAmount) >= tuning[60][0]) {
					activateSlotWithIndex(39, true, true, 0);
				}
				if (decodeField(scoreCurrent) >= tuning[58][0]) {
					activateSlotWithIndex(38, true, true, 0);
				}
			}
			// Releases sprite 19 and the sprite for the chosen car slot, freeing their memory for
			// the run.
			if (sprites[19] != null) {
				sprites[19].freeData(true);
				sprites[19].dispose();
				sprites[19] = null;
			}
			if (sprites[24 + selectedVehicle] != null) {
				sprites[24 + selectedVehicle].freeData(true);
				sprites[24 + selectedVehicle].dispose();
				sprites[24 + selectedVehicle] = null;
			}
			// Cars 0, 1 and 2 each get their own frame setup. Any other car gets a generic one.
			if (40 + selectedVehicle == 40) {
				sprites[40 + selectedVehicle].buildImages(0, 0, 42, -1);
			} else if (40 + selectedVehicle == 41) {
				sprites[40 + selectedVehicle].buildImages(0, 0, 11, -1);
			} else if (40 + selectedVehicle == 42) {
				sprites[40 + selectedVehicle].buildImages(0, 0, 32, -1);
			} else {
				sprites[40 + selectedVehicle].buildImages(0, 159, -1, -1);
			}
			buildTileCache();
			queueSound(43, false);
			// The auto-start check in event 1 measures time from this moment.
			runStartMillis = System.currentTimeMillis();
			runMusicStarted = false;
			runMusicPending = false;
		}
		if (id == 1) {
			// Auto-start is armed once 3000 ms have passed or when enabledFlags[0] is false. It
			// fires once, when not paused, and runMusicStarted stops it from repeating.
			if ((System.currentTimeMillis() - runStartMillis > 3000L || !enabledFlags[0]) && !runMusicStarted) {
				runMusicPending = true;
			}
			if (runMusicPending && !paused) {
				queueSound(47, false);
				runMusicPending = false;
				runMusicStarted = true;
			}
			if (!updateEnabled) {
				return;
			}
			if (slotActive[18]) {
				checkTouchRegions();
			}
			applyPanelRequest();
			if (panelShown) {
				updateOnlinePanel();
			} else {
				if (helpShown) {
					updateHills();
				}
				refreshLayout();
				updateSlotTargets();
				pumpMessageQueue();
				updateActiveSlots();
				// The layout and message queue still update while paused or awaiting input, but
				// the gameplay below is frozen.
				if (paused || awaitingInput) {
					return;
				}
				// A non-empty message queue shows the overlay and skips the gameplay update for
				// this frame.
				if (queueDepth > 0) {
					overlayActive = true;
				} else {
					queueDepth = 0;
					overlayActive = false;
				}
				if (!overlayActive) {
					if (tutorialMode) {
						// Two countdowns drive the tutorial. The delay shows prompt slot 46 when
						// it ends. The pause, set outside this block, advances the step and hides
						// the prompt. After the last step the tutorial ends; otherwise the next
						// prompt follows 500 units later.
						if (tutorialDelay > 0) {
							if ((tutorialDelay -= RenderUtil.frameDelta) <= 0) {
								tutorialDelay = 0;
								tutorialAdvanceDelay = 0;
								activateSlotWithIndex(46, true, false, 0);
								queueSound(38, false);
								tutorialState = 0;
							}
						} else if (tutorialAdvanceDelay > 0 && (tutorialAdvanceDelay -= RenderUtil.frameDelta) <= 0) {
							tutorialAdvanceDelay = 0;
							tutorialStep++;
							tutorialSubStep = 0;
							activateSlotWithIndex(46, false, false, 0);
							if (tutorialStep >= tutorialCheckpointTargets.length) {
								spawnEntity(getStringAt(665, 0), 2000, 0, 240, 400, 0, -30, effectFont, 0);
								tutorialMode = false;
								tutorialMode = false;
								storeIntField(tutorialSettingId, tutorialMode ? 1 : 0);
								writeRecord(modeSelector);
								tutorialMode = false;
								storeIntField(tutorialSettingId, tutorialMode ? 1 : 0);
								incrementMissions(29);
								writeRecord(modeSelector);
							} else {
								tutorialDelay = 500;
							}
						}
					}
					// Scale the frame time by the slow-motion percentage for this frame
					savedFrameDelta = RenderUtil.frameDelta;
					// For example, a delta of 40 at 50 percent gives 20. At 1 percent the result
					// is 0, which is raised to 1 so that timers never stall.
					if ((RenderUtil.frameDelta = RenderUtil.frameDelta * timeScale / 100) <= 0) {
						RenderUtil.frameDelta = 1;
					}
					// Resetting to 100 limits slow motion to this one frame unless something sets
					// it again.
					timeScale = 100;
					frameStep = RenderUtil.frameDelta;
					for (int k = 0; k < 30; k++) {
						// An entry is live while its life is positive. Its delay runs out first,
						// and only then do its animations, life and motion advance.
						if (effectLife[k] > 0) {
							if (effectDelay[k] > 0) {
								effectDelay[k] -= RenderUtil.frameDelta;
							} else {
								if (effectAnimA[k] != null) {
									effectAnimA[k].update(RenderUtil.frameDelta);
								}
								if (effectAnimB[k] != null) {
									effectAnimB[k].update(RenderUtil.frameDelta);
								}
								effectLife[k] -= RenderUtil.frameDelta;
								// With velX 100 and a delta of 40: 100*(40<<8)/1000 = 1024, which
								// is 4 whole units in 8-bit fixed point.
								effectX[k] += effectVelX[k] * (RenderUtil.frameDelta << 8) / 1000;
								effectY[k] += effectVelY[k] * (RenderUtil.frameDelta << 8) / 1000;
								// Keeps the text from rising above its minimum y.
								if (effectY[k] < effectMinY[k]) {
									effectY[k] = effectMinY[k];
								}
							}
						}
					}
					spanCount = -1;
					triangleCount = -1;
					// Keeps the scaled delta for the second scroll pass, after the delta may have
					// been changed.
					int stepTime = frameStep;
					Actor.updateLayer(0);
					Actor.updateLayer(1);
					Actor.updateLayer(2);
					Actor.easeLayerPositions(2, cursorX, cursorY, tuning[50][0]);
					int shake = 0;
					// The shake decays linearly: amplitude 400 with 1250 of 2500 units left gives
					// 200. shakeMin sets a floor, and subtracting shake centres both offsets
					// around zero.
					if (shakeTimer > 0) {
						if ((shakeTimer -= RenderUtil.frameDelta) < 0) {
							shakeTimer = 0;
							shake = 0;
						} else {
							shake = shakeAmplitude * shakeTimer / shakeDuration;
						}
					}
					if (shake < shakeMin) {
						shake = shakeMin;
					}
					if (shake == 0) {
						shakeX = 0;
						shakeY = 0;
					} else {
						shakeX = RenderUtil.randomInt(0, 1 + (shake << 1)) - shake;
						shakeY = RenderUtil.randomInt(0, 1 + (shake << 1)) - shake;
					}
					prevSegment = headRow;
					headRow = player.column;
					segmentFrac = player.subColumn - (cameraDistance + cameraDistanceOffset);
					// The elapsed fraction is scaled to fixedOne. When the timer ends, finished
					// is set.
					if (tweenTimer > 0) {
						if ((tweenTimer -= RenderUtil.frameDelta) <= 0) {
							tweenTimer = 0;
							finished = true;
						}
						int progress = (tweenDuration - tweenTimer) * RenderUtil.fixedOne / tweenDuration;
						RenderUtil.interpolate(0, tweenFrom, tweenDuration / 2, tweenMid, tweenDuration, tweenTo, progress);
						cameraDistanceOffset = RenderUtil.interpValue;
					}
					// The lag closes a quarter of the gap each frame, counted per frame rather
					// than per unit of time. With a target of 100 from lag 0, the lag goes 25,
					// then 43.
					int follow = ((player.offsetX * tuning[41][0] / 100) - cameraLag) / 4;
					cameraLag += follow;
					// Moves targetY toward scrollTarget by at least 1 per frame. For example,
					// scrollSpeed 175 with a delta of 40 gives a step of 7.
					if (targetY == scrollTarget) {
						scrolling = false;
					} else {
						int scrollStep;
						if ((scrollStep = scrollSpeed * RenderUtil.frameDelta / 1000) == 0) {
							scrollStep = 1;
						}
						if (targetY < scrollTarget) {
							if ((targetY += scrollStep) >= scrollTarget) {
								targetY = scrollTarget;
								scrolling = false;
							}
						} else if ((targetY -= scrollStep) <= scrollTarget) {
							targetY = scrollTarget;
							scrolling = false;
						}
						scrollY = targetY + shakeY;
					}
					int column = player.column;
					int subColumn = player.subColumn;
					prevCamX = animIndex;
					projectionCenterY = horizonRow;
					// When the camera sits in the previous segment, that segment's curve is scaled
					// by the position inside it. The >>9 divides by the 512-unit segment length:
					// subColumn = 256 with curve 10 gives -5.
					if (segmentFrac < 0) {
						segmentFrac += 512;
						if (--headRow < 0) {
							headRow += columnCount;
						}
						cameraHeading = (-(renderers[player.ringIndex].deltas[column] * subColumn) >> 9) + prevCamX;
						cameraX = cameraLag + shakeX;
						cameraX = cameraX - ((RenderUtil.fixedCos(RenderUtil.quarterTurn - cameraHeading) << 9) + 128 >> 8);
						int nextX = cameraHeading + renderers[player.ringIndex].deltas[column];
						cameraX = cameraX - ((RenderUtil.fixedCos(RenderUtil.quarterTurn - nextX) * subColumn) + 128 >> 8);
					} else {
						cameraHeading = (renderers[player.ringIndex].deltas[column] * (512 - subColumn) >> 9) + prevCamX;
						cameraX = cameraLag;
					}
					// Leaving a segment of type 3 moves activeRenderer onto the player's track.
					if (prevSegment != headRow && renderers[activeRenderer].types[prevSegment] == 3) {
						activeRenderer = player.ringIndex;
					}
					if (targetY != scrollTarget) {
						int scrollStep;
						if ((scrollStep = scrollSpeed * stepTime / 1000) == 0) {
							scrollStep = 1;
						}
						if (targetY < scrollTarget) {
							if ((targetY += scrollStep) > scrollTarget) {
								targetY = scrollTarget;
							}
						} else if ((targetY -= scrollStep) < scrollTarget) {
							targetY = scrollTarget;
						}
					}
					scrollY = targetY + shakeY;
					// Interpolates the height between the previous row and the current one. Row 0
					// takes row 89 as its previous row. For example, heights 100 and 200 with
					// segmentFrac 128 give 125.
					int prevHeight = renderers[player.ringIndex].positions[headRow > 0 ? headRow - 1 : 89];
					trackHeight = prevHeight + (renderers[player.ringIndex].positions[headRow] - prevHeight) * segmentFrac / 512;
					tickCounter++;
					int tick = frameStep;
					// Adds tuning[1][0] fuel for every 1000 units of time, capped at tuning[3][0].
					if ((fuelAccumulator += tick) >= 1000) {
						fuelAccumulator -= 1000;
						if ((fuel += tuning[1][0]) > tuning[3][0]) {
							fuel = tuning[3][0];
						}
					}
					if (coinComboTimer > 0 && (coinComboTimer -= tick) <= 0) {
						coinComboTimer = 0;
						coinCombo = 0;
					}
					if (bonusMode && (bonusGameTimer -= tick) <= 0) {
						stopBonusGame(false);
					}
					if (firstPowerUpTimer > 0 && (firstPowerUpTimer -= tick) <= 0) {
						firstPowerUpTimer = 0;
					}
					// The Gold Rush's end turns the coins it changed back.
					if (secondPowerUpTimer > 0 && (secondPowerUpTimer -= tick) <= 0) {
						secondPowerUpTimer = 0;
						renderers[0].turnCoins(false);
					}
					hudTicks += tick;
					if (introDelay > 0 && (introDelay -= tick) <= 0) {
						queueSound(1, false);
						introDelay = 0;
					}
					// When this timer ends, the delayed sound is released and track 0 is
					// deactivated.
					if (engineSoundTimer > 0 && (engineSoundTimer -= tick) <= 0) {
						stopCurrentIfValid(delayedSound);
						delayedSound = -1;
						renderers[0].setActive(false);
						engineSoundTimer = 0;
					}
					if ((graceTime -= tick) < 0) {
						graceTime = 0;
					}
					if (trackSoundTimer > 0 && (trackSoundTimer -= tick) <= 0) {
						stopCurrentIfValid(delayedTrack);
						delayedTrack = -1;
						trackSoundTimer = 0;
					}
					if (muteTimer > 0 && (muteTimer -= tick) <= 0) {
						muteTimer = 0;
						setMuted(true);
					}
					// Boosting drains encodedBoostMeter in steps of 125 ms
					if (boostActive) {
						bottomMenu = null;
						drainAccumulator += tick;
						while (drainAccumulator >= 125) {
							drainAccumulator -= 125;
							// Each 125-unit step removes an eighth of tuning[13][0], so the full
							// value drains every 1000 units. Reaching zero clears encodedBoostMeter and stops
							// the boost.
							int left = decodeField(encodedBoostMeter) - tuning[13][0] / 8;
							encodedBoostMeter = encodeField(left);
							if (left <= 0) {
								encodedBoostMeter = encodeField(0);
								setBoostState(false, false);
							}
						}
					}
					animator.update(tick);
					firstPowerUpAnimator.update(tick);
					// The cursor is dropped once it has no time left, so later code only ever sees
					// a live one or null.
					if (leftCursor != null && leftCursor.timeLeft > 0) {
						leftCursor.update(tick);
					} else {
						leftCursor = null;
					}
					if (!tutorialMode) {
						// Distance grows by speed*frameStep/100. Every 1000 accumulated units
						// award points and add the multiplier times tuning[10][0] to the score.
						// The while loop covers several thousands reached in one frame.
						distance = encodeField(decodeField(distance) + player.runSpeed * frameStep / 100);
						distanceAccumulator += player.runSpeed * frameStep / 100;
						playTime += frameStep;
						scoreMultiplier = encodeField(getRunMultiplier());
						while (distanceAccumulator >= 1000) {
							distanceAccumulator -= 1000;
							incrementMissions(0);
							incrementGoals(0);
							addToScore(decodeField(scoreMultiplier) * tuning[10][0]);
						}
					}
					int delta = frameStep;
					if (transitionTimer > 0) {
						// Raising the timer to the delta makes the last step move the full gap.
						// With score 1000, displayed 0, a timer of 500 and a delta of 50, the
						// display moves up by 100.
						if (transitionTimer < delta) {
							transitionTimer = delta;
						}
						displayedCoins = encodeField(decodeField(displayedCoins)
								+ (decodeField(coins) - decodeField(displayedCoins)) * delta / transitionTimer);
						displayedScore = encodeField(decodeField(displayedScore)
								+ (decodeField(score) - decodeField(displayedScore)) * delta / transitionTimer);
						transitionTimer -= delta;
					}
					String coinText = "" + getLocalized(decodeField(displayedCoins));
					if (shouldDoubleReward()) {
						coinText = coinText + "\\7" + getStringAt(839, 0);
					}
					setCellText(16, 6, coinText, false);
					setCellText(16, 12, "x" + decodeField(scoreMultiplier), false);
					applyToMissions(12, decodeField(score), false, true);
					applyGoalProgress(12, decodeField(score), false, true);
					// During the tutorial, a localized text takes the place of the score.
					if (tutorialMode) {
						setCellText(16, 5, getStringAt(645, 0), false);
					} else {
						setCellText(16, 5, "" + getLocalized(decodeField(score)), false);
					}
					setImageVisible(16, 3, !tutorialMode);
					setButtonEnabled(16, 13, player.runSpeed != 0 && !overlayActive);
					updateFrame();
					// An environment change switches the music
					if (musicEnvironment != currentEnvironment) {
						// musicEnvironment is -1 after a reset, so the first frame always starts the environment's
						// music, plus looping sound 0.
						if (musicHandle != -1) {
							stopCurrentIfValid(musicHandle);
						}
						musicHandle = queueSound(soundIds[currentEnvironment], true);
						if (musicEnvironment < 0) {
							queueSound(0, true);
						}
					}
					musicEnvironment = currentEnvironment;
					// Over tuning[86][0] seconds, the scale moves from the target back to the
					// base. Halfway between base 100 and target 150 it is 125. Afterwards it holds
					// for tuning[87][0] seconds.
					if (hudTransition > 0) {
						if ((hudTransition -= RenderUtil.frameDelta) <= 0) {
							hudTransition = 0;
							hudHold = tuning[87][0] * 1000;
						}
						hudScaleA = hudBaseA - (hudBaseA - hudTargetA) * hudTransition / (tuning[86][0] * 1000);
						hudScaleB = hudBaseB - (hudBaseB - hudTargetB) * hudTransition / (tuning[86][0] * 1000);
					} else if (hudHold > 0 && (hudHold -= RenderUtil.frameDelta) < 0) {
						hudHold = 0;
					}
					// Restores the real frame delta, so code outside this block never sees the
					// slow-motion value.
					RenderUtil.frameDelta = savedFrameDelta;
				}
			}
			// Reached whenever the update gate and the pause and awaiting-input returns are
			// passed, including frames spent exiting or showing the overlay.
			readGestureCommand();
		}
		if (id == 2) {
			if (!drawEnabled) {
				return;
			}
			if (panelShown) {
				drawOnlinePanel();
			} else {
				drawTrackView(true, true);
				Actor.drawLayerActors(1);
				Actor.drawLayerActors(2);
				if (!overlayActive) {
					Graphics g = RenderUtil.graphics;
					// Floating texts with their optional icons
					for (int k = 0; k < 30; k++) {
						if (effectLife[k] > 0 && effectDelay[k] <= 0) {
							RenderBase font = effectSprite[k];
							// Maps the 480-by-800 layout space onto the real screen, with +128
							// rounding off the fractional bits.
							int drawX = (effectX[k] + 128 >> 8) * RenderUtil.screenWidth / 480;
							int drawY = (effectY[k] + 128 >> 8) * RenderUtil.screenHeight / 800;
							if (effectIconA[k] != null) {
								if (effectAnimA[k] != null) {
									effectAnimA[k].x = drawX;
									effectAnimA[k].y = drawY;
									effectAnimA[k].draw();
								} else if (effectFrameA[k] >= 0) {
									effectIconA[k].drawFrame(g, effectFrameA[k], drawX, drawY, 0);
								}
							}
							if (effectIconB[k] != null) {
								if (effectAnimB[k] != null) {
									effectAnimB[k].x = drawX;
									effectAnimB[k].y = drawY;
									effectAnimB[k].draw();
								} else if (effectFrameB[k] >= 0) {
									effectIconB[k].drawFrame(g, effectFrameB[k], drawX, drawY, 0);
								}
							}
							// The font sprite is shared, so its colour is put back after each
							// label.
							int oldColor = font.getPalette();
							font.setPalette(effectColor[k]);
							// Subtracting -3 draws the label 3 pixels below the icon anchor.
							font.drawString(g, effectLabel[k], drawX, drawY - -3, 1);
							font.setPalette(oldColor);
						}
					}
				}
				refreshSlots();
			}
			if (isFlagSet(17)) {
				loadingFlag = !loadingFlag;
			}
			loadingFlag = true;
		}
		// Clears actors and the player. Event 0 must run again before the next update or draw.
		if (id == 3) {
			writeRecord(modeSelector);
			Actor.clearAllLayers();
			player = null;
			stopCurrent();
		}
		if (id == 5 && !panelShown) {
			boolean closeRequested = false;
			int screen;
			// && binds tighter than ||. A close is requested on slot 20 or slot 34 when flag 4 of
			// the named cell is clear, on slot 28, or when pendingAction is 4.
			if ((screen = findActiveSlot()) == 20 && (cellFlags[17][11] & 4) == 0 || screen == 28
					|| screen == 34 && (cellFlags[16][13] & 4) == 0 || pendingAction == 4) {
				pendingAction = -1;
				closeRequested = true;
			}
			// Every close, and a cancel while awaiting input on slot 28, pauses the game and shows
			// slot 20.
			if (closeRequested && !isCellLocked(16, 13) || cancelFlag && awaitingInput && findActiveSlot() == 28) {
				paused = true;
				activateSlotWithIndex(20, true, false, 0);
			}
		}
		// Toggles pause. Unpausing happens only while slot 20 is visible, as its Resume button
		// does; the pause menu takes the key even over the continue offer.
		if (id == 52 && (!awaitingInput || slotActive[20])) {
			if (!paused) {
				paused = true;
				activateSlotWithIndex(20, true, false, 0);
			} else if (slotActive[20]) {
				updatePauseScreen(5, 2);
			}
		}
		// While awaiting input, confirm only highlights a cell. While paused, it dispatches by the
		// active slot, and slot 20 resumes.
		// The pause menu over the continue offer counts as paused.
		if (id == 51) {
			if (awaitingInput && !slotActive[20]) {
				setTextVisible(20, 13, true);
			} else if (paused) {
				switch (findActiveSlot()) {
					case 16:
						GameMIDlet.game.dispatchStateEvent(100, -1);
						break;
					case 17:
						GameMIDlet.game.dispatchStateEvent(103, -1);
						break;
					case 18:
						GameMIDlet.game.dispatchStateEvent(110, -1);
						break;
					case 19:
						GameMIDlet.game.dispatchStateEvent(120, -1);
						break;
					case 20:
						updatePauseScreen(5, 2);
						break;
					default:
						break;
				}
			}
		}
		// Ids 100 to 121 switch between screens 16 to 20. Back moves play sound 2 and forward
		// moves play sound 9.
		if (id == 100) {
			activateSlotWithIndex(16, false, false, 0);
			activateSlotWithIndex(20, true, false, 0);
			queueSound(2, false);
		}
		if (id == 102) {
			// Stores subId for the screen that opens next.
			categoryIndex = subId;
			activateSlotWithIndex(16, false, false, 0);
			activateSlotWithIndex(17, true, false, 0);
			queueSound(9, false);
		}
		if (id == 103) {
			activateSlotWithIndex(17, false, false, 0);
			activateSlotWithIndex(16, true, false, 0);
			queueSound(2, false);
		}
		if (id == 110) {
			activateSlotWithIndex(18, false, false, 0);
			activateSlotWithIndex(20, true, false, 0);
			queueSound(2, false);
		}
		if (id == 111) {
			activateSlotWithIndex(18, false, false, 0);
			activateSlotWithIndex(19, true, false, 0);
			queueSound(9, false);
		}
		if (id == 120) {
			activateSlotWithIndex(19, false, false, 0);
			activateSlotWithIndex(18, true, false, 0);
			queueSound(2, false);
		}
		if (id == 121) {
			activateSlotWithIndex(19, false, false, 0);
			activateSlotWithIndex(18, true, false, 0);
			queueSound(9, false);
		}
	}

/*
 * Runs a screen-by-screen game front end on top of RenderUtil, with all game, menu and input state
 * held in static fields that every method shares. Each screen has a handler that takes a phase
 * code: 0 shows its screen and resets slots and input, 1 updates slot targets, 2 draws, 3 hides
 * the screen, and codes such as 51, 103 or 110 move to another state through changeState. The
 * pointer and key callbacks fold events into bitmasks and coordinates, which the small predicates
 * and getters then read. Counters and saved pairs are written to numbered settings before a
 * commit, and buildTileCache turns three source images into scaled strip images held in cells.
 */
   private static boolean flagInitialised = false;

   private static boolean flagRestarted = false;


   private static int previousIndex = -1;

   private static int highlightedIndex = -1;

   private static int messageDuration = 3000;


   private static boolean redrawNeeded = true;

   private static boolean softkeysVisible = true;

   private static RenderBase backgroundSprite = null;

   /**
    * Holds two sprite sets; no shown code fills it, so both entries stay null unless set
    * elsewhere.
    */
   private static RenderBase[] spritePair = new RenderBase[2];

   private static boolean modeFlag;

   private static long startTime = System.currentTimeMillis();

   private static boolean firstRun = true;


   static int frameCount = 0;



   private static boolean returnToPlay = false;

   private static GameImage cachedImage;





   private static boolean splashShown;




   static int stage;




   static byte displayMode;


   /**
    * Scratch row that buildTileCache writes before each strip is created; it holds the widest
    * strip, 698 ints.
    */
   private static int[] scratchBuffer = new int[698];



   static int soundVolume;


   static int elapsed;


   public static int[] highScores;



   static int menuScroll;



   static boolean vibraEnabled;

   static boolean lightEnabled;

   static boolean tutorialEnabled;

   static int lastScore;



   static RenderBase[] menuSprites;

   static ScanlineRenderer[] sequences;

   static int[][] levelData;


   private static int loadDelay;

   private static boolean resumeRequested;

   private static int introStep;




   /**
    * Mask for the most recent pointer event only: press sets pressMask|holdMask, drag sets
    * holdMask, release sets releaseMask.
    */
   private static int pointerEventMask;


   private static int pressY;

   private static int currentX;

   private static int currentY;

   private static int releaseX;

   private static int releaseY;

   private static int lastPointerX;

   private static int lastPointerY;

   private static int dragDeltaX;

   private static int dragDeltaY;

   /**
    * Accumulates every pointer mask by OR until resetInputState or clearPointerFlags sets it back
    * to zero.
    */
   private static int pendingPointerMask;

   private static int framePointerMask;




   private static int lastTapY;





   private static boolean isDragging;

    /**
     * Key bits pressed and released since the last frame; runFrame moves them into keyStateMask
     * and lastTapY and zeroes them, so each event is seen for exactly one frame.
     */
   private static int keysDown;

   private static int keysUp;

   /**
    * Level state of the mapped keys: a bit is set on press and cleared on release, while keysDown
    * and keysUp only gather bits and are not cleared by resetInputState.
    */
   private static int keysHeld;

   private static int keyStateMask;

   private static int keyRepeatMask;











   private static int pendingEvents;

   public static RenderBase[] iconSprites;

   static int iconCount;

   private static String playerName = "";

   private static boolean nameConfirmed;

   private static int nameCursor;

   private static int nameScroll;

   private static boolean inTransition;

   /** Whether the main menu has a saved selection to reapply. */
   private static boolean canResume() {
      return selectedIndex >= 0;
   }

   /** The main menu's leaderboard overlay loads through applyPanelRequest, as in the run. */
   private static void updateLoading() {
      applyPanelRequest();
   }

   // A main-menu transition ends on its first update and draws only the slots; no menu events
   // are pending to handle.
   private static void updateTransition() {
      inTransition = false;
   }

   private static void drawTransition() {
      refreshSlots();
   }

   private static void handlePendingEvents() {
   }

   // Drops the rows whose first value is -1.
   private static int[][] compactRows(int[][] original) {
      // Counts the rows to drop first so the result can be sized exactly. Every row is assumed to
      // have original[0].length columns. Example: {{-1,0},{3,5},{-1,0}} gives removedRows 2 and
      // returns {{3,5}}.
      int removedRows = 0;

      for(int row = 0; row < original.length; ++row) {
         if(original[row][0] == -1) {
            ++removedRows;
         }
      }

      int[][] compacted;
      // With nothing to drop the same array object is returned, not a copy. An empty input also
      // takes this path, so original[0] is never read. When every row is dropped the result is an
      // int[0][n].
      if(removedRows > 0) {
         compacted = new int[original.length - removedRows][original[0].length];
         int row = 0;

         for(int originalRow = 0; originalRow < original.length; ++originalRow) {
            if(original[originalRow][0] != -1) {
               int newCol = 0;

               for(int col = 0; col < original[originalRow].length; ++col) {
                  compacted[row][newCol] = original[originalRow][col];
                  ++newCol;
               }

               ++row;
            }
         }
      } else {
         compacted = original;
      }

      return compacted;
   }

   static void saveSettings() {
      // The seven counters go to consecutive settings 17 to 23, and writeRecord(recordIndex)
      // runs only after all of them are stored, so the record is written once with every value in
      // place.
      storeIntField(17, totalJumps);
      storeIntField(18, totalSlides);
      storeIntField(19, levelCount);
      storeIntField(20, totalBoosts);
      storeIntField(21, totalLaneChanges);
      storeIntField(22, totalPowerUps);
      storeIntField(23, bestCombo);
      writeRecord(recordIndex);
   }

   private static void resetDefaults() {
      // updateEntries runs before the six stores, and pendingRecord is set to -1 only after them.
      updateEntries(false, false);
      storeIntField(189, buttonBindings[0][0]);
      storeIntField(190, buttonBindings[0][1]);
      storeIntField(191, buttonBindings[1][0]);
      storeIntField(192, buttonBindings[1][1]);
      storeIntField(193, buttonBindings[2][0]);
      storeIntField(194, buttonBindings[2][1]);
      RenderUtil.pendingRecord = -1;
   }

   private static void clearTileCache() {
      // Calling this when nothing is cached does nothing. Each row is nulled before the outer
      // array is dropped.
      if(grid != null) {
         for(int idx = 0; idx < grid.length; ++idx) {
            grid[idx] = null;
         }

         grid = null;
      }

   }

   // Builds mirrored one-pixel-high strips of widths 50 to 700 from each source image.
   private static void buildTileCache() {
      // 163 slots per image match the widths 50 to 698 in steps of 4, since 50 + 4 × 162 = 698 and
      // 702 would exceed 700.
      grid = new GameImage[3][163];

      try {
         for(int tx = 0; tx < 3; ++tx) {
            int[] pixels = new int[1790];
            // Fills the 1790-int buffer as 179 columns by 10 rows, so a pixel at (column, row)
            // sits at row × 179 + column.
            RenderUtil.readPixels(drawQueue[tx], pixels, 0, 179, 0, 0, 179, 10);
            GameImage[] strips = grid[tx];
            int stripIndex = 0;

            for(int width = 50; width <= 700; width += 4) {
               // Picks which of the 10 source rows this width samples. Example: width 50 gives
               // 256000/50 = 5120, ×9 = 46080, /500 = 92, %10 = 2, and width 700 gives 365, 3285,
               // 6, %10 = 6, using integer division at each step.
               int rowOffset = 256000 / width * 9 / 500 % 10;
               // Source step in fixed point with 8 fraction bits. Width 50 gives 916, about 3.58
               // columns per output pixel, and width 700 gives 65, about 0.25 columns, so narrow
               // strips skip source columns and wide ones repeat them.
               int step = 45824 / width;

               for(int line = 0; line < 1; ++line) {
                  int row;
                  // Reduces the row into the range 0 to 9 by repeated subtraction of 10.
                  for(row = rowOffset + line; row >= 10; row -= 10) {
                  }

                  // Shifted left by 8 so that source >> 8 gives the whole pixel index while the
                  // low bits carry the fraction.
                  int source = row * 179 << 8;
                  int target = line * width;

                  // Only the left half is sampled and each colour is written to both x and width -
                  // x - 1, so every strip is symmetric. For width 50, x runs 0 to 24 and the last
                  // sample lands near column (24 × 916) >> 8 = 85 of the chosen row.
                  for(int x = 0; x < width >> 1; ++x) {
                     int color = pixels[source >> 8];
                     scratchBuffer[target + x] = color;
                     scratchBuffer[target + (width - x - 1)] = color;
                     source += step;
                  }
               }

               // Creates a strip one pixel high from the first width entries of scratchBuffer. The
               // buffer is reused, so each strip must be created before the next width overwrites
               // it.
               strips[stripIndex++] = GameImage.createFromRgb(scratchBuffer, width, 1, false);
            }
         }
      } catch (Exception e) {
      }

   }

   private static void closeStatistics() {
      changeState(15);
      activateSlotWithIndex(29, false, false, 0);
      queueSound(2, false);
   }

   private static void closeCollection() {
      changeStateThroughLoading(15, 2, getStringAt(113, 0));
      activateSlotWithIndex(30, false, false, 0);
      queueSound(2, false);
   }

   private static void goalsState(int phase) {
      // Phase 0 clears slot activity and input before showing screen 42, so no input left over
      // from the previous screen reaches this one.
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(42, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(42, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      // Phase 51 hands off to showTitleMenu, which changes to state 15 and hides screen 42.
      if(phase == 51) {
         showTitleMenu();
      }

   }

   private static void showTitleMenu() {
      changeState(15);
      activateSlotWithIndex(42, false, false, 0);
      queueSound(2, false);
   }

   private static void updateNameEntry(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(31, true, false, 0);
         String hint = "INSERT NAME!!!";
         // Limits for the typed name; nameConfirmed starts false each time this screen is entered.
         nameMaxLength = 17;
         nameMinLength = 3;
         nameConfirmed = false;
         // Seeds the text entry with the current playerName, then opens it on slot 31. Slot 31 is
         // then locked and pinned so the entry field stays in place.
         formatMaskedText(playerName, true);
         openTextEntry(31);
         activateSlotWithIndex(31, true, false, 0);
         nameScroll = 0;
         nameCursor = -1;
         showKeyPage(0);
         setSlotLocked(31, true);
         setSlotPinned(31, true);
         refreshOkKey();
         if(hint != null) {
            setCellText(31, 1, hint, false);
            setTextVisible(31, 1, true);
         }

         setCellText(31, 2, "MIN CHARS!", false);
      }

      if(phase == 3) {
         activateSlotWithIndex(31, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         // The backdrop first, as on the score menu, so the keys and the typed name draw on it.
         drawBuffer();
         refreshSlots();
      }

      // Back leaves without a name, to the main menu the rankings were chosen on.
      if(phase == 51) {
         showTitleMenu();
      }

   }

   /**
    * Opens the text entry's keyboard on a slot, first on page 0 in lower case. Its three pages
    * (lower case, upper case, digits and signs) are built once, 34 keys each for cells 3 to 36 of
    * screen 31: 28 characters, the page key, space, case, delete, a hidden key and confirm.
    */
   private static void openTextEntry(int slot) {
      if(nameKeyLabels == null) {
         nameCaseKey = new String("");
         nameDeleteKey = new String("");
         nameHiddenKey = new String("");
         nameOkKey = new String("");
         symbolsPageKey = "123";
         lettersPageKey = "abc";
         nameKeyLabels = new String[3][34];
         for(int page = 0; page < 3; ++page) {
            String keys = page == 2 ? "0123456789!?_@#&*+()/:;'=$%<" : "abcdefghijklmnopqrstuvwxyz-.";
            for(int k = 0; k < 28; ++k) {
               nameKeyLabels[page][k] = page == 1 ? keys.substring(k, k + 1).toUpperCase() : keys.substring(k, k + 1);
            }
            nameKeyLabels[page][28] = page == 2 ? lettersPageKey : symbolsPageKey;
            nameKeyLabels[page][29] = " ";
            nameKeyLabels[page][30] = nameCaseKey;
            nameKeyLabels[page][31] = nameDeleteKey;
            nameKeyLabels[page][32] = nameHiddenKey;
            nameKeyLabels[page][33] = nameOkKey;
         }
      }
      // showKeyPage fills the keys only when the page changes.
      nameRow = -1;
      nameCol = 0;
      activateSlotWithIndex(slot, true, false, 0);
   }

   private static void mainMenuState(int phase) {
      if(phase == 0) {
         cachedImage = null;
         // A saved selection is reapplied only when all three conditions hold; resumeRequested is
         // cleared afterwards in every case, so it works for at most one entry into this state.
         if(canResume() && resumeRequested && RenderUtil.isVisible()) {
            openShop(selectedIndex, true, false);
         }

         resumeRequested = false;
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(32, true, false, 0);
         // The inbox opens over the main menu while it holds unopened messages.
         if(countUnopenedMessages() > 0) {
            activateSlotWithIndex(10, true, false, 0);
         }
      }

      if(phase == 3) {
         loadDelay = 0;
         activateSlotWithIndex(32, false, false, 0);
      }

      if(phase == 1) {
         // Counts updates; sound 13 plays only on the update where the count first reaches 1.
         ++comboCount;
         if(comboCount == 1) {
            queueSound(13, false);
         }

         // loadDelay counts down by the frame time and is clamped at 0. Only once it is 0 does
         // sound 12 play with its flag true on every update. Example: 50 with frameDelta 33
         // becomes 17, then 0, and the next update plays the sound.
         if(loadDelay == 0) {
            queueSound(12, true);
         } else {
            loadDelay = Math.max(0, loadDelay - RenderUtil.frameDelta);
         }

         updateLoading();
         // While a transition runs, slot updates, slot 3 ticking and pending events are all
         // skipped until it ends.
         if(inTransition) {
            updateTransition();
            return;
         }

         updateSlotTargets();
         updateActiveSlots();
         tickSlotTimers(3, RenderUtil.frameDelta);
         // Queued events are handled once, then the count is zeroed so the same batch is not
         // handled again next update.
         if(pendingEvents > 0) {
            handlePendingEvents();
            pendingEvents = 0;
         }
      }

      if(phase == 2) {
         // While a transition runs, it replaces the normal slot drawing for this phase.
         if(inTransition) {
            drawTransition();
            return;
         }

         refreshSlots();
      }

      if(phase == 5) {
         loadDelay = 0;
      }

      if(phase == 51) {
         // Phase 51 closes the inbox when it is open; else it opens a dialog built from texts 71
         // and 858 instead of leaving the state directly, unless that yes/no dialog (slot 2) is
         // already up.
         if(slotActive[10]) {
            closeInbox();
            return;
         }
         if(!slotActive[2]) {
            enqueueMessageWithTitle(1, getStringAt(71, 0), 7, getStringAt(858, 0));
         }
      }

   }

   private static void upgradesState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(36, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(36, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeUpgrades();
      }

   }

   private static void closeUpgrades() {
      // Without bonusActive, the menu goes back to state 15. With it, the flag is cleared first
      // so the detour happens only once, screen 25 is shown, and the state becomes 10.
      if(!bonusActive) {
         changeState(15);
         queueSound(2, false);
         activateSlotWithIndex(36, false, false, 0);
         return;
      }

      bonusActive = false;
      queueSound(2, false);
      activateSlotWithIndex(25, true, false, 0);
      activateSlotWithIndex(36, false, false, 0);
      changeState(10);
      queueSound(2, false);
   }

   private static void carouselState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(37, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(37, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeCarousel();
      }

   }

   private static void closeCarousel() {
      // Hides screen 41 and shows screen 32 in addition to hiding this handler's screen 37.
      changeState(15);
      activateSlotWithIndex(41, false, false, 0);
      activateSlotWithIndex(32, true, false, 0);
      activateSlotWithIndex(37, false, false, 0);
      queueSound(2, false);
   }

   private static void updateScoreMenu(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         // Passes true as the third activateSlotWithIndex argument, unlike most screens here, and
         // rebuilds menu state right after the screen is shown.
         activateSlotWithIndex(26, true, true, 0);
         invalidateBackdrop();
      }

      if(phase == 3) {
         activateSlotWithIndex(26, false, false, 0);
         // Leaving this screen always clears paused.
         paused = false;
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         // The buffer is drawn before the slots, so the slots appear on top of it.
         drawBuffer();
         refreshSlots();
      }

   }

   private static void exploitsResultsState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(27, true, false, 0);
         invalidateBackdrop();
      }

      if(phase == 3) {
         activateSlotWithIndex(27, false, false, 0);
         paused = false;
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void relicsResultsState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(33, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(33, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void awardsState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(40, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(40, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeAwards();
      }

   }

   private static void closeAwards() {
      changeState(15);
      activateSlotWithIndex(40, false, false, 0);
      queueSound(2, false);
   }

   private static void rankingsState(int phase) {
      if(phase == 0) {
         clearHighlights();
         // Slot lookups use currentScreenId, so it must already be set before phase 0 runs;
         // clearHighlights runs before the slot is locked and pinned.
         setSlotLocked(findSlotIndex(currentScreenId), true);
         setSlotPinned(findSlotIndex(currentScreenId), true);
         buildRankingList();
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(43, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(43, false, false, 0);
      }

      if(phase == 1) {
         // Phase 1 requires gameMode 1 and screenTimer at 30 or more before moving to phase 2;
         // phase 2 moves to phase 3 on its next update in gameMode 1. Entering phase 1 resets
         // screenTimer, so phase 1 lasts 30 frames.
         switch(rankingStage) {
         case 1:
            ++screenTimer;
            if(gameMode == 1 && screenTimer >= 30) {
               setRankingStage(2);
            }
            break;
         case 2:
            ++screenTimer;
            if(gameMode == 1) {
               setRankingStage(3);
            }
            break;
         default:
            break;
         }

         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeRankings();
      }

   }

   private static void closeRankings() {
      changeState(15);
      activateSlotWithIndex(43, false, false, 0);
      queueSound(2, false);
      changeState(15);
      activateSlotWithIndex(43, false, false, 0);
      queueSound(2, false);
   }

   private static void creditsState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(44, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(44, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeCredits();
      }

   }

   private static void closeCredits() {
      // Pause leaves to state 24, not to state 15 as most other screens do.
      changeState(24);
      activateSlotWithIndex(44, false, false, 0);
      queueSound(2, false);
   }

   private static void optionsMenuState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(45, true, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      if(phase == 51) {
         closeOptionsMenu();
      }

   }

   private static void closeOptionsMenu() {
      changeState(15);
      activateSlotWithIndex(45, false, false, 0);
      queueSound(2, false);
   }

   private static void runIntroState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(47, true, false, 0);
         // introStep tracks how many of screens 48, 49 and 50 have been shown so far.
         introStep = 0;
      }

      if(phase == 1) {
         // Shows one screen per check once elapsedMs passes 0, 1000 and 2000 in turn. Sound 32
         // plays for the second and third screens only: after the first, introStep becomes 1,
         // which is not greater than 1.
         if(introStep < 3 && elapsedMs > introStep * 1000) {
            activateSlotWithIndex(48 + introStep, true, true, 0);
            if(++introStep > 1) {
               queueSound(32, false);
            }
         }

         // After 5000 the message call repeats on every update, since nothing here stops it.
         if(elapsedMs > 5000) {
            changeStateThroughLoading(4, 0, getStringAt(113, 0));
         }

         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         // Clears the whole screen to opaque black before the slots are drawn, so nothing from the
         // previous frame shows through.
         RenderUtil.graphics.setColor(0xFF000000);
         RenderUtil.fillRect(RenderUtil.graphics, 0, 0, screenWidth, screenHeight, true);
         refreshSlots();
      }

   }

   private static void updateHighScores(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(51, true, false, 0);
         invalidateBackdrop();
      }

      if(phase == 3) {
         activateSlotWithIndex(51, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void helpPagesState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(17, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(17, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      // Codes 51 and 103 take the same route to state 7.
      if(phase == 51) {
         changeState(7);
         activateSlotWithIndex(17, false, false, 0);
         queueSound(2, false);
      }

      if(phase == 103) {
         changeState(7);
         activateSlotWithIndex(17, false, false, 0);
         queueSound(2, false);
      }

   }

   private static void updateConfirmMenu(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(52, true, true, 0);
         invalidateBackdrop();
      }

      if(phase == 3) {
         activateSlotWithIndex(52, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   /** The sound settings screen's own per-frame step: its animated cells. */
   private static void tickSoundSettings() {
      advanceSlot(65);
   }

   private static void soundSettingsState(int phase) {
      if(phase == 0) {
         // splashShown is set as soon as phase 0 runs, before the screen is shown.
         splashShown = true;
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(18, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(18, false, false, 0);
      }

      if(phase == 1) {
         // Splash-specific updating runs before the slot targets are recomputed.
         tickSoundSettings();
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      // Codes 110 and 51 both leave to state 24.
      if(phase == 110) {
         changeState(24);
         activateSlotWithIndex(18, false, false, 0);
         queueSound(2, false);
      }

      if(phase == 51) {
         changeState(24);
         activateSlotWithIndex(18, false, false, 0);
         queueSound(2, false);
      }

   }

   private static void helpCreditsState(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         activateSlotWithIndex(53, true, false, 0);
      }

      if(phase == 3) {
         activateSlotWithIndex(53, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         updateActiveSlots();
      }

      if(phase == 2) {
         refreshSlots();
      }

      // Back leaves to Options, as the screen's own Back button does.
      if(phase == 51) {
         changeState(24);
         activateSlotWithIndex(53, false, false, 0);
         queueSound(2, false);
      }

   }

   private static boolean isFlagSet(int flag) {
      // Tests the mask from the most recent pointer event only.
      return (pointerEventMask & flag) != 0;
   }

   private static boolean isMaskSet(int mask) {
      // Reads framePointerMask, which the shown code only ever sets to 0.
      return (framePointerMask & mask) != 0;
   }

   private static int getPointerDeltaX() {
      // Holds 0 after resetInputState.
      return pointerDeltaX;
   }

   private static int getPointerDeltaY() {
      return pointerDeltaY;
   }

   private static int getPointerX() {
      // Holds the pointer position copied at the last resetInputState, not a live position.
      return touchX;
   }

   private static int getPointerY() {
      return touchY;
   }

   private static int getKeyRightX() {
      // Returns lastTapY, which resetInputState sets to -1.
      return lastTapY;
   }

   private static int getKeyRightY() {
      // Returns framePointerY, which resetInputState sets to -1.
      return framePointerY;
   }

   private static boolean isPointerPressed() {
      // True when framePointerMask shares any bit with pressMask.
      return isMaskSet(pressMask);
   }

   private static boolean isPointerHeld() {
      return isMaskSet(holdMask);
   }

   private static void resetAllInput() {
      resetInputState();
   }

   private static void resetInputState() {
      // -1 marks a coordinate that has no value. touchX and touchY instead take the last pointer
      // position, so it survives the reset. keysDown, keysUp and keysHeld are left untouched.
      pointerEventMask = 0;
      pressX = -1;
      pressY = -1;
      currentX = -1;
      currentY = -1;
      releaseX = -1;
      releaseY = -1;
      dragDeltaX = 0;
      dragDeltaY = 0;
      pendingPointerMask = 0;
      framePointerMask = 0;
      touchX = lastPointerX;
      touchY = lastPointerY;
      framePressX = -1;
      lastTapY = -1;
      framePointerX = -1;
      framePointerY = -1;
      pointerDeltaX = 0;
      pointerDeltaY = 0;
      keyStateMask = 0;
      keyRepeatMask = 0;
   }

   private static void clearPointerFlags() {
      // Clears only the pointer masks and keeps every coordinate.
      pointerEventMask = 0;
      pendingPointerMask = 0;
      framePointerMask = 0;
   }

   public final void pointerPressed(int x, int y) {
      // The parent class handles the event first, then this class records it.
      super.pointerPressed(x, y);
      // Press, current and last positions all start at the pressed point, so the first drag delta
      // is measured from here.
      lastPointerX = x;
      lastPointerY = y;
      pressX = x;
      pressY = y;
      currentX = x;
      currentY = y;
      // Replaces the mask, while pendingPointerMask keeps a history of every event since the last reset.
      pointerEventMask = pressMask | holdMask;
      pendingPointerMask |= pointerEventMask;
      gestureSpent = false;
   }

   // Called when the pointer is dragged — tracks positional deltas
   public final void pointerDragged(int x, int y) {
      isDragging = true;
      super.pointerDragged(x, y);
      // Deltas are measured from the previous event, not from the press. Example: press at (100,
      // 50), then drag to (90, 60), gives dragDeltaX -10 and dragDeltaY 10, and the next drag is
      // measured from (90, 60).
      dragDeltaX = x - lastPointerX;
      dragDeltaY = y - lastPointerY;
      lastPointerX = x;
      lastPointerY = y;
      currentX = x;
      currentY = y;
      pointerEventMask = holdMask;
      pendingPointerMask |= pointerEventMask;
      if(dragDeltaX < 0) {
         isDragging = false;
      }
   }

   public final void pointerReleased(int x, int y) {
      super.pointerReleased(x, y);
      // The release delta is taken against the last press or drag position before releaseX and
      // releaseY are stored.
      dragDeltaX = x - lastPointerX;
      dragDeltaY = y - lastPointerY;
      lastPointerX = x;
      lastPointerY = y;
      releaseX = x;
      releaseY = y;
      pointerEventMask = releaseMask;
      pendingPointerMask |= pointerEventMask;
   }

   private static boolean isKeyStateSet(int key) {
      return (keyStateMask & key) != 0;
   }

   private static int mapKeyToMask(int code) {
      // Maps each listed key code to one bit: -1→1, -2→2, -4→4, -3→8, 35→16, 36→128, -5→256. Any
      // other code gives 0, so it changes no mask.
      switch(code) {
      case -5:
         return 256;
      case -4:
         return 4;
      case -3:
         return 8;
      case -2:
         return 2;
      case -1:
         return 1;
      case 35:
         return 16;
      case 36:
         return 128;
      default:
         return 0;
      }
   }

   protected final void keyPressed(int keyCode) {
      // While slotActive[14] is set, codes -5 to -1 only close the popup and never reach the
      // masks or the parent class.
      if(slotActive[14] && keyCode >= -5 && keyCode <= -1) {
         activateSlotWithIndex(14, false, false, 0);
         return;
      }

      // Code -23 pauses the game and returns without updating masks or calling the parent class.
      if(keyCode == -23) {
         hideNotify();
         pauseGame(true);
         return;
      }

      int mask = mapKeyToMask(keyCode);
      // Example: code -3 gives mask 8, so bit 8 is set in both keysDown and keysHeld until a
      // release clears it from keysHeld.
      keysDown |= mask;
      keysHeld |= mask;
      super.keyPressed(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      // Uses the same popup and pause checks as keyPressed, so a release is handled the same way
      // as its press.
      if(slotActive[14] && keyCode >= -5 && keyCode <= -1) {
         activateSlotWithIndex(14, false, false, 0);
         return;
      }

      if(keyCode == -23) {
         hideNotify();
         pauseGame(true);
         return;
      }

      int mask = mapKeyToMask(keyCode);
      keysUp |= mask;
      // Only the released key's bit is cleared, so other held keys stay set. An unknown code gives
      // mask 0, which leaves keysHeld as it was.
      keysHeld &= ~mask;
      super.keyReleased(keyCode);
   }

/*
 * Loads localized string tables into two slots, then adjusts them for the active font: it inserts
 * the version number, swaps spaces before punctuation for non-breaking spaces, and strips accents.
 * It maps the device locale property to a numeric index. It decides whether numbered actions may
 * run, using a lookup table, enable flags, whether Animator channel 0 is busy, and a 500 ms repeat
 * guard. It controls playback on that channel. It also packs ints, longs and version bytes
 * big-endian into per-record byte buffers, and serializes inbox messages for the record store.
 */

/**
 * Every member is static, so all callers share one copy of this state and no instance is needed to
 * use it.
 */
    private static int assetIndex = 0;
    private static RenderBase firstAsset = null;
    private static RenderBase secondAsset = null;
    private static RenderBase thirdAsset = null;
    private static RenderBase fourthAsset = null;
    private static RenderBase[] assetPair = new RenderBase[2];
    /**
     * One string row per gift: [0] becomes "1" when opened, [1] is its kind, [3] its type, [4] its
     * amount as text and [5] its title.
     */
    /**
     * One row per inbox message, each holding seven strings decoded in the constructor; null when
     * no message record exists or the record declares zero messages.
     */
    private static String[][] inboxMessages;
    static int stateId;
    static int previousStateId;
    static GameImage[][] tileImageGrid;
    static boolean isPaused;
    static final int BUILD_VARIANT = 0;
    /**
     * Each row holds an action id in column 0 and, in column 2, the value that queueSound
     * compares against lastSoundPriority.
     */
    private static int[][] soundEntries;
    /**
     * A single timestamp shared by all four repeat-guarded actions, so a quick repeat of any of
     * them is refused, not only a repeat of the same action.
     */
    private static long lastGuardedSoundTime;
    /**
     * Set together with tapActive whenever action 17, or an action mapped onto it, is checked,
     * even when the check then refuses it.
     */
    private static long lastTapTime;
    private static boolean tapActive;
    /**
     * Sound id queued for the next frame, or -1 for none.
     * Holds the table action of the last check that returned success.
     */
    private static int queuedSoundId;
    /**
     * The last table value let through by queueSound; while channel 0 is playing, values
     * at or above it are refused.
     */
    private static int lastSoundPriority;
    /**
     * Becomes true when saving inbox messages fails because the record store is full.
     */
    private static boolean storageFull;
    /**
     * One byte array per record; record n is stored as RecordStore record n + 1.
     */
    /**
     * One byte array per record; resetRecord zeroes bufferLength bytes of a record before it
     * writes defaults into it.
     */
    private static byte[][] dataBuffer;
    /**
     * How many bytes of a record buffer writeRecord writes.
     */
    private static int bufferLength;

    /**
     * Fills one slot of entries from a text pack, then applies the fixes chosen by fontIndex; slot
     * 0 must end up with more than 710 entries, because entries 392 and 710 are read without
     * bounds checks.
     */
    private static void loadLocalizedStrings(int locale, int slot) {
        String mapFile;
        // All locale values select the same pack path.
        switch (locale) {
            case 0:
            default:
                mapFile = "/4";
                break;
        }

        // The two-slot table is created on the first call; on later calls only the slot being
        // reloaded is dropped, so the other slot survives.
        if(entries == null){
            entries = new String[2][];
        } else {
            entries[slot] = null;
        }

        // Load new raw string mem
        RenderUtil.releaseTextData();
        // Text data is released before and after loading, so only one raw pack is held while its
        // strings are copied out.
        RenderUtil.loadTextPack(mapFile, slot);

        // Copy the loaded strings into the table
        int count = RenderUtil.getTextCount();
        entries[slot] = new String[count];
        for(int i = 0; i < count; i++) {
            // Text ids are offset by slot times 2048, which matches the 0x7ff mask in getStringAt:
            // slot 1, entry 5 is read as id 2053.
            entries[slot][i] = RenderUtil.readText(i + (slot << 11));
        }

        RenderUtil.releaseTextData();

        // Insert version string in place of '%'
        final int VERSION_STRING_ID = 392;
        final int VERSION_STRING_SLOT = 0;
        
        // Always reads slot 0, whichever slot was just loaded, so loading slot 1 before slot 0
        // fails here because entries[0] is still null.
        String versionText = getStringAt(VERSION_STRING_ID, VERSION_STRING_SLOT);
        int index;
        // Only the first '%' is replaced: with MIDlet-Version 1.2.3, "v%" becomes "v1.2.3".
        if((index = versionText.indexOf('%')) != -1) {
            entries[VERSION_STRING_SLOT][VERSION_STRING_ID] = versionText.substring(0, index)
                + RenderUtil.midlet.getAppProperty("MIDlet-Version")
                + versionText.substring(index + 1);
        }

        // Fix punctuation spacing and strip accents, except for the excluded entries
        if(fontIndex == 2) {
            for(int i = 0; i < entries[slot].length; ++i) {
                // In slot 0, entries 706 to 718 are skipped, except 710.
                if(entries[slot][i] != null && (slot != 0 || i < 706 || i > 718 || i == 710)) {
                    entries[slot][i] = fixPunctuationSpacing(entries[slot][i]);

                    // For slot 0, the ids listed below keep their accents but still get the
                    // punctuation fix.
                    boolean doAccents = true;
                    if(slot == 0) {
                        switch(i) {
                            case 731:
                            case 700:
                            case 697:
                            case 698:
                            case 699:
                            case 701:
                            case 702:
                                doAccents = false;
                                break;
                        }
                    }

                    if(doAccents) {
                        entries[slot][i] = stripAccents(entries[slot][i]);
                    }
                }
            }
        }

        // Strip extended accents, except for the excluded entries
        if(fontIndex == 15) {
            // Same range exclusion as the fontIndex 2 pass, but here 710 is also skipped.
            for(int i = 0; i < entries[slot].length; ++i) {
                if(entries[slot][i] != null && (slot != 0 || i < 706 || i > 718)) {
                    entries[slot][i] = stripAccentsLite(entries[slot][i]);
                }
            }
        }

        // Entry 710 of the first slot never keeps accents
        if(slot == 0) {
            // Runs for every fontIndex; when fontIndex is 2 this strips 710 a second time, which
            // changes nothing because the first pass left no mapped characters.
            entries[slot][710] = stripAccents(entries[slot][710]);
        }
    }

    private static String fixPunctuationSpacing(String str) {
        final int len = str.length();
        // Starts at 1 because each mark looks at the character before it; a mark at index 0 is
        // left alone.
        for(int i = 1; i < len; ++i) {
            switch(str.charAt(i)) {
                case ',':
                case ':':
                case ';':
                case '+':
                case '-':
                case '%':
                case '?':
                case '!':
                case '.':
                    final char pre = str.charAt(i - 1);
                    if(pre == ' ') {
                        str = str.substring(0, i - 1) + (char) 160 + str.substring(i);
                    }
                    break;
            }
        }
        return str;
    }

    /**
     * Maps a fixed set of Latin-1 accented letters to their plain ASCII base, one character for
     * one character, so the length is kept. Example: "café" (é is 233) becomes "cafe". Characters
     * not listed pass through unchanged.
     */
    private static String stripAccents(String s) {
        final int len = s.length();
        for(int i = 0; i < len; ++i) {
            switch(s.charAt(i)) {
                case 192:
                case 193:
                case 194:
                    s = s.substring(0, i) + 'A' + s.substring(i + 1, len);
                    break;
                case 224:
                case 225:
                case 226:
                case 227:
                    s = s.substring(0, i) + 'a' + s.substring(i + 1, len);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    s = s.substring(0, i) + 'E' + s.substring(i + 1, len);
                    break;
                case 232:
                case 233:
                case 234:
                case 235:
                    s = s.substring(0, i) + 'e' + s.substring(i + 1, len);
                    break;
                case 206:
                case 207:
                    s = s.substring(0, i) + 'I' + s.substring(i + 1, len);
                    break;
                case 236:
                case 237:
                case 238:
                case 239:
                    s = s.substring(0, i) + 'i' + s.substring(i + 1, len);
                    break;
                case 212:
                    s = s.substring(0, i) + 'O' + s.substring(i + 1, len);
                    break;
                case 242:
                case 243:
                case 244:
                case 245:
                    s = s.substring(0, i) + 'o' + s.substring(i + 1, len);
                    break;
                case 217:
                case 219:
                    s = s.substring(0, i) + 'U' + s.substring(i + 1, len);
                    break;
                case 249:
                case 250:
                case 251:
                case 252:
                    s = s.substring(0, i) + 'u' + s.substring(i + 1, len);
                    break;
                case 199:
                    s = s.substring(0, i) + 'C' + s.substring(i + 1, len);
                    break;
                case 231:
                    s = s.substring(0, i) + 'c' + s.substring(i + 1, len);
                    break;
            }
        }

        return s;
    }

    /**
     * Like stripAccents, but it also folds 228, 229 and 246 and turns 167 into a non-breaking
     * space; 193 and 231 are left as they are.
     */
    private static String stripAccentsLite(String s) {
        final int len = s.length();
        for (int i = 0; i < len; ++i) {
            switch (s.charAt(i)) {
                case 192:
                case 194:
                    s = s.substring(0, i) + 'A' + s.substring(i + 1, len);
                    break;
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                    s = s.substring(0, i) + 'a' + s.substring(i + 1, len);
                    break;
                case 232:
                case 233:
                case 234:
                case 235:
                    s = s.substring(0, i) + 'e' + s.substring(i + 1, len);
                    break;
                case 236:
                case 237:
                case 238:
                case 239:
                    s = s.substring(0, i) + 'i' + s.substring(i + 1, len);
                    break;
                case 212:
                    s = s.substring(0, i) + 'O' + s.substring(i + 1, len);
                    break;
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                    s = s.substring(0, i) + 'o' + s.substring(i + 1, len);
                    break;
                case 217:
                case 219:
                    s = s.substring(0, i) + 'U' + s.substring(i + 1, len);
                    break;
                case 249:
                case 250:
                case 251:
                case 252:
                    s = s.substring(0, i) + 'u' + s.substring(i + 1, len);
                    break;
                case 199:
                    s = s.substring(0, i) + 'C' + s.substring(i + 1, len);
                    break;
                case 167:
                    s = s.substring(0, i) + (char) 160 + s.substring(i + 1, len);
                    break;
                case 200:
                case 201:
                case 202:
                case 203:
                    s = s.substring(0, i) + 'E' + s.substring(i + 1, len);
                    break;
                case 206:
                case 207:
                    s = s.substring(0, i) + 'I' + s.substring(i + 1, len);
                    break;
            }
        }

        return s;
    }

    private static String getString(int key) {
        return getStringAt(key, 0);
    }

    /**
     * Only the low 11 bits of key are used, so key 2440 reads entry 392 of the given slot.
     */
    private static String getStringAt(int key, int slot) {
        String s = entries[slot][key & 0x7ff];
        return s != null ? s.toString() : s;
    }

    private static String getLocalized(int stringId) {
        return RenderUtil.formatNumber(stringId, fontIndex, "\u00a0");
    }

    /**
     * Each '#' in text takes the next element of values in order, so values needs at least as many
     * elements as there are '#' characters. Example: "# of #" with {"3","5"} gives "3 of 5".
     */
    private static String fillPlaceholders(String text, String[] values, char placeholder) {
        String result = "";
        int valueNum = 0;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '#') {
                result += values[valueNum];
                valueNum++;
            } else {
                result += text.charAt(i);
            }
        }

        return result;
    }

    /**
     * VI = 16
     *
     * @return locale index
     */
    private static int localeIndex() {
        // Substring tests run in order and the first match wins, so "es-AR" gives 4 before "AR" is
        // tried; "pt-BR" reaches the "BR" test and gives 5; a missing or unmatched property gives
        // 0.
        try {
            final String locale = System.getProperty("microedition.locale");
            if (locale == null) {
                return 0;
            } else {
                final String upper = locale.toUpperCase();

                if (upper.indexOf("EN") >= 0) {
                    return 0;
                } else if (upper.indexOf("DE") >= 0) {
                    return 1;
                } else if (upper.indexOf("FR") >= 0) {
                    return 2;
                } else if (upper.indexOf("IT") >= 0) {
                    return 3;
                } else if (upper.indexOf("ES") >= 0) {
                    return 4;
                } else if (upper.indexOf("PT_BR") >= 0 || upper.indexOf("BR") >= 0) {
                    return 5;
                } else if (upper.indexOf("JA") >= 0 || upper.indexOf("JP") >= 0) {
                    return 7;
                } else if (upper.indexOf("ZH") >= 0 || upper.indexOf("CN") >= 0) {
                    return 8;
                } else if (upper.indexOf("KO") >= 0 || upper.indexOf("KP") >= 0 || upper.indexOf("KR") >= 0) {
                    return 9;
                } else if (upper.indexOf("RU") >= 0) {
                    return 10;
                } else if (upper.indexOf("PL") >= 0) {
                    return 12;
                } else if (upper.indexOf("TR") >= 0) {
                    return 11;
                } else if (upper.indexOf("CZ") >= 0) {
                    return 13;
                } else if (upper.indexOf("NL") >= 0) {
                    return 14;
                } else if (upper.indexOf("TH") >= 0) {
                    return 15;
                } else if (upper.indexOf("VI") >= 0 || upper.indexOf("VN") >= 0) {
                    return 16;
                } else if (upper.indexOf("AR") >= 0) {
                    return 17;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reports whether channel 0 is active; if SoundPlayer throws, this counts as not active.
     */
    static boolean isSoundPlaying() {
        try {
            return SoundPlayer.isActive(0);
        } catch (Exception ex) {
            return false;
        }
    }

    private static void setEnabled(int action, boolean enabled) {
        enabledFlags[action] = enabled;
    }

    /**
     * Returns 0 when the action may run and -1 when it may not. Actions 20 to 29 are all handled
     * as action 17. The action must appear in soundEntries, because a missing one makes
     * findSoundRow return -1 and the row lookup throws.
     */
    public static int queueSound(int action, boolean report) {
        final int ALL_RIGHT = 0;
        final int DENIED = -1;

        int tableAction = action;
        switch (action) {
            case 0:
            case 6:
            case 7:
            case 12:
            case 14:
            case 15:
            case 16:
                return DENIED;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                tableAction = 17;
                break;
            case 35:
            case 37:
            case 42:
            case 45:
            case 46:
                return DENIED;
            default:
                break;
        }

        boolean isMusic = tableAction == 13 || tableAction == 47;
        int tableValue = soundEntries[findSoundRow(tableAction)][2];
        final int check;

        // While channel 0 plays, a table value at or above lastSoundPriority is refused. Otherwise that
        // value becomes the new lastSoundPriority. Example: lastSoundPriority 3 and value 5 with playback is refused;
        // value 2 sets lastSoundPriority to 2 and goes on.
        if (lastSoundPriority <= tableValue && isSoundPlaying()) {
            check = DENIED;
        } else {
            check = lastSoundPriority = tableValue;
        }

        // This runs before the negative and flag checks, so the tap time is recorded even for a
        // check that is refused below.
        if(tableAction == 17) {
            lastTapTime = System.currentTimeMillis();
            tapActive = true;
        }

        // A negative table value is refused, but it has already been stored in lastSoundPriority.
        if (check < 0) {
            return DENIED;
        }

        if (isMusic && !enabledFlags[1]) {
            return DENIED;
        }
        if (!isMusic && !enabledFlags[0]) {
            return DENIED;
        }

        // Ignore repeats of these actions within 500 ms
        if (tableAction == 40
                || tableAction == 31
                || tableAction == 8
                || tableAction == 33) {
            final long currentTime = System.currentTimeMillis();
            // The limit is strict: with the last accept at 1000 ms, a request at 1300 is refused
            // and one at 1500 is allowed.
            if (lastGuardedSoundTime != -1L && currentTime - lastGuardedSoundTime < 500L) {
                return DENIED;
            }
            lastGuardedSoundTime = currentTime;
        }

        queuedSoundId = tableAction;
        return ALL_RIGHT;
    }

    /**
     * Leaves channel 0 alone while it plays id 47; an exception during that check is ignored, and
     * the stop is then tried only if the channel is active.
     */
    private static void stopCurrent() {
        try {
            if (SoundPlayer.isActive(0) && SoundPlayer.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        if (isSoundPlaying()) {
            SoundPlayer.stop(0, true);
        }
    }

    /**
     * Same id 47 guard as stopCurrent, but it stops channel 0 whenever id is zero or more, without
     * checking whether it is active.
     */
    private static void stopCurrentIfValid(int id) {
        try {
            if (SoundPlayer.isActive(0) && SoundPlayer.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        if (id < 0) {
            return;
        }
        SoundPlayer.stop(0, true);
    }

    /**
     * Unless channel 0 is playing id 47, stops every channel.
     */
    public static void stopEverything() {
        try {
            if (SoundPlayer.isActive(0) && SoundPlayer.getCurrentId(0) == 47) {
                return;
            }
        } catch (Exception e) {
        }
        SoundPlayer.stopAll();
    }
    
    /**
     * Allocates 49 slots at full volume and loads any slot that is not loaded yet. An exception
     * ends the loop silently, which leaves the later slots unloaded; a new call retries only
     * those.
     */
    private static void loadSounds() {
        try {
            RenderUtil.openPack("/0");
            SoundPlayer.allocate(49);
            SoundPlayer.setVolume(100);
            for (int sound = 0; sound < 49; ++sound) {
                if (!SoundPlayer.isLoaded(sound)) {
                    SoundPlayer.load("/SP", sound, false, 1);
                }
            }
        } catch (Exception e) {
        }

    }

    public static void onEvent(int action) {

    }

    /**
     * Linear search of column 0; returns the first matching row, or -1 when there is none.
     */
    private static int findSoundRow(int action) {
        int index = -1;
        for (int i = 0; i < soundEntries.length; ++i) {
            if (soundEntries[i][0] != action) {
                continue;
            }
            index = i;
            break;
        }
        return index;
    }

    /**
     * Returns the id playing on channel 0 when inbox actions are enabled, and -1 otherwise.
     */
    static int getSaveSlot() {
        return enabledFlags[1] ? SoundPlayer.getCurrentId(0) : -1;
    }

    /**
     * Does nothing when dataBuffer is null; all RecordStoreExceptions are swallowed, so a failed
     * write is silent.
     */
    private static void writeRecord(final int recordNumber) {
        RecordStore store;
        if (dataBuffer == null) {
            return;
        }
        try {
            // The true flag creates the store if it is missing, but setRecord still needs record
            // recordNumber + 1 to exist; RecordStore ids start at 1, hence the +1.
            store = RecordStore.openRecordStore("UNO", true);
            try {
                store.setRecord(recordNumber + 1, dataBuffer[recordNumber], 0, bufferLength);
            }
            finally {
                // Closing in finally keeps the store's open count balanced even when setRecord
                // throws.
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException recordStoreException) {
        }
    }

    private static int readRecordValue(int offset){
        return readIntField(recordIndex, offset);
    }

    /**
     * Reads a big-endian int where offset counts 4-byte fields. Example: offset 3 reads bytes 12
     * to 15, and bytes 00 00 01 02 give 258.
     */
    private static int readIntField(int record, int offset) {
        byte[] data = dataBuffer[record];
        offset <<= 2;
        return  data[offset + 3] & 0xFF |
                (data[offset + 2] & 0xFF) << 8 |
                (data[offset + 1] & 0xFF) << 16 |
                (data[offset] & 0xFF) << 24;
    }

    private static void storeIntField(int offset, int data){
        writeIntAt(recordIndex, offset, data);
    }

    /**
     * The exact inverse of readIntField: the most significant byte goes first, at byte offset
     * times 4.
     */
    private static void writeIntAt(int index, int offset, int data) {
        byte[] dst = dataBuffer[index];
        offset <<= 2;
        dst[offset + 3] = (byte) data;
        dst[offset + 2] = (byte) (data >> 8);
        dst[offset + 1] = (byte) (data >> 16);
        dst[offset]     = (byte) (data >>> 24);
    }

    /**
     * Offsets below recordOffset are 4-byte fields; from recordOffset on, fields are 8 bytes.
     * Example: recordOffset 10 and offset 12 give byte (12 - 10) * 8 + 10 * 4 = 56.
     */
    private static long readLongField(int record, int offset) {
        offset = ((offset - recordOffset) << 3) + (recordOffset << 2);
        byte[] src = dataBuffer[record];
        long value  = src[offset + 7] & 0xFF;
        long value2 = src[offset + 6] & 0xFF;
        long value3 = src[offset + 5] & 0xFF;
        long value4 = src[offset + 4] & 0xFF;
        long value5 = src[offset + 3] & 0xFF;
        long value6 = src[offset + 2] & 0xFF;
        long value7 = src[offset + 1] & 0xFF;
        long value8 = src[offset] & 0xFF;
        // Each byte is widened to long before shifting; shifts of 32 or more on an int would wrap
        // instead of moving bits into the upper half.
        return value | value2 << 8 | value3 << 16 | value4 << 24 | value5 << 32 | value6 << 40 | value7 << 48 | value8 << 56;
    }

    public static void writeLong(int offset, long data){
        writeLongAt(recordIndex, offset, data);
    }

    /**
     * Uses the same offset mapping as readLongField and writes big-endian, so the two round-trip.
     */
    private static void writeLongAt(int index, int offset, long data) {
        offset = ((offset - recordOffset) << 3) + (recordOffset << 2);
        byte[] dst = dataBuffer[index];
        dst[offset + 7] = (byte) (data & 0xFFL);
        dst[offset + 6] = (byte) (data >> 8 & 0xFFL);
        dst[offset + 5] = (byte) (data >> 16 & 0xFFL);
        dst[offset + 4] = (byte) (data >> 24 & 0xFFL);
        dst[offset + 3] = (byte) (data >> 32 & 0xFFL);
        dst[offset + 2] = (byte) (data >> 40 & 0xFFL);
        dst[offset + 1] = (byte) (data >> 48 & 0xFFL);
        dst[offset] = (byte) (data >> 56 & 0xFFL);
    }

    /**
     * Turns MIDlet-Version into four bytes, right-aligned. Example: "1.2.3" gives {0,1,2,3} and
     * "2.0" gives {0,0,2,0}. A missing property gives all zeros. The version must have at most
     * four numeric parts, or parsing throws. Numbers above 127 wrap when cast to byte.
     */
    private static byte[] parseVersionBytes(){
        final byte[] versionBytes = new byte[4];
        int[] versionNumbers = new int[4];

        final String version;
        if ((version = RenderUtil.midlet.getAppProperty("MIDlet-Version")) != null) {
            // Parse version number into integers
            int versionNumberIndex = 0;
            int startIndex = 0;
            // Each '.' closes one number; a trailing '.' adds no part, so "1.2." is treated as two
            // numbers.
            for (int i = 0; i < version.length(); ++i){
                if(version.charAt(i) == '.' ){
                    versionNumbers[versionNumberIndex] = Integer.parseInt( version.substring(startIndex, i) );
                    startIndex = i + 1;
                    versionNumberIndex++;
                }
            }
            // Last number
            if(startIndex < version.length()){
                versionNumbers[versionNumberIndex] = Integer.parseInt( version.substring(startIndex, version.length()));
                versionNumberIndex++;
            }
            // Right align, leading bytes stay zero
            int part = 0;
            // Leading bytes are skipped so that fewer than four parts still fill the last
            // positions.
            for( int i = 4 - versionNumberIndex; i < 4; i++){
                versionBytes[i] = (byte) versionNumbers[part];
                part++;
            }
        }
        return versionBytes;
    }

    /**
     * Writes the current record's buffer to the store.
     */
    public static void saveRecord() {
        writeRecord(recordIndex);
    }

    /**
     * Serializes the inbox messages: a message count, then per message its first
     * character as one byte and six length-prefixed fields.
     */
    private static void saveMessages() {
        byte[] payload;
        // With no messages, the payload is just a 4-byte count of zero.
        if(inboxMessages == null) {
            payload = new byte[4];
            RenderUtil.putInt(payload, 0, 0);
        } else {
            // The first pass sizes the buffer exactly, so any field added to the write pass must
            // also be counted here. Example: one message whose fields 1 to 6 are each 2 characters
            // long needs 4 + 1 + 6 × (4 + 2) = 41 bytes.
            int lengthCounter = 4;
            int messageCount = 0;

            for (int i = 0; i < inboxMessages.length; ++i) {
                messageCount++;
                lengthCounter += 1;
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][1].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][2].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][3].length();
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][4].length();
                lengthCounter += 4;
                try {
                    lengthCounter += inboxMessages[i][5].getBytes("UTF-8").length;
                } catch (Exception e) {
                    // Counts one byte to match the single blank written when UTF-8 encoding fails.
                    lengthCounter++;
                }
                lengthCounter += 4;
                lengthCounter += inboxMessages[i][6].length();
            }

            byte byteResult[] = new byte[lengthCounter];

            int offset = 0;
            RenderUtil.putInt(byteResult, 0, messageCount);
            offset += 4;
            for (int i = 0; i < inboxMessages.length; ++i) {
                // Only the first character of field 0 is stored, cast to one byte; each message
                // row must have at least seven fields.
                RenderUtil.putByte(byteResult, offset, (byte) inboxMessages[i][0].charAt(0));
                ++offset;
                RenderUtil.putInt(byteResult, offset, inboxMessages[i][1].length());
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, inboxMessages[i][1].getBytes());
                offset += inboxMessages[i][1].length();
                RenderUtil.putInt(byteResult, offset, inboxMessages[i][2].length());
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, inboxMessages[i][2].getBytes());
                offset += inboxMessages[i][2].length();
                RenderUtil.putInt(byteResult, offset, inboxMessages[i][3].length());
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, inboxMessages[i][3].getBytes());
                offset += inboxMessages[i][3].length();
                RenderUtil.putInt(byteResult, offset, inboxMessages[i][4].length());
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, inboxMessages[i][4].getBytes());
                offset += inboxMessages[i][4].length();

                // Field 5 is stored as UTF-8, a single blank if encoding fails
                byte[] encoded;
                try {
                    encoded = inboxMessages[i][5].getBytes("UTF-8");
                } catch (Exception e) {
                    encoded = new byte[1];
                    encoded[0] = (byte) ' ';
                }
                RenderUtil.putInt(byteResult, offset, encoded.length);
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, encoded);
                offset += encoded.length;

                RenderUtil.putInt(byteResult, offset, inboxMessages[i][6].length());
                offset += 4;
                RenderUtil.putBytes(byteResult, offset, inboxMessages[i][6].getBytes());
                offset += inboxMessages[i][6].length();
            }
            payload = byteResult;
        }

        try {
            // A full store sets storageFull; every other failure is ignored, and the previous
            // saved data is whatever the store held before.
            RenderUtil.saveRecordStore("INBOXMSG", payload);
        } catch(RecordStoreFullException rsfe){
            storageFull = true;
        } catch (Exception e) {
        }
    }

/*
 * Holds the game's shared static state and moves it between numbered slots of saved byte-array
 * records and in-memory fields. resetRecord writes a record's default values and persists every
 * record through saveRecord. loadRecord reads a record back and rebuilds the state that depends
 * on it, such as pairs, settings and layout. The layout helpers copy cell templates into
 * per-layout short arrays and advance cell animation timers at most once per frame stamp. The
 * rectangle helpers test touch and drag points against regions and compute the overlap of two
 * rectangles.
 */
    private static RenderBase[] screenSlots = new RenderBase[2];
    private static String[][] cachedLabels;
    static int fixedStep;
    static int viewX;
    static int viewY;
    static int viewIndex;
    static boolean dirty;
    static int loadStep;
    static int fixedLimit;
    private static int[] selectionState = new int[4];
    static boolean keyReleased;
    private static int[][] itemTable;
    private static int progressSlot;
    private static int eventCount;
    private static int eventIndex;
    private static int slot17Value;
    private static int slot18Value;
    private static int slot19Value;
    private static int slot20Value;
    private static int slot21Value;
    private static int slot22Value;
    private static int slot23Value;
    private static int firstPercent;
    private static int secondPercent;
    private static short[][][] entryTemplates;
    /**
     * Per-layout stamp of the last animation tick, which keeps tickSlotTimers from running twice
     * for the same RenderUtil.currentFrame.
     */
    private static int[] entryStamp;
    /**
     * Bit flags per cell, parallel to layoutData: bit 1 active, bit 4 disabled, bit 8 draws inside
     * effect 9, and bit 2 also swaps a slider's knob.
     */
    private static short[][] cellFlags;
    /**
     * Label per cell, parallel to layoutData; a null entry means type 2 and type 6 cells draw no
     * text.
     */
    private static String[][] cellText;
    /**
     * Multiplies every sprite frame duration in tickSlotTimers, so a larger value slows all cell
     * animations.
     */
    private static int frameScale;

    // Clears a record and writes its default values; slot 209 survives when keepLink is set.
    private static void resetRecord(int record, boolean keepLink) {
        // Slot 209 is read before the clear below wipes it; without keepLink the value becomes -1,
        // and it is written back near the end either way.
        int linkValue = keepLink ? readIntField(record, 209) : -1;
        for (int i = 0; i < bufferLength; i++) {
            dataBuffer[record][i] = 0;
        }
        // After zeroing, the first four bytes of the record are overwritten with the header bytes.
        byte[] header = parseVersionBytes();
        for (int i = 0; i < 4; i++) {
            dataBuffer[record][i] = header[i];
        }
        // Some slots store encodeField results and others store raw values; any new default must
        // use the same form that its readers and decodeField expect.
        writeIntAt(record, 8, encodeField(0));
        writeIntAt(record, 9, encodeField(0));
        writeIntAt(record, 10, encodeField(tuning[98][0]));
        writeIntAt(record, 12, encodeField(0));
        writeIntAt(record, 14, encodeField(0));
        writeIntAt(record, 15, encodeField(0));
        writeLongAt(record, elapsedSlot, encodeLong(0L));
        writeIntAt(record, 13, 0);
        writeIntAt(record, 24, 1);
        // Slots 29 to 34 start at -1; loadRecord reads itemLevels from slot 29 onward.
        for (int i = 0; i < 6; i++) {
            writeIntAt(record, i + 29, -1);
        }
        // selectionState is only in memory, so it is reset directly rather than through the
        // record.
        selectionState[0] = 0;
        selectionState[1] = -1;
        selectionState[2] = -1;
        selectionState[3] = -1;
        // Slots 135 to 184 get fifty encoded zeros, the range that loadRecord reads into
        // levelProgress.
        for (int i = 0; i < 50; i++) {
            writeIntAt(record, i + 135, encodeField(0));
        }
        // Slots 189, 191 and 193 hold the first values of the three pairs, and -1 matches an empty
        // pair in buttonBindings.
        writeIntAt(record, 189, -1);
        writeIntAt(record, 191, -1);
        writeIntAt(record, 193, -1);
        writeIntAt(record, 209, linkValue);
        writeIntAt(record, firstCounterSlot, 1);
        writeIntAt(record, secondCounterSlot, 1);
        writeIntAt(record, firstPercentSlot, 100);
        writeIntAt(record, secondPercentSlot, 100);
        writeIntAt(record, fourthCounterSlot, 1);
        writeIntAt(record, thirdCounterSlot, 1);
        writeIntAt(record, musicSlot, 1);
        writeIntAt(record, chatSlot, 1);
        writeIntAt(record, autoPlaySlot, 1);
        writeIntAt(record, clearedFlagSlot, 0);
        // The time stamp and the four hint and tutorial flags go to the current record.
        writeLong(timeSlot, new Date().getTime());
        storeIntField(hintFlagKey, 1);
        storeIntField(targetHintKey, 1);
        storeIntField(stageHintKey, 1);
        storeIntField(tutorialSettingId, 1);
        // Reseeds the shared RenderUtil.random with the current time, creating it on first use, so
        // the check key differs between resets; every other user of RenderUtil.random then sees
        // the new sequence.
        long currentTimeMillis = System.currentTimeMillis();
        if (RenderUtil.random == null) {
            RenderUtil.random = new Random(currentTimeMillis);
        } else {
            RenderUtil.random.setSeed(currentTimeMillis);
        }
        // The key is at least 1; isSlotMatch later compares it with the decoded checksum slot.
        int checkKey = RenderUtil.randomInt(1, Integer.MAX_VALUE);
        writeIntAt(record, checkKeySlot, checkKey);
        writeIntAt(record, checksumSlot, encodeField(0));
        tierTotal = 0;
        storeIntField(progressSlot, tierTotal);
        eventCount = 0;
        // goalsMet may not be allocated yet, so it is cleared only when it exists.
        if (goalsMet != null) {
            for (int i = 0; i < goalsMet.length; i++) {
                goalsMet[i] = false;
            }
        }
        eventIndex = 0;
        // New arrays replace the old ones, so any reference still held to the old pair arrays
        // keeps its old values.
        buttonBindings = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}};
        slots = new int[][]{{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
        cachedLabels = null;
        // Persists all records, so it must stay after every write above for the stored form to
        // include the defaults.
        saveRecord();
    }

    // Loads the values of a record into the fields.
    private static void loadRecord(int record) {
        encodedTotalCoins = readIntField(record, 8);
        scoreCurrent = readIntField(record, 9);
        cashAmount = readIntField(record, 10);
        bestRunScore = readIntField(record, 12);
        GAME_bestTier = readIntField(record, 13);
        bestDistance = readIntField(record, 14);
        totalPlayTime = readLongField(record, elapsedSlot);
        totalRuns = readIntField(record, 16);
        totalJumps = readIntField(record, 17);
        totalSlides = readIntField(record, 18);
        levelCount = readIntField(record, 19);
        totalBoosts = readIntField(record, 20);
        totalLaneChanges = readIntField(record, 21);
        totalPowerUps = readIntField(record, 22);
        bestCombo = readIntField(record, 23);
        selectedVehicle = readIntField(record, 28);
        // The length of itemLevels decides how many slots are read, starting at slot 29.
        for (int i = 0; i < itemLevels.length; i++) {
            itemLevels[i] = readIntField(record, i + 29);
        }
        // Goal progress, one slot per goal from slot 135; the goals already met are latched.
        for (int i = 0; i < goalTable.length; i++) {
            levelProgress[i] = readIntField(recordIndex, i + 135);
        }
        checkAllGoals();
        int ownedCount = countOwnedItems();
        applyGoalProgress(22, ownedCount, false, false);
        applyToMissions(22, ownedCount, false, false);
        QueueNode[] nodes;
        // Two new queue nodes replace any earlier set.
        clearPair(nodes = new QueueNode[2]);
        goalPopupQueue = nodes;
        collectedTokens = readIntField(record, 188);
        buttonBindings[0][0] = readIntField(recordIndex, 189);
        buttonBindings[0][1] = readIntField(recordIndex, 190);
        buttonBindings[1][0] = readIntField(recordIndex, 191);
        buttonBindings[1][1] = readIntField(recordIndex, 192);
        buttonBindings[2][0] = readIntField(recordIndex, 193);
        buttonBindings[2][1] = readIntField(recordIndex, 194);
        boolean pairsChanged = false;
        // The non-short-circuit |= makes fillEmptyBinding run for all three pairs even after one returns
        // true.
        for (int i = 0; i < 3; i++) {
            pairsChanged |= fillEmptyBinding(i);
        }
        syncPairs();
        resetDefaults();
        for (int i = 0; i < 3; i++) {
            // An empty pair (-1) has its flag cleared. Otherwise an unset flag becomes 1 when slot
            // 35 plus the index holds more than 1; for example, index 2 reads slot 37.
            if (slots[i][0] == -1) {
                slots[i][3] = 0;
            } else if (slots[i][3] == 0) {
                slots[i][3] = readIntField(recordIndex, 35 + slots[i][0]) > 1 ? 1 : 0;
            }
        }
        // tierTotal and tierTotalStart both start from the stored value, and give the tier.
        tierTotalStart = tierTotal = readIntField(record, progressSlot);
        updateTierFromTotal();
        firstPercent = readIntField(record, firstPercentSlot);
        secondPercent = readIntField(record, secondPercentSlot);
        // Each setting is stored as an int, and any non-zero value means on.
        musicEnabled = readIntField(recordIndex, musicSlot) != 0;
        chatEnabled = readIntField(recordIndex, chatSlot) != 0;
        autoPlay = readIntField(recordIndex, autoPlaySlot) != 0;
        // These run last, after every field above has been loaded.
        applySettings();
        refreshLayout();
    }

    /**
     * The layout refresh step that loading a record and each run frame end with. The layouts
     * refresh themselves when their screens are shown and ticked, so nothing more is left to do.
     */
    private static void refreshLayout() {
    }

    /** Pushes the loaded sound switches into enabledFlags: [0] effects, [1] music. */
    private static void applySettings() {
        setEnabled(0, chatEnabled);
        setEnabled(1, musicEnabled);
    }

    // Compares the decoded checksum slot against the stored key; they match once the Cash product
    // is bought (updateIap writes the checksum).
    private static boolean isSlotMatch() {
        int checksum = readIntField(recordIndex, checksumSlot);
        int checkKey = readIntField(recordIndex, checkKeySlot);
        return decodeField(checksum) == checkKey;
    }

    /**
     * array holds x, y, width and height, and its right and bottom edges are passed as inclusive
     * corners; for example, {10, 20, 5, 4} becomes (10, 20) to (14, 23).
     */
    private static boolean intersectsRegion(final int x, final int y, final int[] array) {
        return isInside(x, y, array[0], array[1], array[0] + array[2] - 1, array[1] + array[3] - 1);
    }

    /**
     * Unlike intersectsRegion, array here already holds corner coordinates, and the point tested
     * is the drag start.
     */
    private static boolean intersectsLast(final int[] array) {
        return isInside(framePressY, dragStartY, array[0], array[1], array[2], array[3]);
    }

    /**
     * Tests the current touch point against the given bounds, passed to isInside unchanged.
     */
    private static boolean intersectsCurrent(final int left, final int top, final int right, final int bottom) {
        return isInside(touchX, touchY, left, top, right, bottom);
    }

    // Writes the overlap of two rectangles into array as x, y, width, height; false when they do not overlap.
    private static boolean clipRect(final int[] array, final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Cleared first so that a false result leaves all four values at zero.
        array[3] = 0;
        array[2] = 0;
        array[1] = 0;
        array[0] = 0;
        // The comparisons are strict, so rectangles that only share an edge do not count as
        // overlapping.
        if (!(x2 + w2 > x1 && y2 + h2 > y1 && x2 < x1 + w1 && y2 < y1 + h1)) {
            return false;
        }
        // For example, x1 = 0, w1 = 10, x2 = 5, w2 = 10 gives x = 5 and width 0 + 10 - 5 = 5.
        if (x1 < x2) {
            array[0] = x2;
            if (x1 + w1 < x2 + w2) {
                array[2] = x1 + w1 - x2;
            } else {
                array[2] = w2;
            }
        } else {
            array[0] = x1;
            // For example, x1 = 5, w1 = 10, x2 = 0, w2 = 8 gives x = 5 and width 0 + 8 - 5 = 3.
            if (x1 + w1 > x2 + w2) {
                array[2] = x2 + w2 - x1;
            } else {
                array[2] = w1;
            }
        }
        // The vertical axis follows the same rule with y and height.
        if (y1 < y2) {
            array[1] = y2;
            if (y1 + h1 < y2 + h2) {
                array[3] = y1 + h1 - y2;
            } else {
                array[3] = h2;
            }
        } else {
            array[1] = y1;
            if (y1 + h1 > y2 + h2) {
                array[3] = y2 + h2 - y1;
            } else {
                array[3] = h1;
            }
        }
        return true;
    }

    private static int getLayoutHead(final int layout, final int cell) {
        return layoutData[layout][cell][0];
    }

    private static void refreshLayoutData(final int layout) {
        // Arrays are reallocated only when the template's cell count has changed; otherwise the
        // existing arrays are reused and overwritten.
        if (layoutData[layout].length != entryTemplates[layout].length) {
            for (int j = 0; j < layoutData[layout].length; ++j) {
                layoutData[layout][j] = null;
            }
            layoutData[layout] = null;
            cellFlags[layout] = null;
            cellText[layout] = null;
            layoutData[layout] = new short[entryTemplates[layout].length][];
            for (int n = 0; n < entryTemplates[layout].length; ++n) {
                layoutData[layout][n] = new short[entryTemplates[layout][n].length];
            }
            cellFlags[layout] = new short[layoutData[layout].length];
            cellText[layout] = new String[layoutData[layout].length];
        }
        int fieldCount;
        for (int k = entryTemplates[layout].length - 1; k >= 0; --k) {
            // Only the first 5 plus template field 4 values are copied; for example, field 4 = 13
            // copies 18 values. Values beyond that keep whatever a reused array already held.
            fieldCount = 5 + entryTemplates[layout][k][4];
            for (int l = fieldCount - 1; l >= 0; --l) {
                layoutData[layout][k][l] = entryTemplates[layout][k][l];
            }
            cellFlags[layout][k] = 0;
            // Type 2 cells take their text id from field 17 and type 6 cells from field 11, only
            // when that id is non-negative; all other cells get null text.
            if (layoutData[layout][k][0] == 2 && layoutData[layout][k][17] >= 0) {
                cellText[layout][k] = getStringAt(layoutData[layout][k][17], 0);
            } else if (layoutData[layout][k][0] == 6 && layoutData[layout][k][11] >= 0) {
                cellText[layout][k] = getStringAt(layoutData[layout][k][11], 0);
            } else {
                cellText[layout][k] = null;
            }
        }
    }

    /** Fields of every layout cell; the slider, kind 406, reads the most, up to [27]. */
    private static final int layoutCellLength = 28;

    /**
     * Reads the screen layouts from the text file /layouts.txt into entryTemplates and fills each
     * through refreshLayoutData, so the strings must be loaded first. One item a line, "#" starts
     * a comment: "D kind v5 v6 ..." gives the values of fields 5 on that a cell of the kind starts
     * with, "L id" starts a layout, and "index kind x y field=value ..." is its next cell, where a
     * skipped index is an empty kind 0 cell.
     */
    private static void loadLayouts() {
        short[][] kindDefaults = new short[407][];
        Vector cells = null;
        int id = -1;
        String[] lines = readPack("/layouts.txt");
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            if (line.indexOf('#') >= 0) {
                line = line.substring(0, line.indexOf('#'));
            }
            Vector words = new Vector();
            for (int i = 0, start = -1; i <= line.length(); i++) {
                boolean space = i == line.length() || line.charAt(i) <= ' ';
                if (!space && start < 0) {
                    start = i;
                } else if (space && start >= 0) {
                    words.addElement(line.substring(start, i));
                    start = -1;
                }
            }
            if (words.isEmpty()) {
                continue;
            }
            String first = (String) words.elementAt(0);
            if (first.equals("L")) {
                storeLayout(id, cells);
                id = Integer.parseInt((String) words.elementAt(1));
                cells = new Vector();
                continue;
            }
            short[] cell = new short[layoutCellLength];
            if (first.equals("D")) {
                for (int i = 2; i < words.size(); i++) {
                    cell[i + 3] = (short) Integer.parseInt((String) words.elementAt(i));
                }
                kindDefaults[Integer.parseInt((String) words.elementAt(1))] = cell;
                continue;
            }
            int kind = Integer.parseInt((String) words.elementAt(1));
            while (cells.size() < Integer.parseInt(first)) {
                short[] empty = new short[layoutCellLength];
                empty[4] = layoutCellLength - 5;
                cells.addElement(empty);
            }
            System.arraycopy(kindDefaults[kind], 0, cell, 0, layoutCellLength);
            cell[0] = (short) kind;
            cell[2] = (short) Integer.parseInt((String) words.elementAt(2));
            cell[3] = (short) Integer.parseInt((String) words.elementAt(3));
            cell[4] = layoutCellLength - 5;
            for (int i = 4; i < words.size(); i++) {
                String field = (String) words.elementAt(i);
                int eq = field.indexOf('=');
                cell[Integer.parseInt(field.substring(0, eq))] = (short) Integer.parseInt(field.substring(eq + 1));
            }
            cells.addElement(cell);
        }
        storeLayout(id, cells);
    }

    /** Makes cells the template of layout id and fills the layout from it; id -1 is none. */
    private static void storeLayout(int id, Vector cells) {
        if (id < 0) {
            return;
        }
        entryTemplates[id] = new short[cells.size()][];
        cells.copyInto(entryTemplates[id]);
        layoutData[id] = new short[0][];
        cellFlags[id] = new short[0];
        cellText[id] = new String[0];
        refreshLayoutData(id);
    }

    private static void resetRankingsCell(final int layer, final int index) {
        // Re-copies one cell of layout 42 from its template, with the same count rule as
        // refreshLayoutData.
        int count = 5 + entryTemplates[42][index][4];
        for (int i = count - 1; i >= 0; --i) {
            layoutData[42][index][i] = entryTemplates[42][index][i];
        }
        cellText[42][index] = null;
        // This tests for != -1 rather than >= 0, so other negative ids are still passed to
        // getStringAt.
        if (layoutData[42][index][0] == 2 && layoutData[42][index][17] != -1) {
            cellText[42][index] = getStringAt(layoutData[42][index][17], 0);
        } else if (layoutData[42][index][0] == 6 && layoutData[42][index][11] != -1) {
            cellText[42][index] = getStringAt(layoutData[42][index][11], 0);
        } else {
            cellText[42][index] = null;
        }
    }

    private static void setLayoutValue(final int layer, final int index, final int field, final int value) {
        // The value is narrowed to short, so anything outside -32768 to 32767 wraps.
        layoutData[layer][index][field] = (short) value;
    }

    private static short readLayoutType(final int layer, final int index) {
        return layoutData[layer][index][0];
    }

    private static void advanceSlot(final int layer) {
        // Uses the shared RenderUtil.frameDelta as the time elapsed since the last tick.
        tickSlotTimers(layer, RenderUtil.frameDelta);
    }

    // Advances the animation frames of the animated cells of a layout once per frame stamp.
    private static void tickSlotTimers(final int layer, final int delta) {
        if (entryStamp[layer] == RenderUtil.currentFrame) {
            return;
        }
        entryStamp[layer] = RenderUtil.currentFrame;
        for (int i = 0; i < layoutData[layer].length; ++i) {
            // Only type 1 cells with a non-zero field 10 are animated.
            if (layoutData[layer][i][0] == 1 && layoutData[layer][i][10] != 0) {
                short[] cell = layoutData[layer][i];
                if (cell[10] != 0) {
                    short animation = cell[7];
                    // Field 7 packs the animation index together with mode bits 0x600; for
                    // example, 0x203 gives mode 512 and index 3, and mode 512 stops the sprite
                    // frame from advancing.
                    int mode = animation & 0x600;
                    int animationIndex = animation & ~0x600;
                    short frame = cell[6];
                    if (animationIndex >= 0) {
                        RenderBase sprite;
                        if ((sprite = sprites[cell[5]]) != null) {
                            // Field 12 accumulates elapsed time; for example, with a duration of 2
                            // and frameScale 3, a time of 5 plus a delta of 1 reaches 6, so the
                            // frame advances modulo the frame count and the timer restarts at 0.
                            int elapsed = cell[12] + delta;
                            int frames = sprite.frameCount(animationIndex);
                            if (elapsed >= sprite.frameDuration(animationIndex, frame) * frameScale && mode != 512) {
                                elapsed = 0;
                                cell[6] = (short) ((frame + 1) % frames);
                            }
                            cell[12] = (short) elapsed;
                        }
                    }
                    // The same cell is then animated again through cellSprites, using field 5 as
                    // the index.
                    short[] menuCell = layoutData[layer][i];
                    RenderBase menu = cellSprites[menuCell[5]];
                    short menuFrame = menuCell[6];
                    short menuAnimation;
                    if ((menuAnimation = menuCell[7]) >= 0 && menu != null) {
                        int elapsed = menuCell[12] + delta;
                        // When mode bits are set, the menu animation stops on its last frame
                        // instead of wrapping.
                        if ((menuAnimation & 0x600) != 0) {
                            int menuAnimationIndex = menuAnimation & ~0x600;
                            int frames = menu.frameCount(menuAnimationIndex);
                            if (menuFrame < frames - 1) {
                                if (elapsed >= menu.frameDuration(menuAnimationIndex, menuFrame) * frameScale) {
                                    elapsed = 0;
                                    menuCell[6] = (short) ((menuFrame + 1) % frames);
                                }
                            } else {
                                menuCell[12] = 1;
                            }
                        } else {
                            // Without mode bits, the menu animation loops and wraps back to frame
                            // 0.
                            int frames = menu.frameCount(menuAnimation);
                            if (elapsed >= menu.frameDuration(menuAnimation, menuFrame) * frameScale) {
                                elapsed = 0;
                                menuCell[6] = (short) ((menuFrame + 1) % frames);
                            }
                        }
                        menuCell[12] = (short) elapsed;
                    }
                }
            }
        }
    }

    private static void renderSlot(final int layer) {
        // Draws the cells of the layout through drawCells with a zero offset.
        drawCells(layer, 0, 0);
    }

/*
 * Draws one layer of layout cells onto the shared RenderUtil graphics and keeps each cell's flags,
 * text and visibility. drawCells walks the records in layoutData for a layer and switches on each
 * cell's type to draw fills, gradients, buttons, images, progress bars, sliders or clip changes,
 * all shifted by a caller-supplied offset. Cell state lives in three parallel tables indexed by
 * the same layer and cell index: the short records, the cellFlags bit sets (1 active, 2 also read
 * by sliders, 4 disabled, 8 effect) and cellText. The smaller helpers read or flip single record
 * elements or flag bits, and the text helpers pick a font, measure through RenderBase and always
 * put currentFont back to defaultFont.
 */

// Layout cell drawing and per-cell state helpers: draws the cells of a layer by type, keeps
// per-cell flags, text and visibility, and measures and truncates cell labels.
    /**
     * Prepared images that an image cell draws in place of its sprite frame when its element 8
     * picks a non-null entry.
     */
    private static GameImage[] cellWidgets;
    /**
     * Label of the button being drawn, held here while the font calls draw it.
     */
    private static String drawnText;

    /**
     * Draws every cell of the layer in array order, so later cells paint over earlier ones; each
     * position is shifted by offsetX and offsetY except the type 7 clip, which uses the stored
     * coordinates as they are.
     */
    private static void drawCells(int layer, int offsetX, int offsetY) {
        if (!cellsEnabled) {
            return;
        }
        // The clip is saved before any cell runs so that a type 7 cell, which narrows the clip for
        // every cell after it, can be undone once the loop ends.
        int savedClipX = RenderUtil.getClipX(RenderUtil.graphics, true);
        int savedClipY = RenderUtil.getClipY(RenderUtil.graphics, true);
        int savedClipWidth = RenderUtil.getClipWidth(RenderUtil.graphics, true);
        int savedClipHeight = RenderUtil.getClipHeight(RenderUtil.graphics, true);
        boolean clipChanged = false;
        for (int index = 0; index < layoutData[layer].length; index++) {
            short[] cell = layoutData[layer][index];
            // Element 0 is the cell type; types not listed here are skipped without drawing.
            switch (cell[0]) {
                case 1:
                    // For type 1 cells element 10 is the visibility flag that isImageVisible,
                    // isButtonVisible and their setters read and write.
                    if (cell[10] != 0) {
                        drawCell(layer, index, offsetX, offsetY);
                    }
                    break;
                case 2:
                    // A text cell needs both a label and a non-zero element 18, the flag
                    // setTextVisible writes.
                    if (cellText[layer][index] != null && cell[18] != 0) {
                        drawLabel(cellText[layer][index], layer, index, offsetX, offsetY);
                    }
                    break;
                case 4:
                    {
                        // Solid or translucent filled rectangle
                        Graphics graphics = RenderUtil.graphics;
                        int x = cell[2] + offsetX;
                        int y = cell[3] + offsetY;
                        short width = cell[5];
                        short height = cell[6];
                        // Masking with 0xff keeps only the low byte of each short, so each channel
                        // falls in 0 to 255 and a negative short cannot smear sign bits into the
                        // packed ARGB value.
                        int red = cell[8] & 0xff;
                        int green = cell[9] & 0xff;
                        int blue = cell[10] & 0xff;
                        int alpha = cell[7] & 0xff;
                        int color = alpha << 24 | red << 16 | green << 8 | blue;
                        // Alpha picks the path: 255 fills opaquely, 1 to 254 uses the blended
                        // fill, and 0 draws nothing.
                        if (alpha == 255) {
                            graphics.setColor(color);
                            RenderUtil.fillRect(graphics, x, y, width, height, true);
                            break;
                        }
                        if (alpha > 0) {
                            RenderUtil.setBlendColor(color);
                            RenderUtil.fillBlendedRect(graphics, x, y, width, height);
                        }
                        break;
                    }
                case 5:
                    // Element 7 gates the gradient; element 9 onwards holds the start colour and
                    // element 13 onwards the end colour, each as alpha, red, green and blue.
                    if (cell[7] != 0) {
                        // Gradient rectangle
                        int x = cell[2] + offsetX;
                        int y = cell[3] + offsetY;
                        short width = cell[5];
                        short height = cell[6];
                        int startAlpha = cell[9] & 0xff;
                        int startColor = startAlpha << 24 | (cell[10] & 0xff) << 16 | (cell[11] & 0xff) << 8 | cell[12] & 0xff;
                        int endAlpha = cell[13] & 0xff;
                        int endColor = endAlpha << 24 | (cell[14] & 0xff) << 16 | (cell[15] & 0xff) << 8 | cell[16] & 0xff;
                        // Element 8 values 0 to 3 map to the direction codes 16, 32, 4 and 8 that
                        // the gradient calls take; any other value keeps 16, the same as 0.
                        int direction = 16;
                        switch (cell[8]) {
                            case 0:
                                direction = 16;
                                break;
                            case 1:
                                direction = 32;
                                break;
                            case 2:
                                direction = 4;
                                break;
                            case 3:
                                direction = 8;
                                break;
                            default:
                                break;
                        }
                        // Only when both ends are fully opaque is the plain gradient used; any
                        // translucency at either end goes through the blended gradient.
                        if (startAlpha == 255 && endAlpha == 255) {
                            RenderUtil.fillGradient(x, y, width, height, startColor, endColor, direction);
                            break;
                        }
                        RenderUtil.fillBlendedGradient(x, y, width, height, startColor, endColor, direction);
                    }
                    break;
                case 6:
                    if (cell[10] != 0) {
                        // Button: sprite frame, optional icon and label
                        Graphics graphics = RenderUtil.graphics;
                        // Flag bits read here: 1 lets the button react to touch, 4 switches it to
                        // its disabled look, and 8 wraps its drawing in effect 9.
                        boolean active = (cellFlags[layer][index] & 1) != 0;
                        // Fills scratchRect with the bounds of the frame getButtonBounds chooses;
                        // if that sprite slot is null the bounds keep their previous contents.
                        getButtonBounds(scratchRect, layer, index, offsetX, offsetY);
                        // A button is drawn pressed only when it is active and the touch point
                        // lies inside those bounds.
                        boolean pressed = active && isInside(touchX, touchY, scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3]);
                        boolean disabled = (cellFlags[layer][index] & 4) != 0;
                        boolean effect = (cellFlags[layer][index] & 8) != 0;
                        short spriteIndex = cell[5];
                        // Palette comes from element 9 when pressed and element 7 otherwise, and
                        // element 13 always replaces it when disabled.
                        short palette = pressed ? cell[9] : cell[7];
                        if (disabled) {
                            palette = cell[13];
                        }
                        // Frame choice: disabled uses element 12 unless it is -1, then falls back
                        // to element 6; pressed uses element 8; otherwise element 6.
                        short frame = disabled ? cell[12] != -1 ? cell[12] : cell[6] : pressed ? cell[8] : cell[6];
                        RenderBase sprite;
                        if ((sprite = sprites[spriteIndex]) != null) {
                            int savedPalette = 0;
                            // A palette of zero or below leaves the sprite's own palette
                            // untouched; a positive one is swapped in and put back right after the
                            // frame is drawn.
                            if (palette > 0) {
                                savedPalette = sprite.getPalette();
                                sprite.setPalette(palette);
                            }
                            if (effect) {
                                RenderUtil.beginEffect(9, false);
                            }
                            sprite.drawFrame(graphics, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
                            if (palette > 0) {
                                sprite.setPalette(savedPalette);
                            }
                            // A non-negative element 18 names an icon sprite drawn at offsets 22
                            // and 23 with palette 20, or 21 when pressed; unlike the button
                            // palette, the icon palette is always set and then restored.
                            if (cell[18] >= 0) {
                                short iconPalette = pressed ? cell[21] : cell[20];
                                RenderBase icon = sprites[cell[18]];
                                int savedIconPalette = icon.getPalette();
                                icon.setPalette(iconPalette);
                                icon.drawFrame(graphics, cell[19], cell[2] + offsetX + cell[22], cell[3] + offsetY + cell[23], 0);
                                icon.setPalette(savedIconPalette);
                            }
                            if (cellText[layer][index] != null) {
                                drawnText = cellText[layer][index];
                                // Element 14 picks the label font, 15 and 16 offset it from the
                                // cell, and 17 gives an optional palette that works like the
                                // button palette.
                                selectFont(cell[14]);
                                short textPalette = cell[17];
                                int savedTextPalette = 0;
                                if (textPalette > 0) {
                                    savedTextPalette = currentFont.getPalette();
                                    currentFont.setPalette(textPalette);
                                }
                                // Element 24 set to 1 wraps the label to the full screen width and
                                // draws the resulting lines; any other value draws it as one line
                                // with anchor 3.
                                if (cell[24] == 1) {
                                    int wrapWidth = RenderUtil.screenWidth;
                                    parseTextMarks(wrapWidth, 1);
                                    short[] lines = currentFont.wrapText(drawnText, wrapWidth, false);
                                    currentFont.drawWrappedText(graphics, drawnText, lines, cell[2] + offsetX + cell[15],
                                            cell[3] + offsetY + cell[16], 0, -1, 3, -1, false);
                                } else {
                                    currentFont.drawString(graphics, drawnText, cell[2] + offsetX + cell[15], cell[3] + offsetY + cell[16], 3);
                                }
                                if (textPalette > 0) {
                                    currentFont.setPalette(savedTextPalette);
                                }
                            }
                            if (effect) {
                                RenderUtil.endEffect(9, false);
                            }
                        }
                    }
                    break;
                case 7:
                    // Clip region; the previous clip is restored after the loop
                    clipChanged = true;
                    // Width and height come from elements 5 and 6; offsetX and offsetY are not
                    // added here.
                    RenderUtil.setClip(RenderUtil.graphics, cell[2], cell[3], cell[5], cell[6], true);
                    break;
                case 403:
                    {
                        // Progress bar that blinks while below its warning threshold
                        int[] clip = {RenderUtil.getClipX(RenderUtil.graphics, true), RenderUtil.getClipY(RenderUtil.graphics, true),
                                RenderUtil.getClipWidth(RenderUtil.graphics, true), RenderUtil.getClipHeight(RenderUtil.graphics, true)};
                        int[] visible = {0, 0, 0, 0};
                        // Elements 14, 15 and 16 give the range and current value, 17 a reversed
                        // fill and 18 the blink threshold as a percentage of the range.
                        short maxValue = cell[15];
                        short minValue = cell[14];
                        short value = cell[16];
                        // Blink check: with range 0 to 200, value 50 and threshold 30, 50 * 100 /
                        // 200 = 25 is below 30, so the bar is left out of even ticks. The break
                        // here leaves only the cell switch, so the loop moves on to the next cell.
                        if ((value - minValue) * 100 / (maxValue - minValue) < cell[18] && (RenderUtil.currentFrame & 1) == 0) {
                            break;
                        }
                        RenderBase bar = cellSprites[cell[5]];
                        bar.setPalette(cell[7]);
                        boolean reversed = cell[17] > 0;
                        // Fill is the value's share of the range in 1/256 units: value 50 of 0 to
                        // 200 gives (50 << 8) / 200 = 64.
                        int fill = ((value - minValue) << 8) / (maxValue - minValue);
                        switch (cell[10]) {
                            case 0:
                                {
                                    // Horizontal bar: scales element 8's width by fill with
                                    // rounding, for example 64 * 100 + 128 >> 8 = 25 pixels of a
                                    // 100 pixel bar.
                                    int length = fill * cell[8] + 128 >> 8;
                                    if (reversed) {
                                        // Reversed fill keeps the same length but anchors it to
                                        // the right edge, so the bar empties toward the right.
                                        scratchRect[0] = cell[2] + cell[8] - length + offsetX;
                                        scratchRect[1] = cell[3] + offsetY;
                                        scratchRect[2] = length;
                                        scratchRect[3] = cell[9];
                                        break;
                                    }
                                    scratchRect[0] = cell[2] + offsetX;
                                    scratchRect[1] = cell[3] + offsetY;
                                    scratchRect[2] = length;
                                    scratchRect[3] = cell[9];
                                    break;
                                }
                            case 1:
                                {
                                    // Vertical bar: the same rounding applied to element 9's
                                    // height; reversed fill anchors it to the bottom edge.
                                    int length = fill * cell[9] + 128 >> 8;
                                    if (reversed) {
                                        scratchRect[0] = cell[2] + offsetX;
                                        scratchRect[1] = cell[3] + cell[9] - length + offsetY;
                                        scratchRect[2] = cell[8];
                                        scratchRect[3] = length;
                                        break;
                                    }
                                    scratchRect[0] = cell[2] + offsetX;
                                    scratchRect[1] = cell[3] + offsetY;
                                    scratchRect[2] = cell[8];
                                    scratchRect[3] = length;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The full bar frame is drawn through a clip that is the overlap of the
                        // current clip and the fill rect, which the call writes into visible, so
                        // only the filled part shows; the old clip is put back right after.
                        if (clipRect(visible, clip[0], clip[1], clip[2], clip[3], scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3])) {
                            RenderUtil.setClip(RenderUtil.graphics, visible[0], visible[1], visible[2], visible[3], true);
                            bar.drawFrame(RenderUtil.graphics, cell[6], cell[2] + offsetX, cell[3] + offsetY, 0);
                            RenderUtil.setClip(RenderUtil.graphics, clip[0], clip[1], clip[2], clip[3], true);
                        }
                        break;
                    }
                case 405:
                    // For image cells element 9 is the visibility flag, element 8 an optional
                    // widget index and element 7 an optional palette.
                    if (cell[9] != 0) {
                        // Image cell: a widget image if one is set, else a sprite frame
                        Graphics graphics = RenderUtil.graphics;
                        boolean effect = (cellFlags[layer][index] & 8) != 0;
                        short spriteIndex = cell[5];
                        short frame = cell[6];
                        short widgetIndex;
                        // A widget index of -1, or an empty widget slot, falls back to the sprite
                        // frame in elements 5 and 6.
                        if ((widgetIndex = cell[8]) != -1 && cellWidgets[widgetIndex] != null) {
                            RenderUtil.drawImage(RenderUtil.graphics, cellWidgets[widgetIndex], cell[2] + offsetX, cell[3] + offsetY, 20, true);
                            break;
                        }
                        RenderBase sprite;
                        if ((sprite = sprites[spriteIndex]) != null) {
                            int savedPalette = 0;
                            if (cell[7] > 0) {
                                savedPalette = sprite.getPalette();
                                sprite.setPalette(cell[7]);
                            }
                            if (effect) {
                                RenderUtil.beginEffect(9, false);
                            }
                            sprite.drawFrame(graphics, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
                            if (effect) {
                                RenderUtil.endEffect(9, false);
                            }
                            if (cell[7] > 0) {
                                sprite.setPalette(savedPalette);
                            }
                        }
                    }
                    break;
                case 406:
                    {
                        // Slider: track, clipped fill and a knob at the end of the visible fill
                        int[] clip = {RenderUtil.getClipX(RenderUtil.graphics, true), RenderUtil.getClipY(RenderUtil.graphics, true),
                                RenderUtil.getClipWidth(RenderUtil.graphics, true), RenderUtil.getClipHeight(RenderUtil.graphics, true)};
                        int[] visible = {0, 0, 0, 0};
                        // The track is always drawn whole with its palette swapped in and
                        // restored; only the fill and knob depend on the value.
                        RenderBase track = cellSprites[cell[5]];
                        int savedTrackPalette = track.getPalette();
                        track.setPalette(cell[7]);
                        track.drawFrame(RenderUtil.graphics, cell[6], cell[2] + offsetX, cell[3] + offsetY, 0);
                        track.setPalette(savedTrackPalette);
                        short maxValue = cell[25];
                        short minValue = cell[24];
                        short value = cell[26];
                        boolean reversed = cell[27] > 0;
                        // Same fill arithmetic as the progress bar, but with range and value in
                        // elements 24 to 26, reversal in 27 and orientation in 11.
                        int fill = ((value - minValue) << 8) / (maxValue - minValue);
                        switch (cell[11]) {
                            case 0:
                                {
                                    // Horizontal fill length scales element 9, vertical scales
                                    // element 10, each rounded by adding 128 before the shift.
                                    int length = fill * cell[9] + 128 >> 8;
                                    if (reversed) {
                                        scratchRect[0] = cell[2] + cell[9] - length + offsetX;
                                        scratchRect[1] = cell[3] + offsetY;
                                        scratchRect[2] = length;
                                        scratchRect[3] = cell[10];
                                        break;
                                    }
                                    scratchRect[0] = cell[2] + offsetX;
                                    scratchRect[1] = cell[3] + offsetY;
                                    scratchRect[2] = length;
                                    scratchRect[3] = cell[10];
                                    break;
                                }
                            case 1:
                                {
                                    int length = fill * cell[10] + 128 >> 8;
                                    if (reversed) {
                                        scratchRect[0] = cell[2] + offsetX;
                                        scratchRect[1] = cell[3] + cell[10] - length + offsetY;
                                        scratchRect[2] = cell[9];
                                        scratchRect[3] = length;
                                        break;
                                    }
                                    scratchRect[0] = cell[2] + offsetX;
                                    scratchRect[1] = cell[3] + offsetY;
                                    scratchRect[2] = cell[9];
                                    scratchRect[3] = length;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The fill sprite and the knob are drawn only when the fill rect overlaps
                        // the current clip; an empty fill therefore hides the knob too.
                        if (clipRect(visible, clip[0], clip[1], clip[2], clip[3], scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3])) {
                            RenderUtil.setClip(RenderUtil.graphics, visible[0], visible[1], visible[2], visible[3], true);
                            RenderBase fillSprite = cellSprites[cell[12]];
                            int savedFillPalette = fillSprite.getPalette();
                            fillSprite.setPalette(cell[14]);
                            fillSprite.drawFrame(RenderUtil.graphics, cell[13], cell[2] + offsetX, cell[3] + offsetY, 0);
                            fillSprite.setPalette(savedFillPalette);
                            RenderUtil.setClip(RenderUtil.graphics, clip[0], clip[1], clip[2], clip[3], true);
                            short knobSprite = cell[15];
                            short knobFrame = cell[16];
                            short knobPalette = cell[17];
                            // A locked slider takes knob sprite, frame and palette from elements
                            // 21 to 23; each -1 keeps the default from 15 to 17.
                            if (isCellLocked(layer, index)) {
                                if (cell[21] != -1) {
                                    knobSprite = cell[21];
                                }
                                if (cell[22] != -1) {
                                    knobFrame = cell[22];
                                }
                                if (cell[23] != -1) {
                                    knobPalette = cell[23];
                                }
                            } else if ((cellFlags[layer][index] & 1) != 0 || (cellFlags[layer][index] & 2) != 0) {
                                if (cell[18] != -1) {
                                    knobSprite = cell[18];
                                }
                                if (cell[19] != -1) {
                                    knobFrame = cell[19];
                                }
                                if (cell[20] != -1) {
                                    knobPalette = cell[20];
                                }
                            }
                            RenderBase knob = cellSprites[knobSprite];
                            int savedKnobPalette = knob.getPalette();
                            knob.setPalette(knobPalette);
                            // The knob sits at the cell's left plus the width of the visible fill,
                            // so it follows the end of the shown fill along x.
                            knob.drawFrame(RenderUtil.graphics, knobFrame, cell[2] + offsetX + visible[2], cell[3] + offsetY, 0);
                            knob.setPalette(savedKnobPalette);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // Only a layer that contained a clip cell restores the clip saved at the start, so layers
        // without one leave the caller's clip as it was.
        if (clipChanged) {
            RenderUtil.setClip(RenderUtil.graphics, savedClipX, savedClipY, savedClipWidth, savedClipHeight, true);
        }
    }

    /**
     * Sets the clip to the cell's stored rect from elements 2, 3, 5 and 6, with no offset added.
     */
    private static void clipToCell(int layer, int index) {
        short[] cell = layoutData[layer][index];
        RenderUtil.setClip(RenderUtil.graphics, cell[2], cell[3], cell[5], cell[6], true);
    }

    /**
     * Reads element 10, the same flag the type 1 and type 6 draw paths check.
     */
    private static boolean isImageVisible(int layer, int index) {
        if (layoutData[layer][index][10] != 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the visibility as 1 or 0 in element 10.
     */
    private static void setImageVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][10] = (short) (visible ? 1 : 0);
    }

    /**
     * Element 6 is the default frame that button and image cells draw.
     */
    private static void setCellFrame(int layer, int index, int frame) {
        setLayoutValue(layer, index, 6, frame);
    }

    /**
     * Reads element 10, the same element isImageVisible reads.
     */
    private static boolean isButtonVisible(int layer, int index) {
        if (layoutData[layer][index][10] != 0) {
            return true;
        }
        return false;
    }

    /**
     * The new label shows on the next drawCells pass; null hides text on type 2 and type 6 cells.
     */
    private static void setCellText(int layer, int index, String text) {
        cellText[layer][index] = text;
    }

    private static void setButtonVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][10] = (short) (visible ? 1 : 0);
    }

    /**
     * Sets or clears bit 1 of the cell flags, leaving the other bits as they were.
     */
    private static void setButtonActive(int layer, int index, boolean active) {
        if (active) {
            cellFlags[layer][index] |= 1;
            return;
        }
        cellFlags[layer][index] &= ~1;
    }

    /**
     * Bit 4 marks a disabled cell, so enabling clears it and disabling sets it.
     */
    private static void setButtonEnabled(int layer, int index, boolean enabled) {
        if (enabled) {
            cellFlags[layer][index] &= ~4;
            return;
        }
        cellFlags[layer][index] |= 4;
    }

    private static boolean isButtonActive(int layer, int index) {
        if ((cellFlags[layer][index] & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when bit 4 is set, the bit that switches a button to its disabled frame and palette.
     */
    private static boolean isButtonDisabled(int layer, int index) {
        if ((cellFlags[layer][index] & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Element 18 is the text flag a type 2 cell needs before its label is drawn.
     */
    private static boolean isTextVisible(int layer, int index) {
        if (layoutData[layer][index][18] != 0) {
            return true;
        }
        return false;
    }

    private static void setTextVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][18] = (short) (visible ? 1 : 0);
    }

    /**
     * Measures the cell's label in the font from element 7, then resets currentFont to
     * defaultFont.
     */
    private static int getTextWidth(int layer, int index) {
        selectFont(layoutData[layer][index][7]);
        currentFont.measureText(cellText[layer][index], null);
        // measureText leaves its result in the static RenderBase.textWidth, which must be read
        // before any other measurement replaces it.
        int width = RenderBase.textWidth;
        currentFont = defaultFont;
        return width;
    }

    // Always measures the label of cell 2 in layer 20, whatever cell is passed.
    private static int getFixedButtonLabelWidth(int layer, int index) {
        // Element 14 is the label font used when a button is drawn, so this width matches how that
        // label is drawn.
        selectFont(layoutData[20][2][14]);
        currentFont.measureText(cellText[20][2], null);
        int width = RenderBase.textWidth;
        currentFont = defaultFont;
        return width;
    }

    // Shortens the text with "..." until it fits the cell's width.
    private static String fitText(String text, int layer, int index) {
        // Font id from element 7, where 0 selects the MIDP system font, and the width limit from
        // element 5.
        short font = layoutData[layer][index][7];
        short maxWidth = layoutData[layer][index][5];
        boolean systemFont = font == 0;
        Font lcdFont = null;
        int width;
        if (systemFont) {
            width = (lcdFont = Font.getFont(0, 0, 16)).stringWidth(text);
        } else {
            selectFont(font);
            currentFont.measureText(text, null);
            width = RenderBase.textWidth;
        }
        // Trim trace: "Hello" gives "Hello...", and the first pass cuts four characters, the dots
        // plus 'o', then adds the dots again to give "Hell..."; each later pass drops one more
        // character until the width fits.
        if (width > maxWidth) {
            String shortened = text + "...";
            int shortenedWidth;
            do {
                shortened = shortened.substring(0, shortened.length() - 4) + "...";
                if (systemFont) {
                    shortenedWidth = lcdFont.stringWidth(shortened);
                } else {
                    currentFont.measureText(shortened, null);
                    shortenedWidth = RenderBase.textWidth;
                }
            } while (shortenedWidth > maxWidth);
            // Only a bitmap font call changed currentFont, so only then is it reset to
            // defaultFont.
            if (!systemFont) {
                currentFont = defaultFont;
            }
            return shortened;
        }
        if (!systemFont) {
            currentFont = defaultFont;
        }
        return text;
    }

    /**
     * Writes into bounds the frame's bounds at the cell position plus offset; the frame follows
     * the disabled, then active, then default choice of the draw code, using the active flag alone
     * rather than the touch test.
     */
    private static void getButtonBounds(int[] bounds, int layer, int index, int offsetX, int offsetY) {
        short[] cell = layoutData[layer][index];
        int x = cell[2] + offsetX;
        int y = cell[3] + offsetY;
        boolean active = (cellFlags[layer][index] & 1) != 0;
        boolean disabled = (cellFlags[layer][index] & 4) != 0;
        short spriteIndex = cell[5];
        RenderBase sprite;
        if ((sprite = sprites[spriteIndex]) != null) {
            short frame = disabled ? cell[12] != -1 ? cell[12] : cell[6] : active ? cell[8] : cell[6];
            sprite.getFrameBounds(bounds, frame, x, y, 0, false);
        }
    }

    /**
     * Unlike scratchRect, this rect holds left, top, right and bottom, with no offset: a cell at
     * 10, 20 sized 30 by 40 gives 10, 20, 40, 60.
     */
    private static void getCellRect(int[] rect, int layer, int index) {
        short[] cell = layoutData[layer][index];
        rect[0] = cell[2];
        rect[1] = cell[3];
        rect[2] = cell[2] + cell[5];
        rect[3] = cell[3] + cell[6];
    }

    /**
     * Passes false as the last argument to setCellText.
     */
    private static void changeCellText(int layer, int index, String text) {
        setCellText(layer, index, text, false);
    }

/*
 * Draws and hit-tests the cells of screen layouts kept in static tables: layoutData[layout][cell]
 * is a short record of position, size, sprite, font and value fields, cellFlags holds per-cell bit
 * flags and cellText holds per-cell strings. The drawing methods read a record, pick a sprite or
 * font and render onto RenderUtil.graphics, offsetting the record's position by the caller's
 * x and y. drawLabel also advances the horizontal and vertical text scrolls, whose state lives in
 * static fields from frame to frame. findTouchedCell reads the pointer masks and touch point to
 * highlight buttons, track hover and set slider values. selectFont may swap currentFont for
 * effectFont, and every text routine puts defaultFont back afterwards.
 */
  private static boolean enabled = true;





  private static boolean errorPending;




  static int state;



  static int total;


  static boolean visible;



  static int cursorPos;

  static boolean locked;

  static int timer;

  public static int[] frameX;

  public static int[] frameY;












  private static int prevHover;

  private static int hover;


  /**
   * Single saved clip slot, so saveClip/restoreClip pairs cannot nest.
   */
  private static int[] savedClip = new int[4];


  private static int textScrollOffset;



  private static int[] scrollTimes;

  private static int[] l_indexes;

  /**
   * Up to ten strings currently scrolling horizontally; the parallel arrays below hold per-slot
   * timing, offset and width for the same index.
   */
  private static String[] scrollTexts;

  private static int[] scrollOffsets;

  private static int[] scrollWidths;

  private static int[] scrollSpeeds;

  /**
   * Stores the text; when the flag is set, the text is scanned, a null string skipping the scan,
   * and element 7, the font, is set to 0 (the system font) only if some character is at or above
   * U+2E80.
   */
  private static void setCellText(int layer, int index, String text, boolean checkWide) {
    cellText[layer][index] = text;
    if (checkWide) {
      boolean wide = false;
      if (text != null) {
        // text with CJK characters
        for (int j = 0; j < text.length(); j++) {
          if (text.charAt(j) >= '\u2e80') {
            wide = true;
            break;
          }
        } 
      } 
      if (wide)
        setLayoutValue(layer, index, 7, 0); 
    } 
  }

  /**
   * Draws a cell's sprite frame into an int pixel buffer instead of a Graphics; record index 5
   * selects the slot in sprites, 6 the frame and 7 the transform, and an empty slot draws nothing.
   */
  private static void drawSprite(int[] buffer, int layer, int index) {
    short[] cell = layoutData[layer][index];
    short frame = cell[6];
    short transform = cell[7];
    RenderBase sprite;
    if ((sprite = sprites[cell[5]]) == null)
      return; 
    // A negative transform means a plain draw; otherwise bits 9 and 10 (mask 0x600) are cleared
    // before the transform is passed on.
    if (transform >= 0) {
      sprite.drawToBufferTransformed(buffer, transform & 0xFFFFF9FF, frame, 0, 0, 0);
    } else {
      sprite.drawToBuffer(buffer, frame, 0, 0, 0, false);
    } 
  }

  private static void drawCell(int layer, int index, int offsetX, int offsetY) {
    drawCellImage(RenderUtil.graphics, layer, index, offsetX, offsetY);
  }

  /**
   * Same record layout as drawSprite, but drawn at record[2]+x, record[3]+y through a Graphics.
   */
  private static void drawCellImage(Graphics g, int layer, int index, int offsetX, int offsetY) {
    short[] cell = layoutData[layer][index];
    boolean effect = ((cellFlags[layer][index] & 0x8) != 0);
    short frame = cell[6];
    short transform = cell[7];
    RenderBase sprite;
    if ((sprite = sprites[cell[5]]) == null)
      return; 
    int savedPalette = 0;
    // A positive index 8 is a temporary palette; the previous palette is saved here and restored
    // at the end so other cells drawn with the same sprite are unaffected.
    if (cell[8] > 0) {
      savedPalette = sprite.getPalette();
      sprite.setPalette(cell[8]);
    } 
    if (effect)
      RenderUtil.beginEffect(9, false); 
    if (transform < 0) {
      sprite.drawFrame(g, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
    } else {
      sprite.drawFrameTransformed(g, transform & 0xFFFFF9FF, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
    } 
    if (effect)
      RenderUtil.endEffect(9, false); 
    if (cell[8] > 0)
      sprite.setPalette(savedPalette); 
  }

  private static void drawCellText(int layer, int index) {
    drawLabel(cellText[layer][index], layer, index, 0, 0);
  }

  private static void drawText(String text, int layer, int index) {
    drawLabel(text, layer, index, 0, 0);
  }

  /**
   * Label records hold x,y at 2,3, width,height at 5,6, font at 7, mode at 8, horizontal and
   * vertical alignment at 9 and 10, and style at 12.
   */
  private static void drawLabel(String text, int layer, int index, int offsetX, int offsetY) {
    Graphics graphics = RenderUtil.graphics;
    if (text == null)
      return; 
    short[] cell = layoutData[layer][index];
    int x = cell[2] + offsetX;
    int y = cell[3] + offsetY;
    short width = cell[5];
    short height = cell[6];
    short vAlign = cell[10];
    short hAlign = cell[9];
    short font = cell[7];
    short mode = cell[8];
    short style = cell[12];
    int anchor = 0, anchorX = 0, anchorY = 0;
    // Builds a Graphics anchor and reference point: vertical 0,1,2 map to TOP, VCENTER, BOTTOM and
    // horizontal 0,1,2 to LEFT, HCENTER, RIGHT. For a 100x40 cell at (10,20) centred both ways,
    // anchor is 3 and the point is (60,40); any other alignment value leaves anchor and coordinate
    // at 0.
    switch (vAlign) {
      case 0:
        anchor = 16;
        anchorY = y;
        break;
      case 1:
        anchor = 2;
        anchorY = y + (height >> 1);
        break;
      case 2:
        anchor = 32;
        anchorY = y + height;
        break;
    } 
    switch (hAlign) {
      case 0:
        anchor |= 0x4;
        anchorX = x;
        break;
      case 1:
        anchor |= 0x1;
        anchorX = x + (width >> 1);
        break;
      case 2:
        anchor |= 0x8;
        anchorX = x + width;
        break;
    } 
    drawnText = text;
    // Font 0 uses the system font with a one-pixel black shadow under white text.
    if (font == 0) {
      Font systemFont = Font.getFont(0, 0, 16);
      RenderUtil.graphics.setFont(systemFont);
      RenderUtil.graphics.setColor(-16777216);
      RenderUtil.drawString(drawnText, anchorX + 1, anchorY + 1, anchor);
      RenderUtil.graphics.setColor(-1);
      RenderUtil.drawString(drawnText, anchorX, anchorY, anchor);
    } else {
      selectFont(font);
      // The sprite's palette is saved after selectFont so it can be restored on the same sprite at
      // the end; a negative mode leaves the sprite's own palette.
      int savedPalette = currentFont.getPalette();
      if (mode >= 0)
        currentFont.setPalette(mode); 
      if (style == 2) {
        // Only the rewriting of drawnText matters here; the mark positions returned are
        // discarded.
        parseTextMarks(width, height);
        short[] lines = currentFont.wrapText(drawnText, width, false);
        currentFont.drawWrappedText(graphics, drawnText, lines, anchorX, anchorY, 0, -1, anchor, -1, false);
      } else if (style == 3) {
        // single line that scrolls horizontally when it is wider than the cell
        int textAnchor = 0, textX = 0, textY = 0;
        switch (vAlign) {
          case 0:
            textAnchor = 16;
            textY = y;
            break;
          case 1:
            textAnchor = 2;
            textY = y + (height >> 1);
            break;
          case 2:
            textAnchor = 32;
            textY = y + height;
            break;
        } 
        switch (hAlign) {
          case 0:
            textAnchor |= 0x4;
            textX = x;
            break;
          case 1:
            textAnchor |= 0x1;
            textX = x + (width >> 1);
            break;
          case 2:
            textAnchor |= 0x8;
            textX = x + width;
            break;
        } 
        // Recomputes the same anchor as above into separate locals for the non-scrolling case.
        int lineY = textY - (currentFont.getCharHeight() >> 1);
        String scrollText = drawnText;
        currentFont.measureText(scrollText, null);
        // RenderBase.textWidth is read right after measureText and compared with the cell width to
        // decide whether the text must scroll.
        if (RenderBase.textWidth > width) {
          int slot = -1;
          // Looks the string up among the ten scroll slots so the same text keeps its slot across
          // frames.
          for (int i = 0; i < 10; i++) {
            if (scrollTexts[i] != null && scrollText.equals(scrollTexts[i])) {
              slot = i;
              break;
            } 
          } 
          // A new string takes the first free slot and is drawn at the cell's left edge; with all
          // ten slots taken, nothing is drawn for it this frame.
          if (slot == -1) {
            for (int i = 0; i < 10; i++) {
              if (scrollTexts[i] == null) {
                slot = i;
                break;
              } 
            } 
            if (slot != -1) {
              scrollTimes[slot] = 0;
              l_indexes[slot] = 0;
              scrollTexts[slot] = scrollText;
              scrollOffsets[slot] = 0;
              scrollWidths[slot] = width;
              scrollSpeeds[slot] = 20;
              scrollTimes[slot] += RenderUtil.frameDelta;
              // The clip spans the cell width from y 0 with height RenderUtil.screenHeight, and is then
              // reset to the full screen, not to the previous clip.
              RenderUtil.setClip(RenderUtil.graphics, x, 0, width, RenderUtil.screenHeight, true);
              currentFont.drawString(graphics, scrollText, x, lineY, 0);
              RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
            } 
          } else {
            scrollTimes[slot] += RenderUtil.frameDelta;
            RenderUtil.setClip(RenderUtil.graphics, x, 0, width, RenderUtil.screenHeight, true);
            // A known string is drawn shifted left by its slot's offset in scrollOffsets.
            currentFont.drawString(graphics, scrollText, x - scrollOffsets[slot], lineY, 0);
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
          } 
        } else {
          currentFont.drawString(graphics, drawnText, textX, textY, textAnchor);
        } 
      } else if (style == 4) {
        // multi-line text that scrolls vertically and can be dragged
        short[] lines = currentFont.wrapText(drawnText, width, false);
        int lineHeight = currentFont.getCharHeight() + currentFont.getLineSpacing();
        // Scroll length is the wrapped text height plus the cell height, plus half of any slack.
        // With 3 lines of 12 px in a 50 px cell: 36 + 50 = 86, slack 14 adds 7, so 93.
        int scrollLength = lines[0] * lineHeight + height;
        if (height > lines[0] * lineHeight)
          scrollLength += (height - lines[0] * lineHeight) / 2; 
        RenderUtil.setClip(RenderUtil.graphics, x, y, width, height, true);
        // In the last cell-height of the cycle the text is drawn from below at scrollLength -
        // textScrollOffset; with scrollLength 93, height 50 and textScrollOffset 60 it sits 33 px down, so it
        // re-enters from the bottom.
        if (textScrollOffset < scrollLength && textScrollOffset + height >= scrollLength) {
          currentFont.drawWrappedText(graphics, drawnText, lines, anchorX, anchorY + scrollLength - textScrollOffset, 0, -1, anchor, -1, false);
        } else {
          currentFont.drawWrappedText(graphics, drawnText, lines, anchorX, anchorY - textScrollOffset, 0, -1, anchor, -1, false);
        } 
        // Speed is 75 px per second in integer pixels per frame: at 40 ms per frame that is 3 px.
        // The cycle restarts when the next step would reach scrollLength.
        if (textScrollOffset + 75 * RenderUtil.frameDelta / 1000 >= scrollLength)
          resetTextScroll(); 
        // Scrolling starts only after 2000 ms of accumulated frame time; textScrollOffset and textScroll
        // are single statics shared by every style-4 label.
        if (textScroll > 2000) {
          textScrollOffset += 75 * RenderUtil.frameDelta / 1000;
        } else {
          textScroll += RenderUtil.frameDelta;
        } 
        // A holdMask press inside the cell starts dragging and releaseMask ends it; while dragging,
        // the offset moves by pointerDeltaY, clamps at 0, and the 2000 ms pause restarts.
        if (isMaskSet(holdMask) && isInside(touchX, touchY, x, y, x + width, y + height))
          scrolling = true; 
        if (isMaskSet(releaseMask))
          scrolling = false; 
        if (scrolling) {
          if ((textScrollOffset -= pointerDeltaY) <= 0)
            textScrollOffset = 0; 
          textScroll = 0;
        } 
        RenderUtil.setClip(RenderUtil.graphics, 0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight, true);
      } else {
        // A style-5 label in font 1 that is wider than the cell falls back to selectFont(2).
        if (style == 5 && font == 1) {
          currentFont.measureText(drawnText, null);
          if (RenderBase.textWidth > width)
            selectFont(2); 
        } 
        parseTextMarks(width, height);
        currentFont.drawString(graphics, drawnText, anchorX, anchorY, anchor);
      } 
      currentFont.setPalette(savedPalette);
    } 
    // Runs for every label, font 0 included, so currentFont always ends as defaultFont.
    currentFont = defaultFont;
  }

  /**
   * Wraps the cell's text at width index 5 with font index 7 and compares line count times line
   * height with height index 6. For example, 4 lines of 12 px give 48 ≤ 50, so it fits. It also
   * overwrites drawnText.
   */
  private static boolean doesTextFit(int layer, int index) {
    short[] values;
    short width = (values = layoutData[layer][index])[5];
    short height = values[6];
    short font = values[7];
    drawnText = cellText[layer][index];
    selectFont(font);
    values = currentFont.wrapText(drawnText, width, false);
    int lineHeight = currentFont.getCharHeight() + currentFont.getLineSpacing();
    boolean fits = (values[0] * lineHeight <= height) ? true : false;
    currentFont = defaultFont;
    return fits;
  }

  /**
   * Font 1 saves currentFont in defaultFont and switches to effectFont in palette 0; every
   * other value calls selectDefaultFont without touching defaultFont.
   */
  private static void selectFont(int font) {
    if (font == 1) {
      defaultFont = currentFont;
      currentFont = effectFont;
      currentFont.setPalette(0);
    } else {
      selectDefaultFont();
    } 
  }

  private static void resetTextScroll() {
    textScrollOffset = 0;
    textScroll = 0;
  }

  // replaces each "^NN" mark with padding and returns code, line and offset for each mark
  private static int[] parseTextMarks(int width, int height) {
    // Room for five marks, three entries each; unused entries stay -1.
    int[] marks = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    int entry = 0;
    for (int k = 0; k < drawnText.length(); k++) {
      if (drawnText.charAt(k) == '^') {
        int code;
        try {
          // The two characters after '^' are the code, or what the text still holds after it;
          // anything that is not a number gives -1.
          code = Integer.parseInt(drawnText.substring(k + 1, Math.min(k + 3, drawnText.length())));
        } catch (NumberFormatException e) {
          code = -1;
        } 
        int offset = RenderUtil.markIconWidth;
        // The padding is the page offset in characters plus 2, or plus 3 when it does not divide
        // evenly. With markIconWidth 20 and char width 6: 3 + 3 = 6 spaces, 36 px.
        int count = offset / currentFont.getCharWidth() + ((offset % currentFont.getCharWidth() != 0) ? 3 : 2);
        int padWidth = count * currentFont.getCharWidth();
        String prefix = drawnText.substring(0, k);
        for (int i = 0; i < count; i++)
          prefix = new StringBuffer().append(prefix).append('\u00a0').toString(); 
        // Wrapping the padded prefix gives the mark's line (entry 0) and the value at index
        // lines*2 minus half the padding width as its offset.
        short[] lines = currentFont.wrapText(prefix, width, false);
        marks[entry] = code;
        marks[entry + 1] = lines[0];
        marks[entry + 2] = lines[lines[0] << 1] - (padWidth >> 1);
        // The three-character mark (or its shorter rest at the text's end) is replaced by the
        // padding, and scanning continues through the padding, which holds no '^'.
        drawnText = new StringBuffer().append(prefix).append(drawnText.substring(Math.min(k + 3, drawnText.length()))).toString();
        entry += 3;
      } 
    } 
    return marks;
  }

  /**
   * Returns the cell hit on release, -1 for none, or -2 once after this layout loses hover. A
   * non-negative button tests only that button; offsetX and offsetY are the layout's
   * offset.
   */
  private static int findTouchedCell(int layer, int offsetX, int offsetY, int button) {
    int hit = -1, count = layoutData[layer].length;
    if (button >= 0) {
      if (checkButtonTouch(layer, button, offsetX, offsetY))
        hit = button; 
    } else if (isMaskSet(pressMask | holdMask | releaseMask)) {
      boolean sawHoverArea = false, hovered = false;
      // Cells are scanned from last to first and the scan stops at the first hit, so later cells
      // win.
      for (int index = count - 1; index >= 0 && hit == -1; index--) {
        switch (readLayoutType(layer, index)) {
          case 6:
            if (checkButtonTouch(layer, index, offsetX, offsetY))
              hit = index; 
            break;
          // Hover areas react only to pressMask and skip locked cells; hover stores the layout
          // index, not the cell.
          case 10:
            if (isMaskSet(pressMask)) {
              boolean inside = false;
              if ((cellFlags[layer][index] & 0x4) == 0) {
                int left = layoutData[layer][index][2] + offsetX;
                int top = layoutData[layer][index][3] + offsetY;
                int right = left + layoutData[layer][index][5] - 1;
                int bottom = top + layoutData[layer][index][6] - 1;
                if (isInside(touchX, touchY, left, top, right, bottom)) {
                  if (layer != hover) {
                    prevHover = hover;
                    hover = layer;
                  } 
                  inside = true;
                } 
              } 
              hovered |= inside;
              sawHoverArea = true;
            } 
            break;
          case 406: {
            // slider: the touch position sets the value
            boolean handled = false;
            if (!isCellLocked(layer, index) && layoutData[layer][index][8] != 0) {
              short[] cell = layoutData[layer][index];
              scratchRect[0] = cell[2] + offsetX;
              scratchRect[1] = cell[3] + offsetY;
              // Width and height at 9,10 become right and bottom in place.
              scratchRect[2] = cell[9];
              scratchRect[3] = cell[10];
              scratchRect[2] = scratchRect[2] + scratchRect[0];
              scratchRect[3] = scratchRect[3] + scratchRect[1];
              if (isInside(touchX, touchY, scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3])) {
                boolean pressed = false;
                if (isMaskSet(pressMask)) {
                  pressed = true;
                  clearHighlights();
                  setCellSelected(layer, index, true);
                  handled = true;
                } 
                if (isMaskSet(holdMask)) {
                  pressed = true;
                  clearHighlights();
                  setCellSelected(layer, index, true);
                  handled = true;
                } 
                if (isMaskSet(releaseMask)) {
                  pressed = true;
                  setCellSelected(layer, index, false);
                  handled = true;
                } 
                if (pressed)
                  clearPointerFlags(); 
                short[] slider = layoutData[layer][index];
                // The value maps the touch across the range from index 24 to 25: index 11 equal to
                // 0 is horizontal, and a positive index 27 reverses direction. With 0..100 over x
                // 10..110, touchX 35 gives 25, or 75 reversed; the result goes to index 26.
                short maxValue = slider[25], minValue = slider[24];
                int value;
                if (slider[11] == 0) {
                  if (slider[27] > 0) {
                    value = minValue + (maxValue - minValue) * (scratchRect[2] - touchX) / (scratchRect[2] - scratchRect[0]);
                  } else {
                    value = minValue + (maxValue - minValue) * (touchX - scratchRect[0]) / (scratchRect[2] - scratchRect[0]);
                  } 
                } else if (slider[27] > 0) {
                  value = minValue + (maxValue - minValue) * (scratchRect[3] - touchY) / (scratchRect[3] - scratchRect[1]);
                } else {
                  value = minValue + (maxValue - minValue) * (touchY - scratchRect[1]) / (scratchRect[3] - scratchRect[1]);
                } 
                slider[26] = (short)value;
              } else {
                // A touch outside the slider deselects it.
                setCellSelected(layer, index, false);
              } 
            } 
            if (handled)
              hit = index; 
            break;
          }
        } 
      } 
      // Type-10 cells were seen but none hit, so if this layout held hover it loses it, which the
      // -2 return reports below.
      if (sawHoverArea && !hovered) {
        if (layer == hover) {
          prevHover = hover;
          hover = -1;
          clearPointerFlags();
        } 
      } 
      // While this layout holds hover it consumes the pointer input.
      if (layer == hover)
        clearPointerFlags(); 
    } 
    if (prevHover == layer) {
      prevHover = -1;
      return -2;
    } 
    return hit;
  }

  /**
   * Returns true only on releaseMask inside the rectangle. A press (pressMask or holdMask) clears all
   * button highlights and highlights this one; a touch outside removes its highlight. Blocked or
   * inactive cells return false without changing any highlight.
   */
  private static boolean checkButtonTouch(int layer, int index, int offsetX, int offsetY) {
    boolean released = false;
    if (isCellLocked(layer, index))
      return false; 
    if (!isButtonVisible(layer, index))
      return false; 
    getButtonBounds(scratchRect, layer, index, offsetX, offsetY);
    if (isInside(touchX, touchY, scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3])) {
      boolean pressed = false;
      if (isMaskSet(pressMask)) {
        pressed = true;
        clearHighlights();
        setButtonActive(layer, index, true);
      } 
      if (isMaskSet(holdMask)) {
        pressed = true;
        clearHighlights();
        setButtonActive(layer, index, true);
      } 
      if (isMaskSet(releaseMask)) {
        pressed = true;
        setButtonActive(layer, index, false);
        released = true;
      } 
      if (pressed)
        clearPointerFlags(); 
    } else {
      setButtonActive(layer, index, false);
    } 
    return released;
  }

  /**
   * Edges are inclusive on all four sides.
   */
  private static boolean isInside(int x, int y, int left, int top, int right, int bottom) {
    return (x < left || x > right || y < top || y > bottom) ? false : true;
  }

  /**
   * Clears highlights for cells of kind 6 in every layout, skipping null layouts.
   */
  private static void clearHighlights() {
    if (layoutData != null)
      for (int i = 0; i < layoutData.length; i++) {
        if (layoutData[i] != null)
          for (int j = 0; j < layoutData[i].length; j++) {
            if (readLayoutType(i, j) == 6)
              setButtonActive(i, j, false);
          } 
      }  
  }

  /**
   * Records the current clip in savedClip before applying the new one; restoreClip puts it back.
   */
  private static void saveClip(int x, int y, int width, int height) {
    savedClip[0] = RenderUtil.getClipX(RenderUtil.graphics, true);
    savedClip[1] = RenderUtil.getClipY(RenderUtil.graphics, true);
    savedClip[2] = RenderUtil.getClipWidth(RenderUtil.graphics, true);
    savedClip[3] = RenderUtil.getClipHeight(RenderUtil.graphics, true);
    RenderUtil.setClip(RenderUtil.graphics, x, y, width, height, true);
  }

  private static void restoreClip() {
    int x = savedClip[0], y = savedClip[1], width = savedClip[2], height = savedClip[3];
    RenderUtil.setClip(RenderUtil.graphics, x, y, width, height, true);
  }

  /**
   * Clamps to the bounds at indexes 14 and 15 and stores the result at 16; with bounds 0..10, an
   * input of 15 stores 10.
   */
  private static void clampCellValue(int layer, int index, int value) {
    short[] cell = layoutData[layer][index];
    int clamped = (value < cell[14]) ? cell[14] : ((value > cell[15]) ? cell[15] : value);
    layoutData[layer][index][16] = (short)clamped;
  }

  private static void setCellFlag(int layer, int index, boolean visible) {
    layoutData[layer][index][9] = (short)(visible ? 1 : 0);
  }

  private static boolean isCellLocked(int layer, int index) {
    return ((cellFlags[layer][index] & 0x4) != 0);
  }

  private static void setCellSelected(int layer, int index, boolean selected) {
    if (selected) {
      cellFlags[layer][index] |= 0x1;
    } else {
      cellFlags[layer][index] &= ~0x1;
    } 
  }

/*
 * Static game state plus the helpers that act on it. Each menu's entries are held in three
 * parallel tables (layoutData, cellFlags, cellText) indexed by menu and entry, and the helpers
 * resize, copy and position those entries. Key and touch hints become a direction code in
 * moveCommand, and masked name entry is formatted. An online panel runs through panelRequest and
 * panelTicks. A purchase flow runs openShop, then enterShop, then updateIap polled repeatedly, and
 * leaves through resumeGame or handleBack; these share mapLoaded, exitPending, lastState,
 * gameOver, infoRequested and adCooldown.
 */
	private static boolean errorFlag = false;
	private static long pauseTime = -1L;
	private static int skipCount = 0;
	private static String errorDetail;
	private static int repeatKey = -1;
	private static int sleepTicks = 0;
	static Renderer[] entities;
	static Layer[] layers;
	static int offsetX;
	static int offsetY;
	static int LEVEL_COUNT;
	static int levelProgressValue;
	static int SLOT_COUNT;
	static int menuTop;
	static int menuCount;
	static boolean menuChanged;
	static boolean keysLocked;

	private static int[][] exchangeTable;


	/**
	 * These sentinels are compared by reference with ==, so only these exact String instances in
	 * nameKeyLabels take the special branches.
	 */
	private static String nameOkKey;
	private static String nameDeleteKey;
	private static String nameCaseKey;
	private static String nameHiddenKey;
	private static String[][] nameKeyLabels;

	private static boolean maskName;
	private static String typedName;
	private static String displayName;
	private static String cursorText;
	private static int nameMinLength;
	private static boolean panelShown;
	private static int panelRequest;
	private static int panelTicks;

	private static int costCounter;
	private static int pendingCode;
	private static String pendingText;
	private static int pendingMode;
	private static boolean needsResume;
	private static int lastState;
	private static boolean loopAgain;
	private static boolean mapLoaded;
	private static String currencyName;

	/**
	 * Reallocates the three parallel arrays of one menu to count entries and keeps the first
	 * min(old, count) of them; for example, 5 entries resized to 3 keep entries 0..2, and growing
	 * leaves the new slots null or 0. An unchanged length returns without allocating.
	 */
	private static void resizeEntries(int id, int count) {
		if (count == layoutData[id].length) {
			return;
		}
		short cells[][] = new short[count][];
		short flags[] = new short[count];
		String texts[] = new String[count];
		for (int j = 0; j < layoutData[id].length && j < count; j++) {
            cells[j] = layoutData[id][j];
			flags[j] = cellFlags[id][j];
			texts[j] = cellText[id][j];
		}

		layoutData[id] = cells;
		cellFlags[id] = flags;
		cellText[id] = texts;
	}

	/**
	 * Copies entry fromIndex over entry toIndex inside the same menu layer.
	 */
	private static void copyEntryWithin(int layer, int fromIndex, int toIndex) {
		copyEntry(layer, layer, fromIndex, toIndex, 1);
	}

	/**
	 * Copies one entry from menu fromLayer, entry fromIndex, to menu toLayer, entry toIndex: the
	 * short fields into a new array sized from entryTemplates, the flag by value, and the text as
	 * a new String. A null source text leaves the destination text as it was.
	 */
	private static void copyEntry(int fromLayer, int toLayer, int fromIndex, int toIndex, int count) {
		for (int i = 0; i < 1; i++) {
			int source = fromIndex + i;
			int target = toIndex + i;
			layoutData[toLayer][target] = null;
			layoutData[toLayer][target] = new short[entryTemplates[fromLayer][source].length];
			for (int field = 0; field < layoutData[fromLayer][source].length; field++) {
				layoutData[toLayer][target][field] = layoutData[fromLayer][source][field];
			}

			cellFlags[toLayer][target] = cellFlags[fromLayer][source];
			if (cellText[fromLayer][source] != null) {
				cellText[toLayer][target] = new String(cellText[fromLayer][source]);
			}
		}

	}

	/**
	 * Centres an entry pair on centerX. Entry iconIndex picks a RenderBase through field 5 and a
	 * frame through field 6. The total width is the text width of entry textIndex plus a gap of 5
	 * plus the frame width. Example: text 40 and frame 20 give rowWidth = 65; with centerX = 100,
	 * entry textIndex starts at 68, and if scratchRect[2] is 20, entry iconIndex starts at
	 * 68 + 65 - 20 = 113.
	 */
	private static void centerLabelAndIcon(int id, int textIndex, int iconIndex, int centerX, int y) {
		short spriteIndex = layoutData[id][iconIndex][5];
		short frame = layoutData[id][iconIndex][6];
		RenderBase sprite = cellSprites[spriteIndex];
		if (sprite != null) {
			int frameWidth = sprite.frameWidth(frame);
			
			sprite.getFrameBounds(scratchRect, frame, 0, 0, 0, false);
			
			int boundsWidth = scratchRect[2];
			int rowWidth = getTextWidth(id, textIndex) + 5 + frameWidth;
			int left = centerX - rowWidth / 2;
			setLayoutValue(id, textIndex, 2, left);
			setLayoutValue(id, iconIndex, 2, left + rowWidth - boundsWidth);
		}
	}

	private static void clearPair(QueueNode pair[]) {
		pair[0] = null;
		pair[1] = null;
	}

	static void clearMoveCommand() {
		moveCommand = 0;
	}
	/**
	 * Key bits are checked in order, so later matches override earlier ones: 1 gives 1, 2 gives 3,
	 * then 8 gives 4, 4 gives 2, and 16 gives 5 over everything. Keys 1 and 8 together yield 4.
	 */
	static void readMoveCommand() {
		readGestureCommand();
		if (isKeyStateSet(1)) {
			moveCommand = 1;
		} else if (isKeyStateSet(2)) {
			moveCommand = 3;
		}
		if (isKeyStateSet(8)) {
			moveCommand = 4;
		} else if (isKeyStateSet(4)) {
			moveCommand = 2;
		}
		if (isKeyStateSet(16)) {
			moveCommand = 5;
		}
	}

	private static int moveCommandAge;
	/** Set once the current touch has made its gesture; a new press clears it. */
	private static boolean gestureSpent;

	/**
	 * Whether the current touch makes gesture code (FrameBounds): a swipe of at least 40 pixels
	 * from the press, mostly along its direction (swipeUp, swipeDown, swipeLeft, swipeRight), or a
	 * flick of 20 pixels up or down within one frame (flickUp, flickDown). A touch makes one
	 * gesture.
	 */
	private static boolean isGesture(int code) {
		if (gestureSpent || framePressX < 0) {
			return false;
		}
		boolean released = isFlagSet(releaseMask);
		int dx = (released ? releaseX : framePointerX) - framePressX;
		int dy = (released ? releaseY : framePointerY) - framePressY;
		boolean vertical = Math.abs(dy) > Math.abs(dx);
		boolean made;
		switch (code) {
			case FrameBounds.swipeUp:
				made = vertical && dy <= -40;
				break;
			case FrameBounds.swipeDown:
				made = vertical && dy >= 40;
				break;
			case FrameBounds.swipeLeft:
				made = !vertical && dx <= -40;
				break;
			case FrameBounds.swipeRight:
				made = !vertical && dx >= 40;
				break;
			case FrameBounds.flickUp:
				made = pointerDeltaY <= -20 && -pointerDeltaY > Math.abs(pointerDeltaX);
				break;
			default:
				made = pointerDeltaY >= 20 && pointerDeltaY > Math.abs(pointerDeltaX);
				break;
		}
		if (made) {
			gestureSpent = true;
		}
		return made;
	}

	/** Ends a released touch, so it makes no gesture later; the next press starts a new one. */
	private static void spendReleasedTouch() {
		if (isFlagSet(releaseMask)) {
			gestureSpent = true;
		}
	}

	/**
	 * moveCommandAge sums frame times and clears moveCommand once it passes 1000. While any of the four
	 * listed cells is visible, the hint regions are not checked. Otherwise each matching region
	 * sets its code and restarts the idle count, and the last match wins.
	 */
	private static void readGestureCommand() {
		// Resetting moveCommandAge to 0 instead of subtracting means any time past 1000 is dropped.
		if ((moveCommandAge += RenderUtil.frameDelta) > 1000) {
			moveCommand = 0;
			moveCommandAge = 0;
		}
		if (isButtonActive(16, 14) || isButtonActive(16, 13) || isButtonActive(14, 1) || isButtonActive(15, 1)) {
			spendReleasedTouch();
			return;
		}
		if (isGesture(FrameBounds.swipeUp) || isGesture(FrameBounds.flickUp)) {
			moveCommand = 1;
			moveCommandAge = 0;
		}
		if (isGesture(FrameBounds.swipeDown) || isGesture(FrameBounds.flickDown)) {
			moveCommand = 3;
			moveCommandAge = 0;
		}
		if (isGesture(FrameBounds.swipeLeft)) {
			moveCommand = 4;
			moveCommandAge = 0;
		}
		if (isGesture(FrameBounds.swipeRight)) {
			moveCommand = 2;
			moveCommandAge = 0;
		}
		spendReleasedTouch();
	}

	// When masking is on, earlier characters show as '*' and newly typed ones stay visible
	private static void formatMaskedText(String text, boolean maskAll) {
		if (maskName) {
			int maskedLength;
			boolean showTail = false;
			// Typing that only appends (maskAll false and text longer than typedName) stars the old
			// length and shows the new tail plainly: typedName "ab" and text "abc" give "**c".
			// Deleting, or maskAll true, stars the whole string.
			if (maskAll || text.length() <= typedName.length()) {
				maskedLength = text.length();
			} else {
				maskedLength = typedName.length();
				showTail = true;
			}
			if (maskedLength <= 0) {
				displayName = "";
			} else {
				displayName = "*";
			}
			for (int j = 1; j < maskedLength; j++) {
				displayName = displayName + "*";
			}

			if (showTail) {
				displayName = displayName + text.substring(typedName.length(), text.length());
			}
		} else {
			displayName = text;
		}
		// typedName must be non-null before masking is switched on, because the branch above reads
		// its length.
		typedName = text;
		// The underscore cursor is shown only while the text is shorter than nameMaxLength.
		if (displayName.length() < nameMaxLength) {
			cursorText = displayName + "_";
		} else {
			cursorText = displayName;
		}
	}



	private static void showKeyPage(int page) {
		// Field 19 of entry 33 is set on every call, even when the page index is unchanged and the
		// method returns early below.
		if (nameCol == 2) {
			setLayoutValue(31, 33, 19, 5);
		} else {
			setLayoutValue(31, 33, 19, 4);
		}
		if (page == nameRow) {
			return;
		}
		nameRow = page;
		// Page labels fill menu 31 from entry 3 onward. Sentinel labels keep the entry's existing
		// text, the disabled sentinel deactivates the entry, and any other label replaces the
		// text.
		int cell = 3;
		for (int k = 0; k < nameKeyLabels[page].length; k++) {
			String label;
			if ((label = nameKeyLabels[page][k]) == nameOkKey || label == nameDeleteKey || label == nameCaseKey) {
				setButtonVisible(31, cell, true);
			} else if (label == nameHiddenKey) {
				setButtonVisible(31, cell, false);
			} else {
				setCellText(31, cell, label);
				setButtonVisible(31, cell, true);
			}
			cell++;
		}

		refreshOkKey();
	}

	/**
	 * Takes the first visible entry from 3 onward and uses its offset into the current page's
	 * labels. The search length comes from page 0, so the current page needs at least as many
	 * labels as page 0.
	 */
	private static void drawKeyPopup() {
		int cell = 3;
		boolean found = false;
		int offset;
		for (offset = 0; offset < nameKeyLabels[0].length; offset++) {
			if (isButtonActive(31, cell)) {
				found = true;
				break;
			}
			cell++;
		}

		if (found) {
			String label = nameKeyLabels[nameRow][offset];
			if (label == nameDeleteKey || label == nameCaseKey || label == " ") {
				setLayoutValue(32, 2, 5, layoutData[31][cell][18]);
				setLayoutValue(32, 2, 6, layoutData[31][cell][19]);
				setImageVisible(32, 2, true);
				setTextVisible(32, 1, false);
			} else if (label == nameOkKey) {
				setLayoutValue(32, 2, 6, 3);
				setImageVisible(32, 2, true);
				setTextVisible(32, 1, false);
			} else {
				setCellText(32, 1, label, false);
				setImageVisible(32, 2, false);
				setTextVisible(32, 1, true);
			}
			// Fields 2 and 3 of the chosen entry in menu 31 are passed as the position for menu
			// 32.
			drawCells(32, layoutData[31][cell][2], layoutData[31][cell][3]);
		}
	}

	/**
	 * Entry 36 is active only once the shown name reaches nameMinLength characters, and entry 2 is
	 * highlighted in the opposite case; with nameMinLength 3, "ab" leaves 36 inactive.
	 */
	private static void refreshOkKey() {
		boolean longEnough = displayName.length() >= nameMinLength;
		setButtonVisible(31, 36, longEnough);
		setTextVisible(31, 2, !longEnough);
	}

	/**
	 * panelRequest is consumed once per call and always reset to 0. A 1 stops animation, waits 100 ms
	 * and shows the panel content if the panel is ready; a 2, set by updateOnlinePanel, clears
	 * panelShown. An exception from the stop or the sleep is ignored.
	 */
	private static void applyPanelRequest() {
		if (panelRequest == 1) {
			try {
				SoundPlayer.stopAll();
				Thread.sleep(100L);
			} catch (Exception e) {
			}
			if (OnlinePanel.isReady()) {
				if (loaded) {
					OnlinePanel.showLeaderboard();
				} else if (fontIndex == 15 || fontIndex == 16) {
					OnlinePanel.showMessage("LOADING...", 0);
				} else {
					OnlinePanel.showMessage(getStringAt(113, 0), 0);
				}
				panelShown = true;
			}
		} else if (panelRequest == 2) {
			panelShown = false;
		}
		panelRequest = 0;
	}

	/**
	 * On the first tick after a reset, and on every tick while the panel state is 0 or 2, the
	 * pointer is cleared to -1 so nothing is forwarded. Pointer events 1, 2 and 3 go to down, up
	 * and move.
	 */
	private static void updateOnlinePanel() {
		if (++panelTicks == 1) {
			spendReleasedTouch();
			RenderUtil.pointerX = -1;
			RenderUtil.pointerY = -1;
		}
		if (OnlinePanel.getState() == 2 || OnlinePanel.getState() == 0) {
			panelTicks = 0;
			spendReleasedTouch();
			RenderUtil.pointerX = -1;
			RenderUtil.pointerY = -1;
		}
		int x = RenderUtil.pointerX;
		int y = RenderUtil.pointerY;
		if (RenderUtil.pointerEvent == 1) {
			OnlinePanel.pointerDown(x, y);
		} else if (RenderUtil.pointerEvent == 2) {
			OnlinePanel.pointerUp(x, y);
		} else if (RenderUtil.pointerEvent == 3) {
			OnlinePanel.pointerMove(x, y);
		}
		boolean finished = OnlinePanel.tick(0);
		// A true tick result schedules the exit path in the next applyPanelRequest.
		if (finished) {
			panelRequest = 2;
		}
	}

	private static void drawOnlinePanel() {
		if (OnlinePanel.isReady()) {
			OnlinePanel.paint(RenderUtil.graphics);
		}
	}

	private static boolean iapEnabled;
	private static boolean iapChecked;

	/**
	 * Computed once and cached; it needs both the app property "1" and platform support.
	 */
	private static boolean isIapEnabled() {
		if (!iapChecked) {
			iapChecked = true;
			iapEnabled = appPropertyEquals("IAP-EnableIAP", "1") && RenderUtil.isIapSupported();
		}
		return iapEnabled;
	}

	/**
	 * costCounter 200 is what updateIap later passes to getCoinAmount. A non-negative flag is
	 * remembered in pendingMode and switches to state 26 first; a negative flag enters the shop
	 * directly.
	 */
	private static void openShop(int flag, boolean flag1, boolean flag2) {
		costCounter = 200;
		pendingMode = flag;
		needsResume = flag1;
		mapLoaded = flag2;
		buttonPressed = false;
		if (isNotBusy()) {
			currencyName = "Cash";
		} else {
			currencyName = "Coin";
		}
		if (flag >= 0) {
			changeState(26);
		} else {
			enterShop();
		}
	}

	private static void toggleShopMode(boolean flag) {
		// Switching mapLoaded off resets lastState to -1, so the next updateIap call treats the
		// current store state as a new transition.
		if (!(mapLoaded = !mapLoaded)) {
			lastState = -1;
			exitPending = false;
		} else {
			activateSlotWithIndex(15, false, false, 0);
			activateSlotWithIndex(14, false, false, 0);
		}
		buttonPressed = flag;
		// If slot 13 is not shown yet, the method shows it and returns before the button, label
		// and layout refresh below.
		if (mapLoaded && !slotActive[13]) {
			setMessage(true, currencyName);
			resetItems();
			loadItems();
			activateSlotWithIndex(13, true, false, 0);
			return;
		}
		setMessage((boolean) (mapLoaded), currencyName);
		updateMenuButtons();
		refreshCoinLabel();
		resetItems();
		loadItems();
		setImageVisible(55, 20, hasMessage && adCooldown > 0L);
		layoutAllRows();
	}

	private static void enterShop() {
		helpShown2 = true;
		// lastState -1 and a cleared exitPending make the first updateIap call read a fresh state
		// and run its setup branch.
		lastState = -1;
		exitPending = false;
		if (mapLoaded) {
			setMessage(true, currencyName);
			resetItems();
			loadItems();
			activateSlotWithIndex(13, true, false, 0);
			return;
		} else {
			updateIap();
			return;
		}
	}

	private static void resumeGame() {
		activateSlotWithIndex(13, false, false, 0);
		activateSlotWithIndex(15, false, false, 0);
		activateSlotWithIndex(14, false, false, 0);
		// Clearing helpShown2 stops updateIap from polling; pendingMode applies only when openShop
		// was given a non-negative mode.
		helpShown2 = false;
		if (pendingMode >= 0) {
			RenderUtil.log((new StringBuffer()).append("------------ IapMgr_GameResume() --> switchState ").append(pendingMode).toString());
			changeState(pendingMode);
		}
	}

	/**
	 * Polls the store only while the shop is open and mapLoaded is off. While exitPending is set,
	 * the state is frozen at lastState, so no new transition is seen until handleBack,
	 * submitPending or state 7 clears it.
	 */
	private static void updateIap() {
		if (!helpShown2) {
			return;
		}
		if (mapLoaded) {
			return;
		}
		do {
			loopAgain = false;
			int i = lastState;
			if (!exitPending) {
				i = RenderUtil.getIapState();
			}
			// On a change, the first switch tears down the UI of the old state and the second sets
			// up the new one.
			if (i != lastState) {
				switch (lastState) {
				case 1:
					if (i != 12) {
						resetMenu();
					}
					break;

				case 3:
					activateSlotWithIndex(15, false, false, 0);
					break;

				case 7:
					activateSlotWithIndex(15, false, false, 0);
					activateSlotWithIndex(14, false, false, 0);
					break;

				case 9:
					resetMenu();
					break;

				case 2:
				case 8:
					if (i != 7) {
						activateSlotWithIndex(14, false, false, 0);
						// State 2's purchase screen stays under a refusal (3), whose teardown
						// hides it, and under a purchase (7).
						if (i != 3) {
							activateSlotWithIndex(15, false, false, 0);
						}
					}
					break;

				case 12:
					resetMenu();
					break;
				}
				switch (i) {
				case 0:
					String s = RenderUtil.getLanguageCode(fontIndex != 18 ? fontIndex : 0);
					RenderUtil.startIap(s);
					// Starting a purchase asks the loop to poll again at once within the same
					// call.
					loopAgain = true;
					break;

				case 1:
					enqueueMessage(4, getStringAt(683, 0));
					break;

				case 2:
					exitPending = true;
					activateSlotWithIndex(13, false, false, 0);
					activateSlotWithIndex(15, true, false, 0);
					break;

				case 6:
				case 10:
					// Coming straight from -1 with gameOver set means the check is cancelled
					// quietly and no item list is built.
					if (lastState == -1 && gameOver) {
						gameOver = false;
						RenderUtil.releaseIap();
						RenderUtil.cancelIapCheck();
						adCooldown = 0L;
						break;
					}
					gameOver = false;
					infoRequested = true;
					exitPending = true;
					loadCashBalance();
					setMessage(false, null);
					resetItems();
					if (!slotActive[13]) {
						activateSlotWithIndex(13, true, false, 0);
					}
					loadItems();
					layoutAllRows();
					setImageVisible(55, 20, false);
					int j = RenderUtil.getProductCount("Coin");
					int k = RenderUtil.getProductCount("Cash");
					if (isSlotMatch()) {
						k = 0;
					}
					// Counts the choices as every Coin item plus one for Cash when any exists: 2
					// Coin and 3 Cash give 3. Zero means the error dialog.
					int l = j + (k <= 0 ? 0 : 1);
					if (l == 0) {
						adCooldown = 0L;
						restartFlag = true;
						gameOver = false;
						infoRequested = false;
						String s1 = getStatusMessage(-7);
						enqueueMessageWithTitle(0, s1, 11, getStringAt(687, 0));
					}
					break;

				case 8:
				case 3:
					exitPending = true;
					String s1 = getStatusMessage(RenderUtil.getIapError());
					enqueueMessageWithTitle(0, s1, 9, getStringAt(687, 0));
					break;

				case 9:
					setMessage(false, null);
					resetItems();
					activateSlotWithIndex(13, true, false, 0);
					enqueueMessage(4, getStringAt(679, 0));
					break;

				case 7:
					exitPending = false;
					String s2 = RenderUtil.getPurchasedCurrency();
					int i1 = 0;
					RenderUtil.getPurchasedItem();
					RenderUtil.confirmPurchase();
					if (s2.equals("Cash")) {
						// A Cash purchase copies the encoded check key into the checksum slot, which
						// isSlotMatch then finds; a Coin purchase adds getCoinAmount(costCounter) to
						// the encoded cashAmount.
						int j2 = encodeField(readIntField(recordIndex, checkKeySlot));
						storeIntField(checksumSlot, j2);
						writeRecord(recordIndex);
					}
					if (s2.equals("Coin")) {
						i1 = (int) RenderUtil.getCoinAmount(costCounter);
					}
					cashAmount = encodeField(decodeField(cashAmount) + i1);
					storeIntField(10, cashAmount);
					writeRecord(recordIndex);
					refreshBalanceTexts();
					refreshContinueBalance();
					dialogWidth = 30;
					dialogIcon = 6;
					dialogHeight = 18;
					String s3 = getStringAt(839, 0);
					if (s2.equals("Coin")) {
						int k2 = RenderUtil.getPurchasedItem() - 1;
						// The icon is the purchased item minus 1, forced to 0 outside 0..5; item 3
						// gives icon 2, and item 0 or 7 gives 0.
						if (k2 < 0 || k2 >= 6) {
							k2 = 0;
						}
						dialogWidth = 34;
						dialogIcon = k2;
						dialogHeight = 34;
						s3 = (new StringBuffer()).append("").append(i1).toString();
					}
					enqueueMessage(7, s3);
					break;

				case 11:
					exitPending = true;
					String s4 = getStatusMessage(RenderUtil.getIapError());
					enqueueMessageWithTitle(0, s4, 11, getStringAt(687, 0));
					break;

				case 12:
					if (lastState != 1) {
						enqueueMessage(4, getStringAt(683, 0));
					}
					break;
				}
				lastState = i;
				// In a do-while, continue jumps to the loopAgain test, so the loop repeats only
				// when state 0 asked for it.
				continue;
			}
			// With no transition, states 6 and 10 finish a pending check only when both gameOver
			// and infoRequested are set.
			switch (i) {
			case 6:
			case 10:
				if (gameOver && infoRequested) {
					gameOver = false;
					exitPending = false;
					RenderUtil.cancelIapCheck();
					adCooldown = 0L;
				}
				break;
			}
		} while (loopAgain);
	}


	/**
	 * Checked in priority order: undo the shop-mode toggle, then resume the game, else just clear
	 * exitPending so polling resumes.
	 */
	private static void handleBack() {
		if (buttonPressed) {
			toggleShopMode(false);
			return;
		} else {
			if (needsResume) {
				resumeGame();
				return; 
			} else {
				exitPending = false;
				return;
			}
		}
	}


	/**
	 * Codes -1 to -10 map to their own texts, -3 and -8 give an empty string, and every other code
	 * gets the generic text.
	 */
	private static String getStatusMessage(int i) {
		switch (i) {
		case -10: 
			return getStringAt(781, 0);

		case -9:
			return getStringAt(780, 0);

		case -8:
			return "";

		case -7:
			return getStringAt(779, 0);

		case -6:
			return getStringAt(778, 0);

		case -5:
			return getStringAt(777, 0);

		case -4:
			return getStringAt(776, 0);

		case -3:
			return "";

		case -2:
			return getStringAt(775, 0);

		case -1:
			return getStringAt(774, 0);
		}
		
		return getStringAt(685, 0);

	}

	/**
	 * Clearing exitPending lets updateIap read the store state again after the submit.
	 */
	private static void submitPending() {
		RenderUtil.submitPurchase(pendingCode, pendingText);
		exitPending = false;
	}

	/**
	 * Coin codes win; Cash is consulted only when no Coin item has a non-empty code.
	 */
	private static String findPreferredPayment() {
		String s = findFirstPaymentValue("Coin");
		if ("".equals(s)) {
			s = findFirstPaymentValue("Cash");
		}
		return s;
	}

	/**
	 * Returns the first code that is neither null nor empty, or "" when there is none.
	 */
	private static String findFirstPaymentValue(String s) {
		int i = RenderUtil.getProductCount(s);
		for (int j = 0; j < i; j++) {
			String s1;
			if ((s1 = RenderUtil.getItemCode(j, s)) != null && !"".equals(s1)) {
				if ("cc_2d".equals(s1)) {
					return "cc_2d";
				} else {
					return s1;
				}
			}
		}

		return "";
	}

	private static String findFirstNonEmptyValue(String s) {
		int i = RenderUtil.getProductCount(s);
		for (int j = 0; j < i; j++) {
			String s1;
			if ((s1 = RenderUtil.getItemLabel(j, s)) != null && s1 != "") {
				return s1;
			}
		}

		return "";
	}

	/**
	 * A missing property matches only a null expected value.
	 */
	private static boolean appPropertyEquals(String s, String s1) {
		String s2;
		if ((s2 = RenderUtil.midlet.getAppProperty(s)) == null) {
			if (s1 == null) {
				return true;
			}
			return false;
		}
		return s2.equals(s1);
	}


	/**
	 * Wallet 1 shows the cash shortfall. Otherwise the shortfall is price minus the decoded
	 * scoreCurrent: price 50 and a decoded 30 put "20" in place of '#'. When not busy, only that
	 * message is sent, with id 15; otherwise a second sentence is added with the converted amount
	 * from interpolate, and id 13 is used.
	 */
	private static void showCostPrompt(boolean keepState, int wallet, int price, int kind, int target) {
		cancelPending = keepState;
		costKind = kind;
		costTarget = target;
		queueSound(2, false);
		if (wallet == 1) {
			showCashPrompt(price);
			return;
		}
		if (isNotBusy()) {
			String format = getStringAt(807, 0);
			messageArgs[0] = (new StringBuffer()).append("").append(price - decodeField(scoreCurrent)).toString();
			enqueueMessageWithId(0, fillPlaceholders(format, messageArgs, '#'), 15);
			return;
		}
		int shortfall = price - decodeField(scoreCurrent);
		costValue2 = interpolate(shortfall, exchangeTable, -1);
		String shortfallFormat = getStringAt(807, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(shortfall).toString();
		String shortfallText = fillPlaceholders(shortfallFormat, messageArgs, '#');
		String convertFormat = getStringAt(847, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(costValue2).toString();
		String convertText = fillPlaceholders(convertFormat, messageArgs, '#');
		enqueueMessageWithId(1, (new StringBuffer()).append(shortfallText).append(" ").append(convertText).toString(), 13);
	}

	/**
	 * The shortfall is price minus the decoded cash balance, followed by a fixed suffix text, with
	 * id 14.
	 */
	private static void showCashPrompt(int price) {
		String format = getStringAt(846, 0);
		messageArgs[0] = (new StringBuffer()).append("").append(price - decodeField(cashAmount)).toString();
		String text = fillPlaceholders(format, messageArgs, '#');
		enqueueMessageWithId(1, (new StringBuffer()).append(text).append(" ").append(getStringAt(695, 0)).toString(), 14);
	}


	/**
	 * Negative cooldowns are stored as 0, and the cooldown is also 0 when there are no Coin items.
	 */
	private static long loadCashBalance() {
		if ((adCooldown = RenderUtil.getAdCooldown()) <= 0L) {
			adCooldown = 0L;
		}
		if (RenderUtil.getProductCount("Coin") == 0) {
			adCooldown = 0L;
		}
		return adCooldown;
	}

	/**
	 * Pads single digits: 7 gives "07" and 12 gives "12".
	 */
	private static String formatTwoDigits(long value) {
		if (value <= 9L) {
			return (new StringBuffer()).append("0").append(value).toString();
		} else {
			return (new StringBuffer()).append("").append(value).toString();
		}
	}

/*
 * Loads numeric game tables from a resource pack, opens or seeds a persistent save record, and
 * parses a stored inbox of messages into static fields that the rest of the game shares. The
 * constructor does this in a fixed order: open the pack, read and compact every table, close the
 * pack, handle the record store, parse the messages, then reset the slot arrays and the per-screen
 * caches. hideNotify and showNotify respond to the application losing and regaining the display,
 * and hideNotify uses the player's state to decide whether pending input is reset.
 */
	// Number of values per record in itemTable rows
	private static int recordStride;

	private static int[][] continuePrices;





















	private static String redeemCode;

	public GameConfig(Object app, Object screen) {
		// The pack must stay open until every loadData call has returned, which is why closePack
		// runs only after the last table is read.
		super(app, screen);

		// Redeem code prop
		redeemCode = RenderUtil.midlet
				.getAppProperty("REDEEM-CODE");
		if (redeemCode != null) {
			redeemCode = redeemCode.trim();
		}

		// Load data tables
		RenderUtil.openPack("/A");
		tuning = (int[][]) RenderUtil.loadData(2);
		tuning = compactRows(tuning);
		// Subtracts a fixed offset from the first value of each of the first four rows, so the
		// table must have at least four non-empty rows.
		tuning[0][0] -= 100;
		tuning[1][0] -= 5;
		tuning[2][0] -= 20;
		tuning[3][0] -= 700;

		itemTable = (int[][]) RenderUtil.loadData(3);
		itemTable = compactRows(itemTable);

		slotWeights = (int[][]) RenderUtil.loadData(4);
		slotWeights = compactRows(slotWeights);
		// Stores the last valid index rather than the count, so a grid of 10 rows gives gridRows
		// 9; gridDepth uses the length of the first row in the same way.
		gridRows = slotWeights.length - 1;
		gridDepth = slotWeights[0].length - 1;

		levelWeights = (int[][]) RenderUtil.loadData(5);
		levelWeights = compactRows(levelWeights);
		gridCols = levelWeights.length - 1;

		colorTable = (int[][]) RenderUtil.loadData(6);
		colorTable = compactRows(colorTable);

		// The outer size follows the number of itemTable rows and the middle size is the number of
		// whole records per row, so 12 values with a stride of 4 give 3 records.
		itemSlots = new int[itemTable.length][itemTable[0].length
				/ recordStride][recordStride];
		itemLevels = new int[itemTable.length];
		String[] labels = { "ANKH", "FEVER METER", "GOLD RUSH", "MONEYBAG",
				"SILVER COINS", "MOUNT" };
		for (int row = 0; row < itemTable.length; row++) {
			for (int record = 0; record < itemTable[row].length / recordStride; record++) {
				itemSlots[row][record][0] = itemTable[row][recordStride * record];
				itemSlots[row][record][1] = itemTable[row][recordStride * record + 1];
				itemSlots[row][record][2] = itemTable[row][recordStride * record + 2];
				itemSlots[row][record][3] = itemTable[row][recordStride * record + 3];
			}
		}

		slotRows = (int[][]) RenderUtil.loadData(7);
		slotRows = compactRows(slotRows);

		missionTable = (int[][]) RenderUtil.loadData(8);
		missionTable = compactRows(missionTable);

		// Copy columns 11..17 into columns 0..6.
		for (int y = 0; y < missionTable.length; y++) {
			// Each row needs at least 18 columns. Copying in ascending order is correct because
			// the source columns 11 to 17 never overlap the targets 0 to 6.
			for (int x = 0; x <= 6; x++) {
				missionTable[y][x] = missionTable[y][x + 11];
			}
		}

		tierTable = (int[][]) RenderUtil.loadData(9);
		tierTable = compactRows(tierTable);

		goalTable = (int[][]) RenderUtil.loadData(10);
		goalTable = compactRows(goalTable);

		// Both arrays get one entry per goalTable row.
		levelProgress = new int[goalTable.length];
		goalsMet = new boolean[goalTable.length];

		rankingTable = (int[][]) RenderUtil.loadData(11);
		rankingTable = compactRows(rankingTable);

		continuePrices = (int[][]) RenderUtil.loadData(12);
		continuePrices = compactRows(continuePrices);

		exchangeTable = (int[][]) RenderUtil.loadData(1);
		exchangeTable = compactRows(exchangeTable);

		cashTable = (int[][]) RenderUtil.loadData(13);
		cashTable = compactRows(cashTable);

		coinTable = (int[][]) RenderUtil.loadData(14);
		coinTable = compactRows(coinTable);

		RenderUtil.closePack();

		try {

			dataBuffer = new byte[1][bufferLength];

			RecordStore globalRecordStore = null;
			recordIndex = -1;

			try {
				// Creates the store if it is absent, and an empty store is treated as the first
				// run.
				globalRecordStore = RecordStore.openRecordStore("UNO", true);
				if (globalRecordStore.getNumRecords() < 1) {
					try {
						// Writes the header to a separate store; full storage is flagged and any
						// other failure is ignored so that first-run setup continues.
						RecordStore headerStore = RecordStore.openRecordStore(
								"RMSHeader", true);
						byte[] header = parseVersionBytes();
						try {
							headerStore.addRecord(header, 0, header.length);
						} finally {
							headerStore.closeRecordStore();
						}
					} catch (RecordStoreFullException rsfe) {
						storageFull = true;
					} catch (Exception e) {
					}

					// resetFlags and resetRecord fill dataBuffer[0] with default data. addRecord
					// creates the first record, and setRecord(1) rewrites the same bytes under ID
					// 1, which the load branch reads back on later runs.
					recordIndex = 0;
					for (int y = 0; y < 1; y++) {
						resetFlags();
						resetRecord(0, false);

						globalRecordStore.addRecord(dataBuffer[0], 0,
								bufferLength);
						globalRecordStore.setRecord(1, dataBuffer[0], 0,
								bufferLength);
					}

				} else {
					for (int y = 0; y < 1; y++) {
						// On later runs the buffer is replaced by the stored record 1.
						dataBuffer[0] = globalRecordStore.getRecord(1);
					}

					if (recordIndex < 0) {
						recordIndex = 0;
					}
				}

			} catch (RecordStoreFullException rsfe) {
				// Any other failure is swallowed, which leaves dataBuffer as it was allocated.
				storageFull = true;
			} catch (Exception e) {
			} finally {
				// Closed whether or not the writes above went through; a store that did not
				// open is null, and that is ignored.
				try {
					globalRecordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}

			
			/*
			 * MESSAGES
			 */


			String messageName = "INBOXMSG";
			// The layout is a 4-byte count, then for each message one byte kept as a one-character
			// string, followed by six fields that each carry a 4-byte length prefix. For example,
			// offset starts at 4, the byte moves it to 5, reading a length at 5 moves it to 9, and a
			// length of 3 ends that field at 12.
			byte[] messageBytes = RenderUtil.loadRecord(messageName);
			if (messageBytes != null) {
				int numMessages = RenderUtil.readInt(messageBytes, 0);
				if (numMessages == 0) {
					inboxMessages = null;
				} else {
					int offset = 4;
					inboxMessages = new String[numMessages][];
					for (int i = 0; i < inboxMessages.length; i++) {

						inboxMessages[i] = new String[7];

						byte field0 = RenderUtil.readByte(messageBytes, offset++);
						byte[] field0Bytes = new byte[1];
						field0Bytes[0] = field0;
						inboxMessages[i][0] = new String(field0Bytes);

						int field1Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field1Bytes = new byte[field1Length];
						RenderUtil.readBytes(messageBytes, offset, field1Bytes);
						inboxMessages[i][1] = new String(field1Bytes);
						offset += field1Length;

						int field2Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field2Bytes = new byte[field2Length];
						RenderUtil.readBytes(messageBytes, offset, field2Bytes);
						inboxMessages[i][2] = new String(field2Bytes);
						offset += field2Length;

						int field3Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field3Bytes = new byte[field3Length];
						RenderUtil.readBytes(messageBytes, offset, field3Bytes);
						inboxMessages[i][3] = new String(field3Bytes);
						offset += field3Length;

						int field4Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field4Bytes = new byte[field4Length];
						RenderUtil.readBytes(messageBytes, offset, field4Bytes);
						inboxMessages[i][4] = new String(field4Bytes);
						offset += field4Length;

						int field5Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field5Bytes = new byte[field5Length];
						RenderUtil.readBytes(messageBytes, offset, field5Bytes);
						// Only the sixth string is decoded as UTF-8, and it becomes empty if
						// decoding fails; the other strings use the platform's default encoding.
						try {
							inboxMessages[i][5] = new String(field5Bytes, "UTF-8");
						} catch (Exception exc) {
							inboxMessages[i][5] = "";
						}
						offset += field5Length;

						int field6Length = RenderUtil.readInt(messageBytes,
								offset);
						offset += 4;
						byte[] field6Bytes = new byte[field6Length];
						RenderUtil.readBytes(messageBytes, offset, field6Bytes);
						inboxMessages[i][6] = new String(field6Bytes);
						offset += field6Length;
					}
				}
			} else {
				inboxMessages = null;
			}

		} catch (Exception ignored) {
		}

		// Runs even if storage or message parsing failed, because the exceptions above are
		// swallowed.
		resetSlotArrays();
		initMessageQueue();

		activeState = 0;
		previousState = -1;
		nextState = 1;

		stateChangePending = false;
		stateEnterPending = true;

		// cellSprites refers to the same array object as sprites, so a change made through either
		// name is seen through both.
		cellSprites = sprites;
		layoutData = new short[73][][];
		entryTemplates = new short[73][][];
		entryStamp = new int[73];
		cellFlags = new short[73][];
		cellText = new String[73][];
		// Each of the 73 cache slots starts empty, with a stamp one frame behind
		// RenderUtil.currentFrame so that no slot matches the current frame.
		for (int i = 0; i < 73; i++) {
			layoutData[i] = null;
			entryTemplates[i] = null;
			entryStamp[i] = RenderUtil.currentFrame - 1;
			cellFlags[i] = null;
			cellText[i] = null;
		}

	}

	/**
	 * Marks the display hidden and raises cancelFlag. Input is reset and cancelFlag cleared again
	 * only when activeState is 4, a player exists, neither autoRepeat nor blinking is set, the
	 * player's state is 3 or 4, and slotActive[28] is false; slotActive must be
	 * allocated by the time this path runs.
	 */
	public final void hideNotify() {
		setHidden(true);
		cancelFlag = true;

		if (activeState == 4 && player != null && !autoRepeat
				&& !blinking) {
			if (player.state == 3
					|| player.state == 4) {
				if (!slotActive[28]) {
					resetInputState();
					cancelFlag = false;
				}
			}
		}

	}

	/**
	 * Restores the shown state without touching cancelFlag, so a cancel raised on hide stays set
	 * until other code clears it.
	 */
	public final void showNotify() {
		setShown(true);
	}

/*
 * Runs a portrait-only game canvas whose runFrame advances one frame at a time. Each frame it
 * latches the pointer and key input gathered since the last frame and clamps the frame time. It
 * then dispatches numbered phases through dispatchStateEvent, and afterwards services sound, a one-day
 * lockout countdown and volume polling. All game state lives in static fields shared by every
 * method. A state change is requested by setting stateChangePending and nextState, and the next frame fires
 * phase 3, swaps activeState and fires phase 0. handleUpgradesScreen builds a scrollable list of
 * level slots from itemSlots and reacts to drags, taps and flings on it, while setHubStep and
 * setUpgradesStep step short reveal sequences.
 */
    static int flushSave;




    static boolean rightHeld;
    private static int timerC;
    private static int menuLevel;
    /** Time left of the daily token lock, "HH:MM:SS", kept by runFrame while three tokens are held. */
    private static String tokenLockText;

    /**
     * Synchronized with resume so the two lifecycle paths never interleave; any exception is
     * swallowed so the callback never throws.
     */
    public final void pauseGame(boolean bl) {
        synchronized (this) {

            try {
                RenderUtil.pauseCanvas();
                saveRecord();
                resetInputState();
                clearHighlights();
                // Fires event 4 only after input and highlights are cleared, so handlers see no
                // stale keys.
                dispatchStateEvent(4, -1);
            } catch (Exception ignorable) {
            }

        }
    }

    public final void resume(boolean bl) {
        synchronized (this) {

            soundSkipFrames = 0;
            try {
                // soundSkipFrames was zeroed above, so SoundPlayer.update runs again on the next frame.
                super.resumeCanvas();
                resetInputState();
                clearHighlights();
                dispatchStateEvent(5, -1);
            } catch (Exception ignorable) {
            }

        }
    }

    /**
     * Loads sprite spriteId from the pack opened at the start and closed before returning, then
     * attaches the int[] animation table read from dataId. The palette loop walks the set bits of
     * paletteMask from low to high, so with a mask of 0 its body never runs.
     */
    private static RenderBase loadSprite(int spriteId, int dataId, boolean option) {
        RenderUtil.openPack("/3");
        int paletteMask = 0;
        boolean buildImages = false;
        boolean freeData = false;
        boolean cache = false;
        int spriteMode = -1;
        int paletteOp = 0;
        int paletteSource = 0;
        RenderUtil.log(new StringBuffer().append("<_LoadSprite> ").append(spriteId).append("; ").append(paletteMask)
                .append("; ").append(buildImages).append("; ").append(freeData).append("; ").append(
                        cache).append("; ").append(spriteMode).append("; ").append(paletteOp).append("; ")
                .append(paletteSource).append("; ").toString());
        RenderBase sprite = new RenderBase();
        sprite.load(RenderUtil.readResource(spriteId), 0);
        if (spriteMode >= 0) {
            sprite.setMode(spriteMode);
        }
        if (cache) {
            sprite.setCached(true);
        }
        int shifted;
        // shifted becomes 0 once no higher bit is set, which ends the loop; e.g. a mask of 5
        // visits bits 0 and 2.
        for (int bit = 0; (shifted = paletteMask >> bit) != 0; bit++) {
            if ((shifted & 1) != 0) {
                if (paletteOp != 0) {
                    if (paletteOp == 1) {
                        sprite.remapPalette(bit, paletteSource);
                    } else if (paletteOp == 2) {
                        sprite.clearPalette(bit);
                    }
                }
                if (buildImages) {
                    sprite.buildImages(bit, 0, -1, -1);
                }
            }
        }
        // RenderBase data is freed only when images were built from it.
        if (buildImages && freeData) {
            sprite.freeData(true);
        }
        sprite.setAnimations((int[]) RenderUtil.loadData(dataId));
        // Mode 1 is set last and overrides any spriteMode applied earlier.
        sprite.setMode(1);
        // Must pair with openPack above, or the pack stays open for the next loader.
        RenderUtil.closePack();
        return sprite;
    }

    /**
     * Shifts the current sprite into defaultFont and makes mainFont current, with palette 0;
     * mainFont keeps its reference.
     */
    private static void selectDefaultFont() {
        defaultFont = currentFont;
        (currentFont = mainFont).setPalette(0);
    }


    /**
     * The state dispatcher: passes event ev (0 enter, 1 update, 2 draw, 3 leave, 4 pause, 5 resume,
     * 51 back, 52 pause toggle, 100 and up overlay navigation) to the handler of the current
     * state, activeState.
     */
    final void dispatchStateEvent(int ev, int arg) {
        switch (activeState) {
            case 0: bootState(ev); break;
            case 1: loadingState(ev); break;
            case 4: runState(ev, arg); break;
            case 7: helpState(ev, arg); break;
            case 10: listState(ev, 25); break;
            case 11: listState(ev, 29); break;
            case 12: listState(ev, 30); break;
            case 13: goalsState(ev); break;
            case 14: updateNameEntry(ev); break;
            case 15: mainMenuState(ev); break;
            case 16: upgradesState(ev); break;
            case 17: carouselState(ev); break;
            case 18: updateScoreMenu(ev); break;
            case 19: exploitsResultsState(ev); break;
            case 20: relicsResultsState(ev); break;
            case 21: awardsState(ev); break;
            case 22: rankingsState(ev); break;
            case 23: creditsState(ev); break;
            case 24: optionsMenuState(ev); break;
            case 25: runIntroState(ev); break;
            case 26: shopState(ev); break;
            case 27: updateHighScores(ev); break;
            case 28: helpPagesState(ev); break;
            case 29: updateConfirmMenu(ev); break;
            case 32: soundSettingsState(ev); break;
            case 33: helpCreditsState(ev); break;
        }
    }

    /** Sheet and span renderer being loaded. */
    private static int loadCursor;
    private static int animCursor;

    /**
     * Loads each sprite sheet of pack /3 that is not loaded: all at boot, and again those a run
     * freed. Sheet 2 has its own animation table, 61; the others share table 60.
     */
    private static void loadSprites() {
        for (loadCursor = 0; loadCursor < 53; loadCursor++) {
            if (sprites[loadCursor] == null) {
                sprites[loadCursor] = loadSprite(loadCursor, loadCursor == 2 ? 61 : 60, false);
            }
        }
    }

    /** State 0: loads what the game needs once, then goes through loading to the main menu. */
    private static void bootState(int ev) {
        if (ev == 0) {
            loadLocalizedStrings(localeIndex(), 0);
            loadLocalizedStrings(localeIndex(), 1);
            loadSprites();
            // Fonts: 53 is font 1, 54 the default font.
            effectFont = loadSprite(53, 60, false);
            mainFont = loadSprite(54, 60, false);
            currentFont = defaultFont = mainFont;
            for (animCursor = 0; animCursor < 45; animCursor++) {
                spanRenderers[animCursor] = new ScanlineRenderer(animCursor);
            }
            for (int i = 1; i <= 4; i++) {
                loadBackgroundResource(i);
            }
            loadSounds();
            loadTemplates();
            loadLayouts();
            loadRecord(0);
            changeStateThroughLoading(15, 0, null);
        }
    }

    /** State 7: the help topics of screen 45; a topic opens its pages (state 28), back returns to the options. */
    private static void helpState(int ev, int arg) {
        listState(ev, 16);
        if (ev == 51 || ev == 100) {
            changeState(24);
            queueSound(2, false);
        }
        if (ev == 102) {
            categoryIndex = arg;
            changeState(28);
            queueSound(9, false);
        }
    }

    /**
     * The states that only show one slot's screen and let its handler work: 10 (hub, slot 25), 11
     * (statistics, slot 29) and 12 (collection, slot 30), and state 7's help topics (slot 16); back
     * from 11 and 12 returns to the main menu.
     */
    private static void listState(int ev, int slot) {
        if (ev == 0) {
            clearSlotActive(false);
            releaseAllSlots();
            resetInputState();
            activateSlotWithIndex(slot, true, false, 0);
        }
        if (ev == 3) {
            activateSlotWithIndex(slot, false, false, 0);
        }
        if (ev == 1) {
            updateSlotTargets();
            updateActiveSlots();
        }
        if (ev == 2) {
            refreshSlots();
        }
        if (ev == 51 && slot == 29) {
            closeStatistics();
        }
        if (ev == 51 && slot == 30) {
            closeCollection();
        }
    }

    /**
     * State 26: the shop (screens 55 to 59) that openShop opens; resumeGame leaves it for the state
     * that opened it.
     */
    private static void shopState(int ev) {
        if (ev == 0) {
            clearSlotActive(false);
            releaseAllSlots();
            resetInputState();
            enterShop();
        }
        if (ev == 1) {
            updateIap();
            updateSlotTargets();
            updateActiveSlots();
        }
        if (ev == 2) {
            refreshSlots();
        }
        if (ev == 51) {
            resumeGame();
        }
    }

    /** State 1: shows the loading frame once, then enters the state that asked to be loaded. */
    private static void loadingState(int ev) {
        if (ev == 1) {
            loadSprites();
            changeState(stateAfterLoading);
        }
        if (ev == 2) {
            RenderUtil.graphics.setColor(0);
            RenderUtil.graphics.fillRect(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
        }
    }

    final void runFrame() {
        if (actionRequested) {
            retries++;
        }
        if (retries == 13) {
            RenderUtil.requestExit();
        }
        // Only portrait orientation is supported
        if (getHeight() > getWidth()) {
            long frameStart;
            // The first portrait frame, or the first after landscape, cycles pause and resume to
            // rebuild canvas state.
            if (firstFrame) {
                firstFrame = false;
                pauseCanvas();
                resumeCanvas();
            }
            portraitFrameTime = System.currentTimeMillis();
            if (!errorHalted) {
                try {
                    try {
                        long now = System.currentTimeMillis();
                        // A long gap between frames means the application was suspended
                        if ((previousFrameTime != -1L)
                                && (now - previousFrameTime) >= 3000L) {
                            // Replays the same hide and resume path the platform would take after
                            // a real suspend.
                            hideNotify();
                            resume(true);
                        }
                        previousFrameTime = now;
                        // Shifts key history: framePointerMask gets the previous frame's mask, and
                        // pendingPointerMask gets the current mask with the one-shot click and fire bits
                        // stripped, so those bits never count as held.
                        framePointerMask
                                = pendingPointerMask;
                        pendingPointerMask = pointerEventMask;
                        pendingPointerMask
                                &= ~(pressMask | releaseMask);
                        int pointerX = lastPointerX;
                        int pointerY = lastPointerY;
                        // Picks the per-frame pointer delta: the drag delta on a click, the
                        // movement since the last frame while holdMask or releaseMask is held
                        // (pointer 120 with touchX 100 gives 20), otherwise 0.
                        if (isFlagSet(pressMask)) {
                            pointerDeltaX = dragDeltaX;
                            pointerDeltaY = dragDeltaY;
                        } else if (isFlagSet(holdMask | releaseMask)) {
                            pointerDeltaX = pointerX - touchX;
                            pointerDeltaY = pointerY - touchY;
                        } else {
                            pointerDeltaX = 0;
                            pointerDeltaY = 0;
                        }
                        touchX = pointerX;
                        touchY = pointerY;
                        framePressX = pressX;
                        framePressY = pressY;
                        framePointerX = currentX;
                        framePointerY = currentY;
                        boolean hadKeys = keysDown != 0 || keysUp != 0;
                        keyStateMask = keysDown;
                        lastTapY = keysUp;
                        keysDown = 0;
                        keysUp = 0;
                        // Keep the frame time between the frame rate limit and 83 ms
                        if (RenderUtil.frameDelta > 83) {
                            RenderUtil.frameDelta = 83;
                        }
                        // With frameRate 30 the floor is 1000 / 30 = 33 ms in integer division, so
                        // frameDelta ends within 33..83.
                        if (RenderUtil.frameDelta < 1000 / frameRate) {
                            RenderUtil.frameDelta = 1000 / frameRate;
                        }
                        if (adCooldown != 0L) {
                            loadCashBalance();
                            if (adCooldown == 0L) {
                                gameOver = true;
                            }
                        }
                        frameStart = System.currentTimeMillis();
                        elapsedMs += RenderUtil.frameDelta;
                        // Masking keeps the counter 16-bit: 65530 plus 30 wraps to 24.
                        elapsedMs &= 65535;
                        // The leave event for the old state fires before the swap, unless
                        // suppressed this frame.
                        if (stateChangePending) {
                            if (allowUpdate) {
                                dispatchStateEvent(3, -1);
                            }
                            stateChangePending = false;
                            stateEnterPending = true;
                            previousState = activeState;
                            activeState = nextState;
                            nextState = -1;
                        }
                        if (stateEnterPending) {
                            stateEnterPending = false;
                            elapsedMs = 0;
                            if (allowRepaint) {
                                dispatchStateEvent(0, -1);
                            }
                        }
                        // Both suppression flags last only one frame.
                        allowRepaint = true;
                        allowUpdate = true;
                        frameStartTime = frameStart;
                        // Update and paint sit in separate try blocks, so a failure in update
                        // still lets the frame paint.
                        try {
                            dispatchStateEvent(1, -1);
                        } catch (Exception ignorable) {
                        }
                        try {
                            dispatchStateEvent(2, -1);
                            // Outside fullscreen, a black strip covers the left quarter of the
                            // screen after painting.
                            if (!fullscreen) {
                                RenderUtil.graphics.setColor(0, 0, 0);
                                RenderUtil.graphics.fillRect(0, 0, RenderUtil.screenWidth / 4, RenderUtil.screenHeight);
                            }
                        } catch (Exception ignorable) {
                        }
                        if (soundSkipFrames <= 0) {
                            SoundPlayer.update();
                        } else {
                            soundSkipFrames--;
                        }
                        if (queuedSoundId != -1) {
                            // Plays the queued sound once at the polled volume, with the third
                            // column of its soundEntries row found through findSoundRow.
                            SoundPlayer.play(0, queuedSoundId, 1, volumeLevel, soundEntries[findSoundRow(queuedSoundId)][2]);
                            queuedSoundId = -1;
                        }
                        try {
                            // A 10 ms sleep gives other threads time on every frame.
                            Thread.sleep(10L);
                        } catch (Exception exception) {
                        }
                    } catch (OutOfMemoryError outofmemoryerror) {
                        // Any OutOfMemoryError or exception sets errorHalted, which stops all later
                        // updates; from then on the else branch draws the stored messages every
                        // frame.
                        errorHalted = true;
                        statusText = "OutOfMemory!!! OutOfMemory!!!";
                        exceptionMessage = "OutOfMemory!!! OutOfMemory!!!";
                    }
                } catch (Exception exception) {
                    errorHalted = true;
                    statusText = new StringBuffer().append("").append(exception.toString()).toString();
                    // getMessage may be null, and StringBuffer.append then adds the text null.
                    exceptionMessage = new StringBuffer().append("").append(exception.getMessage()).toString();
                }
            } else {
                RenderUtil.graphics.setColor(0, 0, 0);
                RenderUtil.graphics.fillRect(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
                RenderUtil.graphics.setColor(255, 255, 255);
                // System face, plain style, small size; anchor 20 is TOP|LEFT.
                RenderUtil.graphics.setFont(Font.getFont(0, 0, 8));
                RenderUtil.graphics.drawString(statusText, 0, RenderUtil.screenHeight / 2 - 70, 20);
                RenderUtil.graphics.drawString(exceptionMessage, 0, RenderUtil.screenHeight / 2 - 35, 20);
            }
            // One-day countdown while the state value is 3
            exitRequested2 = collectedTokens == 3;
            if (exitRequested2) {
                // Wall-clock time, compared against the start time stored in the record at
                // trialStartOffset.
                long nowTime = (long) (new Date()).getTime();
                long endTime
                        = readLongField(modeSelector, trialStartOffset) + 86400000L;
                long remaining = 0L;
                // A stored value of 0 means no countdown has started, so the current time is saved
                // and persisted; the time text is not updated on this frame.
                if (readLongField(modeSelector, trialStartOffset) == 0L) {
                    writeLong(trialStartOffset, nowTime);
                    writeRecord(modeSelector);
                } else {
                    // Clock was set back: restart the countdown
                    if (nowTime < endTime - 86400000L) {
                        endTime
                                = nowTime + 86400000L;
                        collectedTokens = 3;
                        storeIntField(188, collectedTokens);
                        writeLong(trialStartOffset, nowTime);
                        writeRecord(modeSelector);
                    }
                    if (exitRequested2) {
                        // On expiry collectedTokens drops to 0 and is persisted to record 188;
                        // remaining stays 0, so the text reads 00:00:00.
                        if (nowTime >= endTime) {
                            exitRequested2 = false;
                            collectedTokens = 0;
                            storeIntField(188, collectedTokens);
                            writeRecord(modeSelector);
                        } else {
                            remaining = endTime - nowTime;
                        }
                        // Example: 3,725,000 ms remaining is 3725 s, which is 1 h, 2 min and 5 s,
                        // shown as 01:02:05.
                        int totalSeconds = (int) remaining / 1000;
                        int hours = totalSeconds / 3600;
                        int minutes = totalSeconds % 3600 / 60;
                        int seconds = totalSeconds % 60;
                        tokenLockText
                                = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).append(
                                        ":").append(minutes < 10 ? "0" : "").append(minutes).append(":")
                                .append(seconds < 10 ? "0" : "").append(seconds).toString();
                    }
                }
            }
            // In state 17 a pending report starts on its own thread once more than 250 ms have
            // passed since lastTapTime, and only once per tap.
            if (activeState == 17) {
                long tapNow = System.currentTimeMillis();
                boolean reportDue = tapActive && lastTapTime != -1L && tapNow - lastTapTime > 250L;
                if (reportDue) {
                    (new ReportTask(this)).start();
                    tapActive = false;
                }
            }
            try {
                // When player 0 does not exist, the frame ends here and volumeLevel keeps its last
                // value.
                Controllable controllable = SoundPlayer.getPlayer(0);
                if (controllable == null) {
                    return;
                }
                int level = ((VolumeControl) controllable.getControl("VolumeControl")).getLevel();
                if (level < 1) {
                    level = 1;
                }
                // Clamps the polled level: values above 95 snap to 100 and values below 1 become
                // 1, e.g. 96 gives 100 and 0 gives 1.
                if (level > 95) {
                    level = 100;
                } else if (level < 1) {
                    level = 1;
                }
                volumeLevel = level;
            } catch (Exception exception) {
            }
        } else {
            // Each landscape frame draws only the notice and saves state, so no game logic
            // advances until the device is back in portrait.
            firstFrame = true;
            try {
                Graphics graphics = RenderUtil.graphics;
                Displayable displayable = this;
                graphics.setColor(0);
                int width = displayable.getWidth();
                int height = displayable.getHeight();
                graphics.setClip(0, 0, width, height);
                graphics.fillRect(0, 0, width, height);
                // 16777215 is 0xFFFFFF, white; anchor 17 is TOP|HCENTER, so the four lines sit 20
                // px apart around the centre.
                graphics.setColor(16777215);
                int centerX = width >> 1;
                int centerY = height >> 1;
                graphics.drawString("This game is not supported", centerX, centerY - 30, 17);
                graphics.drawString("in landscape mode.", centerX, centerY - 10, 17);
                graphics.drawString("Please switch your handset", centerX, centerY + 10, 17);
                graphics.drawString("to portrait mode.", centerX, centerY + 30, 17);
            } catch (Exception exception) {
            }
            saveRecord();
        }
    }

    /**
     * Keeps two past values when frameCounter is nonzero; e.g. frameCounter 5 and pendingPhase 3
     * give cursorRow 3 and pendingPhase 5. frameCounter is always zeroed.
     */
    private static void shiftCursorHistory() {
        if (frameCounter != 0) {
            cursorRow = pendingPhase;
            pendingPhase = frameCounter;
        }
        frameCounter = 0;
    }

    /**
     * True only for 0 through 4.
     */
    private static boolean isValidMode(int mode) {
        return (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4);
    }

    private static void showMainMenu() {
        setTextVisible(12, 1, false);
    }

    /**
     * Page 0 fills the frame 21 text cells, page 1 restarts screenTimer and copies timerC into
     * menuLevel, and page 2 activates cells 15 and 17. hubStage records every page, including
     * values without a case.
     */
    private static void setHubStep(int page) {
        switch (page) {
            case 0: {
                String string;
                if (isSecondMode) {
                    string = getStringAt(789, 0);
                } else {
                    string = getStringAt(0, 0);
                }
                String text = string;
                setCellText(21, 2, text, false);
                text = new StringBuffer().append("").append(getLocalized(decodeField(score))).toString();
                setCellText(21, 3, text, false);
                text = new StringBuffer().append("x").append(decodeField(tierMultiplier)).toString();
                setCellText(21, 6, text, false);
                // distance is divided by 1000 before localizing, so 2500 shows as 2 with the " M"
                // suffix.
                text = new StringBuffer().append("").append(getLocalized(decodeField(distance) / 1000)).append(" M").toString();
                setCellText(21, 8, text, false);
                // Grouping uses fontIndex and a non-breaking space as separator.
                text = RenderUtil.formatNumber(decodeField(coins), fontIndex, "\u00a0");
                if (shouldDoubleReward()) {
                    StringBuffer stringbuffer
                            = (new StringBuffer().append(text)).append("\\7");
                    text = (stringbuffer.append(getStringAt(839, 0)).toString());
                }
                setCellText(21, 10, text, false);
                text = RenderUtil.formatNumber(decodeField(scoreCurrent), fontIndex, "\u00a0");
                setCellText(21, 13, text, false);
                break;
            }
            case 1: {
                screenTimer = 0;
                menuLevel = timerC;
                break;
            }
            case 2: {
                setButtonVisible(21, 15, true);
                setButtonVisible(21, 17, true);
                break;
            }
        }
        hubStage = page;
    }

    /**
     * Writes the best score into cell 7 of frame 20, then moves cell 10 just right of the centred
     * text. Example: cell x 40, width 100 and text width 30 give 40 + 50 + 15 + 25 = 130.
     */
    private static void refreshContinueBalance() {
        String string = new StringBuffer().append("").append(decodeField(cashAmount)).toString();
        setCellText(20, 7, string, false);
        short cellX = layoutData[20][7][2];
        short cellWidth = layoutData[20][7][5];
        int position = cellX + cellWidth / 2 + getTextWidth(20, 7) / 2 + 25;
        setLayoutValue(20, 10, 2, position);
    }

    /**
     * Handles upgrades-screen phases: 0 sets up the slot list, 2 processes one frame of input, 4
     * draws the list and 5 dispatches button events. Phase 0 must run first, because it allocates
     * upgradeRowExpanded and measures the row heights used later.
     */
    private static void handleUpgradesScreen(int phase, int eventId) {
        if (phase == 0) {
            lastPointerMask = pressMask;
            gestureIsTap = true;
            if (upgradeRowExpanded == null) {
                upgradeRowExpanded = new boolean[itemSlots.length];
                upgradeRowFirstCell = new int[itemSlots.length];
            }
            // Every slot starts collapsed, so the list is built with eight-cell rows.
            for (int index = 0; index < upgradeRowExpanded.length; index++) {
                upgradeRowExpanded[index] = false;
            }
            clearHighlights();
            setSlotLocked(findSlotIndex(currentScreenId), true);
            setSlotPinned(findSlotIndex(currentScreenId), true);
            refreshBalanceTexts();
            setButtonEnabled(33, 10, false);
            // When in-app purchases are off, their cells are hidden or disabled.
            if (!isIapEnabled()) {
                setButtonVisible(33, 2, false);
                setButtonVisible(33, 13, false);
                setImageVisible(33, 16, false);
            }
            // Cell 19 gives the row width and collapsed height, cell 20 the expanded height;
            // scratchRect is left holding cell 20's rect, which sets upgradeListOriginX and
            // upgradeListOriginY below.
            getCellRect(scratchRect, 33, 19);
            int rowWidth = scratchRect[2] - scratchRect[0];
            collapsedRowHeight = scratchRect[3] - scratchRect[1];
            getCellRect(scratchRect, 33, 20);
            expandedRowHeight = scratchRect[3] - scratchRect[1];
            upgradeListLayer.reset();
            upgradeListLayer.setColumns(1);
            upgradeListLayer.setAxis(0);
            upgradeListLayer.setViewWidth(layoutData[33][17][7]);
            upgradeListLayer.setViewHeight(layoutData[33][17][8]);
            int length = itemSlots.length;
            upgradeListLayer.setItemCount(length);
            int itemCount = length;
            // Strides are one pixel larger than row widths and heights, leaving a one-pixel gap
            // between items.
            upgradeListLayer.setItemWidth(rowWidth + 1);
            upgradeListLayer.setItemHeight(collapsedRowHeight + 1);
            upgradeListLayer.setStepX(rowWidth);
            upgradeListLayer.setStepY(layoutData[33][17][9] + collapsedRowHeight);
            buildUpgradeRows(itemCount);
            upgradeListLayer.setVerticalScroll(true);
            upgradeListLayer.setHorizontalScroll(false);
            upgradeListOriginX = scratchRect[0];
            upgradeListOriginY = scratchRect[1];
            // Viewport position is the cell's base x and y (indexes 2 and 3) plus offsets (5 and
            // 6); its size comes from indexes 7 and 8.
            upgradeListView[0] = layoutData[33][17][2] + layoutData[33][17][5];
            upgradeListView[1] = layoutData[33][17][3] + layoutData[33][17][6];
            upgradeListView[2] = layoutData[33][17][7];
            upgradeListView[3] = layoutData[33][17][8];
            // The second reset returns the scroll to the top after layout.
            upgradeListLayer.reset();
            selectedSlot = -1;
            setUpgradesStep(0);
            // The cooldown cell is enabled only while adCooldown is positive.
            setImageVisible(33, 23, adCooldown > 0L);
            int readyCount = countReadyItems();
            // The claim button and its count badge show only when at least one item is ready and
            // no bonus is active.
            setImageVisible(33, 21, readyCount > 0 && !bonusActive);
            setTextVisible(33, 22, readyCount > 0 && !bonusActive);
            String string = new StringBuffer().append("").append(readyCount).toString();
            setCellText(33, 22, string, false);
            setButtonVisible(33, 10, !bonusActive);
            setButtonVisible(33, 12, !bonusActive);
        }
        if (phase == 2) {
            // Disables the cooldown cell on the frame the cooldown runs out while the screen is
            // open.
            if (adCooldown == 0L && isImageVisible(33, 23)) {
                setImageVisible(33, 23, false);
            }
            // Each timed page lasts 30 frames; setUpgradesStep(1) restarts screenTimer, so page 2
            // follows 30 frames after page 1 begins.
            switch (upgradesStage) {
                case 0: {
                    if (++screenTimer >= 30) {
                        setUpgradesStep(1);
                    }
                    break;
                }
                case 1: {
                    if (++screenTimer >= 30) {
                        setUpgradesStep(2);
                    }
                    break;
                }
            }
            upgradeListLayer.update();
            // Pointer input only counts inside the list viewport.
            if (intersectsRegion(touchX, touchY, upgradeListView)) {
                if (isFlagSet(holdMask)) {
                    upgradeListLayer.drag(pointerDeltaX, pointerDeltaY);
                    // Vertical travel since the press, from framePressY (press y) to framePointerY
                    // (current y).
                    int dragDistance = framePointerY - framePressY;
                    if (dragDistance < 0) {
                        dragDistance = -dragDistance;
                    }
                    // A longer drag disables item selection
                    if (dragDistance > 20) {
                        gestureIsTap = false;
                    }
                }
                if (isFlagSet(pressMask)) {
                    gestureIsTap = true;
                }
                if (!gestureIsTap) {
                    // While a drag has disabled selection, handleAction gets item 0 with
                    // coordinates 10000, 10000 instead of a hit item.
                    tapUpgradeList(0, 10000, 10000, releaseMask);
                } else {
                    if (isFlagSet(holdMask | pressMask)) {
                        int moveY = pointerDeltaY;
                        if (moveY < 0) {
                            moveY = -moveY;
                        }
                        // A press that began as a click and then moves more than 2 px vertically
                        // queues event 42 once; switching lastPointerMask to holdMask stops it
                        // repeating until the next click.
                        if (isFlagSet(holdMask) && lastPointerMask == pressMask && moveY > 2) {
                            queueSound(42, false);
                            lastPointerMask = holdMask;
                        } else if (isFlagSet(pressMask)) {
                            lastPointerMask = pressMask;
                        }
                        int item;
                        // Coordinates are made relative to the list origin; a negative result
                        // means no item under the pointer.
                        if ((item = upgradeListLayer
                                .itemAt(touchX - upgradeListOriginX, touchY - upgradeListOriginY)) >= 0) {
                            selectedSlot = item;
                            tapUpgradeList(item, 0, 0, releaseMask);
                        }
                    }
                    if (isFlagSet(releaseMask)) {
                        // On releaseMask the list flings with the last frame's delta and factor 4, and
                        // the item under the pointer is activated and then deselected.
                        upgradeListLayer.fling(pointerDeltaX, pointerDeltaY, 4);
                        int item;
                        if ((item = upgradeListLayer
                                .itemAt(touchX - upgradeListOriginX, touchY - upgradeListOriginY)) >= 0) {
                            tapUpgradeList(item, 0, 0, releaseMask);
                            upgradeListLayer.clearPress();
                            selectedSlot = -1;
                        }
                    }
                }
            }
            // Recomputed every frame because items can become ready while the screen is open.
            int readyCount = countReadyItems();
            setImageVisible(33, 21, readyCount > 0 && !bonusActive);
            setTextVisible(33, 22, readyCount > 0 && !bonusActive);
            String string = new StringBuffer().append("").append(readyCount).toString();
            setCellText(33, 22, string, false);
        }
        if (phase == 4) {
            // Draws the panel, then frame 34 shifted by the scroll offsets, restores the clip, and
            // draws a 7 px scroll bar along the viewport's right edge.
            saveClip(upgradeListView[0], upgradeListView[1], upgradeListView[2], upgradeListView[3]);
            drawCells(34, upgradeListLayer.getScrollX(), upgradeListLayer.getScrollY());
            restoreClip();
            upgradeListLayer.drawScrollBar(RenderUtil.graphics, -1893984752, upgradeListView[0] + upgradeListView[2] - 1, upgradeListView[1], 7, upgradeListView[3], upgradeListView[3]);
        }
        if (phase == 5) {
            // Each button closes slot 36 and queues event 9; some also switch the menu mode or
            // update cell 16.
            switch (eventId) {
                case 9: {
                    closeUpgrades();
                    break;
                }
                case 2: {
                    activateSlotWithIndex(36, false, false, 0);
                    openShop(16, false, false);
                    queueSound(9, false);
                    break;
                }
                case 11: {
                    changeState(12);
                    activateSlotWithIndex(36, false, false, 0);
                    queueSound(9, false);
                    break;
                }
                case 12: {
                    changeState(17);
                    activateSlotWithIndex(36, false, false, 0);
                    queueSound(9, false);
                    break;
                }
                case 13: {
                    queueSound(9, false);
                    activateSlotWithIndex(36, false, false, 0);
                    openShop(16, false, true);
                    break;
                }
                case 14: {
                    queueSound(9, false);
                    activateSlotWithIndex(36, false, false, 0);
                    openShop(16, false, isNotBusy());
                    break;
                }
            }
        }
    }

    /**
     * Page 0 sets the heading text, pages 0 and 1 restart screenTimer and page 2 activates
     * cell 9; upgradesStage records every value.
     */
    private static void setUpgradesStep(int page) {
        switch (page) {
            case 0: {
                screenTimer = 0;
                String string = getStringAt(115, 0);
                setCellText(33, 8, string, false);
                break;
            }
            case 1: {
                screenTimer = 0;
                break;
            }
            case 2: {
                setButtonVisible(33, 9, true);
                break;
            }
        }
        upgradesStage = page;
    }

    /**
     * First pass stores each slot's first cell index as a running sum, e.g. flags false, true,
     * false give offsets 0, 8, 17 and 25 cells in total. The second pass copies template 36 or 35
     * cells into frame 34 at the list item's position and sets that row's stride and height.
     */
    private static void buildUpgradeRows(int count) {
        // Expanded slots use nine cells, collapsed ones eight
        int offset = 0;
        for (int slot = 0; slot < upgradeRowExpanded.length; slot++) {
            upgradeRowFirstCell[slot] = offset;
            offset += upgradeRowExpanded[slot] ? 9 : 8;
        }
        refreshLayoutData(34);
        resizeEntries(34, offset);
        int cellBase = 0;
        for (int slot = 0; slot < count; slot++) {
            int template = upgradeRowExpanded[slot] ? 36 : 35;
            int cellCount = upgradeRowExpanded[slot] ? 9 : 8;
            for (int cell = 0; cell < cellCount; cell++) {
                // Template cell positions (indexes 2 and 3) are offset by the item's position in
                // the list.
                copyEntry(template, 34, cell, cellBase + cell, 1);
                if (upgradeRowExpanded[slot]) {
                    upgradeListLayer.setItemHeight(slot, expandedRowHeight + 1);
                    upgradeListLayer.setStepY(slot, layoutData[33][17][9] + expandedRowHeight);
                } else {
                    upgradeListLayer.setItemHeight(slot, collapsedRowHeight + 1);
                    upgradeListLayer.setStepY(slot, layoutData[33][17][9] + collapsedRowHeight);
                }
                short cellX = layoutData[template][cell][2];
                short cellY = layoutData[template][cell][3];
                setLayoutValue(34, cellBase + cell, 2, cellX + upgradeListLayer.getItemX(slot, false));
                setLayoutValue(34, cellBase + cell, 3, cellY + upgradeListLayer.getItemY(slot, false));
            }
            fillUpgradeRow(slot);
            // cellBase advances the same way as the offsets above, so it always equals
            // upgradeRowFirstCell[slot].
            cellBase += upgradeRowExpanded[slot] ? 9 : 8;
        }
    }

    /**
     * Expanded rows place each cell one index later than collapsed rows and add a description cell
     * at offset 8. The last stage hides the cost cells and shows label string 142; otherwise the
     * cost comes from the next level's row in itemSlots, column 1 in alt mode and 0 otherwise.
     */
    private static void fillUpgradeRow(int slot) {
        int offset = upgradeRowFirstCell[slot];
        String string;
        if (upgradeRowExpanded[slot]) {
            setLayoutValue(34, offset + 4, 6, slot);
            string = getStringAt(slot + 6, 0);
            setCellText(34, offset + 2, string, false);
            // Description id is 16 + slot * (itemSlots[0].length + 1) + level + 1; with row
            // length 5, slot 2 and level 1 that is 16 + 12 + 2 = 30.
            string = getStringAt(16 + slot * (itemSlots[0].length + 1) + itemLevels[slot] + 1, 0);
            setCellText(34, offset + 8, string, false);
            if (isLastStage(slot)) {
                setTextVisible(34, offset + 7, false);
                setImageVisible(34, offset + 6, false);
                setButtonEnabled(34, offset + 5, false);
                string = getStringAt(142, 0);
                setCellText(34, offset + 5, string);
            } else {
                setTextVisible(34, offset + 7, true);
                setImageVisible(34, offset + 6, true);
                string = new StringBuffer().append("").append(getLocalized(itemSlots[slot][itemLevels[slot] + 1][isNotBusy() ? 1 : 0])).toString();
                setCellText(34, offset + 7, string, false);
                setButtonEnabled(34, offset + 5, true);
            }
            // The icon value is 11 + level + 1, so level 0 shows 12.
            setLayoutValue(34, offset + 3, 6, 11 + itemLevels[slot] + 1);
        } else {
            setLayoutValue(34, offset + 3, 6, slot);
            string = getStringAt(slot + 6, 0);
            setCellText(34, offset + 1, string, false);
            if (isLastStage(slot)) {
                setTextVisible(34, offset + 6, false);
                setImageVisible(34, offset + 5, false);
                setButtonEnabled(34, offset + 4, false);
                string = getStringAt(142, 0);
                setCellText(34, offset + 4, string);
            } else {
                setTextVisible(34, offset + 6, true);
                setImageVisible(34, offset + 5, true);
                string = new StringBuffer().append("").append(getLocalized(itemSlots[slot][itemLevels[slot] + 1][isNotBusy() ? 1 : 0])).toString();
                setCellText(34, offset + 6, string, false);
                setButtonEnabled(34, offset + 4, true);
            }
            setLayoutValue(34, offset + 2, 6, 11 + itemLevels[slot] + 1);
        }
    }
}
