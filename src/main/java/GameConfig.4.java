/*
 * Runs several menu screens: a shop grid on screen 38, a name-entry keyboard, an options screen
 * with coin and diamond cheat buttons, a boost-bar screen on 16, and a cached full-screen
 * backdrop. Each handle* method takes a phase id: 0 sets up cells when the screen opens, 2
 * advances per-frame state, 4 draws, and 5 reacts to the command id of a pressed cell. The
 * handlers share static state such as frameCounter2, phase, cursorMode and the save record at
 * recordIndex. A purchase runs showItemInfo, then buyItem to deduct cash, then purchaseItem and
 * selectItem, which save the record and redraw the rows involved.
 */
import javax.microedition.lcdui.Graphics;

public final class GameConfig extends RenderUtil implements FrameBounds {
    /**
     * Read only by drawBuffer, where any value other than 1 adds the backdrop to the cached image.
     */
    private static int selectedIndex2 = -1;
    private static boolean allowRepaint = true;
    private static boolean paused2;
    private static boolean paused3 = false;
    private static long lastInputTime = -1L;
    private static long startTimeMs = System.currentTimeMillis();
    private static int cursorRow = 0;
    private static String statusText;
    private static int frameCounter2 = -1;
    private static int menuIndex = 0;
    /**
     * Scroll layer for screen 38, moved by scrollCursor and passed to handleAction by
     * drawCursorRect.
     */
    private static Layer pathTracker = new Layer(0, 0, 0);
    private static int menuMode = -1;
    /**
     * Scroll layer for screen 29, passed to handleAction by drawItemRect.
     */
    private static Layer trackPath = new Layer(0, 0, 0);
    private static int panelMode = -1;
    private static int cursorMode = -1;
    private static int slotX = 0;
    private static int slotY = 0;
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
    private static int[] coords = {0, 0, 0, 0};
    private static int startedFlag = 0;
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
     * Looping animator for the boost bar, built in phase 0 of handleGameEvent and drawn in phase
     * 4.
     */
    private static Animator currentScreen = null;
    private static int phase = -1;
    /**
     * Off-screen image that drawBuffer renders once and then blits on every later call.
     */
    private static GameImage activeMission;
    private static boolean bufferReady;
    /**
     * Holds the screen Graphics while drawBuffer draws into the off-screen image.
     */
    private static Graphics graphics2;
    static int selectedIndex = -1;
    private static int difficulty = 0;
    private static boolean confirmPending;
    private static boolean inventoryOpen;
    private static int levelIndex;
    static boolean stateFlag;
    static int stateValue;
    static Element[] elements;
    static int itemCount;
    static int itemIndex;
    static int levelCount;
    static int stageIndex;
    static byte inputMode;
    static Player player;
    static boolean levelLoaded;
    static int scoreValue;
    static int bonusValue;
    static int timeValue;
    static int livesValue;
    static int rankValue;
    static int comboValue;
    static int streakValue;
    static boolean soundEnabled;
    static boolean vibrationEnabled;
    static final int maxLevels;
    static int targetScore;
    static int currentLevel;
    static boolean levelComplete;
    static int rewardValue;
    static final int levelRows;
    static final int levelColumns;
    private static int[] bucketSizes;
    private static int[] bucketKinds;
    private static int[] bucketLimits;
    private static int hudScaleA;
    private static int hudBaseA;
    private static int hudScaleB;
    private static int hudBaseB;
    private static int flashTimer2;
    private static int flashHold;
    private static int stepI;
    static int menuSelection;
    static int attemptCount;
    static boolean tutorialShown;
    static boolean hintsShown;
    private static int boostValue;
    public static boolean debugMode;
    static SpriteSheet[] sprites;
    static int[][] buttonRegions;
    private static int[][] slotRows;
    /**
     * Indexed by row - 1, so shop row 0 has no entry; column 3 or 2 is chosen by isNotBusy.
     */
    private static int[][] priceTable;
    private static int[][] missionStates;
    private static boolean[] dirtyArray;
    private static int fontIndex;
    private static boolean soundLocked;
    private static int recordIndex;
    private static int bestTime;
    private static int cashAmount;
    private static int doneA;
    private static int doneB;
    private static int statC;
    private static int bonusBalance;
    private static short[][][] layoutData;
    /**
     * The key strings are compared with == against entries of keyRows, so they match only the same
     * String instances.
     */
    private static String keyCase;
    private static String keyBack;
    private static String keyIgnoreA;
    private static String keyIgnoreB;
    private static String keyConfirm;
    private static String[][] keyRows;
    private static String inputBuffer;
    private static String hintText1;
    private static String hintText2;
    /**
     * Upper limit on the length of inputBuffer in handleKeyAction.
     */
    private static int nameCursorX;
    private static int nameRow;
    private static int nameCol;
    private static int pendingExit;
    private static long adCooldown;

