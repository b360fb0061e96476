/*
 * Test helper: starts the real MIDlet in MicroEmulator inside the test JVM (headless, 480x800
 * device; record store in memory, or in files under user.home when the system property "rms" is
 * "file"; the application properties of the file named by the system property "jad", as the
 * README's start command reads game.jad) and lets a test wait on the running game and act on it as
 * a user.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.microemu.app.Headless;

final class GameHarness {

    private GameHarness() {
    }

    /** Starts the MIDlet, once per test JVM, and waits until its canvas exists. */
    static GameConfig launch() throws Exception {
        if (GameMIDlet.game != null) {
            return GameMIDlet.game;
        }
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", System.getProperty("rms", "memory"),
                "--appclassloader", "system", "--resizableDevice", "480", "800"));
        if (System.getProperty("jad") != null) {
            args.add("--propertiesjad");
            args.add(System.getProperty("jad"));
        }
        args.add("GameMIDlet");
        Headless.main(args.toArray(new String[0]));
        waitFor(new Condition() {
            public boolean holds() {
                return GameMIDlet.game != null;
            }
        }, 20000);
        return GameMIDlet.game;
    }

    /**
     * Runs mainClass, a first start, in a JVM of its own on a new record store (files under a new
     * user.home), fails unless it exits with 0, and points this JVM's launch at that store.
     */
    static void firstStart(String mainClass) throws Exception {
        File home = Files.createTempDirectory(new File("target").toPath(), "restart").toFile();
        File log = new File(home, "first-start.log");
        ProcessBuilder first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-Drms=file", mainClass);
        first.redirectErrorStream(true).redirectOutput(log);
        Process p = first.start();
        p.waitFor(120, TimeUnit.SECONDS);
        assertEquals("first start, see " + log, 0, p.exitValue());
        System.setProperty("user.home", home.getPath());
        System.setProperty("rms", "file");
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ms for the condition; fails with the game's error text if it never holds. */
    static void waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state() + ", error " + errorText());
            }
            Thread.sleep(20);
        }
    }

    /** The state between frames, so that a new state's setup has run. */
    static int state() throws Exception {
        synchronized (GameMIDlet.game) {
            return ((Integer) field("activeState")).intValue();
        }
    }

    /** The error screen's text, or null while no error screen is shown. */
    static String errorText() throws Exception {
        return ((Boolean) field("errorHalted")).booleanValue() ? field("statusText") + " / " + field("exceptionMessage") : null;
    }

    static Object field(String name) throws Exception {
        Field f = GameConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void waitForState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return state() == state && errorText() == null;
            }
        }, 20000);
    }

    /** Sets a GameConfig static between frames. */
    static void setField(String name, Object value) throws Exception {
        Field f = GameConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        synchronized (GameMIDlet.game) {
            f.set(null, value);
        }
    }

    /** Runs a GameConfig method, on the running game, between frames. */
    static Object call(String name, Object[] args) throws Exception {
        Method[] ms = GameConfig.class.getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                ms[i].setAccessible(true);
                synchronized (GameMIDlet.game) {
                    return ms[i].invoke(GameMIDlet.game, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Whether the screen in slot is shown. */
    static boolean shown(int slot) throws Exception {
        return ((boolean[]) field("slotActive"))[slot];
    }

    /** Waits until the screen in slot is shown. */
    static void waitForShown(final int slot) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return shown(slot);
            }
        }, 20000);
    }

    /** The text the game set in a layout's cell. */
    static String text(int layout, int cell) throws Exception {
        return ((String[][]) field("cellText"))[layout][cell];
    }

    /** A saved value kept encoded, decoded. */
    static int decoded(String name) throws Exception {
        return ((Integer) call("decodeField", new Object[] {field(name)})).intValue();
    }

    /** The kept-encoded value saved in field slot of the record, decoded. */
    static int saved(int slot) throws Exception {
        return ((Integer) call("decodeField", new Object[] {call("readIntField", new Object[] {0, slot})})).intValue();
    }

    static void setDecoded(String name, int value) throws Exception {
        setField(name, call("encodeField", new Object[] {new Integer(value)}));
    }

    /** A finger press and release at x, y, a few frames apart. */
    static void tap(int x, int y) throws Exception {
        GameMIDlet.game.pointerPressed(x, y);
        Thread.sleep(150);
        GameMIDlet.game.pointerReleased(x, y);
        Thread.sleep(250);
    }

    /**
     * Taps the centre of button cell of layout, its list shifted by offsetX and offsetY, then
     * waits for the frames that answer it.
     */
    static void tapButton(int layout, int cell, int offsetX, int offsetY) throws Exception {
        int[] b = new int[4];
        Method m = GameConfig.class.getDeclaredMethod("getButtonBounds", int[].class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(null, b, Integer.valueOf(layout), Integer.valueOf(cell), Integer.valueOf(offsetX), Integer.valueOf(offsetY));
        tap((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
        Thread.sleep(350);
    }

    /** From the main menu, taps Options and, with sound, its Sound. */
    static void openOptions(boolean sound) throws Exception {
        tapButton(3, 15, 0, 0);
        waitForState(24);
        if (sound) {
            tapButton(50, 5, 0, 0);
            waitForState(32);
        }
    }

    /** RenderUtil's game loop, null once the MIDlet has ended. */
    static Object loop() throws Exception {
        Field f = RenderUtil.class.getDeclaredField("loop");
        f.setAccessible(true);
        return f.get(null);
    }

    /** Taps the main menu's Quit and its Yes, and waits until the MIDlet has ended. */
    static void quit() throws Exception {
        tapButton(3, 28, 0, 0);
        tapButton(5, 2, 0, 0);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return loop() == null;
            }
        }, 20000);
    }

    /** A horizontal swipe at height y from x0 to x1. */
    static void swipe(int x0, int x1, int y) throws Exception {
        GameMIDlet.game.pointerPressed(x0, y);
        Thread.sleep(100);
        for (int i = 1; i <= 8; i++) {
            GameMIDlet.game.pointerDragged(x0 + (x1 - x0) * i / 8, y);
            Thread.sleep(60);
        }
        GameMIDlet.game.pointerReleased(x1, y);
        Thread.sleep(1500);
    }

    static int intField(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }
}
