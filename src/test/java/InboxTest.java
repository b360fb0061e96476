import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The inbox: a first start, in a JVM of its own, stores an unopened gift of 100 coins (what the
 * game's server would deliver), comes back to the main menu, where the inbox opens over it, and
 * taps the gift's Open twice, around the gift's message; the MIDlet started again on the same
 * record store shows no inbox and keeps the gift opened and paid once.
 */
public class InboxTest {

    /** The first start: exits with 0 when the gift paid 100 coins once. */
    public static void main(String[] args) throws Exception {
        int code = 1;
        try {
            GameHarness.launch();
            GameHarness.waitForState(15);
            GameHarness.setField("inboxMessages", new String[][] {{"0", "gift", "", "coins", "100", "Gift", ""}});
            GameHarness.call("saveMessages", new Object[0]);
            GameHarness.setDecoded("scoreCurrent", 0);
            GameHarness.call("changeState", new Object[] {Integer.valueOf(15)});
            GameHarness.waitForShown(10);
            GameHarness.tapButton(64, 2, 0, 0);
            GameHarness.tapButton(71, 2, 0, 0);
            GameHarness.tapButton(64, 2, 0, 0);
            code = GameHarness.decoded("scoreCurrent") == 100 && !GameHarness.shown(8) ? 0 : 2;
        } finally {
            System.exit(code);
        }
    }

    @Test
    public void anOpenedGiftPaysOnceAndStaysOpenedAfterARestart() throws Exception {
        GameHarness.firstStart("InboxTest");
        GameHarness.launch();
        GameHarness.waitForState(15);
        assertFalse("inbox shown", GameHarness.shown(10));
        assertEquals("1", ((String[][]) GameHarness.field("inboxMessages"))[0][0]);
        assertEquals(100, GameHarness.decoded("scoreCurrent"));
    }
}