    /**
     * Each shop row owns eight consecutive cells starting at row << 3: +1 and +2 hold state
     * values, +3 the title, +4 the description, +5 the action button, and +6 and +7 the progress
     * and price labels. For row 2 the base is 16, the title goes to cell 19 and the button to cell
     * 21. The branches cover three cases: owned, available to buy, and neither.
     */
    private static void drawSlot(int row) {
        String title = getText(57 + row, 0);
        int y = 3 + (row << 3);
        setCellText(38, y, title, false);
        setCellValue(38, (row << 3) + 1, 5, row + 11);
        if (isItemOwned(row)) {
            setCellActive(38, 5 + (row << 3), true);
            setCellActive(38, 6 + (row << 3), false);
            setCellActive(38, 7 + (row << 3), false);
            setCellValue(38, 1 + (row << 3), 8, 0);
            setCellValue(38, 5 + (row << 3), 9, 1);
            setCellValue(38, 5 + (row << 3), 18, -1);
            // Of the owned rows, only the one recorded in attemptCount gets text 760 and an
            // unblocked button with value 2; every other owned row is blocked with text 54.
            if (attemptCount == row) {
                setCellLabel(38, 5 + (row << 3), getText(760, 0));
                setCellBlocked(38, 5 + (row << 3), false);
                setCellValue(38, 5 + (row << 3), 7, 2);
                setCellValue(38, 2 + (row << 3), 10, 0);
            } else {
                setCellLabel(38, 5 + (row << 3), getText(54, 0));
                setCellBlocked(38, 5 + (row << 3), true);
                setCellValue(38, 5 + (row << 3), 7, 0);
                setCellValue(38, 2 + (row << 3), 10, 0);
            }
        } else {
            setCellBlocked(38, 5 + (row << 3), true);
            if (isItemAvailable(row)) {
                setCellValue(38, 1 + (row << 3), 8, 1);
                // Row 1 shows a progress label in place of a priced button, for example "3/10"
                // when its counter field 185 holds 3 and its price is 10, plus the price from
                // buttonRegions.
                if (row == 1) {
                    setCellActive(38, 5 + (row << 3), false);
                    setCellActive(38, 6 + (row << 3), true);
                    setCellLabel(38, 6 + (row << 3), "" + readValue(recordIndex, 185 + row - 1) + "/" + getItemPrice(row));
                    setCellActive(38, 7 + (row << 3), true);
                    setCellLabel(38, 7 + (row << 3), "" + buttonRegions[44 + row][0]);
                } else {
                    setCellActive(38, 5 + (row << 3), true);
                    setCellActive(38, 6 + (row << 3), false);
                    setCellActive(38, 7 + (row << 3), false);
                    setCellValue(38, 5 + (row << 3), 18, 8);
                    setCellValue(38, 5 + (row << 3), 19, 34);
                    setCellValue(38, 5 + (row << 3), 7, 5);
                    setCellValue(38, 5 + (row << 3), 9, 8);
                    setCellLabel(38, 5 + (row << 3), "" + buttonRegions[44 + row][0]);
                }
                setCellValue(38, 2 + (row << 3), 10, 1);
            } else {
                setCellValue(38, 1 + (row << 3), 8, 0);
                setCellActive(38, 5 + (row << 3), true);
                setCellActive(38, 6 + (row << 3), false);
                setCellActive(38, 7 + (row << 3), false);
                setCellValue(38, 5 + (row << 3), 9, 1);
                setCellValue(38, 5 + (row << 3), 18, -1);
                setCellLabel(38, 5 + (row << 3), getText(761, 0));
                setCellValue(38, 5 + (row << 3), 7, 0);
                setCellValue(38, 2 + (row << 3), 10, 1);
            }
        }
        String desc = getText(61 + row, 0);
        setCellText(38, 4 + (row << 3), desc, false);
    }

