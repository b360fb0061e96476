import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The statistics across a restart: a first start, in a JVM of its own, plays a run with one jump
 * and one crash to its end; the MIDlet started again on the same record store (files under one
 * user.home) counts both on the Stats screen, and no pickup.
 */
public class StatisticsTest {

    /** The first start: a run that jumps once, crashes and ends at the hub. */
    public static void main(String[] args) throws Exception {
        int code = 1;
        try {
            GameHarness.launch();
            GameHarness.waitForState(15);
            final Actor p = RunTest.startRun();
            RunTest.key(-1); // up: jump
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return p.state == 1;
                }
            }, 5000);
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return p.state == 0;
                }
            }, 5000);
            RunTest.place(p, 12, 5);
            // The continue offer's countdown runs out and the run ends.
            GameHarness.waitForState(10);
            code = 0;
        } finally {
            System.exit(code);
        }
    }

    @Test
    public void aRunsJumpAndCrashAreCountedInTheStatsAndKeptAcrossARestart() throws Exception {
        GameHarness.firstStart("StatisticsTest");
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 9, 0, 0); // "Missions"
        GameHarness.waitForState(21);
        GameHarness.tapButton(39, 10, 0, 0); // "Stats" tab
        GameHarness.waitForState(11);
        Thread.sleep(300);
        Object one = GameHarness.call("getLocalized", new Object[] {Integer.valueOf(1)});
        assertEquals("jumps", one, GameHarness.text(29, 37));
        assertEquals("crashes", one, GameHarness.text(29, 41));
        assertEquals("pickups", GameHarness.call("getLocalized", new Object[] {Integer.valueOf(0)}), GameHarness.text(29, 47));
    }
}
