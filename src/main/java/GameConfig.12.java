// Game state: slot screens, message queue and floating effects.
public final class GameConfig extends RenderUtil implements FrameBounds {
    private static int selectedIndex2 = -1;
    private static RenderBase currentSprite = null;
    private static boolean confirmPending;
    private static boolean offerPending = false;
    private static boolean exitPending = false;
    private static boolean isSecondMode;
    private static int menuPage = -1;
    private static int menuIndex = 0;
    static int selectedIndex = -1;
    private static int currentMode = 0;
    private static boolean autoAdvance;
    private static boolean inventoryOpen;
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
    private static int[][] itemRects;
    private static String[] queueTitles;
    private static String[] infoLines;
    private static String currentTitle;
    private static String currentText;
    private static int cooldown;
    private static int queueTimer;
    static boolean hasFocus;
    static int frameTick;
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
    static Renderer[] menuItems;
    static int scrollY;
    static int animIndex;
    static int cameraLag;
    static int carY;
    static short[][][] blockData;
    static boolean[] flags;
    static int[] hitboxes;
    private static int[] hitMasks;
    static int cameraX2;
    static int gameRound;
    static int cameraY;
    static boolean frozen;
    static int MAX_RECORDS;
    private static int cellMinX;
    private static int cellMinY;
    private static int cellMaxX;
    private static int cellMaxY;
    static boolean finished;
    private static int hudMaxA;
    private static int boostTimer;
    private static int boostMaxA;
    static int currentLane;
    static int bonusPoints;

    static int colCount;

    static boolean dragging;
    static int FRAME_LIMIT;
    static int currentColor;
    private static int timeLimit;
    private static int timeWarn;
    static int energy;
    static int comboCount;
    static int lastKey;
    static boolean blinking;
    static boolean bonusVisible;
    static int attemptCount;
    static boolean autoPlay;
    static boolean abortRequested;
    private static int delayedSound;
    private static boolean inputA;

    static boolean animating;
    private static boolean helpShown;
    static boolean confirmed;
    static boolean flagB;
    static int drawCount;
    static int lastResult;

    static RenderBase[] sprites;
    static ScanlineRenderer[] animSprites;
    
    static int[][] buttonRegions;
    private static int[][] colorTable;
    private static int stepIndex;


    private static int[] lockFlags;
    static boolean abortFlag;
    private static int selectedSlot2;
    private static int[] soundIds;

    private static int queueDepth;

    private static int clickMask;

    private static int touchX;
    private static int touchY;

    public static boolean debugMode2;
    private static int recordIndex;

    private static int bonusPoints3;
    public static int frameRate;
    private static int bestTime;
    private static int cashAmount;
    private static short[][][] layoutData;
    public static RenderBase[] activeMenus;
    private static int[] boardBounds;
    static int activeCount;

    private static boolean helpShown2;

    private static boolean buttonPressed;
    private static boolean infoRequested;
    private static boolean offerDeclined;
    private static boolean cancelPending;

    private static int costValue2;
    private static int costKind;
    private static int costTarget;

    /**
     * Saves the slot's current active state into flagsB before overwriting it, so refreshSlots can
     * compare the previous state with the new one and react only to changes.
     */
    private static void pushSlotActive(int slot, boolean active) {
        flagsB[slot] = achievementFlags[slot];
        achievementFlags[slot] = active;
    }

    /**
     * Bit 0x2 marks a slot as locked; 0xFFFFFFFD is every bit except 0x2, so clearing leaves the
     * other flags alone. An active locked slot stops the loops in updateSlotTargets and
     * markSlotsActive, so later slots get no input or events.
     */
    private static void setSlotLocked(int slot, boolean locked) {
        if (locked) {
            offsets[slot] |= 0x2;
        } else {
            offsets[slot] &= 0xFFFFFFFD;
        }
    }

    /**
     * Bit 0x4 marks a slot as pinned and 0xFFFFFFFB clears only that bit. refreshSlots draws no
     * slot with a higher index than the first pinned slot that was active.
     */
    private static void setSlotPinned(int slot, boolean pinned) {
        if (pinned) {
            offsets[slot] |= 0x4;
        } else {
            offsets[slot] &= 0xFFFFFFFB;
        }
    }