    // Scrolls the layer to the negated position of the given entry.
    private static void scrollCursor(int yOffset) {
        int delta = pathTracker.positionOf(yOffset);
        yOffset = -(delta - pathTracker.origin);
        yOffset -= pathTracker.origin;
        pathTracker.scrollTo(yOffset, 0, 4);
    }

    private static void drawCursorRect(int i, int j, int k, int l) {
        handleAction(pathTracker, 38, i, j, k, l);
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
        return (readValue(recordIndex, 24 + row) == 1);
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
            return !(readValue(recordIndex, 185 + depI) >= getItemPrice(row));
        return !isItemOwned(row);
    }

    private static void selectItem(int row) {
        // Saves the old selection so that both the previously selected row and the new one are
        // redrawn with their new button states.
        int lastItemIndex = attemptCount;
        setFieldValue(28, row);
        // The record is written before attemptCount changes, and drawSlot then reads the new
        // value.
        writeRecord(recordIndex);
        attemptCount = row;
        drawSlot(lastItemIndex);
        drawSlot(row);
    }

    private static void purchaseItem(int row) {
        // Marks the row owned in field 24 + row and saves it before the owned count is recomputed,
        // so the new item is included in the total sent to slot 22.
        setFieldValue(24 + row, 1);
        writeRecord(recordIndex);
        int val = countOwnedItems();
        applyToSlots(22, val, false, false);
        applySlotEffects(22, val, false, false);
        selectItem(row);
    }

    private static int getItemPrice(int row) {
        if (row == 0)
            return 0;
        // Column 3 applies when isNotBusy returns true and column 2 otherwise, so the same row can
        // cost different amounts depending on isIapEnabled.
        return priceTable[row - 1][isNotBusy() ? 3 : 2];
    }

    private static void showItemInfo(int row, boolean recOwned) {
        // The row's cost from buttonRegions is what is passed to getItemName to build the status
        // line.
        int price = buttonRegions[44 + row][0];
        menuIndex = row;
        // For an owned item, only message 849 is queued and no purchase is tried.
        if (recOwned) {
            enqueueMessage(0, getText(849, 0));
            return;
        } else {
            statusText = getText(784, 0) + " " + getItemName(price);
            difficulty = 1;
            buyItem(row);
            return;
        }
    }

    private static void buyItem(int row) {
        int cost = buttonRegions[44 + row][0];
        // Cash is kept in encoded form, so it is decoded for the comparison and re-encoded after
        // the cost is taken off. For example, 500 minus 120 stores the encoding of 380, which is
        // also written to field 10.
        if (decodeField(cashAmount) >= cost) {
            cashAmount = encodeField(decodeField(cashAmount) - cost);
            setFieldValue(10, cashAmount);
            int depI = row - 1;
            int depItemIndex = row;
            new StringBuffer().append("").append(buttonRegions[44 + depItemIndex][0]);
            // Only rows 0 and 1 have a counter field at 185 + row - 1; it is set to that row's
            // price, which getItemPrice returns as 0 for row 0.
            if (depItemIndex < 2)
                setFieldValue(185 + depI, getItemPrice(depItemIndex));
            drawScores();
            if (depItemIndex < 2) {
                applySlotEffects(20, getItemPrice(depItemIndex), false, false);
                applyToSlots(20, getItemPrice(depItemIndex), false, false);
            }
            checkActionAllowed(3, false);
            // The row is drawn here and drawn again through purchaseItem and selectItem once
            // ownership and selection have been saved.
            drawSlot(depItemIndex);
            purchaseItem(depItemIndex);
            writeRecord(recordIndex);
        } else {
            // When cash is short, nothing is deducted or saved, and the cost is passed to the
            // insufficient-funds prompt.
            showInsufficientFunds(false, 1, cost, -1, -1);
            return;
        }
    }

