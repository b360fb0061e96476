import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The scroll list as the upgrades screen sets it up: ten rows of 96 in a view 400 high. */
public class LayerTest {

    private static Layer list() {
        Layer list = new Layer(0, 0, 0);
        list.setColumns(1);
        list.setMode(0);
        list.setViewWidth(440);
        list.setViewHeight(400);
        list.setItemCount(10);
        list.setItemWidth(441);
        list.setItemHeight(97);
        list.setStepX(440);
        list.setStepY(104);
        list.setVerticalScroll(true);
        list.setHorizontalScroll(false);
        return list;
    }

    @Test
    public void dragScrollsAndATapFindsTheRowUnderThePointer() {
        Layer list = list();
        assertEquals(1, list.itemAt(200, 150));
        list.drag(30, -250);
        assertEquals(0, list.getScrollX());
        assertEquals(-250, list.getScrollY());
        // 150 down the view is now 400 into the content: row 3 starts at 312
        assertEquals(3, list.itemAt(200, 150));
        assertEquals(312 - 250, list.getItemY(3));
        assertEquals(-1, list.itemAt(200, 1000));
    }

    @Test
    public void flingGlidesOnOnceAndStopsAtTheEnd() {
        Layer list = list();
        list.drag(0, -40);
        list.fling(0, -40, 4);
        list.update();
        int afterOne = list.getScrollY();
        assertTrue(afterOne < -40);
        // the callers repeat the release every frame while the pointer is up
        for (int i = 0; i < 200; i++) {
            list.fling(0, 0, 4);
            list.update();
        }
        assertTrue(list.getScrollY() < afterOne);
        list.drag(0, -5000);
        list.update();
        // content: 9 steps of 104 and a row of 97, in a view of 400
        assertEquals(400 - (9 * 104 + 97), list.getScrollY());
        list.drag(0, 9000);
        assertEquals(0, list.getScrollY());
    }
}
