/**
 * Static screen handlers that share one set of static fields, each called with an event code i and
 * an action or option value j. Code 0 prepares a screen's cells and slots and resets its
 * sub-state. Code 2 advances that sub-state once per call and draws the screen header. Code 5
 * reacts to the chosen action j. Code 4 draws extra content and code 6 fills a message panel. Each
 * handler's setState-style helper writes cells for the new state before storing it, so the stored
 * state changes only after the cells are updated.
 */
public final class GameConfig extends GameCanvas implements GameListener {
    /**
     * Counts frames for the blinking prompt in handleTimedScreen; only its value modulo 500 is
     * read.
     */
    private static int frameCounter = 0;
    private static boolean active = true;
    private static RenderBase currentRender = null;
    private static String errorStatus = "noerror";
    private static boolean pendingRefresh;
    private static long lastTime = 0L;
    private static boolean loading = false;
    private static boolean paused;
    /**
     * Starts at -1 and is shared by the exploit and map screens; only setExploitState(1) and
     * setMapState(1) reset it to 0.
     */
    private static int stateTimer = -1;
    /**
     * Cleared once a drag on the map screen travels more than 20 pixels horizontally, and set
     * again on each new press.
     */
    private static boolean isTap = true;
    static int currentIndex = -1;
    private static int codeScreenState;
    private static int codeDigitCount;
    /**
     * Digit buffer for the code screen. getEnteredCode reads its whole length, and codeDigitCount
     * is the number of positions filled in the current entry.
     */
    private static int[] codeDigits;
    private static boolean confirmRequested;
    private static boolean confirmPending;
    private static int coinScreenState;
    private static int messageStyle;
    private static int messageIcon;
    private static int messageFooterStyle;
    private static int exploitScreenState;
    private static int lastPageIndex;
    private static int mapScreenState;
    private static int currentPageIndex;
    private static int categoryIndex;
    /**
     * One row per category: column 0 holds the item count and column 1 holds the first string id
     * for that category's labels.
     */
    private static int[][] categoryTable;
    private static Layer mapLayer;
    /**
     * Map clipping area stored as x, y, width and height, unlike rect, which holds left, top,
     * right and bottom.
     */
    private static int[] clipRect;
    private static int layerOriginX;
    private static int layerOriginY;
    private static int selectedItem;
    private static int lastTouchMask;
    private static String[][] records;
    private static boolean touchRegionHandled;
    private static int settingsScreenState;
    private static int optionsScreenState;
    private static String infoText;
    private static String infoTitle;
    private static int currentSlot;
    private static int[] messageFlags;
    /**
     * Queue of pending messages; row 0 is the head, and its column 2 selects whether
     * handleQueueAction runs when the message is dismissed.
     */
    private static int[][] messageQueue;
    private static String messageText;
    static boolean initialized;
    static int gameState;
    static Renderer[] renderers;
    static int subState;
    static int menuIndex;
    static int scrollPosition;
    static int itemCount;
    static int score;
    static int bestScore;
    static int credits;
    static byte difficulty;
    static int cursorX;
    static int cursorY;
    static int[] layoutOffsets;
    static short[][][] layoutData;
    static short[][] layoutRows;
    static boolean[] slotLoaded;
    static int[] slotIds;
    static int[] slotValues;
    static GameObject gameObject;
    static int pendingAction;
    static int selectedSlot;
    static boolean soundOn;
    static int animFrame;
    static int animTimer;
    static int highlightIndex;
    public static int[] palette;
    static int entryCount;
    static Animator mainAnimator;
    static Animator overlayAnimator;
    static Cursor mainCursor;
    static Cursor secondaryCursor;
    static final int[] constantTable;
    static int loadProgress;
    static int slotCount;
    static boolean inputLocked;
    static boolean vibrationOn;
    static boolean musicOn;
    static boolean keysReleased;
    private static int exploitTotal;
    private static int exploitProgress;
    private static int cheatCount;
    static boolean demoMode;
    static boolean touchEnabled;
    static SoundManager[] sounds;
    static int[][] soundTable;
    private static int pressMask;
    private static int dragMask;
    private static int releaseMask;
    private static int pointerX;
    private static int pointerY;
    private static int pressX;
    private static int dragX;
    private static int deltaX;
    private static int deltaY;
    private static boolean alignLeft;
    private static int languageIndex;
    private static boolean[] optionFlags;
    private static int tierLevel;
    private static int soundOptionKey;
    private static int vibrationOptionKey;
    private static int encodedBalance;
    private static int soundLevel;
    private static int vibrationLevel;
    private static short[][][] layouts;
    /**
     * Scratch buffer that getCellRect fills with left, top, right and bottom.
     */
    private static int[] rect;
    static int queueSize;
    private static boolean running;
    private static boolean returnDisabled;
    private static boolean coinScreenDone;

