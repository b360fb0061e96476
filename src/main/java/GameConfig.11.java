/**
 * Holds shared static state for menus, debug panels, timers and stored statistics, and routes
 * screen events to each screen's handling code. handleScreenEvent records the screen id in
 * levelIndex, then either forwards to a dedicated handler or runs an inline branch keyed by the
 * where argument. In those branches, where 0 fills labels and layout, where 2 advances timers by
 * RenderUtil.frameDelta and refreshes widgets, where 3 and 4 draw, where 5 reacts to the activated
 * cell id passed in how, and where 6 and 1 fill and release a slot. Several statistics are held
 * encoded and only ever read through decodeField or decodeLong.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {

    private static boolean keyHeld = false;
    private static boolean busy = false;
    private static int selectedIndex2 = -1;
    private static int previousState = -1;
    private static int nextState = -1;
    private static int frameDelay = 3000;
    /**
     * Millisecond counter read by screen 4, whose prompt label is shown while elapsedMs % 500 is
     * at least 200, that is 300 ms of every 500.
     */
    private static int elapsedMs = 0;
    private static boolean allowRepaint = true;
    /**
     * Passed as the target of the floating text that screen 11 shows when its step completes on a
     * locked item.
     */
    private static RenderBase activeDialog = null;
    private static String lastError = "noerror";
    private static String lastError2 = "noerror";
    private static boolean paused2;
    private static long elapsedTicks = 0L;
    private static boolean paused3 = false;
    private static int cursorRow = 0;
    /**
     * One-shot flag for screen 5: when set on entry, the title goes to cell 6 instead of cell 4,
     * and the flag is then cleared so only the next entry is affected.
     */
    private static boolean pendingExit = false;
    /**
     * Text put in cell 7 of screen 5, but only when that screen's title matches one of two
     * localized strings.
     */
    private static String statusText;
    /**
     * Selects the cursor behaviour of screen 21's per-frame update; values other than 0 and 1
     * leave the cursor alone.
     */
    private static int menuPage = -1;
    /**
     * Frame counter shared by the menuMode and panelMode animations; each of modes 0 and 1 moves
     * on once it reaches 30.
     */
    private static int frameCounter2 = -1;
    private static boolean bonusActive = false;
    /**
     * Cleared when a drag on screen 28's list moves more than 20 units, so the rest of that
     * gesture scrolls instead of picking rows; a new left press sets it again.
     */
    private static boolean touchEnabled = true;
    /**
     * Applied through applyMenuIndex when screen 30 receives a where 8 event with how 0.
     */
    private static int menuIndex = 0;
    /**
     * Animation stage of screen 28: 0 and 1 each advance after 30 frames, and 2 is the resting
     * stage.
     */
    private static int menuMode = -1;
    /**
     * Scrolling one-column list on screen 28; it is reconfigured from the board rectangle every
     * time that screen is entered.
     */
    private static Layer trackPath = new Layer(0, 0, 0);
    /**
     * Screen-space rectangle of screen 28's list as x, y, width, height; used both for pointer hit
     * tests and as the drawing clip.
     */
    private static int[] pathBounds = new int[4];
    /**
     * Top-left corner of the list cell; pointer positions are made relative to it before
     * trackPath.itemAt looks up a row.
     */
    private static int originX2;
    private static int originY2;
    /**
     * Row currently pressed in screen 28's list, or -1 when none; reset on entry and after a row
     * is released.
     */
    private static int trackIndex = -1;
    /**
     * Animation stage of screen 30, stepped the same way as menuMode.
     */
    private static int panelMode = -1;
    /**
     * Three rows of three values read from updateTierLimit on screen 30; a value of 1 counts as
     * completed.
     */
    private static int[][] squareStates = new int[3][3];
    /**
     * Cell id offsets for the three rows of screen 30, so cell base + rowOffsets[row] + column
     * addresses one square; row 1, column 2 with base 12 gives cell 25.
     */
    private static int[] rowOffsets = {0, 11, 22};
    /**
     * Cleared when screen 21 receives how 17.
     */
    private static GameImage activeMission;
    static int selectedIndex = -1;
    /**
     * Three pairs that survive screen 20's entry reset: they are copied out and written back as a
     * new array around resetItems and refreshAllSlots.
     */
    private static int[][] buttonBindings = {{-1, 0}, {-1, 0}, {-1, 0}};
    /**
     * Three rows of four values preserved across screen 20's entry reset in the same way as
     * buttonBindings.
     */
    private static int[][] slots = {{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
    /**
     * Any nonzero value makes screen 7 set list item 19 of cell 2 to 34 instead of 18.
     */
    private static int difficulty = 0;
    /**
     * Cleared together with busyTicks whenever one of the message screens opens, closes or is
     * dismissed.
     */
    private static boolean busy2;
    private static int busyTicks;
    /**
     * Remembers whether the last pointer mask seen on screen 28 was clickMask or cancelKey, so
     * action 42 fires only when a cancel follows a click.
     */
    private static int focusPrevItem;
    /**
     * Holds the id of the screen being handled, so findSlotIndex(levelIndex) inside a branch
     * always refers to that screen.
     */
    private static int levelIndex;
    /**
     * Per-entry value rows; column 3 of rows 21, 22 and 47 is used as a millisecond input lock
     * that counts down to zero.
     */
    private static int[][] animValues;
    /**
     * Row 0 drives the message screens: column 4 selects screen 11's step and is tested with
     * isLocked, and column 2 equal to 27 stops screen 5 from calling focusCurrentSlot on how 2.
     */
    private static int[][] itemRects;
    /**
     * Screens 10 and 11 show currentText only when this array is non-null and non-empty.
     */
    private static String[] infoLines;
    private static String currentTitle;
    private static String currentText;
    /**
     * Flags A, B and C are toggled by screen 18's buttons 10, 11 and 12 and shown as ENABLED or
     * disabled in its cells 3, 6 and 7.
     */
    static boolean debugFlagA;
    private static boolean debugFlagB;
    private static boolean debugFlagC;
    static boolean hasFocus;
    private static boolean fogEnabled;
    /**
     * Index stepped by screen 18's buttons 13 and 38 and clamped to 0 through cellTotal - 1; if
     * cellTotal is 0 the upper clamp yields -1 until a decrement lifts it back to 0.
     */
    private static int pressTicks;
    /**
     * Clamped by screen 18 to 0 through groupCount - 1.
     */
    static int missionIndex;
    /**
     * Clamped by screen 18 to 0 through gridRows - 1.
     */
    private static int fixedLevel;
    /**
     * Clamped by screen 18 to 0 through 2.
     */
    private static int altIndex;
    /**
     * Stepped by 50 per press on screen 19 and shown there in place of player.health while
     * hasFocus is set.
     */
    static int frameTick;
    static Renderer[] menuItems;
    static int scrollY;
    static int animIndex;
    static int mode;
    static int cameraLag;
    static int rowCount;
    static int elapsedTime;
    static GameImage[][] grid;
    static int carY;
    static int baseSpeed;
    static int gameLevel;
    static byte chunkShift;
    static int bottomY;
    static int cursorX;
    static int cursorY;
    private static int groupCount;
    private static int gridRows;
    static int[] boardHeights;
    static short[][][] blockData;
    static short[][] blockCells;
    static boolean[] flags;
    static int[] hitboxes;
    static int[] cellSizes;
    static Actor player;
    static boolean paused;
    static int cameraX;
    static int cameraY;
    static int sceneIndex;
    static boolean crashed;
    static boolean frozen;
    /**
     * Upper bound shown next to pressTicks on screen 18.
     */
    private static int cellTotal;
    /**
     * Shown as PHASE on screen 19.
     */
    private static int levelIndex2;
    /**
     * Shown as LEVELS on screen 19.
     */
    private static int hudOffsetB;
    static int colCount;
    static int cellSize;
    static int afterDelay;
    static final int FRAME_LIMIT;
    static final int MAX_SLOTS;
    public static int[] animationFrames;
    static boolean animStarted;
    static boolean autoRepeat;
    /**
     * Values 0, 1 and 2 pick screen 12's label text (ids 656 to 658) and the cell it enables (2 to
     * 4); any other value sets neither.
     */
    private static int flashTimer;
    /**
     * Cycles 0 to 4 and picks string 660 + timerB for screen 11's floating text, so five messages
     * rotate.
     */
    private static int timerB;
    static int flashTimerUnused;
    static Animator animator;
    static int shakeLength;
    static boolean blinking;
    static int attemptCount;
    static boolean autoPlay;
    static boolean abortRequested;
    static boolean bonusMode;
    private static int queueDepth;
    private static int tierIndex;
    /**
     * Stored encoded; its decoded value divided by 1000 is shown as DIST and handed to the slot
     * background and addValue when screen 20's purchase succeeds.
     */
    private static int timerBUnused;
    static boolean endingReached;
    static boolean fadeOut;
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
    /**
     * drawCount and lastResult are shown unformatted in cells 4 and 5 of screen 18.
     */
    static int drawCount;
    static int lastResult;
    private static boolean cameraFollow;
    private static boolean cameraLocked;
    static ScanlineRenderer[] animSprites;
    static int[][] buttonRegions;
    /**
     * Only the lengths of checkpoints and levelTable3 are used here, as the totals in screen 29's
     * doneA/total and doneB/total labels.
     */
    private static int[][] checkpoints;
    private static int[][] levelTable2;
    /**
     * levelTable2's length marks the last level: at index length - 1 the next-tier label is
     * blanked and progress forced to 100.
     */
    private static int[][] levelTable3;
    private static boolean awaitingInput;
    /**
     * Screen 20's countdown in milliseconds; 5999 / 1500 gives a starting step of 3, and the step
     * drops through 2, 1 and 0 before the round ends.
     */
    private static int countdown;
    /**
     * Pointer and key masks tested with isMaskSet and isFlagSet; keyFire confirms and dismisses
     * screens, while clickMask and cancelKey drive screen 28's list.
     */
    private static int clickMask;
    private static int cancelKey;
    private static int keyFire;
    /**
     * Passed to RenderUtil.formatTime when screen 29 shows elapsed time.
     */
    private static int fontIndex;
    /**
     * Stored encoded and decoded before being localized on screen 30.
     */
    private static int bestTime;
    /**
     * Stored encoded; a purchase decodes it, subtracts the price and re-encodes it, so with a
     * balance of 300 and a price of 100 the field becomes encodeField(200).
     */
    private static int cashAmount;
    /**
     * Preserved across screen 20's entry reset along with buttonBindings and slots.
     */
    private static int lastSelector;
    /**
     * Picks string 226 + currentLevelIndex as screen 29's level name and is compared with the last
     * index of levelTable2.
     */
    private static int currentLevelIndex;
    /**
     * clearedCount / slotMax drives screen 29's progress bar as a percentage, so slotMax must be
     * nonzero when that screen opens; 7 of 20 gives 35.
     */
    private static int clearedCount;
    private static int slotMax;
    /**
     * costLimit and flagSlotQ are stored encoded; flagSlotQ is shown divided by 1000.
     */
    private static int costLimit;
    private static int flagSlotQ;
    /**
     * Completed counts shown against the checkpoints and levelTable3 totals.
     */
    private static int doneA;
    private static int doneB;
    private static int statC;
    private static int spacingSlot;
    /**
     * Stored encoded as a long and shown in whole seconds after decodeLong.
     */
    private static long elapsedMillis;
    /**
     * Stored encoded and decoded before display on screen 29.
     */
    private static int bonusBalance;
    private static int scoreCounter;
    private static int lifeCount2;
    private static int levelCount;
    private static int bestScore2;
    private static int bestLevel2;
    private static int bestTime2;
    private static int bestCombo;
    /**
     * Indexed as screen, cell, field; fields 2 and 3 are positions, 5 and 6 offsets added to them,
     * and 7 and 8 the width and height.
     */
    private static short[][][] layoutData;

    /**
     * Filled by getCellRect with the board cell's corners; width and height are taken as index 2
     * minus 0 and index 3 minus 1.
     */
    private static int[] boardBounds;

    /**
     * Compared by screen 11 after updateSelection to decide whether the current step is done.
     */
    static int activeCount;

    // Dispatches an event for the given screen id to that screen's handling code.
    private static void handleScreenEvent(int screenId, int where, int how)
    {
        // Set first so every later findSlotIndex(levelIndex) in the branch uses this screen's id.
        levelIndex = screenId;
        switch (screenId)
        {
        // Ids without a case, and id 63, are ignored.
        default:
            break;

        case 55: // '7'
            onStateEvent(where, how);
            break;

        case 66: // 'B'
            handleOptionsScreen(where, how);
            break;

        case 57: // '9'
            handleConfirmScreen(where, how);
            break;

        case 42: // '*'
            onEvent(where, how);
            break;

        case 40: // '('
            update(where, how);
            break;

        case 65: // 'A'
            handleSettingsScreen(where, how);
            break;

        case 58: // ':'
            handleCodeScreen(where, how);
            break;

        case 33: // '!'
            handlePhaseEvent(where, how);
            break;

        case 45: // '-'
            handleCellEvent(where, how);
            break;

        case 14: // '\016'
            handleCooldownEvent(where, how);
            break;

        // Screen 12 shows one of three labels and enables the matching cell, both picked by
        // flashTimer.
        case 12: // '\f'
            if (where == 0)
            {
                clearHighlights();
                initScreenLayout();
                switch (flashTimer)
                {
                case 0: // '\0'
                    setCellLabel(12, 0, localizedText(656, 0));
                    break;

                case 1: // '\001'
                    setCellLabel(12, 0, localizedText(657, 0));
                    break;

                case 2: // '\002'
                    setCellLabel(12, 0, localizedText(658, 0));
                    break;
                }
                switch (flashTimer)
                {
                case 0: // '\0'
                    setCellEnabled(12, 2, true);
                    break;

                case 1: // '\001'
                    setCellEnabled(12, 3, true);
                    break;

                case 2: // '\002'
                    setCellEnabled(12, 4, true);
                    break;
                }
                checkActionAllowed(38, false);
            }
            // Widgets are refreshed on every update so the enabled cell stays in sync.
            if (where == 2)
                updateScreenWidgets(12);
            break;

        // Screen 19 is a small tuning panel: cells 0 and 1 step frameTick by 50, and cell 6
        // switches the SPEED readout between frameTick and player.health.
        case 19: // '\023'
            if (where == 0)
            {
                setCellLabel(19, 0, "+");
                setCellLabel(19, 1, "-");
                setCellLabel(19, 6, "CONTROL");
            }
            if (where == 5)
            {
                switch (how)
                {
                case 0: // '\0'
                    frameTick += 50;
                    break;

                case 1: // '\001'
                    frameTick -= 50;
                    break;

                case 6: // '\006'
                    hasFocus = !hasFocus;
                    break;
                }
            }
            // Readouts are rebuilt on each update so changes made on the panel show up in the next
            // frame.
            if (where == 2)
            {
                setCellLabel(19, 3, (new StringBuffer()).append("SPEED - ").append(hasFocus ? frameTick : player.health).toString());
                setCellLabel(19, 4, (new StringBuffer()).append("PHASE - ").append(levelIndex2).toString());
                setCellLabel(19, 2, (new StringBuffer()).append("LEVELS - ").append(hudOffsetB).toString());
                setCellLabel(19, 5, (new StringBuffer()).append("DIST - ").append(decodeField(timerBUnused) / 1000).toString());
            }
            break;

        // Screen 18 is a panel of toggles and steppers; the where 0 branch only sets captions, the
        // where 5 branch applies the button in how, and the where 2 branch redraws the values.
        case 18: // '\022'
            if (where == 0)
            {
                setCellLabel(18, 13, "+");
                setCellLabel(18, 32, "+");
                setCellLabel(18, 33, "+");
                setCellLabel(18, 34, "+");
                setCellLabel(18, 38, "-");
                setCellLabel(18, 35, "-");
                setCellLabel(18, 36, "-");
                setCellLabel(18, 37, "-");
                setCellLabel(18, 10, "Track Section\ncontrol");
                setCellLabel(18, 11, "Level\ncontrol");
                setCellLabel(18, 12, "Env\ncontrol");
                setCellLabel(18, 14, "Do\nProfile");
                setCellLabel(18, 15, "Show\nProfile");
                setCellLabel(18, 16, "Simple\nroad");
                setCellLabel(18, 17, "Stop\nPlayer");
                setCellLabel(18, 18, "Draw\nTxturs");
                setCellLabel(18, 19, "Draw\nPolys");
                setCellLabel(18, 20, "Reset\nProfile");
                setCellLabel(18, 21, "Advance\nSegment");
                setCellLabel(18, 22, "Draw\nAll");
                setCellLabel(18, 23, "Android\noptim");
                setCellLabel(18, 24, "Do\nAnims");
                setCellLabel(18, 25, "Use\nFog");
                setCellLabel(18, 26, "Ghost");
                setCellLabel(18, 27, "Round");
                setCellLabel(18, 28, "DATA");
                setCellLabel(18, 29, "TIGER");
                setCellLabel(18, 30, "Only\nFog");
            }
            if (where == 5)
            {
                switch (how)
                {
                case 10: // '\n'
                    debugFlagA = !debugFlagA;
                    break;

                case 11: // '\013'
                    debugFlagB = !debugFlagB;
                    break;

                case 12: // '\f'
                    debugFlagC = !debugFlagC;
                    break;

                case 16: // '\020'
                    animEnabled = !animEnabled;
                    break;

                case 17: // '\021'
                    musicOn = !musicOn;
                    break;

                case 19: // '\023'
                    fadeOut = !fadeOut;
                    break;

                case 24: // '\030'
                    musicOn2 = !musicOn2;
                    break;

                case 26: // '\032'
                    animating = !animating;
                    break;

                case 27: // '\033'
                    helpShown = !helpShown;
                    break;

                // The fog toggle is also written through to slot flag 24 so that slot follows the
                // setting right away.
                case 28: // '\034'
                    fogEnabled = !fogEnabled;
                    setSlotFlag(24, fogEnabled);
                    break;

                case 30: // '\036'
                    loadEnabled = !loadEnabled;
                    break;

                case 25: // '\031'
                    netConnected = !netConnected;
                    break;

                case 15: // '\017'
                    cameraFollow = !cameraFollow;
                    break;

                case 14: // '\016'
                    cameraLocked = !cameraLocked;
                    break;

                // Enters bonus mode when it is off and otherwise leaves it through
                // toggleDebug(false), so the button works as a toggle.
                case 29: // '\035'
                    if (!bonusMode)
                        startBonusMode();
                    else
                        toggleDebug(false);
                    break;

                case 18: // '\022'
                    endingReached = !endingReached;
                    break;

                case 22: // '\026'
                    fullscreen = !fullscreen;
                    dialogOpen = !dialogOpen;
                    break;

                case 20: // '\024'
                    RenderUtil.resetProfile();
                    break;

                // Moves the player to the start of the next column and wraps to 0 when column
                // reaches cursorX; with cursorX 4, column 3 becomes 0.
                case 21: // '\025'
                    player.subColumn = 0;
                    player.column++;
                    if (player.column >= cursorX)
                        player.column = 0;
                    break;

                // Steppers below clamp instead of wrapping, so repeated presses stop at the ends
                // of their ranges.
                case 13: // '\r'
                    pressTicks++;
                    if (pressTicks >= cellTotal)
                        pressTicks = cellTotal - 1;
                    break;

                case 32: // ' '
                    missionIndex++;
                    if (missionIndex >= groupCount)
                        missionIndex = groupCount - 1;
                    break;

                case 33: // '!'
                    fixedLevel++;
                    if (fixedLevel >= gridRows)
                        fixedLevel = gridRows - 1;
                    break;

                case 34: // '"'
                    altIndex++;
                    if (altIndex >= 3)
                        altIndex = 2;
                    break;

                case 35: // '#'
                    missionIndex--;
                    if (missionIndex < 0)
                        missionIndex = 0;
                    break;

                case 36: // '$'
                    fixedLevel--;
                    if (fixedLevel < 0)
                        fixedLevel = 0;
                    break;

                case 37: // '%'
                    altIndex--;
                    if (altIndex < 0)
                        altIndex = 0;
                    break;

                case 38: // '&'
                    pressTicks--;
                    if (pressTicks < 0)
                        pressTicks = 0;
                    break;
                }
            }
            // Each stepper label shows value/limit, for example Mission:2/5.
            if (where == 2)
            {
                setCellLabel(18, 3, debugFlagA ? "ENABLED" : "disabled");
                setCellLabel(18, 6, debugFlagB ? "ENABLED" : "disabled");
                setCellLabel(18, 7, debugFlagC ? "ENABLED" : "disabled");
                setCellLabel(18, 2, (new StringBuffer()).append("SubTrack:").append(pressTicks).append("/").append(cellTotal).toString());
                setCellLabel(18, 8, (new StringBuffer()).append("Mission:").append(missionIndex).append("/").append(groupCount).toString());
                setCellLabel(18, 9, (new StringBuffer()).append("Level:").append(fixedLevel).append("/").append(gridRows).toString());
                setCellLabel(18, 4, (new StringBuffer()).append("").append(drawCount).toString());
                setCellLabel(18, 5, (new StringBuffer()).append("").append(lastResult).toString());
            }
            break;

        case 16: // '\020'
            handleGameEvent(where, how);
            break;

        case 9: // '\t'
            handleTimedScreen(where, how);
            break;

        case 17: // '\021'
            updateGameScreen(where, how);
            break;

        // Screen 10 is a message with a 500 ms input lock; the entry step fills title and text and
        // starts the lock.
        case 10: // '\n'
            if (where == 0)
            {
                busy2 = false;
                busyTicks = 0;
                setSlotLocked(findSlotIndex(levelIndex), true);
                clearHighlights();
                setCellLabel(10, 3, currentTitle);
                if (infoLines != null && infoLines.length > 0)
                    setCellLabel(10, 4, currentText);
                animValues[22][3] = 500;
            }
            // Fire is honoured only once the lock has run out, so a press carried over from the
            // previous screen cannot dismiss it at once.
            if (where == 5 && animValues[22][3] <= 0 && isMaskSet(keyFire))
            {
                activateSlot(22, false, false);
                busy2 = false;
                busyTicks = 0;
                // A queued action is run before the message is popped, because popping may change
                // what currentQueueType returns.
                if (currentQueueType() >= 0)
                    handleQueueAction(0);
                popMessageQueue();
                resetPointerState();
            }
            if (where == 2)
            {
                // Counts the lock down by the frame time and stops at zero; with frameDelta 33 the
                // 500 ms lock lasts 16 frames.
                animValues[22][3] -= RenderUtil.frameDelta;
                if (animValues[22][3] < 0)
                    animValues[22][3] = 0;
                boolean flag = false;
                // After the lock, the prompt blinks by bit 9 of the clock, switching every 512 ms,
                // unless the item is locked.
                if (!isLocked(itemRects[0][4]) && animValues[22][3] <= 0)
                    flag = (System.currentTimeMillis() & 512L) != 0L;
                setCellHighlighted(10, 5, flag);
                updateScreenWidgets(10);
            }
            // Backdrop is drawn in the where 3 pass behind the screen's own cells.
            if (where == 3)
                drawBackdrop();
            break;

        // Screen 7 is a two-choice dialog whose text cell shows getLocalized(0) and whose list
        // item 19 depends on difficulty.
        case 7: // '\007'
            if (where == 0)
            {
                setSlotLocked(findSlotIndex(levelIndex), true);
                clearSlotStates();
                setCellText(7, 2, (new StringBuffer()).append("").append(getLocalized(0)).toString());
                setListItem(7, 2, 19, difficulty != 0 ? 34 : 18);
            }
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                // how 2 and 3 are the two answers; both close the dialog and pass 0 or 1 to
                // handleQueueAction, and how 3 also triggers action 2.
                switch (how)
                {
                case 2: // '\002'
                case 3: // '\003'
                    if (how == 3)
                        checkActionAllowed(2, false);
                    focusCurrentSlot();
                    if (currentQueueType() >= 0)
                        handleQueueAction(how != 2 ? 1 : 0);
                    popMessageQueue();
                    resetPointerState();
                    break;
                }
                // Any non-negative how resets pointer state so the press is not seen again on the
                // next frame.
                if (how >= 0)
                    resetPointerState();
            }
            // Where 6 copies the title into the dialog and sets slot 3's type to 0; where 1
            // deactivates and unlocks that slot.
            if (where == 6)
            {
                setCellLabel(7, 4, currentTitle);
                setSlotType(3, (byte)0);
            }
            if (where == 1)
            {
                activateSlot(3, false, false);
                setSlotLocked(3, false);
            }
            break;

        // Screen 28 shows a scrolling statistics list; entry configures trackPath from the board
        // cell and fills every label of screen 29, whose content is drawn inside the list.
        case 28: // '\034'
            if (where == 0)
            {
                // Starting with focusPrevItem equal to clickMask means the first cancel after
                // entry can fire action 42.
                focusPrevItem = clickMask;
                clearHighlights();
                setSlotLocked(findSlotIndex(levelIndex), true);
                setSlotPinned(findSlotIndex(levelIndex), true);
                resetItemsFull();
                setCellBlocked(28, 10, false);
                getCellRect(boardBounds, 28, 16);
                // k and l are the board cell's width and height; each list cell is one unit larger
                // in both directions.
                int k = boardBounds[2] - boardBounds[0];
                int l = boardBounds[3] - boardBounds[1];
                trackPath.reset();
                trackPath.setScrollMode(1);
                trackPath.setSelection(0);
                trackPath.setViewWidth(layoutData[28][14][7]);
                trackPath.setViewHeight(layoutData[28][14][8]);
                trackPath.setColumns(1);
                // Content height is the vertical distance between cells 50 and 6 of screen 29 plus
                // 45, so the whole stats page can scroll through the board.
                int i1 = layoutData[29][50][3] - layoutData[29][6][3] + 45;
                trackPath.setCellWidth(k + 1);
                trackPath.setCellHeight(l + 1);
                trackPath.setContentWidth(k);
                trackPath.setContentHeight(i1);
                trackPath.setVerticalScroll(true);
                trackPath.setHorizontalScroll(false);
                originX2 = boardBounds[0];
                originY2 = boardBounds[1];
                // The clip and hit-test rectangle is cell 14's position plus its offsets, with
                // cell 14's width and height.
                pathBounds[0] = layoutData[28][14][2] + layoutData[28][14][5];
                pathBounds[1] = layoutData[28][14][3] + layoutData[28][14][6];
                pathBounds[2] = layoutData[28][14][7];
                pathBounds[3] = layoutData[28][14][8];
                trackPath.reset();
                trackIndex = -1;
                countStats();
                // Encoded stats are decoded before localization; flagSlotQ is divided by 1000
                // first.
                setCellLabel(29, 16, (new StringBuffer()).append("").append(getLocalized(decodeField(costLimit))).toString());
                setCellLabel(29, 18, (new StringBuffer()).append("").append(getLocalized(decodeField(flagSlotQ) / 1000)).toString());
                // When hasBonusEntry is true, the value also gets a \7 marker and string 839
                // appended.
                if (hasBonusEntry())
                    setCellLabel(29, 20, (new StringBuffer()).append("").append(getLocalized(decodeField(updateTierLimit(15)))).append("\\7").append(getString(839)).toString());
                else
                    setCellLabel(29, 20, (new StringBuffer()).append("").append(getLocalized(decodeField(updateTierLimit(15)))).toString());
                setCellLabel(29, 23, (new StringBuffer()).append("").append(getLocalized(spacingSlot)).toString());
                // Elapsed time is decoded as a long and shown in whole seconds, so 125000 ms
                // appears as formatTime of 125.
                long l3 = decodeLong(elapsedMillis) / 1000L;
                setCellLabel(29, 25, (new StringBuffer()).append("").append(RenderUtil.formatTime(l3, fontIndex, "\u00a0")).toString());
                setCellLabel(29, 27, (new StringBuffer()).append("").append(getLocalized(decodeField(bonusBalance))).toString());
                setCellLabel(29, 30, (new StringBuffer()).append("").append(doneA).append("/").append(checkpoints.length).toString());
                setCellLabel(29, 32, (new StringBuffer()).append("").append(doneB).append("/").append(levelTable3.length).toString());
                setCellLabel(29, 34, (new StringBuffer()).append("").append(getLocalized(statC)).toString());
                setCellLabel(29, 37, (new StringBuffer()).append("").append(getLocalized(scoreCounter)).toString());
                setCellLabel(29, 39, (new StringBuffer()).append("").append(getLocalized(lifeCount2)).toString());
                setCellLabel(29, 41, (new StringBuffer()).append("").append(getLocalized(levelCount)).toString());
                setCellLabel(29, 43, (new StringBuffer()).append("").append(getLocalized(bestScore2)).toString());
                setCellLabel(29, 45, (new StringBuffer()).append("").append(getLocalized(bestLevel2)).toString());
                setCellLabel(29, 47, (new StringBuffer()).append("").append(getLocalized(bestTime2)).toString());
                setCellLabel(29, 49, (new StringBuffer()).append("").append(getLocalized(bestCombo)).toString());
                // Progress bar as an integer percentage, truncated: 2 of 3 gives 66.
                clampCellValue(29, 5, (clearedCount * 100) / slotMax);
                setCellLabel(29, 6, getString(226 + currentLevelIndex));
                setCellLabel(29, 9, (new StringBuffer()).append("").append(clearedCount).append("/").append(slotMax).toString());
                setCellLabel(29, 13, (new StringBuffer()).append("x").append(decodeField(tierIndex)).toString());
                // On the last level there is no next tier, so its label is blank and the bar is
                // full; otherwise the next multiplier is the current one plus 1.
                if (currentLevelIndex == levelTable2.length - 1)
                {
                    setCellLabel(29, 12, "");
                    clampCellValue(29, 5, 100);
                } else
                {
                    setCellLabel(29, 12, (new StringBuffer()).append("x").append(decodeField(tierIndex) + 1).toString());
                }
                setMenuMode(0);
                // Cell 3 is deactivated when isIapEnabled returns false.
                if (!isIapEnabled())
                    setCellActive(28, 3, false);
            }
            if (where == 2)
            {
                // Steps the entry animation through modes 0, 1 and 2, each after 30 frames.
                switch (menuMode)
                {
                case 0: // '\0'
                    frameCounter2++;
                    if (frameCounter2 >= 30)
                        setMenuMode(1);
                    break;

                case 1: // '\001'
                    frameCounter2++;
                    if (frameCounter2 >= 30)
                        setMenuMode(2);
                    break;
                }
                trackPath.update();
                // Pointer input is handled only while the left key position lies inside
                // pathBounds.
                if (isInsidePath(getKeyLeftX(), getKeyLeftY(), pathBounds))
                {
                    if (getPointerDownMaskFlag())
                    {
                        trackPath.drag(getPointerDownMask(), getPointerUpMask());
                        // Absolute difference of the two right-side values; a move of more than 20
                        // turns the gesture into a scroll.
                        int j1 = getKeyRightY() - getKeyRightX() < 0 ? -(getKeyRightY() - getKeyRightX()) : getKeyRightY() - getKeyRightX();
                        if (j1 > 20)
                            touchEnabled = false;
                    }
                    if (isLeftPressed())
                        touchEnabled = true;
                    // While scrolling, nudgeRow gets large out-of-range values instead of a real
                    // row.
                    if (!touchEnabled)
                    {
                        nudgeRow(0, 10000, 10000, keyFire);
                    } else
                    {
                        if (isMaskSet(cancelKey | clickMask))
                        {
                            // A cancel right after a click, with a pointer-up value more than 2
                            // away from zero, fires action 42 once and records cancelKey so it
                            // does not repeat.
                            if (isMaskSet(cancelKey) && focusPrevItem == clickMask && ((getPointerUpMask() < 0 ? -getPointerUpMask() : getPointerUpMask()) > 2))
                            {
                                checkActionAllowed(42, false);
                                focusPrevItem = cancelKey;
                            } else
                            if (isMaskSet(clickMask))
                                focusPrevItem = clickMask;
                            // Pressing a row records it in trackIndex and nudges it.
                            int k1 = trackPath.itemAt(getKeyLeftX() - originX2, getKeyLeftY() - originY2);
                            if (k1 >= 0)
                            {
                                trackIndex = k1;
                                nudgeRow(k1, 0, 0, keyFire);
                            }
                        }
                        // On release the list settles with a step of 4; a row under the pointer is
                        // nudged and the selection cleared.
                        if (isFlagSet(keyFire))
                        {
                            trackPath.release(getPointerDownMask(), getPointerUpMask(), 4);
                            int l1 = trackPath.itemAt(getKeyLeftX() - originX2, getKeyLeftY() - originY2);
                            if (l1 >= 0)
                            {
                                nudgeRow(l1, 0, 0, keyFire);
                                trackPath.clearSelection();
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
                saveClip(pathBounds[0], pathBounds[1], pathBounds[2], pathBounds[3]);
                setSlotPinnedRender(29, trackPath.getScrollX(), trackPath.getScrollY());
                restoreClip();
                trackPath.drawScrollBar(RenderUtil.graphics, -1893984752, (pathBounds[0] + pathBounds[2]) - 11, pathBounds[1], 7, pathBounds[3], pathBounds[3]);
            }
            // how 3, 11 and 12 clear slot 29's flag and trigger action 9; 11 and 12 also reset the
            // state to 21 or 13, and how 9 opens the title menu.
            if (where == 5)
                switch (how)
                {
                case 3: // '\003'
                    setSlotFlag(29, false);
                    layoutPanels(selectedIndex2, false, false);
                    checkActionAllowed(9, false);
                    break;

                case 11: // '\013'
                    resetState(21);
                    setSlotFlag(29, false);
                    checkActionAllowed(9, false);
                    break;

                case 12: // '\f'
                    resetState(13);
                    setSlotFlag(29, false);
                    checkActionAllowed(9, false);
                    break;

                case 9: // '\t'
                    showTitleMenu();
                    break;
                }
            break;

        // Screen 30 is a 3 by 3 grid of tiers; each square's value comes from updateTierLimit(185
        // + row * 3 + column), so row 2 column 0 reads 191.
        case 30: // '\036'
            if (where == 0)
            {
                clearHighlights();
                setSlotLocked(findSlotIndex(levelIndex), true);
                setSlotPinned(findSlotIndex(levelIndex), true);
                setCellLabel(30, 5, (new StringBuffer()).append("").append(getLocalized(decodeField(bestTime))).toString());
                for (int j2 = 0; j2 < 3; j2++)
                {
                    int i3 = 0;
                    for (int k3 = 0; k3 < 3; k3++)
                    {
                        // A value of 1 shows the square as done (item 8 set to 0) and unblocks its
                        // second cell at base 16; any other value shows it pending and blocked.
                        squareStates[j2][k3] = updateTierLimit(185 + j2 * 3 + k3);
                        if (squareStates[j2][k3] == 1)
                        {
                            setListItem(30, 12 + rowOffsets[j2] + k3, 8, 0);
                            i3++;
                        } else
                        {
                            setListItem(30, 12 + rowOffsets[j2] + k3, 8, 1);
                        }
                        setCellBlocked(30, 16 + rowOffsets[j2] + k3, squareStates[j2][k3] != 1);
                    }

                    // With all three squares done the row's button at base 21 is disabled and its
                    // marker shows done; otherwise the button stays enabled.
                    if (i3 >= 3)
                    {
                        setListItem(30, 15 + rowOffsets[j2], 5, (j2 + 11) + 1);
                        setListItem(30, 15 + rowOffsets[j2], 8, 0);
                        setCellEnabled(30, 21 + rowOffsets[j2], false);
                    } else
                    {
                        setListItem(30, 15 + rowOffsets[j2], 5, (j2 + 11) + 1);
                        setListItem(30, 15 + rowOffsets[j2], 8, 1);
                        setCellEnabled(30, 21 + rowOffsets[j2], true);
                    }
                    // Row counter as done/3, for example 2/3.
                    setCellLabel(30, 20 + rowOffsets[j2], (new StringBuffer()).append("").append(i3).append("/").append(3).toString());
                }

                setCellBlocked(30, 9, false);
                setPanelMode(0);
            }
            if (where == 2)
            {
                // Steps the panel animation the same way as screen 28's menuMode.
                switch (panelMode)
                {
                case 0: // '\0'
                    frameCounter2++;
                    if (frameCounter2 >= 30)
                        setPanelMode(1);
                    break;

                case 1: // '\001'
                    frameCounter2++;
                    if (frameCounter2 >= 30)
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
                case 8: // '\b'
                    resetState(16);
                    setSlotFlag(30, false);
                    checkActionAllowed(9, false);
                    break;

                case 10: // '\n'
                    resetState(17);
                    setSlotFlag(30, false);
                    checkActionAllowed(9, false);
                    break;

                case 7: // '\007'
                    showPauseMenu();
                    break;
                }
            }
            if (where == 8)
                switch (how)
                {
                case 0: // '\0'
                    applyMenuIndex(menuIndex);
                    break;
                }
            break;

        case 50: // '2'
            updateListScreen(where, how);
            break;

        case 15: // '\017'
            updateStageTimer(where, how);
            break;

        case 39: // '\''
            handleStageInput(where, how);
            break;

        // Screen 5 is a message dialog; entry shows either the pending-exit title in cell 6 or the
        // normal title in cell 4.
        case 5: // '\005'
            if (where == 0)
            {
                prepareLayout();
                setSlotLocked(findSlotIndex(levelIndex), true);
                clearSlotStates();
                if (pendingExit)
                {
                    setCellLabel(5, 6, currentTitle);
                    setCellHighlighted(5, 6, true);
                    setCellHighlighted(5, 4, false);
                    // If the title does not fit, list item 10 of cell 6 is set to 0.
                    if (!doesTextFit(5, 6))
                        setListItem(5, 6, 10, 0);
                    pendingExit = false;
                } else
                {
                    // The status row is shown only when currentTitle is the same reference that
                    // localizedText returns for 848 or 850; for other titles the row is hidden and
                    // its cell disabled.
                    if (currentTitle == localizedText(848, 0) || currentTitle == localizedText(850, 0))
                    {
                        setCellLabel(5, 7, statusText);
                        drawEntryRow(5, 7, 8, ScreenMetrics.width / 2, 5);
                        setCellHighlighted(5, 7, true);
                        setCellEnabled(5, 8, true);
                    } else
                    {
                        setCellHighlighted(5, 7, false);
                        setCellEnabled(5, 8, false);
                    }
                    setCellLabel(5, 4, currentTitle);
                    setCellHighlighted(5, 6, false);
                    setCellHighlighted(5, 4, true);
                }
            }
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                switch (how)
                {
                case 2: // '\002'
                case 3: // '\003'
                    // how 3 triggers action 2; otherwise queue type 12 triggers action 3 and any
                    // other type action 9.
                    if (how == 3)
                        checkActionAllowed(2, false);
                    else
                    if (currentQueueType() == 12)
                        checkActionAllowed(3, false);
                    else
                    if (currentQueueType() == 8)
                        checkActionAllowed(9, false);
                    else
                        checkActionAllowed(9, false);
                    // focusCurrentSlot is skipped only for how 2 when itemRects[0][2] is 27.
                    if (itemRects[0][2] != 27 || how != 2)
                        focusCurrentSlot();
                    if (currentQueueType() >= 0)
                        handleQueueAction(how != 2 ? 1 : 0);
                    popMessageQueue();
                    resetPointerState();
                    break;
                }
                if (how >= 0)
                    resetPointerState();
            }
            if (where == 6)
            {
                setCellLabel(5, 4, currentTitle);
                setCellLabel(5, 5, currentText);
                setSlotType(2, (byte)0);
            }
            if (where == 1)
            {
                activateSlot(2, false, false);
                setSlotLocked(2, false);
            }
            break;

        // Screen 4 is a dismissable notice whose prompt label blinks during the update pass.
        case 4: // '\004'
            if (where == 0)
            {
                clearSlotStates();
                setSlotLocked(findSlotIndex(levelIndex), true);
            }
            // With elapsedMs 1230 the remainder is 230, so the label is shown; at 1150 it is 150
            // and the label is cleared.
            if (where == 2 && isCellHighlighted(4, 5))
                if (elapsedMs % 500 >= 200)
                    setCellLabel(4, 5, localizedText(94, 0));
                else
                    setCellLabel(4, 5, null);
            if (where == 3)
                drawBackdrop();
            if (where == 5)
            {
                boolean flag = isCellHighlighted(4, 5);
                // Dismissed by how 2, or by fire but only while cell 5 is highlighted, since &&
                // binds tighter than ||.
                if (how == 2 || isMaskSet(keyFire) && flag)
                {
                    checkActionAllowed(9, false);
                    activateSlot(1, false, false);
                    if (currentQueueType() >= 0)
                        handleQueueAction(0);
                    popMessageQueue();
                }
                if (how >= 0)
                    resetPointerState();
            }
            if (where == 6)
            {
                setCellLabel(4, 3, currentTitle);
                setCellLabel(4, 4, currentText);
                setSlotType(1, (byte)0);
            }
            break;

        // Screen 8 is a plain message: where 6 fills title and text into slot type 9, where 1
        // clears the busy state, and widgets refresh each frame.
        case 8: // '\b'
            if (where == 0)
            {
                clearSlotStates();
                setSlotLocked(findSlotIndex(levelIndex), true);
            }
            if (where == 2)
                updateScreenWidgets(8);
            if (where == 1)
            {
                busy2 = false;
                busyTicks = 0;
            }
            if (where == 3)
                drawBackdrop();
            if (where == 6)
            {
                setCellLabel(8, 2, currentTitle);
                setCellLabel(8, 3, currentText);
                setSlotType(9, (byte)0);
            }
            break;

        case 25: // '\031'
            handleExploitScreen(where, how);
            break;

        case 59: // ';'
            handleCoinScreen(where, how);
            break;

        case 60: // '<'
            handleMapScreen(where, how);
            break;

        // Screen 21 is the mission selection; entry clears slot flag 27, resets highlights and the
        // level cursor, and shows the number of ready items.
        case 21: // '\025'
            if (where == 0)
            {
                setSlotFlag(27, false);
                refreshAllSlots();
                clearHighlights();
                setSlotLocked(findSlotIndex(levelIndex), true);
                setSlotPinned(findSlotIndex(levelIndex), true);
                setLevelCursor(0);
                setListItem(21, 25, 5, 11 + attemptCount);
                setCellActive(21, 18, false);
                setCellActive(21, 19, false);
                // Cell 21 is enabled and cell 22 highlighted only when at least one item is ready,
                // and cell 22 shows the count.
                int i4 = countReadyItems();
                setCellEnabled(21, 21, i4 > 0);
                setCellHighlighted(21, 22, i4 > 0);
                setCellLabel(21, 22, (new StringBuffer()).append("").append(i4).toString());
            }
            if (where == 2)
            {
                switch (menuPage)
                {
                case 0: // '\0'
                    frameCounter2++;
                    if (frameCounter2 >= 0)
                        setLevelCursor(2);
                    break;

                case 1: // '\001'
                    setLevelCursor(2);
                    break;
                }
                updateScreenWidgets(21);
            }
            if (where == 3)
                drawMissionBackdrop();
            if (where == 5)
            {
                // Every option sets a caption from string 113 on another screen before leaving;
                // how 16 and 17 also reset the stage, and how 20 sets bonusActive.
                switch (how)
                {
                case 15: // '\017'
                    setCellCaption(4, 2, getString(113));
                    setSlotFlag(25, false);
                    checkActionAllowed(9, false);
                    break;

                case 16: // '\020'
                    resetStage();
                    setCellCaption(16, 2, getString(113));
                    setSlotFlag(25, false);
                    checkActionAllowed(9, false);
                    break;

                case 17: // '\021'
                    resetStage();
                    checkActionAllowed(2, false);
                    setSlotFlag(25, false);
                    activeMission = null;
                    setCellCaption(15, 2, getString(113));
                    break;

                case 20: // '\024'
                    setCellCaption(16, 2, getString(113));
                    bonusActive = true;
                    checkActionAllowed(9, false);
                    break;
                }
            }
            break;

        case 6: // '\006'
            updateMenu(where, how);
            break;

        case 3: // '\003'
            handleCheatKey(where, how);
            break;

        case 37: // '%'
            handleState(where, how);
            break;

        case 71: // 'G'
            handleInfoScreen(where, how);
            break;

        case 31: // '\037'
            handleKeyAction(where, how);
            break;

        case 27: // '\033'
            handleSubmenu(where);
            break;

        case 63: // '?'
            break;

        case 23: // '\027'
            updateStage(where, how);
            break;

        case 22: // '\026'
            handleExploitEvent(where, how);
            break;

        // Screen 20 is a timed offer: a four-step countdown ends the round unless the player buys
        // with cashAmount first.
        case 20: // '\024'
            if (where == 0)
            {
                // Copies are taken because resetItems and refreshAllSlots run next; the copies are
                // written back as new arrays, so earlier references to the old arrays no longer
                // see these fields.
                int ai3[][] = {
                    {
                        buttonBindings[0][0], buttonBindings[0][1]
                    }, {
                        buttonBindings[1][0], buttonBindings[1][1]
                    }, {
                        buttonBindings[2][0], buttonBindings[2][1]
                    }
                };
                int ai4[][] = {
                    {
                        slots[0][0], slots[0][1], slots[0][2], slots[0][3]
                    }, {
                        slots[1][0], slots[1][1], slots[1][2], slots[1][3]
                    }, {
                        slots[2][0], slots[2][1], slots[2][2], slots[2][3]
                    }
                };
                int i5 = lastSelector;
                resetItems();
                refreshAllSlots();
                buttonBindings = (new int[][] {
                    {
                        ai3[0][0], ai3[0][1]
                    }, {
                        ai3[1][0], ai3[1][1]
                    }, {
                        ai3[2][0], ai3[2][1]
                    }
                });
                slots = (new int[][] {
                    {
                        ai4[0][0], ai4[0][1], ai4[0][2], ai4[0][3]
                    }, {
                        ai4[1][0], ai4[1][1], ai4[1][2], ai4[1][3]
                    }, {
                        ai4[2][0], ai4[2][1], ai4[2][2], ai4[2][3]
                    }
                });
                lastSelector = i5;
                resetStage();
                checkActionAllowed(30, false);
                clearHighlights();
                setSlotLocked(findSlotIndex(levelIndex), true);
                setSlotPinned(findSlotIndex(levelIndex), true);
                // Starts the countdown at step 3 and looks up the price shown in cell 2.
                countdown = 5999;
                int l3 = lookupScore();
                setCellLabel(20, 8, getString(141));
                setCellLabel(20, 7, (new StringBuffer()).append("").append(getLocalized(decodeField(cashAmount))).toString());
                setCellText(20, 2, (new StringBuffer()).append("").append(getLocalized(l3)).toString());
                // Cells 10 and 11 are placed 20 units past the centre-aligned text of cells 7 and
                // 2, so they follow the text width.
                setListItem(20, 10, 2, layoutData[20][7][2] + layoutData[20][7][5] / 2 + measureCellText(20, 7) / 2 + 20);
                setListItem(20, 11, 2, layoutData[20][2][2] + measureFixedCellText(20, 2) / 2 + 20);
                if (attemptCount > 0)
                {
                    setListItem(20, 5, 5, 51 + (attemptCount - 1));
                    setListItem(20, 5, 7, 0);
                }
            }
            if (where == 2)
            {
                setListItem(20, 10, 2, layoutData[20][7][2] + layoutData[20][7][5] / 2 + measureCellText(20, 7) / 2 + 20);
                setListItem(20, 11, 2, layoutData[20][2][2] + measureFixedCellText(20, 2) / 2 + 20);
                // While cell 2 is unlocked, its items 7 and 9 swap every 512 ms, always opposite
                // to each other.
                if (!isSlotLocked(20, 2))
                {
                    setListItem(20, 2, 7, (System.currentTimeMillis() & 512L) != 0L ? 0 : 1);
                    setListItem(20, 2, 9, (System.currentTimeMillis() & 512L) != 0L ? 1 : 0);
                }
                // The step is read before and after the frame's decrement, and action 30 fires
                // whenever it changes; from 1510 with a frame of 33, 1 becomes 0 and the action
                // fires.
                int j3 = countdown / 1500;
                countdown -= RenderUtil.frameDelta;
                // Running out clamps the countdown at zero and ends the round without a purchase.
                if (countdown < 0)
                {
                    countdown = 0;
                    endRound(false);
                }
                int k4;
                if ((k4 = countdown / 1500) != j3)
                    checkActionAllowed(30, false);
                // Cell 3 shows the step plus 2, so steps 3 to 0 give values 5 to 2.
                setListItem(20, 3, 6, k4 + 2);
                updateScreenWidgets(20);
            }
            if (where == 1)
                awaitingInput = false;
            // how 12 pauses the offer; how 2 tries to buy; fire skips to the next step.
            if (where == 5)
            {
                if (how == 12)
                {
                    paused3 = true;
                    setSlotFlag(20, true);
                    resetStage();
                    checkActionAllowed(9, false);
                } else
                if (how == 2)
                {
                    // If the decoded cash is below the price the countdown restarts at 5999 and a
                    // pending request for that price is raised; otherwise the round ends as
                    // bought, queueDepth grows and the cash is lowered.
                    int j5 = lookupScore();
                    if (decodeField(cashAmount) < j5)
                    {
                        countdown = 5999;
                        setPendingFull(true, 1, j5, -1, -1);
                    } else
                    {
                        endRound(true);
                        queueDepth++;
                        // The new balance is re-encoded before storing and stored under key 10.
                        cashAmount = encodeField(decodeField(cashAmount) - j5);
                        storeAmount(10, cashAmount);
                        refreshGrid();
                        drawSlotBackground(17, decodeField(timerBUnused) / 1000);
                        addValue(17, decodeField(timerBUnused) / 1000);
                    }
                    resetPointerState();
                } else
                if (isMaskSet(keyFire))
                {
                    // Skipping sets the countdown to just below the current step, so 4200 at step
                    // 2 becomes 2999 at step 1; at step 0 it becomes -1, which ends the round on
                    // the next update.
                    int l5;
                    if ((l5 = countdown / 1500) == 0)
                        countdown = -1;
                    else
                        countdown = l5 * 1500 - 1;
                    checkActionAllowed(30, false);
                }
            }
            break;

        case 51: // '3'
            handleNoticeScreen(where);
            break;

        case 52: // '4'
            handleAlertScreen(where);
            break;

        case 53: // '5'
            handlePromptScreen(where);
            break;

        case 24: // '\030'
            handleCountdownEvent(where, how);
            break;

        // Screen 11 is a guided step chosen by itemRects[0][4]; entry sets that step's title and
        // enables its cell, then starts a 500 ms lock.
        case 11: // '\013'
            if (where == 0)
            {
                busy2 = false;
                busyTicks = 0;
                setSlotLocked(findSlotIndex(levelIndex), true);
                clearHighlights();
                setCellLabel(11, 2, currentTitle);
                if (infoLines != null && infoLines.length > 0)
                    setCellLabel(11, 3, currentText);
                // Steps 0 to 4 use titles 647, 648, 650, 651 and 649 and cells 4 to 8; steps 5 and
                // 6 keep the given title and enable cell 9.
                switch (itemRects[0][4])
                {
                case 0: // '\0'
                    setCellLabel(11, 2, getString(647));
                    setCellEnabled(11, 4, true);
                    break;

                case 1: // '\001'
                    setCellLabel(11, 2, getString(648));
                    setCellEnabled(11, 5, true);
                    break;

                case 2: // '\002'
                    setCellLabel(11, 2, getString(650));
                    setCellEnabled(11, 6, true);
                    break;

                case 3: // '\003'
                    setCellLabel(11, 2, getString(651));
                    setCellEnabled(11, 7, true);
                    break;

                case 4: // '\004'
                    setCellLabel(11, 2, getString(649));
                    setCellEnabled(11, 8, true);
                    break;

                case 5: // '\005'
                    setCellEnabled(11, 9, true);
                    break;

                case 6: // '\006'
                    setCellEnabled(11, 9, true);
                    break;
                }
                animValues[21][3] = 500;
            }
            // After the lock, steps 0 to 4 are done when activeCount reaches 1, 3, 4, 2 or either
            // 4 or 2; any other step waits for fire.
            if (where == 5 && animValues[21][3] <= 0)
            {
                boolean flag1 = false;
                switch (itemRects[0][4])
                {
                case 0: // '\0'
                    updateSelection();
                    flag1 = activeCount == 1;
                    break;

                case 1: // '\001'
                    updateSelection();
                    flag1 = activeCount == 3;
                    break;

                case 2: // '\002'
                    updateSelection();
                    flag1 = activeCount == 4;
                    break;

                case 3: // '\003'
                    updateSelection();
                    flag1 = activeCount == 2;
                    break;

                case 4: // '\004'
                    updateSelection();
                    flag1 = activeCount == 4 || activeCount == 2;
                    break;

                default:
                    flag1 = isMaskSet(keyFire);
                    break;
                }
                if (flag1)
                {
                    busy2 = false;
                    busyTicks = 0;
                    activateSlot(21, false, false);
                    if (currentQueueType() >= 0)
                        handleQueueAction(0);
                    // On a locked item a rotating floating text is shown for 2000 ms before the
                    // message is popped.
                    if (isLocked(itemRects[0][4]))
                    {
                        showFloatingText(getString(660 + timerB), 2000, 0, 240, 400, 0, -30, activeDialog, 0);
                        timerB = (timerB + 1) % 5;
                    }
                    popMessageQueue();
                    resetPointerState();
                }
            }
            if (where == 2)
            {
                // Same countdown and 512 ms blink as screen 10, applied to cell 10 of screen 11.
                animValues[21][3] -= RenderUtil.frameDelta;
                if (animValues[21][3] < 0)
                    animValues[21][3] = 0;
                boolean flag2 = false;
                if (!isLocked(itemRects[0][4]) && animValues[21][3] <= 0)
                    flag2 = (System.currentTimeMillis() & 512L) != 0L;
                setCellHighlighted(11, 10, flag2);
                updateScreenWidgets(11);
            }
            if (where == 3)
                drawBackdrop();
            break;

        // Screen 54 locks input for 1000 ms, then blinks cell 0 every 256 ms until fire dismisses
        // it through action 9.
        case 54: // '6'
            if (where == 0)
            {
                animValues[47][3] = 1000;
                busy2 = false;
                busyTicks = 0;
            }
            if (where == 2)
            {
                animValues[47][3] -= RenderUtil.frameDelta;
                if (animValues[47][3] < 0)
                    animValues[47][3] = 0;
                boolean flag3 = false;
                if (animValues[47][3] <= 0)
                    flag3 = (System.currentTimeMillis() & 256L) != 0L;
                setCellHighlighted(54, 0, flag3);
            }
            if (where == 5 && animValues[47][3] <= 0 && isMaskSet(keyFire))
            {
                busy2 = false;
                busyTicks = 0;
                setCellCaption(4, 0, getString(113));
                checkActionAllowed(9, false);
            }
            break;

        case 46: // '.'
            updateScreen(where, how);
            break;
        }
    }
}