    /**
     * Each array is allocated only once, with length itemCount, so a later change to itemCount
     * does not resize arrays that already exist. Every call then zeroes all per-slot state.
     */
    private static void resetSlotArrays() {
        if (achievementFlags == null) {
            achievementFlags = new boolean[itemCount];
        }
        if (flagsB == null) {
            flagsB = new boolean[itemCount];
        }
        if (offsets == null) {
            offsets = new int[itemCount];
        }
        if (animStates == null) {
            animStates = new int[itemCount];
        }
        if (flagsC == null) {
            flagsC = new boolean[itemCount];
        }
        if (animValues == null) {
            animValues = new int[itemCount][4];
        }
        if (heights == null) {
            heights = new int[itemCount];
        }
        for (int _slot = 0; _slot < itemCount; _slot++) {
            achievementFlags[_slot] = false;
            flagsB[_slot] = false;
            offsets[_slot] = 0;
            heights[_slot] = 0;
            animStates[_slot] = 0;
            flagsC[_slot] = false;
            animValues[_slot][0] = 0;
            animValues[_slot][1] = 0;
            animValues[_slot][2] = 0;
            animValues[_slot][3] = 0;
        }
        // Runs after the zeroing loop; pushSlotActive copies the already false state into flagsB
        // again, so both active arrays end up false.
        clearSlotActive(false);
    }

    private static void clearSlotActive(boolean force) {
        for (int _slot = 0; _slot < itemCount; _slot++) {
            pushSlotActive(_slot, false);
        }
    }

    private static void setSlotType(int slot, byte type) {
        animStates[slot] = type;
    }

    private static void setSlotFlag(int slot, boolean flag) {
        activateSlotWithIndex(slot, flag, false, 0);
    }

    private static void activateSlot(int slot, boolean active, boolean queued) {
        activateSlotWithIndex(slot, active, queued, 0);
    }

    /**
     * The state is written when active is true or queued is false; only a queued deactivation
     * leaves it as it is and sends event 7 instead. On activation, type 6 cells are hidden on
     * every screen, the slot is reset, event 0 is sent and its activation count in heights goes up
     * by one.
     */
    private static void activateSlotWithIndex(int index, boolean active, boolean queued, int extra) {
        offsets[index] = 0;
        if (active || !active && !queued) {
            pushSlotActive(index, active);
        }
        
        if (active) {
            int _id = keyCodes[index];
            clearSlotStates();
            resetSlot(index);
            handleScreenEvent(_id, 0, 0);
            heights[index]++;
        }

        // Only queued calls on a slot that is active at this point send a notice: event 6 for
        // activation, event 7 for a queued deactivation.
        if (queued && achievementFlags[index]) {
            if (active) {
                handleScreenEvent(keyCodes[index], 6, 0);
            } else {
                handleScreenEvent(keyCodes[index], 7, 0);
            }
        }
        // If the events above switched the slot off again, flagsB is cleared too, so refreshSlots
        // does not treat it as having been shown.
        if (active && !achievementFlags[index]) {
            flagsB[index] = false;
        }
    }
    
    /**
     * Goes by levelIndex as a screen id, not as a slot index, and deactivates only the first slot
     * that shows that screen.
     */
    private static void focusCurrentSlot() {
        int _id = levelIndex;
        for (int _slot = 0; _slot < itemCount; _slot++) {
            if (keyCodes[_slot] == _id) {
                activateSlotWithIndex(_slot, false, false, 0);
                return;
            }
        }
    }

    /**
     * Releases the screen shown by the slot and moves its origin back to (0, 0). All flag bits are
     * cleared, including locked and pinned.
     */
    private static void resetSlot(int index) {
        releaseSlot(keyCodes[index]);
        animValues[index][0] = 0;
        animValues[index][1] = 0;
        offsets[index] = 0;
    }

    /**
     * Maps a screen id back to the lowest slot index that shows it, or -1 when no slot shows it.
     */
    private static int findSlotIndex(int slot) {
        for (int _slot = 0; _slot < itemCount; _slot++) {
            if (keyCodes[_slot] == slot) {
                return _slot;
            }
        }
        return -1;
    }

