/**
 * Runs two scrollable list screens from shared static state: a list of level goals with progress
 * (layers 40 and 41) and a ranking table (layers 42 to 44). The handlers update and onEvent take
 * an event code: 0 builds the screen, 2 handles touch each frame, 4 draws, and 5 runs an action.
 * Progress in levelProgress is stored encoded and is always read through decodeField. applyToSlots
 * changes it; meetsRequirements2 then tests each slot's two conditions, and a slot that passes is
 * latched and enqueued so processQueue can show it. buildLayout must run after level and
 * levelProgress are filled, because it writes nine layer-41 entries per row from them.
 */
public final class GameConfig extends GameCanvas implements GameListener {
   /**
    * Compared against 4 in applyToSlots and 17 in processQueue to skip some work, and passed to
    * changeScreen by action 2.
    */
   private static int selectedIndex2 = -1;
   private static String errorMessage = "noerror";
   private static boolean pendingRefresh;
   private static long lastUpdateTime = 0L;
   private static int retryCount = 0;
   /**
    * Frame counter for phases 0 and 1 of the goal screen; each of those phases moves on once it
    * reaches 30.
    */
   private static int phaseTimer = -1;
   /**
    * Cleared when a drag moves more than 20 horizontally, and set again by the next clickMask
    * press; while false, touches do not select list items.
    */
   private static boolean touchEnabled = true;
   static int activeIndex = -1;
   /**
    * The two values put in for the '#' placeholders of a row description: the row's first
    * threshold and its second threshold.
    */
   private static String[] slotTexts = {"", ""};
   /**
    * Slot of the queue head when it is not a bonus node; pendingSlot gets the slot when it is.
    */
   private static int focusSlot = -1;
   private static int pendingSlot = -1;
   private static boolean bonusActive2 = false;
   /**
    * Current goal-screen phase, -1 until setPhase2 first runs; update reads it every frame.
    */
   private static int phase3 = -1;
   private static Layer cursor = new Layer(0, 0, 0);
   /**
    * Visible list area as x, y, width, height; used for the touch test, the clip and the scroll
    * bar.
    */
   private static int[] viewRect = new int[4];
   private static int originX4;
   private static int originY4;
   private static int hoverIndex = -1;
   /**
    * Default ranking, replaced in onEvent event 0 by the table merged with the player's row.
    */
   private static String[] rowNames = {"A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08", "A09"};
   /**
    * Columns are rank, score and icon number; the icon is drawn as entry value icon + 11.
    */
   private static int[][] rowStats = {{1, 10000, 0}, {2, 1000, 1}, {3, 100, 2}, {4, 10, 3}, {5, 9, 0}, {6, 8, 0}, {7, 7, 0},
         {8, 6, 0}, {9, 5, 0}};
   /**
    * Holds the number of ranking rows built in onEvent; setStage2 loops up to it, and event 4
    * falls back to it as the row index.
    */
   private static int initialLives;
   /**
    * Index in rowStats and rowNames of the player's own row.
    */
   private static int pendingSlot2;
   private static int gameMode;
   private static int bonusCount;
   private static int lastKey2;
   private static Layer cursorPoint;
   private static int[] cursorHistory;
   private static int originX3;
   private static int originY3;
   private static int focusIndex;
   private static int focusPrevItem;
   private static int levelIndex;
   static boolean hasFocus;
   static int mode;
   static Renderer[] menuItems;
   static int comboCount;
   static int rowCount;
   static int cameraLag;
   static int animIndex;
   static int activeCell;
   static int cameraY;
   static Cell[][] cellGrid;
   static Cell[] cellRow;
   static byte phaseCode;
   static int currentColor;
   static boolean autoPlay;
   static int[][] colorCodes;
   static int lastKey;
   public static int[] animationFrames;
   public static int[] cellYs;
   static int frameTick;
   static int scrollY;
   static Animator animator;
   static Animator rightPanel;
   static Sprite leftCursor;
   static Sprite bottomMenu;
   static final int[] presetValues;
   static int selectedRow;
   static int slotOffset;
   static boolean abortRequested;
   static boolean dataLoaded;
   /**
    * Per-slot goal: columns 0 to 3 hold two (operator, threshold) pairs, and column 6 is the kind
    * that applyToSlots matches; column 1 also serves as the target shown in the list.
    */
   private static int[][] level;
   private static int[] levelProgress;
   /**
    * Set the first time a slot's conditions pass, so meetsRequirements2 returns false from then on
    * and a slot is never enqueued twice.
    */
   private static boolean[] dirtyArray;
   private static QueueNode[] buttons;
   /**
    * Rows of (score, icon); onEvent places the player before the first lower score, so the rows
    * are read in descending order.
    */
   private static int[][] bonusTable;
   private static int clickMask;
   private static int cancelKey;
   private static int keyFire;
   private static int touchX;
   private static int touchY;
   private static int dragStartX;
   private static int dragX2;
   private static int cursorX4;
   private static int cursorY4;
   private static int fontSize;
   private static int modeSelector;
   private static int costLimit;
   private static int costValue;
   private static short[][][] gameItems;
   /**
    * Filled by placeBoard as left, top, right, bottom; buildLayout takes the row width and height
    * from it.
    */
   private static int[] boardBounds;

