import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Saved progress across a restart: a first start, in a JVM of its own, switches sound and music
 * off in the options and quits; the MIDlet started again on the same record store (files under
 * one user.home) boots with both switches off.
 */
public class RestartTest {

    private static boolean[] flags() throws Exception {
        return (boolean[]) GameHarness.field("enabledFlags");
    }

    /** The first start: on a fresh store both switches are on; it switches them off and quits. */
    public static void main(String[] args) throws Exception {
        int code = 1;
        try {
            GameHarness.launch();
            GameHarness.waitForState(15);
            if (flags()[0] && flags()[1]) {
                GameHarness.openOptions(true);
                GameHarness.tapButton(65, 7, 0, 0);
                GameHarness.tapButton(65, 5, 0, 0);
                GameHarness.call("changeState", new Object[] {Integer.valueOf(15)});
                GameHarness.waitForState(15);
                GameHarness.quit();
                code = flags()[0] || flags()[1] ? 2 : 0;
            }
        } finally {
            System.exit(code);
        }
    }

    @Test
    public void soundAndMusicSwitchedOffStayOffAfterARestart() throws Exception {
        GameHarness.firstStart("RestartTest");
        GameHarness.launch();
        GameHarness.waitForState(15);
        assertFalse("sound", flags()[0]);
        assertFalse("music", flags()[1]);
    }
}
