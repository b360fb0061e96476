/*
 * The run through the running MIDlet: it starts and travels, collects a coin, and crashes into
 * its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunTest {

    static GameConfig game;

    @BeforeClass
    public static void launch() throws Exception {
        game = GameHarness.launch();
        GameHarness.waitForState(15);
    }

    static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameConfig.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        synchronized (game) {
            return m.invoke(game, args);
        }
    }

    static int decoded(String field) throws Exception {
        return ((Integer) call("decodeField", new Class[] {int.class},
                new Object[] {GameHarness.field(field)})).intValue();
    }

    static int total() throws Exception {
        return ((Integer) GameHarness.field("totalDistance")).intValue();
    }

    /** Starts a fresh run outside the tutorial, with the player running, and empties the road. */
    static Actor startRun() throws Exception {
        call("changeState", new Class[] {int.class}, new Object[] {Integer.valueOf(4)});
        GameHarness.waitForState(4);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                Actor p = (Actor) GameHarness.field("player");
                return p != null && p.state == 0 && total() > 0;
            }
        }, 20000);
        synchronized (game) {
            GameConfig.tutorialMode = false;
            for (int r = 0; r < 3; r++) {
                int[] cells = GameConfig.menuItems[r].cellData;
                for (int i = 0; i < cells.length; i++) {
                    if ((cells[i] >> 28 & 15) == 1) {
                        cells[i] = 0;
                    }
                }
            }
        }
        return (Actor) GameHarness.field("player");
    }

    /** Puts an object of type and model in the player's lane, a few rows ahead. */
    static void place(Actor p, int type, int model) {
        synchronized (game) {
            Renderer r = GameConfig.menuItems[p.layer];
            int row = (p.column + 3) % GameConfig.columnCount;
            r.commands[99] = new int[] {type, model, 1, 0, 0, p.offsetX - GameConfig.baseSpeed, 0, 0, 0};
            r.cellData[row * GameConfig.cellsPerSegment + GameConfig.cellsPerSegment - 1] = 1 << 28 | 99;
        }
    }

    @Test
    public void aRunStartsAndTheDistanceGrows() throws Exception {
        startRun();
        int before = total();
        Thread.sleep(1000);
        assertEquals(4, GameHarness.state());
        assertTrue(total() > before);
    }

    @Test
    public void aCoinAddsToTheScore() throws Exception {
        Actor p = startRun();
        final int before = decoded("score");
        place(p, 4, 0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return decoded("score") > before;
            }
        }, 10000);
    }

    @Test
    public void aCrashEndsTheRun() throws Exception {
        Actor p = startRun();
        place(p, 12, 5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.state() != 4;
            }
        }, 15000);
    }
}
