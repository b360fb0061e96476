import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void launchReachesTheMainMenu() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        assertNull(GameHarness.errorText());
    }
}