    private static void setMenuMode(int mode) {
        switch (mode) {
            // Only entry into mode 1 restarts frameCounter2, so any timing done in mode 1 begins
            // from zero.
            case 1:
                frameCounter2 = 0;
                break;
            case 2:
                setCellActive(28, 9, true);
                break;

            default:
                break;
        }
        menuMode = mode;
    }

    private static void countStats() {
        // doneA counts missions whose record field 35 + i equals 2, across missionStates.length
        // entries.
        doneA = 0;
        for (int i = 0; i < missionStates.length; i++)
            if (readValue(recordIndex, 35 + i) == 2)
                doneA++;
        doneB = 0;
        // doneB counts the true entries of dirtyArray.
        for (int i = 0; i < dirtyArray.length; i++)
            if (dirtyArray[i] == true)
                doneB++;
        statC = 0;
        // statC adds up the three counter fields 185 to 187.
        for (int i = 0; i < 3; i++)
            statC += readValue(recordIndex, 185 + i);
    }

    private static void drawItemRect(int i, int j, int k, int l) {
        handleAction(trackPath, 29, i, j, k, l);
    }

    private static void setPanelMode(int mode) {
        switch (mode) {
            case 1:
                frameCounter2 = 0;
                break;
            case 0:
                setCellText(30, 6, getText(114, 0), false);
                break;

            default:
                break;
        }
        panelMode = mode;
    }

    private static boolean isNotBusy() {
        // Returns true exactly when isIapEnabled returns false, and getItemPrice uses this to
        // choose its price column.
        return isIapEnabled() ? false : true;
    }

    private static void handleKeyAction(int phaseId, int cmd) {
        if (phaseId == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
        }

        // Commands from 3 upward are keyboard keys: cmd 5 maps to column 2 of the current row in
        // keyRows.
        if (phaseId == 5 && cmd != -1) {
            int depX = cmd;
            if (cmd >= 3) {
                String key1 = keyRows[nameRow][depX - 3];
                if (key1 == keyBack) {
                    // Backspace does nothing on an empty buffer; otherwise it drops the last
                    // character and refreshes the display.
                    if (inputBuffer.length() >= 1) {
                        String newText = inputBuffer.substring(0, inputBuffer.length() - 1);
                        formatMaskedText(newText, false);
                        refreshPrice();
                    }
                } else if (key1 != keyIgnoreB && key1 != keyIgnoreA) {
                    if (key1 == keyCase) {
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
                                setPageIndex(0);
                            else
                                setPageIndex(1);
                        }
                    } else if (key1 == keyConfirm) {
                        // Confirm moves on to slot 31 only when at least one character has been
                        // entered.
                        boolean empty = inputBuffer.length() < 1;
                        if (!empty) {
                            activateSlotWithIndex(31, false, false, 0);
                            setSlotLocked(31, false);
                            setSlotPinned(31, false);
                        }
                    } else {
                        String key = key1;
                        // Once the buffer is at its limit, a new key replaces the last character:
                        // with limit 8 and 8 characters, substring(0, 7) plus the key keeps the
                        // length at 8.
                        if ((inputBuffer + key).length() <= nameCursorX) {
                            String newText = inputBuffer + key;
                            formatMaskedText(newText, false);
                        } else {
                            String newText = inputBuffer.substring(0, nameCursorX - 1) + key;
                            formatMaskedText(newText, false);
                        }
                        refreshPrice();
                        // Case 1 on row 1 applies to one character only, and typing returns to
                        // case 0 and page 0.
                        if (nameRow == 1 && nameCol == 1) {
                            nameCol = 0;
                            setPageIndex(0);
                        }
                    }
                } else if (nameRow == 2) {
                    // An ignored key on row 2 returns to case 0 and page 0; on any other row it
                    // shows page 2.
                    nameCol = 0;
                    setPageIndex(0);
                } else
                    setPageIndex(2);
            }
        }

