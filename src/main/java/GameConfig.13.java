/*
 * Streams track segments into three 90-row ring renderers, loads track resource records into
 * static tables, and draws the road from far to near over a scrolling backdrop. spawnObjects
 * extends the main ring whenever its front row comes near headRow. It picks segments with weighted
 * random rolls, a cycling lane order and counters, and sometimes forks the road into the two other
 * rings. updateFrame spawns, projects the rings, sorts selected actors into per-row lists and
 * ticks the renderers' timers. drawTrackView then paints the background strips and the rows using
 * the bonusPoints2 and row state that the frame left behind. All state is static and shared by
 * these methods, so the whole class acts as one singleton.
 */
import javax.microedition.lcdui.Graphics;

public final class GameConfig extends RenderUtil implements FrameBounds {
    static int selectedIndex = -1;
    private static boolean confirmPending;
    static boolean debugFlagA;
    private static boolean debugFlagB;
    private static boolean debugFlagC;
    static boolean stateFlag;
    private static int pressTicks;
    private static int fixedLevel;
    private static int altIndex;
    private static int scrollOffset;
    /**
     * Three renderers addressed by index: bonusPoints selects the main one, and colCount and
     * cellSize hold the other two indices once spawnObjects forks the road. Each keeps a ring of
     * 90 rows whose frontIndex is the next row to fill.
     */
    static Renderer[] menuItems;
    static int scrollY;
    private static int scrollDelta;
    static int headRow;
    static int segmentFrac;
    static int mode;
    static int attemptCount;
    static int carSpeedX;
    private static int prevCamX;
    static int carLevel;
    static int carColor;
    static int baseSpeed;
    static int cursorX;
    private static int gridCols;
    private static int gridRows;
    private static int gridDepth;
    /**
     * boardHeights[no] is the record count loadTrack read for track no, and blockData[no] holds
     * one short array per record with the record kind in slot 0; records of kind 7 or of an
     * unhandled kind stay null.
     */
    static int[] boardHeights;
    static short[][][] blockData;
    private static short[][] blockShapes;
    static short[][] blockCells;
    /**
     * Bit flags indexed [row][column]; each kind-5 record in loadTrack ORs one bit in, unless a
     * kind-9 record just before it set the mask flag to 1.
     */
    private static byte[][] blockMask;
    private static int horizonY;
    static Actor player;
    static int cameraX;
    static int viewOffset;
    static int viewWidth;
    static int viewHeight;
    private static boolean backgroundIndex;
    /**
     * Lane order that spawnObjects steps through; orderIndex points into it and wraps to 0 at the
     * end, and currentLane always holds cycleOrder[orderIndex] after a step.
     */
    private static int[] cycleOrder;
    /**
     * Segment templates addressed by the timeStamp values that pickEntry returns; applyTo copies
     * one onto a renderer.
     */
    private static SpriteBank[] cells;
    /**
     * Candidate templates grouped as [lane][slot]; a null group makes pickEntry return 0, so
     * cells[0] is the fallback template.
     */
    private static SpriteBank[][][] cellBuckets;
    private static int rowCount;
    private static int hudOffsetA;
    private static int hudOffsetB;
    static int currentLane;
    private static int orderIndex;
    static int columnIndex;
    private static int pendingA;
    private static int laneTimer;
    static int cursorIndex;
    static int bonusPoints;
    static int colCount;
    static int cellSize;
    static boolean dragging;
    private static boolean hasPending;
    private static int pendingParam;
    static int afterDelay;
    private static int originX6;
    private static int originX22;
    private static int originY6;
    private static int originZ;
    private static int originFrame;
    private static int maxPoints;
    private static int ambientLight;
    static int activeCell;
    static int bonusPoints2;
    /**
     * animFrames[layer] is a list of strips, each {sprite id, or negative for none, frame, y
     * offset below the horizon, horizontal scroll factor}, read by drawLayer.
     */
    private static int[][][] animFrames;
    private static boolean[] animFlags;
    static int activeAnim;
    static boolean autoRepeat;
    private static int altBase;
    static int storedValue;
    static int savedValue;
    static int spareValue;
    static boolean bonusMode;
    private static int bonusTimer2;
    private static boolean inputB;
    static RenderBase[] sprites;
    /**
     * Only column 0 of rows 38, 39 and 40 is read here, as the thresholds for pendingA,
     * columnIndex and laneTimer in spawnObjects.
     */
    static int[][] buttonRegions;
    /**
     * Percent weight tables for the two weighted rolls: tileGrid[rowCount] picks hudOffsetA, and
     * mapGrid[level] picks the segment slot.
     */
    private static int[][] mapGrid;
    private static int[][] tileGrid;

