import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Through the running MIDlet, with the test sound device plugged in: with sound on, the sound a
 * menu tap asks for is started through the MMAPI player; with sound off, none is.
 */
public class SoundTest {

    @Test
    public void aMenuTapStartsItsSoundOnlyWithSoundOn() throws Exception {
        TestSoundDevice.plugged = true;
        GameHarness.launch();
        GameHarness.waitForState(15);
        final int before = TestSoundDevice.started;
        GameHarness.openOptions(true);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return TestSoundDevice.started > before;
            }
        }, 20000);
        assertEquals("the tap's sound", 9, SoundPlayer.getCurrentId(0));
        GameHarness.tapButton(65, 7, 0, 0);
        GameHarness.tapButton(65, 5, 0, 0);
        int off = TestSoundDevice.started;
        GameHarness.tapButton(65, 15, 0, 0); // "Back"
        GameHarness.waitForState(24);
        GameHarness.tapButton(50, 5, 0, 0);
        GameHarness.waitForState(32);
        assertEquals("sound off", off, TestSoundDevice.started);
    }
}
