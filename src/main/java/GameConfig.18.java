/*
 * Runs a screen-by-screen game front end on top of RenderUtil, with all game, menu and input state
 * held in static fields that every method shares. Each screen has a handler that takes a phase
 * code: 0 shows its screen and resets slots and input, 1 updates slot targets, 2 draws, 3 hides
 * the screen, and codes such as 51, 103 or 110 move to another state through changeState. The
 * pointer and key callbacks fold events into bitmasks and coordinates, which the small predicates
 * and getters then read. Counters and saved pairs are written to numbered settings before a
 * commit, and buildTileCache turns three source images into scaled strip images held in cells.
 */
import javax.microedition.lcdui.Graphics;

public final class GameConfig extends RenderUtil implements FrameBounds {
   private static boolean flagInitialised = false;

   private static boolean flagRestarted = false;

   private static int selectedIndex = -1;

   private static int previousIndex = -1;

   private static int highlightedIndex = -1;

   private static int messageDuration = 3000;

   private static int stateTime = 0;

   private static boolean redrawNeeded = true;

   private static boolean softkeysVisible = true;

   private static SpriteSet backgroundSprite = null;

   /**
    * Holds two sprite sets; no shown code fills it, so both entries stay null unless set
    * elsewhere.
    */
   private static SpriteSet[] spritePair = new SpriteSet[2];

   private static boolean modeFlag;

   private static long startTime = System.currentTimeMillis();

   private static boolean firstRun = true;

   private static int tickCount = 0;

   private static int frameCount = 0;

   private static int drawCount = 0;

   private static int frameCounter2 = -1;

   private static boolean returnToPlay = false;

   private static GameImage cachedImage;

   static int activeIndex = -1;

   /**
    * Three rows of (value, value) pairs, each starting at (-1, 0); resetDefaults writes all six
    * numbers to settings 189 to 194 in row order.
    */
   private static int[][] savedPairs = {{-1, 0}, {-1, 0}, {-1, 0}};

   private static int gameMode;

   private static int menuPhase;

   private static boolean paused;

   private static boolean splashShown;

   private static int gameType;

   private static boolean[] textVisible;

   static boolean running;

   static int stage;

   static Actor[] actors;

   private static GameImage[] drawQueue;

   /**
    * Per source image, 163 strip images built by buildTileCache, one for each width 50, 54, ...,
    * 698; null until built and again after clearTileCache.
    */
   static GameImage[][] cells;

   static byte displayMode;

   static int stepCount;

   /**
    * Scratch row that buildTileCache writes before each strip is created; it is never allocated in
    * the code shown, and it must hold at least 698 ints for the widest strip.
    */
   private static int[] scratchBuffer;

   static int screenWidth;

   static int screenHeight;

   static int soundVolume;

   static boolean vibrationOn;

   static int elapsed;

   static final int maxLevel;

   public static int[] highScores;

   static final int[] palette;

   static int menuCursor;

   static int menuScroll;

   static boolean musicEnabled;

   static boolean soundEnabled;

   static boolean vibraEnabled;

   static boolean lightEnabled;

   static boolean tutorialEnabled;

   static int lastScore;

   static int bestScore;

   private static int comboCount;

   static SpriteSet[] menuSprites;

   static Sequence[] sequences;

   static int[][] levelData;

   static boolean levelLoaded;

   private static int loadDelay;

   private static boolean resumeRequested;

   private static int bonusStep;

   private static int clickMask;

   private static int cancelKey;

   private static int keyFire;

   /**
    * Mask for the most recent pointer event only: press sets clickMask|cancelKey, drag sets
    * cancelKey, release sets keyFire.
    */
   private static int keysNow;

   private static int pressX;

   private static int pressY;

   private static int currentX;

   private static int currentY;

   private static int releaseX;

   private static int releaseY;

   private static int lastPointerX;

   private static int lastPointerY;

   private static int dragDeltaX;