    /**
     * Appends segments to the main ring whenever its frontIndex lies within the nine rows starting
     * at headRow. Debug and autoRepeat modes use fixed templates. Otherwise columnIndex builds up
     * in laneTimer and pendingA; that drives lane changes, the three-way fork and the difficulty
     * row rowCount, and every non-bonus pass ends with a weighted slot roll.
     */
    private static void spawnObjects() {
        int row = headRow;
        // Checks nine consecutive rows from headRow, wrapping at 90, so a front row up to eight
        // rows ahead still triggers a spawn.
        for(int step = 0; step <= 8; ++step) {
            if(row == menuItems[bonusPoints].frontIndex) {
                if(debugFlagA) {
                    cells[pressTicks].applyTo(menuItems[bonusPoints]);
                } else if(autoRepeat) {
                    cells[pickEntry(currentLane, 231 + altBase)].applyTo(menuItems[bonusPoints]);
                    cells[pickEntry(currentLane, 230)].applyTo(menuItems[bonusPoints]);
                } else {
                    // entrySlot keeps its last value only for the mapGrid roll below; dragging is
                    // cleared here and read at the end of this branch.
                    int entrySlot = -1;
                    dragging = false;
                    if(bonusMode) {
                        // In bonus mode the slot depends only on bonusTimer2: above 3000 it is
                        // slot 4, otherwise slot 248.
                        if(bonusTimer2 > 3000) {
                            cells[pickEntry(currentLane, 4)].applyTo(menuItems[bonusPoints]);
                        } else {
                            cells[pickEntry(currentLane, 248)].applyTo(menuItems[bonusPoints]);
                        }
                    } else if(columnIndex >= buttonRegions[39][0]) {
                        // The accumulated column count moves into both counters and is cleared, so
                        // each threshold crossing is counted once.
                        laneTimer += columnIndex;
                        pendingA += columnIndex;
                        columnIndex = 0;
                        if (laneTimer >= buttonRegions[40][0]) {
                            // Lane change: a transition segment from slot 254 comes first, then
                            // orderIndex advances cyclically, and entering lane 1 also appends
                            // slot 249.
                            cells[pickEntry(debugFlagC ? altIndex : currentLane, 254)].applyTo(menuItems[bonusPoints]);
                            ++orderIndex;
                            if (orderIndex >= cycleOrder.length) {
                                orderIndex = 0;
                            }

                            currentLane = cycleOrder[orderIndex];
                            laneTimer = 0;
                            if (currentLane == 1) {
                                cells[pickEntry(currentLane, 249)].applyTo(menuItems[bonusPoints]);
                            }
                        } else if(hudOffsetB > 0) {
                            if(currentLane == 1) {
                                cells[pickEntry(currentLane, 248)].applyTo(menuItems[bonusPoints]);
                            } else {
                                int lane = debugFlagC ? altIndex : currentLane;
                                // colCount and cellSize become the two indices that are not
                                // bonusPoints: main 0 gives 1 and 2, main 1 gives 0 and 2, main 2
                                // gives 0 and 1.
                                colCount = bonusPoints == 0?1:0;
                                cellSize = bonusPoints == 2?1:2;
                                cells[pickEntry(lane, 250)].applyTo(menuItems[bonusPoints]);
                                int front = menuItems[bonusPoints].frontIndex;
                                // Both side rings start from the main ring's current front, so the
                                // three branches line up at the fork row, which gets type 3 on the
                                // main ring and type 2 on the sides.
                                menuItems[colCount].frontIndex = front;
                                menuItems[cellSize].frontIndex = front;
                                cells[pickEntry(lane, 253)].applyTo(menuItems[bonusPoints]);
                                cells[pickEntry(lane, 252)].applyTo(menuItems[colCount]);
                                cells[pickEntry(lane, 251)].applyTo(menuItems[cellSize]);
                                menuItems[bonusPoints].types[front] = 3;
                                menuItems[colCount].types[front] = 2;
                                menuItems[cellSize].types[front] = 2;
                                int back = front;
                                // walk back around the 90-row ring up to the head row
                                do {
                                    --back;
                                    if (back < 0) {
                                        back = 89;
                                    }

                                    menuItems[colCount].types[back] = 1;
                                    menuItems[cellSize].types[back] = 1;
                                } while (back != headRow);

                                // The eight rows after the fork copy the fork row's side value and
                                // are typed 1, and the main frontIndex wraps from 89 to 0 as it
                                // advances.
                                int side = menuItems[bonusPoints].sides[front];

                                for (int count = 0; count < 8; ++count) {
                                    menuItems[bonusPoints].types[menuItems[bonusPoints].frontIndex] = 1;
                                    menuItems[bonusPoints].sides[menuItems[bonusPoints].frontIndex] = side;
                                    ++menuItems[bonusPoints].frontIndex;
                                    if (menuItems[bonusPoints].frontIndex >= 90) {
                                        menuItems[bonusPoints].frontIndex = 0;
                                    }
                                }

                                // Side offsets sit symmetrically at plus or minus twice two thirds
                                // of baseSpeed; for example baseSpeed 30 gives spread 20, so the
                                // offsets are -40 and +40, with the main ring centred at 0.
                                int spread = (baseSpeed << 1) / 3;
                                menuItems[bonusPoints].offset = 0;
                                menuItems[colCount].offset = spread * -2;
                                menuItems[cellSize].offset = spread * 2;
                            }
                        }

                        // Each time pendingA reaches its threshold, rowCount moves up one row of
                        // tileGrid, capped at gridCols.
                        if (pendingA >= buttonRegions[38][0]) {
                            pendingA = 0;
                            ++rowCount;
                            if (rowCount > gridCols) {
                                rowCount = gridCols;
                            }
                        }

                        // Weighted pick: the roll is reduced by each weight until it falls below
                        // one. With weights {50,30,20} and roll 65, 65 is not below 50, so 15
                        // remains, and 15 < 30 gives index 1. If no weight catches the roll, the
                        // last index, gridRows, is kept.
                        int roll = RenderUtil.randomInt(0, 100);
                        int picked = 0;

                        for (int k = 0; k <= gridRows; ++k) {
                            picked = k;
                            if (roll < tileGrid[rowCount][k]) {
                                break;
                            }

                            roll -= tileGrid[rowCount][k];
                        }

                        hudOffsetA = picked;
                        // autoRepeat is false on this path, so hudOffsetB grows on every threshold
                        // pass and later passes go to the fork branch.
                        if (!autoRepeat) {
                            ++hudOffsetB;
                        }
                    } else {
                        cells[pickEntry(currentLane, 248)].applyTo(menuItems[bonusPoints]);
                    }

                    if (!bonusMode) {
                        int level;
                        if (debugFlagB) {
                            level = fixedLevel;
                        } else {
                            level = hudOffsetA;
                        }

                        // Same weighted walk over mapGrid[level], up to gridDepth. Its index
                        // becomes the slot for the lane (altIndex when debugFlagC is set), or
                        // gridDepth if the weights never catch the roll.
                        int roll = RenderUtil.randomInt(0, 100);

                        for (int k = 0; k <= gridDepth; ++k) {
                            entrySlot = k;
                            if (roll < mapGrid[level][k]) {
                                break;
                            }

                            roll -= mapGrid[level][k];
                        }

                        int entry = pickEntry(debugFlagC ? altIndex : currentLane, entrySlot);
                        cells[entry].applyTo(menuItems[bonusPoints]);
                    }

                    if(dragging) {
                        int entry;
                        // Adds slot-4 segments until their frame counts add up to at least 9. For
                        // example, counts 4, 4 and 3 leave 9, 5, 1 and then -2, so three segments
                        // are added.
                        for(int remaining = 9; remaining > 0; remaining -= cells[entry].frameCount) {
                            entry = pickEntry(currentLane, 4);
                            cells[entry].applyTo(menuItems[bonusPoints]);
                        }
                    }
                }
            }

            // Ring rows run 0..89; the modulo keeps the scan on the ring after it passes row 89.
            if (++row >= 90) {
                row %= 90;
            }
        }

    }

