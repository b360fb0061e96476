/*
 * Drags the upgrades list upward and then taps the "More" cell of the row that ends up under a
 * fixed point. The list's scroll offsets are passed so that tapButton hits the shifted button.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Through the running MIDlet: the upgrades list scrolls with a drag and expands the row whose
 * "More" button is tapped.
 */
public class ListTest {

    @Test
    public void upgradesListScrollsAndATapExpandsTheRow() throws Exception {
        GameConfig game = GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 8, 0, 0);
        GameHarness.waitForState(16);
        Thread.sleep(300);
        Layer list = (Layer) GameHarness.field("upgradeListLayer");
        game.pointerPressed(240, 600);
        // Eleven steps of 20 px, from 580 up to 380, 40 ms apart, so the list sees a drag rather
        // than a jump.
        for (int y = 580; y >= 380; y -= 20) {
            Thread.sleep(40);
            game.pointerDragged(240, y);
        }
        Thread.sleep(100);
        game.pointerReleased(240, 380);
        Thread.sleep(300);
        assertTrue("scrolled: " + list.getScrollY(), list.getScrollY() < 0);
        // Whichever row the scroll left at 100, 150; its button cell is upgradeRowFirstCell for
        // that row plus 7 in layout 34.
        int row = list.itemAt(100, 150);
        int cell = ((int[]) GameHarness.field("upgradeRowFirstCell"))[row] + 7;
        GameHarness.tapButton(34, cell, list.getScrollX(), list.getScrollY());
        assertTrue("row " + row + " expanded", ((boolean[]) GameHarness.field("upgradeRowExpanded"))[row]);
    }
}
