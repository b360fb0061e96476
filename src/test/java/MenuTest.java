import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Through the running MIDlet: a main-menu button opens the state its handler names.
 */
public class MenuTest {

    private static int[] buttonCentre(int layout, int cell, int offsetX, int offsetY) throws Exception {
        int[] bounds = new int[4];
        Method m = GameConfig.class.getDeclaredMethod("getButtonBounds", int[].class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(null, bounds, layout, cell, offsetX, offsetY);
        return new int[] {(bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2};
    }

    private static void tap(GameConfig game, int[] p) throws Exception {
        game.pointerPressed(p[0], p[1]);
        Thread.sleep(150);
        game.pointerReleased(p[0], p[1]);
        Thread.sleep(150);
    }

    @Test
    public void optionsButtonOpensTheOptions() throws Exception {
        GameConfig game = GameHarness.launch();
        GameHarness.waitForState(15);
        tap(game, buttonCentre(3, 15, 0, 0));
        GameHarness.waitForState(24);
    }

}
