/*
 * Game-wide static state plus the routines that act on it: clipped triangle and rectangle filling
 * against the current graphics clip, colour and fixed-point arithmetic, spawn selection, and the
 * handlers for pickups, power-ups, boost mode and stage progress. Most run counters are held only
 * in encoded form, so every update decodes, changes the plain value and encodes it again through
 * the shared encodeShift/encodeMask key. Spawn choices and rewards read tuningTable, itemLevels
 * and itemStats, which must be filled before these handlers run. Persisted settings are always
 * changed with setCursorValue first and then saved with writeRecord(settingsRecordId).
 */
import java.util.Date;

public final class GameConfig extends RenderUtil implements FrameBounds {

    /**
     * Passed as the dialog argument to the spawnEntity calls in lapTick and setRunningState; it
     * starts as null.
     */
    private static RenderBase activeDialog = null;
    private static String lastError = "noerror";
    static int selectedIndex = -1;
    static boolean flagActive;
    static int modeIndex;
    static Renderer[] renderers;
    static int counterValue;
    static int timerValue;
    static int levelIndex;
    static int stageNumber;
    static int scoreValue;
    static GameImage[] images;
    static Actor worldActor;
    static int targetIndex;
    static int stepValue;
    static boolean updatePending;
    private static int speedBonus;
    static final int maxLevel;
    /**
     * Scratch vertex buffer for drawTriangle. clipPointCount is reset to 0 at the start of each
     * clip and read after each batch of add calls to choose how the polygon is drawn.
     */
    private static int[] clipPointsX;
    private static int[] clipPointsY;
    private static int clipPointCount;
    /**
     * lapTick compares lapCount against lapThresholds[lapPhase], so lapPhase must stay below the
     * array length.
     */
    private static int[] lapThresholds;
    static boolean hintFlag;
    private static boolean targetHintPending;
    private static boolean stageHintPending;
    private static int lapPhase;
    private static int lapCount;
    private static int lapMessageIndex;
    private static int lapDelay;
    private static boolean bonusUnlocked;
    /**
     * Key for encodeField/decodeField. Values already stored under one key decode to different
     * numbers if the shift or mask is changed afterwards.
     */
    private static int encodeShift;
    private static int encodeMask;
    static Animator animator;
    static Cursor leftCursor;
    private static Actor boostEffect;
    /**
     * Rows are tiers 0 to 3 chosen by pickLevelEntry, and columns are indexed by entryCursor,
     * which stays below entryCount.
     */
    private static int[][] entryTable;
    /**
     * At least four entries are read. A negative threshold switches its tier off.
     */
    private static int[] entryThresholds;
    /**
     * Indexed by pickup type in addScore; each value drives coins, timers, target progress and
     * score.
     */
    static final int[] pickupValues;
    /**
     * Milliseconds: the start methods set these timers from item stats given in seconds times
     * 1000. While either timer is above zero, chooseSpawnType offers no new power-up.
     */
    static int firstPowerUpTimer;
    static int secondPowerUpTimer;
    private static int entryCursor;
    private static int lastEntryKey;
    private static int entryCount;
    private static int comboTimer;
    private static int comboCount;
    static int gameMode;
    static boolean optionEnabled;
    static boolean extraEnabled;
    static boolean effectsEnabled;
    private static int loopSoundHandle;
    private static int encodedBaseValue;
    private static int encodedRunBonus;
    private static int encodedCoinValue;
    private static int encodedRunTime;
    private static int encodedLevelScore;
    private static int encodedRunScore;
    private static int encodedRunDistance;
    private static int encodedRunCoins;
    private static int encodedTargetProgress;
    public static int runCounter;
    public static int tokenSpawnCounter;
    public static int multiplier;
    private static int encodedRunCombo;
    private static int encodedRunPickups;
    private static int firstPowerUpRunUses;
    private static int secondPowerUpRunUses;
    private static int thirdPowerUpRunUses;
    public static int counterTotal;
    private static int boostCount;
    /**
     * chooseSpawnType only offers spawn type 26 while this is -1.
     */
    private static int activeEventId;
    private static int bonusPoints;
    public static boolean running;
    /**
     * Ranges from 0 to 3. advanceStage increments it, and chooseSpawnType picks token type 8, 9 or
     * 10 from its current value.
     */
    private static int collectedTokens;
    static RenderBase[] sprites;
    /**
     * Indexed by fixed row numbers; only column 0 is read in this class.
     */
    static int[][] tuningTable;
    /**
     * Indexed as item, level and stat. Stat 2 is the duration or reward, and stats 0 and 1 are the
     * costs chosen by isNotBusy in countReadyItems.
     */
    private static int[][][] itemStats;
    /**
     * A level of -1 means the item is not owned. Spawn choices and getShieldDuration branch on
     * that value.
     */
    private static int[] itemLevels;
    private static int pendingSlot;
    private static int settingsRecordId;
    private static int hintFlagKey;
    private static int targetHintKey;
    private static int stageHintKey;
    private static int bonusTimeKey;
    private static int encodedWallet;
    private static int encodedBonusTotal;
    private static int coinValueBonus;
    private static int encodedTotalCoins;
    private static int firstPowerUpTotalUses;
    private static int secondPowerUpTotalUses;
    private static int thirdPowerUpTotalUses;

