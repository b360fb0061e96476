/*
 * Drives several menu screens through update methods that take a state code: 0 builds the screen,
 * 2 ticks it every frame, 4 draws it and 5 handles the key of a chosen cell. Positions and sizes
 * come from the shared layoutData table, indexed as layer, cell, field. The list screens copy a
 * template of cells once per entry and move each copy by the item position that a Layer scroller
 * gives: cursorPoint serves layer 43 and anchorPoint serves layer 47. All state lives in static
 * fields shared by these methods, so a screen's state 0 build must run before its tick, draw and
 * key handling use the scroller, clip rectangle and counters it sets.
 */
import javax.microedition.midlet.MIDlet;

public final class GameConfig extends RenderUtil implements FrameBounds {
    private static int counter = 0;
    private static RenderBase activeDialog2 = null;
    private static boolean paused2;
    private static long elapsedTicks = 0L;
    private static boolean paused3 = false;
    private static int cursorRow = 0;
    /**
     * Frame counter for the timed sub-states of updateScreen; setSubState(1) resets it to 0, and
     * sub-state 0 counts on from whatever value it already holds.
     */
    private static int frameCounter2 = -1;
    /**
     * Cleared once a drag moves more than 20 pixels, so a scroll gesture does not select a line; a
     * click sets it again.
     */
    private static boolean touchEnabled = true;
    private static boolean exitRequested = false;
    static int selectedIndex = -1;
    private static int initialLives;
    /**
     * Entry that buildMainLayer scrolls into the middle of the view; -1 means there is none.
     */
    private static int pendingSlot2;
    private static int bonusCount;
    private static Layer cursorPoint;
    /**
     * Clip rectangle of the layer-43 view as x, y, width and height, filled by buildMainLayer.
     */
    private static int[] cursorHistory;
    private static int originX3;
    private static int originY3;
    private static int focusIndex;
    private static int nextFocus;
    private static Layer anchorPoint;
    /**
     * Clip rectangle of the layer-47 text view as x, y, width and height; touches outside it are
     * ignored and drawing is clipped to it.
     */
    private static int[] anchorHistory;
    /**
     * Top-left of the text list, subtracted from touch coordinates before asking anchorPoint which
     * line was hit.
     */
    private static int scrollOriginX;
    private static int scrollOriginY;
    /**
     * Line under the finger during a touch, or -1 when none.
     */
    private static int menuIndex2;
    private static int listCursor;
    /**
     * Frames left before the store page opens; while positive, key handling on the game screen is
     * ignored.
     */
    private static int delayFrames;
    /**
     * Steps left in the phase 1 countdown, shown as frame 2 + livesLeft of sprite 22.
     */
    private static int livesLeft;
    /**
     * Milliseconds left in the current countdown step; each step lasts 1000.
     */
    private static int comboLevel;
    /**
     * Game screen phase: 1 runs the countdown, 2 resumes the level, other values do nothing per
     * frame.
     */
    private static int phase2;
    private static boolean confirmPending;
    private static int animBaseX;
    private static int animElapsed;
    private static boolean adShown;
    private static boolean hasMessage;
    private static String messageText;
    private static boolean inventoryOpen;
    private static int levelIndex;
    private static boolean[] achievementFlags;
    /**
     * Per-slot animation state; slots 48 to 50 are used by the pulse and slide ticks, and 1 means
     * the value is still halving.
     */
    private static int[] animStates;
    private static int[][] animValues;
    private static int[][] itemRects;
    static boolean dirtyScreen;
    static int eventCode;
    static Unit[] units;
    static int hudState;
    static int itemIndex;
    static int modeIndex;
    static int nextMode;
    static int roundCount;
    static int stageIndex;
    static Item[] items;
    static int posX;
    static int posY;
    static int posZ;
    static byte gameType;
    static int screenId;
    static int currentLane;
    static int zoneIndex;
    static final int entryLimit;
    static int listLength;
    static int stepCount;
    static final int entryCount;
    static int optionIndex;
    static boolean autoStart;
    static boolean autoRepeat;
    static int rowIndex;
    static Animator animator;
    static final int[] layoutTable;
    static int scrollY;
    static int bonusLevel;
    static int areaIndex;
    static int baseIndex;
    static boolean queueActive;
    static int attemptCount;
    private static int slotA;
    private static int slotC;
    public static boolean debugMode;
    static RenderBase[] sprites;
    private static boolean awaitingInput;
    private static int countdown;
    private static int selectedSlot2;
    private static int[] soundIds;
    private static int clickMask;
    private static int dragMask;
    private static int keyFire;
    private static int touchX;
    private static int touchY;
    private static int dragStartX;
    private static int dragX2;
    private static int cursorX4;
    private static int cursorY4;
    private static int recordIndex;
    private static short[][][] layoutData;
    /**
     * Four-int rectangle (left, top, right, bottom) that getCellRect fills; widths and heights are
     * derived from it.
     */
    private static int[] boardBounds;
    static int messageCount;

