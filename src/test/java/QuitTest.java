import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Through the running MIDlet: the main menu's quit asks first; "No" keeps the game running and
 * "Yes" ends the MIDlet.
 */
public class QuitTest {

    private static Object loop() throws Exception {
        Field f = RenderUtil.class.getDeclaredField("loop");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void quitAsksAndOnlyYesEndsTheMidlet() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 28, 0, 0);
        GameHarness.tapButton(5, 3, 0, 0);
        Thread.sleep(1000);
        assertNotNull("No keeps the game running", loop());
        assertFalse(((Boolean) GameHarness.field("actionRequested")).booleanValue());
        GameHarness.tapButton(3, 28, 0, 0);
        GameHarness.tapButton(5, 2, 0, 0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return loop() == null;
            }
        }, 5000);
        assertNull(loop());
    }
}