    /**
     * Returns an index into cells by drawing a random member of cellBuckets[lane][slot] and using
     * its timeStamp. When cursorIndex is set and the pick matches that template's originX and
     * speedX, it redraws until speedX differs, but only if some member of the group has a
     * different speedX. This avoids repeating the same segment back to back when the group allows
     * a choice.
     */
    private static int pickEntry(int lane, int slot) {
        int result = 0;

        SpriteBank[] bank = cellBuckets[lane][slot];
        if (bank != null) {
            int count = bank.length;
            // randomInt(0, count) is used as an index into the group, so each member can be drawn.
            result = bank[RenderUtil.randomInt(0, count)].timeStamp;
            if (cursorIndex >= 0 && cells[result].originX == cells[cursorIndex].originX && cells[result].speedX == cells[cursorIndex].speedX) {
                boolean hasVariety = false;

                for (int idx = 0; idx < count; ++idx) {
                    if (bank[idx].speedX != cells[cursorIndex].speedX) {
                        hasVariety = true;
                        break;
                    }
                }

                if (hasVariety) {
                    do {
                        result = bank[RenderUtil.randomInt(0, count)].timeStamp;
                    } while (cells[result].speedX == cells[cursorIndex].speedX);
                }
            }
        }

        return result;
    }

    static void resetTimer(int newTimer) {
        maxPoints = 25;
    }

