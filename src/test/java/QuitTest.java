import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Through the running MIDlet: the main menu's quit asks first; "No" keeps the game running and
 * "Yes" ends the MIDlet.
 */
public class QuitTest {

    private static void tapButton(int layout, int cell) throws Exception {
        int[] b = new int[4];
        Method m = GameConfig.class.getDeclaredMethod("getButtonBounds", int[].class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(null, b, layout, cell, 0, 0);
        GameConfig game = GameMIDlet.game;
        game.pointerPressed((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
        Thread.sleep(150);
        game.pointerReleased((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
        Thread.sleep(600);
    }

    private static Object loop() throws Exception {
        Field f = RenderUtil.class.getDeclaredField("loop");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void quitAsksAndOnlyYesEndsTheMidlet() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        tapButton(3, 28);
        tapButton(5, 3);
        Thread.sleep(1000);
        assertNotNull("No keeps the game running", loop());
        assertFalse(((Boolean) GameHarness.field("actionRequested")).booleanValue());
        tapButton(3, 28);
        tapButton(5, 2);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return loop() == null;
            }
        }, 5000);
        assertNull(loop());
    }
}