    private static void releaseAllSlots() {
        for (int _slot = 0; _slot < itemCount; _slot++) {
            releaseSlot(_slot);
        }
    }

    /**
     * For each active slot without bit 0x1, and only for screen activeSlot2 when that is 0 or
     * more, finds the clicked cell and sends event 11 with the cell index (or -1) and then event 5
     * with the memUtil result. Slots are visited from index 0 up, and the loop ends at the first
     * active locked slot.
     */
    private static void updateSlotTargets() {
        for (int _slot = 0; _slot < itemCount; _slot++) {
            int _id = keyCodes[_slot];

            if (activeSlot2 < 0 || activeSlot2 == _id) {
                if (achievementFlags[_slot] && (offsets[_slot] & 0x1) == 0) {
                    int _tx = animValues[_slot][0];
                    int _ty = animValues[_slot][1];

                    // topmost clickable cell under the pointer, or -1
                    int _hitCell = -1;
                    // Cells are tested from the last one down and the loop ends at the first hit,
                    // so when cells overlap the one with the higher index wins.
                    int _cellCount = layoutData[_id].length;
                    if (isClickActive(clickMask)) {
                        for (int _cell = _cellCount - 1; _cell >= 0 && _hitCell == -1; _cell--) {
                            if (getCellType(_id, _cell) == 6) {
                                boolean _hit = false;
                                if (!isCellHidden(_id, _cell) && isCellEnabled(_id, _cell)) {
                                    // boardBounds is a shared scratch array that getCellBounds
                                    // fills with the cell rectangle placed at the slot origin
                                    // (_tx, _ty). It is read right away, before the next cell
                                    // overwrites it.
                                    getCellBounds(boardBounds, _id, _cell, _tx, _ty);
                                    _hit = isPointInRect(touchX, touchY, boardBounds[0], boardBounds[1],
                                            boardBounds[2], boardBounds[3]) && isClickActive(clickMask);
                                }
                                if (_hit) {
                                    _hitCell = _cell;
                                }
                            }
                        }
                    }

                    int target = memUtil(_id, _tx, _ty, slotLimit);
                    handleScreenEvent(_id, 11, _hitCell);
                    handleScreenEvent(_id, 5, target);
                }
            }

            // This check comes after the slot has been handled, so the locked slot still gets its
            // own events but no slot after it does.
            if (achievementFlags[_slot] && (offsets[_slot] & 0x2) != 0) {
                break;
            }
        }
    }
    
    /**
     * Sends event 2 to every active slot in index order. It stops after a slot that is locked and
     * was active in the previous refresh (flagsB), not the current state.
     */
    private static void markSlotsActive() {
        for (int _slot = 0; _slot < itemCount; _slot++) {
            if (achievementFlags[_slot]) {
                handleScreenEvent(keyCodes[_slot], 2, 0);
            }
            if (flagsB[_slot] && (offsets[_slot] & 0x2) != 0) {
                return;
            }
        }
    }
    