    /**
     * Handles the five-digit code entry screen. Actions 4 to 13 type digits 0 to 9, 14 erases the
     * last digit, 15 submits, and 26 leaves through slot 15.
     */
    private static void handleCodeScreen(int i, int j) {
        if (i == 0) {
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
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
            drawHeader(58, GameCanvas.currentFrame);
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
                    checkActionAllowed(9, false);
                    // Maps the action id to its digit. For example, action 7 becomes digit 3, and
                    // as the third entry it is written to display cell 23.
                    j = j - 4;
                    // Once the buffer is full, further digit presses are ignored, but the sound
                    // check above still runs.
                    if (codeDigitCount < codeDigits.length) {
                        codeDigits[codeDigitCount] = j;
                        setCellText(58, 21 + codeDigitCount, "" + j, false);
                        codeDigitCount++;
                        // Cell 14 is marked as blocked as soon as one digit exists. The erase
                        // branch clears it again only when the count falls back to zero.
                        setCellBlocked(58, 14, true);
                    }
                    return;
                case 14:
                    checkActionAllowed(9, false);

                    if (codeDigitCount > 0) {
                        codeDigitCount--;
                        // Puts the placeholder back in the cell of the digit just removed.
                        setCellText(58, 21 + codeDigitCount, "-", false);

                        if (codeDigitCount == 0) {
                            setCellBlocked(58, 14, false);
                        }
                    }
                    return;
                case 15:
                    checkActionAllowed(9, false);

                    // A submit with fewer than five digits shows the same message as a wrong code.
                    // Only a code that validateCode accepts clears running.
                    if (codeDigitCount == 5) {
                        // Digits left over from an earlier entry are never read, because this path
                        // needs all five positions to have been filled in the current entry.
                        int code = getEnteredCode();

                        if (!GameCanvas.validateCode(code)) {
                            enqueueMessage(0, stringFor(684, 0));
                            return;
                        }
                        running = false;
                    } else {
                        enqueueMessage(0, stringFor(684, 0));
                    }
                    break;
                case 26:
                    focusCurrentSlot();
                    activateSlotWithIndex(15, true, false, 0);
                    checkActionAllowed(2, false);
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
                    setCellLabel(58, j + 4, "" + j);
                }

                for (int k = 0; k < 5; k++) {
                    setCellText(58, k + 21, "-", false);
                }

                codeDigitCount = 0;
                setCellBlocked(58, 14, false);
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
            resetScreenState();
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
        }

