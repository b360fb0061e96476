/*
 * Drives a results screen, layout 23: each frame it drains per-slot point counts into a tier
 * progress bar, raises the tier when a threshold is hit, and slides slot panels on and off the
 * screen. updateStage receives numbered events for setup, per-frame update, drawing and choices,
 * and runs a phase machine whose current phase is kept in phase4 and changed only through
 * setPhase. Shared static fields (slots, slotOrder, activeSlot, slotTimer, cursorX2) carry state
 * between the update, entry and draw helpers. updateResultScreen handles a second menu screen
 * built from the same slot and cell helpers.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every method here works on one shared set of screen fields rather than
 * on an instance.
 */
public final class GameConfig extends BaseCanvas implements CanvasHandler {
    private static boolean paused2 = true;
    private static String errorText = "noerror";
    private static boolean paused3;
    private static boolean pendingExit = false;
    private static boolean alternateLayout = false;
    /**
     * Starts at -1, so the wait in phase 0 lasts 31 updates before it reaches 30.
     */
    private static int frameCounter2 = -1;
    private static boolean exitRequested = false;
    private static int stageProgress;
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
    private static int[] cursorRect = {0, 0, 0, 0};
    private static int animOffset = 0;
    private static int iconX1 = 0;
    private static int iconY1 = 0;
    private static int iconX2 = 0;
    private static int iconY2 = 0;
    private static int cursorX2 = 0;
    private static int cursorY2 = 0;
    private static int slideTarget = 0;
    /**
     * Uses -1 as the value for no selection.
     */
    static int selectedIndex = -1;
    private static String[] slotTexts = {"", ""};
    /**
     * Column 0 of each row is compared with the item id in the matching slots row to decide
     * whether that slot is counted.
     */
    private static int[][] buttonBindings = {{-1, 0}, {-1, 0}, {-1, 0}};
    /**
     * Each row is one slot: [0] item id, with -1 meaning empty; [1] an encoded level read through
     * decodeField; [2] the points still to drain into the bar; [3] a pending count that forces the
     * slot to be shown.
     */
    private static int[][] slots = {{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
    private static int activeSlot = -1;
    private static int slotTimer = 0;
    /**
     * Maps display positions to slots rows; collectSlots writes it, and it must have room for
     * three entries.
     */
    private static int[] slotOrder;
    private static int slotCount;
    private static int trioCount;
    private static int lastCounter;
    private static int phase4;
    /**
     * Holds the encoded value of the slot locked and pinned at setup, which findSlotIndex turns
     * into a slot index.
     */
    private static int levelIndex;
    private static int[] animStates;
    private static int[][] animValues;
    private static int[][] itemRects;
    private static String currentTitle;
    private static String currentText;
    static boolean hasFocus;
    static Renderer[] menuItems;
    static int scrollY;
    static int cameraLag;
    static int elapsedTime;
    static byte chunkShift;
    static boolean paused;
    static int cameraX;
    static int cameraY;
    static int columnIndex;
    static int cursorIndex;
    static int colCount;
    static int cellSize;
    static boolean dragging;
    static int afterDelay;
    static int flashTimer;
    static int bottomY2;
    static int energy;
    static int shakeLength;
    static boolean blinking;
    static int attemptCount;
    static boolean autoPlay;
    static boolean abortRequested;
    /**
     * Stored encoded through encodeField and always read back through decodeField; its decoded
     * value is the multiplier drawn as "x" followed by the number.
     */
    private static int tierIndex;
    private static int timerA;
    public static int bestScore;
    public static int bestLevel;
    public static int coinCount;
    public static int lifeCount;
    public static boolean debugMode;
    static boolean endingReached;
    static boolean fadeOut;
    static boolean musicOn;
    static boolean confirmed;
    static RenderBase[] sprites;
    static ScanlineRenderer[] animSprites;
    static int[][] buttonRegions;
    private static int[][] checkpoints;
    /**
     * Each row begins with the stageProgress value at which that tier is reached; the last row is
     * the top tier, and the bar is full there.
     */
    private static int[][] levelTable2;
    private static int keyFire;
    private static int tierProgress;
    private static int tierTotal;
    private static int tierCurrent;
    private static int tierRemainder;
    private static int tierSpan;
    /**
     * Indexed as screen, then cell, with elements 2 and 3 used as that cell's x and y.
     */
    private static short[][][] layoutData;
    static int activeCount;

    // event 0 sets the stage screen up, 2 updates it, 4 draws it, 5 handles a choice, 6 starts its slide-out
    private static void updateStage(int event, int arg) {
        // Setup resets the slot highlights, marks the current level's slot, and copies the saved
        // tier values into the counters the update phases change. lastCounter is seeded here so
        // the first frame does not play the tier-change sound.
        if (event == 0) {
            flushSave();
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            lastCounter = decodeField(tierIndex);
            refreshTierLabel();
            setCellText(23, 31, "", false);
            tierTotal = tierProgress;
            stageProgress = tierRemainder;
            iconX1 = layoutData[23][35][2];
            iconY1 = layoutData[23][35][3];
            iconX2 = layoutData[23][34][2];
            iconY2 = layoutData[23][34][3];
            boardX = layoutData[23][32][2];
            boardY = layoutData[23][32][3];
            // The bounds of frame 34 placed at the board origin give the bar's full pixel length;
            // for example, a right edge of 180 with boardX 60 makes progressTotal 120.
            sprites[2].getFrameBounds(cursorRect, 34, boardX, boardY, 0, false);
            baseX = boardX;
            progressDelta = 0;
            progressTotal = cursorRect[2] - boardX;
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
                setPhase(5);
            } else {
                setPhase(0);
            }
            setCellProperty(23, 11, 5, 11 + attemptCount);
            if (pendingExit) {
                setCellFlag(23, 5, true);
            }
        }
        if (event == 6) {
            // Sets a vertical offset of 800 that the update halves each frame: 800, 400, 200 and
            // so on down to 1, then 0 after ten frames. During that time the phase machine does
            // not advance.
            animStates[27] = 1;
            animValues[27][1] = 800;
        }
        if (event == 2) {
            switch (animStates[27]) {
                case 0:
                    {
                        switch (phase4) {
                            case 0:
                                // After the wait the machine counts if any slot qualified, and
                                // finishes otherwise.
                                if (++frameCounter2 >= 30) {
                                    if (slotCount > 0) {
                                        setPhase(1);
                                        break;
                                    }
                                    setPhase(5);
                                }
                                break;
                            case 1:
                                // slotTimer gathers real frame time, and each whole 100 ms moves
                                // one point from the active slot into the bar. For example,
                                // slotTimer at 30 plus a 250 ms frame moves two points and leaves
                                // 80 for the next frame.
                                slotTimer += BaseCanvas.frameTime;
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
                                if (tierCurrent < levelTable2.length - 1 && stageProgress == levelTable2[tierCurrent + 1][0]) {
                                    setPhase(2);
                                    break;
                                }
                                if (slots[slotOrder[activeSlot]][2] == 0) {
                                    // A lone slot finishes in place without sliding; activeSlot
                                    // moves past it before the finish phase.
                                    if (activeSlot == 0 && slotCount == 1) {
                                        activeSlot++;
                                        setPhase(5);
                                        break;
                                    }
                                    setPhase(3);
                                }
                                break;
                            case 2:
                                refreshTierLabel();
                                setCellText(23, 37, "x" + decodeField(tierIndex), false);
                                setPhase(1);
                                break;
                            case 3:
                                slotTimer += BaseCanvas.frameTime;
                                // The panel moves one pixel per 4 ms from slideTarget toward 0.
                                // With slideTarget 120 it arrives after 480 ms, and trioCount then
                                // times a 500 ms hold before the next slot starts.
                                if ((cursorX2 = slideTarget - slotTimer / 4) <= 0) {
                                    cursorX2 = 0;
                                    trioCount += BaseCanvas.frameTime;
                                }
                                if (trioCount >= 500) {
                                    setSlotCellsVisible(activeSlot, true);
                                    if (++activeSlot < slotCount) {
                                        setPhase(1);
                                        break;
                                    }
                                    setPhase(5);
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
                        animateLayout(23, BaseCanvas.frameTime);
                        // The tier-change sound plays on the frame that the decoded multiplier
                        // differs from the last value seen.
                        if (decodeField(tierIndex) != lastCounter) {
                            playSound(36, false);
                        }
                        lastCounter = decodeField(tierIndex);
                        break;
                    }
                case 1:
                    animValues[27][1] /= 2;
                    if (animValues[27][1] == 0) {
                        animStates[27] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        if (event == 4) {
            // animValues[27][0] adds to the horizontal slide, so slot 0 moves by +offset, slot 1
            // by -offset and slot 2 stays fixed.
            int offset = cursorX2 + animValues[27][0];
            if (phase4 == 1) {
                drawLayoutCell(23, 39);
                if (activeSlot == 0) {
                    drawSlotCells(activeSlot, offset, 0);
                } else if (activeSlot == 1) {
                    drawSlotCells(activeSlot, -offset, 0);
                } else {
                    drawSlotCells(activeSlot, 0, 0);
                }
                // Each branch restores a full-screen clip so that the progress bar code below
                // starts from a known clip.
                BaseCanvas.setClip(BaseCanvas.graphics, 0, 0, ScreenSize.width, ScreenSize.height, true);
            } else if (phase4 == 3) {
                drawLayoutCell(23, 39);
                if (activeSlot == 0) {
                    drawSlotCells(activeSlot, offset, 0);
                } else if (activeSlot == 1) {
                    drawSlotCells(activeSlot, -offset, 0);
                } else {
                    drawSlotCells(activeSlot, 0, 0);
                }
                BaseCanvas.setClip(BaseCanvas.graphics, 0, 0, ScreenSize.width, ScreenSize.height, true);
            } else if (phase4 == 4) {
                drawLayoutCell(23, 39);
                for (int slot = activeSlot; slot < 3; slot++) {
                    drawSlotCells(slotOrder[slot], offset, cursorY2);
                }
                BaseCanvas.setClip(BaseCanvas.graphics, 0, 0, ScreenSize.width, ScreenSize.height, true);
            } else if (phase4 == 5 && slotCount == 1) {
                drawSlotCells(0, offset, 0);
            }
            int slideY = animValues[27][1];
            // The filled length scales with progress within the tier; Math.max keeps a zero
            // tierSpan from dividing by zero. For example, a length of 120 with progress 3 of 12
            // gives 30 pixels.
            progressDelta = progressTotal * stageProgress / Math.max(1, tierSpan);
            progressEnd = baseX + progressDelta;
            // On the last tier the bar is drawn full whatever the progress count is.
            if (tierCurrent == levelTable2.length - 1) {
                progressEnd = baseX + progressTotal;
            }
            animOffset = 0;
            sprites[2].setTransform(0);
            // the progress bar is clipped to its filled width
            BaseCanvas.setClip(BaseCanvas.graphics, 0, 0, progressEnd, ScreenSize.height, true);
            sprites[2].drawFrame(BaseCanvas.graphics, 34, boardX, boardY + slideY, 0);
            BaseCanvas.setClip(BaseCanvas.graphics, 0, 0, ScreenSize.width, ScreenSize.height, true);
            sprites[2].setTransform(0);
            sprites[2].drawFrame(BaseCanvas.graphics, 94, iconX1, iconY1 + slideY, 0);
            sprites[2].drawFrame(BaseCanvas.graphics, 95, iconX2, iconY2 + slideY, 0);
            drawCellText("x" + decodeField(tierIndex), 23, 37, 0, slideY);
            refreshTierLabel();
            setCellText(23, 38, getText(226 + tierCurrent, 0), false);
            // The top tier shows a fixed text in place of the count and does not show the next
            // multiplier.
            if (tierCurrent == levelTable2.length - 1) {
                drawCellText(getText(142, 0), 23, 33, 0, slideY);
            } else {
                drawCellText("" + stageProgress + "/" + tierSpan, 23, 33, 0, slideY);
                drawCellText("x" + (decodeField(tierIndex) + 1), 23, 36, 0, slideY);
            }
            if (progressDelta == progressTotal) {
                flushSave();
                playSound(36, false);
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
                    showScreen(20, true, false, 0);
                    showScreen(27, false, false, 0);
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
        slotTimer += BaseCanvas.frameTime;
        if ((cursorX2 = slideTarget - slotTimer / 4) <= 0) {
            cursorX2 = 0;
            for (int slot = activeSlot; slot < 3; slot++) {
                setSlotCellsVisible(slot, true);
            }
            collectSlots();
            if (activeSlot >= 0) {
                setPhase(1);
                return;
            }
            setPhase(5);
        }
    }

    private static void updateFinish() {
        // The screen stays until 1500 ms have passed or fire is pressed. While pendingExit is set
        // the fire key is ignored, so only the timer can end it.
        if ((slotTimer += BaseCanvas.frameTime) < 1500 && (!isKeyPressed(keyFire) || pendingExit)) {
            // After 900 ms the panels are hidden and the game state is switched early, without
            // waiting for the full 1500 ms.
            if (slotTimer >= 900) {
                for (int i = 0; i < 3; i++) {
                    setSlotCellsVisible(i, false);
                }
                clearEntries();
                rebuildEntries();
                setGameState(10);
            }
            return;
        }
        // An exit request leaves for screens 20 and 27 in place of changing the game state.
        if (exitRequested) {
            exitRequested = false;
            showScreen(20, true, false, 0);
            showScreen(27, false, false, 0);
            return;
        }
        for (int i = 0; i < 3; i++) {
            setSlotCellsVisible(i, false);
        }
        clearEntries();
        rebuildEntries();
        refreshSlotCells();
        setGameState(10);
    }

    /**
     * Prepares a slot for counting: its panel starts offset by slideTarget, earlier slots are
     * revealed and this one and later ones are hidden. Two checkpoint values for the slot's item
     * replace the '#' markers in text 242 plus the item id.
     */
    private static void enterCountState() {
        slotTimer = 0;
        cursorX2 = slideTarget;
        if (!pendingExit) {
            playSound(35, false);
        }
        for (int i = 0; i < activeSlot; i++) {
            setSlotCellsVisible(i, true);
        }
        for (int slot = activeSlot; slot < slotCount; slot++) {
            setSlotCellsVisible(slot, false);
        }
        slotTexts[0] = "" + formatNumber(checkpoints[slots[slotOrder[activeSlot]][0]][1]);
        slotTexts[1] = "" + formatNumber(checkpoints[slots[slotOrder[activeSlot]][0]][3]);
        setCellText(23, 31, formatText(getText(242 + slots[slotOrder[activeSlot]][0], 0), slotTexts, '#'), false);
        // A lone slot gets an extra sound because it will finish without a slide.
        if (activeSlot == 0 && slotCount == 1) {
            playSound(41, false);
        }
    }

    /**
     * Resets the slide to its full distance and hides every panel from the active one to the end,
     * ready for updateSweep to bring them in together.
     */
    private static void enterSweepState() {
        slotTimer = 0;
        cursorX2 = slideTarget;
        cursorY2 = 0;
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
            refreshTierLabel();
            tierIndex = encodeField(computeTier());
        }
        if (tierCurrent == levelTable2.length - 1) {
            setCellText(23, 31, getText(812, 0), false);
        }
    }

    // phase 0 waits, 1 counts a slot's points, 2 raises the tier, 3 slides one slot away, 4 slides all away, 5 finishes
    private static void setPhase(int phase) {
        // Entry actions run before phase4 is assigned, so any helper called here still sees the
        // previous phase in phase4.
        switch (phase) {
            case 0:
                setCellText(23, 3, "" + formatNumber(decodeField(timerA)), false);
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
                cursorX2 = slideTarget;
                cursorY2 = 0;
                setSlotCellsVisible(activeSlot, false);
                // Entering the slide hides the active panel first; phase 3 reveals it again after
                // the hold.
                playSound(32, false);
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
        phase4 = phase;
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
            refreshTierLabel();
        }
        setCellText(23, 38, getText(226 + tierCurrent, 0), false);
        setCellText(23, 33, "" + tierRemainder + "/" + tierSpan, false);
        for (int i = 0; i < 3; i++) {
            boolean shown;
            if (i < slotCount && slots[slotOrder[i]][0] >= 0) {
                // A slot counts as active if its item is unlocked at its decoded level, is owned,
                // or has a pending count; cells 13 and 18 are shown only when it is active or
                // highlighted.
                boolean active = isUnlocked(slots[slotOrder[i]][0], decodeField(slots[slotOrder[i]][1])) || isOwned(slots[slotOrder[i]][0]) || slots[slotOrder[i]][3] > 0;
                boolean highlighted = isHighlighted(slots[slotOrder[i]][0]);
                setCellVisible(23, 13 + i * 6, active || highlighted);
                setCellVisible(23, 14 + i * 6, true);
                setCellProperty(23, 14 + i * 6, 5, getItemIcon(slots[slotOrder[i]][0]));
                setCellProperty(23, 14 + i * 6, 6, getItemColor(slots[slotOrder[i]][0]));
                setCellVisible(23, 15 + i * 6, true);
                setCellVisible(23, 16 + i * 6, true);
                setCellText(23, 17 + i * 6, "" + checkpoints[slots[slotOrder[i]][0]][7], false);
                shown = active || highlighted;
            } else {
                setCellVisible(23, 13 + i * 6, false);
                setCellVisible(23, 14 + i * 6, false);
                setCellVisible(23, 15 + i * 6, false);
                setCellVisible(23, 16 + i * 6, false);
                setCellText(23, 17 + i * 6, "", false);
                shown = false;
            }
            setCellVisible(23, 18 + i * 6, shown);
        }
    }

    /**
     * Does nothing when the index is -1 or when the mapped slot or its item is -1. The count cell
     * 17 is switched with setCellActive, while the others use setCellVisible.
     */
    private static void setSlotCellsVisible(int index, boolean visible) {
        if (index != -1 && slotOrder[index] != -1 && slots[slotOrder[index]][0] != -1) {
            boolean active = isUnlocked(slots[slotOrder[index]][0], decodeField(slots[slotOrder[index]][1])) || isOwned(slots[slotOrder[index]][0]) || slots[index][3] > 0;
            boolean highlighted = isHighlighted(slots[index][0]);
            setCellVisible(23, 13 + index * 6, visible && (active || highlighted));
            setCellVisible(23, 14 + index * 6, visible);
            setCellVisible(23, 15 + index * 6, visible);
            setCellVisible(23, 16 + index * 6, visible);
            setCellActive(23, 17 + index * 6, visible);
            setCellVisible(23, 18 + index * 6, visible && (active || highlighted));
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
        boolean active = isUnlocked(slots[slotOrder[index]][0], decodeField(slots[slotOrder[index]][1])) || isOwned(slots[slotOrder[index]][0]) || slots[slotOrder[index]][3] > 0;
        boolean highlighted = isHighlighted(slots[slotOrder[index]][0]);
        if (active || highlighted) {
            drawCellAt(23, 13 + index * 6, dx, dy);
        }
        drawCellAt(23, 14 + index * 6, dx, dy);
        drawCellAt(23, 15 + index * 6, dx, dy);
        drawCellAt(23, 16 + index * 6, dx, dy);
        if (phase4 != 3 && phase4 != 5) {
            drawCellText("" + slots[slotOrder[activeSlot]][2], 23, 17 + index * 6, dx, dy);
        } else {
            drawCellText("0", 23, 17 + index * 6, dx, dy);
        }
        if (active || highlighted) {
            drawCellAt(23, 18 + index * 6, dx, dy);
        }
    }

    /**
     * Event 0 sets up the menu from the saved slots, 3 updates them, 5 handles a choice, 6 refills
     * the text cells and 1 leaves for screen 5.
     */
    private static void updateResultScreen(int event, int arg) {
        if (event == 0) {
            resetMenu();
            setSlotLocked(findSlotIndex(levelIndex), true);
            loadSlots();
            // alternateLayout puts the title on screen 6 in place of screen 5. It is cleared at
            // once, so it applies to one entry only.
            if (alternateLayout) {
                setCellText(6, 7, currentTitle, false);
                setCellActive(6, 7, true);
                setCellActive(6, 5, false);
                alternateLayout = false;
            } else {
                setCellText(5, 4, currentTitle, false);
                setCellActive(5, 6, false);
                setCellActive(5, 4, true);
            }
        }
        if (event == 3) {
            updateSlots();
        }
        if (event == 5) {
            switch (arg) {
                case 2:
                    playSound(9, false);
                    showScreen(4, true, false, 0);
                    break;
                case 3:
                case 4:
                    // Choice 4 plays its own sound. Choice 3 plays a different one when the first
                    // item rect's third value is 12.
                    if (arg == 4) {
                        playSound(2, false);
                    } else if (itemRects[0][2] == 12) {
                        playSound(3, false);
                    } else {
                        playSound(9, false);
                    }
                    applySlotResult();
                    // The result is committed only when that value is not negative; choice 3
                    // commits to index 0 and choice 4 to index 1.
                    if (itemRects[0][2] >= 0) {
                        commitSlot(arg == 3 ? 0 : 1);
                    }
                    saveSlots();
                    refreshMenu();
                    break;
                default:
                    break;
            }
            // Any non-negative choice refreshes the menu here, so choices 3 and 4 refresh it
            // twice.
            if (arg >= 0) {
                refreshMenu();
            }
        }
        if (event == 6) {
            setCellText(6, 5, currentTitle, false);
            setCellText(6, 6, currentText, false);
            animStates[5] = 0;
        }
        if (event == 1) {
            showScreen(5, false, false, 0);
            setSlotLocked(5, false);
        }
    }
}
