import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Through the running MIDlet: the sound switch of the options is saved to its slot, and reset
 * progress asks twice before it clears the saved values (RestartTest reads a switch back).
 */
public class OptionsTest {

    private static int savedInt(String slotField) throws Exception {
        int slot = ((Integer) GameHarness.field(slotField)).intValue();
        return ((Integer) GameHarness.call("readIntField", new Object[] {Integer.valueOf(0), Integer.valueOf(slot)})).intValue();
    }

    private static boolean soundOn() throws Exception {
        return ((boolean[]) GameHarness.field("enabledFlags"))[0];
    }

    @Test
    public void theSoundSwitchIsSavedAndResetProgressAsksTwice() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 15, 0, 0);
        GameHarness.waitForState(24);
        GameHarness.tapButton(50, 5, 0, 0);
        GameHarness.waitForState(32);
        boolean before = soundOn();
        GameHarness.tapButton(65, 7, 0, 0);
        assertEquals(!before, soundOn());
        assertEquals(before ? 0 : 1, savedInt("chatSlot"));

        GameHarness.call("changeState", new Object[] {Integer.valueOf(24)});
        GameHarness.waitForState(24);
        GameHarness.tapButton(50, 7, 0, 0);
        GameHarness.tapButton(5, 2, 0, 0);
        assertEquals("one yes is not enough", before ? 0 : 1, savedInt("chatSlot"));
        GameHarness.tapButton(5, 2, 0, 0);
        GameHarness.waitForState(15);
        assertEquals(1, savedInt("chatSlot"));
    }
}