   /**
    * Goal-screen handler; event codes other than 0, 2, 4 and 5 do nothing.
    */
   private static void update(int event, int action) {
      if (event == 0) {
         focusPrevItem = clickMask;
         clearHighlights();
         setSlotLocked(findSlotIndex(levelIndex), true);
         setSlotPinned(findSlotIndex(levelIndex), true);
         drawScores();
         setCellEnabled(40, 12, false);
         buildLayout();
         setPhase2(0);
         // Cell 2 of layer 40 is hidden whenever isIapEnabled returns false.
         if (!isIapEnabled()) {
            setCellActive(40, 2, false);
         }
      }

      if (event == 2) {
         // Phase 0 waits until phaseTimer reaches 30 and then enters phase 1. Phase 1 resets the
         // timer to 0 and after 30 more frames enters phase 2, which activates cell 9. Phase 2
         // then holds.
         switch (phase3) {
            case 0:
               ++phaseTimer;
               if (phaseTimer >= 30) {
                  setPhase2(1);
               }
               break;
            case 1:
               ++phaseTimer;
               if (phaseTimer >= 30) {
                  setPhase2(2);
               }
               break;
            case 2:
         }

         // Ticks every frame, even with the touch outside the list, so the scroll keeps moving
         // after release.
         cursor.tick();
         if (isTouchInside(touchX, touchY, viewRect)) {
            if (isMaskSet(cancelKey)) {
               cursor.drag(cursorX4, cursorY4);
               // Absolute horizontal drag distance; for example, a start of 100 and a current 125
               // give 25, which is over 20, so the gesture counts as a scroll and not a tap.
               if ((dragX2 - dragStartX < 0 ? -(dragX2 - dragStartX) : dragX2 - dragStartX) > 20) {
                  touchEnabled = false;
               }
            }

            if (isMaskSet(clickMask)) {
               touchEnabled = true;
            }

            if (!touchEnabled) {
               // While taps are off, item 0 is passed with far-off coordinates 10000,10000 instead
               // of a hit position, so the key state still reaches handleListTouch.
               placeGrid(0, 10000, 10000, keyFire);
            } else {
               int hit;
               if (isMaskSet(cancelKey | clickMask)) {
                  // A vertical move of more than 2 right after a click fires action check 42 once;
                  // switching focusPrevItem to cancelKey stops it firing again before the next
                  // click.
                  if (isMaskSet(cancelKey) && focusPrevItem == clickMask && (cursorY4 < 0 ? -cursorY4 : cursorY4) > 2) {
                     checkActionAllowed(42, false);
                     focusPrevItem = cancelKey;
                  } else if (isMaskSet(clickMask)) {
                     focusPrevItem = clickMask;
                  }

                  // The touch is converted to list coordinates by subtracting the board's top-left
                  // corner.
                  hit = cursor.hitTest(touchX - originX4, touchY - originY4);
                  if (hit >= 0) {
                     hoverIndex = hit;
                     placeGrid(hit, 0, 0, keyFire);
                  }
               }

               if (isFlagSet(keyFire)) {
                  // On release the list gets the last movement to carry its scroll on, and the
                  // item under the finger is then hit-tested again and the press cleared.
                  cursor.release(cursorX4, cursorY4, 4);
                  hit = cursor.hitTest(touchX - originX4, touchY - originY4);
                  if (hit >= 0) {
                     placeGrid(hit, 0, 0, keyFire);
                     cursor.clearPress();
                     hoverIndex = -1;
                  }
               }
            }
         }
      }

      if (event == 4) {
         // Clipped to the viewport so rows scrolled outside it are not drawn; layer 41 is drawn
         // shifted by the current scroll.
         saveClip(viewRect[0], viewRect[1], viewRect[2], viewRect[3]);
         renderCells(41, cursor.getScrollX(), cursor.getScrollY());
         refreshSlotLabels();
         // The scroll bar runs down the right edge of the viewport (x + width - 1), 7 wide and as
         // tall as the viewport.
         cursor.drawScrollBar(GameCanvas.graphics, -1893984752, viewRect[0] + viewRect[2] - 1, viewRect[1], 7, viewRect[3], viewRect[3]);
      }

      if (event == 5) {
         // Action 2 leaves for the screen in selectedIndex2, 9 opens the main menu, and 10 and 11
         // reset state to 11 or 21 before closing layer 42.
         switch (action) {
            case 2:
               toggleLayer(42, false, false, 0);
               changeScreen(selectedIndex2, false, false);
               checkActionAllowed(9, false);
               break;
            case 9:
               showMainMenu();
               return;
            case 10:
               resetState(11);
               toggleLayer(42, false, false, 0);
               checkActionAllowed(9, false);
               return;
            case 11:
               resetState(21);
               toggleLayer(42, false, false, 0);
               checkActionAllowed(9, false);
               return;
         }
      }

   }