    /**
     * Only the first request is stored while hasPending is true. A call with pending false still
     * overwrites pendingParam and afterDelay and leaves later calls free to store theirs.
     */
    static void setPending(boolean pending, int param, int duration) {
        if (!hasPending) {
            hasPending = pending;
            pendingParam = param;
            afterDelay = duration;
        }
    }

    /**
     * Both x origins start from the same value, and originFrame restarts at 0 on every call.
     */
    static void setOrigin(int originX, int originY, int originDepth, int baseX) {
        originX6 = originX;
        originX22 = originX;
        originY6 = originY;
        originZ = originDepth;
        originFrame = 0;
    }

    private static int readColor() {
        // Reads three bytes as red, green and blue and sets alpha to 0xFF, so the bytes 0x12,
        // 0x34, 0x56 give the opaque colour 0xFF123456.
        return -16777216 | (RenderUtil.readByte() & 255) << 16 | (RenderUtil.readByte() & 255 & 255) << 8 | RenderUtil.readByte() & 255 & 255;
    }

    // two's-complement decoding of the value just read
    static final int readSignedByte() {
        int raw = RenderUtil.readByte();
        // Example: raw 254 has bit 7 set, ~254 & 127 is 1, and adding 1 and negating gives -2; raw
        // 127 stays 127. A raw value that already arrives sign-extended decodes to the same
        // result.
        int value = (raw & 128) >> 7 == 1 ? -((~raw & 127) + 1) : raw & 127;
        return value;
    }

    static final int readSignedShort() {
        int raw = RenderUtil.readShort();
        // The same rule at 16 bits: 0xFFFF gives -1 and 0x8000 gives -32768, because ~0x8000 &
        // 0x7FFF is 0x7FFF and adding 1 gives 32768 before negation.
        int value = (raw & 32768) >> 15 == 1 ? -((~raw & 32767) + 1) : raw & 32767;
        return value;
    }

    private static int readSignedInt() {
        int raw = RenderUtil.readInt();
        // At full int width the result equals raw: -1 gives -((0)+1) = -1, and for
        // Integer.MIN_VALUE the +1 wraps to MIN_VALUE, which negates to itself.
        int value = (raw & Integer.MIN_VALUE) >>> 31 == 1 ? -((~raw & Integer.MAX_VALUE) + 1) : raw & Integer.MAX_VALUE;
        return value;
    }

