import org.junit.Test;

/**
 * Through the running MIDlet: a main-menu button opens the state its handler names.
 */
public class MenuTest {

    @Test
    public void optionsButtonOpensTheOptions() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.tapButton(3, 15, 0, 0);
        GameHarness.waitForState(24);
    }
}
