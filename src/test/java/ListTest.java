import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Through the running MIDlet: the upgrades list scrolls with a drag and expands the row whose
 * "More" button is tapped.
 */
public class ListTest {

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
    public void upgradesListScrollsAndATapExpandsTheRow() throws Exception {
        GameConfig game = GameHarness.launch();
        GameHarness.waitForState(15);
        tap(game, buttonCentre(3, 8, 0, 0));
        GameHarness.waitForState(16);
        Thread.sleep(300);
        Layer list = (Layer) GameHarness.field("actionQueue");
        game.pointerPressed(240, 600);
        for (int y = 580; y >= 380; y -= 20) {
            Thread.sleep(40);
            game.pointerDragged(240, y);
        }
        Thread.sleep(100);
        game.pointerReleased(240, 380);
        Thread.sleep(300);
        assertTrue("scrolled: " + list.getScrollY(), list.getScrollY() < 0);
        int row = list.itemAt(100, 150);
        int cell = ((int[]) GameHarness.field("slotOffset"))[row] + 7;
        tap(game, buttonCentre(34, cell, list.getScrollX(), list.getScrollY()));
        assertTrue("row " + row + " expanded", ((boolean[]) GameHarness.field("slotUsed"))[row]);    }
}