    /**
     * Parses track resource no as a strict sequence of fields: header, cell table, shape table,
     * two skipped group lists, three skipped bytes, the typed records, and a skipped tail. Every
     * read must match the format exactly, since one byte too many or too few shifts all later
     * fields. When a table count is zero the old array for that track is kept.
     */
    private static void loadTrack(int no) {
        RenderUtil.openResource(no);
        RenderUtil.readShort();
        RenderUtil.skip((RenderUtil.readByte() & 255) << 1);
        int count = RenderUtil.readByte() & 255;
        int j;
        if(count > 0) {
            // Five shorts per cell entry, stored flat, so entry e occupies positions 5e to 5e+4.
            blockCells[no] = new short[count * 5];

            for(j = 0; j < blockCells[no].length; ++j) {
                blockCells[no][j] = (short)RenderUtil.readShort();
            }
        }

        count = RenderUtil.readByte() & 255;
        if(count > 0) {
            blockShapes[no] = new short[count];

            for(j = 0; j < count; ++j) {
                blockShapes[no][j] = (short)RenderUtil.readShort();
            }
        }

        byte groupCount;
        // Each group is a byte count followed by that many two-byte items, all skipped; the loop
        // after it skips a second list in the same layout.
        if((groupCount = (byte)RenderUtil.readByte()) > 0) {
            for(int group = 0; group < groupCount; ++group) {
                for(j = (byte)RenderUtil.readByte(); j > 0; --j) {
                    RenderUtil.skip(2);
                }
            }
        }

        for(count = (byte)RenderUtil.readByte(); count > 0; --count) {
            for(j = (byte)RenderUtil.readByte(); j > 0; --j) {
                RenderUtil.skip(2);
            }
        }

        RenderUtil.skip(1);
        RenderUtil.skip(1);
        RenderUtil.skip(1);
        boardHeights[no] = RenderUtil.readShort();
        blockData[no] = new short[boardHeights[no]][];
        short maskFlag = 0;
        int lastPacked = 0;
        int lastBit = 0;

        // Each record starts with a kind byte. Kind 7 and any unhandled kind read no payload, so
        // the next byte is taken as the next record's kind.
        for(int i = 0; i < boardHeights[no]; ++i) {
            byte kind;
            if((kind = (byte)RenderUtil.readByte()) == 0) {
                blockData[no][i] = new short[4];
                blockData[no][i][0] = kind;
                short red = (short)(RenderUtil.readByte() & 255);
                short green = (short)(RenderUtil.readByte() & 255);
                short blue = (short)(RenderUtil.readByte() & 255);
                short clampedGreen = green;
                short clampedRed = red;
                if(red > 255) {
                    clampedRed = 255;
                }

                if(clampedGreen > 255) {
                    clampedGreen = 255;
                }

                if(blue > 255) {
                    blue = 255;
                }

                // Channels are repacked as 0xRRGGBB and split again into slots 1 to 3, so each
                // slot holds one 0..255 value.
                j = clampedRed << 16 | clampedGreen << 8 | blue;
                blockData[no][i][1] = (short)(j >> 16 & 255);
                blockData[no][i][2] = (short)(j >> 8 & 255);
                blockData[no][i][3] = (short)(j & 255);
            } else if(kind != 7) {
                if(kind == 9) {
                    blockData[no][i] = new short[5];
                    blockData[no][i][0] = kind;
                    int packed = RenderUtil.readInt();
                    short second = (short)RenderUtil.readInt();
                    // The high 16 bits go to slot 1 and the low 16 bits to slot 3. The low half
                    // also becomes maskFlag, and a value of 1 stops the next kind-5 record from
                    // setting its mask bit.
                    j = packed >> 16;
                    maskFlag = (short)packed;
                    short last = (short)(RenderUtil.readByte() & 255);
                    blockData[no][i][1] = (short)j;
                    blockData[no][i][2] = second;
                    blockData[no][i][3] = maskFlag;
                    blockData[no][i][4] = last;
                } else if(kind == 5) {
                    blockData[no][i] = new short[5];
                    blockData[no][i][0] = kind;
                    int packed = RenderUtil.readInt();
                    int extra = RenderUtil.readInt();
                    // Packed layout is column in bits 24..31, bit number in 16..23 and row in
                    // 0..15. For example 0x02030010 is row 16, bit 3 and column 2, so
                    // blockMask[16][2] gets bit value 8.
                    blockData[no][i][1] = (short)packed;
                    blockData[no][i][2] = (short)(packed >> 16);
                    blockData[no][i][3] = (short)extra;
                    blockData[no][i][4] = (short)(extra >> 16);
                    lastPacked = packed;
                    // lastPacked and lastBit stay set for later kind-2 and kind-8 records, which
                    // apply setHitMask to this row and bit.
                    lastBit = packed >> 16 & 255;
                    int maskRow = packed & '\uffff';
                    int maskColumn = packed >>> 24;
                    if(maskFlag != 1) {
                        blockMask[maskRow][maskColumn] |= (byte)(1 << lastBit);
                    }

                    // maskFlag is cleared after every kind-5 record, so a kind-9 suppression
                    // applies to one record only.
                    maskFlag = 0;
                } else if(kind == 1) {
                    // Kinds 1, 14 and 3 fill slots 2 to 8 and leave slot 1 at 0; kind 13 reads
                    // only slot 8.
                    blockData[no][i] = new short[9];
                    blockData[no][i][0] = kind;
                    blockData[no][i][2] = (short)RenderUtil.readShort();
                    blockData[no][i][3] = (short)RenderUtil.readShort();
                    blockData[no][i][4] = (short)RenderUtil.readShort();
                    blockData[no][i][5] = (short)RenderUtil.readShort();
                    blockData[no][i][6] = (short)RenderUtil.readShort();
                    blockData[no][i][7] = (short)RenderUtil.readShort();
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 14) {
                    blockData[no][i] = new short[9];
                    blockData[no][i][0] = kind;
                    blockData[no][i][2] = (short)RenderUtil.readShort();
                    blockData[no][i][3] = (short)RenderUtil.readShort();
                    blockData[no][i][4] = (short)RenderUtil.readShort();
                    blockData[no][i][5] = (short)RenderUtil.readShort();
                    blockData[no][i][6] = (short)RenderUtil.readShort();
                    blockData[no][i][7] = (short)RenderUtil.readShort();
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 13) {
                    blockData[no][i] = new short[9];
                    blockData[no][i][0] = kind;
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 2) {
                    blockData[no][i] = new short[12];
                    blockData[no][i][0] = kind;
                    blockData[no][i][2] = (short)RenderUtil.readShort();
                    blockData[no][i][3] = (short)RenderUtil.readShort();
                    blockData[no][i][4] = (short)RenderUtil.readShort();
                    blockData[no][i][5] = (short)RenderUtil.readShort();
                    blockData[no][i][6] = (short)RenderUtil.readShort();
                    blockData[no][i][7] = (short)RenderUtil.readShort();
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                    blockData[no][i][9] = (short)RenderUtil.readShort();
                    blockData[no][i][10] = (short)RenderUtil.readShort();
                    blockData[no][i][11] = (short)RenderUtil.readShort();
                    // The flags short comes last in the file but is stored in slot 1; if either of
                    // its low two bits is set, the hit mask is applied to the last kind-5 row and
                    // bit.
                    blockData[no][i][1] = (short)RenderUtil.readShort();
                    if((blockData[no][i][1] & 3) != 0) {
                        setHitMask(lastPacked & '\uffff', lastBit);
                    }
                } else if(kind == 3) {
                    blockData[no][i] = new short[9];
                    blockData[no][i][0] = kind;
                    blockData[no][i][2] = (short)RenderUtil.readShort();
                    blockData[no][i][3] = (short)RenderUtil.readShort();
                    blockData[no][i][4] = (short)RenderUtil.readShort();
                    blockData[no][i][5] = (short)RenderUtil.readShort();
                    blockData[no][i][6] = (short)RenderUtil.readShort();
                    blockData[no][i][7] = (short)RenderUtil.readShort();
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                } else if(kind == 8) {
                    blockData[no][i] = new short[10];
                    blockData[no][i][0] = kind;
                    blockData[no][i][2] = (short)RenderUtil.readShort();
                    blockData[no][i][3] = (short)RenderUtil.readShort();
                    blockData[no][i][4] = (short)RenderUtil.readShort();
                    blockData[no][i][5] = (short)RenderUtil.readShort();
                    blockData[no][i][6] = (short)RenderUtil.readShort();
                    blockData[no][i][7] = (short)RenderUtil.readShort();
                    blockData[no][i][8] = (short)RenderUtil.readShort();
                    blockData[no][i][9] = (short)RenderUtil.readShort();
                    // Kind 8 applies the hit mask unconditionally, to the most recent kind-5 row
                    // and bit, or to row 0, bit 0 if none came before.
                    setHitMask(lastPacked & '\uffff', lastBit);
                }
            }
        }

        // Tail groups of three-byte entries are read only to consume them.
        int tailCount = RenderUtil.readByte() & 255;

        for(int group = 0; group < tailCount; ++group) {
            int entries = RenderUtil.readByte() & 255;

            for(int entry = 0; entry < entries; ++entry) {
                RenderUtil.skip(3);
            }
        }

    }

