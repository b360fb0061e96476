/**
 * Holds the game session's state in static fields and handles game events such as retention
 * rewards, level wins and losses, score updates, bonus games and the end of a run. Most event
 * handlers follow the same order: bump counters, call showHint and increment with one event id,
 * refresh slots, restore settings, then spawn a timed actor or call checkActionAllowed. Scores,
 * attack values and times are kept in GAME_encode form, and every change decodes, adjusts and
 * re-encodes them. Level progress comes from the thresholds in GAME_levelValues. Screen changes
 * are requested through setLastResult, which stores the next screen id, value and message.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
    private static RenderBase dialogActionBuffy = null;
    private static RenderBase dialogActionBuffy_viewable = null;
    private static String MYSTERY_ActionResult = "noerror";
    private static int PLAYER_ActionResultCode = 0;
    private static boolean GAME_isNewMaxScore;
    private static int GAME_actualLevelMoves;
    static int GAME_selection = -1;
    private static boolean[] GAME_visibleCounters;
    static boolean GAME_enabled;
    static GameImage[] GAME_portrait;
    static int modeValue;
    static int versionValue;
    static int orderValue;
    static int GAME_maxFlipCounter;
    private static HelperBox[] GAME_bgImages;
    private static HelperBox GAME_bgImage1;
    static byte GAME_arenaId;
    static Actor player;
    static int GAME_cameraVelY;
    static int GAME_cameraLimitY;
    static boolean GAME_countdownActive;
    static boolean GAME_timerActive;
    private static boolean GLOBAL_ironmanMode;
    static Animator GAME_executor;
    static final int[] ActionSet;
    private static int GAME_cameraStartX;
    private static int GAME_cameraMaxX;
    private static int GAME_cameraStartY;
    private static int GAME_cameraMaxY;
    private static int GAME_cameraMaxTime;
    private static int GAME_cameraState;
    private static int GAME_cameraPeakTime;
    static int GAME_incompleteBalls;
    static int GAME_rumbleStrength;
    static int GAME_rumbleTimer;
    static int GAME_tier;
    static int GAME_winTimer;
    static int GAME_lossTimer;
    static boolean GAME_winFlash;
    static boolean GAME_lossFlash;
    static boolean GAME_bonusGameActive;
    private static int GAME_returnTimer;
    private static int GAME_cleanMoveScale;
    private static int GAME_queueIndexTwo;
    private static int GAME_pauseMenuIndex;
    private static int GAME_capLevel;
    private static int GAME_levelUpXp;
    private static int GAME_baseAttack;
    private static int GAME_bonusAttack;
    private static int GAME_attackValue;
    private static int GAME_runScore;
    private static int GAME_elapsedTime;
    private static int GAME_bonusScore;
    private static int GAME_levelScoreTotal;
    private static int GAME_totalBalls;
    public static int GAME_startAnimation;
    public static int GAME_atlasFlipTimer;
    public static int GAME_flashTimer;
    private static int GAME_bonusGameCount;
    private static int GAME_levelsWon;
    private static int GAME_levelsLost;
    public static int GAME_bonusLevel;
    private static int GAME_winCount;
    private static int GAME_actionCount;
    private static int GAME_index;
    public static boolean GAME_secondSlotActive;
    static boolean GAME_isMoving;
    static boolean GLOBAL_noHits;
    private static int GAME_relicThreshold;
    private static int GAME_specialsUnlocked;
    private static int GAME_nextScreen;
    static RenderBase[] GAME_meteorsImage;
    /**
     * Tuning table read as GAME_settings[n][0]; only the first column of each row is used here.
     */
    static int[][] GAME_settings;
    private static int[][][] GAME_bonusTable;
    private static int[] GAME_bonusTier;
    /**
     * Column 0 of each row is the ball threshold for that level; the level scans keep the last row
     * whose threshold is met, so thresholds must ascend.
     */
    private static int[][] GAME_levelValues;
    /**
     * Row 0 holds the caps used when a cell is active, row 1 the caps used otherwise.
     */
    private static int[][] ATTACK_caps;
    private static int GAME_nextScreenValue;
    private static String GAME_nextScreenMessage;
    static boolean GAME_decorVisible;
    private static boolean GAME_awaitButton;
    private static int GAME_queueIndexOne;
    private static int fontSize;
    private static int GLOBAL_goldCountIndex;
    private static int GAME_medalStat;
    private static int GAME_playTimeStat;
    private static int GAME_levelScores;
    private static int GAME_bestLevelScore;
    private static int GAME_bonusBalls;
    private static int GAME_cleanBalls;
    private static int GAME_currentAttackLevel;
    private static int GAME_leftoverMoves;
    private static int GAME_levelXp;
    private static int GAME_bestScore;
    private static int GAME_bestTime;
    private static int GAME_bestTier;
    private static int GAME_events;
    private static int GAME_lockCount;
    private static long GAME_totalPlayTime;
    private static int GAME_bonusGameTotal;
    private static int GAME_levelsWonTotal;
    private static int GAME_levelsLostTotal;
    private static int GAME_actionTotal;
    private static short[][][] GAME_backObjects;

    /**
     * Grants a retention reward of one randomly chosen item, bumps its stat and points the hit
     * camera at the player.
     */
    public static void GLOBAL_updatePlayerRetention() {
        GAME_winCount++;
        progressAction(1);
        // Retries until isItemAvailable accepts GAME_index + 1, so at least one of the candidates
        // must be available or the loop never exits.
        while (true) {
            GAME_index = RenderUtil.randomInt(0, 1);
            if (isItemAvailable(GAME_index + 1)) {
                break;
            }
        }
        int i2 = 185 + GAME_index;
        int base2 = 185 + GAME_index;
        // Stat id 185 + GAME_index is read from the GLOBAL_goldCountIndex record and stored back
        // one higher.
        setStat(i2, readStat(GLOBAL_goldCountIndex, base2) + 1);
        refreshAllSlots();
        showHint(20);
        increment(20);
        showHint(6);
        increment(6);
        refreshAllSlots();
        restoreSettings();
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        // The camera rank depends on the chosen item, so item 0 gives rank 8 and item 1 gives rank
        // 9.
        GAME_setHitCamera(8 + GAME_index);
        checkActionAllowed(31, false);
    }

    /**
     * Records a level win, raises bonus attack by GAME_settings[78][0], shows that gain as "+N X",
     * starts the win flash timer and pushes the gauge up.
     */
    public static void GLOBAL_levelComplete() {
        GAME_levelsWon++;
        GAME_levelsWonTotal++;
        setColorMode(GAME_settings[78][0]);
        showReward("+" + GAME_settings[78][0] + "X", 3200, 0, 240, 400, 0, -30, dialogActionBuffy, 0,
                GAME_meteorsImage[2], 89, -1, 0);
        showHint(7);
        increment(7);
        refreshAllSlots();
        restoreSettings();
        // Flash is only set when no win timer is running, so a second win during the timer
        // restarts the countdown without retriggering the flash.
        if (GAME_winTimer == 0) {
            GAME_winFlash = true;
        }
        GAME_winTimer = GAME_settings[64][0];
        Actor.createTimedActor(0, 0, -10, 44, 9, 1, 0, 1000, true);
        checkActionAllowed(11, false);
        GAUGE_setValues(1000, GAME_maxFlipCounter, 200, 0);
        if (GLOBAL_ironmanMode) {
            GLOBAL_ironmanCheck();
        }
    }

    public static void GLOBAL_levelLost() {
        GAME_levelsLost++;
        GAME_levelsLostTotal++;
        // At attack 1 the penalty has no effect, because setColorMode keeps the total at 1, so the
        // "-N X" text is only shown when there is attack to lose.
        if (getAttackColor() > 1) {
            showReward("-" + GAME_settings[79][0] + "X", 3200, 0, 240, 400, 0, -30, dialogActionBuffy, 0,
                    GAME_meteorsImage[2], 89, -1, 0);
        }
        // Applied after the check above so the check sees the attack value from before the loss.
        setColorMode(-GAME_settings[79][0]);
        showHint(8);
        increment(8);
        refreshAllSlots();
        restoreSettings();
        if (GAME_lossTimer == 0) {
            GAME_lossFlash = true;
        }
        GAME_lossTimer = GAME_settings[64][0];
        Actor.createTimedActor(0, 0, -10, 44, 26, 1, 0, 1000, true);
        checkActionAllowed(10, false);
        GAUGE_setValues(1000, GAME_maxFlipCounter, -200, 0);
        if (GLOBAL_ironmanMode) {
            GLOBAL_ironmanCheck();
        }
    }

    public static void GAME_setupBeginBeat() {
        progressAction(1);
        showHint(6);
        increment(6);
        GAME_earnStamina(ActionSet[0]);
        recordEventTotal(1, ActionSet[0]);
        recordEventProgress(1, ActionSet[0]);
        RenderUtil.randomInt(GAME_settings[68][0], GAME_settings[69][0] + 1);
        refreshAllSlots();
        restoreSettings();
        checkActionAllowed(4, false);
    }

    /**
     * Adds to the run score by decoding, adding and re-encoding the stored value.
     */
    private static void GAME_addScore(int amount) {
        GAME_runScore = GAME_encode(GAME_decode(GAME_runScore) + amount);
    }

    /**
     * The same amount goes to the pending bonus score, which GLOBAL_updateScore later banks, and
     * to the running level score total.
     */
    private static void GAME_earnStamina(int amount) {
        GAME_bonusScore = GAME_encode(GAME_decode(GAME_bonusScore) + amount);
        GAME_levelScoreTotal = GAME_encode(GAME_decode(GAME_levelScoreTotal) + amount);
    }

    /**
     * Banks the pending bonus score into GAME_levelScores and GAME_totalBalls, resets it to zero
     * and shows the active dialog while waiting for a button.
     */
    public static void GLOBAL_updateScore() {
        int increase = GAME_decode(GAME_bonusScore);
        if (isDoubleScore()) {
            // Only the level score is doubled; for example, a pending 15 adds 30 to
            // GAME_levelScores but still adds 15 to GAME_totalBalls.
            increase <<= 1;
        }
        GAME_levelScores = GAME_encode(GAME_decode(GAME_levelScores) + increase);
        setStat(9, GAME_levelScores);
        GAME_totalBalls = GAME_encode(GAME_decode(GAME_totalBalls) + GAME_decode(GAME_bonusScore));
        GAME_bonusScore = GAME_encode(0);
        setIphoneStyle(28, true, false, 0);
        GAME_awaitButton = true;
        showActiveDialog();
        // The slots are only cleared when a first queue slot is in use; -1 marks an empty slot.
        if (GAME_queueIndexOne != -1) {
            clearSlot(GAME_queueIndexOne);
            if (GAME_secondSlotActive) {
                clearSlot(GAME_cleanMoveScale);
            }
            if (GAME_incompleteBalls > 0) {
                clearSlot(GAME_pauseMenuIndex);
            }
        }
    }

    /**
     * Ends the run; on failure it only restarts the player and records nothing, otherwise it banks
     * scores, updates best records and stats, then picks the results screen.
     */
    private static void GAME_complete(boolean isFail) {
        setIphoneStyle(28, false, false, 0);

        if (isFail) {
            player.restart();
            return;
        }
        // Any bonus still pending is added here without doubling, and GAME_bonusScore is not reset
        // by this path.
        int increaseScore = GAME_decode(GAME_bonusScore);
        GAME_levelScores = GAME_encode(GAME_decode(GAME_levelScores) + increaseScore);
        setStat(9, GAME_levelScores);
        // The new-max flag is computed before GAME_bestScore is overwritten below, so it compares
        // against the previous best.
        GAME_isNewMaxScore = GAME_decode(GAME_bestScore) < GAME_decode(GAME_runScore);
        if (GAME_decode(GAME_runScore) > GAME_decode(GAME_bestScore)) {
            // Stored still encoded, and the tier reached in this run is recorded with it.
            GAME_bestScore = GAME_runScore;
            setStat(12, GAME_bestScore);
            GAME_bestTier = GAME_tier;
            setStat(13, GAME_tier);
        }
        if (GAME_decode(GAME_elapsedTime) > GAME_decode(GAME_bestTime)) {
            GAME_bestTime = GAME_elapsedTime;
            setStat(14, GAME_bestTime);
        }
        // Compared against the value saved in the record, not against a field, so the stored best
        // survives across sessions.
        if (GAME_decode(GAME_totalBalls) > GAME_decode(readStat(GLOBAL_goldCountIndex, 15))) {
            setStat(15, GAME_totalBalls);
        }
        GAME_events++;
        GAME_lockCount++;
        setStat(16, GAME_events);
        // Once the run count reaches the GAME_settings[88][0] target, the medal stat is set to
        // that target value.
        if (GAME_events >= GAME_settings[88][0]) {
            setStat(GAME_medalStat, GAME_settings[88][0]);
        }
        // Elapsed time is cut down to a multiple of 1000 before it is added, so 12345 adds 12000.
        GAME_totalPlayTime = GAME_encodeLong(GAME_decodeLong(GAME_totalPlayTime) + GAME_decode(GAME_elapsedTime) / 1000 * 1000);
        saveLongStat(GAME_playTimeStat, GAME_totalPlayTime);
        writeRecord(GLOBAL_goldCountIndex);
        // Recorded in whole units of elapsed / 1000, with the remainder dropped.
        recordStatTotal(31, GAME_decode(GAME_elapsedTime) / 1000);
        recordStatProgress(31, GAME_decode(GAME_elapsedTime) / 1000);

        showHint(10);
        increment(10);
        clearSlot(GAME_cleanMoveScale);
        // Each cleared slot index is reset to -1 so it reads as empty afterwards.
        GAME_cleanMoveScale = -1;
        clearSlot(GAME_queueIndexTwo);
        GAME_queueIndexTwo = -1;
        clearSlot(GAME_pauseMenuIndex);
        GAME_pauseMenuIndex = -1;
        // Screen 20 needs more specials than the relic threshold and at least 3; otherwise
        // isSpecialResults picks 19, and anything else gets 10.
        if (GAME_specialsUnlocked > GAME_relicThreshold && GAME_specialsUnlocked >= 3) {
            setLastResult(20, 0, "Going to relics results screen...");
        } else if (isSpecialResults()) {
            setLastResult(19, 0, "Going to exploits results screen...");
        } else {
            setLastResult(10, 0, "Going to exploits results screen...");
        }
        setIphoneStyle(34, false, false, 0);
        setIphoneStyle(23, false, false, 0);
        setIphoneStyle(24, false, false, 0);
        setIphoneStyle(35, false, false, 0);
        setIphoneStyle(41, false, false, 0);
        setIphoneStyle(28, false, false, 0);
    }

    /**
     * Looks up the attack cap for GAME_capLevel in the ATTACK_caps row picked by hasCellActive.
     */
    private static int GAME_getCap() {
        int i = 0;
        int attackValue = GAME_capLevel;
        if (hasCellActive()) {
            i = 1;
        }
        // Tier 2 uses the cap one level lower, and level 0 on tier 2 has a cap of 0.
        if (GAME_tier == 2) {
            if (attackValue == 0) {
                return 0;
            }
            attackValue--;
        }
        int[] array = ATTACK_caps[i != 0 ? 0 : 1];
        // Levels past the end of the row use its last entry; for example, level 5 with a 4-entry
        // row reads index 3.
        return array[Math.min(attackValue, array.length - 1)];
    }

    /**
     * Sets the attack level from GAME_bonusBalls against the thresholds, then recomputes leftover
     * moves, level-up XP and attack; GAME_levelXp is not changed here.
     */
    private static void GAME_lowerCap() {
        GAME_currentAttackLevel = 0;
        for (int i = 0; i < GAME_levelValues.length; i++) {
            if (GAME_bonusBalls >= GAME_levelValues[i][0]) {
                GAME_currentAttackLevel = i;
            }
        }
        GAME_actualLevelMoves = GAME_leftoverMoves = GAME_cleanBalls - GAME_levelValues[GAME_currentAttackLevel][0];
        GAME_levelUpXp = GAME_encode(GAME_getColorIndex());
        GAME_attackValue = GAME_encode(getAttackColor() + GAME_currentAttackLevel);
    }

    /**
     * Sets the attack level from GAME_cleanBalls and works out progress inside that level.
     */
    private static void GAME_checkMaxCap() {
        GAME_currentAttackLevel = 0;
        for (int i = 0; i < GAME_levelValues.length; i++) {
            if (GAME_cleanBalls >= GAME_levelValues[i][0]) {
                GAME_currentAttackLevel = i;
            }
        }
        // With thresholds {0, 10, 25} and 12 clean balls the level is 1, so 2 moves remain past
        // its threshold.
        GAME_actualLevelMoves = GAME_leftoverMoves = GAME_cleanBalls - GAME_levelValues[GAME_currentAttackLevel][0];
        // On the last level the XP span falls back to the level's own threshold; otherwise it is
        // the gap to the next one, which is 15 in the example above.
        if (GAME_currentAttackLevel == GAME_levelValues.length - 1) {
            GAME_levelXp = GAME_levelValues[GAME_currentAttackLevel][0];
        } else {
            GAME_levelXp = GAME_levelValues[GAME_currentAttackLevel + 1][0] - GAME_levelValues[GAME_currentAttackLevel][0];
        }
        GAME_levelUpXp = GAME_encode(GAME_getColorIndex());
        GAME_attackValue = GAME_encode(getAttackColor() + GAME_currentAttackLevel);
    }

    /**
     * Offsets the base value in GAME_settings[6][0] by the current attack level.
     */
    private static int GAME_getColorIndex() {
        return GAME_settings[6][0] + GAME_currentAttackLevel;
    }

    /**
     * Sum of base and bonus attack, floored at 1.
     */
    private static int getAttackColor() {
        int attack = GAME_decode(GAME_baseAttack) + GAME_decode(GAME_bonusAttack);
        if (attack < 1) {
            attack = 1;
        }
        return attack;
    }

    /**
     * Changes bonus attack by colorMode but never lets base plus bonus drop below 1.
     */
    private static void setColorMode(int colorMode) {
        int val = GAME_decode(GAME_baseAttack) + GAME_decode(GAME_bonusAttack) + colorMode;
        if (val > 1) {
            GAME_bonusAttack = GAME_encode(GAME_decode(GAME_bonusAttack) + colorMode);
            return;
        }
        // For example, base 3 and bonus 0 with a change of -5 give -2, so bonus becomes -2 and the
        // total stays 1.
        GAME_bonusAttack = GAME_encode(1 - GAME_decode(GAME_baseAttack));
    }

    /**
     * Hides the decor, resets back object [16][2] and lowers the counter in stat 208 by one, then
     * saves the record.
     */
    public static void resetBackObject() {
        GAME_decorVisible = false;
        short[] entry = GAME_backObjects[16][2];
        // keep only bits 9 and 10 of the flags word
        int keptBits = entry[7] & 0x600;
        entry[6] = 0;
        // Every other bit of word 7 is dropped, and value 2 is set alongside the two kept bits.
        entry[7] = (short) (2 | keptBits);
        int ctr1 = readStat(GLOBAL_goldCountIndex, 208);
        // The counter never drops below 0; a stored value of 0 or less is written back as 0.
        if (ctr1 <= 0) {
            setStat(208, 0);
        } else {
            setStat(208, ctr1 - 1);
        }
        writeRecord(GLOBAL_goldCountIndex);
    }

    /**
     * Starts a bonus game: counts it, sets the return timer and swaps the player sprite to the
     * looping bonus image.
     */
    private static void startBonusGame() {
        GAME_bonusGameCount++;
        GAME_bonusGameTotal++;
        showHint(9);
        increment(9);
        refreshAllSlots();
        restoreSettings();
        GAME_bonusGameActive = true;
        // The duration is column 2 of bonus table row 5 at the current bonus tier, multiplied by
        // 1000.
        GAME_returnTimer = GAME_bonusTable[5][GAME_bonusTier[5]][2] * 1000;
        // A player in state 2 is put back into state 0 before the sprite changes.
        if (player.state == 2) {
            player.setState(0);
        }
        player.sprite.setImage(GAME_meteorsImage[49]);
        player.params[1] = 0;
        player.sprite.loopMode = 1;
        player.sprite.playAnimation(player.params[1], -1);
    }

    /**
     * Ends the bonus game and restores the tier sprite; a forced stop skips the hint and leaves
     * GAME_returnTimer as it was.
     */
    private static void stopBonusGame(boolean forced) {
        if (!forced) {
            showHint(19);
            increment(19);
            GAME_returnTimer = 0;
        }
        GAME_bonusGameActive = false;
        player.sprite.setImage(GAME_meteorsImage[40 + GAME_tier]);
        player.params[1] = 0;
        player.sprite.loopMode = 0;
        player.sprite.playAnimation(player.params[1], -1);
        // Rumble strength is rederived from the remaining rumble timer at one tenth of its value.
        GAME_rumbleStrength = GAME_rumbleTimer / 10;
    }

    /**
     * Each call adds exactly one to both the session action count and the lifetime action total.
     */
    private static void progressAction(int amount) {
        GAME_actionCount++;
        GAME_actionTotal++;
    }

    /**
     * Starts a camera move at the player, lifted 100 units up; its start and max points are equal,
     * so it begins at rest.
     */
    private static void GAME_setHitCamera(int rank) {
        GAME_cameraStartX = GAME_cameraMaxX = player.x;
        GAME_cameraStartY = GAME_cameraMaxY = player.y - 100;
        // The duration is GAME_settings[86][0] multiplied by 1000, and the rank is kept in
        // GAME_cameraPeakTime.
        GAME_cameraMaxTime = GAME_settings[86][0] * 1000;
        GAME_cameraState = 0;
        GAME_cameraPeakTime = rank;
    }

    // Linear interpolation over a table of {x, y} points, clamped to the last point.
    private static int interpolate(int value, int[][] values, int inverse) {
        int max = values[values.length - 1][0];
        // Inputs above the last point are clamped to it, which sends them to the branch that
        // returns the last y.
        int input = value = Math.min(max, value);
        int result;
        if (value >= values[values.length - 1][0]) {
            result = values[values.length - 1][1];
        } else {
            int j = 0;
            // Walks forward to the segment whose start x is the last one not above the input.
            while (j < values.length - 1) {
                if (input >= values[j + 1][0]) {
                    j++;
                } else {
                    break;
                }
            }
            int yDiff = values[j + 1][0] - values[j][0];
            int xDiff = values[j + 1][1] - values[j][1];
            int xShift = input - values[j][0];
            // Integer division truncates; with points {0,0}, {10,100}, {20,150} and input 15, the
            // segment is j = 1 and the result is 100 + 5 * 50 / 10 = 125.
            result = values[j][1] + ((xShift * xDiff) / yDiff);
        }
        return result;
    }

    /**
     * Formats the level score and best level score once, with a non-breaking space as separator,
     * and writes them into every visible counter screen.
     */
    private static void GAME_repaintRankValues() {
        String bonusScoreString = RenderUtil.formatNumber(GAME_decode(GAME_levelScores), fontSize, "\u00a0");
        String levelScoreString = RenderUtil.formatNumber(GAME_decode(GAME_bestLevelScore), fontSize, "\u00a0");
        // Each visible screen keeps the two values at its own pair of slot indexes, for example 4
        // and 5 on screen 55 or 6 and 7 on screen 28.
        if (GAME_visibleCounters[13]) {
            instantReplace(55, 4, "" + bonusScoreString, false);
            instantReplace(55, 5, "" + levelScoreString, false);
        }
        if (GAME_visibleCounters[29]) {
            instantReplace(28, 6, "" + bonusScoreString, false);
            instantReplace(28, 7, "" + levelScoreString, false);
        }
        if (GAME_visibleCounters[36]) {
            instantReplace(33, 6, "" + bonusScoreString, false);
            instantReplace(33, 7, "" + levelScoreString, false);
        }
        if (GAME_visibleCounters[37]) {
            instantReplace(37, 6, "" + bonusScoreString, false);
            instantReplace(37, 7, "" + levelScoreString, false);
        }
        if (GAME_visibleCounters[40]) {
            instantReplace(39, 5, "" + bonusScoreString, false);
            instantReplace(39, 6, "" + levelScoreString, false);
        }
        if (GAME_visibleCounters[42]) {
            instantReplace(40, 6, "" + bonusScoreString, false);
            instantReplace(40, 7, "" + levelScoreString, false);
        }
    }

    /**
     * Loads a background image from the "/I" resource; ids 1 to 3 go to GAME_bgImages[number - 1],
     * id 4 goes to GAME_bgImage1, and other ids read nothing.
     */
    private static void loadBackgroundResource(int number) {
        try {
            RenderUtil.openResource("/I");
            if (number == 1 || number == 2 || number == 3) {
                byte[] byteData = RenderUtil.readResource(number);
                HelperBox[] helperBoxArr = GAME_bgImages;
                int val = byteData.length;
                helperBoxArr[number - 1] = HelperBox.createHelperBox(byteData, 0, val);
            }
            if (number == 4) {
                byte[] byteData = RenderUtil.readResource(number);
                int val = byteData.length;
                GAME_bgImage1 = HelperBox.createHelperBox(byteData, 0, val);
            }
            RenderUtil.closeResource();
        } catch (Exception ignored) {
        }
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Requests the given screen with value 0 and no message.
     */
    private static void setStatus(int i, int j) {
        setLastResult(i, 0, null);
    }

    /**
     * Calls resetState(1) first, then stores the next screen id, value and message.
     */
    private static void setLastResult(int result, int value, String message) {
        resetState(1);
        GAME_nextScreen = result;
        GAME_nextScreenValue = value;
        GAME_nextScreenMessage = message;
    }
}