   private static int dragDeltaY;

   /**
    * Accumulates every pointer mask by OR until resetInputState or clearPointerFlags sets it back
    * to zero.
    */
   private static int keysPrevious;

   private static int keysLast;

   private static int touchX;

   private static int touchY;

   private static int clipX;

   private static int lastTapY;

   private static int touchStartX;

   private static int dragX2;

   private static int cursorX4;

   private static int cursorY4;

   private static boolean isDragging;

   private static int keysDown;

   private static int keysUp;

   /**
    * Level state of the mapped keys: a bit is set on press and cleared on release, while keysDown
    * and keysUp only gather bits and are not cleared by resetInputState.
    */
   private static int keysHeld;

   private static int keyStateMask;

   private static int keyRepeatMask;

   public static boolean frozen;

   private static int recordIndex;

   public static int credits;

   private static int scoreCounter;

   private static int lifeCount;

   private static int levelCount;

   private static int bonusCount;

   private static int bestCombo;

   private static int timeBonus;

   private static int playCount;

   private static int pendingEvents;

   public static SpriteSet[] iconSprites;

   static int iconCount;

   private static String playerName;

   private static boolean nameConfirmed;

   private static int nameMaxLength;

   private static int nameMinLength;

   private static int nameCursor;

   private static int nameScroll;

   private static boolean inTransition;

   // Drops the rows whose first value is -1.
   private static int[][] compactRows(int[][] original) {
      // Counts the rows to drop first so the result can be sized exactly. Every row is assumed to
      // have original[0].length columns. Example: {{-1,0},{3,5},{-1,0}} gives removedRows 2 and
      // returns {{3,5}}.
      int removedRows = 0;

      for(int row = 0; row < original.length; ++row) {
         if(original[row][0] == -1) {
            ++removedRows;
         }
      }

      int[][] compacted;
      // With nothing to drop the same array object is returned, not a copy. An empty input also
      // takes this path, so original[0] is never read. When every row is dropped the result is an
      // int[0][n].
      if(removedRows > 0) {
         compacted = new int[original.length - removedRows][original[0].length];
         int row = 0;

         for(int originalRow = 0; originalRow < original.length; ++originalRow) {
            if(original[originalRow][0] != -1) {
               int newCol = 0;

               for(int col = 0; col < original[originalRow].length; ++col) {
                  compacted[row][newCol] = original[originalRow][col];
                  ++newCol;
               }

               ++row;
            }
         }
      } else {
         compacted = original;
      }

      return compacted;
   }

   private static void saveSettings() {
      // The seven counters go to consecutive settings 17 to 23, and commitSettings(recordIndex)
      // runs only after all of them are stored, so the record is written once with every value in
      // place.
      storeSetting(17, scoreCounter);
      storeSetting(18, lifeCount);
      storeSetting(19, levelCount);
      storeSetting(20, bonusCount);
      storeSetting(21, bestCombo);
      storeSetting(22, timeBonus);
      storeSetting(23, playCount);
      commitSettings(recordIndex);
   }

   private static void resetDefaults() {
      // prepareSave runs before the six stores, and pendingRecord is set to -1 only after them.
      prepareSave(false, false);
      storeSetting(189, savedPairs[0][0]);
      storeSetting(190, savedPairs[0][1]);
      storeSetting(191, savedPairs[1][0]);
      storeSetting(192, savedPairs[1][1]);
      storeSetting(193, savedPairs[2][0]);
      storeSetting(194, savedPairs[2][1]);
      RenderUtil.pendingRecord = -1;
   }

   private static void clearTileCache() {
      // Calling this when nothing is cached does nothing. Each row is nulled before the outer
      // array is dropped.
      if(cells != null) {
         for(int idx = 0; idx < cells.length; ++idx) {
            cells[idx] = null;
         }

         cells = null;
      }

   }

