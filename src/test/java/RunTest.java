/*
 * The run through the running MIDlet: it starts and travels, steers one lane, collects a coin,
 * crashes into its end, and keeps going after a pause and resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
        final Object old = GameHarness.field("player");
        call("changeState", new Class[] {int.class}, new Object[] {Integer.valueOf(4)});
        GameHarness.waitForState(4);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                Actor p = (Actor) GameHarness.field("player");
                return p != null && p != old && p.state == 0 && total() > 0;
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

    static void key(int code) throws Exception {
        call("keyPressed", new Class[] {int.class}, new Object[] {Integer.valueOf(code)});
        call("keyReleased", new Class[] {int.class}, new Object[] {Integer.valueOf(code)});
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
    public void theRightKeyMovesThePlayerOneLane() throws Exception {
        final Actor p = startRun();
        final int lane = p.params[3];
        key(lane < 2 ? -4 : -3);
        final int target = lane < 2 ? lane + 1 : lane - 1;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return p.params[3] == target && p.params[4] == target;
            }
        }, 5000);
        assertEquals((target - 1) * 200, p.offsetX);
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

    @Test
    public void pauseAndResumeKeepTheRun() throws Exception {
        Actor p = startRun();
        call("handleEvent2", new Class[] {int.class, int.class},
                new Object[] {Integer.valueOf(52), Integer.valueOf(-1)});
        Thread.sleep(300);
        int paused = total();
        Thread.sleep(700);
        assertEquals(paused, total());
        call("resumeLevel", new Class[0], new Object[0]);
        Thread.sleep(700);
        assertTrue(total() > paused);
        assertEquals(4, GameHarness.state());
        assertSame(p, GameHarness.field("player"));
    }
}