        if (i == 2) {
            drawHeader(57, GameCanvas.currentFrame);
        } else {
            if (i == 5) {
                switch (j) {
                    case 5:
                        checkActionAllowed(9, false);
                        focusCurrentSlot();
                        activateSlotWithIndex(14, true, false, 0);
                        return;
                    case 6:
                        checkActionAllowed(9, false);
                        // Both flags are raised before message 7 is queued, so they are already
                        // set when that message is handled.
                        confirmPending = true;
                        confirmRequested = true;
                        enqueueMessageWithId(1, stringFor(872, 0), 7);
                        return;
                    case 7:
                        checkActionAllowed(9, false);

                        // When queryState reports 7, the action is refused with message 30.
                        // Otherwise running is cleared before performAction is called.
                        if (GameCanvas.queryState() == 7) {
                            enqueueMessageWithId(1, stringFor(811, 0), 30);
                            break;
                        } else {
                            running = false;
                            GameCanvas.performAction();
                            return;
                        }
                    case 8:
                        focusCurrentSlot();
                        resumeFromPause();
                        checkActionAllowed(2, false);
                        return;
                    case 9:
                        checkActionAllowed(9, false);
                        enqueueMessageWithTitle(1, stringFor(835, 0), 35, stringFor(858, 0));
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
    private static void handleCoinScreen(int i, int j) {
        if (i == 0) {
            refreshCoinLabel();
            clearHighlights();

            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);

            String subText = findFirstNonEmptyValue("Coin");

            // The fallback is taken only for an empty string. A null result skips it and reaches
            // the null check below.
            if ("".equals(subText)) {
                subText = findFirstNonEmptyValue("Cash");
            }

            // Accents are stripped only for language indexes 0 and 2.
            if ((languageIndex == 2) || (languageIndex == 0)) {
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
                setEntryField(59, 5, 10, 0);
            }

            coinScreenState = 0;
        }

        if (i == 2) {
            switch (coinScreenState) {
                case 0:
                    coinScreenState = 5;
                    break;
            }

            drawHeader(59, GameCanvas.currentFrame);
        }

        if (i == 5) {
            switch (j) {
                case 4:
                    focusCurrentSlot();

                    // Only sets the completion flag and plays the check. The screen itself is not
                    // left here.
                    coinScreenDone = true;

                    checkActionAllowed(2, false);
                    break;
            }

        }
    }

    /**
     * Message panel screen that blinks a prompt, dismisses on action 3 or on a touch release while
     * the prompt cell is highlighted, and draws the queued message on code 6.
     */
    private static void handleTimedScreen(int i, int j) {
        if (i == 0) {
            clearSlotStates();
            setSlotEnabled(findSlotIndex(currentSlot), true);
        }

        // Blinking prompt
        if ((i == 2) && isCellHighlighted(9, 8)) {
            // Shows the prompt for 300 of every 500 frames. For example, frame 250 displays it and
            // frame 120 blanks it.
            if (frameCounter % 500 >= 200) {
                setCellText(9, 8, stringFor(94, 0), false);
            } else {
                setCellText(9, 8, null, false);
            }
        }

        if (i == 5) {
            boolean highlighted = isCellHighlighted(9, 8);
            boolean flag = (j == 3) || (isMaskSet(releaseMask) && highlighted);
            if (flag) {
                checkActionAllowed(9, false);
                activateSlotWithIndex(6, false, false, 0);

                // Runs the head message's queued action before popMessageQueue removes that head,
                // so the action still reads the current entry.
                if (messageQueue[0][2] >= 0) {
                    handleQueueAction(0);
                }

                if (!returnDisabled) {
                    handleBack();
                }

                popMessageQueue();
            }

            // Any real action (j of 0 or more) resets the pointer state so one touch is not
            // handled twice.
            if (j >= 0) {
                resetPointerState();
            }
        }

        // Copies the current message text, icon and styles into layout 9, draws it centered on
        // half the screen width, and then clears messageFlags[6].
        if (i == 6) {
            setCellText(9, 5, messageText, false);
            setEntryField(9, 2, 5, messageIcon);
            setCellAttribute(9, 2, messageStyle);
            setCellAttribute(9, 6, messageFooterStyle);
            drawEntryRow(9, 5, 6, Bounds.width / 2, 5);
            messageFlags[6] = 0;
        }
    }

    /**
     * Exploit results screen. The first action 6 moves from state 0 to 1, the next update moves 1
     * to 2, and action 6 in state 1 or 2 navigates to screen 19 when slots are pending, or to
     * screen 10 otherwise.
     */
    private static void handleExploitScreen(int i, int j) {
        if (i == 0) {
            refreshAllSlots();
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
            setExploitState(0);
        } else {
            if (i == 2) {
                switch (exploitScreenState) {
                    case 1:
                        setExploitState(2);
                        break;
                }

                drawHeader(25, GameCanvas.currentFrame);
            } else {
                if (i == 5) {
                    switch (j) {
                        case 6:
                            switch (exploitScreenState) {
                                case 0:
                                    setExploitState(1);
                                    break;
                                case 1:
                                case 2:
                                    if (hasPendingSlots()) {
                                        goToScreen(19, 0, "Going to exploits results screen...");
                                    } else {
                                        goToScreen(10, 0, "Going to exploits results screen...");
                                    }

                                    activateSlotWithIndex(51, false, false, 0);
                                    break;
                                default:
                                    break;
                            }

                            checkActionAllowed(9, false);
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
    private static void setExploitState(int i) {
        switch (i) {
            case 0:
                String subText;

                subText = "";

                setCellText(25, 5, subText, false);
                setCellEnabled(25, 1, false);
                setCellEnabled(25, 2, true);
                setCellEnabled(25, 3, false);
                setCellEnabled(25, 4, false);

                setCellLabel(25, 6, stringFor(757, 0));
                break;
            case 1:
                stateTimer = 0;
                exploitProgress = exploitTotal;
                break;
            case 2:
                String cheatsLabel;

                cheatsLabel = stringFor(758, 0);

                setCellText(25, 5, cheatsLabel, false);
                setCellEnabled(25, 1, true);
                setCellEnabled(25, 2, false);
                setCellEnabled(25, 3, true);
                setCellEnabled(25, 4, true);
                setEntryField(25, 4, 6, cheatCount);

                setCellLabel(25, 6, stringFor(86, 0));
                break;
        }

        exploitScreenState = i;
    }

    /**
     * Horizontally scrolling item map. Code 0 builds the layer from cell 13's rectangle, code 2
     * handles drag, fling and snap and updates the page label, and code 4 draws the clipped items
     * and page arrows.
     */
    private static void handleMapScreen(int i, int j) {
        if (i == 0) {
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
            // The balance is kept encoded and is decoded and formatted only for display.
            setCellText(60, 4, "" + formatNumber(decodeField(encodedBalance)), false);

            // Forces category 6 to two items every time the screen opens.
            categoryTable[6][0] = 2;

            getCellRect(rect, 60, 13);
            // rect holds edges, so the size is right minus left; the view below adds 1 to include
            // both edge pixels.
            int width = rect[2] - rect[0];
            int height = rect[3] - rect[1];
            mapLayer.refresh();
            mapLayer.setColumnCount(1);
            mapLayer.setRowCount(1);
            mapLayer.setCellWidth(layouts[60][11][7]);
            mapLayer.setCellHeight(layouts[60][11][8]);
            int count = categoryTable[categoryIndex][0];

            // Category 5 shows one item fewer than its table entry.
            if (categoryIndex == 5) {
                count--;
            }

            mapLayer.setItemCount(count);
            mapLayer.setViewWidth(width + 1);
            mapLayer.setViewHeight(height + 1);
            mapLayer.setScrollWidth(width + layouts[60][11][9]);
            mapLayer.setScrollHeight(height);
            // Must run after the item count and cell size are set, because it positions each entry
            // with itemX and itemY.
            buildMapItems(count);
            mapLayer.setVertical(false);
            mapLayer.setHorizontal(true);
            // Layer origin used to turn pointer coordinates into layer coordinates for itemAt.
            layerOriginX = rect[0];
            layerOriginY = rect[1];
            // Clip area is template entry 11's position plus its offset fields 5 and 6, sized by
            // fields 7 and 8.
            clipRect[0] = layouts[60][11][2] + layouts[60][11][5];
            clipRect[1] = layouts[60][11][3] + layouts[60][11][6];
            clipRect[2] = layouts[60][11][7];
            clipRect[3] = layouts[60][11][8];
            mapLayer.refresh();
            selectedItem = -1;
            // setMapState(0) sets currentPageIndex to 0. A distance of 1 from this value makes the
            // first update write the label "1/N".
            lastPageIndex = 1;
            setCellText(60, 7, stringFor(738 + categoryIndex, 0), false);
            setMapState(0);
            lastTouchMask = pressMask;
        }

        if (i == 2) {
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

            mapLayer.update();

            if (hitsLevelBounds(pointerX, pointerY, clipRect)) {
                if (isMaskSet(dragMask)) {

                    mapLayer.drag(deltaX, deltaY);

                    // Horizontal travel since the press. For example, a press at 100 and a drag at
                    // 125 give 25, which is over 20, so the touch is no longer a tap.
                    int distance = dragX - pressX;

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
                    if (isMaskSet(dragMask | pressMask)) {
                        // A drag that follows a press and moves more than 2 pixels fires check 42
                        // once. lastTouchMask then switches to the drag mask, so it does not fire
                        // again until a new press.
                        if (isMaskSet(dragMask) && (lastTouchMask == pressMask) && ((deltaX < 0) ? -deltaX : deltaX) > 2) {
                            checkActionAllowed(42, false);
                            lastTouchMask = dragMask;
                        } else if (isMaskSet(pressMask)) {
                            lastTouchMask = pressMask;
                        }

                        int index = mapLayer.itemAt(pointerX - layerOriginX, pointerY - layerOriginY);
                        currentPageIndex = index;

                        if (index >= 0) {
                            selectedItem = index;
                            setListItem(index, 0, 0, releaseMask);
                        }
                    }

                    // On release, the layer is flung by the last delta and then snaps to the item
                    // at mid-height near the left or right edge (1/20 or 19/20 of the screen
                    // width), depending on alignLeft.
                    if (isFlagSet(releaseMask)) {
                        mapLayer.scroll(deltaX, deltaY, 4);

                        int index = mapLayer.itemAt(alignLeft ? Screen.width / 20 : Screen.width * 19 / 20, Screen.height / 2 - layerOriginY);
                        currentPageIndex = index;

                        if (index >= 0) {
                            setListItem(index, 0, 0, releaseMask);

                            // shifted minus scrollX reduces to -itemX, so the snap step is half
                            // the item offset. For example, an item at x 240 scrolls by -120.
                            int shifted = -(mapLayer.itemX(index) - mapLayer.scrollX);
                            int offset = (shifted - mapLayer.scrollX) / 2;
                            mapLayer.scroll(offset, 0, 4);
                        } else {
                            int item = selectedItem;

                            int shifted = -(mapLayer.itemX(item) - mapLayer.scrollX);
                            int offset = (shifted - mapLayer.scrollX) / 2;
                            mapLayer.scroll(offset, 0, 4);
                        }
                    }
                }
            } else {
                int item = selectedItem;

                int shifted = -(mapLayer.itemX(item) - mapLayer.scrollX);
                int offset = (shifted - mapLayer.scrollX) / 2;
                mapLayer.scroll(offset, 0, 4);
            }

            // The label changes only for one-step moves. A miss (-1) right after page 0 still
            // shows "1/N" because of the Math.max.
            int pageDistance = currentPageIndex - lastPageIndex;

            if (pageDistance < 0) {
                pageDistance = -pageDistance;
            }

            if (pageDistance == 1) {
                setCellText(60, 8, (Math.max(1, currentPageIndex + 1) + "/" + mapLayer.getCount()), false);
                lastPageIndex = currentPageIndex;
            }
        }

        if (i == 4) {
            // Items are drawn inside the clip. The left and right arrows, cells 14 and 15, appear
            // only when a previous or next page exists.
            saveClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            renderCells(61, mapLayer.getOriginX(), mapLayer.getOriginY());
            restoreClip();

            if (currentPageIndex >= 0) {
                if (currentPageIndex > 0) {
                    drawCell(60, 14, 0, 0);
                }

                if (currentPageIndex < (mapLayer.getCount() - 1)) {
                    drawCell(60, 15, 0, 0);
                }
            }

        }

        if (i == 5) {
            switch (j) {
                case 9:
                    GloftJDMP.gameConfig.handleEvent2(103, -1);
                    break;
            }

        }
    }

    /**
     * State 0 rewinds the page index, state 1 restarts the timer, and state 2 activates cell 9.
     */
    private static void setMapState(int i) {
        switch (i) {
            case 0:
                currentPageIndex = 0;
                break;
            case 1: {
                stateTimer = 0;
                break;
            }
            case 2:
                setCellActive(60, 9, true);
                break;
        }

        mapScreenState = i;
    }

    /**
     * Grows layout 61 by i - 1 entries. Every entry after the first copies entry 0 and is offset
     * by its layer item position, and item j gets string id base + j from the category row.
     */
    private static void buildMapItems(int i) {
        resetEntries(61);
        resizeEntries(61, layouts[61].length + (1 * (i - 1)));

        for (int j = 0; j < i; j++) {
            if (j != 0) {
                copyEntry(61, 0, j);
                int x = layouts[61][0][2];
                int y = layouts[61][0][3];
                setEntryField(61, j, 2, x + mapLayer.itemX(j));
                setEntryField(61, j, 3, y + mapLayer.itemY(j));
            }

            setCellText(61, 0 + j, stringFor(categoryTable[categoryIndex][1] + j, 1), false);
        }
    }

    /**
     * Only the item index and mask are passed on; j and k are ignored.
     */
    private static void setListItem(int i, int j, int k, int l) {
        handleAction(mapLayer, 61, i, 0, 0, l);
    }

    /**
     * Counts records whose first column is exactly "0". A null record table gives 0.
     */
    private static int countZeroEntries() {
        int i = 0;

        if (records != null) {
            for (int j = 0; j < records.length; j++) {
                if (!records[j][0].equals("0")) {
                    continue;
                }

                i++;
            }

        }

        return i;
    }

    /**
     * Settings screen with two toggles: action 5 flips optionFlags[1] and vibrationOptionKey, and
     * action 7 flips optionFlags[0] and soundOptionKey. Both labels switch between strings 69 and
     * 70, and updateTier runs after every change.
     */
    private static void handleSettingsScreen(int i, int j) {
        if (i == 0) {
            setCellActive(65, 14, false);
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
            // Entry 17 field 26 gets the vibration level and entry 18 field 26 gets the sound
            // level; checkTouchRegions tests these same entries.
            setEntryField(65, 17, 26, vibrationLevel);
            setEntryField(65, 18, 26, soundLevel);
            setSettingsScreenState(0);
            setCellActive(65, 9, false);
            setCellActive(65, 8, false);
        }

        if (i == 2) {
            switch (settingsScreenState) {
                case 0:
                    setSettingsScreenState(5);
                    break;
            }

            drawHeader(65, GameCanvas.currentFrame);
        }

        if (i == 5) {
            switch (j) {
                case 5:
                    if (optionFlags[1]) {
                        closeDialog();
                        optionFlags[1] = false;
                        closeDialog();
                        setCellLabel(65, 5, stringFor(70, 0));
                        setOption(vibrationOptionKey, 0);
                        updateTier(tierLevel);
                    } else {
                        optionFlags[1] = true;
                        setCellLabel(65, 5, stringFor(69, 0));
                        setOption(vibrationOptionKey, 1);
                        checkActionAllowed(13, false);
                        updateTier(tierLevel);
                    }
                    break;
                case 7:
                    if (optionFlags[0]) {
                        optionFlags[0] = false;
                        setCellLabel(65, 7, stringFor(70, 0));
                        setOption(soundOptionKey, 0);
                        updateTier(tierLevel);
                    } else {
                        optionFlags[0] = true;
                        setCellLabel(65, 7, stringFor(69, 0));
                        setOption(soundOptionKey, 1);
                        flushSave();

                        try {
                            // Blocks the calling thread for 300 ms after saving and before the
                            // check sound. An interrupt just ends the wait early.
                            Thread.sleep(300L);
                        } catch (Exception exception) {
                        }

                        checkActionAllowed(9, false);
                        updateTier(tierLevel);
                    }
                    break;
                case 13:
                    break;
                case 14:
                    GloftJDMP.gameConfig.handleEvent2(111, -1);
                    break;
                case 15:
                    GloftJDMP.gameConfig.handleEvent2(110, -1);
                    break;
            }

        }
    }

    /**
     * State 0 sets both toggle labels from the current flags, so the screen matches saved options,
     * and clears cells 10 to 13.
     */
    private static void setSettingsScreenState(int i) {
        switch (i) {
            case 0:
                if (optionFlags[1]) {
                    setCellLabel(65, 5, stringFor(69, 0));
                } else {
                    setCellLabel(65, 5, stringFor(70, 0));
                }

                if (optionFlags[0]) {
                    setCellLabel(65, 7, stringFor(69, 0));
                } else {
                    setCellLabel(65, 7, stringFor(70, 0));
                }

                setCellActive(65, 11, false);
                setCellHighlighted(65, 10, false);
                setCellActive(65, 13, false);
                setCellHighlighted(65, 12, false);
                break;
        }

        settingsScreenState = i;
    }

    private static void checkTouchRegions() {
        // Both regions are tested from the left edge of entry 17
        short left = layouts[65][17][2];
        boolean flag = hitTestRect(left, layouts[65][17][3], left + layouts[65][17][9], layouts[65][17][3] + layouts[65][17][10]);
        boolean flag1 = hitTestRect(left, layouts[65][18][3], left + layouts[65][18][9], layouts[65][18][3] + layouts[65][18][10]);

        // Edge-triggered: the first frame inside either region fires once, and further frames are
        // ignored until a release clears touchRegionHandled. Region 18 wins when both are hit.
        if (flag1 || flag) {
            if (!touchRegionHandled) {
                if (flag1) {
                    checkActionAllowed(9, false);
                } else {
                    closeDialog();
                    checkActionAllowed(13, false);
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
    private static void handleOptionsScreen(int i, int j) {
        if (i == 0) {
            clearHighlights();
            setSlotEnabled(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);
            optionsScreenState = 0;
        }

        if (i == 2) {
            switch (optionsScreenState) {
                case 0:
                    optionsScreenState = 5;
                    break;
            }

            drawHeader(66, GameCanvas.currentFrame);
        }

        if (i == 5) {
            switch (j) {
                case 4:
                    resetState(7);
                    activateSlotWithIndex(53, false, false, 0);
                    checkActionAllowed(9, false);
                    return;
                case 5:
                    resetState(23);
                    activateSlotWithIndex(53, false, false, 0);
                    checkActionAllowed(9, false);
                    return;
                case 6:
                    resetState(24);
                    activateSlotWithIndex(53, false, false, 0);
                    checkActionAllowed(2, false);
                    return;
            }

        }
    }

    /**
     * Info screen that shows infoTitle and infoText. Action 2 closes slot 8, action 3 queues
     * message 37, and code 1 disables slot 8.
     */
    private static void handleInfoScreen(int i, int j) {
        if (i == 0) {
            setSlotEnabled(findSlotIndex(currentSlot), true);
            clearSlotStates();
            setCellText(71, 4, infoTitle, false);
            setCellText(71, 5, infoText, false);
        }

        if (i == 3) {
            drawBackdrop();
        }

        if (i == 5) {
            switch (j) {
                case 2:
                    checkActionAllowed(2, false);
                    activateSlotWithIndex(8, false, false, 0);
                    break;
                case 3:
                    checkActionAllowed(9, false);
                    enqueueMessageWithId(1, stringFor(845, 0), 37);
                    break;
            }

            if (j >= 0) {
                resetPointerState();
            }
        }

        if (i == 1) {
            setSlotEnabled(8, false);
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
}
