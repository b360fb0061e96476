/*
 * Checks the shipped data packs against the shapes their readers in GameConfig rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackDataTest {

    @Test
    public void tablesHaveTheShapesTheirReadersIndex() {
        RenderUtil.openPack("/A");
        for (int id = 1; id <= 14; id++) {
            int[][] t = (int[][]) RenderUtil.loadData(id);
            assertTrue("table " + id + " is empty", t.length > 0);
            for (int r = 0; r < t.length; r++) {
                // compactRows drops rows starting with -1 and copies every row at row 0's length
                assertTrue("table " + id + " row " + r + " starts with -1", t[r][0] != -1);
                assertEquals("table " + id + " row " + r + " length", t[0].length, t[r].length);
            }
        }
        assertTrue(((int[][]) RenderUtil.loadData(2)).length >= 100);
        int[][] items = (int[][]) RenderUtil.loadData(3);
        assertTrue(items.length >= 6 && items[0].length >= 20 && items[0].length % 4 == 0);
        int[][] map = (int[][]) RenderUtil.loadData(4);
        int[][] tiles = (int[][]) RenderUtil.loadData(5);
        assertTrue(tiles[0].length >= map.length);
        int[][] colors = (int[][]) RenderUtil.loadData(6);
        // red, green and blue rows, then the fog's start depth, below the farthest row's 4096
        assertEquals(4, colors.length);
        assertTrue(colors[3][1] < 4096);
        assertTrue(((int[][]) RenderUtil.loadData(8))[0].length >= 18);
        RenderUtil.closePack();
    }

    @Test
    public void theStringPackHoldsEveryIdTheCodeReads() {
        RenderUtil.releaseTextData();
        RenderUtil.loadTextPack("/4", 0);
        assertTrue(RenderUtil.getTextCount() >= 873);
        assertTrue(RenderUtil.readText(392).indexOf('%') >= 0);
        RenderUtil.loadTextPack("/4", 1);
        assertEquals("the help pages levelTable counts", 50, RenderUtil.getTextCount());
    }
}