   // Builds mirrored one-pixel-high strips of widths 50 to 700 from each source image.
   private static void buildTileCache() {
      // 163 slots per image match the widths 50 to 698 in steps of 4, since 50 + 4 × 162 = 698 and
      // 702 would exceed 700.
      cells = new GameImage[3][163];

      try {
         for(int tx = 0; tx < 3; ++tx) {
            int[] pixels = new int[1790];
            // Fills the 1790-int buffer as 179 columns by 10 rows, so a pixel at (column, row)
            // sits at row × 179 + column.
            RenderUtil.readPixels(drawQueue[tx], pixels, 0, 179, 0, 0, 179, 10);
            GameImage[] strips = cells[tx];
            int stripIndex = 0;

            for(int width = 50; width <= 700; width += 4) {
               // Picks which of the 10 source rows this width samples. Example: width 50 gives
               // 256000/50 = 5120, ×9 = 46080, /500 = 92, %10 = 2, and width 700 gives 365, 3285,
               // 6, %10 = 6, using integer division at each step.
               int rowOffset = 256000 / width * 9 / 500 % 10;
               // Source step in fixed point with 8 fraction bits. Width 50 gives 916, about 3.58
               // columns per output pixel, and width 700 gives 65, about 0.25 columns, so narrow
               // strips skip source columns and wide ones repeat them.
               int step = 45824 / width;

               for(int line = 0; line < 1; ++line) {
                  int row;
                  // Reduces the row into the range 0 to 9 by repeated subtraction of 10.
                  for(row = rowOffset + line; row >= 10; row -= 10) {
                  }

                  // Shifted left by 8 so that source >> 8 gives the whole pixel index while the
                  // low bits carry the fraction.
                  int source = row * 179 << 8;
                  int target = line * width;

                  // Only the left half is sampled and each colour is written to both x and width -
                  // x - 1, so every strip is symmetric. For width 50, x runs 0 to 24 and the last
                  // sample lands near column (24 × 916) >> 8 = 85 of the chosen row.
                  for(int x = 0; x < width >> 1; ++x) {
                     int color = pixels[source >> 8];
                     scratchBuffer[target + x] = color;
                     scratchBuffer[target + (width - x - 1)] = color;
                     source += step;
                  }
               }

               // Creates a strip one pixel high from the first width entries of scratchBuffer. The
               // buffer is reused, so each strip must be created before the next width overwrites
               // it.
               strips[stripIndex++] = GameImage.createFromRgb(scratchBuffer, width, 1, false);
            }
         }
      } catch (Exception e) {
      }

   }

   private static void closeMenuScreen() {
      changeState(15);
      showScreen(29, false, false, 0);
      playSound(2, false);
   }

   private static void pausedSetup() {
      showMessage(15, 2, getText(113, 0));
      showScreen(30, false, false, 0);
      playSound(2, false);
   }

