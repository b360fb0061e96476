/*
 * After the run, through the running MIDlet with game.jad's properties: a crash brings the
 * continue offer, whose button takes its price in cash and closes it, and, short of cash, asks
 * to go to the shop, whose Yes opens the purchase screen; declined, it leads to the results,
 * whose totals include the run; a mission done in the run raises the tier on the tally after
 * it; a token countdown of the relics screen that ends with a frame fires; the daily token
 * lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AfterRunTest {

    private static final Object[] NONE = new Object[0];

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("jad", "game.jad");
        GameHarness.launch();
        GameHarness.waitForState(15);
    }

    /** An obstacle in the player's lane; waits for the continue offer. */
    private static void crash(Actor p) throws Exception {
        RunTest.place(p, 12, 5);
        GameHarness.waitForShown(28);
        Thread.sleep(200);
    }

    @Test
    public void continuingTakesItsPriceAndShortOfCashOffersTheShop() throws Exception {
        Actor p = RunTest.startRun();
        int[][] prices = (int[][]) GameHarness.field("continuePrices");
        GameHarness.setDecoded("cashAmount", prices[0][0]);
        crash(p);
        assertEquals("" + prices[0][0], GameHarness.text(20, 2));
        GameHarness.tapButton(20, 2, 0, 0); // the price: continue
        assertEquals(0, GameHarness.saved(10));
        assertTrue("the offer is closed", !GameHarness.shown(28));
        final int at = RunTest.total();
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return RunTest.total() > at + 2048; // past the obstacle
            }
        }, 8000);
        crash(p);
        assertEquals("the next continue costs more", "" + prices[1][0], GameHarness.text(20, 2));
        GameHarness.tapButton(20, 2, 0, 0);
        assertTrue("asked to go to the shop", GameHarness.shown(2));
        GameHarness.tapButton(5, 2, 0, 0); // "Yes"
        GameHarness.waitForShown(15);
        GameHarness.tapButton(57, 8, 0, 0); // "Back"
    }

    @Test
    public void decliningShowsResultsWhoseTotalsIncludeTheRun() throws Exception {
        int runs = GameHarness.intField("totalRuns");
        GameHarness.setDecoded("bestRunScore", 0);
        Actor p = RunTest.startRun();
        GameHarness.setDecoded("score", 12345);
        GameHarness.setDecoded("coins", 77);
        crash(p);
        // Letting the countdown run out declines the offer.
        GameHarness.waitForState(10);
        int score = GameHarness.decoded("score");
        assertEquals(runs + 1, GameHarness.intField("totalRuns"));
        assertEquals(score, GameHarness.decoded("bestRunScore"));
        assertEquals(score, GameHarness.saved(12));
        assertEquals(GameHarness.call("getLocalized", new Object[] {Integer.valueOf(score)}), GameHarness.text(21, 3));
        assertEquals("77", GameHarness.text(21, 10));
    }

    /** One tier point short, a mission done in a run raises the tier on the tally after it. */
    @Test
    public void aMissionDoneInARunRaisesTheTierOnTheTally() throws Exception {
        int next = ((int[][]) GameHarness.field("tierTable"))[1][0];
        GameHarness.setField("tierTotal", Integer.valueOf(next - 1));
        GameHarness.setField("tierTotalStart", Integer.valueOf(next - 1));
        Actor p = RunTest.startRun();
        // Mission 2: collect two power-ups.
        for (int i = 0; i < 2; i++) {
            RunTest.place(p, 5, 0);
            Thread.sleep(1500);
        }
        assertEquals(Boolean.TRUE, GameHarness.call("isMissionDone", new Object[] {Integer.valueOf(2)}));
        crash(p);
        GameHarness.waitForState(19);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return "x2".equals(GameHarness.text(23, 37));
            }
        }, 10000);
        GameHarness.waitForState(10);
        assertEquals(2, GameHarness.decoded("tierMultiplier"));
    }

    /** In frames of 50 ms the first token's 1300 ms countdown runs out on exactly 0, and fires. */
    @Test
    public void aTokenCountdownEndingOnAFrameFiresItsSound() throws Exception {
        Object[] update = {Integer.valueOf(2), Integer.valueOf(0)};
        synchronized (GameMIDlet.game) {
            Object tokens = GameHarness.field("collectedTokens");
            GameHarness.setField("collectedTokens", Integer.valueOf(1));
            GameHarness.call("updateTokenRevealScreen", new Object[] {Integer.valueOf(0), Integer.valueOf(0)});
            GameHarness.setField("queuedSoundId", Integer.valueOf(-1));
            RenderUtil.frameDelta = 50;
            for (int i = 0; i < 26; i++) {
                GameHarness.call("updateTokenRevealScreen", update);
            }
            assertEquals(4, GameHarness.intField("queuedSoundId"));
            GameHarness.setField("collectedTokens", tokens);
        }
    }

    @Test
    public void aThirdTokenStartsTheLockAndAFourthIsNotCounted() throws Exception {
        RunTest.startRun();
        GameHarness.setField("collectedTokens", Integer.valueOf(0));
        GameHarness.setDecoded("cashAmount", 0);
        long before = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            GameHarness.call("advanceStage", NONE);
        }
        int bonus = GameHarness.decoded("cashAmount");
        assertTrue(bonus > 0);
        assertEquals(3, GameHarness.intField("collectedTokens"));
        int startSlot = GameHarness.intField("trialStartOffset");
        long start = ((Long) GameHarness.call("readLongField", new Object[] {Integer.valueOf(0), Integer.valueOf(startSlot)})).longValue();
        assertTrue(start >= before);
        GameHarness.call("advanceStage", NONE);
        assertEquals(3, GameHarness.intField("collectedTokens"));
        assertEquals(bonus, GameHarness.decoded("cashAmount"));
    }
}