    /**
     * Does nothing while inputA is false, so no show, hide or draw events are sent and flagsB is
     * not synced on such frames.
     */
    private static void refreshSlots() {
        if (!inputA) {
            return;
        }

        // The draw limit is the first previously active pinned slot. For example, with 5 slots and
        // slot 2 pinned, only slots 0 to 2 are drawn, and slots 3 and 4 get event 10 if they were
        // shown.
        int maxSlot = itemCount - 1;
        for (int slot = 0; slot < itemCount; slot++) {
            if (flagsB[slot] && (offsets[slot] & 0x4) != 0) {
                maxSlot = slot;
                break;
            }
        }

        boolean _keepHighlight = false;
        // Walks from the highest index down, so slot 0 is drawn last and appears above the others.
        for (int _slot = itemCount - 1; _slot >= 0; _slot--) {
            int _id = keyCodes[_slot];

            if (_slot <= maxSlot && flagsB[_slot]) {
                // flagsC records whether event 9 (shown) has been sent, so events 9 and 10 each
                // fire once per change rather than every frame.
                if (!flagsC[_slot]) {
                    flagsC[_slot] = true;
                    handleScreenEvent(_id, 9, 0);
                }

                if (inputA) {
                    int _aid = keyCodes[_slot];
                    // Events 3 and 4 bracket the drawing of the slot's cells at its origin in
                    // animValues[_slot][0..1].
                    handleScreenEvent(_aid, 3, 0);
                    renderCells(_aid, animValues[_slot][0], animValues[_slot][1]);
                    handleScreenEvent(_aid, 4, 0);
                }

                if ((offsets[_slot] & 0x10) != 0) {
                    _keepHighlight = true;
                }
            } else if (flagsC[_slot]) {
                flagsC[_slot] = false;
                handleScreenEvent(_id, 10, 0);
            }

            // When a slot has just been switched off, event 1 is sent once for each activation
            // counted in heights. For example, two activations without a refresh in between give
            // two event 1 calls.
            if (flagsB[_slot] && !achievementFlags[_slot]) {
                while (heights[_slot] > 0) {
                    heights[_slot]--;
                    handleScreenEvent(_id, 1, 0);
                }
            }
            // Syncing flagsB last makes this pass's active state the "previous" state for the next
            // refresh and for markSlotsActive.
            flagsB[_slot] = achievementFlags[_slot];
        }

        // Set when any drawn slot carries bit 0x10.
        if (_keepHighlight) {
            currentSprite.drawString(RenderUtil.screenGraphics,
                "(Layout in progress)", 0, 0, 0);
        }
    }

    /**
     * Covers every entry of keyCodes, not just the first itemCount, and hides each cell whose flag
     * is 6 on those screens.
     */
    private static void clearSlotStates() {
        for (int _slot = 0; _slot < keyCodes.length; _slot++) {
            int _id = keyCodes[_slot];
            for (int _l = 0; _l < layoutData[_id].length; _l++) {
                if (getCellFlag(_id, _l) == 6) {
                    setCellVisible(_id, _l, false);
                }
            }
        }
    }

    /**
     * The mask is set before the full-screen region is drawn, so that draw uses it.
     */
    private static void drawBackdrop() {
        RenderUtil.setAlphaMask(0x7f000000);
        RenderUtil.drawRegion(RenderUtil.screenGraphics, 0, 0, ScreenInfo.width, ScreenInfo.height);
    }

    /**
     * Returns the lowest active slot index, or -1 when none is active.
     */
    private static int findActiveSlot() {
        int _i = -1;
        for (int _slot = 0; _slot < itemCount; _slot++) {
            if (achievementFlags[_slot]) {
                _i = _slot;
                break;
            }
        }
        return _i;
    }

    /**
     * Allocates 15 rows although at most 14 entries are queued, so popMessageQueue can copy row
     * i+1 for i up to 13. Old rows are not cleared; they count as empty because cooldown goes back
     * to 0.
     */
    private static void initMessageQueue() {
        if (itemRects == null) {
            itemRects = new int[15][6];
        }
        if (queueTitles == null) {
            queueTitles = new String[15];
        }
        if (infoLines == null) {
            infoLines = new String[15];
        }

        currentTitle = null;
        currentText = null;
        cooldown = 0;
        queueTimer = 0;
    }

