/*
 * Sets up the game's shared static state in one static initializer and offers a single helper that
 * requests a state change. The state includes menu cursors, a 30-slot pool of floating effects
 * kept in parallel arrays, an image grid, HUD and bonus counters, and an on-screen keyboard. It
 * also lays out a save record's slot indices and size. Screen-dependent values are scaled from
 * Bounds and RenderUtil.unitScale, so those must be ready before this class is first touched.
 * Everything is static, so any code that reads these fields shares one copy, and changeState only
 * raises flags for a later frame to act on.
 */
import java.util.Random;

/**
 * Many names assigned in the static block (lastCode, sprites, keyboardLayouts and the idx* save
 * slots, among others) are not declared here and resolve to members reachable through RenderUtil
 * or FrameBounds.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {

    /**
     * As a 32-bit int, 0xffffffff is -1, the same "nothing selected" marker used by most index
     * fields below.
     */
    static int selectedIndex = 0xffffffff;

    private static int initialLives;

    private static int pendingSlot2;

    private static int gameMode;

    private static int tickCount;

    private static int dropCount;

    private static boolean paused4;

    private static int bonusCount;

    private static int lastKey2;

    /**
     * cursor, anchor, payout and level each form the same group: a Layer point, a four-entry int
     * history, and one or two index fields that start at -1. Keep each group's arrays at length 4
     * together.
     */
    private static Layer cursorPoint;
    private static int[] cursorHistory;
    private static int focusIndex;
    private static int nextFocus;

    private static Layer anchorPoint;
    private static int[] anchorHistory;
    private static int menuIndex2;
    private static int listCursor;

    private static int delayFrames;

    private static int livesLeft;
    private static int comboLevel;
    private static int phase2;

    private static boolean confirmPending;
    private static boolean busy2;

    private static int busyTicks;

    private static boolean hasExtraRows;
    private static boolean hasMessage;

    /**
     * Starts as the label "Cash" and is only replaced by code that assigns it later.
     */
    private static String currency;

    private static int payoutIndex;
    private static Layer payoutPoint;
    private static int[] payoutHistory;

    private static int cashRow;
    private static int codeState;
    private static int codeLength;
    /**
     * Five digits, all starting at 0, with codeLength counting how many have been entered; 0 means
     * none.
     */
    private static int[] codeDigits;
    private static boolean autoAdvance;
    private static boolean inventoryOpen;
    private static int coinState;

    private static int dialogIcon;
    private static int dialogWidth;
    private static int dialogHeight;

    private static int exploitState;

    private static int clickIndex;

    private static int dragIndex;
    private static int dragOffset;

    /**
     * Each row is a pair of ints; the second values rise from 2048 to 2096 across the nine rows.
     */
    private static int[][] levelTable;

    private static Layer levelPoint;
    private static int[] levelHistory;
    private static int focusItem;
    private static String[][] entries;

    private static int giftRow;
    private static int labelCursor;
    private static String giftType;
    private static int giftAmount;

    private static int settingsState;
    private static int optionsState;
    private static int[] slotOrder;
    private static int slotCount;
    private static int trioCount;

    private static int phase4;
    private static int activeSlot2;
    private static int slotLimit;
    private static int levelIndex;

    private static int[] keyCodes;

    private static int itemCount;
    private static boolean[] achievementFlags;
    private static boolean[] flagsB;
    private static boolean[] flagsC;

    private static int[] animStates;
    private static int[][] animValues;
    private static int[] offsets;
    private static int[] heights;

    private static boolean actionRequested;
    private static int retries;

    private static String currentTitle;
    private static String currentText;

    static boolean debugFlagA;

    private static boolean debugFlagB;

    private static boolean debugFlagC;

    static boolean hasFocus;

    private static boolean fogEnabled;

    private static int pressTicks;

    static int missionIndex;

    private static int fixedLevel;

    private static int altIndex;

    static int frameTick;

    /**
     * The effect* and slot* arrays from here down are parallel: one effect index i addresses
     * effectLife[i], effectX[i], effectSprite[i] and so on. Every one of them is sized 30 in the
     * static block, and they must stay the same length.
     */
    private static int[] effectLife;

    private static int[] effectDelay;

    private static String[] effectLabel;

    private static int[] effectX;

    private static int[] effectY;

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

    static int animIndex;
    private static GameImage[] drawQueue;

    /**
     * Three rows of 163 image slots each, allocated empty; entries stay null until filled.
     */
    static GameImage[][] grid;

    static GameImage[] buttons2;

    private static int gridCols;

    private static int gridRows;

    private static int gridDepth;

    private static short[][] blockShapes;

    static int[] cellSizes;

    static boolean paused;

    private static int leftMargin;

    /**
     * A static final with no initializer here, so the static block must assign it exactly once;
     * the same holds for FRAME_LIMIT, MAX_SLOTS, bannerWidth, bottomY2 and defaultSlotValues.
     */
    static final int MAX_RECORDS;

    private static boolean isDirty;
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

    private static int[] cycleOrder;
    private static boolean hasPending;

    private static int maxPoints;

    static final int FRAME_LIMIT;
    private static int panelHeight;

    private static int panelWidth;

    static final int MAX_SLOTS;

    static int currentColor;

    private static int timeLimit;
    private static int timeWarn;

    public static int[] animationFrames;

    public static int[] cellYs;

    static final int bannerWidth;

    /**
     * animFrames and animFlags both have three entries and are read by the same index, and
     * activeAnim starts at -1 for none.
     */
    private static int[][][] animFrames;

    private static boolean[] animFlags;

    static int activeAnim;

    static boolean animStarted;

    private static int[] queueA;

    private static int[] queueB;

    private static int pointCount;

    private static int[] lapTimes;

    static boolean autoRepeat;

    private static boolean musicEnabled;
    private static boolean chatEnabled;
    private static boolean exitRequested2;

    private static int colorIndex;

    private static int seedValue;

    static final int bottomY2;

    static Cursor leftCursor;

    static Cursor bottomMenu;

    private static Actor overlay;
    private static int[][] pattern;

    private static int[] flagArray;

    static final int[] defaultSlotValues;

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

    private static int flashTimer2;
    private static int flashHold;

    private static int stepI;

    static int hiScore;

    static int energy;

    static int comboCount;

    private static int bonusA;

    private static int bonusB;

    static int lastKey;

    private static int coinRate;

    static boolean blinking;

    static boolean bonusVisible;

    private static int bonusTimer;

    private static int bonusValue;

    private static int goalScore;

    private static int hintA;

    private static int hintB;

    private static int hintC;

    private static int hintD;

    static int attemptCount;

    static int carColor;

    static int carLevel;

    static boolean autoPlay;

    static boolean abortRequested;

    static boolean bonusMode;

    private static int bonusTimer2;

    private static int lastSelected;
    private static int delayedTrack;
    private static int delayedSound;

    private static boolean pendingSave;
    static boolean endingReached;

    static boolean fadeOut;

    private static boolean inputA;
    private static boolean inputB;
    private static boolean animEnabled;
    private static boolean fullscreen;

    private static boolean dialogOpen;

    static boolean musicOn;
    private static boolean musicOn2;

    private static boolean netConnected;

    static boolean animating;

    private static boolean helpShown;

    private static boolean loadEnabled;

    static boolean confirmed;

    static boolean flagB;

    static int drawCount;

    static int lastResult;

    private static boolean cameraFollow;

    private static boolean cameraLocked;

    private static int activeCount2;

    static {
        // Local tables such as this one, emptyLabels, noSlots and zeroCounts live only during
        // class initialization and are not stored in any field.
        int[] laneOrder = {0, 1, 1, 2, 0, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 2, 0, 1, 2, 0, 1, 2, 1, 0, 1, 2};
        initialLives = 5;
        pendingSlot2 = -1;
        String[] emptyLabels = {"", "", "", "", "", "", "", "", ""};
        int[] noSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        int[] zeroCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        gameMode = 1;
        tickCount = 0;
        dropCount = 0;
        paused4 = false;
        bonusCount = 0;
        lastKey2 = -1;
        cursorPoint = new Layer(0, 0, 0);
        cursorHistory = new int[4];
        focusIndex = -1;
        nextFocus = -1;
        anchorPoint = new Layer(0, 0, 0);
        anchorHistory = new int[4];
        menuIndex2 = -1;
        listCursor = -1;
        delayFrames = 0;
        livesLeft = 0;
        comboLevel = 0;
        phase2 = -1;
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
        levelTable = new int[][]{{10, 2048}, {3, 2058}, {7, 2061}, {6, 2068}, {6, 2074}, {5, 2080}, {4, 2085},
                {7, 2089}, {2, 2096}};
        levelPoint = new Layer(0, 0, 0);
        levelHistory = new int[4];
        focusItem = -1;
        entries = null;
        // A Layer is built here and not kept, so only its constructor runs.
        new Layer(0, 0, 0);
        giftRow = -1;
        labelCursor = -1;
        giftType = "";
        giftAmount = -1;
        settingsState = -1;
        optionsState = -1;
        slotOrder = new int[]{-1, -1, -1};
        slotCount = 0;
        trioCount = 0;
        phase4 = -1;
        activeSlot2 = -1;
        slotLimit = -1;
        levelIndex = -1;
        // 54 codes; 3 appears twice, at the start and again before 24.
        keyCodes = new int[]{3, 4, 5, 7, 59, 6, 9, 67, 71, 8, 63, 72, 62, 55, 58, 57, 45, 60, 65, 48, 17, 11, 10,
                18, 19, 21, 22, 23, 20, 28, 30, 31, 3, 24, 16, 13, 33, 37, 14, 15, 39, 27, 40, 42, 46, 50, 12, 54, 51,
                52, 53, 25, 26, 66};
        // Taken from the array length, so adding or removing a code in keyCodes changes itemCount
        // with it. Today that is 54.
        itemCount = keyCodes.length;
        achievementFlags = null;
        flagsB = null;
        flagsC = null;
        animStates = null;
        animValues = null;
        offsets = null;
        heights = null;
        actionRequested = false;
        retries = 0;
        currentTitle = null;
        currentText = null;
        debugFlagA = false;
        debugFlagB = false;
        debugFlagC = false;
        hasFocus = false;
        fogEnabled = false;
        pressTicks = 0;
        missionIndex = 0;
        fixedLevel = 0;
        altIndex = 0;
        frameTick = 2500;
        // Top-left positions of 120-pixel boxes at four corners, the middle of the right edge and
        // the centre. On a 480x320 screen this gives {360,0}, {0,0}, {0,200}, {360,200}, {360,100}
        // and {180,100}; height >> 1 halves the height.
        int[][] cornerPositions = {{Bounds.width - 120, 0}, {0, 0}, {0, Bounds.height - 120},
                {Bounds.width - 120, Bounds.height - 120}, {Bounds.width - 120, (Bounds.height >> 1) - 60},
                {(Bounds.width >> 1) - 60, (Bounds.height >> 1) - 60}};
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
        int[] effectLimits = {30, 10, 4};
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
        leftMargin = 460 * Bounds.width / 480;
        // Same scaling as leftMargin against a 480-wide base: width 480 gives 980, and width 240
        // gives 490.
        MAX_RECORDS = 980 * Bounds.width / 480;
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
        hasPending = false;
        maxPoints = 100;
        // Scaled against 360, so unitScale 360 gives 5, and unitScale 100 gives 500 / 360 = 1
        // after truncation.
        FRAME_LIMIT = 5 * RenderUtil.unitScale / 360;
        panelHeight = 240;
        panelWidth = 400;
        // Reads panelHeight, so it must stay after the panelHeight assignment; with 240 it is 120.
        MAX_SLOTS = 0 + panelHeight / 2;
        // Built with the scale helper from the parent class, so RenderUtil must already be usable
        // when this runs.
        int[] scaledSizes = {scale(400), scale(300), scale(200)};
        currentColor = 0;
        timeLimit = 300;
        timeWarn = 100;
        new Random();
        (new int[1])[0] = 0;
        animationFrames = new int[]{2, 3, 4};
        cellYs = new int[]{1, 2, 0};
        int[] orderList = {11, 12, 1, 2, 0, 3, 5, 4, 7, 8, 9, 6};
        // Also scaled against 360: unitScale 360 gives 120, and 720 gives 240.
        bannerWidth = 120 * RenderUtil.unitScale / 360;
        // One four-int frame per animation. The middle entry's first value is -1 where the others
        // hold 35 and 39, and animFlags marks only that middle entry true.
        animFrames = new int[][][]{{{35, 0, 0, 140}}, {{-1, 0, 0, 90}}, {{39, 0, 0, 140}}};
        animFlags = new boolean[]{false, true, false};
        activeAnim = -1;
        animStarted = false;
        queueA = new int[8];
        queueB = new int[8];
        pointCount = 0;
        lapTimes = new int[]{1, 1, 1};
        autoRepeat = true;
        musicEnabled = true;
        chatEnabled = true;
        exitRequested2 = false;
        colorIndex = 7;
        seedValue = -503661862;
        // Tied to the screen height: 30 pixels above the bottom, so height 320 gives 290.
        bottomY2 = Bounds.height - 30;
        leftCursor = null;
        bottomMenu = null;
        overlay = null;
        int[] columnXs = {130, 240, 350};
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
        flashTimer2 = 0;
        flashHold = 0;
        stepI = 0;
        hiScore = 0;
        energy = 0;
        comboCount = 0;
        bonusA = 0;
        bonusB = 0;
        lastKey = 10000;
        coinRate = 6;
        blinking = false;
        bonusVisible = false;
        bonusTimer = 0;
        bonusValue = 0;
        goalScore = 10000;
        hintA = 0;
        hintB = 0;
        hintC = 0;
        hintD = 0;
        attemptCount = 0;
        carColor = 0;
        carLevel = 0;
        autoPlay = false;
        abortRequested = false;
        bonusMode = false;
        bonusTimer2 = 0;
        lastSelected = -1;
        delayedTrack = -1;
        delayedSound = -1;
        pendingSave = false;
        endingReached = true;
        fadeOut = true;
        inputA = true;
        inputB = true;
        animEnabled = true;
        fullscreen = true;
        dialogOpen = true;
        musicOn = false;
        musicOn2 = true;
        netConnected = false;
        animating = false;
        helpShown = true;
        loadEnabled = false;
        confirmed = true;
        flagB = true;
        drawCount = -1;
        lastResult = -1;
        cameraFollow = false;
        cameraLocked = false;
        activeCount2 = 0;
        // Starts at 2; changeState resets it to -1 on every state request.
        lastCode = 2;
        recordStride = 4;
        defaultItems = new int[]{5, 20, 1, 2, 3, 4, 6, 11, 12, 13, 8, 14, 7, 10, 16, 18, 21, 44, 50, 29, 32, 30, 34,
                31, 33};
        sprites = new RenderBase[53];
        animSprites = new ScanlineRenderer[45];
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
        selectedSlot2 = -1;
        soundIds = new int[]{15, 16, 14};
        queueDepth = 0;
        autoStartFlag = false;
        autoStartPending = false;
        exitTimer = 6000;
        wasInGame = true;
        clickMask = 1;
        cancelKey = 2;
        keyFire = 4;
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
        int[] priceValues = {100, 100, 100, 100, 100};
        // Every row is a triple; the middle value is 0 in most rows and 1 in only a few.
        actionTable = new int[][]{{0, 1, 1}, {2, 0, 3}, {3, 0, 2}, {4, 0, 2}, {6, 0, 5}, {46, 0, 18}, {8, 0, 4},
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
        // Save slots are numbered from 210. Each idx field below is one more than the one before,
        // so inserting or removing a line shifts every later index, the long base and recordSize.
        idxBase = 210;
        // consecutive slot indices following the base
        idxCash = 210 + 1;
        idxLevel = idxCash + 1;
        idxExperience = idxLevel + 1;
        idxGamesPlayed = idxExperience + 1;
        idxGamesWon = idxGamesPlayed + 1;
        idxHighScore = idxGamesWon + 1;
        idxSoundOn = idxHighScore + 1;
        idxMusicOn = idxSoundOn + 1;
        idxVibrateOn = idxMusicOn + 1;
        idxLanguage = idxVibrateOn + 1;
        idxTutorialDone = idxLanguage + 1;
        idxGiftCount = idxTutorialDone + 1;
        idxGiftDay = idxGiftCount + 1;
        idxStreak = idxGiftDay + 1;
        idxTrophies = idxStreak + 1;
        idxUnlocks = idxTrophies + 1;
        idxAvatar = idxUnlocks + 1;
        idxTheme = idxAvatar + 1;
        idxBoosters = idxTheme + 1;
        idxLives = idxBoosters + 1;
        idxRank = idxLives + 1;
        idxBestCombo = idxRank + 1;
        idxTotalScore = idxBestCombo + 1;
        idxPlayTime = idxTotalScore + 1;
        idxLastMode = idxPlayTime + 1;
        // The first index past the int slots is 236. It becomes both the count of int slots and
        // the base of the long slots.
        int nextIndex = idxLastMode + 1;
        idxLongBase = nextIndex;
        intFieldCount = nextIndex;
        // The named long slots start one past the base, at 237 and running to 241. Slot 236 itself
        // has no named index here but is counted among the longs.
        idxLastSave = nextIndex + 1;
        idxLastGift = idxLastSave + 1;
        idxLastBonus = idxLastGift + 1;
        idxFirstRun = idxLastBonus + 1;
        idxSessionStart = idxFirstRun + 1;
        // Counts 241 - 236 + 1 = 6 long slots, so recordSize below works out to 236 * 4 + 6 * 8 =
        // 992.
        longFieldCount = idxSessionStart - idxLongBase + 1;
        // int slots take 4 bytes, long slots 8
        recordSize = (idxLongBase << 2) + (longFieldCount << 3);
        // These totals start from maskInt(0) or maskLong(0L) rather than a plain 0, so they hold
        // whatever those helpers produce for zero. Later writes and reads should go through the
        // same helpers.
        maskedScore = maskInt(0);
        maskedBestScore = maskInt(0);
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
        maskedPlayTime = maskLong(0L);
        maskedCoins = maskInt(0);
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
        int[] tileSizes = {16, 16, 16};
        keyboardVisible = false;
        fieldX = new int[10];
        fieldY = new int[10];
        fieldText = new String[10];
        fieldWidth = new int[10];
        fieldMaxLength = new int[10];
        fieldType = new int[10];
        // Fifteen keys fit across the width less 50 pixels, so width 480 gives 430 / 15 = 28 with
        // truncation.
        keyWidth = (Bounds.width - 50) / 15;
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
        int first = 1;
        int second = 1;
        int target = state;
        // Pending input is cleared before the new state is recorded.
        RenderUtil.resetInput();
        // target is state unchanged, so nextState receives the argument as given.
        nextState = target;
        stateChanged = true;
        // Both redraw flags are raised so nothing left from the previous state remains on screen.
        redrawAll = true;
        needsRepaint = true;
        // Moves lastCode from its start value of 2 to -1 on each state request.
        lastCode = -1;
    }
}