    // Clips the triangle against the current clip rectangle and fills the remaining polygon.
    static void drawTriangle(int v1x, int v1y, int v2x, int v2y, int v3x, int v3y) {
        // Clip bounds are half-open: right and bottom are the first coordinates outside the clip.
        int top;
        int bottom = (top = RenderUtil.getClipY(RenderUtil.graphics, true))
                + RenderUtil.getClipHeight(RenderUtil.graphics, true);
        int left;
        int right = (left = RenderUtil.getClipX(RenderUtil.graphics, true))
                + RenderUtil.getClipWidth(RenderUtil.graphics, true);
        int minY = Math.min(v1y, Math.min(v2y, v3y));
        int maxY = Math.max(v1y, Math.max(v2y, v3y));
        int minX = Math.min(v1x, Math.min(v2x, v3x));
        int maxX = Math.max(v1x, Math.max(v2x, v3x));
        // Trivial reject when the bounding box lies fully outside the clip. A box that only
        // touches an edge is also skipped.
        if (maxX <= left) return;
        if (minX >= right) return;
        if (maxY <= top) return;
        if (minY >= bottom) return;
        clipPointCount = 0;
        addPointIfInRect(left, right, top, bottom, v1x, v1y);
        addPointIfInRect(left, right, top, bottom, v2x, v2y);
        addPointIfInRect(left, right, top, bottom, v3x, v3y);
        // All three vertices were inside, so the triangle is drawn unchanged.
        if (clipPointCount == 3) {
            RenderUtil.fillTriangle(RenderUtil.graphics, clipPointsX[0], clipPointsY[0], clipPointsX[1],
                    clipPointsY[1], clipPointsX[2], clipPointsY[2], true);
            return;
        }
        // Each triangle edge is intersected with the four clip edges in turn (left, bottom, right,
        // top). The clip corners that lie inside the triangle are added afterwards, so the buffer
        // holds the vertices of the clipped convex polygon.
        addLineIntersection(v1x, v1y, v2x, v2y, left, top, left, bottom);
        addLineIntersection(v1x, v1y, v2x, v2y, left, bottom, right, bottom);
        addLineIntersection(v1x, v1y, v2x, v2y, right, bottom, right, top);
        addLineIntersection(v1x, v1y, v2x, v2y, right, top, left, top);
        addLineIntersection(v2x, v2y, v3x, v3y, left, top, left, bottom);
        addLineIntersection(v2x, v2y, v3x, v3y, left, bottom, right, bottom);
        addLineIntersection(v2x, v2y, v3x, v3y, right, bottom, right, top);
        addLineIntersection(v2x, v2y, v3x, v3y, right, top, left, top);
        addLineIntersection(v3x, v3y, v1x, v1y, left, top, left, bottom);
        addLineIntersection(v3x, v3y, v1x, v1y, left, bottom, right, bottom);
        addLineIntersection(v3x, v3y, v1x, v1y, right, bottom, right, top);
        addLineIntersection(v3x, v3y, v1x, v1y, right, top, left, top);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, left, top);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, left, bottom);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, right, bottom);
        addPointIfInside(v1x, v1y, v2x, v2y, v3x, v3y, right, top);
        // Exactly three points remain after clipping, so one fill is enough.
        if (clipPointCount == 3) {
            RenderUtil.fillTriangle(RenderUtil.graphics, clipPointsX[0], clipPointsY[0], clipPointsX[1],
                    clipPointsY[1], clipPointsX[2], clipPointsY[2], true);
            return;
        }
        if (clipPointCount > 3) {
            // Strict comparisons keep the first index on ties, so leftIndex and rightIndex differ
            // whenever the X range is not zero.
            int pointMinX = Integer.MAX_VALUE;
            int pointMaxX = Integer.MIN_VALUE;
            int leftIndex = -1;
            int rightIndex = -1;
            for (int index = 0; index < clipPointCount; index++) {
                if (clipPointsX[index] > pointMaxX) {
                    pointMaxX = clipPointsX[index];
                    rightIndex = index;
                }
                if (clipPointsX[index] < pointMinX) {
                    pointMinX = clipPointsX[index];
                    leftIndex = index;
                }
            }
            if (pointMaxX == pointMinX) {
                // All points share one column: draw a vertical line.
                int pointMinY = Integer.MAX_VALUE;
                int pointMaxY = Integer.MIN_VALUE;
                for (int index = 0; index < clipPointCount; index++) {
                    if (clipPointsY[index] > pointMaxY) {
                        pointMaxY = clipPointsY[index];
                    }
                    if (clipPointsY[index] < pointMinY) {
                        pointMinY = clipPointsY[index];
                    }
                }
                RenderUtil.drawLine(RenderUtil.graphics, pointMinX, pointMinY, pointMaxX, pointMaxY, true);
                return;
            }
            // Split the points by the line from the leftmost to the rightmost point.
            int[] upperX = new int[clipPointCount];
            int[] upperY = new int[clipPointCount];
            int upperCount = 0;
            int[] lowerX = new int[clipPointCount];
            int[] lowerY = new int[clipPointCount];
            int lowerCount = 0;
            lowerX[0] = clipPointsX[leftIndex];
            lowerY[0] = clipPointsY[leftIndex];
            lowerCount++;
            upperX[0] = clipPointsX[leftIndex];
            upperY[0] = clipPointsY[leftIndex];
            upperCount++;
            // Coordinates are in 8.8 fixed point. deltaX cannot be zero here because a zero X
            // range returned above. The slope is computed at twice the precision, incremented and
            // halved to round. For example, left (0,0) and right (3,1) give 131072/768 = 170, plus
            // 1, shifted right to 85, which is about 1/3 in 8.8.
            int deltaY = (clipPointsY[rightIndex] << 8) - (clipPointsY[leftIndex] << 8);
            int deltaX = (clipPointsX[rightIndex] << 8) - (clipPointsX[leftIndex] << 8);
            int slope = (int) (((long) deltaY << 8 << 1) / deltaX + 1L) >> 1;
            int originX = clipPointsX[leftIndex] << 8;
            for (int index = 0; index < clipPointCount; index++) {
                if (index != leftIndex && index != rightIndex) {
                    int offsetX = (clipPointsX[index] << 8) - originX;
                    // lineY is the chord's Y at this point's X, rounded by adding 128 before the
                    // shift. Continuing the example, a point at x=1 gives offsetX 256, and
                    // 256*85+128 >> 8 = 85, so (1,0) goes to the upper chain and (1,1) to the
                    // lower chain.
                    int lineY = (int) ((long) offsetX * slope + 128 >> 8) + (clipPointsY[leftIndex] << 8);
                    int pointY = clipPointsY[index] << 8;
                    // A point lying exactly on the chord (pointY equal to lineY) joins neither
                    // chain.
                    if (pointY < lineY) {
                        upperX[upperCount] = clipPointsX[index];
                        upperY[upperCount] = clipPointsY[index];
                        upperCount++;
                    }
                    if (pointY > lineY) {
                        lowerX[lowerCount] = clipPointsX[index];
                        lowerY[lowerCount] = clipPointsY[index];
                        lowerCount++;
                    }
                }
            }
            // Both chains start at the leftmost point and end at the rightmost, so each holds at
            // least two points. A chain of exactly two adds no fill.
            lowerX[lowerCount] = clipPointsX[rightIndex];
            lowerY[lowerCount] = clipPointsY[rightIndex];
            lowerCount++;
            upperX[upperCount] = clipPointsX[rightIndex];
            upperY[upperCount] = clipPointsY[rightIndex];
            upperCount++;
            boolean lowerDrawn = false;
            boolean upperDrawn = false;
            if (lowerCount == 3) {
                RenderUtil.fillTriangle(RenderUtil.graphics, lowerX[0], lowerY[0], lowerX[1], lowerY[1],
                        lowerX[2], lowerY[2], true);
                lowerDrawn = true;
            }
            if (upperCount == 3) {
                RenderUtil.fillTriangle(RenderUtil.graphics, upperX[0], upperY[0], upperX[1], upperY[1],
                        upperX[2], upperY[2], true);
                upperDrawn = true;
            }
            // Chains longer than three are ordered from index 1 with sortPoints and then drawn as
            // a fan from the leftmost point at index 0. For example, four points give triangles
            // (0,1,2) and (0,2,3).
            if (!lowerDrawn && lowerCount > 3) {
                sortPoints(lowerX, lowerY, 1, lowerCount - 1);
                for (int index = 1; index < lowerCount - 1; index++) {
                    RenderUtil.fillTriangle(RenderUtil.graphics, lowerX[0], lowerY[0], lowerX[index], lowerY[index],
                            lowerX[index + 1], lowerY[index + 1], true);
                }
            }
            if (!upperDrawn && upperCount > 3) {
                sortPoints(upperX, upperY, 1, upperCount - 1);
                for (int index = 1; index < upperCount - 1; index++) {
                    RenderUtil.fillTriangle(RenderUtil.graphics, upperX[0], upperY[0], upperX[index], upperY[index],
                            upperX[index + 1], upperY[index + 1], true);
                }
            }
        }
    }

    /**
     * Turns all three hint flags back on and saves them as 1 or 0 under their keys. The record is
     * written only after all three values are set.
     */
    private static void resetFlags() {
        hintFlag = true;
        targetHintPending = true;
        stageHintPending = true;
        setCursorValue(hintFlagKey, hintFlag ? 1 : 0);
        setCursorValue(targetHintKey, targetHintPending ? 1 : 0);
        setCursorValue(stageHintKey, stageHintPending ? 1 : 0);
        writeRecord(settingsRecordId);
    }

    /**
     * Shows the stage message, flushes slot 0 and pendingSlot, then clears stageHintPending and
     * saves it, in the same steps addScore uses for the target hint.
     */
    private static void resetStage() {
        enqueueMessageWithTitle(6, getString(788, 0), 6, getString(655, 0));
        flushSlot(0);
        flushSlot(pendingSlot);
        checkActionAllowed(38, false);
        stageHintPending = false;
        setCursorValue(stageHintKey, stageHintPending ? 1 : 0);
        writeRecord(settingsRecordId);
    }

    /**
     * A message is spawned only in phases 0 and 1. lapMessageIndex cycles from 0 to 4, so string
     * ids 660 to 664 are used in turn.
     */
    static void lapTick(int tick) {
        if (lapPhase == 0 || lapPhase == 1) {
            spawnEntity(getString(660 + lapMessageIndex, 0), 2000, 0, 240, 400, 0, -30, activeDialog, 0);
            checkActionAllowed(41, false);
            lapMessageIndex = (lapMessageIndex + 1) % 5;
            activateSlotWithIndex(46, false, false, 0);
        }
        lapCount++;
        setCellHighlighted(12, 1, false);
        // Once the phase threshold is reached, the delay is 750 on the last phase and 1500
        // otherwise. For example, with three thresholds and lapPhase 2, 2+1 >= 3 gives 750.
        if (lapCount >= lapThresholds[lapPhase]) {
            lapDelay = lapPhase + 1 >= lapThresholds.length ? 750 : 1500;
        }
        checkActionAllowed(41, false);
    }

    /**
     * Counts the items whose next level is affordable. A level from -1 to 3 makes level+1 a valid
     * row from 0 to 4; for example, an unowned item (-1) is checked against its row 0 cost. The
     * wallet is decoded fresh for each comparison.
     */
    private static int countReadyItems() {
        int count = 0;
        for (int i = 0; i < itemLevels.length; ++i) {
            if (itemLevels[i] >= -1 && itemLevels[i] < 4
                    && decodeField(encodedWallet) >= itemStats[i][itemLevels[i] + 1][isNotBusy() ? 1 : 0]) {
                ++count;
            }
        }
        return count;
    }

    // Values kept in memory are bit-rotated and xor-masked.
    private static int encodeField(int value) {
        // Rotates left by encodeShift and then applies the XOR mask; decodeField undoes the steps
        // in reverse order. Java masks shift counts to five bits, so a shift of 0 makes both
        // halves of the OR equal and the rotation leaves the value unchanged.
        int rotated = value << encodeShift | value >>> 32 - encodeShift;
        return rotated ^ encodeMask;
    }

    private static int decodeField(int value) {
        int unmasked = value ^ encodeMask;
        return unmasked >>> encodeShift | unmasked << 32 - encodeShift;
    }

    private static long encodeLong(long value) {
        // Each 32-bit half is encoded on its own. Masking the low half with 0xFFFFFFFFL stops sign
        // extension from overwriting the high word.
        int low = (int) value;
        int high = (int) (value >> 32);
        int encodedLow = encodeField(low);
        return (long) encodeField(high) << 32 | encodedLow & 0xFFFFFFFFL;
    }

    private static long decodeLong(long value) {
        int low = (int) value;
        int high = (int) (value >> 32);
        int decodedLow = decodeField(low);
        return (long) decodeField(high) << 32 | decodedLow & 0xFFFFFFFFL;
    }

    /**
     * Converts milliseconds to seconds in 8.8 fixed point. For example, 500 gives 128000/1000 =
     * 128, which is 0.5. The shift overflows from 2^23 milliseconds upward.
     */
    static int toFixedFromMilli(int millis) {
        return (millis << 8) / 1000;
    }

    /**
     * Converts km/h to m/s in 8.8 fixed point by multiplying by 10/36. For example, 36 gives
     * 9216*10/36 = 2560, which is 10.0.
     */
    static int toFixedFromKph(int kph) {
        return (kph << 8) * 10 / 36;
    }

    /**
     * The result is the value shifted left by one, so 7 gives 14 and negative values stay
     * negative.
     */
    static int doubled(int value, int lower, int upper) {
        return value << 1;
    }

    /**
     * Uses integer division that truncates toward zero, so 5, 3 and 2 give 7. A zero divisor
     * throws ArithmeticException, and the product can overflow before the division.
     */
    static final int scaledProportion(int offset, int value, int scale, int divisor, boolean rounded) {
        return 0 + value * scale / divisor;
    }

    /**
     * alpha is the weight of colorA out of 256. Values at or below 0 return colorB and values at
     * or above 256 return colorA. The result is always opaque because the top byte is preset.
     */
    static final int blendColor(int colorA, int colorB, int alpha) {
        int channelMask = 16711680;
        int result = -16777216;
        if (alpha <= 0) {
            return colorB;
        }
        if (alpha >= 256) {
            return colorA;
        }
        // Blends red, green and blue with the masks 0xFF0000, 0xFF00 and 0xFF. For example, red
        // 255 against red 0 at alpha 128 gives 0x7F800000 >> 8 = 0x7F8000, masked to 0x7F0000. A
        // red sum can reach the sign bit, but the arithmetic shift followed by the channel mask
        // still leaves the right byte.
        for (; channelMask > 0; channelMask >>= 8) {
            result |= (colorA & channelMask) * alpha + (colorB & channelMask) * (256 - alpha) >> 8 & channelMask;
        }
        return result;
    }

    static void clearCanvas(int x, int y, int width, int height) {
        // Clears a rectangle of the given size anchored at 0,0.
        RenderUtil.clearRect(RenderUtil.graphics, 0, 0, width, height, true);
    }

    static void fillClippedRect(int x, int y, int width, int height) {
        int clipLeft;
        final int clipRight = (clipLeft = RenderUtil.getClipX(RenderUtil.graphics, true))
                + RenderUtil.getClipWidth(RenderUtil.graphics, true);
        int clipTop;
        final int clipBottom = (clipTop = RenderUtil.getClipY(RenderUtil.graphics, true))
                + RenderUtil.getClipHeight(RenderUtil.graphics, true);
        // Empty or negative sizes draw nothing. Otherwise the rectangle is trimmed to the clip on
        // each side, so a clip of 0 to 100 with x 90 and width 20 fills width 10.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (x >= clipRight || x + width < clipLeft || y >= clipBottom || y + height < clipTop) {
            return;
        }
        if (x < clipLeft) {
            final int cutWidth = clipLeft - x;
            x += cutWidth;
            width -= cutWidth;
        }
        if (x + width >= clipRight) {
            width -= x + width - clipRight;
        }
        if (y < clipTop) {
            final int cutHeight = clipTop - y;
            y += cutHeight;
            height -= cutHeight;
        }
        if (y + height >= clipBottom) {
            height -= y + height - clipBottom;
        }
        RenderUtil.fillRect(RenderUtil.graphics, x, y, width, height, true);
    }

    /**
     * Each zero is stored through encodeField so that decodeField reads it back as 0. The coin
     * value starts equal to the base value, which is row 6 plus coinValueBonus, plus row 71 in
     * mode 1.
     */
    private static void resetCounters() {
        encodedRunScore = encodeField(0);
        encodedRunCoins = encodeField(0);
        encodedRunDistance = encodeField(0);
        encodedRunTime = encodeField(0);
        encodedRunPickups = encodeField(0);
        encodedRunCombo = encodeField(0);
        encodedBaseValue = encodeField(tuningTable[6][0] + coinValueBonus);
        if (gameMode == 1) {
            encodedBaseValue = encodeField(decodeField(encodedBaseValue) + tuningTable[71][0]);
        }
        // Both fields use the same key, so the encoded int can be copied directly.
        encodedCoinValue = encodedBaseValue;
        encodedRunBonus = encodeField(0);
        bonusPoints = 0;
        encodedTargetProgress = encodeField(0);
    }

    /**
     * The cursor advances, wrapping at entryCount, only when the key differs from the last call,
     * so repeated calls with one key return the same column.
     */
    static int pickLevelEntry(int key) {
        if (lastEntryKey != key) {
            lastEntryKey = key;
            if (++entryCursor >= entryCount) {
                entryCursor = 0;
            }
        }
        // The tier is the highest index whose non-negative threshold the decoded level score
        // meets. For example, a score of 500 with thresholds {0, 300, 1000, -1} gives tier 1.
        int tier = 0;
        for (int index = 0; index <= 3; ++index) {
            if (decodeField(encodedLevelScore) >= entryThresholds[index] && entryThresholds[index] >= 0) {
                tier = index;
            }
        }
        return entryTable[tier][entryCursor];
    }

    /**
     * Rows 14 to 17 are stacked into cumulative bands over one roll, and 27 is the fallback. For
     * example, 10, 5, 5 and 2 place 8 in the power-up band, 12 in the token band, 18 in the event
     * band and 21 in the rare band, while 30 gives 27. A roll in the token band that fails
     * eligibility falls into the event band as long as row 16 is not negative.
     */
    static int chooseSpawnType() {
        final int roll = RenderUtil.randomInt(0, 100);
        int powerUpThreshold;
        if ((powerUpThreshold = 0 + tuningTable[14][0]) >= roll) {
            boolean powerUpActive;
            if (firstPowerUpTimer > 0 || secondPowerUpTimer > 0) {
                powerUpActive = true;
            } else {
                powerUpActive = false;
            }

            if (!powerUpActive) {
                final Renderer mainRenderer = renderers[0];
                boolean hasPowerUpCommand = false;

                // The scan stops at the first null command, and any command of type 5, 6, 7 or 11
                // blocks a new power-up.
                for (int index = 0; index < mainRenderer.commands.length
                        && mainRenderer.commands[index] != null; ++index) {
                    int commandType = mainRenderer.commands[index][0];
                    if (commandType == 5 || commandType == 6 || commandType == 7 || commandType == 11) {
                        hasPowerUpCommand = true;
                        break;
                    }
                }

                if (hasPowerUpCommand) {
                    return 27;
                }

                // Slots for unowned items keep 27, so owning fewer items makes a power-up less
                // likely.
                final int[] choices = {27, 27, 27};
                if (itemLevels[0] > -1) {
                    choices[0] = 5;
                }

                if (itemLevels[2] > -1) {
                    choices[1] = 6;
                }

                if (itemLevels[3] > -1) {
                    choices[2] = 7;
                }

                return choices[RenderUtil.randomInt(0, 3)];
            } else {
                return 27;
            }
        } else {
            int tokenThreshold = powerUpThreshold + tuningTable[15][0];
            // Tokens arrive in order as types 8, 9 and 10, at most three per count.
            // tokenSpawnCounter is reset on each token spawn.
            if (collectedTokens < 3 && tokenSpawnCounter >= tuningTable[29][0] && tokenThreshold >= roll) {
                tokenSpawnCounter = 0;
                switch (collectedTokens) {
                    case 0:
                        return 8;
                    case 1:
                        return 9;
                    case 2:
                        return 10;
                    default:
                        return 27;
                }
            } else {
                int eventThreshold = tokenThreshold + tuningTable[16][0];
                if (eventThreshold >= roll) {
                    boolean itemAvailable = false;

                    for (int attempt = 1; attempt <= 1; ++attempt) {
                        if (isItemAvailable(1)) {
                            itemAvailable = true;
                            break;
                        }
                    }

                    if (activeEventId == -1 && itemAvailable) {
                        return 26;
                    } else {
                        return 27;
                    }
                } else {
                    int rareThreshold = eventThreshold + tuningTable[17][0];
                    if (rareThreshold >= roll) {
                        if (itemLevels[5] > -1) {
                            return 11;
                        } else {
                            return 27;
                        }
                    } else {
                        return 27;
                    }
                }
            }
        }
    }

    /**
     * Runs the full effects path; only setRunningState's skipEffects flag can suppress it.
     */
    public static void setRunning(boolean running) {
        setRunningState(running, false);
    }

    /**
     * Starting adds getShieldDuration to the multiplier and stopping subtracts it again, so
     * itemLevels[1] must not change between the two calls or the multiplier drifts. speedBonus and
     * running are updated even when effects are skipped.
     */
    private static void setRunningState(boolean active, boolean skipEffects) {
        if (active) {
            if (!skipEffects) {
                boostCount++;
                showHint(14);
                increment(14);
                addMultiplier(getShieldDuration(-1));
                spawnEntityWithIcon("x" + getMultiplier(), 4000, 0, 240, 400, 0, -30,
                        activeDialog, 0, sprites[2], 89, -1, 0, null, -1, -1, -1, -1000);
                checkActionAllowed(33, false);
                loopSoundHandle = checkActionAllowed(45, true);
                setStageLayout(16, 12, 8, 0);
                boostEffect = Actor.createTimedActor(0, 0, -10, 44, 51, 1, 0, 100000, true);
            }
            speedBonus = 18;
        } else {
            if (!skipEffects) {
                addMultiplier(-getShieldDuration(-1));
                flushSave();
                checkActionAllowed(34, false);
                loopSoundHandle = -1;
                setStageLayout(16, 12, 8, 4);
                if (boostEffect != null) {
                    boostEffect.unlink();
                }
            }
            speedBonus = 0;
        }
        running = active;
    }

    /**
     * An unowned shield (-1) falls back to tuning row 84. Otherwise the duration is stat 2 of its
     * current level.
     */
    private static int getShieldDuration(int index) {
        int level;
        int duration;
        if ((level = itemLevels[1]) == -1) {
            duration = tuningTable[84][0];
        } else {
            duration = itemStats[1][level][2];
        }
        return duration;
    }

    /**
     * Uses exact equality. addScore clamps progress to the target, so once the target is reached
     * the two values are equal.
     */
    public static boolean isTargetReached() {
        return decodeField(encodedTargetProgress) == tuningTable[11][0];
    }

    public static void addScore(int pickupType) {
        // Coins are doubled when shouldDoubleReward holds, while timers, slot frame and delta
        // always get the plain pickup value.
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? 2 * pickupValues[pickupType] : pickupValues[pickupType]));
        setCursorValue(8, encodedTotalCoins);
        addToTimers(pickupValues[pickupType]);
        drawSlotFrame(1, pickupValues[pickupType]);
        addDelta(1, pickupValues[pickupType]);
        boolean wasReached;
        // wasReached is taken before progress grows, so the save and action 36 below fire only on
        // the pickup that crosses the target.
        if (decodeField(encodedTargetProgress) >= tuningTable[11][0]) {
            wasReached = true;
        } else {
            wasReached = false;
        }

        // While running, progress grows by the pickup value times tuning row 12; otherwise it
        // grows by the plain value, and the one-time target hint may be shown.
        if (running) {
            encodedTargetProgress = encodeField(decodeField(encodedTargetProgress)
                    + pickupValues[pickupType] * tuningTable[12][0]);
        } else {
            encodedTargetProgress = encodeField(decodeField(encodedTargetProgress) + pickupValues[pickupType]);
            if (targetHintPending && decodeField(encodedTargetProgress) >= tuningTable[11][0]) {
                enqueueMessageWithTitle(5, getString(654, 0), 6, getString(7, 0));
                flushSlot(0);
                flushSlot(pendingSlot);
                checkActionAllowed(38, false);
                targetHintPending = false;
                setCursorValue(targetHintKey, targetHintPending ? 1 : 0);
                writeRecord(settingsRecordId);
            }
        }

        if (decodeField(encodedTargetProgress) >= tuningTable[11][0] && !wasReached) {
            flushSave();
            checkActionAllowed(36, false);
        }

        // Clamp example: a target of 100 with progress 95 and a pickup worth 10 reaches 105, fires
        // the crossing actions and is stored as 100.
        if (decodeField(encodedTargetProgress) > tuningTable[11][0]) {
            encodedTargetProgress = encodeField(tuningTable[11][0]);
        }

        addToTimerA(decodeField(encodedCoinValue) * pickupValues[pickupType]);
        bonusPoints = bonusPoints + 100;
        new EffectThread().start();
        // Each pickup restarts the combo timer from tuning row 47 and adds one to the combo shown
        // in slot 3.
        comboTimer = tuningTable[47][0];
        comboCount = comboCount + 1;
        updateSlotValue(3, comboCount, false, true);
    }

    public static void startFirstStage() {
        firstPowerUpRunUses++;
        firstPowerUpTotalUses++;
        incrementCounter(1);
        showHint(2);
        increment(2);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
        // itemLevels[0] must be at least 0 here because it indexes itemStats. Game mode 0 adds the
        // seconds from tuning row 70.
        firstPowerUpTimer = itemStats[0][itemLevels[0]][2] * 1000;
        if (gameMode == 0) {
            firstPowerUpTimer += tuningTable[70][0] * 1000;
        }
        setStageIndex(0);
        Actor.createTimedActor(0, 0, -10, 46, 2, 1, 0, 1000, true);
        checkActionAllowed(31, false);
    }

    public static void startSecondStage() {
        secondPowerUpRunUses++;
        secondPowerUpTotalUses++;
        incrementCounter(1);
        showHint(2);
        increment(2);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
        // Requires itemLevels[2] to be at least 0. The timer is the level's stat 2 in seconds,
        // converted to milliseconds.
        secondPowerUpTimer = itemStats[2][itemLevels[2]][2] * 1000;
        renderers[0].toggleCommands(true);
        setStageIndex(1);
        checkActionAllowed(31, false);
    }

    public static void startThirdStage() {
        thirdPowerUpRunUses++;
        thirdPowerUpTotalUses++;
        incrementCounter(1);
        // Requires itemLevels[3] to be at least 0. Coins get the reward doubled when
        // shouldDoubleReward holds, while timers get the plain reward.
        final int reward = itemStats[3][itemLevels[3]][2];
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? reward * 2 : reward));
        setCursorValue(8, encodedTotalCoins);
        showHint(2);
        increment(2);
        drawSlotFrame(1, reward);
        addDelta(1, reward);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
        addToTimers(itemStats[3][itemLevels[3]][2]);
        bonusPoints = bonusPoints + 100;
        setStageIndex(2);
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        checkActionAllowed(39, false);
        (leftCursor = Cursor.create(10, 2000, 500, worldActor.screenX,
                worldActor.screenY - Offsets.pageOffsetB / 6, 1, 1,
                -(800 << 8), 800 << 8, -(800 << 8), 800 << 8,
                0, 0, -1, -1, 8)).play();
    }

    public static void startBonusStage() {
        incrementCounter(1);
        // Same reward flow as startThirdStage, but the amount comes from tuning row 83 and no use
        // counter is increased.
        int reward = tuningTable[83][0];
        encodedTotalCoins = encodeField(decodeField(encodedTotalCoins)
                + (shouldDoubleReward() ? reward * 2 : reward));
        setCursorValue(8, encodedTotalCoins);
        drawSlotFrame(1, reward);
        addDelta(1, reward);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
        addToTimers(tuningTable[83][0]);
        bonusPoints = bonusPoints + 100;
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        checkActionAllowed(18, false);
        (leftCursor = Cursor.create(10, 2000, 500, worldActor.screenX,
                worldActor.screenY - Offsets.pageOffsetB / 6, 1, 1,
                -(800 << 8), 800 << 8, -(800 << 8), 800 << 8,
                0, 0, -1, -1, 8)).play();
    }

    public static void advanceStage() {
        // Token counts 0 to 2 map to stage indices 5 to 7. The third token adds row 99 or row 28
        // to the bonus total, depending on isNotBusy, and saves the current time from Date.getTime
        // as epoch milliseconds. When all three tokens are already collected, only the effects
        // below run.
        if (collectedTokens < 3) {
            setStageIndex(5 + collectedTokens);
            if (++collectedTokens == 3) {
                showHint(23);
                increment(23);
                encodedBonusTotal = encodeField(decodeField(encodedBonusTotal)
                        + tuningTable[isNotBusy() ? 99 : 28][0]);
                setCursorValue(10, encodedBonusTotal);
                bonusUnlocked = true;
                final long time = new Date().getTime();
                writeLong(bonusTimeKey, time);
            }
            // The token count is stored under cursor key 188 before the record is written, so the
            // saved record includes it.
            setCursorValue(188, collectedTokens);
            refreshAllSlots();
            writeRecord(settingsRecordId);
        }
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        checkActionAllowed(31, false);
        incrementCounter(1);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
    }

    public static void startFinalStage() {
        showHint(2);
        increment(2);
        // Bonus mode is started before the stage index is set to 3.
        startBonusMode();
        setStageIndex(3);
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        checkActionAllowed(44, false);
        incrementCounter(1);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
    }

}