   private static void setPhase2(int phase) {
      switch (phase) {
         case 0:
            setCellText(40, 8, getLabel(118, 0), false);
            break;
         case 1:
            phaseTimer = 0;
            break;
         case 2:
            setCellActive(40, 9, true);
      }

      // Stored only after the phase's setup has run, so update's switch sees the new phase from
      // the next frame.
      phase3 = phase;
   }

   private static void refreshAllSlots() {
      // Loops over level.length but indexes levelProgress, so both arrays must have the same
      // length; slot values are numbered from 135.
      for(int slot = 0; slot < level.length; ++slot) {
         setSlotValue(135 + slot, levelProgress[slot]);
      }

      updateTier(modeSelector);
   }

   private static void refreshSlot(int slot) {
      setSlotValue(135 + slot, levelProgress[slot]);
      updateTier(modeSelector);
   }

   private static void addValue(int kind, int value) {
      applyToSlots(kind, value, false, false);
   }

   static void increment(int kind) {
      applyToSlots(kind, 1, true, false);
   }

   private static void addDelta(int kind, int delta) {
      applyToSlots(kind, delta, true, false);
   }

   private static void applyToSlots(int kind, int value, boolean add, boolean keepHigher) {
      // A kind-1 change is doubled when isDoubled holds; for example, 5 becomes 10.
      if (isDoubled() && kind == 1) {
         value <<= 1;
      }

      for(int slot = 0; slot < levelProgress.length; ++slot) {
         if (level[slot][6] == kind) {
            // Adding decodes the value, adds and re-encodes. Setting replaces the value unless
            // keepHigher is true and the stored value is already at least as high. Every caller
            // shown passes keepHigher false.
            if (add) {
               levelProgress[slot] = encodeField(decodeField(levelProgress[slot]) + value);
            } else if (!keepHigher || decodeField(levelProgress[slot]) < value) {
               levelProgress[slot] = encodeField(value);
            }

            if (selectedIndex2 != 4) {
               refreshSlot(slot);
            }
         }

         // Checked for every slot, not only the ones of this kind, so a slot changed earlier
         // without passing is caught here; each slot that newly passes is refreshed and enqueued
         // once.
         if (meetsRequirements2(slot, levelProgress[slot])) {
            refreshSlot(slot);
            enqueue(slot, true);
         }
      }

   }