        if (phaseId == 2) {
            // The remainder of elapsedMs divided by 500 shows hintText1 for 300 ms and hintText2
            // for 200 ms of every 500.
            boolean isHint = RenderUtil.elapsedMs % 500 >= 200;
            if (isHint)
                setCellText(31, 0, hintText1, false);
            else
                setCellText(31, 0, hintText2, false);
        }

        if (phaseId == 4)
            handleSelectedItem();
    }

    private static void handleCheatKey(int phaseId, int cmd) {
        // Sets up options screen 3: exit cells follow the Features flags, the current level's slot
        // is pinned, and the font cells are set from fontIndex.
        if (phaseId == 0) {
            setCellActive(3, 13, false);
            if (!Features.hasExitOption())
                setCellActive(3, 14, false);
            if (Features.hasAltExitOption()) {
                setCellActive(3, 29, true);
                setCellValue(3, 14, 2, layoutData[3][30][2]);
            }
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);

            setCursorMode(0);

            setCellValue(3, 7, 6, fontIndex);
            setCellValue(3, 7, 8, fontIndex);
            // Each font choice uses three consecutive frame indices, so fontIndex 2 gives 6, 7 and
            // 8 for the three cell pairs.
            setCellValue(3, 21, 6, 0 + fontIndex * 3);
            setCellValue(3, 20, 6, 0 + fontIndex * 3);
            setCellValue(3, 23, 6, 1 + fontIndex * 3);
            setCellValue(3, 22, 6, 1 + fontIndex * 3);
            setCellValue(3, 25, 6, 2 + fontIndex * 3);
            setCellValue(3, 24, 6, 2 + fontIndex * 3);

            setCellActive(3, 18, false);

            // The two ad cells are enabled and highlighted only while adCooldown is above zero.
            setCellEnabled(3, 26, adCooldown > 0L);
            setCellHighlighted(3, 27, adCooldown > 0L);
        }

        if (phaseId == 2) {
            // When the cooldown reaches 0 while the screen is open, the ad cells are turned off
            // once, and the check on isCellEnabled keeps this from repeating.
            if (adCooldown == 0L && isCellEnabled(3, 26)) {
                setCellEnabled(3, 26, false);
                setCellHighlighted(3, 27, false);
            }
            setCellActive(3, 16, false);
            setCellActive(3, 17, false);
            setCellLabel(3, 16, "+ COINS\nCHEAT");
            setCellLabel(3, 17, "+ DIAMONDS\nCHEAT");
            // Mode 1 begins with frameCounter2 at zero, so moving from mode 1 to mode 2 takes
            // exactly 30 frames.
            switch (cursorMode) {
                case 0:
                    if (++frameCounter2 >= 30)
                        setCursorMode(1);
                    break;
                case 1:
                    if (++frameCounter2 >= 30)
                        setCursorMode(2);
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
                    flushSave();
                    soundLocked = true;
                    pendingExit = 1;
                    break;
                case 14:
                    flushSave();
                    pendingExit = 1;
                    break;
                case 28:
                    checkActionAllowed(9, false);
                    inventoryOpen = false;
                    enqueueMessageWithId(1, getText(71, 0), 7);
                    break;
                case 8:
                    checkActionAllowed(9, false);
                    resetState(16);
                    break;
                case 11:
                    checkActionAllowed(9, false);
                    break;
                case 10:
                    checkActionAllowed(9, false);
                    resetState(22);
                    break;
                case 9:
                    checkActionAllowed(9, false);
                    setScreenTitle(16, 2, getText(113, 0));
                    resetState(21);
                    break;
                case 15:
                    checkActionAllowed(9, false);
                    resetState(24);
                    break;
                case 7:
                    confirmPending = false;
                    checkActionAllowed(5, false);
                    setScreenTitle(25, 2, getText(113, 0));
                    break;
                // The coins cheat adds 10000 to the decoded cash and re-encodes it, without
                // writing any record field.
                case 17: {
                    int coins = decodeField(cashAmount);
                    coins += 10000;
                    cashAmount = encodeField(coins);
                }
                    break;
                // The diamonds cheat adds 10000 to both bestTime and bonusBalance, and writes only
                // bonusBalance to field 8.
                case 16: {
                    int amount = decodeField(bestTime);
                    amount += 10000;
                    bestTime = encodeField(amount);
                    amount = decodeField(bonusBalance);
                    amount += 10000;
                    bonusBalance = encodeField(amount);
                    setFieldValue(8, bonusBalance);
                }
                    break;
            }
        }
    }

    private static void setCursorMode(int mode) {
        switch (mode) {
            case 1:
                frameCounter2 = 0;
                break;
            default:
                break;
        }
        cursorMode = mode;
    }

    private static void handleGameEvent(int phaseId, int cmd) {
        // Reads the thumb, icon and bar positions from columns 2 and 3 of layout 16 entries 11, 8
        // and 7, then takes the bar width from frame 9's bounds.
        if (phaseId == 0) {
            flushSave();
            clearHighlights();
            setPhase(0);
            thumbX = layoutData[16][11][2];
            thumbY = layoutData[16][11][3];
            iconX = layoutData[16][8][2];
            iconY = layoutData[16][8][3];
            slotX = layoutData[16][7][2];
            slotY = layoutData[16][7][3];
            sprites[2].getFrameBounds(coords, 9, slotX, slotY, 0, false);
            slideBase = slotX;
            slideOffset = 0;
            slideRange = coords[2] - slotX;
            currentScreen = new Animator(sprites[2], slotX, slotY);
            // Starts the bar animation looping; the second argument of play is -1.
            currentScreen.play(10, -1);
        }
        if (phaseId == 2) {
            drawSlotRowAt(16, RenderUtil.frameDelta);
            if (currentScreen != null)
                currentScreen.update(RenderUtil.frameDelta);
            shimmerTick += RenderUtil.frameDelta;
            if (shimmerTick >= 10000)
                shimmerTick -= 10000;
            // The boost counts as usable once its decoded value reaches the threshold in
            // buttonRegions[11][0]. The extra cells show only if debug mode is off and paused3 is
            // not set.
            boolean usable = decodeField(boostValue) >= buttonRegions[11][0];
            boolean showMore = !debugMode && usable && !paused3;
            setCellActive(16, 14, showMore);
            setCellEnabled(16, 15, showMore);
            setCellEnabled(16, 16, showMore);
            switch (phase) {
                case 0:
                    // frameCounter2 is reset only on entry to phase 1, so phase 1 moves to phase 2
                    // after exactly 30 frames.
                    if (++frameCounter2 >= 30)
                        setPhase(1);
                    break;
                case 1:
                    if (++frameCounter2 >= 30)
                        setPhase(2);
                    break;

                default:
                    break;
            }
        }

        if (phaseId == 4) {
            // The fill is proportional to the boost: with slideRange 100, boost 30 and threshold
            // 60, slideOffset is 50 pixels.
            slideOffset = slideRange * decodeField(boostValue) / buttonRegions[11][0];
            slideX = slideBase + slideOffset;
            // Debug mode draws the bar with sprite palette 1; the palette is set back to 0 after
            // the bar is drawn.
            startedFlag = debugMode ? 1 : 0;
            sprites[2].setPalette(startedFlag);
            // Clip to the filled part of the bar.
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, slideX, Bounds.height, true);
            boolean usable = decodeField(boostValue) >= buttonRegions[11][0];
            if (debugMode || usable) {
                // A full bar alternates frames each time bit 0x100 of shimmerTick flips, every 256
                // ticks. In debug mode without enough boost, frame 1 stays fixed.
                if (usable)
                    currentScreen.frame = (shimmerTick & 0x100) != 0 ? 1 : 0;
                else
                    currentScreen.frame = 1;
                currentScreen.draw();
            } else {
                sprites[2].drawFrame(RenderUtil.graphics, 64, slotX, slotY, 0);
            }
            // The clip is reset to the full screen before the icon is drawn, so the icon is not
            // cut off by the fill width.
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, Bounds.width, Bounds.height, true);
            sprites[2].setPalette(0);
            sprites[2].drawFrame(RenderUtil.graphics, 2, iconX, iconY, 0);
            // stepI picks the sprite sheet, frame and text id from the bucket arrays. The scaled
            // position is used while flashTimer2 runs, and the base position with a caption while
            // flashHold runs.
            if (flashTimer2 > 0)
                sprites[bucketSizes[stepI]].drawFrame(RenderUtil.graphics, bucketKinds[stepI], hudScaleA, hudScaleB, 0);
            else if (flashHold > 0) {
                sprites[bucketSizes[stepI]].drawFrame(RenderUtil.graphics, bucketKinds[stepI], hudBaseA, hudBaseB, 0);
                drawText(getText(bucketLimits[stepI], 0), 16, 18);
            }
        }
        if (phaseId == 5) {
            switch (cmd) {
                case 13:
                    // Setting paused3 hides the boost cells from the next phase 2 pass.
                    paused3 = true;
                    activateSlotWithIndex(38, false, false, 0);
                    activateSlotWithIndex(39, false, false, 0);
                    activateSlotWithIndex(34, false, false, 0);
                    activateSlotWithIndex(20, true, false, 0);
                    flushSave();
                    checkActionAllowed(9, false);
                    break;
                case 14:
                    // Resumes play only when the player is in state 0 and the target has been
                    // reached.
                    if (player.state == 0) {
                        if (isTargetReached()) {
                            boolean continueFlag = true;
                            setRunningState(continueFlag, false);
                        }
                    }
                    break;
            }
        }
    }


    private static void setPhase(int mode) {
        switch (mode) {
            case 0:
                // Phase 0 resets the pointer state and does not touch frameCounter2.
                resetPointerState();
                break;
            case 1:
                frameCounter2 = 0;
                break;

            default:
                break;
        }
        phase = mode;
    }

    // Renders the backdrop once into an off-screen image and blits it on every call.
    private static void drawBuffer() {
        // The image is created on first use. Setting bufferReady to false at any time makes the
        // next call redraw the cached content.
        if (activeMission == null) {
            activeMission = GameImage.createBlank(Bounds.width, Bounds.height);
            bufferReady = false;
        }
        if (bufferReady == false) {
            // RenderUtil.graphics is swapped for the image's Graphics, so the sprite and backdrop
            // helpers draw off-screen, and it is restored before the blit.
            graphics2 = RenderUtil.graphics;
            RenderUtil.graphics = activeMission.image.getGraphics();
            sprites[1].drawFrame(RenderUtil.graphics, 0, 0, 0, 0);
            if (selectedIndex2 != 1)
                drawBackdrop();
            bufferReady = true;
            RenderUtil.graphics = graphics2;
            graphics2 = null;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), placing the image's corner at the
        // origin.
        RenderUtil.drawImage(RenderUtil.graphics, activeMission, 0, 0, 20, true);
    }
}