    /**
     * While the head entry's slot (column 5) is still open, the head stays and queueTimer moves
     * on. Once that slot closes, the entry is popped, which starts the next head, and the loop
     * tests that one too.
     */
    private static void pumpMessageQueue() {
        while (cooldown > 0) {
            int _entryType = itemRects[0][5];

            if (achievementFlags[_entryType]) {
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
        int _entryType = itemRects[0][0];
        int _l = itemRects[0][1];
        queueTimer = 0;

        switch (_entryType) {
            case 0:
                itemRects[0][5] = 1;
                activateSlotWithIndex(1, true, true, 0);
                setCellActive(4, 2, _l != 0);
                break;

            case 1:
                itemRects[0][5] = 2;
                activateSlotWithIndex(2, true, true, 0);
                setCellActive(5, 2, _l != 0);
                setCellActive(5, 3, _l != 0);
                break;

            case 2:
                itemRects[0][5] = 3;
                activateSlotWithIndex(3, true, true, 0);
                setCellActive(7, 2, _l != 0);
                setCellActive(7, 3, _l != 0);
                break;

            case 4:
                itemRects[0][5] = 9;
                activateSlotWithIndex(9, true, true, 0);
                break;

            // Types 5 and 6 open their slot with queued false, so activateSlotWithIndex sends no
            // event 6 for them.
            case 5:
                itemRects[0][5] = 21;
                activateSlotWithIndex(21, true, false, 0);
                break;

            case 6:
                itemRects[0][5] = 22;
                activateSlotWithIndex(22, true, false, 0);
                break;

            case 7:
                itemRects[0][5] = 6;
                activateSlotWithIndex(6, true, true, 0);
                setCellActive(9, 3, _l != 0);
                break;

            case 9:
                itemRects[0][5] = 5;
                activateSlotWithIndex(5, true, true, 0);
                setCellActive(6, 3, _l != 0);
                setCellActive(6, 4, _l != 0);
                break;
        }
    }

    /**
     * Uses no id (-1) and the default title from string 859.
     */
    private static void enqueueMessage(int type, String text) {
        enqueueMessageFull(type, text, -1, true, -1, lookupString(859, 0));
    }

    private static void enqueueMessageWithId(int type, String text, int id) {
        enqueueMessageFull(type, text, id, true, -1, lookupString(859, 0));
    }

    private static void enqueueMessageWithTitle(int type, String text, int id, String title) {
        enqueueMessageFull(type, text, id, true, -1, title);
    }

    /**
     * Holds at most 14 entries and ignores new ones when full. queueDepth goes up only when the
     * queue was empty, and the head is started only for the first entry, since later entries wait
     * in line. The text goes into queueTitles and the title into infoLines.
     */
    private static void enqueueMessageFull(int type, String text, int id, boolean hasDescription, int thirdArg, String title) {
        if (cooldown < 14) {
            if (cooldown <= 0) {
                queueDepth++;
            }
            itemRects[cooldown][0] = type;
            itemRects[cooldown][1] = 1;
            itemRects[cooldown][2] = id;
            itemRects[cooldown][4] = -1;
            if (type == 3) {
                itemRects[cooldown][3] = 1;
            } else {
                itemRects[cooldown][3] = 0;
            }
            queueTitles[cooldown] = text;
            infoLines[cooldown] = title;
            cooldown++;
            currentTitle = queueTitles[0];
            currentText = infoLines[0];

            if (cooldown == 1) {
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
        if (cooldown > 0) {
            for (int _i = 0; _i < 14; _i++) {
                for (int _j = 0; _j < 6; _j++) {
                    itemRects[_i][_j] = itemRects[_i + 1][_j];
                }

                queueTitles[_i] = queueTitles[_i + 1];
                infoLines[_i] = infoLines[_i + 1];
            }

            cooldown--;
            currentTitle = queueTitles[0];
            currentText = infoLines[0];

            if (cooldown <= 0) {
                if (--queueDepth <= 0) {
                    queueDepth = 0;
                    clearHighlights();
                }
            } else {
                startQueueHead();
            }
        }

        if (cooldown > 0) {
            return true;
        }
        return false;
    }

    /**
     * Gives the id column of the head, which handleQueueAction uses to choose a response, not the
     * type column used by startQueueHead.
     */
    private static int currentQueueType() {
        return itemRects[0][2];
    }

    /**
     * key 0 means yes; any other key counts as no. Ids not listed pass the answer to the head's
     * slot screen as event 8 with 0 for yes and 1 for no.
     */
    private static void handleQueueAction(int key) {
        int _entryType = itemRects[0][2];
        boolean _yes = key == 0;

        switch (_entryType) {

            case 1:
                if (_yes) {
                    returnToMenu(menuIndex);
                    return;
                }
                break;

            case 2:
                if (_yes) {
                    purchaseUpgrade(0);
                    applyCost(0);
                    return;
                }
                break;

            case 4:
                if (_yes) {
                    return;
                }
                break;

            case 5:
                showDialog(25, 2, lookupString(113, 0));
                return;

            case 6:
                // Runs whatever the key was. The sound for the current lane is checked, and a
                // further check for 37 is stored only while energy is above 0.
                selectedSlot2 = checkActionAllowed(soundIds[currentLane], true);
                checkActionAllowed(0, true);
                checkActionAllowed(9, false);
                if (energy > 0) {
                    delayedSound = checkActionAllowed(37, true);
                    return;
                }
                break;

            case 7:
                if (_yes) {
                    checkActionAllowed(9, false);
                    if (inventoryOpen) {
                        openInventory();
                        return;
                    }
                    actionRequested = true;
                    return;
                }
                // On no, when selectedIndex2 is 4, slot 20 is opened the first time; if
                // autoAdvance was set, the flag is cleared instead.
                if (selectedIndex2 == 4) {
                    if (!autoAdvance) {
                        activateSlotWithIndex(20, true, false, 0);
                        return;
                    }
                    autoAdvance = false;
                    return;
                }
                break;

            case 8:
                if (_yes) {
                    offerPending = false;
                    activateSlotWithIndex(20, false, false, 0);
                    showDialog(15, 2, lookupString(113, 0));
                    return;
                }
                activateSlotWithIndex(20, true, false, 0);
                return;

            case 9:
                buttonPressed = false;
                return;

            case 10:
                resumeFromPause();
                return;

            case 11:
                if (infoRequested) {
                    setHelpVisible(false);
                    return;
                }
                resumeFromPause();
                return;

            case 12:
                if (_yes) {
                    confirmOffer();
                    break;
                }
                offerDeclined = true;
                return;

            case 13:
                if (_yes) {
                    // cashAmount and bestTime are kept encoded, so they are decoded to compare and
                    // to subtract, then encoded and stored again. For example, cash 500 and cost
                    // 200 store the encoding of 300. If the cost is above the cash, the purchase
                    // is rejected and nothing changes.
                    if (costValue2 > decodeValue(cashAmount)) {
                        rejectPurchase(costValue2);
                        return;
                    }
                    cashAmount = encodeValue(decodeValue(cashAmount) - costValue2);
                    storeValue(10, cashAmount);
                    bestTime = encodeValue(0);
                    storeValue(9, bestTime);
                    // Only cost kind 1 unlocks and applies its target; other kinds spend the cash
                    // with no further effect.
                    switch (costKind) {
                        case 1:
                            unlockItem(costTarget);
                            applyCost(costTarget);
                            break;
                        default:
                            break;
                    }
                    refreshRecord(recordIndex);
                    return;
                }
                break;

            case 14:
                if (_yes) {
                    if (helpShown2) {
                        setHelpVisible(true);
                        return;
                    }
                    showMenu(cancelPending ? -1 : selectedIndex2, true, isNotBusy());
                    return;
                }
                break;

            case 15:
                return;

            case 24:
                if (_yes) {
                    enterMode(currentMode);
                    return;
                }
                break;

            case 25:
                return;

            case 26:
                if (_yes) {
                    // The value at bonusPoints3 is read before the records are reset and written
                    // back after, so it survives the reset.
                    long _saved = readRecordValue(recordIndex, bonusPoints3);
                    resetRecords();
                    loadRecord(recordIndex, true);
                    applyRecord(recordIndex);
                    refreshRecord(recordIndex);
                    scheduleEvent(50, 15, false);
                    restoreValue(bonusPoints3, _saved);
                    return;
                }
                break;

            case 27:
                if (_yes) {
                    // A yes here queues a second confirmation with id 26, which then performs the
                    // reset.
                    enqueueMessageWithTitle(1, lookupString(773, 0), 26, lookupString(858, 0));
                    return;
                }
                break;

            case 30:
                if (_yes) {
                    buttonPressed = false;
                    RenderUtil.requestExit();
                    return;
                }
                break;

            case 35:
                if (_yes) {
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
                    int _slot = itemRects[0][5];
                    handleScreenEvent(keyCodes[_slot], 8, _yes ? 0 : 1);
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
                               iconA, colorA, iconB, frameB, -1, slotT,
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

        for (int _i = 0; _i < 30; _i++) {
            if (effectLife[_i] > 0) continue;

            effectLabel[_i] = label;
            effectLife[_i] = life;
            effectDelay[_i] = delay;
            effectX[_i] = x << 8;
            effectY[_i] = y << 8;
            effectMinY[_i] = -1000 << 8;
            effectVelX[_i] = velX;
            effectVelY[_i] = velY;
            effectSprite[_i] = iconA;
            effectColor[_i] = colorA;
            effectIconA[_i] = iconB;
            effectFrameA[_i] = frameB;
            slotRight[_i] = slotR;
            slotTop[_i] = slotT;

            // An animator is built only when a frame index (slotR) is given and frameB is -1, and
            // it is started on that frame.
            if (slotRight[_i] != -1 && effectFrameA[_i] == -1) {
                effectAnimA[_i] = new Animator(effectIconA[_i], x, y);
                effectAnimA[_i].setFrame(slotRight[_i], -1);
            } else {
                effectAnimA[_i] = null;
            }

            effectIconB[_i] = null;
            effectFrameB[_i] = -1;
            slotPhase[_i] = -1;
            slotDelay[_i] = -1;

            if (slotPhase[_i] != -1 && effectFrameB[_i] == -1) {
                effectAnimB[_i] = new Animator(effectIconB[_i], x, y);
                effectAnimB[_i].setFrame(slotPhase[_i], -1);
            } else {
                effectAnimB[_i] = null;
            }
            return true;
        }

        return false;
    }

    /**
     * Frees every effect entry by setting its life to 0; the other effect arrays keep their values
     * until spawnEntityFull overwrites them.
     */
    private static void clearSpawnTimers() {
        for (int _i = 0; _i < 30; _i++) {
            effectLife[_i] = 0;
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
     * The blend weight runs from 0 at carY to 256 at 4096. For example, with carY 2048, value 3072
     * gives (1024 << 8) / 2048 = 128. Values at or below carY give weight 0 and return mixed
     * unchanged.
     */
    public static final int blendColor(int value, int mixed, int base) {
        int _blend = 0;
        int _rgb = mixed;

        if (value > carY) {
            _blend = (value - carY << 8) / (4096 - carY);
        }
        if (_blend != 0) {
            _rgb = mixColor(base, mixed, _blend);
        }
        return _rgb;
    }

    private static int computeBlendAmount(int value) {
        int _blend = 0;
        int _result = 0;

        if (value > carY) {
            _blend = (value - carY << 8) / (4096 - carY);
        }
        if (_blend != 0) {
            _result = 0 >> 8;
        }
        return _result;
    }

    /**
     * Builds an opaque ARGB color from the red, green and blue rows of colorTable. Each entry must
     * be 0 to 255, or it spills into the next component.
     */
    private static int packColor(int index) {
        return 0xff000000 | colorTable[0][index] << 16 | colorTable[1][index] << 8 | colorTable[2][index];
    }

    /**
     * Bit 0 of the slot's lockFlags chooses timeWarn; otherwise timeLimit becomes currentColor.
     */
    public static final void selectSlotColor(int index) {
        int _flag = (lockFlags[index] & 1) != 0 ? 1 : 0;
        currentColor = _flag != 0 ? timeWarn : timeLimit;
    }

    /**
     * Returns 0 unless helpShown. The value is scaled by clipScale / cellMaxX; for example, value
     * 64 with clipScale 256 and cellMaxX 128 gives 128.
     */
    static int renderTimed(int value) {
        int _rendered = 0;
        if (helpShown) {
            int _scale = value * RenderUtil.clipScale / cellMaxX;
            RenderUtil.clipRect(0, 0, cellMinX, cellMinY, cellMaxX, cellMaxY, _scale);
            _rendered = RenderUtil.clipResult;
        }
        return _rendered;
    }

    /**
     * Adds the same offset to every menu item, so a negative offset moves them all back.
     */
    static void shiftAllPanels(int offset) {
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].offset += offset;
        }
    }

}
