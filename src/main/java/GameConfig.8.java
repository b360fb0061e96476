/**
 * Builds and drives a scrolling shop list in layout 56 and updates its surrounding panel 55 (the
 * char '7' is code 55 and '8' is 56, so both spellings address the same layouts). loadItems fills
 * parallel per-item arrays, either from coinTable/cashTable when hasMessage is set or from the
 * billing product catalog through setItemFields. layoutAllRows then turns one 18-cell row template
 * into one row per item, fills its texts, and centres each price group with layoutRow.
 * onStateEvent is the driver: stage 0 lays everything out, stage 2 runs per-frame input and the
 * countdown text, stage 4 draws, and stage 5 handles events. layoutAllRows reads itemIds.length
 * and the other item arrays, so loadItems or resetItems must have filled them before stage 0 runs.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
    private static String lastError = "noerror";
    private static boolean paused2;
    private static long elapsedTicks = 0L;
    private static boolean pendingExit = false;
    private static int frameCounter2 = -1;
    private static boolean touchEnabled = true;
    static int selectedIndex = -1;
    private static boolean hasExtraRows;
    private static boolean hasMessage;
    private static String currency;
    /**
     * Current phase of the timed sequence in stage 2, always stored by setPhase4 (0, then 1, then
     * 2).
     */
    private static int payoutIndex;
    private static Layer payoutPoint;
    /**
     * Clip and touch rectangle of the list as {x, y, width, height}, filled at the end of
     * layoutAllRows.
     */
    private static int[] payoutHistory;
    /**
     * Top-left corner of the list panel, subtracted from touch coordinates so hitTest receives
     * list-local positions.
     */
    private static int originX5;
    private static int originY5;
    /**
     * Row last hit by the pointer, or -1 when none; reset by layoutAllRows and after a released
     * drag.
     */
    private static int cashRow;
    /**
     * itemIds and the following item arrays are parallel and indexed by list row, all reallocated
     * together to the same length by loadItems or loadItemsFromTable.
     */
    private static int[] itemIds;
    private static int[] itemIds2;
    private static String[] itemCurrencies;
    private static String[] itemTitle;
    private static String[] itemDescriptions;
    private static int[] itemPrice;
    private static int[] itemQuantity;
    private static String[] itemBackupTitle;
    private static String[] itemCaption;
    private static int[] itemSpriteId;
    private static int[] itemSlotWidth;
    private static int[] itemBonusPercent;
    private static int levelIndex;
    static boolean hasFocus;
    static int frameTick;
    static Renderer[] menuItems;
    static int scrollY;
    static int animIndex;
    static int mode;
    static int cameraLag;
    static int rowCount;
    static int bottomY;
    static int cameraY;
    static int currentLane;
    static final int FRAME_LIMIT;
    static int bonusPoints2;
    static final int bottomY2;
    static Animator animator;
    static int shakeLength;
    static boolean blinking;
    static boolean bonusVisible;
    static int attemptCount;
    static int carColor;
    static int carLevel;
    private static int[][] cashTable;
    private static int[][] coinTable;
    private static int clickMask;
    private static int cancelKey;
    private static int keyFire;
    private static int touchX;
    private static int touchY;
    private static int dragStartX;
    private static int dragX2;
    private static int cursorX4;
    private static int cursorY4;
    private static int fontIndex;
    private static String[] messageArgs;
    /**
     * Indexed as [layout][cell][field]; the layout code moves cells horizontally through field 2
     * and vertically through field 3.
     */
    private static short[][][] layoutData;
    /**
     * Scratch rectangle overwritten by every getCellRect or getPanelRect call, read as left, top,
     * right, bottom; read it before the next such call.
     */
    private static int[] boardBounds;
    private static int currencyIndex;
    private static boolean infoRequested;
    /**
     * Remaining time in milliseconds, split into days and a clock string in stage 2.
     */
    private static long adCooldown;
    private static boolean restartFlag;

    private static void onStateEvent(int stage, int event) {
        // Stage 0 rebuilds the whole screen: panels, buttons, coin label and all rows, then
        // restarts the timed sequence at phase 0.
        if (stage == 0) {
            clearHighlights();
            setSlotLocked(findSlotIndex(levelIndex), true);
            setSlotPinned(findSlotIndex(levelIndex), true);
            setCellActive(55, 14, false);
            layoutPanels(false, false);
            updateMenuButtons();
            drawScores();
            refreshCoinLabel();
            layoutAllRows();
            // Cell 20 is enabled only in table mode while a cooldown is still running.
            setCellEnabled(55, 20, hasMessage && adCooldown > 0L);
            setPhase4(0);
        }
        if (stage == 2) {
            // Phase 0 advances once the counter reaches 30; setPhase4(1) zeroes it, so phase 1
            // lasts 30 more updates before phase 2 activates cell 13 of panel 55.
            switch (payoutIndex) {
                case 0:
                    if (++frameCounter2 >= 30) {
                        setPhase4(1);
                    }
                    break;
                case 1:
                    if (++frameCounter2 >= 30) {
                        setPhase4(2);
                    }
                    break;
                default:
                    break;
            }
            payoutPoint.update();
            // Input is handled only while the touch point is inside the list rectangle.
            if (isTouchInside(touchX, touchY, payoutHistory)) {
                if (isMaskSet(cancelKey)) {
                    payoutPoint.press(cursorX4, cursorY4);
                    int dx2;
                    if ((dx2 = dragX2 - dragStartX) < 0) {
                        dx2 = -dx2;
                    }
                    // a horizontal drag disables row selection until the next click
                    if (dx2 > 20) {
                        touchEnabled = false;
                    }
                }
                // A click re-enables row selection after a horizontal drag turned it off.
                if (isMaskSet(clickMask)) {
                    touchEnabled = true;
                }
                if (!touchEnabled) {
                    // While selection is off, the action is sent with coordinates far outside any
                    // row.
                    drawPanelBox(0, 10000, 10000, keyFire);
                } else {
                    int hitIndex;
                    // A press or click over a row records it in cashRow and forwards that row to
                    // handleAction.
                    if (isMaskSet(cancelKey | clickMask) && (hitIndex = payoutPoint.hitTest(touchX - originX5, touchY - originY5)) >= 0) {
                        cashRow = hitIndex;
                        drawPanelBox(hitIndex, 0, 0, keyFire);
                    }
                    // When keyFire is set, the drag is finished; if it ends on a row, the action
                    // is forwarded, the list released and cashRow cleared.
                    if (isFlagSet(keyFire)) {
                        payoutPoint.drag(cursorX4, cursorY4, 4);
                        if ((hitIndex = payoutPoint.hitTest(touchX - originX5, touchY - originY5)) >= 0) {
                            drawPanelBox(hitIndex, 0, 0, keyFire);
                            payoutPoint.release();
                            cashRow = -1;
                        }
                    }
                }
            }
            // Splits the cooldown into units. For example, 90061000 ms gives 90061 s, 1501 min and
            // 25 h, so seconds 1, minutes 1, hours 1 and days 1, which yields the text "01:01:01"
            // under a one-day prefix.
            long totalSeconds = adCooldown / 1000L;
            long totalMinutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;
            long totalHours = totalMinutes / 60L;
            long minutes = totalMinutes % 60L;
            long days = totalHours / 24L;
            long hours = totalHours % 24L;
            String text1 = new StringBuffer().append(formatTwoDigits(hours)).append(":").append(formatTwoDigits(minutes)).append(":").append(formatTwoDigits(seconds)).toString();
            if (days > 0L) {
                String template1;
                // String 819 is used for exactly one day and 821 for more; '#' in the template is
                // filled with the day count.
                if (days == 1L) {
                    int id1 = 819;
                    template1 = lookupString(819, 0);
                } else {
                    int id2 = 821;
                    template1 = lookupString(821, 0);
                }
                messageArgs[0] = new StringBuffer().append("").append(days).toString();
                text1 = new StringBuffer().append(fillPlaceholders(template1, messageArgs, '#')).append(" ").append(text1).toString();
            }
            int id3 = 820;
            // The clock text, including any day prefix, is inserted into template 820 and shown in
            // cell 12 of panel 55.
            String template2 = lookupString(820, 0);
            messageArgs[0] = text1;
            String text2;
            String text3 = text2 = fillPlaceholders(template2, messageArgs, '#');
            int row1 = 12;
            int col1 = '7';
            setCellText('7', row1, text3, false);
            setCellActive('7', 14, false);
        }
        if (stage == 4) {
            boolean wasExtra = hasExtraRows;
            // Stage 4 clips drawing to the list rectangle and renders layout 56 shifted by the
            // list's scroll position.
            saveClip(payoutHistory[0], payoutHistory[1], payoutHistory[2], payoutHistory[3]);
            renderCells(56, payoutPoint.getScrollX(), payoutPoint.getScrollY());
            restoreClip();
            // The extra frame along the right edge is drawn only when the list has five or more
            // rows.
            if (wasExtra) {
                payoutPoint.drawFrame(RenderUtil.graphics, -1893984752, payoutHistory[0] + payoutHistory[2] - 1, payoutHistory[1], 7, payoutHistory[3], payoutHistory[3]);
            }
        }
        if (stage == 5) {
            // Stage 5 maps event codes to actions; codes not listed do nothing.
            switch (event) {
                case 8:
                    {
                        infoRequested = false;
                        boolean flag1 = true;
                        int slotIndex = 4;
                        activateSlotWithIndex(4, flag1, false, 0);
                        checkActionAllowed(9, false);
                        break;
                    }
                case 13:
                    {
                        resumeFromPause();
                        checkActionAllowed(2, false);
                        break;
                    }
                case 14:
                    {
                        checkActionAllowed(9, false);
                        break;
                    }
                default:
                    break;
                case 16:
                    // Event 16 restarts with the mode taken from restartFlag, while event 17
                    // always passes false.
                    if (restartFlag) {
                        setRestartMode(true);
                        break;
                    }
                    setRestartMode(false);
                    break;
                case 17:
                    setRestartMode(false);
                    break;
            }
        }
    }

    private static void refreshCoinLabel() {
        String text2;
        // The label in cell 6 of panel 55 uses string 124 only in table mode with coin currency;
        // every other case uses 857.
        if (hasMessage && "Coin".equals(currency)) {
            int id5 = 124;
            String text4 = lookupString(124, 0);
            int col2 = 6;
            int row2 = '7';
            setCellText(row2, col2, text4, false);
        } else {
            int id6 = 857;
            text2 = lookupString(857, 0);
            int col3 = 6;
            int row3 = '7';
            setCellText(row3, col3, text2, false);
        }
    }

    private static void layoutPanels(boolean flag1, boolean flag2) {
        // The first flag selects the entry in widths1 and the highlight state of cells 11 and 12.
        // Both flags together index heights1 as (flag1 ? 2 : 0) | (flag2 ? 1 : 0): for example,
        // true and false give index 2, so 309, while false and false give 326.
        int[] widths1 = new int[]{33, 33};
        int[] heights1 = new int[]{326, 309, 309, 326};
        setCellEnabled('7', 11, flag1);
        setCellHighlighted('7', 12, flag1);
        int offset1 = widths1[flag1 ? 1 : 0];
        setCellValue(55, 22, 3, offset1);
        setCellValue(55, 23, 3, offset1);
        boolean extra1 = flag2;
        setCellActive('7', 8, extra1);
        setCellEnabled('7', 7, extra1);
        setCellValue(55, 22, 8, heights1[(flag1 ? 2 : 0) | (extra1 ? 1 : 0)]);
    }

    private static void updateMenuButtons() {
        // When not busy, all four menu cells are turned off; otherwise exactly one of cells 16 and
        // 17 is blocked, chosen by hasMessage.
        if (isNotBusy()) {
            setCellActive('7', 17, false);
            setCellActive('7', 16, false);
            setCellEnabled('7', 19, false);
            setCellEnabled('7', 18, false);
        } else {
            boolean flag1 = !hasMessage;
            setCellBlocked('7', 17, flag1);
            boolean flag2 = hasMessage;
            setCellBlocked('7', 16, flag2);
        }
    }

    private static void setPhase4(int phase) {
        // Applies the side effect of entering the phase before storing it, so stage 2 sees the new
        // phase on its next update.
        switch (phase) {
            case 0:
            default:
                break;
            case 1:
                frameCounter2 = 0;
                break;
            case 2:
                setCellActive(55, 13, true);
                break;
        }
        payoutIndex = phase;
    }

    private static void nudgeRow(int row, int col, int delta) {
        // A row's cells sit 18 entries apart, so row 2, column 4 is entry 40; delta is added to
        // its vertical field 3.
        int index1 = row * 18 + col;
        setCellValue(56, index1, 3, layoutData[56][index1][3] + delta);
    }

    private static void layoutRow(int row, boolean wide) {
        // Centres the group made of price, currency icon and bonus label inside the row's cell 17,
        // using field 2 of that cell as its left edge and field 5 as its width.
        int base1 = 17 + row * 18;
        short left1 = layoutData['8'][base1][2];
        short right1 = layoutData['8'][base1][5];
        int priceWidth;
        int top1 = priceWidth = measureCellText('8', 4 + row * 18);
        // For a wide row, the group reserves the larger of the new price width and the width of
        // the old-price cell 14.
        if (wide) {
            getCellRect(boardBounds, 56, 14 + row * 18);
            int strikeWidth = -boardBounds[0] + boardBounds[2];
            top1 = priceWidth > strikeWidth ? priceWidth : strikeWidth;
        }
        getCellRect(boardBounds, 56, 3 + row * 18);
        // Group width is the reserved price width, a 2-pixel gap and the icon width, plus the
        // bonus label minus 3 when a bonus exists.
        int total1 = top1 + 2 + (-boardBounds[0] + boardBounds[2]);
        if (itemBonusPercent[row] > 0) {
            total1 += -3 + measureCellText('8', 16 + row * 18);
        }
        int adjust1 = -3;
        // If the group overflows, adjust1 becomes negative and pulls the bonus label left by the
        // overflow, so total1 equals the width; otherwise the label is pulled 3 left.
        if (total1 > right1) {
            adjust1 = right1 - total1;
            total1 += adjust1;
        }
        // Example: left 10, width 200, price 40 and icon 20 without a bonus give a total of 62, so
        // center1 = 10 + 69 = 79 and the price is placed at x 79. The price's right edge lands at
        // center1 + top1.
        int center1 = left1 + (right1 - total1) / 2;
        setCellValue(56, 4 + row * 18, 2, center1 + top1 - priceWidth);
        if (wide) {
            // The old price in cell 13 is right-aligned to the same edge, and cell 14 sits half
            // the old-price width to the left of it.
            int oldPriceWidth = measureCellText(56, 13 + row * 18);
            setCellValue(56, 13 + row * 18, 2, center1 + top1 - oldPriceWidth);
            setCellValue(56, 14 + row * 18, 2, center1 + top1 - oldPriceWidth / 2);
        }
        // place the currency icon right after the price, then the bonus label after the icon
        int iconCell = 3 + row * 18;
        int priceCell = 4 + row * 18;
        int priceTextWidth = measureCellText(56, priceCell);
        short priceX = layoutData[56][priceCell][2];
        // The icon rectangle is measured twice because setCellValue moves the icon between the two
        // reads.
        getCellRect(boardBounds, 56, iconCell);
        setCellValue(56, iconCell, 2, priceX + priceTextWidth - boardBounds[0] + 2);
        getCellRect(boardBounds, 56, iconCell);
        setCellValue(56, 16 + row * 18, 2, layoutData[56][iconCell][2] + boardBounds[2] + adjust1);
    }

    /**
     * Shifts the price, bonus and icon of a row up through negative field-3 deltas; rows showing a
     * discount skip this.
     */
    private static void nudgeRowGroup(int row) {
        nudgeRow(row, 4, -10);
        nudgeRow(row, 16, -10);
        nudgeRow(row, 3, -7);
    }

    private static void layoutAllRows() {
        // The list occupies panel 55, cell 23; its size and the padding and offset fields of cell
        // 22 configure payoutPoint.
        getPanelRect(boardBounds, 55, 23);
        int width1 = boardBounds[2] - boardBounds[0];
        int height1 = boardBounds[3] - boardBounds[1];
        payoutPoint.reset();
        payoutPoint.setLayout(1);
        payoutPoint.setAlign(0);
        payoutPoint.setPaddingX(layoutData[55][22][7]);
        payoutPoint.setPaddingY(layoutData[55][22][8]);
        int length1 = itemIds.length;
        payoutPoint.setCount(length1);
        int rows = length1;
        payoutPoint.setWidth(width1 + 1);
        payoutPoint.setHeight(height1 + 1);
        payoutPoint.setOffsetX(width1);
        payoutPoint.setOffsetY(layoutData[55][22][9] + height1);
        originX5 = boardBounds[0];
        originY5 = boardBounds[1];
        // Five or more rows turn on the extra frame drawn in stage 4.
        hasExtraRows = rows >= 5;
        // Reloading restores the template before it is shifted and copied, so repeated layouts do
        // not add up offsets.
        reloadLayout(56);
        // align the row template with the list panel
        int delta1 = layoutData[55][23][3] - layoutData[56][0][3] + 2;
        for (int cell = 0; cell < 18; ++cell) {
            setCellValue(56, cell, 3, layoutData[56][cell][3] + delta1);
        }
        // Grows layout 56 by 18 cells for every row after the first, so row r owns entries r*18
        // through r*18+17.
        resizeEntries(56, layoutData[56].length + 18 * (rows - 1));
        for (int row = 0; row < rows; ++row) {
            if (row == 0) {
                int shift = 0;
                // Only the first row adjusts cell 9 for the font: index 16 moves it up 3, and any
                // other font leaves it unchanged.
                if (fontIndex == 15) {
                    shift = 0;
                } else if (fontIndex == 16) {
                    shift = -3;
                }
                setCellValue(56, 9, 3, layoutData[56][9][3] + shift);
            } else {
                // each further row is a copy of the 18 template cells, moved to its list slot
                for (int cell = 0; cell < 18; ++cell) {
                    // Copies are made from the template entries 0 to 17, which are already
                    // aligned, and then offset by the list's column and row offsets for that row.
                    setCellIndex(56, cell, row * 18 + cell);
                }
                for (int cell = 0; cell < 18; ++cell) {
                    short short7 = layoutData[56][cell][2];
                    short short8 = layoutData[56][cell][3];
                    setCellValue(56, row * 18 + cell, 2, short7 + payoutPoint.getColumnOffset(row));
                    setCellValue(56, row * 18 + cell, 3, short8 + payoutPoint.getRowOffset(row));
                }
            }
        }
        for (int row = 0; row < rows; ++row) {
            int item1 = row;
            // In table mode every row shows price, caption, sprite and a quantity title. With coin
            // currency the attributes of the title cell and the icon cell are swapped.
            if (hasMessage) {
                if (itemBonusPercent[item1] > 0) {
                    String bonusText = new StringBuffer().append("+").append(itemBonusPercent[item1]).append("%").toString();
                    setCellText('8', 16 + item1 * 18, bonusText, false);
                }
                int width2 = itemSlotWidth[item1];
                setCellValue('8', 1 + item1 * 18, 5, width2);
                int spriteId = itemSpriteId[item1];
                setCellAttribute('8', 1 + item1 * 18, spriteId);
                String caption = itemCaption[item1];
                setCellText('8', 2 + item1 * 18, caption, false);
                String priceText = new StringBuffer().append("").append(itemPrice[item1]).toString();
                setCellText('8', 4 + item1 * 18, priceText, false);
                setCellCaption(56, 5 + item1 * 18, "");
                setCellEnabled('8', 10 + item1 * 18, false);
                setCellEnabled('8', 6 + item1 * 18, false);
                setCellHighlighted('8', 7 + item1 * 18, false);
                setCellHighlighted('8', 8 + item1 * 18, false);
                setCellHighlighted('8', 13 + item1 * 18, false);
                setCellEnabled('8', 14 + item1 * 18, false);
                setCellHighlighted('8', 9 + item1 * 18, false);
                int titleAttribute = 18;
                int iconAttribute = 34;
                if ("Coin".equals(currency)) {
                    titleAttribute = 34;
                    iconAttribute = 18;
                }
                setCellAttribute('8', 11 + item1 * 18, titleAttribute);
                setCellAttribute('8', 3 + item1 * 18, iconAttribute);
                String title = itemTitle[item1];
                setCellText('8', 12 + item1 * 18, title, false);
            } else {
                if (itemBonusPercent[item1] > 0) {
                    String bonusText = new StringBuffer().append("+").append(itemBonusPercent[item1]).append("%").toString();
                    setCellText('8', 16 + item1 * 18, bonusText, false);
                }
                setCellHighlighted('8', 12 + item1 * 18, false);
                setCellEnabled('8', 11 + item1 * 18, false);
                int width3 = itemSlotWidth[item1];
                setCellValue('8', 1 + item1 * 18, 5, width3);
                int id = itemSpriteId[item1];
                setCellAttribute('8', 1 + item1 * 18, id);
                String caption = itemCaption[item1];
                setCellText('8', 2 + item1 * 18, caption, false);
                // A catalog cash row hides the icon and price cells and shows cell 15 instead.
                if (itemCurrencies[item1].equals("Cash")) {
                    setCellEnabled('8', 3 + item1 * 18, false);
                    setCellHighlighted('8', 4 + item1 * 18, false);
                    setCellHighlighted('8', 15 + item1 * 18, true);
                } else {
                    String priceText = new StringBuffer().append("").append(itemPrice[item1]).toString();
                    setCellText('8', 4 + item1 * 18, priceText, false);
                }
                setCellCaption(56, 5 + item1 * 18, "");
                setCellEnabled('8', 10 + item1 * 18, false);
                setCellEnabled('8', 6 + item1 * 18, false);
                setCellHighlighted('8', 7 + item1 * 18, false);
                setCellHighlighted('8', 8 + item1 * 18, false);
                setCellHighlighted('8', 13 + item1 * 18, false);
                setCellEnabled('8', 14 + item1 * 18, false);
                String s6;
                // Cell 9 shows the title, or string 53 when the title is null, empty or a single
                // space, followed by the description on a new line when there is one.
                if (itemDescriptions[item1] != null && !"".equals(itemDescriptions[item1])) {
                    s6 = new StringBuffer().append("\n").append(itemDescriptions[item1]).toString();
                } else {
                    s6 = "";
                }
                String attr1 = itemTitle[item1];
                String label;
                if (attr1 != null && !"".equals(attr1) && !" ".equals(attr1)) {
                    label = attr1;
                } else {
                    label = lookupString(53, 0);
                }
                StringBuffer buffer1 = new StringBuffer();
                setCellText(56, 9 + item1 * 18, buffer1.append(label).append(s6).toString(), false);
                int attribute1 = 34;
                setCellAttribute('8', 3 + item1 * 18, attribute1);
                // The discount block applies only to coin rows whose quantity is nonzero and
                // differs from the price. It shows the strike-through quantity and uses the wide
                // layout, and continue skips nudgeRowGroup for that row.
                if ((itemCurrencies[item1].equals("Coin") && itemQuantity[item1] != 0) && itemQuantity[item1] != itemPrice[item1]) {
                    setCellEnabled('8', 6 + item1 * 18, true);
                    setCellHighlighted('8', 7 + item1 * 18, true);
                    int price = itemPrice[item1];
                    int quantity = itemQuantity[item1];
                    String discountText;
                    if (price > 0 && quantity > 0) {
                        // percentage difference in 8-bit fixed point, rounded to the nearest integer
                        int ratio = (price << 8) / quantity;
                        // Example: price 120 and quantity 100 give ratio 30720 / 100 = 307, then
                        // (51 * 100) >>> 7 = 39. Because 39 is odd, the percent is 19 + 1 = 20.
                        int halfPercent = ((ratio - 256) * 100) >>> 7;
                        int percent;
                        if ((halfPercent & 1) > 0) {
                            percent = (halfPercent >> 1) + 1;
                        } else {
                            percent = halfPercent >> 1;
                        }
                        int id4 = 826;
                        String template1 = lookupString(826, 0);
                        messageArgs[0] = new StringBuffer().append("").append(percent).toString();
                        discountText = fillPlaceholders(template1, messageArgs, '#');
                    } else {
                        discountText = "";
                    }
                    setCellText(56, 8 + item1 * 18, discountText, false);
                    setCellHighlighted('8', 8 + item1 * 18, true);
                    String quantityText = new StringBuffer().append("").append(itemQuantity[item1]).toString();
                    setCellText(56, 13 + item1 * 18, quantityText, false);
                    setCellHighlighted('8', 13 + item1 * 18, true);
                    setCellEnabled('8', 14 + item1 * 18, true);
                    layoutRow(item1, true);
                    continue;
                }
            }
            nudgeRowGroup(item1);
            layoutRow(item1, false);
        }
        payoutPoint.setActive(true);
        payoutPoint.setEnabled(false);
        // The clip rectangle is panel 55 cell 22's position plus its fields 5 and 6, with size
        // from fields 7 and 8.
        payoutHistory[0] = layoutData[55][22][2] + layoutData[55][22][5];
        payoutHistory[1] = layoutData[55][22][3] + layoutData[55][22][6];
        payoutHistory[2] = layoutData[55][22][7];
        payoutHistory[3] = layoutData[55][22][8];
        payoutPoint.reset();
        cashRow = -1;
    }

    private static void drawPanelBox(int x, int y, int width, int height) {
        // Routes every list action through handleAction against layout 56 with the list widget.
        handleAction(payoutPoint, 56, x, y, width, height);
    }

    private static void resetItems() {
        // Leaves an empty list and resets both panel flags to false.
        itemIds = new int[0];
        int flag1 = 0;
        int flag2 = 0;
        layoutPanels(flag1 != 0, flag2 != 0);
    }

    private static void loadItems() {
        // In table mode each table row is read as {sprite id, price, quantity}, and coinTable is
        // used unless the currency is cash.
        if (hasMessage) {
            int[][] table1 = coinTable;
            if ("Cash".equals(currency)) {
                table1 = cashTable;
            }
            int length2;
            itemIds = new int[length2 = table1.length];
            itemCurrencies = new String[length2];
            itemIds2 = new int[length2];
            itemTitle = new String[length2];
            itemDescriptions = new String[length2];
            itemPrice = new int[length2];
            itemCaption = new String[length2];
            itemQuantity = new int[length2];
            itemBackupTitle = new String[length2];
            itemSpriteId = new int[length2];
            itemSlotWidth = new int[length2];
            itemBonusPercent = new int[length2];
            for (int index = 0; index < length2; ++index) {
                itemIds[index] = index;
                itemCurrencies[index] = currency;
                itemIds2[index] = index;
                itemDescriptions[index] = "";
                if ("Cash".equals(currency)) {
                    // Cash captions come from strings 851 onward and coin captions from 666
                    // onward, offset by the row index.
                    itemCaption[index] = lookupString(index + 851, 0);
                } else {
                    itemCaption[index] = lookupString(index + 666, 0);
                }
                itemPrice[index] = table1[index][1];
                itemQuantity[index] = table1[index][2];
                itemBackupTitle[index] = null;
                itemTitle[index] = new StringBuffer().append("").append(itemQuantity[index]).toString();
                // itemIds[index] equals index here, so the sprite always comes from the same table
                // row.
                if (itemIds[index] < table1.length) {
                    itemSpriteId[index] = table1[itemIds[index]][0];
                } else {
                    itemSpriteId[index] = table1[0][0];
                }
                if ("Cash".equals(currency)) {
                    itemSlotWidth[index] = 34;
                } else {
                    itemSlotWidth[index] = 30;
                }
                itemBonusPercent[index] = 0;
            }
        } else {
            loadItemsFromTable();
        }
    }

    private static void loadItemsFromTable() {
        boolean flag1 = false;
        // The second panel flag is true whenever the preferred payment differs from "cc_2d".
        if (!findPreferredPayment().equals("cc_2d")) {
            flag1 = true;
        }
        layoutPanels(adCooldown > 0L, flag1);
        int quantity1 = RenderUtil.getProductCount("Coin");
        int quantity2 = RenderUtil.getProductCount("Cash");
        // A disabled cash product is treated as absent, so the list holds only coin rows.
        if (isCashDisabled()) {
            quantity2 = 0;
        }
        // At most one cash row is listed, at index 0, and the coin rows follow it shifted by
        // offset1.
        int offset1 = quantity2 > 0 ? 1 : 0;
        int length3;
        itemIds = new int[length3 = quantity1 + offset1];
        itemCurrencies = new String[length3];
        itemIds2 = new int[length3];
        itemTitle = new String[length3];
        itemDescriptions = new String[length3];
        itemPrice = new int[length3];
        itemCaption = new String[length3];
        itemQuantity = new int[length3];
        itemBackupTitle = new String[length3];
        itemSpriteId = new int[length3];
        itemSlotWidth = new int[length3];
        itemBonusPercent = new int[length3];
        if (quantity2 > 0) {
            // only the cash product with the lowest id is listed
            int best1 = 0;
            // Keeps the cash entry whose product id minus 1 is smallest and below 1000. For ids 5,
            // 3 and 7, the values 4, 2 and 6 select index 1; if none is below 1000, index 0 is
            // used.
            int bestValue1 = 1000;
            for (int index = 0; index < quantity2; ++index) {
                int productId;
                if ((productId = RenderUtil.getProductId(index, "Cash") - 1) < bestValue1) {
                    best1 = index;
                    bestValue1 = productId;
                }
            }
            setItemFields(0, best1, "Cash");
        }
        for (int index = 0; index < quantity1; ++index) {
            setItemFields(index + offset1, index, "Coin");
        }
    }

    private static void setItemFields(int item, int index, String name) {
        // Fills row item from catalog product index of the given currency name; the caption and
        // sprite depend on itemIds[item], so it must be set first.
        String productName = RenderUtil.getProductName(index, name);
        int plusIndex;
        String rest;
        int spaceIndex;
        // the title is the product name without its "+..." suffix; "bs " names keep only their first word
        String title = productName == null ? ""
                : (plusIndex = productName.indexOf(43)) >= 0 ? productName.substring(0, plusIndex).trim()
                : productName.toLowerCase().startsWith("bs ") && (spaceIndex = (rest = productName.substring(3).trim()).indexOf(32)) >= 0
                ? new StringBuffer().append(productName.substring(0, 3)).append(rest.substring(0, spaceIndex)).toString() : productName.trim();
        // Stored ids are the catalog ids minus one and index cashTable and caption string ids.
        itemIds[item] = RenderUtil.getProductId(index, name) - 1;
        itemIds2[item] = index;
        itemCurrencies[item] = name;
        itemTitle[item] = title;
        itemPrice[item] = (int) RenderUtil.getProductPrice(currencyIndex, index, name);
        int eventCode2;
        String desc1;
        // The description depends on the billing type: types 2, 4 and 5 use string 813, type 6
        // uses 815 or 814 by product flag, and types 1 and 9 use string 816 in parentheses. Any
        // other type takes the text of the product name.
        if ((eventCode2 = RenderUtil.getBillingType()) != 2 && eventCode2 != 5 && eventCode2 != 4) {
            if (eventCode2 == 6) {
                if (RenderUtil.getProductFlag(index, name) == 1) {
                    desc1 = lookupString(815, 0);
                } else {
                    desc1 = lookupString(814, 0);
                }
            } else if (eventCode2 != 9 && eventCode2 != 1) {
                String fullName;
                if ((fullName = RenderUtil.getProductName(index, name)) != null) {
                    int plusIndex1;
                    // Code 43 is '+': "Gold+20%" gives the description "+20%" and the title
                    // "Gold". For "bs pack one", the first space after index 3 is at 7, so the
                    // description is "one" and the title is "bs pack".
                    if ((plusIndex1 = fullName.indexOf(43)) >= 0) {
                        desc1 = fullName.substring(plusIndex1).trim();
                    } else {
                        int bsIndex1;
                        if (fullName.toLowerCase().startsWith("bs ") && (bsIndex1 = fullName.indexOf(32, 3)) >= 0) {
                            desc1 = fullName.substring(bsIndex1 + 1).trim();
                        } else {
                            desc1 = "";
                        }
                    }
                } else {
                    desc1 = "";
                }
            } else {
                desc1 = new StringBuffer().append('(').append(lookupString(816, 0)).append(')').toString();
            }
        } else {
            desc1 = lookupString(813, 0);
        }
        itemDescriptions[item] = desc1;
        itemBonusPercent[item] = 0;
        // Coin rows take their sprite from cashTable by id, falling back to row 0 when the id is
        // out of range; cash rows use sprite 6.
        if (name.equals("Coin")) {
            itemSlotWidth[item] = 34;
            if (itemIds[item] < cashTable.length) {
                itemSpriteId[item] = cashTable[itemIds[item]][0];
            } else {
                itemSpriteId[item] = cashTable[0][0];
            }
        } else {
            itemSlotWidth[item] = 30;
            itemSpriteId[item] = 6;
        }
        if ("Cash".equals(name)) {
            itemCaption[item] = lookupString(763, 0);
        } else {
            int id2 = 851 + itemIds[item];
            itemCaption[item] = lookupString(id2, 0);
        }
        // Catalog rows keep quantity equal to price and back up the title.
        itemQuantity[item] = itemPrice[item];
        itemBackupTitle[item] = itemTitle[item];
        // A caption containing '-' gets a '|' inserted right after the first dash, so "A-B"
        // becomes "A-|B".
        int dashIndex = itemCaption[item].indexOf('-');
        if (dashIndex >= 0) {
            int splitIndex = dashIndex + 1;
            itemCaption[item] = new StringBuffer().append(itemCaption[item].substring(0, splitIndex)).append("|").append(itemCaption[item].substring(splitIndex)).toString();
        }
    }
}