   private static void enqueue(int slot, boolean bonus) {
      // The node data becomes [measured size + 1, slot, bonus flag], two more than the payload
      // length.
      int[] payload = new int[]{slot, bonus ? 1 : 0};
      QueueNode node;
      (node = new QueueNode()).type = 0;
      node.data = new int[payload.length + 2];
      int[] data = node.data;
      int[] size;
      (size = new int[1])[0] = 0;
      node.measure(node, 0, size);
      data[0] = size[0] + 1;

      for(int i = 0; i < payload.length; ++i) {
         node.data[i + 1] = payload[i];
      }

      node.readPos = 0;
      // buttons[0] is the head of the queue, buttons[1] its tail
      QueueNode[] queue = buttons;
      if (queue[0] == null) {
         queue[0] = node;
         queue[1] = node;
      } else {
         queue[1].append(node);
         queue[1] = node;
      }

      // Processing starts only if this node became the head, that is, if the queue was empty;
      // otherwise it waits behind the current head.
      if (buttons[0] == node) {
         processQueue();
      }

   }

   private static void processQueue() {
      QueueNode head;
      // data[2] is the bonus flag and data[1] the slot; action check 40 is skipped for bonus nodes
      // while selectedIndex2 is 17.
      if ((bonusActive2 = (head = buttons[0]).data[2] == 1) && selectedIndex2 != 17) {
         checkActionAllowed(40, false);
      }

      if (bonusActive2) {
         pendingSlot = head.data[1];
      } else {
         checkActionAllowed(41, false);
         focusSlot = head.data[1];
      }

      toggleLayer(41, true, true, 0);
   }

   private static boolean checkSlots() {
      boolean reached = false;

      for(int slot = 0; slot < levelProgress.length; ++slot) {
         // Uses |= so every slot is evaluated and latched, rather than stopping at the first one
         // that passes.
         reached |= meetsRequirements2(slot, levelProgress[slot]);
      }

      return reached;
   }