   private static void updateMainMenu(int tick) {
      // Phase 0 clears slot activity and input before showing screen 42, so no input left over
      // from the previous screen reaches this one.
      if(tick == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(42, true, false, 0);
      }

      if(tick == 3) {
         showScreen(42, false, false, 0);
      }

      if(tick == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(tick == 2) {
         refreshSlots();
      }

      // Phase 51 hands off to showTitleMenu, which changes to state 15 and hides screen 42.
      if(tick == 51) {
         showTitleMenu();
      }

   }

   private static void showTitleMenu() {
      changeState(15);
      showScreen(42, false, false, 0);
      playSound(2, false);
   }

   private static void updateNameEntry(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(31, true, false, 0);
         String hint = "INSERT NAME!!!";
         // Limits for the typed name; nameConfirmed starts false each time this screen is entered.
         nameMaxLength = 17;
         nameMinLength = 3;
         nameConfirmed = false;
         // Seeds the text entry with the current playerName, then opens it on slot 31. Slot 31 is
         // then locked and pinned so the entry field stays in place.
         setTextEntry(playerName, true);
         openTextEntry(31);
         showScreen(31, true, false, 0);
         nameScroll = 0;
         nameCursor = -1;
         selectEntryField(0);
         setSlotLocked(31, true);
         setSlotPinned(31, true);
         resetTextEntry();
         if(hint != null) {
            setSlotText(31, 1, hint, false);
            setSlotLineVisible(31, 1, true);
         }

         setSlotText(31, 2, "MIN CHARS!", false);
      }

      if(var1 == 3) {
         showScreen(31, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

   }

   private static void updateGameState(int var1) {
      if(var1 == 0) {
         cachedImage = null;
         // A saved selection is reapplied only when all three conditions hold; resumeRequested is
         // cleared afterwards in every case, so it works for at most one entry into this state.
         if(canResume() && resumeRequested && RenderUtil.isShown()) {
            applySelection(selectedIndex, true, false);
         }

         resumeRequested = false;
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(32, true, false, 0);
      }

      if(var1 == 3) {
         loadDelay = 0;
         showScreen(32, false, false, 0);
      }

      if(var1 == 1) {
         // Counts updates; sound 13 plays only on the update where the count first reaches 1.
         ++comboCount;
         if(comboCount == 1) {
            playSound(13, false);
         }

         // loadDelay counts down by the frame time and is clamped at 0. Only once it is 0 does
         // sound 12 play with its flag true on every update. Example: 50 with frameDelta 33
         // becomes 17, then 0, and the next update plays the sound.
         if(loadDelay == 0) {
            playSound(12, true);
         } else {
            loadDelay = Math.max(0, loadDelay - RenderUtil.frameDelta);
         }

         updateLoading();
         // While a transition runs, slot updates, slot 3 ticking and pending events are all
         // skipped until it ends.
         if(inTransition) {
            updateTransition();
            return;
         }

         updateSlotTargets();
         markSlotsActive();
         tickSlot(3, RenderUtil.frameDelta);
         // Queued events are handled once, then the count is zeroed so the same batch is not
         // handled again next update.
         if(pendingEvents > 0) {
            handlePendingEvents();
            pendingEvents = 0;
         }
      }

      if(var1 == 2) {
         // While a transition runs, it replaces the normal slot drawing for this phase.
         if(inTransition) {
            drawTransition();
            return;
         }

         refreshSlots();
      }

      if(var1 == 5) {
         loadDelay = 0;
      }

      if(var1 == 51) {
         // Phase 51 opens a dialog built from texts 71 and 858 instead of leaving the state
         // directly.
         showDialog(1, getText(71, 0), 7, getText(858, 0));
      }

   }

   private static void updateOptionsMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(36, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(36, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         closeOptions();
      }

   }

   private static void closeOptions() {
      // Without returnToPlay, the menu goes back to state 15. With it, the flag is cleared first
      // so the detour happens only once, screen 25 is shown, and the state becomes 10.
      if(!returnToPlay) {
         changeState(15);
         playSound(2, false);
         showScreen(36, false, false, 0);
         return;
      }

      returnToPlay = false;
      playSound(2, false);
      showScreen(25, true, false, 0);
      showScreen(36, false, false, 0);
      changeState(10);
      playSound(2, false);
   }

   private static void updateHelpMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(37, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(37, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         closeHelp();
      }

   }

   private static void closeHelp() {
      // Hides screen 41 and shows screen 32 in addition to hiding this handler's screen 37.
      changeState(15);
      showScreen(41, false, false, 0);
      showScreen(32, true, false, 0);
      showScreen(37, false, false, 0);
      playSound(2, false);
   }

   private static void updateScoreMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         // Passes true as the third showScreen argument, unlike most screens here, and rebuilds
         // menu state right after the screen is shown.
         showScreen(26, true, true, 0);
         rebuildMenuState();
      }

      if(var1 == 3) {
         showScreen(26, false, false, 0);
         // Leaving this screen always clears paused.
         paused = false;
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         // The buffer is drawn before the slots, so the slots appear on top of it.
         drawBuffer();
         refreshSlots();
      }

   }