    /**
     * Paints one frame of the road. It draws the backdrop first, then the eight projected rows
     * from farthest (indices[7]) to nearest, and draws actors one row behind the geometry.
     */
    private static void drawTrackView(boolean drawBgLayer, boolean drawObjects) {
        int rowsEnabled = 1;
        int drawMain = 1;
        boolean drawActors = true;
        int farSide = menuItems[bonusPoints].sides[menuItems[bonusPoints].indices[7]];
        int nearSide = menuItems[bonusPoints].sides[menuItems[bonusPoints].indices[0]];
        // When only the far row's side is animated, the near side's backdrop fills the screen and
        // the far backdrop appears in a 150x100 window above the horizon. The window is centred on
        // the main ring's screenXs[8] plus half of screenHs[8].
        if(animFlags[farSide] && !animFlags[nearSide]) {
            drawLayer(nearSide);
        } else {
            drawLayer(farSide);
        }

        if(animFlags[farSide] && !animFlags[nearSide]) {
            int horizon = getHeightLimit();
            int centerX = menuItems[bonusPoints].screenXs[8] + menuItems[bonusPoints].screenHs[8] / 2;
            Graphics canvas = RenderUtil.graphics;
            RenderUtil.setClip(canvas, centerX - 75, horizon - 100, 150, 100, true);
            drawLayer(farSide);
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, viewWidth, viewHeight, true);
        }

