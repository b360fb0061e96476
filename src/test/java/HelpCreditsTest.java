/*
 * Drives the help pager and the credits screen on the shared MIDlet, waiting after each tap for
 * the state it leads to. waitForButton holds back a tap until its button is visible. shadow draws
 * one label into an off-screen image under the game's lock and reduces the pixels to a
 * black-or-not string, so two drawings can be compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Through the running MIDlet: from the options, help opens a topic whose pages a swipe turns and
 * show its own text, credits show their text with the headings' colour codes taken, and back
 * leads each time to where it came from, from the options to the main menu.
 */
public class HelpCreditsTest {

    /**
     * Each poll goes through call, so it runs between frames; tapButton taps a button's bounds
     * whether or not the button is shown.
     */
    private static void waitForButton(final int layout, final int cell) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) GameHarness.call("isButtonVisible", new Object[] {Integer.valueOf(layout), Integer.valueOf(cell)})).booleanValue();
            }
        }, 20000);
    }

    /** Where label cell 1 of the credits line layout, drawn with text, leaves its black shadow. */
    private static String shadow(String text) throws Exception {
        // A new mutable MIDP image starts out white, so only the label's black pixels register.
        Image image = Image.createImage(480, 140);
        int[] rgb = new int[480 * 140];
        // The lock keeps the game loop from drawing a frame while RenderUtil.graphics points at
        // this image.
        synchronized (GameMIDlet.game) {
            RenderUtil.graphics = image.getGraphics();
            // Layout 47, cell 1 is the cell the credits heading is read from below.
            GameHarness.call("drawLabel", new Object[] {text, Integer.valueOf(47), Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0)});
        }
        image.getRGB(rgb, 0, 480, 0, 0, 480, 140);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so a pure black pixel gives '#' and any other pixel '.'; equal
            // strings mean the same shadow.
            b.append((rgb[i] & 0xffffff) == 0 ? '#' : '.');
        }
        return b.toString();
    }

    @Test
    public void helpPagesTurnAndCreditsOpenFromTheOptions() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.openOptions(false);

        GameHarness.tapButton(50, 9, 0, 0);
        GameHarness.waitForState(7);
        GameHarness.tapButton(45, 6, 0, 0);
        GameHarness.waitForState(28);
        assertEquals(0, GameHarness.intField("currentPageIndex"));
        assertFalse("the first page is help text, not string 0 of the main table",
                GameHarness.text(61, 0).equals(GameHarness.call("getStringAt", new Object[] {Integer.valueOf(0), Integer.valueOf(0)})));
        Layer pages = (Layer) GameHarness.field("helpPagesLayer");
        // A swipe 320 px to the left at y 400; swipe sleeps 1.5 s after the release, so the page
        // has settled before it is checked.
        GameHarness.swipe(400, 80, 400);
        assertEquals("a swipe to the left turns to the next page", 1, GameHarness.intField("currentPageIndex"));
        // Item 1's x may be off by at most 1 px.
        assertEquals("and it settles at the view's start", 0, pages.getItemX(1), 1);
        GameHarness.tap(240, 400);
        assertEquals("a tap turns no page", 0, pages.getItemX(1), 1);
        GameHarness.swipe(80, 400, 400);
        assertEquals("a swipe to the right turns back", 0, GameHarness.intField("currentPageIndex"));
        assertEquals(0, pages.getScrollX(), 1);
        waitForButton(60, 9);
        GameHarness.tapButton(60, 9, 0, 0);
        GameHarness.waitForState(7);
        GameHarness.tapButton(45, 5, 0, 0);
        GameHarness.waitForState(24);

        GameHarness.tapButton(50, 10, 0, 0);
        GameHarness.waitForState(23);
        String heading = GameHarness.text(47, 1);
        assertEquals("\\1CREDITS", heading);
        // The heading starts with a backslash and 1, and it must leave exactly the pixels of the
        // plain word.
        assertEquals("a heading's colour code is not drawn", shadow("CREDITS"), shadow(heading));
        waitForButton(46, 4);
        GameHarness.tapButton(46, 4, 0, 0);
        GameHarness.waitForState(24);
        GameHarness.tapButton(50, 11, 0, 0);
        GameHarness.waitForState(15);
    }
}
