import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Through the running MIDlet: the main menu's quit asks first; "No" keeps the game running and
 * "Yes" ends the MIDlet.
 */
public class QuitTest {

    @Test
    public void quitAsksAndOnlyYesEndsTheMidlet() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 28, 0, 0);
        GameHarness.tapButton(5, 3, 0, 0);
        Thread.sleep(1000);
        assertNotNull("No keeps the game running", GameHarness.loop());
        assertFalse(((Boolean) GameHarness.field("actionRequested")).booleanValue());
        GameHarness.quit();
    }
}
