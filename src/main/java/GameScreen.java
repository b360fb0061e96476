/*
 * Runs a portrait-only game canvas whose runFrame advances one frame at a time. Each frame it
 * latches the pointer and key input gathered since the last frame and clamps the frame time. It
 * then dispatches numbered phases through handleEvent2, and afterwards services sound, a one-day
 * lockout countdown and volume polling. All game state lives in static fields shared by every
 * method. A state change is requested by setting busy and nextState, and the next frame fires
 * phase 3, swaps selectedIndex2 and fires phase 0. handleCoinScreen builds a scrollable list of
 * level slots from levelTable and reacts to drags, taps and flings on it, while setMenuPage and
 * setSubPage step short reveal sequences.
 */
import java.util.Date;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseCanvas implements GameListener {

    /**
     * Set once a state swap has happened so the enter phase (handleEvent2 0) runs in the same
     * frame and elapsedMs restarts.
     */
    private static boolean keyHeld = false;
    /**
     * Request flag for a state change; runFrame consumes it, moving nextState into selectedIndex2
     * and the old value into previousState.
     */
    private static boolean busy = false;
    private static int selectedIndex2 = -1;
    private static int previousState = -1;
    private static int nextState = -1;
    /**
     * Milliseconds since the current state was entered, summed from frameTime and masked to
     * 0..65535.
     */
    private static int elapsedMs = 0;
    /**
     * allowRepaint and allowUpdate can suppress handleEvent2 phase 0 or 3 for one frame only;
     * runFrame sets both back to true every frame.
     */
    private static boolean allowRepaint = true;
    private static boolean allowUpdate = true;
    /**
     * Number of frames to skip SoundPlayer.update; resume sets it back to 0.
     */
    private static int counter = 0;
    private static Sprite activeDialog2 = null;
    private static Sprite currentSprite = null;
    private static Sprite activeScreen = null;
    /**
     * statusText and lastError2 hold the two lines drawn on the error screen once paused2 is set.
     */
    private static String statusText = "noerror";
    private static String lastError2 = "noerror";
    private static boolean paused2;
    private static long elapsedTicks = 0L;
    /**
     * Time of the previous portrait frame, or -1 before the first; a gap of 3000 ms or more
     * replays the suspend and resume path.
     */
    private static long lastInputTime = -1L;
    private static long startTimeMs = System.currentTimeMillis();

    /**
     * True until the first portrait frame runs; the landscape branch sets it again so returning to
     * portrait cycles pause and resume.
     */
    private static boolean firstFrame = true;
    private static int frameCounter = 0;
    private static int pendingPhase = 0;
    private static int cursorRow = 0;
    private static boolean isSecondMode;
    private static int menuPage = -1;
    private static int frameCounter2 = -1;
    private static int subState = 0;
    private static boolean bonusActive = false;
    /**
     * Per-slot expanded flag and first cell index in frame 34; both are allocated on first entry
     * to the coin screen, sized to levelTable.length.
     */
    private static boolean[] slotUsed = null;
    private static int[] slotOffset = null;
    private static int slotHeight;
    private static int slotHeightAlt;
    private static boolean touchEnabled = true;
    private static int subPage = -1;
    /**
     * Scroll list backing the coin-screen slot rows; cursorBounds holds its viewport as x, y,
     * width, height.
     */
    private static ScrollList actionQueue = new ScrollList(0, 0, 0);
    private static int[] cursorBounds = new int[4];
    private static int cursorOriginX;
    private static int cursorOriginY;
    private static int selectedSlot = -1;
    static int selectedIndex = -1;
    private static int focusPrevItem;
    private static int levelIndex;
    /**
     * While actionRequested is set, retries grows by one per frame; startFinalStage runs on every
     * frame where retries equals 13.
     */
    private static boolean actionRequested;
    private static int retries;

    static boolean hasFocus;
    static int frameTick;
    private static int lastTapY;

    static MenuItem[] menuItems;
    static int scrollY;
    static int animIndex;
    static int mode;
    static int cameraLag;
    static int rowCount;
    static int flushSave;
    static Tile[][] grid;

    static int baseSpeed;
    static int gameLevel;
    static byte chunkShift;
    static int bottomY;
    static int cursorX;
    static int cursorY;
    static int[] boardHeights;
    static short[][][] blockData;
    static short[][] blockCells;

    static int cameraY;
    static boolean frozen;
    static final int MAX_RECORDS;
    static int cursorIndex;
    static int bonusPoints;
    static int colCount;
    static int cellSize;

    static final int FRAME_LIMIT;
    static int bonusPoints2;
    private static boolean exitRequested2;
    private static String playerName;

    static int shakeLength;
    static boolean rightHeld;
    private static int tierIndex;
    private static int timerA;
    private static int timerB;
    private static int timerC;
    private static int timerE;
    private static int menuLevel;
    private static boolean fullscreen;
    private static int failCount;
    private static int[][][] levelTable;
    private static int[] levelIndexes;
    private static int clickMask;
    private static int cancelKey;
    private static int keyFire;
    private static int keysNow;
    private static int pressX;
    private static int pressY;
    private static int currentX;
    private static int currentY;
    private static int lastPointerX;
    private static int lastPointerY;
    private static int dragDeltaX;
    private static int dragDeltaY;
    private static int keysPrevious;
    private static int keysLast;
    private static int touchX;
    private static int touchY;
    /**
     * Press and current pointer positions latched at frame start: clipX takes pressX, dragStartX
     * takes pressY, touchStartX takes currentX, dragX2 takes currentY.
     */
    private static int clipX;
    private static int dragStartX;
    private static int touchStartX;
    private static int dragX2;
    private static int cursorX4;
    private static int cursorY4;
    /**
     * Key bits pressed and released since the last frame; runFrame moves them into keyStateMask
     * and lastTapY and zeroes them, so each event is seen for exactly one frame.
     */
    private static int keysDown;
    private static int keysUp;
    private static int keyStateMask;
    private static long lastTapTime;
    private static int fontIndex;
    private static boolean pendingReport;
    private static int[][] actionTable;
    /**
     * Sound id queued for the next frame, or -1 for none.
     */
    private static int lastAction;
    private static int volumeLevel;
    private static int modeSelector;
    private static int trialStartOffset;
    private static int scoreCurrent;
    private static int scoreBest;
    private static short[][][] frameData;
    private static int[] boardBounds;
    private static boolean gameOver;
    /**
     * While nonzero, loadCashBalance is called each frame; on the frame it becomes 0, gameOver is
     * set.
     */
    private static long adCooldown;

    /**
     * Synchronized with resume so the two lifecycle paths never interleave; any exception is
     * swallowed so the callback never throws.
     */
    public final void start(boolean bl) {
        synchronized (this) {

            try {
                BaseCanvas.pauseCanvas();
                saveState();
                resetKeys();
                clearHighlights();
                // Fires event 4 only after input and highlights are cleared, so handlers see no
                // stale keys.
                handleEvent2(4, -1);
            } catch (Exception ignorable) {
            }

        }
    }

    public final void resume(boolean bl) {
        synchronized (this) {

            counter = 0;
            try {
                // counter was zeroed above, so SoundPlayer.update runs again on the next frame.
                super.resumeCanvas();
                resetKeys();
                clearHighlights();
                handleEvent2(5, -1);
            } catch (Exception ignorable) {
            }

        }
    }

    /**
     * Loads sprite spriteId from the pack opened at the start and closed before returning, then
     * attaches the int[] animation table read from dataId. The palette loop walks the set bits of
     * paletteMask from low to high, so with a mask of 0 its body never runs.
     */
    private static Sprite loadSprite(int spriteId, int dataId, boolean option) {
        BaseCanvas.openPack("/3");
        int paletteMask = 0;
        boolean buildImages = false;
        boolean freeData = false;
        boolean cache = false;
        int spriteMode = -1;
        int paletteOp = 0;
        int paletteSource = 0;
        BaseCanvas.log(new StringBuffer().append("<_LoadSprite> ").append(spriteId).append("; ").append(paletteMask)
                .append("; ").append(buildImages).append("; ").append(freeData).append("; ").append(
                        cache).append("; ").append(spriteMode).append("; ").append(paletteOp).append("; ")
                .append(paletteSource).append("; ").toString());
        Sprite sprite = new Sprite();
        sprite.load(BaseCanvas.readResource(spriteId), 0);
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
        // Sprite data is freed only when images were built from it.
        if (buildImages && freeData) {
            sprite.freeData(true);
        }
        sprite.setAnimations((int[]) BaseCanvas.readObject(dataId));
        // Mode 1 is set last and overrides any spriteMode applied earlier.
        sprite.setMode(1);
        // Must pair with openPack above, or the pack stays open for the next loader.
        BaseCanvas.closePack();
        return sprite;
    }

    /**
     * Shifts the current sprite into activeScreen and makes activeDialog2 current, restarting it
     * at animation 0; activeDialog2 keeps its reference.
     */
    private static void rotateDialogs() {
        activeScreen = currentSprite;
        (currentSprite = activeDialog2).setAnimation(0);
    }


    final void runFrame() {
        if (actionRequested) {
            retries++;
        }
        if (retries == 13) {
            startFinalStage();
        }
        // Only portrait orientation is supported
        if (((Displayable) this).getHeight() > ((Displayable) this).getWidth()) {
            long frameStart;
            // The first portrait frame, or the first after landscape, cycles pause and resume to
            // rebuild canvas state.
            if (firstFrame) {
                firstFrame = false;
                pauseCanvas();
                resumeCanvas();
            }
            elapsedTicks = System.currentTimeMillis();
            if (!paused2) {
                try {
                    try {
                        long now = System.currentTimeMillis();
                        // A long gap between frames means the application was suspended
                        if ((lastInputTime != -1L)
                                && (now - lastInputTime) >= 3000L) {
                            // Replays the same hide and resume path the platform would take after
                            // a real suspend.
                            hideNotify();
                            resume(true);
                        }
                        lastInputTime = now;
                        // Shifts key history: keysLast gets the previous frame's mask, and
                        // keysPrevious gets the current mask with the one-shot click and fire bits
                        // stripped, so those bits never count as held.
                        keysLast
                                = keysPrevious;
                        keysPrevious = keysNow;
                        keysPrevious
                                &= ~(clickMask | keyFire);
                        int pointerX = lastPointerX;
                        int pointerY = lastPointerY;
                        // Picks the per-frame pointer delta: the drag delta on a click, the
                        // movement since the last frame while cancelKey or keyFire is held
                        // (pointer 120 with touchX 100 gives 20), otherwise 0.
                        if (isFlagSet(clickMask)) {
                            cursorX4 = dragDeltaX;
                            cursorY4 = dragDeltaY;
                        } else if (isFlagSet(cancelKey | keyFire)) {
                            cursorX4 = pointerX - touchX;
                            cursorY4 = pointerY - touchY;
                        } else {
                            cursorX4 = 0;
                            cursorY4 = 0;
                        }
                        touchX = pointerX;
                        touchY = pointerY;
                        clipX = pressX;
                        dragStartX = pressY;
                        touchStartX = currentX;
                        dragX2 = currentY;
                        boolean hadKeys = keysDown != 0 || keysUp != 0;
                        keyStateMask = keysDown;
                        lastTapY = keysUp;
                        keysDown = 0;
                        keysUp = 0;
                        // Keep the frame time between the frame rate limit and 83 ms
                        if (BaseCanvas.frameTime > 83) {
                            BaseCanvas.frameTime = 83;
                        }
                        // With maxFps 30 the floor is 1000 / 30 = 33 ms in integer division, so
                        // frameTime ends within 33..83.
                        if (BaseCanvas.frameTime < 1000 / Config.maxFps) {
                            BaseCanvas.frameTime = 1000 / Config.maxFps;
                        }
                        if (adCooldown != 0L) {
                            loadCashBalance();
                            if (adCooldown == 0L) {
                                gameOver = true;
                            }
                        }
                        frameStart = System.currentTimeMillis();
                        elapsedMs += BaseCanvas.frameTime;
                        // Masking keeps the counter 16-bit: 65530 plus 30 wraps to 24.
                        elapsedMs &= 65535;
                        // The leave event for the old state fires before the swap, unless
                        // suppressed this frame.
                        if (busy) {
                            if (allowUpdate) {
                                handleEvent2(3, -1);
                            }
                            busy = false;
                            keyHeld = true;
                            previousState = selectedIndex2;
                            selectedIndex2 = nextState;
                            nextState = -1;
                        }
                        if (keyHeld) {
                            keyHeld = false;
                            elapsedMs = 0;
                            if (allowRepaint) {
                                handleEvent2(0, -1);
                            }
                        }
                        // Both suppression flags last only one frame.
                        allowRepaint = true;
                        allowUpdate = true;
                        startTimeMs = frameStart;
                        // Update and paint sit in separate try blocks, so a failure in update
                        // still lets the frame paint.
                        try {
                            handleEvent2(1, -1);
                        } catch (Exception ignorable) {
                        }
                        try {
                            handleEvent2(2, -1);
                            // Outside fullscreen, a black strip covers the left quarter of the
                            // screen after painting.
                            if (!fullscreen) {
                                BaseCanvas.graphics.setColor(0, 0, 0);
                                BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenWidth / 4, BaseCanvas.screenHeight);
                            }
                        } catch (Exception ignorable) {
                        }
                        if (counter <= 0) {
                            SoundPlayer.update();
                        } else {
                            counter--;
                        }
                        if (lastAction != -1) {
                            // Plays the queued sound once at the polled volume, with the third
                            // column of its actionTable row found through soundEntry.
                            SoundPlayer.play(0, lastAction, 1, volumeLevel, actionTable[soundEntry(lastAction)][2]);
                            lastAction = -1;
                        }
                        try {
                            // A 10 ms sleep gives other threads time on every frame.
                            Thread.sleep(10L);
                        } catch (Exception exception) {
                        }
                    } catch (OutOfMemoryError outofmemoryerror) {
                        // Any OutOfMemoryError or exception sets paused2, which stops all later
                        // updates; from then on the else branch draws the stored messages every
                        // frame.
                        paused2 = true;
                        statusText = "OutOfMemory!!! OutOfMemory!!!";
                        lastError2 = "OutOfMemory!!! OutOfMemory!!!";
                    }
                } catch (Exception exception) {
                    paused2 = true;
                    statusText = new StringBuffer().append("").append(exception.toString()).toString();
                    // getMessage may be null, and StringBuffer.append then adds the text null.
                    lastError2 = new StringBuffer().append("").append(exception.getMessage()).toString();
                }
            } else {
                BaseCanvas.graphics.setColor(0, 0, 0);
                BaseCanvas.graphics.fillRect(0, 0, BaseCanvas.screenHeight, BaseCanvas.screenWidth);
                BaseCanvas.graphics.setColor(255, 255, 255);
                // System face, plain style, small size; anchor 20 is TOP|LEFT.
                BaseCanvas.graphics.setFont(Font.getFont(0, 0, 8));
                BaseCanvas.graphics.drawString(statusText, 0, BaseCanvas.screenHeight / 2 - 70, 20);
                BaseCanvas.graphics.drawString(lastError2, 0, BaseCanvas.screenHeight / 2 - 35, 20);
            }
            // One-day countdown while the state value is 3
            exitRequested2 = failCount == 3;
            if (exitRequested2) {
                // Wall-clock time, compared against the start time stored in the record at
                // trialStartOffset.
                long nowTime = (long) (new Date()).getTime();
                long endTime
                        = getRecordTime(modeSelector, trialStartOffset) + 86400000L;
                long remaining = 0L;
                // A stored value of 0 means no countdown has started, so the current time is saved
                // and persisted; the time text is not updated on this frame.
                if (getRecordTime(modeSelector, trialStartOffset) == 0L) {
                    setRecordTime(trialStartOffset, nowTime);
                    saveRecords(modeSelector);
                } else {
                    // Clock was set back: restart the countdown
                    if (nowTime < endTime - 86400000L) {
                        endTime
                                = nowTime + 86400000L;
                        failCount = 3;
                        setRecordValue(188, failCount);
                        setRecordTime(trialStartOffset, nowTime);
                        saveRecords(modeSelector);
                    }
                    if (exitRequested2) {
                        // On expiry failCount drops to 0 and is persisted to record 188; remaining
                        // stays 0, so the text reads 00:00:00.
                        if (nowTime >= endTime) {
                            exitRequested2 = false;
                            failCount = 0;
                            setRecordValue(188, failCount);
                            saveRecords(modeSelector);
                        } else {
                            remaining = endTime - nowTime;
                        }
                        // Example: 3,725,000 ms remaining is 3725 s, which is 1 h, 2 min and 5 s,
                        // shown as 01:02:05.
                        int totalSeconds = (int) remaining / 1000;
                        int hours = totalSeconds / 3600;
                        int minutes = totalSeconds % 3600 / 60;
                        int seconds = totalSeconds % 60;
                        playerName
                                = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).append(
                                        ":").append(minutes < 10 ? "0" : "").append(minutes).append(":")
                                .append(seconds < 10 ? "0" : "").append(seconds).toString();
                    }
                }
            }
            // In state 17 a pending report starts on its own thread once more than 250 ms have
            // passed since lastTapTime, and only once per pendingReport.
            if (currentState() == 17) {
                long tapNow = System.currentTimeMillis();
                boolean reportDue = pendingReport && lastTapTime != -1L && tapNow - lastTapTime > 250L;
                if (reportDue) {
                    (new ReportTask(this)).start();
                    pendingReport = false;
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
                Graphics graphics = BaseCanvas.graphics;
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
            saveState();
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
    private static boolean isValidMode(int i) {
        return (i == 0 || i == 1 || i == 2 || i == 3 || i == 4);
    }

    private static void showMainMenu() {
        setCellFlag(12, 1, false);
    }

    /**
     * Page 0 fills the frame 21 text cells, page 1 restarts frameCounter2 and copies timerC into
     * menuLevel, and page 2 activates cells 15 and 17. menuPage records every page, including
     * values without a case.
     */
    private static void setMenuPage(int page) {
        switch (page) {
            case 0: {
                String string;
                if (isSecondMode) {
                    string = getString(789, 0);
                } else {
                    string = getString(0, 0);
                }
                String text = string;
                setCellText(21, 2, text, false);
                text = new StringBuffer().append("").append(getLocalized(findSlotIndex(timerA))).toString();
                setCellText(21, 3, text, false);
                text = new StringBuffer().append("x").append(findSlotIndex(tierIndex)).toString();
                setCellText(21, 6, text, false);
                // timerB is divided by 1000 before localizing, so 2500 shows as 2 with the " M"
                // suffix.
                text = new StringBuffer().append("").append(getLocalized(findSlotIndex(timerB) / 1000)).append(" M").toString();
                setCellText(21, 8, text, false);
                // Grouping uses fontIndex and a non-breaking space as separator.
                text = BaseCanvas.formatNumber(findSlotIndex(timerE), fontIndex, "\u00a0");
                if (isLeftPressed()) {
                    StringBuffer stringbuffer
                            = (new StringBuffer().append(text)).append("\\7");
                    text = (stringbuffer.append(getString(839, 0)).toString());
                }
                setCellText(21, 10, text, false);
                text = BaseCanvas.formatNumber(findSlotIndex(scoreCurrent), fontIndex, "\u00a0");
                setCellText(21, 13, text, false);
                break;
            }
            case 1: {
                frameCounter2 = 0;
                menuLevel = timerC;
                break;
            }
            case 2: {
                setCellActive(21, 15, true);
                setCellActive(21, 17, true);
                break;
            }
        }
        menuPage = page;
    }

    /**
     * Writes the best score into cell 7 of frame 20, then moves cell 10 just right of the centred
     * text. Example: cell x 40, width 100 and text width 30 give 40 + 50 + 15 + 25 = 130.
     */
    private static void updateBest() {
        String string = new StringBuffer().append("").append(findSlotIndex(scoreBest)).toString();
        setCellText(20, 7, string, false);
        short cellX = frameData[20][7][2];
        short cellWidth = frameData[20][7][5];
        int position = cellX + cellWidth / 2 + getTextWidth(20, 7) / 2 + 25;
        setCellValue(20, 10, 2, position);
    }

    /**
     * Handles coin-screen phases: 0 sets up the slot list, 2 processes one frame of input, 4 draws
     * the list and 5 dispatches button events. Phase 0 must run first, because it allocates
     * slotUsed and measures the row heights used later.
     */
    private static void handleCoinScreen(int phase, int eventId) {
        if (phase == 0) {
            focusPrevItem = clickMask;
            touchEnabled = true;
            if (slotUsed == null) {
                slotUsed = new boolean[levelTable.length];
                slotOffset = new int[levelTable.length];
            }
            // Every slot starts collapsed, so the list is built with eight-cell rows.
            for (int index = 0; index < slotUsed.length; index++) {
                slotUsed[index] = false;
            }
            clearHighlights();
            setSlotLocked(mapLevel(levelIndex), true);
            setSlotPinned(mapLevel(levelIndex), true);
            showOptionsMenu();
            setCellSelected(33, 10, false);
            // When in-app purchases are off, their cells are hidden or disabled.
            if (!isIapEnabled()) {
                setCellActive(33, 2, false);
                setCellActive(33, 13, false);
                setCellEnabled(33, 16, false);
            }
            // Cell 19 gives the row width and collapsed height, cell 20 the expanded height;
            // boardBounds is left holding cell 20's rect, which sets cursorOrigin below.
            getCellRect(boardBounds, 33, 19);
            int rowWidth = boardBounds[2] - boardBounds[0];
            slotHeight = boardBounds[3] - boardBounds[1];
            getCellRect(boardBounds, 33, 20);
            slotHeightAlt = boardBounds[3] - boardBounds[1];
            actionQueue.reset();
            actionQueue.setColumns(1);
            actionQueue.setScrollMode(0);
            actionQueue.setViewWidth(frameData[33][17][7]);
            actionQueue.setViewHeight(frameData[33][17][8]);
            int length = levelTable.length;
            actionQueue.setItemCount(length);
            int itemCount = length;
            // Strides are one pixel larger than row widths and heights, leaving a one-pixel gap
            // between items.
            actionQueue.setColumnStride(rowWidth + 1);
            actionQueue.setDefaultStride(slotHeight + 1);
            actionQueue.setColumnWidth(rowWidth);
            actionQueue.setDefaultHeight(frameData[33][17][9] + slotHeight);
            drawSlotDetailsRows(itemCount);
            actionQueue.setScrollEnabled(true);
            actionQueue.setWrapEnabled(false);
            cursorOriginX = boardBounds[0];
            cursorOriginY = boardBounds[1];
            // Viewport position is the cell's base x and y (indexes 2 and 3) plus offsets (5 and
            // 6); its size comes from indexes 7 and 8.
            cursorBounds[0] = frameData[33][17][2] + frameData[33][17][5];
            cursorBounds[1] = frameData[33][17][3] + frameData[33][17][6];
            cursorBounds[2] = frameData[33][17][7];
            cursorBounds[3] = frameData[33][17][8];
            // The second reset returns the scroll to the top after layout.
            actionQueue.reset();
            selectedSlot = -1;
            setSubPage(0);
            // The cooldown cell is enabled only while adCooldown is positive.
            setCellEnabled(33, 23, adCooldown > 0L);
            int readyCount = countReadyItems();
            // The claim button and its count badge show only when at least one item is ready and
            // no bonus is active.
            setCellEnabled(33, 21, readyCount > 0 && !bonusActive);
            setCellFlag(33, 22, readyCount > 0 && !bonusActive);
            String string = new StringBuffer().append("").append(readyCount).toString();
            setCellText(33, 22, string, false);
            setCellActive(33, 10, !bonusActive);
            setCellActive(33, 12, !bonusActive);
        }
        if (phase == 2) {
            // Disables the cooldown cell on the frame the cooldown runs out while the screen is
            // open.
            if (adCooldown == 0L && isCellEnabled(33, 23)) {
                setCellEnabled(33, 23, false);
            }
            // Each timed page lasts 30 frames; setSubPage(1) restarts frameCounter2, so page 2
            // follows 30 frames after page 1 begins.
            switch (subPage) {
                case 0: {
                    if (++frameCounter2 >= 30) {
                        setSubPage(1);
                    }
                    break;
                }
                case 1: {
                    if (++frameCounter2 >= 30) {
                        setSubPage(2);
                    }
                    break;
                }
            }
            actionQueue.update();
            // Pointer input only counts inside the list viewport.
            if (isInside(touchX, touchY, cursorBounds)) {
                if (isFlagSet(cancelKey)) {
                    actionQueue.drag(cursorX4, cursorY4);
                    // Vertical travel since the press, from dragStartX (press y) to dragX2
                    // (current y).
                    int dragDistance = dragX2 - dragStartX;
                    if (dragDistance < 0) {
                        dragDistance = -dragDistance;
                    }
                    // A longer drag disables item selection
                    if (dragDistance > 20) {
                        touchEnabled = false;
                    }
                }
                if (isFlagSet(clickMask)) {
                    touchEnabled = true;
                }
                if (!touchEnabled) {
                    // While a drag has disabled selection, handleAction gets item 0 with
                    // coordinates 10000, 10000 instead of a hit item.
                    handleAction(0, 10000, 10000, keyFire);
                } else {
                    if (isFlagSet(cancelKey | clickMask)) {
                        int moveY = cursorY4;
                        if (moveY < 0) {
                            moveY = -moveY;
                        }
                        // A press that began as a click and then moves more than 2 px vertically
                        // queues event 42 once; switching focusPrevItem to cancelKey stops it
                        // repeating until the next click.
                        if (isFlagSet(cancelKey) && focusPrevItem == clickMask && moveY > 2) {
                            enqueue(42, false);
                            focusPrevItem = cancelKey;
                        } else if (isFlagSet(clickMask)) {
                            focusPrevItem = clickMask;
                        }
                        int item;
                        // Coordinates are made relative to the list origin; a negative result
                        // means no item under the pointer.
                        if ((item = actionQueue
                                .itemAt(touchX - cursorOriginX, touchY - cursorOriginY)) >= 0) {
                            selectedSlot = item;
                            handleAction(item, 0, 0, keyFire);
                        }
                    }
                    if (isKeyStateSet(keyFire)) {
                        // On keyFire the list flings with the last frame's delta and factor 4, and
                        // the item under the pointer is activated and then deselected.
                        actionQueue.fling(cursorX4, cursorY4, 4);
                        int item;
                        if ((item = actionQueue
                                .itemAt(touchX - cursorOriginX, touchY - cursorOriginY)) >= 0) {
                            handleAction(item, 0, 0, keyFire);
                            actionQueue.clearSelection();
                            selectedSlot = -1;
                        }
                    }
                }
            }
            // Recomputed every frame because items can become ready while the screen is open.
            int readyCount = countReadyItems();
            setCellEnabled(33, 21, readyCount > 0 && !bonusActive);
            setCellFlag(33, 22, readyCount > 0 && !bonusActive);
            String string = new StringBuffer().append("").append(readyCount).toString();
            setCellText(33, 22, string, false);
        }
        if (phase == 4) {
            // Draws the panel, then frame 34 shifted by the scroll offsets, restores the clip, and
            // draws a 7 px scroll bar along the viewport's right edge.
            drawPanelBox(cursorBounds[0], cursorBounds[1], cursorBounds[2], cursorBounds[3]);
            drawSlotFrame(34, actionQueue.getScrollX(), actionQueue.getScrollY());
            restoreClip();
            actionQueue.drawScrollBar(BaseCanvas.graphics, -1893984752, cursorBounds[0] + cursorBounds[2] - 1, cursorBounds[1], 7, cursorBounds[3], cursorBounds[3]);
        }
        if (phase == 5) {
            // Each button closes slot 36 and queues event 9; some also switch the menu mode or
            // update cell 16.
            switch (eventId) {
                case 9: {
                    showOptionsMenu2();
                    break;
                }
                case 2: {
                    setSlotEnabled(36, false, false, 0);
                    setCellEnabled2(16, false, false);
                    enqueue(9, false);
                    break;
                }
                case 11: {
                    setMenuMode(12);
                    setSlotEnabled(36, false, false, 0);
                    enqueue(9, false);
                    break;
                }
                case 12: {
                    setMenuMode(17);
                    setSlotEnabled(36, false, false, 0);
                    enqueue(9, false);
                    break;
                }
                case 13: {
                    enqueue(9, false);
                    setSlotEnabled(36, false, false, 0);
                    setCellEnabled2(16, false, true);
                    break;
                }
                case 14: {
                    enqueue(9, false);
                    setSlotEnabled(36, false, false, 0);
                    setCellEnabled2(16, false, isAltMode());
                    break;
                }
            }
        }
    }

    /**
     * Page 0 sets the heading text, page 1 restarts frameCounter2 and page 2 activates cell 9;
     * subPage records every value.
     */
    private static void setSubPage(int page) {
        switch (page) {
            case 0: {
                String string = getString(115, 0);
                setCellText(33, 8, string, false);
                break;
            }
            case 1: {
                frameCounter2 = 0;
                break;
            }
            case 2: {
                setCellActive(33, 9, true);
                break;
            }
        }
        subPage = page;
    }

    /**
     * First pass stores each slot's first cell index as a running sum, e.g. flags false, true,
     * false give offsets 0, 8, 17 and 25 cells in total. The second pass copies template 36 or 35
     * cells into frame 34 at the list item's position and sets that row's stride and height.
     */
    private static void drawSlotDetailsRows(int count) {
        // Expanded slots use nine cells, collapsed ones eight
        int offset = 0;
        for (int slot = 0; slot < slotUsed.length; slot++) {
            slotOffset[slot] = offset;
            offset += slotUsed[slot] ? 9 : 8;
        }
        setMenuMode2(34);
        setCellCount(34, offset);
        int cellBase = 0;
        for (int slot = 0; slot < count; slot++) {
            int template = slotUsed[slot] ? 36 : 35;
            int cellCount = slotUsed[slot] ? 9 : 8;
            for (int cell = 0; cell < cellCount; cell++) {
                // Template cell positions (indexes 2 and 3) are offset by the item's position in
                // the list.
                setSlotType(template, 34, cell, cellBase + cell, 1);
                if (slotUsed[slot]) {
                    actionQueue.setRowStride(slot, slotHeightAlt + 1);
                    actionQueue.setRowHeight(slot, frameData[33][17][9] + slotHeightAlt);
                } else {
                    actionQueue.setRowStride(slot, slotHeight + 1);
                    actionQueue.setRowHeight(slot, frameData[33][17][9] + slotHeight);
                }
                short cellX = frameData[template][cell][2];
                short cellY = frameData[template][cell][3];
                setCellValue(34, cellBase + cell, 2, cellX + actionQueue.getItemX(slot, false));
                setCellValue(34, cellBase + cell, 3, cellY + actionQueue.getItemY(slot, false));
            }
            drawSlotRow(slot);
            // cellBase advances the same way as the offsets above, so it always equals
            // slotOffset[slot].
            cellBase += slotUsed[slot] ? 9 : 8;
        }
    }

    /**
     * Expanded rows place each cell one index later than collapsed rows and add a description cell
     * at offset 8. The last stage hides the cost cells and shows label string 142; otherwise the
     * cost comes from the next level's row in levelTable, column 1 in alt mode and 0 otherwise.
     */
    private static void drawSlotRow(int slot) {
        int offset = slotOffset[slot];
        String string;
        if (slotUsed[slot]) {
            setCellValue(34, offset + 4, 6, slot);
            string = getString(slot + 6, 0);
            setCellText(34, offset + 2, string, false);
            // Description id is 16 + slot * (levelTable[0].length + 1) + level + 1; with row
            // length 5, slot 2 and level 1 that is 16 + 12 + 2 = 30.
            string = getString(16 + slot * (levelTable[0].length + 1) + levelIndexes[slot] + 1, 0);
            setCellText(34, offset + 8, string, false);
            if (isLastStage(slot)) {
                setCellFlag(34, offset + 7, false);
                setCellEnabled(34, offset + 6, false);
                setCellSelected(34, offset + 5, false);
                string = getString(142, 0);
                setCellLabel(34, offset + 5, string);
            } else {
                setCellFlag(34, offset + 7, true);
                setCellEnabled(34, offset + 6, true);
                string = new StringBuffer().append("").append(getLocalized(levelTable[slot][levelIndexes[slot] + 1][isAltMode() ? 1 : 0])).toString();
                setCellText(34, offset + 7, string, false);
                setCellSelected(34, offset + 5, true);
            }
            // The icon value is 11 + level + 1, so level 0 shows 12.
            setCellValue(34, offset + 3, 6, 11 + levelIndexes[slot] + 1);
        } else {
            setCellValue(34, offset + 3, 6, slot);
            string = getString(slot + 6, 0);
            setCellText(34, offset + 1, string, false);
            if (isLastStage(slot)) {
                setCellFlag(34, offset + 6, false);
                setCellEnabled(34, offset + 5, false);
                setCellSelected(34, offset + 4, false);
                string = getString(142, 0);
                setCellLabel(34, offset + 4, string);
            } else {
                setCellFlag(34, offset + 6, true);
                setCellEnabled(34, offset + 5, true);
                string = new StringBuffer().append("").append(getLocalized(levelTable[slot][levelIndexes[slot] + 1][isAltMode() ? 1 : 0])).toString();
                setCellText(34, offset + 6, string, false);
                setCellSelected(34, offset + 4, true);
            }
            setCellValue(34, offset + 2, 6, 11 + levelIndexes[slot] + 1);
        }
    }

}
