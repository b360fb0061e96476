/*
 * Test helper: starts the real MIDlet in MicroEmulator inside the test JVM (headless, record store
 * in memory, 480x800 device) and lets a test wait on the running game and act on it as a user.
 */
import java.lang.reflect.Field;

import org.microemu.app.Headless;

final class GameHarness {

    private GameHarness() {
    }

    /** Starts the MIDlet and waits until its canvas exists. */
    static GameConfig launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "480", "800", "GameMIDlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return GameMIDlet.game != null;
            }
        }, 20000);
        return GameMIDlet.game;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ms for the condition; fails with the game's error text if it never holds. */
    static void waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state() + ", error " + errorText());
            }
            Thread.sleep(20);
        }
    }

    static int state() throws Exception {
        return ((Integer) field("selectedIndex2")).intValue();
    }

    /** The error screen's text, or null while no error screen is shown. */
    static String errorText() throws Exception {
        return ((Boolean) field("paused2")).booleanValue() ? field("statusText") + " / " + field("lastError2") : null;
    }

    static Object field(String name) throws Exception {
        Field f = GameConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return state() == state && errorText() == null;
            }
        }, 20000);
    }
}
