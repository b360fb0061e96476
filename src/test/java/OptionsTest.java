import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Through the running MIDlet: reset progress asks twice before it clears the saved values, here
 * the sound switch turned off in the options (RestartTest reads a switch back).
 */
public class OptionsTest {

    private static int savedInt(String slotField) throws Exception {
        int slot = ((Integer) GameHarness.field(slotField)).intValue();
        return ((Integer) GameHarness.call("readIntField", new Object[] {Integer.valueOf(0), Integer.valueOf(slot)})).intValue();
    }

    @Test
    public void resetProgressAsksTwice() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.openOptions(true);
        GameHarness.tapButton(65, 7, 0, 0); // sound off
        GameHarness.tapButton(65, 15, 0, 0); // "Back"
        GameHarness.waitForState(24);
        GameHarness.tapButton(50, 7, 0, 0);
        GameHarness.tapButton(5, 2, 0, 0);
        assertEquals("one yes is not enough", 0, savedInt("chatSlot"));
        GameHarness.tapButton(5, 2, 0, 0);
        GameHarness.waitForState(15);
        assertEquals(1, savedInt("chatSlot"));
    }
}
