/*
 * The first run's tutorial through the running MIDlet: each checkpoint passed after its prompt
 * moves it on a step; after the last step the tutorial mission is done and the next run is a
 * real one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {

    @Test
    public void checkpointsEndTheTutorialAndTheNextRunIsReal() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        Thread.sleep(300);
        GameHarness.tap(240, 232); // "Play"
        GameHarness.waitForState(4);
        assertTrue(GameConfig.tutorialMode);
        RunTest.key(-4); // off the centre, where a fork would stop the player
        long end = System.currentTimeMillis() + 60000;
        while (GameConfig.tutorialMode && System.currentTimeMillis() < end) {
            Thread.sleep(300);
            Actor p = (Actor) GameHarness.field("player");
            if (GameHarness.intField("tutorialDelay") == 0 && GameHarness.intField("tutorialAdvanceDelay") == 0 && p.state == 0) {
                RunTest.emptyRoad(); // so that no crash holds the player up
                final int count = GameHarness.intField("tutorialCheckpoints");
                RunTest.place(p, 23, 14); // a checkpoint in the player's lane
                try {
                    GameHarness.waitFor(new GameHarness.Condition() {
                        public boolean holds() throws Exception {
                            return GameHarness.intField("tutorialCheckpoints") > count;
                        }
                    }, 1500);
                } catch (AssertionError notYet) {
                    // placed again on the next pass
                }
            }
        }
        assertFalse(GameConfig.tutorialMode);
        assertEquals(3, GameHarness.intField("tutorialStep"));
        assertEquals(Boolean.TRUE, GameHarness.call("isMissionDone", new Object[] {Integer.valueOf(0)}));
        GameHarness.call("changeState", new Object[] {Integer.valueOf(4)});
        Thread.sleep(2000);
        assertFalse(GameConfig.tutorialMode);
    }
}