        backgroundIndex = false;
        ambientLight = 0;
        activeCell = 0;
        // updateFrame resets bonusPoints2 to -1 before projecting, so a non-negative value means
        // projection recorded a fork row and the side rings must be drawn.
        int drawSides = bonusPoints2 >= 0 ?1:0;

        for(int row = 0; row < 8; ++row) {
            clearCanvas(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
            if(rowsEnabled != 0) {
                // Loop row r draws ring row indices[7 - r], so r = 0 is the farthest row and r = 7
                // the nearest.
                int index = menuItems[bonusPoints].indices[7 - row];
                ambientLight = menuItems[bonusPoints].sides[index];
                activeCell = packColor(menuItems[bonusPoints].sides[index]);
                if (row >= 0) {
                    if (drawSides != 0) {
                        menuItems[colCount].renderRow(true, row, true, drawActors);
                        menuItems[colCount].drawCells(true, row);
                        activeAnim = -1;
                        menuItems[cellSize].renderRow(true, row, false, false);
                        menuItems[cellSize].drawCells(true, row);
                        activeAnim = -1;
                    }

                    // While side rings are drawn, the main ring gets the flag drawSides == 0 as
                    // false; after the fork row it is drawn alone.
                    menuItems[bonusPoints].renderRow(drawMain != 0, row, drawSides == 0, false);
                    menuItems[bonusPoints].drawCells(drawMain != 0, row);
                }

                // Side drawing stops after the row at bonusPoints2, so rows nearer than the fork
                // show only the main track.
                if (drawSides != 0 && bonusPoints2 == index) {
                    drawSides = 0;
                }
            }

            // Objects for slot row-1 are drawn after slot row's geometry, so nearer road pieces
            // never cover actors; the last slot, 7, is flushed after the loop.
            if(drawActors && row > 0) {
                menuItems[player.layer].drawObjects(true, row - 1);
            }
        }

        if(drawActors) {
            menuItems[player.layer].drawObjects(true, 7);
        }

        clearCanvas(0, 0, RenderUtil.screenWidth, RenderUtil.screenHeight);
        activeAnim = -1;
    }

    /**
     * Must run before drawTrackView each frame. It spawns segments, projects the main ring, and
     * projects the side rings only if the projection reported a fork. It then files selected
     * layer-0 actors into their renderer's per-row lists and ticks all three renderers.
     */
    private static void updateFrame() {
        spawnObjects();
        bonusPoints2 = -1;
        menuItems[bonusPoints].projectRows(true , headRow, scrollDelta, -mode, -segmentFrac, -scrollY);
        if(bonusPoints2 != -1) {
            menuItems[colCount].projectRows(true, headRow, scrollDelta, -mode, -segmentFrac, -scrollY);
            menuItems[cellSize].projectRows(true, headRow, scrollDelta, -mode, -segmentFrac, -scrollY);
        }

        scrollOffset += cameraX;

        // Every actor is marked invisible first; only the ones that find a slot and project
        // successfully are added to a row list.
        for(Actor actor = Actor.firstInLayer(0); actor != null; actor = Actor.nextActor(actor)) {
            actor.visible = false;
            Renderer renderer = menuItems[actor.layer];
            if(actor.isSelected) {
                int slot = -1;
                for(int k = 0; k < 8; ++k) {
                    if(actor.column == renderer.indices[k]) {
                        slot = k;
                        break;
                    }
                }
                // An actor in the last slot is kept only while its subColumn is below segmentFrac,
                // the part of that row already scrolled in.
                if(slot >= 0 && (slot < 7 || slot == 7 && actor.subColumn < segmentFrac) && !actor.visible && actor.projectToScreen(slot)) {
                    short count = renderer.counts[slot];

                    Actor[] list = renderer.objects[slot];
                    int insertAt = 0;
                    // keep each row's list ordered by descending subColumn
                    if(count < list.length) {
                        // Insertion into a list kept in descending subColumn order, with ties
                        // placed after existing entries. For example [300,120] plus 200 becomes
                        // [300,200,120]. A full list drops the new actor.
                        while(insertAt < count && list[insertAt].subColumn >= actor.subColumn) {
                            ++insertAt;
                        }

                        for(int k = count; k > insertAt; --k) {
                            list[k] = list[k - 1];
                        }

                        list[insertAt] = actor;
                        ++renderer.counts[slot];
                    }
                }
            }
        }

        menuItems[0].tickTimers(cameraX);
        menuItems[1].tickTimers(cameraX);
        menuItems[2].tickTimers(cameraX);
        // Runs checkActionAllowed(43, false) once, on the first update after confirmPending is
        // clear.
        if(!confirmPending) {
            checkActionAllowed(43, false);
            confirmPending = true;
        }
    }

