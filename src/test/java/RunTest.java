/*
 * The run through the running MIDlet: it starts and travels, steers one lane, jumps, slides and
 * boosts, collects a coin, crashes into its end, and is paused from the HUD, then resumed or left
 * from the pause menu; the offers before a run, and the hub's play again; a run after one that
 * ended on a branch, and a message shown in the run; coins in a row make a combo, and the Mount,
 * the Ankh and the Gold Rush end after their time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunTest {

    @BeforeClass
    public static void launch() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
    }

    /**
     * Reads the run's distance counter by reflection. Tests compare two readings to tell whether
     * the run is moving, which a pause must stop.
     */
    static int total() throws Exception {
        return ((Integer) GameHarness.field("totalDistance")).intValue();
    }

    /** Starts a fresh run outside the tutorial, its grace over, with the player running, and empties the road. */
    static Actor startRun() throws Exception {
        // The previous run's player is kept so the wait below can tell the new run's Actor from
        // the old one; otherwise the condition could pass at once on the run just left.
        final Object old = GameHarness.field("player");
        GameHarness.call("changeState", new Object[] {Integer.valueOf(4)});
        GameHarness.waitForState(4);
        // Waits up to 20 seconds for a new player in state 0, the state the jump and slide tests
        // return to, and for the distance to have started growing.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                Actor p = (Actor) GameHarness.field("player");
                return p != null && p != old && p.state == 0 && total() > 0;
            }
        }, 20000);
        // Holding the game's monitor keeps these writes from interleaving with code that
        // synchronizes on the same object. With the tutorial and grace time off and the road
        // emptied, only objects a test places can reach the player.
        synchronized (GameMIDlet.game) {
            GameConfig.tutorialMode = false;
            GameConfig.graceTime = 0;
            emptyRoad();
        }
        return (Actor) GameHarness.field("player");
    }

    /** Takes every object off the three roads. */
    static void emptyRoad() {
        synchronized (GameMIDlet.game) {
            for (int r = 0; r < 3; r++) {
                int[] cells = GameConfig.renderers[r].cellData;
                for (int i = 0; i < cells.length; i++) {
                    // The top four bits of a cell give its kind, and kind 1 marks an object
                    // reference, as place writes it: (1 << 28 | 99) >> 28 & 15 is 1. Only those
                    // cells are cleared; cells of other kinds are kept.
                    if ((cells[i] >> 28 & 15) == 1) {
                        cells[i] = 0;
                    }
                }
            }
        }
    }

    /** Puts an object of type and model in the player's lane, a few rows ahead. */
    static void place(Actor p, int type, int model) {
        synchronized (GameMIDlet.game) {
            // The renderer of the ring the player is on is used, so a placed object also lands on
            // a branch.
            Renderer r = GameConfig.renderers[p.ringIndex];
            // The row three ahead of the player's column, wrapped by columnCount; with 12 columns,
            // column 10 gives row 1.
            int row = (p.column + 3) % GameConfig.columnCount;
            // Command slot 99 is reused on every call, so a second placement replaces the first
            // one's command. The x value offsetX - halfRoadWidth lines the object up with the
            // player.
            r.commands[99] = new int[] {type, model, 1, 0, 0, p.offsetX - GameConfig.halfRoadWidth, 0, 0, 0};
            // The last cell of that row's segment gets kind 1 in its top four bits and command
            // index 99 in its low bits, the form emptyRoad clears.
            r.cellData[row * GameConfig.cellsPerSegment + GameConfig.cellsPerSegment - 1] = 1 << 28 | 99;
        }
    }

    /**
     * A press followed by a release, as a device sends them. In these tests -1 jumps, -2 slides,
     * and -4 and -3 move one lane up or down in index.
     */
    static void key(int code) throws Exception {
        GameHarness.call("keyPressed", new Object[] {Integer.valueOf(code)});
        GameHarness.call("keyReleased", new Object[] {Integer.valueOf(code)});
    }

    /** The player's height above the road. */
    static int height(Actor p) throws Exception {
        // verticalOffset is not reachable directly, so it is read by reflection. 0 means on the
        // road, which the landing check relies on.
        Field f = Actor.class.getDeclaredField("verticalOffset");
        f.setAccessible(true);
        return f.getInt(p);
    }

    /**
     * Returns the first entry of one row of the game's tuning table. Rows 58 and 60 serve as the
     * offer prices, 59 as the coin value bonus and 11 as the full boost meter.
     */
    static int tuning(int row) throws Exception {
        return ((int[][]) GameHarness.field("tuning"))[row][0];
    }

    /** Starts a run after the tutorial with both balances just covering the offers' prices. */
    static void startRunWithOffers() throws Exception {
        // Both balances are set to exactly the two prices, so taking both offers must leave each
        // at zero.
        GameHarness.setDecoded("scoreCurrent", tuning(58));
        GameHarness.setDecoded("cashAmount", tuning(60));
        // The first mission, the tutorial, is done.
        GameHarness.call("storeIntField", new Object[] {Integer.valueOf(35), Integer.valueOf(2)});
        startRun();
        // Slots 38 and 39 are the two offers; they must be showing once the run has started.
        assertTrue(GameHarness.shown(38) && GameHarness.shown(39));
    }

    @Test
    public void aRunStartsAndTheDistanceGrows() throws Exception {
        startRun();
        int before = total();
        Thread.sleep(1000);
        assertEquals(4, GameHarness.state());
        assertTrue(total() > before);
        assertTrue("the fog starts before the farthest row", GameConfig.fogStartDepth < 4096);
    }

    @Test
    public void theRightKeyMovesThePlayerOneLane() throws Exception {
        final Actor p = startRun();
        // params[3] is the current lane, and the move is done when params[4] also reaches the
        // target. Lanes 0 and 1 step up and lane 2 steps down, so the target stays within lanes 0
        // to 2.
        final int lane = p.params[3];
        key(lane < 2 ? -4 : -3);
        final int target = lane < 2 ? lane + 1 : lane - 1;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return p.params[3] == target && p.params[4] == target;
            }
        }, 5000);
        // Lane 1 is the centre at offsetX 0 and lanes are 200 apart; target 2 gives 200 and target
        // 0 gives -200.
        assertEquals((target - 1) * 200, p.offsetX);
    }

    @Test
    public void aCoinAddsToTheScore() throws Exception {
        Actor p = startRun();
        // The score is stored encoded and read through decoded.
        final int before = GameHarness.decoded("score");
        // Type 4, model 0 is the coin object these tests place.
        place(p, 4, 0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.decoded("score") > before;
            }
        }, 10000);
    }

    /** Waits for the run's first coin. */
    static void waitForCoins() throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.decoded("coins") > 0;
            }
        }, 10000);
    }

    @Test
    public void aRunsCoinsAreBankedAndTheNextRunStartsFromZero() throws Exception {
        Actor p = startRun();
        place(p, 4, 0);
        waitForCoins(); // a coin in a run left for a new one
        // Starting a new run leaves the first one, whose coin must not carry over.
        p = startRun();
        assertEquals(GameHarness.call("getLocalized", new Object[] {Integer.valueOf(0)}),
                GameHarness.text(16, 6)); // the HUD's coins
        // Saved field 15 is reset to an encoded 0, so after the crash it holds only this run's
        // coins.
        GameHarness.call("storeIntField", new Object[] {Integer.valueOf(15), GameHarness.call("encodeField", new Object[] {Integer.valueOf(0)})});
        int balance = GameHarness.decoded("scoreCurrent");
        place(p, 4, 0);
        waitForCoins();
        // Type 12, model 5 is the obstacle the crash tests use to end a run.
        place(p, 12, 5);
        GameHarness.waitForState(10); // the continue offer declined by its countdown
        int coins = GameHarness.decoded("coins");
        // The run's coins are added to the balance held before it and saved in field 15.
        assertEquals(balance + coins, GameHarness.decoded("scoreCurrent"));
        assertEquals(coins, GameHarness.saved(15));
    }

    /** Waits until the field holds the value. */
    static void waitFor(final String field, final int value) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.intField(field) == value;
            }
        }, 10000);
    }

    @Test
    public void coinsInARowRaiseTheComboUntilItsTimeRunsOut() throws Exception {
        Actor p = startRun();
        place(p, 4, 0);
        // Each coin taken in quick succession raises coinCombo by one, and bestCombo keeps the
        // highest value reached.
        waitFor("coinCombo", 1);
        place(p, 4, 0);
        waitFor("coinCombo", 2);
        assertTrue(GameHarness.intField("bestCombo") >= 2);
        // With no more coins the combo times out back to 0.
        waitFor("coinCombo", 0);
    }

    @Test
    public void theMountEndsWhenItsTimeRunsOut() throws Exception {
        Actor p = startRun();
        // itemLevels[5] is set to 0 so the Mount pickup works. It is restored once bonus mode has
        // begun, so later tests see the owned level.
        int[] levels = (int[]) GameHarness.field("itemLevels");
        int owned = levels[5];
        levels[5] = 0; // the Mount upgrade bought
        place(p, 11, 0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameConfig.bonusMode;
            }
        }, 10000);
        levels[5] = owned;
        // bonusGameTimer counts milliseconds, so 500 leaves half a second before bonus mode ends.
        GameHarness.setField("bonusGameTimer", Integer.valueOf(500)); // its last half second
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !GameConfig.bonusMode;
            }
        }, 5000);
    }

    /** Waits until the power-up timer is above 0. */
    static void waitForTaken(final String timer) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.intField(timer) > 0;
            }
        }, 10000);
    }

    /** The coins that the Gold Rush changed on the main road. */
    static int changedCoins() {
        int n = 0;
        int[][] commands = GameConfig.renderers[0].commands;
        // The command list ends at its first null entry, and a type below -2 marks a coin the Gold
        // Rush has changed. Only the main road, renderer 0, is counted.
        for (int i = 0; i < commands.length && commands[i] != null; i++) {
            n += commands[i][0] < -2 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theAnkhAndTheGoldRushEndWhenTheirTimeRunsOutOrTheRunEnds() throws Exception {
        Actor p = startRun();
        int[] levels = (int[]) GameHarness.field("itemLevels");
        // A copy of the levels is kept so the owned upgrades can be restored at the end.
        int[] owned = (int[]) levels.clone();
        levels[0] = levels[2] = 0; // both upgrades bought
        // Pickup type 5 starts firstPowerUpTimer and type 6 starts secondPowerUpTimer.
        place(p, 5, 0);
        waitForTaken("firstPowerUpTimer");
        place(p, 6, 0);
        waitForTaken("secondPowerUpTimer");
        assertTrue(changedCoins() > 0);
        GameHarness.setField("firstPowerUpTimer", Integer.valueOf(500)); // their last half second
        GameHarness.setField("secondPowerUpTimer", Integer.valueOf(500));
        waitFor("firstPowerUpTimer", 0);
        waitFor("secondPowerUpTimer", 0);
        // Once both timers reach 0, no changed coins may remain on the main road.
        assertEquals(0, changedCoins());
        // The first power-up is taken again so the next check shows that a new run resets its
        // timer to 0.
        place(p, 5, 0);
        waitForTaken("firstPowerUpTimer");
        startRun();
        System.arraycopy(owned, 0, levels, 0, owned.length);
        assertEquals(0, GameHarness.intField("firstPowerUpTimer"));
    }

    @Test
    public void aCrashEndsTheRun() throws Exception {
        Actor p = startRun();
        place(p, 12, 5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.state() != 4;
            }
        }, 15000);
    }

    /** The HUD's II pauses; the pause menu's Resume goes on with the run, its Main menu leaves it. */
    @Test
    public void thePauseMenuResumesTheRunOrLeavesIt() throws Exception {
        Actor p = startRun();
        // Button 13 of layout 16 is the HUD's pause; slot 20 is the pause menu.
        GameHarness.tapButton(16, 13, 0, 0); // "II"
        assertTrue(GameHarness.shown(20));
        final int paused = total();
        // 700 ms with no change in distance shows the run is frozen.
        Thread.sleep(700);
        assertEquals(paused, total());
        GameHarness.tapButton(17, 2, 0, 0); // "Resume": 3, 2, 1
        // The resume countdown runs before the distance grows again, hence the 8-second wait.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return total() > paused;
            }
        }, 8000);
        // The same Actor means the run went on and was not restarted.
        assertSame(p, GameHarness.field("player"));
        GameHarness.tapButton(16, 13, 0, 0);
        GameHarness.tapButton(17, 6, 0, 0); // "Main menu"
        // The leave must be confirmed before the main menu, state 15, is reached.
        GameHarness.tapButton(5, 2, 0, 0); // "Yes"
        GameHarness.waitForState(15);
    }

    @Test
    public void aSwipeUpJumpsAndThePlayerLands() throws Exception {
        final Actor p = startRun();
        // A swipe from y 600 up to y 400 in four 50-pixel steps, 50 ms apart.
        GameMIDlet.game.pointerPressed(240, 600);
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(50);
            GameMIDlet.game.pointerDragged(240, 600 - 50 * i);
        }
        GameMIDlet.game.pointerReleased(240, 400);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // State 1 with a positive height means airborne; the second wait needs state 0 at
                // height 0, back on the road.
                return p.state == 1 && height(p) > 0;
            }
        }, 5000);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return p.state == 0 && height(p) == 0;
            }
        }, 5000);
    }

    @Test
    public void theDownKeySlidesUntilThePlayerRunsAgain() throws Exception {
        final Actor p = startRun();
        // The down key puts the player in state 2; the slide ends on its own back in state 0.
        key(-2);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return p.state == 2;
            }
        }, 5000);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return p.state == 0;
            }
        }, 5000);
    }

    @Test
    public void theBoostButtonRaisesTheMultiplierUntilTheMeterIsDrained() throws Exception {
        final Actor p = startRun();
        final Object[] none = new Object[0];
        // The multiplier before the boost is kept for comparison at both ends.
        int multiplier = ((Integer) GameHarness.call("getRunMultiplier", none)).intValue();
        // The meter filled by coins.
        GameHarness.setDecoded("encodedBoostMeter", tuning(11));
        GameHarness.tapButton(16, 14, 0, 0);
        assertTrue(GameConfig.boostActive);
        assertTrue(((Integer) GameHarness.call("getRunMultiplier", none)).intValue() > multiplier);
        // The meter's last eighth of a second.
        GameHarness.setDecoded("encodedBoostMeter", tuning(13) / 8);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !GameConfig.boostActive;
            }
        }, 5000);
        // Draining the meter ends only the boost; the player keeps running.
        assertEquals(0, p.state);
        assertEquals(multiplier, ((Integer) GameHarness.call("getRunMultiplier", none)).intValue());
    }

    @Test
    public void preRunOffersTakenCostTheirPricesAndGiveTheirEffects() throws Exception {
        startRunWithOffers();
        // Both slots' states must reach 0 before their buttons are tapped.
        final int[] slide = (int[]) GameHarness.field("slotStates");
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return slide[38] == 0 && slide[39] == 0;
            }
        }, 5000);
        int value = GameHarness.decoded("encodedCoinValue");
        GameHarness.tapButton(14, 1, 0, 0);
        GameHarness.tapButton(15, 1, 0, 0);
        assertEquals(0, GameHarness.decoded("scoreCurrent"));
        // The coin offer raises the coin value by tuning(59), and the head start fills the boost
        // meter to tuning(11).
        assertEquals(value + tuning(59), GameHarness.decoded("encodedCoinValue"));
        assertEquals(0, GameHarness.decoded("cashAmount"));
        assertEquals(tuning(11), GameHarness.decoded("encodedBoostMeter"));
    }

    @Test
    public void preRunOffersLeftToRunOutCostNothing() throws Exception {
        startRunWithOffers();
        int value = GameHarness.decoded("encodedCoinValue");
        // Their countdowns at their end.
        GameHarness.setField("coinValueOfferCountdown", Integer.valueOf(1));
        GameHarness.setField("headStartOfferCountdown", Integer.valueOf(1));
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return !GameHarness.shown(38) && !GameHarness.shown(39);
            }
        }, 5000);
        // Declined offers leave both balances and the coin value unchanged and the meter empty.
        assertEquals(tuning(58), GameHarness.decoded("scoreCurrent"));
        assertEquals(tuning(60), GameHarness.decoded("cashAmount"));
        assertEquals(value, GameHarness.decoded("encodedCoinValue"));
        assertEquals(0, GameHarness.decoded("encodedBoostMeter"));
        // The balances are cleared so they don't carry into tests that follow.
        GameHarness.setDecoded("scoreCurrent", 0);
        GameHarness.setDecoded("cashAmount", 0);
    }

    @Test
    public void aRunAfterOneThatEndedOnABranchStartsOnTheMainRoad() throws Exception {
        final Actor p = startRun();
        // Moving off centre makes the player take the first fork onto a branch.
        key(-4);
        // Off centre, the player takes the first fork onto a branch.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // The road is emptied on every poll so no obstacle ends the run before the fork,
                // which can take up to 30 seconds.
                emptyRoad();
                return p.ringIndex != 0;
            }
        }, 30000);
        Actor next = startRun();
        // The new run starts on ring 0, with renderer 0 active and every renderer's offset back at
        // 0.
        assertEquals(0, next.ringIndex);
        assertEquals(0, GameHarness.intField("activeRenderer"));
        for (int r = 0; r < 3; r++) {
            assertEquals(0, GameConfig.renderers[r].offset);
        }
    }

    @Test
    public void aMessageQueuedInTheRunIsShownAndTheRunGoesOnAfterIt() throws Exception {
        Actor p = startRun();
        // The boost meter one coin short of full, its hint not shown yet.
        GameHarness.setField("targetHintPending", Boolean.TRUE);
        GameHarness.setDecoded("encodedBoostMeter", tuning(11) - 1);
        place(p, 4, 0);
        GameHarness.waitForShown(21);
        // The popup's title line holds the title, string 7.
        assertEquals(GameHarness.call("getStringAt", new Object[] {Integer.valueOf(7), Integer.valueOf(0)}),
                GameHarness.text(11, 2));
        // A tap closes it once its 500 ms lock is over.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // slotData[21][3] is the popup's lock; a tap is only made once it is 0 or less.
                return ((int[][]) GameHarness.field("slotData"))[21][3] <= 0;
            }
        }, 5000);
        final int at = total();
        // A tap in the middle of the screen closes the popup. The run must then both hide it and
        // move on.
        GameHarness.tap(240, 400);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return !GameHarness.shown(21) && total() > at;
            }
        }, 5000);
    }

    @Test
    public void theHubsPlayAgainStartsANewRun() throws Exception {
        Object old = GameHarness.field("player");
        // State 10 is where a run ends, reached here directly; the test then taps its play-again
        // button.
        GameHarness.call("changeState", new Object[] {Integer.valueOf(10)});
        GameHarness.waitForState(10);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // The tap is made only once entry 10 of button 15 in layout 21 reads 1.
                return ((short[][][]) GameHarness.field("layoutData"))[21][15][10] == 1;
            }
        }, 5000);
        GameHarness.tapButton(21, 15, 0, 0);
        GameHarness.waitForState(4);
        // A different player object shows that a new run began.
        assertTrue(GameHarness.field("player") != old);
    }
}
