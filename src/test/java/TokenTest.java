/*
 * The daily token lock, driven through the running MIDlet between its frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenTest {

    private static final Object[] NONE = new Object[0];

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        GameHarness.call("changeState", new Object[] {Integer.valueOf(10)});
        GameHarness.waitForState(10);
        synchronized (GameMIDlet.game) {
            Actor.clearAllLayers();
            RenderBase[] sprites = (RenderBase[]) GameHarness.field("sprites");
            GameHarness.setField("animator", new Animator(sprites[46], 0, 0));
            GameHarness.setField("player", Actor.createPlayerActor(0, 0, 0, 40, 0, 0, 0, true));
        }
        // The hub screen would hold the frame's events as the run's HUD does not.
        GameHarness.call("activateSlotWithIndex", new Object[] {Integer.valueOf(25), Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0)});
    }

    private static int decoded(String name) throws Exception {
        return ((Integer) GameHarness.call("decodeField", new Object[] {GameHarness.field(name)})).intValue();
    }

    private static Object encoded(int v) throws Exception {
        return GameHarness.call("encodeField", new Object[] {Integer.valueOf(v)});
    }

    @Test
    public void aThirdTokenStartsTheLockAndAFourthIsNotCounted() throws Exception {
        GameHarness.setField("collectedTokens", Integer.valueOf(0));
        GameHarness.setField("cashAmount", encoded(0));
        long before = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            GameHarness.call("advanceStage", NONE);
        }
        int bonus = decoded("cashAmount");
        assertTrue(bonus > 0);
        assertEquals(3, GameHarness.intField("collectedTokens"));
        int startSlot = GameHarness.intField("trialStartOffset");
        long start = ((Long) GameHarness.call("readLongField", new Object[] {Integer.valueOf(0), Integer.valueOf(startSlot)})).longValue();
        assertTrue(start >= before);
        GameHarness.call("advanceStage", NONE);
        assertEquals(3, GameHarness.intField("collectedTokens"));
        assertEquals(bonus, decoded("cashAmount"));
    }
}