    /**
     * Builds the layer-43 list inside cell 17 of layer 42: the scroller is set up, the entry cells
     * are laid out from the template, and the clip rectangle and the centring scroll are stored.
     * The list holds initialLives entries in both branches; resizeEntries reserves one extra only
     * when nothing is pending and bonusCount is 0.
     */
    private static void buildMainLayer() {
        // Cell 19 gives the size of one entry; an item is one pixel wider and taller than the
        // step, so neighbours share an edge. For example, a cell spanning 10..50 gives w0 = 40,
        // item width 41 and step 40.
        getCellRect(boardBounds, 42, 19);
        int w0 = boardBounds[2] - boardBounds[0];
        int h0 = boardBounds[3] - boardBounds[1];
        cursorPoint.reset();
        cursorPoint.setColumns(1);
        cursorPoint.setMode(0);
        cursorPoint.setViewWidth(layoutData[42][17][7]);
        cursorPoint.setViewHeight(layoutData[42][17][8]);
        int itemCount;
        if (pendingSlot2 == -1 && bonusCount == 0) {
            itemCount = initialLives;
            resizeEntries(initialLives + 1);
        } else {
            itemCount = initialLives;
            resizeEntries(initialLives);
        }
        cursorPoint.setItemWidth(w0 + 1);
        cursorPoint.setItemHeight(h0 + 1);
        cursorPoint.setStepX(w0);
        // Vertical step is the entry height plus the gap stored in field 9 of the view cell.
        cursorPoint.setStepY(layoutData[42][17][9] + h0);
        getMultiplier(43);
        // The row keeps the template cells and gains 8 more for each entry after the first, so 3
        // entries add 16 cells.
        loadEntryRow(43, layoutData[43].length + 8 * (itemCount - 1));
        // every entry is a copy of the 8 template cells, moved to the entry's position
        for (int i2 = 0; i2 < itemCount; i2++) {
            if (i2 != 0) {
                // Entry i takes cells i*8 to i*8+7, so entry 2 uses cells 16..23; each copy comes
                // from the matching template cell, and fields 2 and 3 are then shifted by the
                // item's position.
                setCellValue(43, 0, i2 << 3);
                setCellValue(43, 2, (i2 << 3) + 2);
                setCellValue(43, 3, (i2 << 3) + 3);
                setCellValue(43, 4, (i2 << 3) + 4);
                setCellValue(43, 5, (i2 << 3) + 5);
                setCellValue(43, 1, (i2 << 3) + 1);
                setCellValue(43, 6, (i2 << 3) + 6);
                setCellValue(43, 7, (i2 << 3) + 7);
                setCellField(43, i2 << 3, 2, layoutData[43][0][2] + cursorPoint.getItemX(i2));
                setCellField(43, i2 << 3, 3, layoutData[43][0][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 2, 2, layoutData[43][2][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 2, 3, layoutData[43][2][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 3, 2, layoutData[43][3][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 3, 3, layoutData[43][3][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 4, 2, layoutData[43][4][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 4, 3, layoutData[43][4][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 5, 2, layoutData[43][5][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 5, 3, layoutData[43][5][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 1, 2, layoutData[43][1][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 1, 3, layoutData[43][1][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 6, 2, layoutData[43][6][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 6, 3, layoutData[43][6][3] + cursorPoint.getItemY(i2));
                setCellField(43, (i2 << 3) + 7, 2, layoutData[43][7][2] + cursorPoint.getItemX(i2));
                setCellField(43, (i2 << 3) + 7, 3, layoutData[43][7][3] + cursorPoint.getItemY(i2));
            }
            // Entry 0 keeps the template's own coordinates and is only refreshed.
            refreshEntry(i2);
        }
        cursorPoint.setWrap(true);
        cursorPoint.setHorizontal(false);
        originX3 = boardBounds[0];
        originY3 = boardBounds[1];
        // Clip x and y add the view cell's offsets in fields 5 and 6 to its position; width and
        // height are the same values given to the scroller.
        cursorHistory[0] = layoutData[42][17][2] + layoutData[42][17][5];
        cursorHistory[1] = layoutData[42][17][3] + layoutData[42][17][6];
        cursorHistory[2] = layoutData[42][17][7];
        cursorHistory[3] = layoutData[42][17][8];
        // Reset again after all items are configured, so scrolling starts from the top with no
        // focused entry.
        cursorPoint.reset();
        focusIndex = -1;
        if (bonusCount == 1 && pendingSlot2 != -1) {
            // center the pending entry in the view
            int offX = cursorPoint.getItemOffset(pendingSlot2, true) - layoutData[42][17][8] / 2 + cursorPoint.getItemSize(pendingSlot2) / 2;
            cursorPoint.scrollTo(-offX);
        }
    }

    /**
     * Routes an action for the layer-43 list to the shared handler, passing the list's scroller
     * with the arguments unchanged.
     */
    private static void drawMainLayer(int region, int event, int layoutX, int layoutY) {
        handleAction(cursorPoint, 43, region, event, layoutX, layoutY);
    }

    /**
     * Turns on cells 0..7 of layer 44, each by the one call that suits it: enabled, highlighted or
     * flagged.
     */
    private static void initButtons(boolean visible) {
        setCellEnabled(44, 0, true);
        setCellEnabled(44, 1, true);
        setCellHighlighted(44, 2, true);
        setCellEnabled(44, 3, true);
        setCellHighlighted(44, 4, true);
        setCellFlag(44, 5, true);
        setCellEnabled(44, 6, true);
        setCellHighlighted(44, 7, true);
    }

    /**
     * Runs a scrolling text screen: layer 47 shows one line per text id inside cell 5 of layer 46.
     * State 0 builds it, state 2 runs a two-step timer and touch scrolling, state 4 draws it
     * clipped with a scroll bar, and state 5 opens the pause screen for key 4.
     */
    private static void updateScreen(int state, int event) {
        if (state == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            getCellRect(boardBounds, 46, 7);
            int w0 = boardBounds[2] - boardBounds[0];
            int h0 = boardBounds[3] - boardBounds[1];
            anchorPoint.reset();
            anchorPoint.setColumns(1);
            anchorPoint.setMode(0);
            anchorPoint.setViewWidth(layoutData[46][5][7]);
            anchorPoint.setViewHeight(layoutData[46][5][8]);
            // Ids 391 through 621 give 231 lines.
            int lineCount = 231;
            // trailing lines equal to text 622 are not shown
            for (int textId = 621; textId >= 391; textId--) {
                String lastText = lookupText(622, 0);
                if (!lastText.equals(lookupText(textId, 0))) {
                    break;
                }
                lineCount--;
            }
            anchorPoint.setItemCount(lineCount);
            anchorPoint.setItemWidth(w0 + 1);
            anchorPoint.setItemHeight(h0 + 1);
            anchorPoint.setStepX(w0);
            anchorPoint.setStepY(layoutData[46][5][9] + h0);
            getMultiplier(47);
            // Two cells per line: cell 2i is the marker and cell 2i+1 holds the text.
            loadEntryRow(47, layoutData[47].length + 2 * (lineCount - 1));
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                if (lineIndex != 0) {
                    setCellValue(47, 0, lineIndex << 1);
                    setCellValue(47, 1, (lineIndex << 1) + 1);
                    setCellField(47, lineIndex << 1, 2, layoutData[47][0][2] + anchorPoint.getItemX(lineIndex));
                    setCellField(47, lineIndex << 1, 3, layoutData[47][0][3] + anchorPoint.getItemY(lineIndex));
                    setCellField(47, (lineIndex << 1) + 1, 2, layoutData[47][1][2] + anchorPoint.getItemX(lineIndex));
                    setCellField(47, (lineIndex << 1) + 1, 3, layoutData[47][1][3] + anchorPoint.getItemY(lineIndex));
                }
                String lineText = lookupText(lineIndex + 391, 0);
                setCellText(47, 1 + (lineIndex << 1), lineText, false);
                // lines starting with a backslash and a digit are marked
                boolean flag = false;
                if (lineText != null && lineText.length() >= 2) {
                    // A line such as a backslash followed by 3 turns its marker on; a backslash
                    // followed by a letter, a one-character line or a null line leaves it off.
                    flag = lineText.charAt(0) == '\\' && lineText.charAt(1) >= '0' && lineText.charAt(1) <= '9';
                }
                setCellEnabled(47, 0 + (lineIndex << 1), flag);
            }
            anchorPoint.setWrap(true);
            anchorPoint.setHorizontal(false);
            scrollOriginX = boardBounds[0];
            scrollOriginY = boardBounds[1];
            anchorHistory[0] = layoutData[46][5][2] + layoutData[46][5][5];
            anchorHistory[1] = layoutData[46][5][3] + layoutData[46][5][6];
            anchorHistory[2] = layoutData[46][5][7];
            anchorHistory[3] = layoutData[46][5][8];
            anchorPoint.reset();
            menuIndex2 = -1;
            // Starts the timer: sub-state 0 waits until frameCounter2 reaches 30, switches to 1,
            // waits 30 more frames and then switches to 2.
            setSubState(0);
        }
        if (state == 2) {
            switch (nextFocus) {
                case 0:
                    if (++frameCounter2 >= 30) {
                        setSubState(1);
                    }
                    break;
                case 1:
                    if (++frameCounter2 >= 30) {
                        setSubState(2);
                    }
                    break;
                default:
                    break;
            }
            anchorPoint.update();
            // Touches count only inside the view rectangle.
            if (isAnchorHit(touchX, touchY, anchorHistory)) {
                if (isMaskSet(dragMask)) {
                    anchorPoint.drag(cursorX4, cursorY4);
                    // Horizontal distance from the drag start; a move from 100 to 125 is 25, which
                    // is over 20, so selection turns off.
                    if ((dragX2 - dragStartX < 0 ? -(dragX2 - dragStartX) : dragX2 - dragStartX) > 20) {
                        touchEnabled = false;
                    }
                }
                if (isMaskSet(clickMask)) {
                    touchEnabled = true;
                }
                if (!touchEnabled) {
                    drawScrollLayer(0, 10000, 10000, keyFire);
                } else {
                    int lineIndex;
                    // The line is looked up in list coordinates by subtracting the list origin
                    // from the touch point.
                    if (isMaskSet(dragMask | clickMask) && (lineIndex = anchorPoint.itemAt(touchX - scrollOriginX, touchY - scrollOriginY)) >= 0) {
                        menuIndex2 = lineIndex;
                        drawScrollLayer(lineIndex, 0, 0, keyFire);
                    }
                    // On release the scroller gets the release point; if the finger is still over
                    // a line, that line is acted on, scrolling stops and the touched line is
                    // cleared.
                    if (isFlagSet(keyFire)) {
                        anchorPoint.release(cursorX4, cursorY4, 4);
                        int releasedIndex;
                        if ((releasedIndex = anchorPoint.itemAt(touchX - scrollOriginX, touchY - scrollOriginY)) >= 0) {
                            drawScrollLayer(releasedIndex, 0, 0, keyFire);
                            anchorPoint.stopScroll();
                            menuIndex2 = -1;
                        }
                    }
                }
            }
        }
        if (state == 4) {
            saveClip(anchorHistory[0], anchorHistory[1], anchorHistory[2], anchorHistory[3]);
            renderCells(47, anchorPoint.getScrollX(), anchorPoint.getScrollY());
            restoreClip();
            // The scroll bar is 7 pixels wide, placed 11 pixels in from the right edge of the view
            // and as tall as the view.
            anchorPoint.drawScrollBar(RenderUtil.graphics, -1893984752, anchorHistory[0] + anchorHistory[2] - 11, anchorHistory[1], 7, anchorHistory[3], anchorHistory[3]);
        }
        if (state == 5) {
            switch (event) {
                case 4:
                    showPause();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sub-state 1 restarts the frame count; sub-state 2 activates cell 4 of layer 46. The new
     * value is stored last in every case.
     */
    private static void setSubState(int nextSeq) {
        switch (nextSeq) {
            case 1:
                frameCounter2 = 0;
                break;
            case 2:
                setCellActive(46, 4, true);
                break;
            default:
                break;
        }
        nextFocus = nextSeq;
    }

    /**
     * Routes an action for the text list to the shared handler with the anchorPoint scroller and
     * layer 47.
     */
    private static void drawScrollLayer(int region, int event, int layoutX, int layoutY) {
        handleAction(anchorPoint, 47, region, event, layoutX, layoutY);
    }

    /**
     * Menu on layer 50. State 0 locks and pins the level slot and hides cells; cell 4 is hidden
     * when the URL-SUPPORT application property is "0" or absent. State 2 moves listCursor from 0
     * to 5 once and then ticks the row. State 5 maps keys 4 to 11 to actions.
     */
    private static void updateListScreen(int state, int key) {
        if (state == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            listCursor = 0;
            setSlotEnabled(50, 7, true);
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                setCellActive(50, 4, false);
            }
            setCellActive(50, 12, false);
            setCellActive(50, 13, false);
            setCellActive(50, 14, false);
            setCellEnabled(50, 15, false);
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
            tickRow(50, RenderUtil.frameDelta);
        }
        if (state == 5) {
            switch (key) {
                case 4:
                    playSound(9, false);
                    openStoreUrl();
                    return;
                case 5:
                    // Keys 5, 8, 9 and 10 follow one pattern: switch to another state, deactivate
                    // slot 45 and play sound 9.
                    changeState(32);
                    activateSlotWithIndex(45, false, false, 0);
                    playSound(9, false);
                    return;
                case 6: {
                    playSound(9, false);
                    String bbb = "YOUR_OPERATOR_ID";
                    // The application id depends on whether ad support is on; version and language
                    // are read at the moment the key is handled.
                    String aaa = adsSupport() ? "YOUR_APP_ID_FREE" : "YOUR_APP_ID";
                    String ddd = ((MIDlet) GloftJDMP.instance).getAppProperty("MIDlet-Version");
                    String eee = RenderUtil.getLanguageCode(currentCounter());
                    // The request carries the app id, operator id, the MIDlet-Version property and
                    // the language code as query parameters, and goes to the platform to open.
                    String fff = new StringBuffer().append("http://ads.example/redir/?from=").append(aaa)
                            .append("&op=").append(bbb).append("&ctg=PRIVACY&ver=").append(ddd)
                            .append("&lg=").append(eee).toString();
                    RenderUtil.midlet.platformRequest(fff);
                    return;
                }
                case 7:
                    playSound(9, false);
                    enqueueMessageWithTitle(1, lookupText(772, 0), 27, lookupText(858, 0));
                    return;
                case 8:
                    changeState(33);
                    activateSlotWithIndex(45, false, false, 0);
                    playSound(9, false);
                    return;
                case 9:
                    changeState(7);
                    activateSlotWithIndex(45, false, false, 0);
                    playSound(9, false);
                    return;
                case 10:
                    changeState(23);
                    activateSlotWithIndex(45, false, false, 0);
                    playSound(9, false);
                    // Nothing follows the switch, so this break ends the method just as the
                    // returns do.
                    break;
                case 11:
                    showAbout();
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
        RenderUtil.midlet.platformRequest(url);
    }

    /**
     * Game screen on layer 17. State 0 sets the menu up, state 2 runs the store delay and the
     * phase 1 countdown, state 4 draws the countdown and state 5 handles keys. Phase 1 counts 4
     * steps of one second down to 0, starts the level's sounds and moves to phase 2, which resumes
     * the level on the next frame.
     */
    private static void updateGameScreen(int param, int imgArg) {
        if (param == 0) {
            try {
                // Stops animation channel 0 only if it is playing track 47; any exception from the
                // check is swallowed.
                if (Animator.isPlaying(0) && Animator.getCurrent(0) == 47) {
                    Animator.stop(0, true);
                }
            } catch (Exception vv) {
                // ignored
            }
            activateSlotWithIndex(34, false, false, 0);
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            setPhase3(0);
            setSlotEnabled(17, 3, !autoRepeat);
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                // With no URL support, cells 2..7 move up by half the gap between cells 1 and 2.
                // With y values 100 and 140, each of cells 2..7 rises by 20.
                int half = (layoutData[17][2][3] - layoutData[17][1][3]) / 2;
                for (int i2 = 2; i2 <= 7; i2++) {
                    setCellField(17, i2, 3, layoutData[17][i2][3] - half);
                }
            }
            if (appPropertyEquals("URL-SUPPORT", "0") || appPropertyEquals("URL-SUPPORT", null)) {
                setCellActive(17, 1, false);
            }
            setCellActive(17, 12, false);
            setCellLabel(17, 12, "CHEATS");
            countdown = 5999;
            refreshAllSlots();
            writeRecord(recordIndex);
        }
        if (param == 2) {
            // the store is opened once the delay has run down
            if (delayFrames > 0 && --delayFrames < 8) {
                while (--delayFrames > 1) {
                }
                openStoreUrl();
                delayFrames = 0;
            }
            switch (phase2) {
                case 1:
                    // Each frame subtracts the elapsed milliseconds. When the value reaches zero
                    // or below, one step passes and 1000 is added, so a surplus carries over: -33
                    // becomes 967.
                    if ((comboLevel -= RenderUtil.frameDelta) <= 0) {
                        livesLeft--;
                        bonusTick();
                        if (livesLeft > 0) {
                            playSound(30, false);
                        }
                        comboLevel += 1000;
                        // Field 6 of cell 10 follows the count, so the drawn frame matches
                        // livesLeft.
                        setCellField(17, 10, 6, 2 + livesLeft);
                        // When the countdown ends, sound 0 plays first, then the lane's sound from
                        // soundIds, plus sound 45 in debug mode and sound 37 when bonusLevel is
                        // positive.
                        if (livesLeft <= 0) {
                            playSound(0, true);
                            selectedSlot2 = playSound(soundIds[currentLane], true);
                            if (debugMode) {
                                slotA = playSound(45, true);
                            }
                            if (bonusLevel > 0) {
                                slotC = playSound(37, true);
                            }
                            setPhase3(2);
                        }
                    }
                    break;
                case 2:
                    resumeLevel();
                    break;
                default:
                    break;
            }
            tickRow(17, RenderUtil.frameDelta);
        }
        if (param == 4) {
            if (phase2 == 1) {
                // The last argument is the percent of the current second already spent: comboLevel
                // 250 gives 100 - 25 = 75.
                sprites[22].drawFrame(RenderUtil.graphics, 2 + livesLeft, layoutData[17][10][2], layoutData[17][10][3], 0, 100 - comboLevel * 100 / 1000);
                setCellActive(17, 11, true);
            } else {
                setCellActive(17, 11, false);
            }
        }
        if (param == 5) {
            // Keys are ignored while the store delay runs.
            if (delayFrames > 0) {
                return;
            }
            switch (imgArg) {
                case 1:
                    playSound(9, false);
                    try {
                        // Sleeps half a second on the calling thread after the click sound, before
                        // starting the delay.
                        Thread.sleep(500L);
                    } catch (Exception vv) {
                        // ignored
                    }
                    delayFrames = 10;
                    return;
                case 2:
                    if (achievementFlags[28]) {
                        setPhase3(0);
                    }
                    activateSlotWithIndex(34, true, false, 0);
                    // With awaitingInput the countdown is skipped and phase 2 resumes the level
                    // directly; otherwise phase 1 starts the countdown.
                    if (awaitingInput) {
                        setPhase3(2);
                    } else {
                        setPhase3(1);
                    }
                    playSound(9, false);
                    return;
                case 3:
                    exitRequested = true;
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(26, true, false, 0);
                    playSound(9, false);
                    return;
                case 4:
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(18, true, false, 0);
                    playSound(9, false);
                    return;
                case 5:
                    activateSlotWithIndex(20, false, false, 0);
                    activateSlotWithIndex(16, true, false, 0);
                    playSound(9, false);
                    return;
                case 6:
                    enqueueMessageWithTitle(1, lookupText(72, 0), 8, lookupText(858, 0));
                    activateSlotWithIndex(20, false, false, 0);
                    playSound(9, false);
                    return;
                case 7:
                    inventoryOpen = false;
                    enqueueMessageWithTitle(1, lookupText(73, 0), 7, lookupText(858, 0));
                    activateSlotWithIndex(20, false, false, 0);
                    playSound(9, false);
                    return;
                case 11:
                    // Marks the game paused, activates slot 20 and saves; resumeLevel undoes the
                    // flag and the slot.
                    paused3 = true;
                    activateSlotWithIndex(20, true, false, 0);
                    flushSave();
                    playSound(9, false);
                    break;
                case 12:
                    // Slot 23 is deactivated when flag 23 is set and activated otherwise.
                    if (achievementFlags[23]) {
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
        paused3 = false;
        activateSlotWithIndex(20, false, false, 0);
    }

    /**
     * Only phase 1 has setup: 4 steps with no time left, so the first tick passes a step right
     * away and the countdown shows 3, 2 and 1. It also hides the menu cells and unlocks the level
     * slot. Every phase is then stored.
     */
    private static void setPhase3(int newPhase) {
        switch (newPhase) {
            case 1:
                livesLeft = 4;
                comboLevel = 0;
                setCellEnabled(17, 0, false);
                setCellActive(17, 2, false);
                setCellActive(17, 3, false);
                setCellActive(17, 6, false);
                setCellActive(17, 7, false);
                setCellActive(17, 1, false);
                setCellActive(17, 5, false);
                setCellActive(17, 4, false);
                setCellHighlighted(17, 9, false);
                setCellField(17, 10, 6, 2 + livesLeft);
                setSlotLocked(findSlotIndex(levelIndex), false);
                setSlotPinned(findSlotIndex(levelIndex), false);
                break;
            default:
                break;
        }
        phase2 = newPhase;
    }

    /**
     * Deactivates slot 9, runs the queued action at slot 0 when its third value is not negative,
     * and then pops the message queue.
     */
    private static void resetMenu() {
        activateSlotWithIndex(9, false, false, 0);
        if (itemRects[0][2] >= 0) {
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
            animStates[48] = 1;
            animValues[48][0] = 480;
        }
        if (event == 2) {
            switch (animStates[48]) {
                case 1:
                    animValues[48][0] /= 2;
                    if (animValues[48][0] == 0) {
                        animStates[48] = 0;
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
            animStates[49] = 1;
            animValues[49][0] = -480;
        }
        if (event == 2) {
            switch (animStates[49]) {
                case 1:
                    animValues[49][0] /= 2;
                    if (animValues[49][0] == 0) {
                        animStates[49] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Event 6 sets field 5 of cell 1 in layer 53 to 24 + attemptCount, records the cell's x and
     * starts the halving on slot 50. Once the halving reaches 0, each event 2 moves the cell right
     * by the elapsed time.
     */
    private static void tickSlideIn(int phase) {
        if (phase == 6) {
            animStates[50] = 1;
            animValues[50][0] = 480;
            setCellField(53, 1, 5, 24 + attemptCount);
            animBaseX = layoutData[53][1][2];
            animElapsed = 0;
        }
        if (phase == 2) {
            switch (animStates[50]) {
                case 0:
                    // slides 6 pixels per second
                    animElapsed += RenderUtil.frameDelta;
                    // Six pixels per second from the recorded x: after 2500 ms the offset is 6 *
                    // 2500 / 1000 = 15.
                    setCellField(53, 1, 2, animBaseX + 6 * animElapsed / 1000);
                    break;
                case 1:
                    animValues[50][0] /= 2;
                    if (animValues[50][0] == 0) {
                        animStates[50] = 0;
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
    private static void updateOptionsScreen(int event, int key) {
        if (event == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            setSlotEnabled(45, 4, !paused3);
            if (isNotBusy()) {
                setCellLabel(45, 13, lookupText(746, 0));
            }
        }
        if (event == 2) {
            tickRow(45, RenderUtil.frameDelta);
        }
        if (event == 5) {
            GameConfig cfg;
            int evt;
            int id;
            switch (key) {
                case 4:
                    // Key 4 also clears the pending confirmation and records that the ad was shown
                    // before sending event 101.
                    confirmPending = false;
                    playSound(9, false);
                    adShown = true;
                    cfg = GloftJDMP.game;
                    evt = 101;
                    id = -1;
                    break;
                case 5:
                    cfg = GloftJDMP.game;
                    evt = 100;
                    id = -1;
                    break;
                // Keys 6 to 12 all send event 102, with ids 0 to 6 in key order.
                case 6:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 0;
                    break;
                case 7:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 1;
                    break;
                case 8:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 2;
                    break;
                case 9:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 3;
                    break;
                case 10:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 4;
                    break;
                case 11:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 5;
                    break;
                case 12:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    id = 6;
                    break;
                case 13:
                    cfg = GloftJDMP.game;
                    evt = 102;
                    // Key 13 sends id 8 when not busy and id 7 otherwise, matching whether state 0
                    // relabelled the cell.
                    id = isNotBusy() ? 8 : 7;
                    break;
                default:
                    return;
            }
            cfg.handleEvent2(evt, id);
        }
    }

    /**
     * Sets the message flag and text together; the text is stored even when show is false.
     */
    private static void setMessage(boolean show, String text) {
        hasMessage = show;
        messageText = text;
    }
}
