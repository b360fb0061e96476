/*
 * Draws one layer of layout cells onto the shared RenderUtil graphics and keeps each cell's flags,
 * text and visibility. drawCells walks the records in layoutData for a layer and switches on each
 * cell's type to draw fills, gradients, buttons, images, progress bars, sliders or clip changes,
 * all shifted by a caller-supplied offset. Cell state lives in three parallel tables indexed by
 * the same layer and cell index: the short records, the cellFlags bit sets (1 active, 2 also read
 * by sliders, 4 disabled, 8 effect) and cellText. The smaller helpers read or flip single record
 * elements or flag bits, and the text helpers pick a font, measure through RenderBase and always
 * put currentFont back to defaultFont.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Layout cell drawing and per-cell state helpers: draws the cells of a layer by type, keeps
// per-cell flags, text and visibility, and measures and truncates cell labels.
public final class GameConfig extends RenderUtil implements FrameBounds {
    /**
     * Font picked by selectFont for the current measure or draw; the text helpers reset it to
     * defaultFont once they finish.
     */
    private static RenderBase currentFont = null;
    /**
     * Font that currentFont returns to after every measurement, so a font picked for one cell does
     * not leak into later text.
     */
    private static RenderBase defaultFont = null;
    static int selectedIndex = -1;
    static boolean hasFocus;
    static int frameCounter;
    static Renderer[] renderers;
    static int scrollY;
    static int cameraLag;
    static int carY;
    static int cursorIndex;
    static int bonusPoints;
    static int colCount;
    static int cellSize;
    static boolean dragging;
    static int afterDelay;
    static final int FRAME_LIMIT;
    static final int MAX_SLOTS;
    public static int[] cellYs;
    static int activeCell;
    /**
     * Master switch for drawCells: while false, no layer is drawn at all.
     */
    private static boolean inputA;
    static RenderBase[] sprites;
    /**
     * Touch point compared against a button's frame bounds to decide whether an active button is
     * drawn pressed.
     */
    private static int touchX;
    private static int touchY;
    // Per-layer cell records: element 0 holds the cell type, 2 and 3 its position, 5 and 6 its size.
    private static short[][][] layoutData;
    /**
     * Bit flags per cell, parallel to layoutData: bit 1 active, bit 4 disabled, bit 8 draws inside
     * effect 9, and bit 2 also swaps a slider's knob.
     */
    private static short[][] cellFlags;
    /**
     * Label per cell, parallel to layoutData; a null entry means type 2 and type 6 cells draw no
     * text.
     */
    private static String[][] cellText;
    /**
     * Sprite sets used by progress bars and sliders, indexed by record elements rather than
     * through the sprites table.
     */
    public static RenderBase[] activeMenus;
    /**
     * Shared four-int scratch rect, written as x, y, width, height by getButtonBounds and by the
     * bar and slider code, so its contents are only valid until the next such call.
     */
    private static int[] boardBounds;
    /**
     * Prepared images that an image cell draws in place of its sprite frame when its element 8
     * picks a non-null entry.
     */
    private static GameImage[] cellWidgets;
    /**
     * Label of the button being drawn, held here while the font calls draw it.
     */
    private static String currentText2;

    /**
     * Draws every cell of the layer in array order, so later cells paint over earlier ones; each
     * position is shifted by offsetX and offsetY except the type 7 clip, which uses the stored
     * coordinates as they are.
     */
    private static void drawCells(int layer, int offsetX, int offsetY) {
        if (!inputA) {
            return;
        }
        // The clip is saved before any cell runs so that a type 7 cell, which narrows the clip for
        // every cell after it, can be undone once the loop ends.
        int savedClipX = RenderUtil.getClipX(RenderUtil.gfx, true);
        int savedClipY = RenderUtil.getClipY(RenderUtil.gfx, true);
        int savedClipWidth = RenderUtil.getClipWidth(RenderUtil.gfx, true);
        int savedClipHeight = RenderUtil.getClipHeight(RenderUtil.gfx, true);
        boolean clipChanged = false;
        for (int index = 0; index < layoutData[layer].length; index++) {
            short[] cell = layoutData[layer][index];
            // Element 0 is the cell type; types not listed here are skipped without drawing.
            switch (cell[0]) {
                case 1:
                    // For type 1 cells element 10 is the visibility flag that isImageVisible,
                    // isButtonVisible and their setters read and write.
                    if (cell[10] != 0) {
                        drawCell(layer, index, offsetX, offsetY);
                    }
                    break;
                case 2:
                    // A text cell needs both a label and a non-zero element 18, the flag
                    // setTextVisible writes.
                    if (cellText[layer][index] != null && cell[18] != 0) {
                        drawCellText(cellText[layer][index], layer, index, offsetX, offsetY);
                    }
                    break;
                case 4:
                    {
                        // Solid or translucent filled rectangle
                        Graphics graphics = RenderUtil.gfx;
                        int x = cell[2] + offsetX;
                        int y = cell[3] + offsetY;
                        short width = cell[5];
                        short height = cell[6];
                        // Masking with 0xff keeps only the low byte of each short, so each channel
                        // falls in 0 to 255 and a negative short cannot smear sign bits into the
                        // packed ARGB value.
                        int red = cell[8] & 0xff;
                        int green = cell[9] & 0xff;
                        int blue = cell[10] & 0xff;
                        int alpha = cell[7] & 0xff;
                        int color = alpha << 24 | red << 16 | green << 8 | blue;
                        // Alpha picks the path: 255 fills opaquely, 1 to 254 uses the blended
                        // fill, and 0 draws nothing.
                        if (alpha == 255) {
                            graphics.setColor(color);
                            RenderUtil.fillRect(graphics, x, y, width, height, true);
                            break;
                        }
                        if (alpha > 0) {
                            RenderUtil.setBlendColor(color);
                            RenderUtil.fillBlendedRect(graphics, x, y, width, height);
                        }
                        break;
                    }
                case 5:
                    // Element 7 gates the gradient; element 9 onwards holds the start colour and
                    // element 13 onwards the end colour, each as alpha, red, green and blue.
                    if (cell[7] != 0) {
                        // Gradient rectangle
                        int x = cell[2] + offsetX;
                        int y = cell[3] + offsetY;
                        short width = cell[5];
                        short height = cell[6];
                        int startAlpha = cell[9] & 0xff;
                        int startColor = startAlpha << 24 | (cell[10] & 0xff) << 16 | (cell[11] & 0xff) << 8 | cell[12] & 0xff;
                        int endAlpha = cell[13] & 0xff;
                        int endColor = endAlpha << 24 | (cell[14] & 0xff) << 16 | (cell[15] & 0xff) << 8 | cell[16] & 0xff;
                        // Element 8 values 0 to 3 map to the direction codes 16, 32, 4 and 8 that
                        // the gradient calls take; any other value keeps 16, the same as 0.
                        int direction = 16;
                        switch (cell[8]) {
                            case 0:
                                direction = 16;
                                break;
                            case 1:
                                direction = 32;
                                break;
                            case 2:
                                direction = 4;
                                break;
                            case 3:
                                direction = 8;
                                break;
                            default:
                                break;
                        }
                        // Only when both ends are fully opaque is the plain gradient used; any
                        // translucency at either end goes through the blended gradient.
                        if (startAlpha == 255 && endAlpha == 255) {
                            RenderUtil.fillGradient(x, y, width, height, startColor, endColor, direction);
                            break;
                        }
                        RenderUtil.fillBlendedGradient(x, y, width, height, startColor, endColor, direction);
                    }
                    break;
                case 6:
                    if (cell[10] != 0) {
                        // Button: sprite frame, optional icon and label
                        Graphics graphics = RenderUtil.gfx;
                        // Flag bits read here: 1 lets the button react to touch, 4 switches it to
                        // its disabled look, and 8 wraps its drawing in effect 9.
                        boolean active = (cellFlags[layer][index] & 1) != 0;
                        // Fills boardBounds with the bounds of the frame getButtonBounds chooses;
                        // if that sprite slot is null the bounds keep their previous contents.
                        getButtonBounds(boardBounds, layer, index, offsetX, offsetY);
                        // A button is drawn pressed only when it is active and the touch point
                        // lies inside those bounds.
                        boolean pressed = active && isInside(touchX, touchY, boardBounds[0], boardBounds[1], boardBounds[2], boardBounds[3]);
                        boolean disabled = (cellFlags[layer][index] & 4) != 0;
                        boolean effect = (cellFlags[layer][index] & 8) != 0;
                        short spriteIndex = cell[5];
                        // Palette comes from element 9 when pressed and element 7 otherwise, and
                        // element 13 always replaces it when disabled.
                        short palette = pressed ? cell[9] : cell[7];
                        if (disabled) {
                            palette = cell[13];
                        }
                        // Frame choice: disabled uses element 12 unless it is -1, then falls back
                        // to element 6; pressed uses element 8; otherwise element 6.
                        short frame = disabled ? cell[12] != -1 ? cell[12] : cell[6] : pressed ? cell[8] : cell[6];
                        RenderBase sprite;
                        if ((sprite = sprites[spriteIndex]) != null) {
                            int savedPalette = 0;
                            // A palette of zero or below leaves the sprite's own palette
                            // untouched; a positive one is swapped in and put back right after the
                            // frame is drawn.
                            if (palette > 0) {
                                savedPalette = sprite.getPalette();
                                sprite.setPalette(palette);
                            }
                            if (effect) {
                                RenderUtil.beginEffect(9, false);
                            }
                            sprite.drawFrame(graphics, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
                            if (palette > 0) {
                                sprite.setPalette(savedPalette);
                            }
                            // A non-negative element 18 names an icon sprite drawn at offsets 22
                            // and 23 with palette 20, or 21 when pressed; unlike the button
                            // palette, the icon palette is always set and then restored.
                            if (cell[18] >= 0) {
                                short iconPalette = pressed ? cell[21] : cell[20];
                                RenderBase icon = sprites[cell[18]];
                                int savedIconPalette = icon.getPalette();
                                icon.setPalette(iconPalette);
                                icon.drawFrame(graphics, cell[19], cell[2] + offsetX + cell[22], cell[3] + offsetY + cell[23], 0);
                                icon.setPalette(savedIconPalette);
                            }
                            if (cellText[layer][index] != null) {
                                currentText2 = cellText[layer][index];
                                // Element 14 picks the label font, 15 and 16 offset it from the
                                // cell, and 17 gives an optional palette that works like the
                                // button palette.
                                selectFont(cell[14]);
                                short textPalette = cell[17];
                                int savedTextPalette = 0;
                                if (textPalette > 0) {
                                    savedTextPalette = currentFont.getPalette();
                                    currentFont.setPalette(textPalette);
                                }
                                // Element 24 set to 1 wraps the label to the full screen width and
                                // draws the resulting lines; any other value draws it as one line
                                // with anchor 3.
                                if (cell[24] == 1) {
                                    int wrapWidth = Screen.width;
                                    prepareWrapWidth(wrapWidth, 1);
                                    short[] lines = currentFont.wrapText(currentText2, wrapWidth, false);
                                    currentFont.drawWrappedText(graphics, currentText2, lines, cell[2] + offsetX + cell[15],
                                            cell[3] + offsetY + cell[16], 0, -1, 3, -1, false);
                                } else {
                                    currentFont.drawText(graphics, currentText2, cell[2] + offsetX + cell[15], cell[3] + offsetY + cell[16], 3);
                                }
                                if (textPalette > 0) {
                                    currentFont.setPalette(savedTextPalette);
                                }
                            }
                            if (effect) {
                                RenderUtil.endEffect(9, false);
                            }
                        }
                    }
                    break;
                case 7:
                    // Clip region; the previous clip is restored after the loop
                    clipChanged = true;
                    // Width and height come from elements 5 and 6; offsetX and offsetY are not
                    // added here.
                    RenderUtil.setClip(RenderUtil.gfx, cell[2], cell[3], cell[5], cell[6], true);
                    break;
                case 403:
                    {
                        // Progress bar that blinks while below its warning threshold
                        int[] clip = {RenderUtil.getClipX(RenderUtil.gfx, true), RenderUtil.getClipY(RenderUtil.gfx, true),
                                RenderUtil.getClipWidth(RenderUtil.gfx, true), RenderUtil.getClipHeight(RenderUtil.gfx, true)};
                        int[] visible = {0, 0, 0, 0};
                        // Elements 14, 15 and 16 give the range and current value, 17 a reversed
                        // fill and 18 the blink threshold as a percentage of the range.
                        short maxValue = cell[15];
                        short minValue = cell[14];
                        short value = cell[16];
                        // Blink check: with range 0 to 200, value 50 and threshold 30, 50 * 100 /
                        // 200 = 25 is below 30, so the bar is left out of even ticks. The break
                        // here leaves only the cell switch, so the loop moves on to the next cell.
                        if (value * 100 / (maxValue - minValue) < cell[18] && (RenderUtil.tick & 1) == 0) {
                            break;
                        }
                        RenderBase bar = activeMenus[cell[5]];
                        bar.setPalette(cell[7]);
                        boolean reversed = cell[17] > 0;
                        // Fill is the value's share of the range in 1/256 units: value 50 of 0 to
                        // 200 gives (50 << 8) / 200 = 64.
                        int fill = ((value - minValue) << 8) / (maxValue - minValue);
                        switch (cell[10]) {
                            case 0:
                                {
                                    // Horizontal bar: scales element 8's width by fill with
                                    // rounding, for example 64 * 100 + 128 >> 8 = 25 pixels of a
                                    // 100 pixel bar.
                                    int length = fill * cell[8] + 128 >> 8;
                                    if (reversed) {
                                        // Reversed fill keeps the same length but anchors it to
                                        // the right edge, so the bar empties toward the right.
                                        boardBounds[0] = cell[2] + cell[8] - length + offsetX;
                                        boardBounds[1] = cell[3] + offsetY;
                                        boardBounds[2] = length;
                                        boardBounds[3] = cell[9];
                                        break;
                                    }
                                    boardBounds[0] = cell[2] + offsetX;
                                    boardBounds[1] = cell[3] + offsetY;
                                    boardBounds[2] = length;
                                    boardBounds[3] = cell[9];
                                    break;
                                }
                            case 1:
                                {
                                    // Vertical bar: the same rounding applied to element 9's
                                    // height; reversed fill anchors it to the bottom edge.
                                    int length = fill * cell[9] + 128 >> 8;
                                    if (reversed) {
                                        boardBounds[0] = cell[2] + offsetX;
                                        boardBounds[1] = cell[3] + cell[9] - length + offsetY;
                                        boardBounds[2] = cell[8];
                                        boardBounds[3] = length;
                                        break;
                                    }
                                    boardBounds[0] = cell[2] + offsetX;
                                    boardBounds[1] = cell[3] + offsetY;
                                    boardBounds[2] = cell[8];
                                    boardBounds[3] = length;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The full bar frame is drawn through a clip that is the overlap of the
                        // current clip and the fill rect, which the call writes into visible, so
                        // only the filled part shows; the old clip is put back right after.
                        if (clipRectIntersection(visible, clip[0], clip[1], clip[2], clip[3], boardBounds[0], boardBounds[1], boardBounds[2], boardBounds[3])) {
                            RenderUtil.setClip(RenderUtil.gfx, visible[0], visible[1], visible[2], visible[3], true);
                            bar.drawFrame(RenderUtil.gfx, cell[6], cell[2] + offsetX, cell[3] + offsetY, 0);
                            RenderUtil.setClip(RenderUtil.gfx, clip[0], clip[1], clip[2], clip[3], true);
                        }
                        break;
                    }
                case 405:
                    // For image cells element 9 is the visibility flag, element 8 an optional
                    // widget index and element 7 an optional palette.
                    if (cell[9] != 0) {
                        // Image cell: a widget image if one is set, else a sprite frame
                        Graphics graphics = RenderUtil.gfx;
                        boolean effect = (cellFlags[layer][index] & 8) != 0;
                        short spriteIndex = cell[5];
                        short frame = cell[6];
                        short widgetIndex;
                        // A widget index of -1, or an empty widget slot, falls back to the sprite
                        // frame in elements 5 and 6.
                        if ((widgetIndex = cell[8]) != -1 && cellWidgets[widgetIndex] != null) {
                            RenderUtil.drawImage(RenderUtil.gfx, cellWidgets[widgetIndex], cell[2] + offsetX, cell[3] + offsetY, 20, true);
                            break;
                        }
                        RenderBase sprite;
                        if ((sprite = sprites[spriteIndex]) != null) {
                            int savedPalette = 0;
                            if (cell[7] > 0) {
                                savedPalette = sprite.getPalette();
                                sprite.setPalette(cell[7]);
                            }
                            if (effect) {
                                RenderUtil.beginEffect(9, false);
                            }
                            sprite.drawFrame(graphics, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
                            if (effect) {
                                RenderUtil.endEffect(9, false);
                            }
                            if (cell[7] > 0) {
                                sprite.setPalette(savedPalette);
                            }
                        }
                    }
                    break;
                case 406:
                    {
                        // Slider: track, clipped fill and a knob at the end of the visible fill
                        int[] clip = {RenderUtil.getClipX(RenderUtil.gfx, true), RenderUtil.getClipY(RenderUtil.gfx, true),
                                RenderUtil.getClipWidth(RenderUtil.gfx, true), RenderUtil.getClipHeight(RenderUtil.gfx, true)};
                        int[] visible = {0, 0, 0, 0};
                        // The track is always drawn whole with its palette swapped in and
                        // restored; only the fill and knob depend on the value.
                        RenderBase track = activeMenus[cell[5]];
                        int savedTrackPalette = track.getPalette();
                        track.setPalette(cell[7]);
                        track.drawFrame(RenderUtil.gfx, cell[6], cell[2] + offsetX, cell[3] + offsetY, 0);
                        track.setPalette(savedTrackPalette);
                        short maxValue = cell[25];
                        short minValue = cell[24];
                        short value = cell[26];
                        boolean reversed = cell[27] > 0;
                        // Same fill arithmetic as the progress bar, but with range and value in
                        // elements 24 to 26, reversal in 27 and orientation in 11.
                        int fill = ((value - minValue) << 8) / (maxValue - minValue);
                        switch (cell[11]) {
                            case 0:
                                {
                                    // Horizontal fill length scales element 9, vertical scales
                                    // element 10, each rounded by adding 128 before the shift.
                                    int length = fill * cell[9] + 128 >> 8;
                                    if (reversed) {
                                        boardBounds[0] = cell[2] + cell[9] - length + offsetX;
                                        boardBounds[1] = cell[3] + offsetY;
                                        boardBounds[2] = length;
                                        boardBounds[3] = cell[10];
                                        break;
                                    }
                                    boardBounds[0] = cell[2] + offsetX;
                                    boardBounds[1] = cell[3] + offsetY;
                                    boardBounds[2] = length;
                                    boardBounds[3] = cell[10];
                                    break;
                                }
                            case 1:
                                {
                                    int length = fill * cell[10] + 128 >> 8;
                                    if (reversed) {
                                        boardBounds[0] = cell[2] + offsetX;
                                        boardBounds[1] = cell[3] + cell[10] - length + offsetY;
                                        boardBounds[2] = cell[9];
                                        boardBounds[3] = length;
                                        break;
                                    }
                                    boardBounds[0] = cell[2] + offsetX;
                                    boardBounds[1] = cell[3] + offsetY;
                                    boardBounds[2] = cell[9];
                                    boardBounds[3] = length;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The fill sprite and the knob are drawn only when the fill rect overlaps
                        // the current clip; an empty fill therefore hides the knob too.
                        if (clipRectIntersection(visible, clip[0], clip[1], clip[2], clip[3], boardBounds[0], boardBounds[1], boardBounds[2], boardBounds[3])) {
                            RenderUtil.setClip(RenderUtil.gfx, visible[0], visible[1], visible[2], visible[3], true);
                            RenderBase fillSprite = activeMenus[cell[12]];
                            int savedFillPalette = fillSprite.getPalette();
                            fillSprite.setPalette(cell[14]);
                            fillSprite.drawFrame(RenderUtil.gfx, cell[13], cell[2] + offsetX, cell[3] + offsetY, 0);
                            fillSprite.setPalette(savedFillPalette);
                            RenderUtil.setClip(RenderUtil.gfx, clip[0], clip[1], clip[2], clip[3], true);
                            short knobSprite = cell[15];
                            short knobFrame = cell[16];
                            short knobPalette = cell[17];
                            // A locked slider takes knob sprite, frame and palette from elements
                            // 21 to 23; each -1 keeps the default from 15 to 17.
                            if (isCellLocked(layer, index)) {
                                if (cell[21] != -1) {
                                    knobSprite = cell[21];
                                }
                                if (cell[22] != -1) {
                                    knobFrame = cell[22];
                                }
                                if (cell[23] != -1) {
                                    knobPalette = cell[23];
                                }
                            } else if ((cellFlags[layer][index] & 1) != 0 || (cellFlags[layer][index] & 2) != 0) {
                                if (cell[18] != -1) {
                                    knobSprite = cell[18];
                                }
                                if (cell[19] != -1) {
                                    knobFrame = cell[19];
                                }
                                if (cell[20] != -1) {
                                    knobPalette = cell[20];
                                }
                            }
                            RenderBase knob = activeMenus[knobSprite];
                            int savedKnobPalette = knob.getPalette();
                            knob.setPalette(knobPalette);
                            // The knob sits at the cell's left plus the width of the visible fill,
                            // so it follows the end of the shown fill along x.
                            knob.drawFrame(RenderUtil.gfx, knobFrame, cell[2] + offsetX + visible[2], cell[3] + offsetY, 0);
                            knob.setPalette(savedKnobPalette);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
        // Only a layer that contained a clip cell restores the clip saved at the start, so layers
        // without one leave the caller's clip as it was.
        if (clipChanged) {
            RenderUtil.setClip(RenderUtil.gfx, savedClipX, savedClipY, savedClipWidth, savedClipHeight, true);
        }
    }

    /**
     * Sets the clip to the cell's stored rect from elements 2, 3, 5 and 6, with no offset added.
     */
    private static void clipToCell(int layer, int index) {
        short[] cell = layoutData[layer][index];
        RenderUtil.setClip(RenderUtil.gfx, cell[2], cell[3], cell[5], cell[6], true);
    }

    /**
     * Reads element 10, the same flag the type 1 and type 6 draw paths check.
     */
    private static boolean isImageVisible(int layer, int index) {
        if (layoutData[layer][index][10] != 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the visibility as 1 or 0 in element 10.
     */
    private static void setImageVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][10] = (short) (visible ? 1 : 0);
    }

    /**
     * Element 6 is the default frame that button and image cells draw.
     */
    private static void setCellFrame(int layer, int index, int frame) {
        setCellField(layer, index, 6, frame);
    }

    /**
     * Reads element 10, the same element isImageVisible reads.
     */
    private static boolean isButtonVisible(int layer, int index) {
        if (layoutData[layer][index][10] != 0) {
            return true;
        }
        return false;
    }

    /**
     * The new label shows on the next drawCells pass; null hides text on type 2 and type 6 cells.
     */
    private static void setCellText(int layer, int index, String text) {
        cellText[layer][index] = text;
    }

    private static void setButtonVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][10] = (short) (visible ? 1 : 0);
    }

    /**
     * Sets or clears bit 1 of the cell flags, leaving the other bits as they were.
     */
    private static void setButtonActive(int layer, int index, boolean active) {
        if (active) {
            cellFlags[layer][index] |= 1;
            return;
        }
        cellFlags[layer][index] &= ~1;
    }

    /**
     * Bit 4 marks a disabled cell, so enabling clears it and disabling sets it.
     */
    private static void setButtonEnabled(int layer, int index, boolean enabled) {
        if (enabled) {
            cellFlags[layer][index] &= ~4;
            return;
        }
        cellFlags[layer][index] |= 4;
    }

    private static boolean isButtonActive(int layer, int index) {
        if ((cellFlags[layer][index] & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when bit 4 is set, the bit that switches a button to its disabled frame and palette.
     */
    private static boolean isButtonDisabled(int layer, int index) {
        if ((cellFlags[layer][index] & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Element 18 is the text flag a type 2 cell needs before its label is drawn.
     */
    private static boolean isTextVisible(int layer, int index) {
        if (layoutData[layer][index][18] != 0) {
            return true;
        }
        return false;
    }

    private static void setTextVisible(int layer, int index, boolean visible) {
        layoutData[layer][index][18] = (short) (visible ? 1 : 0);
    }

    /**
     * Measures the cell's label in the font from element 7, then resets currentFont to
     * defaultFont.
     */
    private static int getTextWidth(int layer, int index) {
        selectFont(layoutData[layer][index][7]);
        currentFont.measureText(cellText[layer][index], null);
        // measureText leaves its result in the static RenderBase.textWidth, which must be read
        // before any other measurement replaces it.
        int width = RenderBase.textWidth;
        currentFont = defaultFont;
        return width;
    }

    // Always measures the label of cell 2 in layer 20, whatever cell is passed.
    private static int getFixedButtonLabelWidth(int layer, int index) {
        // Element 14 is the label font used when a button is drawn, so this width matches how that
        // label is drawn.
        selectFont(layoutData[20][2][14]);
        currentFont.measureText(cellText[20][2], null);
        int width = RenderBase.textWidth;
        currentFont = defaultFont;
        return width;
    }

    // Shortens the text with "..." until it fits the cell's width.
    private static String fitText(String text, int layer, int index) {
        // Font id from element 7, where 0 selects the MIDP system font, and the width limit from
        // element 5.
        short font = layoutData[layer][index][7];
        short maxWidth = layoutData[layer][index][5];
        boolean systemFont = font == 0;
        Font lcdFont = null;
        int width;
        if (systemFont) {
            width = (lcdFont = Font.getFont(0, 0, 16)).stringWidth(text);
        } else {
            selectFont(font);
            currentFont.measureText(text, null);
            width = RenderBase.textWidth;
        }
        // Trim trace: "Hello" gives "Hello...", and the first pass cuts four characters, the dots
        // plus 'o', then adds the dots again to give "Hell..."; each later pass drops one more
        // character until the width fits.
        if (width > maxWidth) {
            String shortened = text + "...";
            int shortenedWidth;
            do {
                shortened = shortened.substring(0, shortened.length() - 4) + "...";
                if (systemFont) {
                    shortenedWidth = lcdFont.stringWidth(shortened);
                } else {
                    currentFont.measureText(shortened, null);
                    shortenedWidth = RenderBase.textWidth;
                }
            } while (shortenedWidth > maxWidth);
            // Only a bitmap font call changed currentFont, so only then is it reset to
            // defaultFont.
            if (!systemFont) {
                currentFont = defaultFont;
            }
            return shortened;
        }
        if (!systemFont) {
            currentFont = defaultFont;
        }
        return text;
    }

    /**
     * Writes into bounds the frame's bounds at the cell position plus offset; the frame follows
     * the disabled, then active, then default choice of the draw code, using the active flag alone
     * rather than the touch test.
     */
    private static void getButtonBounds(int[] bounds, int layer, int index, int offsetX, int offsetY) {
        short[] cell = layoutData[layer][index];
        int x = cell[2] + offsetX;
        int y = cell[3] + offsetY;
        boolean active = (cellFlags[layer][index] & 1) != 0;
        boolean disabled = (cellFlags[layer][index] & 4) != 0;
        short spriteIndex = cell[5];
        RenderBase sprite;
        if ((sprite = sprites[spriteIndex]) != null) {
            short frame = disabled ? cell[12] != -1 ? cell[12] : cell[6] : active ? cell[8] : cell[6];
            sprite.getFrameBounds(bounds, frame, x, y, 0, false);
        }
    }

    /**
     * Unlike boardBounds, this rect holds left, top, right and bottom, with no offset: a cell at
     * 10, 20 sized 30 by 40 gives 10, 20, 40, 60.
     */
    private static void getCellRect(int[] rect, int layer, int index) {
        short[] cell = layoutData[layer][index];
        rect[0] = cell[2];
        rect[1] = cell[3];
        rect[2] = cell[2] + cell[5];
        rect[3] = cell[3] + cell[6];
    }

    /**
     * Passes false as the last argument to updateCellText.
     */
    private static void changeCellText(int layer, int index, String text) {
        updateCellText(layer, index, text, false);
    }
}