    /**
     * Cyclic successor below cursorX: with cursorX 4, index 3 gives 0. Any index that becomes
     * cursorX or more also resets to 0.
     */
    static int nextIndex(int index) {
        ++index;
        if(index >= cursorX) {
            index = 0;
        }

        return index;
    }

    /**
     * Returns the lower of horizonY and the far row's screen y (screenYs[8]). If the main ring's
     * farthest row is type 1, the colCount ring's y is used instead.
     */
    private static int getHeightLimit() {
        int limit = horizonY;
        int item = bonusPoints;
        if(menuItems[item].types[menuItems[item].indices[7]] == 1) {
            item = colCount;
        }

        if(limit < menuItems[item].screenYs[8]) {
            limit = menuItems[item].screenYs[8];
        }

        return limit;
    }

    /**
     * Draws the parallax strips for one backdrop layer, but only when inputB is set. Strip 0 also
     * fills the sky colour down to its sprite's top. Each strip's sprite is tiled across the view
     * at an offset scaled by its factor.
     */
    private static void drawLayer(int layer) {
        int frame = 0;
        if(!inputB) {
            return;
        }

        int[][] strips = animFrames[layer];
        // The scroll value mixes carSpeedX, the player's position in its row (delta times
        // subColumn, divided by 512) and twice prevCamX. An angle is then derived from it with 256
        // scroll units per 360; for example scroll 128 gives angle 180.
        int scroll = carSpeedX + (menuItems[bonusPoints].deltas[player.column] * player.subColumn >> 9) - (prevCamX << 1);
        int angle = scroll * 360 >> 8;
        int horizon = getHeightLimit();

        for(int strip = 0; strip < strips.length; ++strip) {
            RenderBase sprite;
            int id;
            if((id = strips[strip][0]) >= 0) {
                sprite = sprites[id];
                frame = strips[strip][1];
            } else {
                sprite = null;
            }

            if(strip == 0) {
                int color;
                if(layer == 0) {
                    color = 1097968;
                } else if(layer == 1) {
                    color = 6692889;
                } else {
                    color = 2638040;
                }

                RenderUtil.graphics.setColor(color);
                // The fill stops where strip 0's sprite begins: horizon + 30 + its y offset, minus
                // its frame height, or minus 0 when strip 0 has no sprite.
                fillClippedRect(0, 0, viewWidth, horizon + 30 + strips[strip][2] - (id >= 0? sprite.frameHeight(frame):0));
            }

            if(id >= 0) {
                int width = sprite.frameWidth(frame);
                int x;
                // The remainder lies strictly between -width and width, so the test always passes
                // and the first tile starts off-screen. For example, angle 90, factor 4 and width
                // 64 give 1, then -63, and tiles are drawn at -63, 1, 65 and so on up to
                // viewWidth.
                if((x = angle * strips[strip][3] / 360 % width) + width > 0) {
                    x -= width;
                }

                for(; x < viewWidth; x += width) {
                    sprite.drawFrame(RenderUtil.graphics, frame, x, horizon + strips[strip][2], 0);
                }
            }
        }

        // Restores the full-view clip, which drawTrackView also relies on after clipping the far
        // backdrop.
        RenderUtil.setClip(RenderUtil.graphics, 0, 0, viewWidth, viewHeight, true);
    }

}