   private static void updateCreditsMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(27, true, false, 0);
         rebuildMenuState();
      }

      if(var1 == 3) {
         showScreen(27, false, false, 0);
         paused = false;
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void updateLevelMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(33, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(33, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void updateSettingsMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(40, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(40, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         showSettingsMenu();
      }

   }

   private static void showSettingsMenu() {
      changeState(15);
      showScreen(40, false, false, 0);
      playSound(2, false);
   }

   private static void updateGameMenu(int var1) {
      if(var1 == 0) {
         prepareGameMenu();
         // Slot lookups use the current gameType, so gameType must already be set before phase 0
         // runs; prepareGameMenu runs before the slot is locked and pinned.
         setSlotLocked(slotForType(gameType), true);
         setSlotPinned(slotForType(gameType), true);
         layoutMenu();
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(43, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(43, false, false, 0);
      }

      if(var1 == 1) {
         // Phase 1 requires gameMode 1 and frameCounter2 at 30 or more before moving to phase 2;
         // phase 2 moves to phase 3 on its next update in gameMode 1. frameCounter2 is not reset
         // here, so its starting value sets how long phase 1 lasts.
         switch(menuPhase) {
         case 1:
            ++frameCounter2;
            if(gameMode == 1 && frameCounter2 >= 30) {
               setMenuPhase(2);
            }
            break;
         case 2:
            ++frameCounter2;
            if(gameMode == 1) {
               setMenuPhase(3);
            }
            break;
         default:
            break;
         }

         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         showGameplay();
      }

   }

   private static void showGameplay() {
      changeState(15);
      showScreen(43, false, false, 0);
      playSound(2, false);
      changeState(15);
      showScreen(43, false, false, 0);
      playSound(2, false);
   }

   private static void updatePauseMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(44, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(44, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         showPause();
      }

   }

   private static void showPause() {
      // Pause leaves to state 24, not to state 15 as most other screens do.
      changeState(24);
      showScreen(44, false, false, 0);
      playSound(2, false);
   }

   private static void updateAboutMenu(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(45, true, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      if(var1 == 51) {
         showAbout();
      }

   }

   private static void showAbout() {
      changeState(15);
      showScreen(45, false, false, 0);
      playSound(2, false);
   }

   private static void updateBonusStage(int tick) {
      if(tick == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(47, true, false, 0);
         // bonusStep tracks how many of screens 48, 49 and 50 have been shown so far.
         bonusStep = 0;
      }

      if(tick == 1) {
         // Shows one screen per check once stateTime passes 0, 1000 and 2000 in turn. Sound 32
         // plays for the second and third screens only: after the first, bonusStep becomes 1,
         // which is not greater than 1.
         if(bonusStep < 3 && stateTime > bonusStep * 1000) {
            showScreen(48 + bonusStep, true, true, 0);
            if(++bonusStep > 1) {
               playSound(32, false);
            }
         }

         // After 5000 the message call repeats on every update, since nothing here stops it.
         if(stateTime > 5000) {
            showMessage(4, 0, getText(113, 0));
         }

         updateSlotTargets();
         markSlotsActive();
      }

      if(tick == 2) {
         // Clears the whole screen to opaque black before the slots are drawn, so nothing from the
         // previous frame shows through.
         RenderUtil.graphics.setColor(0xFF000000);
         Graphics graphics = RenderUtil.graphics;
         RenderUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight, true);
         refreshSlots();
      }

   }

   private static void updateHighScores(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(51, true, false, 0);
         rebuildMenuState();
      }

      if(var1 == 3) {
         showScreen(51, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void updateExitPrompt(int var1) {
      if(var1 == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(17, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(17, false, false, 0);
      }

      if(var1 == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      // Codes 51 and 103 take the same route to state 7.
      if(var1 == 51) {
         changeState(7);
         showScreen(17, false, false, 0);
         playSound(2, false);
      }

      if(var1 == 103) {
         changeState(7);
         showScreen(17, false, false, 0);
         playSound(2, false);
      }

   }

   private static void updateConfirmMenu(int tick) {
      if(tick == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(52, true, true, 0);
         rebuildMenuState();
      }

      if(tick == 3) {
         showScreen(52, false, false, 0);
      }

      if(tick == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(tick == 2) {
         drawBuffer();
         refreshSlots();
      }

   }

   private static void updateSplash(int var1) {
      if(var1 == 0) {
         // splashShown is set as soon as phase 0 runs, before the screen is shown.
         splashShown = true;
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(18, true, false, 0);
      }

      if(var1 == 3) {
         showScreen(18, false, false, 0);
      }

      if(var1 == 1) {
         // Splash-specific updating runs before the slot targets are recomputed.
         updateSplashScreen();
         updateSlotTargets();
         markSlotsActive();
      }

      if(var1 == 2) {
         refreshSlots();
      }

      // Codes 110 and 51 both leave to state 24.
      if(var1 == 110) {
         changeState(24);
         showScreen(18, false, false, 0);
         playSound(2, false);
      }

      if(var1 == 51) {
         changeState(24);
         showScreen(18, false, false, 0);
         playSound(2, false);
      }

   }

   private static void showIntro(int phase) {
      if(phase == 0) {
         clearSlotActive(false);
         releaseAllSlots();
         resetInputState();
         showScreen(53, true, false, 0);
      }

      if(phase == 3) {
         showScreen(53, false, false, 0);
      }

      if(phase == 1) {
         updateSlotTargets();
         markSlotsActive();
      }

      if(phase == 2) {
         refreshSlots();
      }

   }

   private static boolean isFlagSet(int flag) {
      // Tests the mask from the most recent pointer event only.
      return (keysNow & flag) != 0;
   }

   private static boolean isMaskSet(int mask) {
      // Reads keysLast, which the shown code only ever sets to 0.
      return (keysLast & mask) != 0;
   }

   private static int getPointerDownMask() {
      // Holds 0 after resetInputState.
      return cursorX4;
   }

   private static int getPointerUpMask() {
      return cursorY4;
   }

   private static int getKeyLeftX() {
      // Holds the pointer position copied at the last resetInputState, not a live position.
      return touchX;
   }

   private static int getKeyLeftY() {
      return touchY;
   }

   private static int getKeyRightX() {
      // Returns lastTapY, which resetInputState sets to -1.
      return lastTapY;
   }

   private static int getKeyRightY() {
      // Returns dragX2, which resetInputState sets to -1.
      return dragX2;
   }

   private static boolean isLeftPressed() {
      // True when keysLast shares any bit with clickMask.
      return isMaskSet(clickMask);
   }

   private static boolean isRightPressed() {
      return isMaskSet(cancelKey);
   }

   private static void resetAllInput() {
      resetInputState();
   }

   private static void resetInputState() {
      // -1 marks a coordinate that has no value. touchX and touchY instead take the last pointer
      // position, so it survives the reset. keysDown, keysUp and keysHeld are left untouched.
      keysNow = 0;
      pressX = -1;
      pressY = -1;
      currentX = -1;
      currentY = -1;
      releaseX = -1;
      releaseY = -1;
      dragDeltaX = 0;
      dragDeltaY = 0;
      keysPrevious = 0;
      keysLast = 0;
      touchX = lastPointerX;
      touchY = lastPointerY;
      clipX = -1;
      lastTapY = -1;
      touchStartX = -1;
      dragX2 = -1;
      cursorX4 = 0;
      cursorY4 = 0;
      keyStateMask = 0;
      keyRepeatMask = 0;
   }

   private static void clearPointerFlags() {
      // Clears only the pointer masks and keeps every coordinate.
      keysNow = 0;
      keysPrevious = 0;
      keysLast = 0;
   }

   public final void pointerPressed(int x, int y) {
      // The parent class handles the event first, then this class records it.
      super.pointerPressed(x, y);
      // Press, current and last positions all start at the pressed point, so the first drag delta
      // is measured from here.
      lastPointerX = x;
      lastPointerY = y;
      pressX = x;
      pressY = y;
      currentX = x;
      currentY = y;
      // Replaces the mask, while keysPrevious keeps a history of every event since the last reset.
      keysNow = clickMask | cancelKey;
      keysPrevious |= keysNow;
   }

   // Called when the pointer is dragged — tracks positional deltas
   public final void pointerDragged(int x, int y) {
      isDragging = true;
      super.pointerDragged(x, y);
      // Deltas are measured from the previous event, not from the press. Example: press at (100,
      // 50), then drag to (90, 60), gives dragDeltaX -10 and dragDeltaY 10, and the next drag is
      // measured from (90, 60).
      dragDeltaX = x - lastPointerX;
      dragDeltaY = y - lastPointerY;
      lastPointerX = x;
      lastPointerY = y;
      currentX = x;
      currentY = y;
      keysNow = cancelKey;
      keysPrevious |= keysNow;
      if(dragDeltaX < 0) {
         isDragging = false;
      }
   }

   public final void pointerReleased(int x, int y) {
      super.pointerReleased(x, y);
      // The release delta is taken against the last press or drag position before releaseX and
      // releaseY are stored.
      dragDeltaX = x - lastPointerX;
      dragDeltaY = y - lastPointerY;
      lastPointerX = x;
      lastPointerY = y;
      releaseX = x;
      releaseY = y;
      keysNow = keyFire;
      keysPrevious |= keysNow;
   }

   private static boolean isKeyStateSet(int key) {
      return (keyStateMask & key) != 0;
   }

   private static int mapKeyToMask(int code) {
      // Maps each listed key code to one bit: -1→1, -2→2, -4→4, -3→8, 35→16, 36→128, -5→256. Any
      // other code gives 0, so it changes no mask.
      switch(code) {
      case -5:
         return 256;
      case -4:
         return 4;
      case -3:
         return 8;
      case -2:
         return 2;
      case -1:
         return 1;
      case 35:
         return 16;
      case 36:
         return 128;
      default:
         return 0;
      }
   }

   protected final void keyPressed(int keyCode) {
      // While textVisible[14] is set, codes -5 to -1 only close the popup and never reach the
      // masks or the parent class.
      if(textVisible[14] && keyCode >= -5 && keyCode <= -1) {
         RenderUtil.closePopup();
         return;
      }

      // Code -23 pauses the game and returns without updating masks or calling the parent class.
      if(keyCode == -23) {
         hideNotify();
         pauseGame(true);
         return;
      }

      int mask = mapKeyToMask(keyCode);
      // Example: code -3 gives mask 8, so bit 8 is set in both keysDown and keysHeld until a
      // release clears it from keysHeld.
      keysDown |= mask;
      keysHeld |= mask;
      super.keyPressed(keyCode);
   }

   protected final void keyReleased(int var1) {
      // Uses the same popup and pause checks as keyPressed, so a release is handled the same way
      // as its press.
      if(textVisible[14] && var1 >= -5 && var1 <= -1) {
         RenderUtil.closePopup();
         return;
      }

      if(var1 == -23) {
         hideNotify();
         pauseGame(true);
         return;
      }

      int var2 = mapKeyToMask(var1);
      keysUp |= var2;
      // Only the released key's bit is cleared, so other held keys stay set. An unknown code gives
      // mask 0, which leaves keysHeld as it was.
      keysHeld &= ~var2;
      super.keyReleased(var1);
   }
}
