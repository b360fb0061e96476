/*
 * Launches the MIDlet and fails unless state 15 comes without error.
 */
import org.junit.Test;

public class LaunchTest {

    @Test
    public void launchReachesTheMainMenu() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
    }
}
