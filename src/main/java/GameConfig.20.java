/*
 * Holds the game's shared static state and moves it between numbered slots of saved byte-array
 * records and in-memory fields. resetRecord writes a record's default values and persists every
 * record through storeRecords. loadRecord reads a record back and rebuilds the state that depends
 * on it, such as pairs, settings and layout. The layout helpers copy cell templates into
 * per-layout short arrays and advance cell animation timers at most once per frame stamp. The
 * rectangle helpers test touch and drag points against regions and compute the overlap of two
 * rectangles.
 */
import java.util.Date;
import java.util.Random;

public final class GameConfig
        extends RenderUtil
        implements FrameBounds {

    private static RenderBase activeScreen = null;
    private static RenderBase[] screenSlots = new RenderBase[2];
    private static String lastError = "noerror";
    static int selectedIndex = -1;
    /**
     * Three pairs that each start as -1 with a zero second value; loadRecord fills them from slots
     * 189 to 194, and resetRecord restores this shape.
     */
    private static int[][] pairSlots = {{-1, 0}, {-1, 0}, {-1, 0}};
    /**
     * loadRecord treats column 0 as an index and -1 as no entry; column 3 is a flag that is forced
     * to 0 when there is no entry.
     */
    private static int[][] pairDetails = {{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
    private static String[][] cachedLabels;
    static int gameState;
    static int previousState;
    static int nextState;
    static int stateTimer;
    static int menuIndex;
    static boolean paused;
    static boolean soundOn;
    static final int fixedStep;
    static boolean loading;
    static int[][] colorCodes;
    static int viewX;
    static int viewY;
    static int viewIndex;
    static boolean dirty;
    static int tickCount;
    static boolean musicEnabled;
    private static boolean chatEnabled;
    private static boolean autoPlay;
    static int loadStep;
    static final int fixedLimit;
    static Cursor leftCursor;
    private static int[] selectionState;
    static int slot28Value;
    static boolean keyHeld;
    static boolean keyReleased;
    private static int slot188Value;
    static RenderBase[] sprites;
    static int[][] configTable;
    private static int[] linkedSlots;
    private static int[][] itemTable;
    private static int[] itemCounts;
    private static boolean[] seenFlags;
    private static QueueNode[] queueNodes;
    private static int touchX;
    private static int touchY;
    private static int dragStartX;
    private static int dragStartY;
    private static int recordIndex;
    /**
     * One byte array per record; resetRecord zeroes recordLength bytes of a record before it
     * writes defaults into it.
     */
    private static byte[][] records;
    private static int progressSlot;
    private static int firstCounterSlot;
    private static int secondCounterSlot;
    private static int firstPercentSlot;
    private static int secondPercentSlot;
    private static int thirdCounterSlot;
    private static int fourthCounterSlot;
    private static int musicSlot;
    private static int chatSlot;
    private static int autoPlaySlot;
    private static int clearedFlagSlot;
    private static int firstGlobalSlot;
    private static int secondGlobalSlot;
    private static int thirdGlobalSlot;
    private static int fourthGlobalSlot;
    private static int checksumSlot;
    private static int checkKeySlot;
    private static int timeSlot;
    private static int elapsedSlot;
    private static int recordLength;
    private static int slot9Value;
    private static int slot10Value;
    private static int progress;
    private static int savedProgress;
    private static int eventCount;
    private static int slot12Value;
    private static int slot14Value;
    private static int slot13Value;
    private static int eventIndex;
    private static int slot16Value;
    private static long elapsedMillis;
    private static int slot8Value;
    private static int slot17Value;
    private static int slot18Value;
    private static int slot19Value;
    private static int slot20Value;
    private static int slot21Value;
    private static int slot22Value;
    private static int slot23Value;
    private static int firstPercent;
    private static int secondPercent;
    /**
     * Indexed as layout, cell, field; field 0 is the cell type, and refreshLayoutData and
     * refreshEntryName copy the fields from entryTemplates.
     */
    private static short[][][] layoutData;
    private static short[][][] entryTemplates;
    /**
     * Per-layout stamp of the last animation tick, which keeps tickSlotTimers from running twice
     * for the same RenderUtil.frameStamp.
     */
    private static int[] entryStamp;
    private static short[][] cellFlags;
    private static String[][] cellText;
    public static RenderBase[] activeMenus;
    /**
     * Multiplies every sprite frame duration in tickSlotTimers, so a larger value slows all cell
     * animations.
     */
    private static int frameScale;

    // Clears a record and writes its default values; slot 209 survives when keepLink is set.
    private static void resetRecord(int record, boolean keepLink) {
        // Slot 209 is read before the clear below wipes it; without keepLink the value becomes -1,
        // and it is written back near the end either way.
        int linkValue = keepLink ? readValue(record, 209) : -1;
        for (int i = 0; i < recordLength; i++) {
            records[record][i] = 0;
        }
        // After zeroing, the first four bytes of the record are overwritten with the header bytes.
        byte[] header = headerBytes();
        for (int i = 0; i < 4; i++) {
            records[record][i] = header[i];
        }
        // Some slots store encodeField results and others store raw values; any new default must
        // use the same form that its readers and decodeField expect.
        writeValue(record, 8, encodeField(0));
        writeValue(record, 9, encodeField(0));
        writeValue(record, 10, encodeField(configTable[98][0]));
        writeValue(record, 12, encodeField(0));
        writeValue(record, 14, encodeField(0));
        writeValue(record, 15, encodeField(0));
        writeLong(record, elapsedSlot, encodeLong(0L));
        writeValue(record, 13, 0);
        writeValue(record, 24, 1);
        // Slots 29 to 34 start at -1; loadRecord reads linkedSlots from slot 29 onward.
        for (int i = 0; i < 6; i++) {
            writeValue(record, i + 29, -1);
        }
        // selectionState is only in memory, so it is reset directly rather than through the
        // record.
        selectionState[0] = 0;
        selectionState[1] = -1;
        selectionState[2] = -1;
        selectionState[3] = -1;
        // Slots 135 to 184 get fifty encoded zeros, the range that loadRecord reads into
        // itemCounts.
        for (int i = 0; i < 50; i++) {
            writeValue(record, i + 135, encodeField(0));
        }
        // Slots 189, 191 and 193 hold the first values of the three pairs, and -1 matches an empty
        // pair in pairSlots.
        writeValue(record, 189, -1);
        writeValue(record, 191, -1);
        writeValue(record, 193, -1);
        writeValue(record, 209, linkValue);
        writeValue(record, firstCounterSlot, 1);
        writeValue(record, secondCounterSlot, 1);
        writeValue(record, firstPercentSlot, 100);
        writeValue(record, secondPercentSlot, 100);
        writeValue(record, fourthCounterSlot, 1);
        writeValue(record, thirdCounterSlot, 1);
        writeValue(record, musicSlot, 1);
        writeValue(record, chatSlot, 1);
        writeValue(record, autoPlaySlot, 1);
        writeValue(record, clearedFlagSlot, 0);
        // The time stamp and the four global values go to global slots through the writeGlobal
        // methods, not into this record.
        writeGlobalLong(timeSlot, new Date().getTime());
        writeGlobalValue(firstGlobalSlot, 1);
        writeGlobalValue(secondGlobalSlot, 1);
        writeGlobalValue(thirdGlobalSlot, 1);
        writeGlobalValue(fourthGlobalSlot, 1);
        // Reseeds the shared RenderUtil.random with the current time, creating it on first use, so
        // the check key differs between resets; every other user of RenderUtil.random then sees
        // the new sequence.
        long currentTimeMillis = System.currentTimeMillis();
        if (RenderUtil.random == null) {
            RenderUtil.random = new Random(currentTimeMillis);
        } else {
            RenderUtil.random.setSeed(currentTimeMillis);
        }
        // The key is at least 1; isSlotMatch later compares it with the decoded checksum slot.
        int checkKey = RenderUtil.randomInt(1, Integer.MAX_VALUE);
        writeValue(record, checkKeySlot, checkKey);
        writeValue(record, checksumSlot, encodeField(0));
        progress = 0;
        writeGlobalValue(progressSlot, progress);
        eventCount = 0;
        // seenFlags may not be allocated yet, so it is cleared only when it exists.
        if (seenFlags != null) {
            for (int i = 0; i < seenFlags.length; i++) {
                seenFlags[i] = false;
            }
        }
        eventIndex = 0;
        // New arrays replace the old ones, so any reference still held to the old pair arrays
        // keeps its old values.
        pairSlots = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}};
        pairDetails = new int[][]{{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
        cachedLabels = null;
        // Persists all records, so it must stay after every write above for the stored form to
        // include the defaults.
        storeRecords();
    }

    // Loads the values of a record into the fields.
    private static void loadRecord(int record) {
        slot8Value = readValue(record, 8);
        slot9Value = readValue(record, 9);
        slot10Value = readValue(record, 10);
        slot12Value = readValue(record, 12);
        slot13Value = readValue(record, 13);
        slot14Value = readValue(record, 14);
        elapsedMillis = readLong(record, elapsedSlot);
        slot16Value = readValue(record, 16);
        slot17Value = readValue(record, 17);
        slot18Value = readValue(record, 18);
        slot19Value = readValue(record, 19);
        slot20Value = readValue(record, 20);
        slot21Value = readValue(record, 21);
        slot22Value = readValue(record, 22);
        slot23Value = readValue(record, 23);
        slot28Value = readValue(record, 28);
        // The length of linkedSlots decides how many slots are read, starting at slot 29.
        for (int i = 0; i < linkedSlots.length; i++) {
            linkedSlots[i] = readValue(record, i + 29);
        }
        // The loop runs over itemTable.length but fills itemCounts, so itemCounts must be at least
        // that long.
        for (int i = 0; i < itemTable.length; i++) {
            itemCounts[i] = readValue(recordIndex, i + 135);
        }
        refreshFlags();
        int entry = currentEntry();
        selectEntry(22, entry);
        showEntry(22, entry);
        QueueNode[] nodes;
        // Two new queue nodes replace any earlier set.
        initNodes(nodes = new QueueNode[2]);
        queueNodes = nodes;
        slot188Value = readValue(record, 188);
        pairSlots[0][0] = readValue(recordIndex, 189);
        pairSlots[0][1] = readValue(recordIndex, 190);
        pairSlots[1][0] = readValue(recordIndex, 191);
        pairSlots[1][1] = readValue(recordIndex, 192);
        pairSlots[2][0] = readValue(recordIndex, 193);
        pairSlots[2][1] = readValue(recordIndex, 194);
        boolean pairsChanged = false;
        // The non-short-circuit |= makes checkPair run for all three pairs even after one returns
        // true.
        for (int i = 0; i < 3; i++) {
            pairsChanged |= checkPair(i);
        }
        syncPairs();
        applyPairs();
        for (int i = 0; i < 3; i++) {
            // An empty pair (-1) has its flag cleared. Otherwise an unset flag becomes 1 when slot
            // 35 plus the index holds more than 1; for example, index 2 reads slot 37.
            if (pairDetails[i][0] == -1) {
                pairDetails[i][3] = 0;
            } else if (pairDetails[i][3] == 0) {
                pairDetails[i][3] = readValue(recordIndex, 35 + pairDetails[i][0]) > 1 ? 1 : 0;
            }
        }
        // progress and savedProgress both start from the stored value.
        savedProgress = progress = readValue(record, progressSlot);
        firstPercent = readValue(record, firstPercentSlot);
        secondPercent = readValue(record, secondPercentSlot);
        // Each setting is stored as an int, and any non-zero value means on.
        musicEnabled = readValue(recordIndex, musicSlot) != 0;
        chatEnabled = readValue(recordIndex, chatSlot) != 0;
        autoPlay = readValue(recordIndex, autoPlaySlot) != 0;
        // These run last, after every field above has been loaded.
        applySettings();
        refreshLayout();
    }

    // Compares the decoded checksum slot against the stored key.
    private static boolean isSlotMatch() {
        int checksum = readValue(recordIndex, checksumSlot);
        int checkKey = readValue(recordIndex, checkKeySlot);
        return decodeField(checksum) == checkKey;
    }

    /**
     * array holds x, y, width and height, and its right and bottom edges are passed as inclusive
     * corners; for example, {10, 20, 5, 4} becomes (10, 20) to (14, 23).
     */
    private static boolean intersectsRegion(final int n2, final int n3, final int[] array) {
        return isInside(n2, n3, array[0], array[1], array[0] + array[2] - 1, array[1] + array[3] - 1);
    }

    /**
     * Unlike intersectsRegion, array here already holds corner coordinates, and the point tested
     * is the drag start.
     */
    private static boolean intersectsLast(final int[] array) {
        return isInside(dragStartX, dragStartY, array[0], array[1], array[2], array[3]);
    }

    /**
     * Tests the current touch point against the given bounds, passed to isInside unchanged.
     */
    private static boolean intersectsCurrent(final int n2, final int n3, final int n4, final int n5) {
        return isInside(touchX, touchY, n2, n3, n4, n5);
    }

    // Writes the overlap of two rectangles into array as x, y, width, height; false when they do not overlap.
    private static boolean clipRect(final int[] array, final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Cleared first so that a false result leaves all four values at zero.
        array[3] = 0;
        array[2] = 0;
        array[1] = 0;
        array[0] = 0;
        // The comparisons are strict, so rectangles that only share an edge do not count as
        // overlapping.
        if (!(x2 + w2 > x1 && y2 + h2 > y1 && x2 < x1 + w1 && y2 < y1 + h1)) {
            return false;
        }
        // For example, x1 = 0, w1 = 10, x2 = 5, w2 = 10 gives x = 5 and width 0 + 10 - 5 = 5.
        if (x1 < x2) {
            array[0] = x2;
            if (x1 + w1 < x2 + w2) {
                array[2] = x1 + w1 - x2;
            } else {
                array[2] = w2;
            }
        } else {
            array[0] = x1;
            // For example, x1 = 5, w1 = 10, x2 = 0, w2 = 8 gives x = 5 and width 0 + 8 - 5 = 3.
            if (x1 + w1 > x2 + w2) {
                array[2] = x2 + w2 - x1;
            } else {
                array[2] = w1;
            }
        }
        // The vertical axis follows the same rule with y and height.
        if (y1 < y2) {
            array[1] = y2;
            if (y1 + h1 < y2 + h2) {
                array[3] = y1 + h1 - y2;
            } else {
                array[3] = h2;
            }
        } else {
            array[1] = y1;
            if (y1 + h1 > y2 + h2) {
                array[3] = y2 + h2 - y1;
            } else {
                array[3] = h1;
            }
        }
        return true;
    }

    private static int getLayoutHead(final int n2, final int n3) {
        return layoutData[n2][n3][0];
    }

    private static void refreshLayoutData(final int i) {
        // Arrays are reallocated only when the template's cell count has changed; otherwise the
        // existing arrays are reused and overwritten.
        if (layoutData[i].length != entryTemplates[i].length) {
            for (int j = 0; j < layoutData[i].length; ++j) {
                layoutData[i][j] = null;
            }
            layoutData[i] = null;
            cellFlags[i] = null;
            cellText[i] = null;
            layoutData[i] = new short[entryTemplates[i].length][];
            for (int n = 0; n < entryTemplates[i].length; ++n) {
                layoutData[i][n] = new short[entryTemplates[i][n].length];
            }
            cellFlags[i] = new short[layoutData[i].length];
            cellText[i] = new String[layoutData[i].length];
        }
        int n2;
        for (int k = entryTemplates[i].length - 1; k >= 0; --k) {
            // Only the first 5 plus template field 4 values are copied; for example, field 4 = 13
            // copies 18 values. Values beyond that keep whatever a reused array already held.
            n2 = 5 + entryTemplates[i][k][4];
            for (int l = n2 - 1; l >= 0; --l) {
                layoutData[i][k][l] = entryTemplates[i][k][l];
            }
            cellFlags[i][k] = 0;
            // Type 2 cells take their text id from field 17 and type 6 cells from field 11, only
            // when that id is non-negative; all other cells get null text.
            if (layoutData[i][k][0] == 2 && layoutData[i][k][17] >= 0) {
                cellText[i][k] = formatString(layoutData[i][k][17], 0);
            } else if (layoutData[i][k][0] == 6 && layoutData[i][k][11] >= 0) {
                cellText[i][k] = formatString(layoutData[i][k][11], 0);
            } else {
                cellText[i][k] = null;
            }
        }
    }

    private static void refreshEntryName(final int n, final int n2) {
        // Re-copies one cell of layout 42 from its template, with the same count rule as
        // refreshLayoutData.
        int n3 = 5 + entryTemplates[42][n2][4];
        for (int i = n3 - 1; i >= 0; --i) {
            layoutData[42][n2][i] = entryTemplates[42][n2][i];
        }
        cellText[42][n2] = null;
        // This tests for != -1 rather than >= 0, so other negative ids are still passed to
        // formatString.
        if (layoutData[42][n2][0] == 2 && layoutData[42][n2][17] != -1) {
            cellText[42][n2] = formatString(layoutData[42][n2][17], 0);
        } else if (layoutData[42][n2][0] == 6 && layoutData[42][n2][11] != -1) {
            cellText[42][n2] = formatString(layoutData[42][n2][11], 0);
        } else {
            cellText[42][n2] = null;
        }
    }

    private static void setLayoutValue(final int n, final int n2, final int n3, final int n4) {
        // The value is narrowed to short, so anything outside -32768 to 32767 wraps.
        layoutData[n][n2][n3] = (short) n4;
    }

    private static short readLayoutType(final int n, final int n2) {
        return layoutData[n][n2][0];
    }

    private static void advanceSlot(final int n) {
        // Uses the shared RenderUtil.tickDelta as the time elapsed since the last tick.
        tickSlotTimers(n, RenderUtil.tickDelta);
    }

    // Advances the animation frames of the animated cells of a layout once per frame stamp.
    private static void tickSlotTimers(final int n, final int n2) {
        if (entryStamp[n] == RenderUtil.frameStamp) {
            return;
        }
        entryStamp[n] = RenderUtil.frameStamp;
        for (int i = 0; i < layoutData[n].length; ++i) {
            // Only type 1 cells with a non-zero field 10 are animated.
            if (layoutData[n][i][0] == 1 && layoutData[n][i][10] != 0) {
                short[] cell = layoutData[n][i];
                if (cell[10] != 0) {
                    short animation = cell[7];
                    // Field 7 packs the animation index together with mode bits 0x600; for
                    // example, 0x203 gives mode 512 and index 3, and mode 512 stops the sprite
                    // frame from advancing.
                    int mode = animation & 0x600;
                    int animationIndex = animation & ~0x600;
                    short frame = cell[6];
                    if (animationIndex >= 0) {
                        RenderBase sprite;
                        if ((sprite = sprites[cell[5]]) != null) {
                            // Field 12 accumulates elapsed time; for example, with a duration of 2
                            // and frameScale 3, a time of 5 plus a delta of 1 reaches 6, so the
                            // frame advances modulo the frame count and the timer restarts at 0.
                            int elapsed = cell[12] + n2;
                            int frames = sprite.frameCount(animationIndex);
                            if (elapsed >= sprite.frameDuration(animationIndex, frame) * frameScale && mode != 512) {
                                elapsed = 0;
                                cell[6] = (short) ((frame + 1) % frames);
                            }
                            cell[12] = (short) elapsed;
                        }
                    }
                    // The same cell is then animated again through activeMenus, using field 5 as
                    // the index.
                    short[] menuCell = layoutData[n][i];
                    RenderBase menu = activeMenus[menuCell[5]];
                    short menuFrame = menuCell[6];
                    short menuAnimation;
                    if ((menuAnimation = menuCell[7]) >= 0 && menu != null) {
                        int elapsed = menuCell[12] + n2;
                        // When mode bits are set, the menu animation stops on its last frame
                        // instead of wrapping.
                        if ((menuAnimation & 0x600) != 0) {
                            int menuAnimationIndex = menuAnimation & ~0x600;
                            int frames = menu.frameCount(menuAnimationIndex);
                            if (menuFrame < frames - 1) {
                                if (elapsed >= menu.frameDuration(menuAnimationIndex, menuFrame) * frameScale) {
                                    elapsed = 0;
                                    menuCell[6] = (short) ((menuFrame + 1) % frames);
                                }
                            } else {
                                menuCell[12] = 1;
                            }
                        } else {
                            // Without mode bits, the menu animation loops and wraps back to frame
                            // 0.
                            int frames = menu.frameCount(menuAnimation);
                            if (elapsed >= menu.frameDuration(menuAnimation, menuFrame) * frameScale) {
                                elapsed = 0;
                                menuCell[6] = (short) ((menuFrame + 1) % frames);
                            }
                        }
                        menuCell[12] = (short) elapsed;
                    }
                }
            }
        }
    }

    private static void renderSlot(final int n) {
        // Draws the cells of layout n through renderCells with a zero offset.
        renderCells(n, 0, 0);
    }
}
