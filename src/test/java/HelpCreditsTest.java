import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Through the running MIDlet: from the options, help opens a topic whose pages a swipe turns,
 * credits show their text, and back leads each time to where it came from.
 */
public class HelpCreditsTest {

    private static void waitForButton(final int layout, final int cell) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) GameHarness.call("isButtonVisible", new Object[] {Integer.valueOf(layout), Integer.valueOf(cell)})).booleanValue();
            }
        }, 20000);
    }

    @Test
    public void helpPagesTurnAndCreditsOpenFromTheOptions() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 15, 0, 0);
        GameHarness.waitForState(24);

        GameHarness.tapButton(50, 9, 0, 0);
        GameHarness.waitForState(7);
        GameHarness.tapButton(45, 6, 0, 0);
        GameHarness.waitForState(28);
        assertEquals(0, GameHarness.intField("currentPageIndex"));
        GameHarness.swipe(400, 80, 400);
        assertEquals("a swipe to the left turns to the next page", 1, GameHarness.intField("currentPageIndex"));
        GameHarness.swipe(80, 400, 400);
        assertEquals("a swipe to the right turns back", 0, GameHarness.intField("currentPageIndex"));
        waitForButton(60, 9);
        GameHarness.tapButton(60, 9, 0, 0);
        GameHarness.waitForState(7);
        GameHarness.tapButton(45, 5, 0, 0);
        GameHarness.waitForState(24);

        GameHarness.tapButton(50, 10, 0, 0);
        GameHarness.waitForState(23);
        waitForButton(46, 4);
        GameHarness.tapButton(46, 4, 0, 0);
        GameHarness.waitForState(24);
    }
}