   private static boolean meetsRequirements2(int slot, int encodedValue) {
      if (dirtyArray[slot]) {
         return false;
      } else {
         boolean met = true;

         // each slot holds two (operator, threshold) conditions
         for(int cond = 0; cond < 2 && met; ++cond) {
            // Operator 1 needs value < threshold, 2 needs <=, 3 needs ==, 4 needs >= and 5 needs
            // >; any other code adds no condition. For example, (4, 100) with a value of 120
            // passes.
            switch (level[slot][0 + cond * 2]) {
               case 1:
                  if (decodeField(encodedValue) >= level[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 2:
                  if (decodeField(encodedValue) > level[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 3:
                  if (decodeField(encodedValue) != level[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 4:
                  if (decodeField(encodedValue) < level[slot][1 + cond * 2]) {
                     met = false;
                  }
                  break;
               case 5:
                  if (decodeField(encodedValue) <= level[slot][1 + cond * 2]) {
                     met = false;
                  }
            }
         }

         if (met) {
            // Latching here means a later call for this slot returns false at once.
            dirtyArray[slot] = true;
         }

         return met;
      }
   }

   private static void buildLayout() {
      // Fills boardBounds from item 15 of layer 40, whose size becomes the size of one row.
      placeBoard(boardBounds, 40, 15);
      int width = boardBounds[2] - boardBounds[0];
      int height = boardBounds[3] - boardBounds[1];
      cursor.reset();
      cursor.setColumns(1);
      cursor.setSpacing(0);
      cursor.setViewWidth(gameItems[40][13][7]);
      cursor.setViewHeight(gameItems[40][13][8]);
      int count = level.length;
      cursor.setItemCount(count);
      cursor.setItemWidth(width + 1);
      cursor.setItemHeight(height + 1);
      cursor.setStepX(width);
      // Rows stack with a step of row height plus the gap from item 13's field 9; the viewport
      // size also comes from item 13.
      cursor.setStepY(gameItems[40][13][9] + height);
      buildMapItems(41);
      // The first nine entries of layer 41 are the template for row 0; the layer grows by nine per
      // extra row, so 3 rows add 18.
      resizeEntries(41, gameItems[41].length + 9 * (count - 1));

      // each row spans nine entries of layer 41
      for(int row = 0; row < count; ++row) {
         if (row != 0) {
            for(int col = 0; col < 9; ++col) {
               // Each template entry is copied and moved by the row's position in the list.
               copyEntry(41, 41, col, row * 9 + col, 1);
               short x = gameItems[41][col][2];
               short y = gameItems[41][col][3];
               setEntryField(41, row * 9 + col, 2, x + cursor.getItemX(row));
               setEntryField(41, row * 9 + col, 3, y + cursor.getItemY(row));
            }
         }

         setCellText(41, 1 + row * 9, getLabel(322 + row, 0), false);
         int percent;
         // A target of 0 or less is not divided by; the percentage is then the raw value times
         // 100.
         if (level[row][1] <= 0) {
            percent = decodeField(levelProgress[row]) * 100;
         } else {
            percent = decodeField(levelProgress[row]) * 100 / level[row][1];
         }

         if (decodeField(levelProgress[row]) != 0) {
            // Any nonzero progress shows at least 2 percent; for example, 1 of 1000 gives 0 by
            // integer division and is raised to 2.
            percent = Math.max(2, percent);
         }

         updateStageTimer(41, 3 + row * 9, percent);
         setCellActive(41, 6 + row * 9, false);
         // A finished row shows target/target, so 12 of 10 reads "10/10", and entry 5 gets field 8
         // set to 0 instead of 1.
         if (decodeField(levelProgress[row]) >= level[row][1]) {
            setEntryField(41, 5 + row * 9, 8, 0);
            setCellText(41, 4 + row * 9, new StringBuffer().append("").append(getLocalized(level[row][1])).append("/").append(getLocalized(level[row][1])).toString(), false);
         } else {
            setEntryField(41, 5 + row * 9, 8, 1);
            setCellText(41, 4 + row * 9, new StringBuffer().append("").append(getLocalized(decodeField(levelProgress[row]))).append("/").append(getLocalized(level[row][1])).toString(), false);
         }

         slotTexts[0] = new StringBuffer().append("").append(getLocalized(level[row][1])).toString();
         slotTexts[1] = new StringBuffer().append("").append(getLocalized(level[row][3])).toString();
         setCellText(41, 7 + row * 9, fillPlaceholders(getLabel(342 + row, 0), slotTexts, '#'), false);
      }

      cursor.setVertical(true);
      cursor.setWrap(false);
      originX4 = boardBounds[0];
      originY4 = boardBounds[1];
      // The viewport starts at item 13's position (fields 2, 3) plus its offset (fields 5, 6).
      viewRect[0] = gameItems[40][13][2] + gameItems[40][13][5];
      viewRect[1] = gameItems[40][13][3] + gameItems[40][13][6];
      viewRect[2] = gameItems[40][13][7];
      viewRect[3] = gameItems[40][13][8];
      // Reset again after setup; applyChoice puts the earlier scroll back after calling this
      // method.
      cursor.reset();
      hoverIndex = -1;
   }

   private static void placeGrid(int item, int x, int y, int keys) {
      handleListTouch(cursor, 41, item, x, y, keys);
   }

   private static void applyChoice(int slot, int item) {
      // Only entry 6 within a row acts. It sets progress to the edge value that meets each
      // condition: threshold - 1 for operator 1, the threshold for operators 2 to 4, and threshold
      // + 1 for operator 5. When both conditions are set, the second one's value is the one kept.
      switch (item % 9) {
         case 6:
            for(int cond = 0; cond < 2; ++cond) {
               switch (level[slot][0 + cond * 2]) {
                  case 1:
                     levelProgress[slot] = encodeField(level[slot][1 + cond * 2] - 1);
                     break;
                  case 2:
                     levelProgress[slot] = encodeField(level[slot][1 + cond * 2]);
                     break;
                  case 3:
                     levelProgress[slot] = encodeField(level[slot][1 + cond * 2]);
                     break;
                  case 4:
                     levelProgress[slot] = encodeField(level[slot][1 + cond * 2]);
                     break;
                  case 5:
                     levelProgress[slot] = encodeField(level[slot][1 + cond * 2] + 1);
               }
            }

            // checkSlots latches the slots that now pass; the layout is then rebuilt and the
            // scroll restored so the list does not jump.
            checkSlots();
            refreshAllSlots();
            int scroll = cursor.getScrollY();
            buildLayout();
            cursor.setScrollY(scroll);
      }

   }

   /**
    * Ranking-screen handler; it uses the same event codes as update.
    */
   private static void onEvent(int event, int action) {
      if (event == 0) {
         focusPrevItem = clickMask;
         clearHighlights();
         setSlotLocked(findSlotIndex(levelIndex), true);
         setSlotPinned(findSlotIndex(levelIndex), true);
         gameMode = 1;
         setCellCaption(42, 6, getLabel(363, 0));
         setCellActive(42, 7, false);
         setCellActive(42, 6, false);
         setCellHighlighted(42, 5, true);
         setCellActive(42, 8, true);
         setCellActive(42, 9, true);
         setCellActive(42, 10, true);
         rowStats = new int[bonusTable.length + 1][3];
         rowNames = new String[bonusTable.length + 1];
         boolean inserted = false;
         int count = 0;

         // the player's own row is inserted before the first lower entry
         for(int entry = 0; entry < bonusTable.length; ++entry) {
            // The comparison is strict, so a player tied with an entry goes after it. For example,
            // scores 500, 300, 100 and a player with 400 give rows 500, 400 (pendingSlot2 = 1),
            // 300, 100, ranked 1 to 4.
            if (!inserted && bonusTable[entry][0] < decodeField(costLimit)) {
               rowStats[count][0] = count + 1;
               rowStats[count][1] = decodeField(costLimit);
               rowStats[count][2] = costValue;
               rowNames[count] = getLabel(366, 0);
               pendingSlot2 = count++;
               inserted = true;
            }

            rowStats[count][0] = count + 1;
            rowStats[count][1] = bonusTable[entry][0];
            rowStats[count][2] = bonusTable[entry][1];
            rowNames[count] = getLabel(367 + entry, 0);
            ++count;
         }

         // With no lower score in the table, the player's row is added last.
         if (!inserted) {
            rowStats[count][0] = count + 1;
            rowStats[count][1] = decodeField(costLimit);
            rowStats[count][2] = costValue;
            rowNames[count] = getLabel(366, 0);
            pendingSlot2 = count++;
         }

         initialLives = count;
         int rank = rowStats[pendingSlot2][0];
         String name = rowNames[pendingSlot2];
         int score = rowStats[pendingSlot2][1];
         int icon = rowStats[pendingSlot2][2];
         String text = truncateCellText(name, 44, 2);
         setCellText(44, 2, text, false);
         // Passes a non-breaking space as the separator given to formatNumber.
         text = GameCanvas.formatNumber(score, fontSize, "\u00a0");
         setCellText(44, 7, text, false);
         text = new StringBuffer().append("").append(rank).toString();
         setCellText(44, 4, text, false);
         setEntryField(44, 5, 5, icon + 11);
         setEntryField(44, 5, 6, 4);
         initButtons(true);
         buildMainLayer();
         initButtons(true);
         setCellOn(42, 8);
         setCellOn(42, 9);
         setCellOn(42, 10);
         setCellEnabled(42, 8, true);
         setCellEnabled(42, 9, false);
         setCellEnabled(42, 10, true);
         setCellText(42, 5, getLabel(828, 0), false);
         bonusCount = 1;
         if (gameMode != 1) {
            setCellText(42, 5, getLabel(827, 0), false);
         }

         setCellActive(42, 6, false);
         setCellActive(42, 8, true);
         setCellActive(42, 9, true);
         setCellActive(42, 10, true);
         setCellActive(42, 10, false);
         setStage2(1);
         // Centres the player's row: its position minus half the viewport height plus half the row
         // height. For example, 300 - 100 + 20 = 220, which is set as -220.
         int scroll = cursorPoint.getItemPosition(pendingSlot2, true) - gameItems[42][17][8] / 2 + cursorPoint.getItemSize(pendingSlot2) / 2;
         cursorPoint.setScrollY(-scroll);
      }

      if (event == 2) {
         cursorPoint.tick();
         // Same touch logic as update, but for the ranking list, its viewport cursorHistory, its
         // origin and placeRankGrid.
         if (isTouchInside(touchX, touchY, cursorHistory)) {
            if (isMaskSet(cancelKey)) {
               cursorPoint.drag(cursorX4, cursorY4);
               if ((dragX2 - dragStartX < 0 ? -(dragX2 - dragStartX) : dragX2 - dragStartX) > 20) {
                  touchEnabled = false;
               }
            }

            if (isMaskSet(clickMask)) {
               touchEnabled = true;
            }

            if (!touchEnabled) {
               placeRankGrid(0, 10000, 10000, keyFire);
            } else {
               int hit;
               if (isMaskSet(cancelKey | clickMask)) {
                  if (isMaskSet(cancelKey) && focusPrevItem == clickMask && (cursorY4 < 0 ? -cursorY4 : cursorY4) > 2) {
                     checkActionAllowed(42, false);
                     focusPrevItem = cancelKey;
                  } else if (isMaskSet(clickMask)) {
                     focusPrevItem = clickMask;
                  }

                  hit = cursorPoint.hitTest(touchX - originX3, touchY - originY3);
                  if (hit >= 0) {
                     focusIndex = hit;
                     placeRankGrid(hit, 0, 0, keyFire);
                  }
               }

               if (isFlagSet(keyFire)) {
                  cursorPoint.release(cursorX4, cursorY4, 4);
                  hit = cursorPoint.hitTest(touchX - originX3, touchY - originY3);
                  if (hit >= 0) {
                     placeRankGrid(hit, 0, 0, keyFire);
                     cursorPoint.clearPress();
                     focusIndex = -1;
                  }
               }
            }
         }
      }

      if (event == 4) {
         saveClip(cursorHistory[0], cursorHistory[1], cursorHistory[2], cursorHistory[3]);
         renderCells(43, cursorPoint.getScrollX(), cursorPoint.getScrollY());
         refreshSlotLabels();
         cursorPoint.drawScrollBar(GameCanvas.graphics, -1893984752, cursorHistory[0] + cursorHistory[2] - 1, cursorHistory[1], 7, cursorHistory[3], cursorHistory[3]);
         int visibleRow = pendingSlot2;
         // When there is no player row and bonusCount is 0, the index one past the last row is
         // used.
         if (pendingSlot2 == -1 && bonusCount == 0) {
            visibleRow = initialLives;
         }

         if (visibleRow != -1) {
            // The player's row is drawn pinned: its top is kept between 0 and viewport height
            // minus row height. For example, with a maxTop of 200 - 40 = 160, a top of 250 is
            // drawn at 160.
            int top = cursorPoint.getItemPosition(visibleRow, true);
            int maxTop = gameItems[42][17][8] - cursorPoint.getItemSize(visibleRow);
            if (top < 0) {
               top = 0;
            }

            if (top > maxTop) {
               top = maxTop;
            }

            renderCells(44, 0, top);
         }
      }

      if (event == 5) {
         switch (action) {
            case 6:
               checkActionAllowed(9, false);
               // bonusCount cycles 1 to 2 to 0 and back to 1, with captions 829, 827 and 828.
               if (bonusCount == 2) {
                  setCellCaption(42, 6, getLabel(827, 0));
                  bonusCount = 0;
               } else if (bonusCount == 0) {
                  setCellCaption(42, 6, getLabel(828, 0));
                  bonusCount = 1;
               } else {
                  setCellCaption(42, 6, getLabel(829, 0));
                  bonusCount = 2;
               }

               setStage2(1);
               break;
            case 7:
            default:
               break;
            case 8:
               checkActionAllowed(9, false);
               cursorPoint.setScrollY(0);
               break;
            case 9:
               checkActionAllowed(9, false);
               enqueueMessage(0, getLabel(860, 0));
               break;
            case 10:
               checkActionAllowed(9, false);
               enqueueMessage(0, getLabel(860, 0));
               break;
            case 11:
               showGameplay();
         }
      }

   }

   private static void setStage2(int stage) {
      // The stage is recorded in lastKey2 before its setup runs.
      lastKey2 = stage;
      switch (stage) {
         case 1:
            break;
         case 2:
            phaseTimer = 0;
            if (gameMode == 1) {
               // Rows are filled only when gameMode is 1, and up to the row count set in onEvent.
               for(int row = 0; row < initialLives; ++row) {
                  loadEntryRow(row);
               }
            }
            break;
         case 3:
            // With bonusCount 1, stage 3 switches it to 0, enables cells 9 and 10 and goes back to
            // stage 1, which does nothing more; any other count resets the menu.
            if (bonusCount == 1) {
               setCellOn(42, 8);
               setCellOn(42, 9);
               setCellOn(42, 10);
               setCellEnabled(42, 9, true);
               setCellEnabled(42, 10, true);
               setCellText(42, 5, getLabel(827, 0), false);
               bonusCount = 0;
               setStage2(1);
            } else {
               resetMenu();
               setCellActive(42, 11, true);
               initButtons(true);
            }
      }

   }

   private static int selectIndex(int index) {
      // Sets the ranking list's item count and returns the argument unchanged.
      cursorPoint.setItemCount(index);
      return index;
   }

   // each ranking row spans eight entries of layer 43
   private static void loadEntryRow(int row) {
      // Row n uses entries 8n to 8n+7 (for example, row 2's name is entry 18); rows past the data
      // get blank text.
      if (rowNames.length > row) {
         setCellText(43, 2 + (row << 3), truncateCellText(rowNames[row], 43, 2 + (row << 3)), true);
      } else {
         setCellText(43, 2 + (row << 3), "", false);
      }

      if (rowStats.length > row) {
         setCellText(43, 4 + (row << 3), new StringBuffer().append("").append(rowStats[row][0]).toString(), false);
         setCellText(43, 7 + (row << 3), new StringBuffer().append("").append(getLocalized(rowStats[row][1])).toString(), false);
      } else {
         setCellText(43, 4 + (row << 3), "", false);
         setCellText(43, 7 + (row << 3), "", false);
      }

      setCellChecked(43, 1 + (row << 3), false);
      setEntryField(43, 0 + (row << 3), 6, 52);
      if (rowStats.length > row) {
         // Icon entry 5 shows icon + 11, matching the player row in onEvent; rows without stats
         // hide it.
         setEntryField(43, 5 + (row << 3), 5, 11 + rowStats[row][2]);
         setEntryField(43, 5 + (row << 3), 6, 4);
      } else {
         setEntryVisible(43, 5 + (row << 3), false);
      }

      int imageIndex = -1;
      int avatarIndex;
      // avatarIndex (8 × row + 5) is assigned inside the log expression, and the next line relies
      // on it.
      GameCanvas.log(new StringBuffer().append("-------------- GUI_SetFacebookAvatarLoaded: gameLayer ").append(43).append(" , facebookItemIdx ").append(avatarIndex = (row << 3) + 5).append(", imageIdx ").append(imageIndex).toString());
      // Writes imageIndex, which is -1 here, as a short into field 8 of the icon entry.
      gameItems[43][avatarIndex][8] = (short)imageIndex;
   }
}
