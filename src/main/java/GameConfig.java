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
import javax.microedition.lcdui.Graphics;

/**
 * Being final, the class cannot be subclassed; it still inherits what RenderUtil provides and
 * takes on the FrameBounds contract, though every field below is static and can be reached without
 * an instance.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
    private static boolean keyHeld = false;
    private static boolean busy = false;
    /**
     * Index-like fields such as this one start at -1, which no Java array accepts, so using one
     * unchanged as an index throws ArrayIndexOutOfBoundsException instead of quietly reading
     * element 0.
     */
    private static int selectedIndex2 = -1;
    private static int previousState = -1;
    private static int nextState = -1;
    private static int frameDelay = 3000;
    private static int elapsedMs = 0;
    /**
     * Both this flag and allowUpdate start true, unlike most boolean fields here, which default to
     * false.
     */
    private static boolean allowRepaint = true;
    private static boolean allowUpdate = true;
    private static int counter = 0;
    /**
     * These four RenderBase references start null, so a call through any of them before an object
     * is stored throws NullPointerException.
     */
    private static RenderBase activeDialog = null;
    private static RenderBase activeDialog2 = null;
    private static RenderBase currentSprite = null;
    private static RenderBase activeScreen = null;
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
    private static String lastError2 = "noerror";
    private static boolean paused2 = false;
    /**
     * Declared long, so the count can go past Integer.MAX_VALUE without wrapping, unlike the int
     * counters around it.
     */
    private static long elapsedTicks = 0;
    private static boolean paused3 = false;
    /**
     * Starts at -1, while startTimeMs below holds a real clock reading from the moment the class
     * initializes.
     */
    private static long lastInputTime = -1;
    /**
     * Read from System.currentTimeMillis during class initialization, which happens on the first
     * active use of GameConfig rather than when the program starts; it stays at that reading
     * unless reassigned.
     */
    private static long startTimeMs = System.currentTimeMillis();
    private static boolean firstFrame = true;
    private static int frameCounter = 0;
    private static int pendingPhase = 0;
    private static int cursorRow = 0;
    private static int frameRate2 = 30;
    private static boolean pendingExit = false;

    /**
     * Has no initializer, so it is null until assigned, and calling a String method on it before
     * then throws NullPointerException.
     */
    private static String statusText;

    private static boolean isSecondMode = false;
    private static int menuPage = -1;
    private static int frameCounter2 = -1;
    private static int subState = 0;
    private static boolean bonusActive = false;
    /**
     * Both slot arrays are null, unlike the zero-filled arrays nearby, and must be allocated
     * before indexing.
     */
    private static boolean[] slotUsed = null;
    private static int[] slotOffset = null;
    private static int slotHeight = 0;
    private static int slotHeightAlt = 0;
    private static boolean touchEnabled = true;
    private static int subPage = -1;
    /**
     * Each of the four Layer fields gets its own object, built with all three constructor
     * arguments zero during class initialization; this one is followed by cursorBounds and the
     * cursorOriginX and cursorOriginY pair.
     */
    private static Layer actionQueue = new Layer(0, 0, 0);
    /**
     * Four ints, all zero at start, since Java zero-fills new arrays.
     */
    private static int[] cursorBounds = new int[4];
    private static int cursorOriginX;
    private static int cursorOriginY;
    private static int selectedSlot = -1;
    private static int menuIndex = 0;
    private static int currentState = -1;
    private static int selectedIndex3 = -1;
    /**
     * A second, separate Layer object, grouped with bounds and the originX and originY pair that
     * follow it.
     */
    private static Layer pathTracker = new Layer(0, 0, 0);
    private static int[] bounds = new int[4];
    private static int originX;
    private static int originY;
    private static int listIndex = 0;
    private static int menuMode = -1;
    /**
     * A third Layer object, grouped with pathBounds and originX2 and originY2.
     */
    private static Layer trackPath = new Layer(0, 0, 0);
    private static int[] pathBounds = new int[4];
    private static int originX2;
    private static int originY2;
    private static int trackIndex = -1;
    private static int panelMode = -1;
    /**
     * Three separate rows of three ints, all zero; because each row is its own array, writing
     * squareStates[0][1] leaves the other rows untouched.
     */
    private static int[][] squareStates = new int[][]{new int[3], new int[3], new int[3]};
    /**
     * The offsets rise in steps of 11, so row index 2 gives 2 × 11 = 22. The three entries match
     * the three rows of squareStates, so one row index is valid in both arrays.
     */
    private static int[] rowOffsets = new int[]{0, 11, 22};
    private static int cursorMode = -1;
    private static int pageCount = 0;
    private static int scrollStep = 0;
    private static int scrollLimit = 0;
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
    private static int stepCount = 0;
    private static int stepTimer = 0;
    private static int stepLimit = 0;
    /**
     * Null until an Animator is stored, as is activeMission of type GameImage below.
     */
    private static Animator currentScreen = null;
    private static int phase = -1;
    private static GameImage activeMission;
    private static boolean bufferReady = false;
    /**
     * MIDP gives Graphics no public constructor, so a usable one comes from a Canvas paint call or
     * from Image.getGraphics; this field stays null until one is stored here.
     */
    private static Graphics graphics;
    private static boolean exitRequested = false;
    private static int stateIndex = -1;
    /**
     * Three zero entries; indices 0 to 2 are valid.
     */
    private static int[] timers = new int[]{0, 0, 0};
    /**
     * Null at start, unlike the other offset tables, so both dimensions must be allocated before
     * use.
     */
    private static int[][] orbitOffsets = null;
    private static boolean finished2 = false;
    private static int barOffsetY = 0;
    private static int barHeight = 0;
    private static int sprX = 0;
    private static int sprY = 0;
    private static int baseX2 = 0;
    private static int barWidth = 0;
    private static int remainingTime = 0;
    private static int totalTime = 0;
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
     * Four zeros, one fresh array that is not shared with cursorBounds, bounds, pathBounds or
     * rect.
     */
    private static int[] cursorRect = new int[]{0, 0, 0, 0};
    private static int animOffset = 0;
    private static int iconX1 = 0;
    private static int iconY1 = 0;
    private static int iconX2 = 0;
    private static int iconY2 = 0;
    private static int cursorX2 = 0;
    private static int cursorY2 = 0;
    private static int slideTarget = 0;
    private static int elapsedTicks2 = 0;
    /**
     * Unlike its neighbours, this index has package access, so other classes in the same package
     * can read or change it directly; it starts at -1 like the other indices.
     */
    static int selectedIndex = -1;
    /**
     * Two non-null entries, so String methods can be called on either slot before anything is
     * stored there.
     */
    private static String[] slotTexts = new String[]{"", ""};
    private static int currentMode = 0;
    private static int currentStage = -1;
    /**
     * Three pairs, each its own array starting at {-1, 0}; changing one pair leaves the others as
     * they were.
     */
    private static int[][] buttonBindings = new int[][]{new int[]{-1, 0}, new int[]{-1, 0}, new int[]{-1, 0}};
    /**
     * Three rows of four ints, each row starting as -1 followed by three zeros; the rows are
     * separate arrays, and valid row indices run from 0 to 2.
     */
    private static int[][] slots = new int[][]{new int[]{-1, 0, 0, 0}, new int[]{-1, 0, 0, 0}, new int[]{-1, 0, 0, 0}};
    private static int activeSlot = -1;
    private static int slotTimer = 0;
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
    private static int difficulty = 0;
    private static int phase3 = -1;
    /**
     * The fourth Layer object, grouped with rect and the originX4 and originY4 pair.
     */
    private static Layer cursor = new Layer(0, 0, 0);
    private static int[] rect = new int[4];
    private static int originX4;
    private static int originY4;
    private static int hoverIndex = -1;

    /**
     * Nine labels; rowNames[i] pairs with rowStats[i], so the two arrays must keep the same
     * length.
     */
    private static String[] rowNames = new String[]{"A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08", "A09"};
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
    private static int scoreValue;
    private static int highScore;
    private static int levelNumber;
    private static int livesLeft;
    private static int comboCount;
    private static boolean comboActive;
    private static int bonusPoints;
    private static int bonusTimer;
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
    private static boolean textVisible;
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
     * Parallel item arrays, null at start; itemCount and itemSelection begin at 0, so index 0 is
     * not held back by a -1 sentinel the way the fields near the top are.
     */
    private static int[] itemPrices;
    private static int[] itemCounts;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    private static int[] itemIcons;
    private static int[] itemTypes;
    private static int[] itemLevels;
    private static int itemCount;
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
    private static int[] menuItems;
    private static int menuCursor;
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
    private static boolean menuLocked;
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
    private static boolean vibrationEnabled;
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
    private static int[] iconX;
    private static int[] iconY;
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
    static DataTable levelTable;
    static boolean levelLoaded;
    static int levelIndex;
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
    static int screenWidth;
    static int screenHeight;
    static int screenCenterX;
    static int screenCenterY;
    static int headerHeight;
    private static int footerHeight;
    static boolean fullScreen;
    private static int orientation;
    static boolean landscape;
    static final int DEFAULT_SPEED;
    private static boolean scrollLocked;
    private static int scrollX;
    private static int scrollY;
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
     * Both tile stores are null; tileGrid needs its outer, middle and inner arrays allocated
     * before a TileCell can be placed.
     */
    private static TileCell[] tiles;
    private static TileCell[][][] tileGrid;
    private static int gridColumns;
    private static int gridRows;
    private static int gridOffsetX;
    private static int gridOffsetY;
    private static int gridCellSize;
    static int selectedColumn;
    private static int hoverColumn;
    static int selectedRow;
    private static int hoverRow;
    private static int dragStartX;
    static int dragStartY;
    static int dragX;
    static int dragY;
    static int dragDistance;
    static boolean dragging;
    private static boolean dragCancelled;
    private static int dragTimer;
    /**
     * Touch coordinates and timers start at 0, which cannot be told apart from a real touch at the
     * origin without another flag.
     */
    static int touchX;
    private static int touchY;
    private static int touchStartX;
    private static int touchStartY;
    private static int touchEndX;
    private static int touchEndY;
    private static int touchTimer;
    private static int touchCount;
    static final int TOUCH_THRESHOLD;
    private static int swipeDirection;
    private static int swipeDistance;
    static final int SWIPE_THRESHOLD;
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
    static final int KEY_REPEAT_DELAY;
    /**
     * Null until allocated; animationLoops, animationTimers and the other animation arrays below
     * must share its first-dimension length for one index to serve all of them.
     */
    private static int[][][] animationFrames;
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
    static final int LOADING_STEPS;
    /**
     * The Animator and SoundPlayer fields are null until objects are stored, so each use must
     * follow that assignment.
     */
    static Animator loadingAnimator;
    static Animator cursorAnimator;
    static SoundPlayer soundPlayer;
    static SoundPlayer musicPlayer;
    private static DataTable textTable;
    private static int[][] textRanges;
    private static int[] textOffsets;
    static final int[] COLOR_PALETTE;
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
     * Clip values start at 0, with clipEnabled false and redrawAll false.
     */
    static int clipX;
    static int clipY;
    static int clipWidth;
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
     * nextState and currentState above, which start at -1.
     */
    static int gameState;
    static int previousGameState;
    static int nextGameState;
    static boolean stateChanged;
    static boolean stateInitialized;
    static boolean stateLocked;
    private static int stateTimer;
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
    private static int coinCount;
    private static int gemCount;
    private static int starCount;
    /**
     * Public, and it starts at 0 like the private coin, gem and star counts.
     */
    public static int totalStars;
    private static int missionIndex;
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
     * Null arrays of RenderBase and ImageFrame; frameRects has package access and must be
     * allocated along with them.
     */
    static RenderBase[] backgroundSprites;
    static ImageFrame[] frames;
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
    private static Particle[] particles;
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
    private static int displayedScore;
    private static boolean newHighScore;
    static boolean recordSaved;
    private static boolean recordLoaded;
    private static boolean recordChanged;
    private static boolean recordPending;
    private static int recordStoreSize;
    private static int recordIndex;
    private static int[] recordValues;
    private static int recordCount;
    private static boolean settingsLoaded;
    /**
     * A long at 0, unlike startTimeMs, which reads the clock during initialization.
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
    private static int targetScore;
    private static int timeLimit;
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
    private static boolean[] achievementFlags;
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
    private static boolean demoMode;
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
    private static int animIndex;
    private static int animCount;
    private static int animFrame;
    private static int animTimer;
    private static int animSpeed;
    private static int animX;
    private static int animY;
    /**
     * Public, while the other animation fields around it are private.
     */
    public static int animState;
    private static int layoutX;
    private static int layoutY;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int layoutColumns;
    private static int layoutRows;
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
    private static int tickCount;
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
    private static boolean suspended;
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
}
