import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Language: boot maps the device locale to a language index by the code's table and loads that
 * language's strings; the strings pack holds English only, so every language shows English, and
 * a locale the table lacks maps to English (0).
 */
public class LanguageTest {

    private static int localeIndex() throws Exception {
        return ((Integer) GameHarness.call("localeIndex", new Object[0])).intValue();
    }

    @Test
    public void aGermanDeviceMapsToGermanAndShowsThePacksEnglish() throws Exception {
        System.setProperty("microedition.locale", "de-DE");
        GameHarness.launch();
        GameHarness.waitForState(15);
        assertEquals(1, localeIndex());
        assertEquals("Play", GameHarness.call("getStringAt", new Object[] {Integer.valueOf(901), Integer.valueOf(0)}));
        System.setProperty("microedition.locale", "xx-XX");
        assertEquals(0, localeIndex());
    }
}
