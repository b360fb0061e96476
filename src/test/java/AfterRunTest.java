/*
 * After the run: the continue offer, the results of a declined offer and the daily token lock,
 * driven through the running MIDlet between its frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AfterRunTest {

    private static final Object[] NONE = new Object[0];

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.call("changeState", new Object[] {Integer.valueOf(10)});
        GameHarness.waitForState(10);
        synchronized (GameMIDlet.game) {
            Actor.clearAllLayers();
            RenderBase[] sprites = (RenderBase[]) GameHarness.field("sprites");
            GameHarness.setField("animator", new Animator(sprites[46], 0, 0));
            GameHarness.setField("player", Actor.createPlayerActor(0, 0, 0, 40, 0, 0, 0, true));
        }
        // The hub screen would hold the frame's events as the run's HUD does not.
        GameHarness.call("activateSlotWithIndex", new Object[] {Integer.valueOf(25), Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0)});
    }

    @Test
    public void continuingTakesItsCostAndResumes() throws Exception {
        int cash = ((int[][]) GameHarness.field("tuning"))[98][0]; // the starting cash
        GameHarness.setDecoded("cashAmount", cash);
        GameHarness.call("GLOBAL_updateScore", NONE);
        assertTrue("the continue offer is shown", GameHarness.shown(28));
        int[][] prices = (int[][]) GameHarness.field("rewardTable");
        int price = prices[0][0];
        assertTrue(price > 0);
        Thread.sleep(200);
        String[][] texts = (String[][]) GameHarness.field("cellText");
        assertEquals("" + price, texts[20][2]);
        // The continue button, cell 2 of screen 20.
        GameHarness.call("handleScreenEvent", new Object[] {Integer.valueOf(20), Integer.valueOf(5), Integer.valueOf(2)});
        assertEquals(cash - price, GameHarness.decoded("cashAmount"));
        assertEquals(prices[1][0], ((Integer) GameHarness.call("lookupScore", NONE)).intValue());
        assertEquals(cash - price, ((Integer) GameHarness.call("decodeField", new Object[] {
                GameHarness.call("readIntField", new Object[] {Integer.valueOf(0), Integer.valueOf(10)})})).intValue());
        assertTrue("the offer is closed", !GameHarness.shown(28));
        assertEquals("the run goes on", 10, GameHarness.state());
    }

    @Test
    public void decliningShowsResultsWhoseTotalsIncludeTheRun() throws Exception {
        int runs = GameHarness.intField("GAME_events");
        GameHarness.setDecoded("score", 12345);
        GameHarness.setDecoded("coins", 77);
        GameHarness.setDecoded("GAME_bestScore", 0);
        GameHarness.call("GLOBAL_updateScore", NONE);
        assertTrue(GameHarness.shown(28));
        // Letting the countdown run out declines the offer.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.state() != 10;
            }
        }, 10000);
        GameHarness.waitForState(10);
        assertEquals(runs + 1, GameHarness.intField("GAME_events"));
        assertEquals(12345, GameHarness.decoded("GAME_bestScore"));
        assertEquals(12345, ((Integer) GameHarness.call("decodeField", new Object[] {
                GameHarness.call("readIntField", new Object[] {Integer.valueOf(0), Integer.valueOf(12)})})).intValue());
        String[][] texts = (String[][]) GameHarness.field("cellText");
        assertEquals(GameHarness.call("getLocalized", new Object[] {Integer.valueOf(12345)}), texts[21][3]);
        assertEquals("77", texts[21][10]);
    }

    @Test
    public void aThirdTokenStartsTheLockAndAFourthIsNotCounted() throws Exception {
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
