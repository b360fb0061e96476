/**
 * Routes taps on several menu screens and drives one scrolling carousel screen, with all state
 * kept in static fields shared by every method. runAction and handleAction hit-test a layer and
 * dispatch on a screen id: they expand or collapse and buy rows of an upgrade list, choose or buy
 * carousel items, exchange or purchase currency, and open gift entries. handleState is a phase
 * handler: phase 0 builds the carousel on screen 38, phase 2 runs each tick's timers and touch or
 * drag scrolling, phase 4 draws it, and phase 5 runs a command id. setState advances a small timed
 * state machine that handleState ticks. Balances are kept encoded and pass through decodeField and
 * encodeField around every change, then are saved with saveRecord.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
    /**
     * Board choice handed to applyBoardChoice by the phase 5 commands 2, 12 and 13.
     */
    private static int selectedIndex3 = -1;
    /**
     * When this equals 26, the carousel keeps selectedIndex2 on entry instead of jumping to the
     * entry for difficulty.
     */
    private static int previousState = -1;
    private static String errorText = "noerror";
    private static boolean pendingFlag;
    private static long savedTime = 0L;
    /**
     * Set only when a purchase returns result code 3.
     */
    private static boolean purchaseDeferred = false;
    private static int pendingIndex = -1;
    /**
     * Tick counter for the state machine: states 0 and 1 each advance once it reaches 30, and
     * entering state 1 resets it to 0, so state 1 lasts 30 update ticks.
     */
    private static int stateTimer = -1;
    /**
     * One flag per upgrade row; the expand handler sets only the tapped row, so at most one row is
     * expanded and its cells are laid out differently.
     */
    private static boolean[] levelIndex = null;
    /**
     * Ascending first hit index of each upgrade row, used to split a flat hit index into row and
     * cell.
     */
    private static int[] displayIntervals = null;
    /**
     * Cleared once a drag moves more than 20 pixels horizontally from the start and set again by a
     * click; while false, taps do not put the cursor on an entry.
     */
    private static boolean touchEnabled = true;
    /**
     * Scrolling layer of the upgrade list; runAction hit-tests it and expand or collapse shifts it
     * so the chosen row stays in view.
     */
    private static Layer actionQueue = new Layer(0, 0, 0);
    private static int currentState = -1;
    private static int selectedIndex2 = -1;
    /**
     * Carousel of entries on screen 38; its offset and step positions place each copied entry and
     * its findIndex maps a point to an entry.
     */
    private static Layer pathTracker = new Layer(0, 0, 0);
    /**
     * Visible carousel area built in phase 0, used both for the touch test in phase 2 and as the
     * clip rectangle in phase 4.
     */
    private static int[] bounds = new int[4];
    /**
     * Top-left corner of the board cell; touches are made relative to it before findIndex.
     */
    private static int originX;
    private static int originY;
    /**
     * Last entry found under the probe point; used as the scroll target when the probe finds none.
     */
    private static int scrollOffset = 0;
    static int activeId = -1;
    private static int hoverIndex = -1;
    /**
     * Chooses the path for screen 56: true exchanges one balance for the other, false starts a
     * store purchase.
     */
    private static boolean hasMessage;
    /**
     * Either "Cash" or another currency; decides which balance is charged and which is credited in
     * an exchange.
     */
    private static String currency;
    /**
     * Row index for screen 56; serial, itemCategories, cost, quantity and itemIconIds are all
     * indexed by it.
     */
    private static int cashRow;
    private static int[] serial;
    private static String[] itemCategories;
    private static int[] cost;
    private static int[] quantity;
    private static int[] itemIconIds;
    private static int dialogItemIcon;
    private static int dialogIcon;
    private static int dialogHeight;
    /**
     * Holds clickMask after a click and dragMask once a drag has started, so action 42 fires once
     * per drag rather than every tick.
     */
    private static int focusPrevItem;
    /**
     * One string row per gift: [0] becomes "1" when opened, [1] is its kind, [3] its type, [4] its
     * amount as text and [5] its title.
     */
    private static String[][] giftEntries;
    private static int giftRow;
    private static int selectedGift;
    private static String giftType;
    private static int giftAmount;
    private static int currentSlot;
    static boolean flag;
    static int code;
    static Entry[] entries;
    static int width;
    static int height;
    static int menu;
    static int count;
    static int result;
    static Sprite[] sprites;
    static byte direction;
    static int[] values;
    static short[][][] shapes;
    static short[][] shapeRows;
    static boolean[] states;
    static int[] positions;
    static int[] sizes;
    static Panel panel;
    static boolean loaded;
    static int posX;
    static int posY;
    static int sizeX;
    static int sizeY;
    static int selection;
    static boolean paused;
    static int frame;
    static int tick;
    static int delay;
    static int variant;
    static int amount;
    static int level;
    static int difficulty;
    static boolean soundEnabled;
    static boolean musicEnabled;
    /**
     * Cost table per upgrade row and stage, with two prices per stage; column 1 is used when
     * isNotBusy is true, else column 0.
     */
    private static int[][][] upgradeCosts;
    /**
     * Current stage of each upgrade row, indexing the second level of upgradeCosts.
     */
    private static int[] operLevelB;
    private static int clickMask;
    private static int dragMask;
    private static int keyFire;
    private static int touchX;
    private static int touchY;
    private static int clipX;
    private static int touchStartX;
    private static int cursorX4;
    private static int cursorY4;
    private static boolean canTouch;
    /**
     * Placeholder values for fillPlaceholders; at least slots 0 and 1 are filled before each
     * message.
     */
    private static String[] messageArgs;
    private static int recordIndex;
    private static int slotRow;
    /**
     * scoreCurrent, scoro2 and num3 hold values in encoded form and are read only through
     * decodeField.
     */
    private static int scoreCurrent;
    private static int scoro2;
    private static int num3;
    private static int giftsOpened;
    /**
     * Layout table indexed by screen, cell and field; fields 2 and 3 hold a cell's position, and
     * the copy loop in phase 0 reads them.
     */
    private static short[][][] layoutData;
    /**
     * Filled by getCellRect for screen 37 cell 18; width and height are [2]-[0] and [3]-[1].
     */
    private static int[] boardBounds;
    private static int itemSpriteId;
    private static String currencyText;
    private static boolean purchaseNotified;
    /**
     * Cell 23 of screen 37 is enabled only while this is above zero and is disabled on the first
     * tick it reads zero.
     */
    private static long dailyRewardTimer;

    /**
     * Hit-tests the upgrade list layer as screen 34; the action runs only when the last argument
     * equals keyFire.
     */
    private static void runAction(int first, int second, int third, int fourth) {
        handleAction(actionQueue, 34, first, second, third, fourth);
    }

    /**
     * Adds the layer's position to the offsets to get an absolute point and hit-tests screen
     * action there. Nothing happens unless flag is not -1, a cell was hit and mode equals keyFire;
     * each screen id then reads the hit index in its own cell layout.
     */
    private static void handleAction(Layer layer, int action, int flag, int offsetX, int offsetY, int mode) {
        int baseX = layer.getX();
        int y = layer.getY() + offsetY;
        int x = baseX + offsetX;
        int hitIndex = findHitCell(action, x, y, -1);
        if (flag != -1 && hitIndex != -1 && mode == keyFire) {
            switch (action) { // switch
            case 29: {
                return;
            }
            case 34: {
                // Find the upgrade row the hit cell belongs to and the cell within that row
                int hit = hitIndex;
                int row = 0;
                int cell = hit;
                // Walks the ascending row starts from slot 1. With displayIntervals {0, 8, 16} and
                // hit 10, slot 1 gives cell 2 and row 1, and slot 2 stops because 10 < 16. A hit
                // below displayIntervals[1] stays in row 0 with cell equal to the hit.
                for (int slot = 1; slot < displayIntervals.length && hit >= displayIntervals[slot]; slot++) {
                    cell = hit - displayIntervals[slot];
                    row++;
                }
                // An expanded row puts collapse on cell 1 and buy on cell 5; a collapsed row puts
                // buy on cell 4 and expand on cell 7.
                if (levelIndex[row]) {
                    switch (cell) { // switch
                    case 1: {
                        if (row > -1) {
                            checkActionAllowed(9, false);
                            // Clearing every flag collapses all rows, including the tapped one.
                            for (int i9 = 0; i9 < levelIndex.length; i9++) {
                                levelIndex[i9] = false;
                            }

                            // The rows are rebuilt with the new expanded state before the row is
                            // measured, so reserveSlot and slotExtent see the new sizes.
                            refreshRows(upgradeCosts.length);
                            int l9;
                            // A negative offset means the row starts above the view and the list
                            // shifts down by that much. Otherwise any overflow past the view
                            // height in layoutData[33][17][8] is shifted up: offset 150, extent 80
                            // and height 200 give a shift of -30.
                            if ((l9 = actionQueue.reserveSlot(row, true)) < 0) {
                                actionQueue.shiftBy(0, -l9);
                            } else {
                                int l10 = (l9 + actionQueue.slotExtent(row)) - layoutData[33][17][8];
                                if (l10 > 0) {
                                    actionQueue.shiftBy(0, -l10);
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        // The isLastStage check keeps purchaseUpgrade from reading a stage past
                        // the end of upgradeCosts[row]; applyUpgrade runs after the attempt
                        // whether or not the cost was paid.
                        if (row > -1 && !isLastStage(row)) {
                            purchaseUpgrade(row);
                            applyUpgrade(row);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                } else {
                    switch (cell) { // switch
                    case 4: {
                        if (row > -1 && !isLastStage(row)) {
                            purchaseUpgrade(row);
                            applyUpgrade(row);
                        }
                        break;
                    }
                    case 7: {
                        if (row > -1) {
                            checkActionAllowed(9, false);
                            for (int k9 = 0; k9 < levelIndex.length; k9++) {
                                // Only the tapped row is flagged, which collapses any other
                                // expanded row.
                                levelIndex[k9] = k9 == row;
                            }

                            refreshRows(upgradeCosts.length);
                            int i10;
                            if ((i10 = actionQueue.reserveSlot(row, true)) < 0) {
                                actionQueue.shiftBy(0, -i10);
                            } else {
                                int j10 = (i10 + actionQueue.slotExtent(row)) - layoutData[33][17][8];
                                if (j10 > 0) {
                                    actionQueue.shiftBy(0, -j10);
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
                // acted-on item is selectedIndex2, not the entry under the hit.
                int selected = selectedIndex2;
                int id = hitIndex;
                int j6 = selected;
                switch (id % 8) { // switch
                case 5: {
                    if (j6 > -1) {
                        // Checked in order: an available item shows its info, an unowned one is
                        // bought, and an owned one becomes selected unless it already equals
                        // difficulty, in which case nothing happens.
                        if (isItemAvailable(j6)) {
                            checkActionAllowed(9, false);
                            showItemInfo(j6, false);
                        } else if (!isItemOwned(j6)) {
                            checkActionAllowed(9, false);
                            purchaseItem(j6);
                        } else if (difficulty != j6) {
                            selectItem(j6);
                            checkActionAllowed(9, false);
                        }
                    }
                    break;
                }
                case 6: {
                    checkActionAllowed(2, false);
                    showItemInfo(j6, true);
                    break;
                }
                case 7: {
                    checkActionAllowed(9, false);
                    showItemInfo(j6, false);
                    break;
                }
                default: {
                    break;
                }
                }
                return;
            }
            case 41: {
                applyChoice(hoverIndex, hitIndex);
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
                            // If the price exceeds the balance, setPendingCost is called with 0
                            // for cash or 1 for the other currency, and the break leaves without
                            // charging anything.
                            if (quantity[choice] > decodeField(scoreCurrent)) {
                                setPendingCost(false, 0, quantity[choice], -1, -1);
                                break;
                            }
                        } else {
                            if (quantity[choice] > decodeField(scoro2)) {
                                setPendingCost(false, 1, quantity[choice], -1, -1);
                                break;
                            }
                        }
                        checkActionAllowed(3, false);
                        checkActionAllowed(3, false);
                        if ("Cash".equals(currency)) {
                            // Spending Cash takes quantity from scoreCurrent and adds cost to
                            // scoro2: quantity 100, cost 5 and balance 250 leave 150 and add 5.
                            // The reverse direction also adds cost to num3.
                            scoreCurrent = encodeField(decodeField(scoreCurrent) - quantity[choice]);
                            scoro2 = encodeField(decodeField(scoro2) + cost[choice]);
                        } else {
                            scoro2 = encodeField(decodeField(scoro2) - quantity[choice]);
                            scoreCurrent = encodeField(decodeField(scoreCurrent) + cost[choice]);
                            num3 = encodeField(decodeField(num3) + cost[choice]);
                        }
                        // The new encoded values go out under keys 10, 9 and 8 before saveRecord
                        // writes the record.
                        setFontStyle(10, scoro2);
                        setFontStyle(9, scoreCurrent);
                        setFontStyle(8, num3);
                        saveRecord(recordIndex);
                        drawScores();
                        defaults();
                        // This test is against "Coin" while the balance test above is against
                        // "Cash", so any currency other than "Coin" gets icon 34 and height 34.
                        if ("Coin".equals(currency)) {
                            dialogIcon = 30;
                            dialogHeight = 18;
                        } else {
                            dialogIcon = 34;
                            dialogHeight = 34;
                        }
                        dialogItemIcon = itemIconIds[choice];
                        showPopup(7, "" + cost[choice]);
                        return;
                    }
                    // Store purchase path: the row's serial and category identify the product, and
                    // a blocked Cash purchase leaves before anything is recorded.
                    int purchase = j;
                    checkActionAllowed(3, false);
                    int productId = serial[purchase];
                    String category;
                    if ((category = itemCategories[purchase]).equals("Cash") && isCashPurchaseBlocked()) {
                        break;
                    }
                    checkActionAllowed(3, false);
                    setFontStyle(slotRow, purchase);
                    itemSpriteId = productId;
                    currencyText = category;
                    // Result codes 2 to 12 each pick a message format and the value shown; any
                    // other code is treated as finished and goes to finishPurchase.
                    int purchaseResult = RenderUtil.getPurchaseResult();
                    boolean handled = false;
                    String textFormat = null;
                    int messageValue = 0;
                    boolean altDialog = false;
                    String buyMessage = lookupText(857, 0);
                    if (purchaseResult == 2) {
                        altDialog = true;
                        messageValue = 1;
                        textFormat = lookupText(690, 0);
                        handled = true;
                    } else if (purchaseResult == 3) {
                        textFormat = lookupText(693, 0);
                        purchaseDeferred = true;
                        handled = true;
                    } else if (purchaseResult == 5) {
                        altDialog = true;
                        messageValue = 1;
                        textFormat = lookupText(691, 0);
                        handled = true;
                    } else if (purchaseResult == 4) {
                        messageValue = 1;
                        textFormat = lookupText(692, 0);
                        buyMessage = lookupText(782, 0);
                        handled = true;
                    } else if (purchaseResult == 6) {
                        // Mode 1 from getPurchaseMode shows 2, any other mode shows 1.
                        messageValue = RenderUtil.getPurchaseMode(productId, category) == 1 ? 2 : 1;
                        textFormat = lookupText(694, 0);
                        handled = true;
                    } else if (purchaseResult == 8 || purchaseResult == 7 || purchaseResult == 10
                            || purchaseResult == 11 || purchaseResult == 12) {
                        messageValue = 0;
                        textFormat = lookupText(107, 0) + " #";
                        handled = true;
                    } else if (purchaseResult == 9) {
                        textFormat = lookupText(107, 0) + " # (" + lookupText(771, 0) + ")";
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
                            showDialog(9, message, 12, buyMessage);
                            break;
                        }
                        showDialog(1, message, 12, buyMessage);
                        return;
                    }
                    finishPurchase();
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
                int k = giftRow;
                int j1 = hitIndex;
                // Gift rows have four cells and cell 2 opens the gift.
                switch (j1 % 4) { // switch
                case 2: {
                    int i = k;
                    // The gift is marked opened, the count shown in screen 63 cell 7 is refreshed,
                    // and cell 1+(i<<2) of the row is disabled; for row 2 that is cell 9.
                    giftEntries[i][0] = "1";
                    giftsOpened++;
                    String text = lookupText(793, 0);
                    messageArgs[0] = "" + getSafePlayerIdx();
                    String formatted = fillPlaceholders(text, messageArgs, '#');
                    setCellText(63, 7, formatted, false);
                    setCellEnabled(64, 1 + (i << 2), false);
                    selectedGift = i;
                    String kind = giftEntries[i][1];
                    if ("gift".equals(kind)) {
                        giftType = giftEntries[selectedGift][3];
                        // Integer.parseInt throws NumberFormatException if field 4 is not a whole
                        // number.
                        giftAmount = Integer.parseInt(giftEntries[selectedGift][4]);
                        String title = "";
                        String message = "";
                        if (giftType.equals("coins") || giftType.equals("gems")) {
                            // A negative amount picks text 843 and a non-negative one picks 795;
                            // fame follows the same rule.
                            if (giftAmount < 0) {
                                message = lookupText(843, 0);
                            } else {
                                message = lookupText(795, 0);
                            }
                            title = giftEntries[selectedGift][5];
                        } else if (giftType.equals("reset_coins")) {
                            message = lookupText(842, 0);
                            title = giftEntries[selectedGift][5];
                        } else if (giftType.equals("reset_gems")) {
                            message = lookupText(844, 0);
                            title = giftEntries[selectedGift][5];
                        } else if (giftType.equals("fame")) {
                            if (giftAmount < 0) {
                                message = lookupText(843, 0);
                            } else {
                                message = lookupText(795, 0);
                            }
                            title = giftEntries[selectedGift][5];
                        } else if (giftType.equals("reset_profile")) {
                            message = lookupText(799, 0);
                            title = giftEntries[selectedGift][5];
                        }
                        showMessage(title, message);
                    } else if ("cloud_save".equals(kind)) {
                        giftType = giftEntries[selectedGift][3];
                        String title = lookupText(791, 0);
                        showMessage(title, lookupText(792, 0));
                    }
                    // Runs for every opened gift, including kinds that match neither branch and
                    // show no message.
                    checkActionAllowed(9, false);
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
     * True when the row's stage is its last valid index: with four stages, stage 3 is last, so no
     * stage+1 is read.
     */
    private static boolean isLastStage(int row) {
        if (operLevelB[row] >= upgradeCosts[row].length - 1) {
            return true;
        }
        return false;
    }

    /**
     * Prices the next stage and pays it from scoreCurrent if the decoded balance covers it, then
     * advances and saves. Otherwise it registers the missing cost with setPendingCost and leaves
     * the stage unchanged.
     */
    private static void purchaseUpgrade(int row) {
        int cost = upgradeCosts[row][operLevelB[row] + 1][isNotBusy() ? 1 : 0];
        if (decodeField(scoreCurrent) >= cost) {
            scoreCurrent = encodeField(decodeField(scoreCurrent) - cost);
            setFontStyle(9, scoreCurrent);
            advanceStage(row);
            saveRecord(recordIndex);
            return;
        }
        setPendingCost(false, 0, cost, 1, row);
    }

    /**
     * Scores are drawn before the increment. The new stage is stored under key row+29, and
     * reaching the last stage updates and reports progress 21.
     */
    private static void advanceStage(int row) {
        drawScores();
        operLevelB[row]++;
        setFontStyle(row + 29, operLevelB[row]);
        if (isLastStage(row)) {
            updateProgress(21, 1, true, false);
            reportProgress(21, 1, true, false);
        }

        checkActionAllowed(3, false);
    }

    /**
     * first selects the phase: 0 builds the screen, 2 runs one tick, 4 draws and 5 runs the
     * command in second. The tests are separate ifs, but a given value matches only one.
     */
    private static void handleState(int first, int second) {
        if (first == 0) {
            // Starting as clickMask lets the first real drag in phase 2 fire action 42.
            focusPrevItem = clickMask;
            clearHighlights();

            setSlotLocked(findSlotIndex(currentSlot), true);
            setSlotPinned(findSlotIndex(currentSlot), true);

            drawScores();

            setCellBlocked(37, 15, false);

            getCellRect(boardBounds, 37, 18);

            int w = boardBounds[2] - boardBounds[0];
            int h = boardBounds[3] - boardBounds[1];

            // The tracker is set to step three entries across the board width plus one, with the
            // extra widths from cell 17 of screen 37.
            pathTracker.clearTrack();
            pathTracker.setStep(1);
            pathTracker.setSpeed(1);
            pathTracker.setOffsetX(layoutData[37][17][7]);
            pathTracker.setOffsetY(layoutData[37][17][8]);
            pathTracker.setLength(3);
            pathTracker.setWidth(w + 1);
            pathTracker.setHeight(h + 1);
            pathTracker.setWidthExtra(layoutData[37][17][9] + w);
            pathTracker.setHeightExtra(h);

            int count = 3;

            getMultiplier(38);
            // Screen 38 grows by eight cells for each entry after the first, 16 cells for three
            // entries.
            resizeEntries(38, layoutData[38].length + 8 * (count - 1));
            // Copy the eight cells of the first entry for each further entry, moved by the track position
            for (int slot = 0; slot < count; slot++) {
                // Entry 0 is the template and stays as laid out. Entry 2, for example, fills cells
                // 16 to 23 with the template's cells moved by the tracker's step position.
                if (slot != 0) {
                    setCellValue(38, 0, slot << 3);
                    setCellValue(38, 3, (slot << 3) + 3);
                    setCellValue(38, 1, (slot << 3) + 1);
                    setCellValue(38, 2, (slot << 3) + 2);
                    setCellValue(38, 4, (slot << 3) + 4);
                    setCellValue(38, 5, (slot << 3) + 5);
                    setCellValue(38, 6, (slot << 3) + 6);
                    setCellValue(38, 7, (slot << 3) + 7);

                    int initX = layoutData[38][0][2];
                    int initY = layoutData[38][0][3];

                    setCellField(38, slot << 3, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, slot << 3, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][3][2];
                    initY = layoutData[38][3][3];

                    setCellField(38, (slot << 3) + 3, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 3, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][1][2];
                    initY = layoutData[38][1][3];

                    setCellField(38, (slot << 3) + 1, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 1, 3, initY + pathTracker.offsetAt(slot));
                    // Field 8 of each copied cell 1 is set to 0, while the template's own cell 1
                    // keeps its value.
                    setCellField(38, (slot << 3) + 1, 8, 0);

                    initX = layoutData[38][2][2];
                    initY = layoutData[38][2][3];

                    setCellField(38, (slot << 3) + 2, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 2, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][4][2];
                    initY = layoutData[38][4][3];

                    setCellField(38, (slot << 3) + 4, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 4, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][5][2];
                    initY = layoutData[38][5][3];

                    setCellField(38, (slot << 3) + 5, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 5, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][6][2];
                    initY = layoutData[38][6][3];

                    setCellField(38, (slot << 3) + 6, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 6, 3, initY + pathTracker.offsetAt(slot));

                    initX = layoutData[38][7][2];
                    initY = layoutData[38][7][3];

                    setCellField(38, (slot << 3) + 7, 2, initX + pathTracker.valueAt(slot));
                    setCellField(38, (slot << 3) + 7, 3, initY + pathTracker.offsetAt(slot));
                }

                // Runs for every entry, the template included.
                updateTrack(slot);
            }

            pathTracker.setLocked(false);
            pathTracker.setActive(true);

            originX = boardBounds[0];
            originY = boardBounds[1];

            // The visible area starts at cell 17's position plus fields 5 and 6 and takes fields 7
            // and 8 as its size.
            bounds[0] = layoutData[37][17][2] + layoutData[37][17][5];
            bounds[1] = layoutData[37][17][3] + layoutData[37][17][6];
            bounds[2] = layoutData[37][17][7];
            bounds[3] = layoutData[37][17][8];

            pathTracker.clearTrack();

            scrollOffset = 0;
            setState(0);

            if (isNotBusy()) {
                setCellActive(37, 2, false);
                setCellActive(37, 12, false);
                setCellEnabled(37, 16, false);
            }

            setCellEnabled(37, 23, dailyRewardTimer > 0L);

            // Ready item count: cell 21 is enabled and cell 22 highlighted only when it is above
            // zero, and cell 22 shows the number.
            int inputBuffer = countReadyItems();
            setCellEnabled(37, 21, inputBuffer > 0);
            setCellHighlighted(37, 22, inputBuffer > 0);

            String numberOfItemsInInventory = "" + inputBuffer;
            int box = 22;
            int menu = 37;
            setCellText(menu, box, numberOfItemsInInventory, false);

            pathTracker.setPoint(0, 0, 0);
            scrollCursor(selectedIndex2);

            // Scrolls so the chosen entry is at the start: difficulty 2 with entries 120 wide
            // gives offset -240.
            if (previousState != 26) {
                pathTracker.offset = -(difficulty * pathTracker.dims[0]);
            } else {
                pathTracker.offset = -(selectedIndex2 * pathTracker.dims[0]);
            }
        }

        if (first == 2) {
            if (dailyRewardTimer == 0L && isCellEnabled(37, 23)) {
                setCellEnabled(37, 23, false);
            }

            // State 0 moves to 1 and state 1 moves to 2 once stateTimer reaches 30; state 2 stays.
            switch (currentState) {
                case 0: {
                    if (++stateTimer >= 30) {
                        setState(1);
                    }
                    break;
                }
                case 1: {
                    if (++stateTimer >= 30) {
                        setState(2);
                    }
                    break;
                }
                default:
                    break;
            }

            pathTracker.advance();

            // Touch input is read only inside bounds; outside it the carousel just eases to the
            // selection.
            if (isInBounds(touchX, touchY, bounds)) {
                if (isMaskSet(dragMask)) {
                    pathTracker.shiftBy(cursorX4, cursorY4);
                    // Horizontal distance between touchStartX and clipX; over 20 pixels the
                    // gesture counts as a drag, not a tap.
                    int dragDiff = touchStartX - clipX;
                    if (dragDiff < 0) {
                        dragDiff = -dragDiff;
                    }
                    if (dragDiff > 20) {
                        touchEnabled = false;
                    }
                }

                if (isMaskSet(clickMask)) {
                    touchEnabled = true;
                }

                // The first drag tick that moves more than 2 pixels after a click fires action 42
                // once, and focusPrevItem then holds dragMask until the next click.
                if (isMaskSet(dragMask | clickMask)) {
                    int dragDiff = cursorX4;
                    if (dragDiff < 0) {
                        dragDiff = -dragDiff;
                    }
                    if (isMaskSet(dragMask) && focusPrevItem == clickMask && dragDiff > 2) {
                        checkActionAllowed(42, false);
                        focusPrevItem = dragMask;
                    } else if (isMaskSet(clickMask)) {
                        focusPrevItem = clickMask;
                    }

                    int index;
                    // The touch point is made board-relative and the entry under it becomes the
                    // selection.
                    selectedIndex2 = index = pathTracker.findIndex(touchX - originX, touchY - originY);
                    if (index >= 0) {
                        if (!touchEnabled) {
                            // Passing 10000, 10000 instead of the entry index keeps a drag from
                            // selecting an entry.
                            drawCursorRect(0, 10000, 10000, keyFire);
                        } else {
                            drawCursorRect(index, 0, 0, keyFire);
                        }
                    }
                }

                if (isMaskSet(keyFire)) {
                    int delta, boundsThing;
                    pathTracker.setPoint(cursorX4, cursorY4, 4);
                    // The probe point is x 2 with touch, else 19/20 of the screen width (228 on a
                    // width of 240), at mid screen height relative to originY.
                    int cursorX = canTouch ? 2 : ScreenSize.width * 19 / 20;
                    int index;
                    selectedIndex2 = index = pathTracker.findIndex(cursorX, ScreenSize.height / 2 - originY);

                    if (index >= 0) {
                        scrollOffset = index;
                        if (!touchEnabled) {
                            drawCursorRect(0, 10000, 10000, keyFire);
                        } else {
                            drawCursorRect(index, 0, 0, keyFire);
                        }
                    } else {
                        index = scrollOffset;
                    }

                    // Move half way towards the selected entry
                    delta = pathTracker.valueAt(index);
                    // The step works out to -valueAt(index)/2 whatever the current offset is, so
                    // valueAt 241 gives -120 after truncation.
                    boundsThing = -(delta - pathTracker.offset);
                    delta = (boundsThing - pathTracker.offset) / 2;

                    pathTracker.setPoint(delta, 0, 4);
                }

                // With no click or drag held, the cursor follows selectedIndex2.
                if (!isMaskSet(dragMask | clickMask)) {
                    scrollCursor(selectedIndex2);
                }
            } else {
                scrollCursor(selectedIndex2);
            }

            // Recounted each tick so cells 21 and 22 follow items as they become ready.
            int _count = countReadyItems();
            setCellEnabled(37, 21, _count > 0);
            setCellHighlighted(37, 22, _count > 0);

            String _countText = "" + _count;
            int fullCommitAndPush = 22;
            int epicUrusaiOhogai = 37;
            setCellText(epicUrusaiOhogai, fullCommitAndPush, _countText, false);
        }

        if (first == 4) {
            // Entries are drawn clipped to the visible area at the tracker's position, and the
            // clip is restored before the arrows.
            saveClip(bounds[0], bounds[1], bounds[2], bounds[3]);
            renderCells(38, pathTracker.getX(), pathTracker.getY());

            restoreClip();

            // Arrow 19 shows when an entry before the selection exists and arrow 20 shows when
            // selection < 2, the last of three entries; with no selection both are drawn with 100
            // as the last argument.
            if (selectedIndex2 >= 0) {
                if (selectedIndex2 > 0) {
                    drawCell(37, 19, 0, 0);
                }

                if (selectedIndex2 < 2) {
                    drawCell(37, 20, 0, 0);
                }
            } else {
                drawCell(37, 19, 0, 100);
                drawCell(37, 20, 0, 100);
            }
        }

        if (first == 5) {
            // Commands 2, 12 and 13 differ only in the last argument to applyBoardChoice: false,
            // true or isNotBusy(). Commands 10 and 11 reset to states 16 and 12 first.
            switch (second) {
                case 2:
                    showScreen(37, false, false, 0);
                    applyBoardChoice(selectedIndex3, false, false);
                    checkActionAllowed(9, false);
                    return;

                case 9:
                    showHelpMenu();
                    return;

                case 10:
                    resetState(16);
                    showScreen(37, false, false, 0);
                    checkActionAllowed(9, false);
                    return;

                case 11:
                    resetState(12);
                    showScreen(37, false, false, 0);
                    checkActionAllowed(9, false);
                    return;

                case 12:
                    checkActionAllowed(9, false);
                    showScreen(37, false, false, 0);
                    applyBoardChoice(selectedIndex3, false, true);
                    return;

                case 13:
                    checkActionAllowed(9, false);
                    showScreen(37, false, false, 0);
                    applyBoardChoice(selectedIndex3, false, isNotBusy());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs the entry step for state i and then records it as currentState. Entering state 0 sets
     * the subtitle and picks the entry for difficulty unless previousState is 26, entering 1
     * restarts the timer, and entering 2 activates cell 9.
     */
    private static void setState(int i) {
        switch (i) {
            case 0: {
                int subtitleH = 8;
                int arcanaKey = 37;
                setCellText(arcanaKey, subtitleH, lookupText(116, 0), false);
                if (previousState != 26) {
                    selectedIndex2 = difficulty;
                }
                break;
            }
            case 1:
                stateTimer = 0;
                break;

            case 2:
                setCellActive(37, 9, true);
                break;

            default:
                break;
        }
        currentState = i;
    }
}
