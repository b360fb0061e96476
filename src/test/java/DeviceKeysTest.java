/*
 * The device's keys through the running MIDlet: back (the left soft key, or clear) leaves a
 * screen for the one before it and asks once to quit on the main menu; the right soft key pauses
 * a run and resumes it with the countdown and the HUD.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceKeysTest {

    @BeforeClass
    public static void launch() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
    }

    @Test
    public void backLeavesHelpAndCreditsAndOptionsAndAsksToQuitOnce() throws Exception {
        GameHarness.call("changeState", new Object[] {Integer.valueOf(15)});
        GameHarness.waitForState(15);
        Thread.sleep(300);
        GameHarness.openOptions(false);
        GameHarness.tapButton(50, 8, 0, 0); // "Help & credits"
        GameHarness.waitForState(33);
        RunTest.key(-6);
        GameHarness.waitForState(24);
        RunTest.key(-8);
        GameHarness.waitForState(15);
        Thread.sleep(300);
        RunTest.key(-6);
        RunTest.key(-6);
        Thread.sleep(300);
        assertTrue(GameHarness.shown(2));
        assertEquals("one quit dialog", 1, GameHarness.intField("queuedMessages"));
        GameHarness.tapButton(5, 3, 0, 0); // "No"
        assertFalse(GameHarness.shown(2));
        assertEquals(15, GameHarness.state());
    }

    @Test
    public void theRightSoftKeyPausesARunAndResumesItWithTheHud() throws Exception {
        RunTest.startRun();
        RunTest.key(-7);
        assertTrue(GameHarness.shown(20));
        assertFalse(GameHarness.shown(34));
        Thread.sleep(300);
        final int paused = RunTest.total();
        Thread.sleep(500);
        assertEquals(paused, RunTest.total());
        RunTest.key(-7);
        assertTrue("the HUD comes back with the countdown", GameHarness.shown(34));
        assertEquals(1, GameHarness.intField("pauseStage"));
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return !GameHarness.shown(20) && RunTest.total() > paused;
            }
        }, 8000);
        assertTrue(GameHarness.shown(34));
    }
}
