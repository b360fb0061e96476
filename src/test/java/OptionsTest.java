import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Through the running MIDlet: the sound switch of the options is saved and read back as a restart
 * reads it, and reset progress asks twice before it clears the saved values.
 */
public class OptionsTest {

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
        tapButton(3, 15);
        GameHarness.waitForState(24);
        tapButton(50, 5);
        GameHarness.waitForState(32);
        boolean before = soundOn();
        tapButton(65, 7);
        assertEquals(!before, soundOn());
        assertEquals(before ? 0 : 1, savedInt("chatSlot"));
        GameHarness.call("loadRecord", new Object[] {Integer.valueOf(0)});
        assertEquals(!before, soundOn());

        GameHarness.call("changeState", new Object[] {Integer.valueOf(24)});
        GameHarness.waitForState(24);
        tapButton(50, 7);
        tapButton(5, 2);
        assertEquals("one yes is not enough", before ? 0 : 1, savedInt("chatSlot"));
        tapButton(5, 2);
        GameHarness.waitForState(15);
        assertEquals(1, savedInt("chatSlot"));
    }
}
