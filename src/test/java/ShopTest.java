import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The shop as a player uses it: the exchange, and codes and purchases against the billing stand-in. */
public class ShopTest {

    @Test
    public void anExchangeMovesBothBalancesAndSavesThem() throws Exception {
        GameConfig game = start();
        set("scoreCurrent", encode(5000));
        call("openShop", 16, false, true);
        waitForSlot(13);
        int[] price = (int[]) GameHarness.field("itemPrice");
        int[] quantity = (int[]) GameHarness.field("itemQuantity");
        int cash = decode("cashAmount");
        tapCell(game, 56, 5, 48, 32);
        waitFor(9, 5000 - price[0]);
        assertEquals(cash + quantity[0], balance(10));
    }

    /** A code typed on the keypad goes to the stand-in, which refuses it: the refusal is queued. */
    @Test
    public void aWrongCodeIsRefusedAndCreditsNothing() throws Exception {
        GameConfig game = start();
        int cash = balance(10);
        enterCode(game);
        final Object refusal = call("getStringAt", 684, 0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return Arrays.asList((String[]) GameHarness.field("infoLines"))
                        .subList(0, GameHarness.intField("cooldown")).contains(refusal);
            }
        }, 20000);
        assertEquals(cash, balance(10));
    }

    @Test
    public void aPurchaseGoesThroughWhenTheTestSetsTheStandInToPaid() throws Exception {
        GameConfig game = start();
        int cash = balance(10);
        Field paid = BillingService.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            enterCode(game);
            waitFor(10, cash + 200);
        } finally {
            paid.setBoolean(null, false);
        }
    }

    /** Opens the store, taps Buy on its purchase screen and types 12345, then OK. */
    private static void enterCode(GameConfig game) throws Exception {
        call("openShop", 16, false, false);
        waitForSlot(15);
        tapCell(game, 57, 5, 180, 32);
        waitForSlot(14);
        for (int d = 1; d <= 5; d++) {
            tapCell(game, 58, 4 + d, 32, 32);
        }
        tapCell(game, 58, 15, 100, 32);
    }

    /** Starts the game once and brings it to the main menu. */
    private static GameConfig start() throws Exception {
        if (GameMIDlet.game == null) {
            GameHarness.launch();
        } else if (GameHarness.state() != 15) {
            call("changeState", 15);
        }
        GameHarness.waitForState(15);
        GameConfig game = GameMIDlet.game;
        return game;
    }

    private static int decode(String field) throws Exception {
        return ((Integer) call("decodeField", GameHarness.field(field))).intValue();
    }

    private static int balance(int slot) throws Exception {
        return ((Integer) call("decodeField", call("readIntField", 0, slot))).intValue();
    }

    private static Object encode(int v) throws Exception {
        return call("encodeField", v);
    }

    private static void waitFor(final int slot, final int value) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return balance(slot) == value;
            }
        }, 5000);
    }

    private static void waitForSlot(final int slot) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return ((boolean[]) GameHarness.field("achievementFlags"))[slot];
            }
        }, 5000);
    }

    /** Presses and releases the pointer at the cell's position plus (dx, dy), a frame apart. */
    private static void tapCell(GameConfig game, int screen, int cell, int dx, int dy)
            throws Exception {
        short[] c = ((short[][][]) GameHarness.field("layoutData"))[screen][cell];
        game.pointerPressed(c[2] + dx, c[3] + dy);
        Thread.sleep(150);
        game.pointerReleased(c[2] + dx, c[3] + dy);
        Thread.sleep(150);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        synchronized (GameMIDlet.game) {
            f.set(null, value);
        }
    }

    /** Calls a GameConfig static between frames. */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : GameConfig.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                synchronized (GameMIDlet.game) {
                    return m.invoke(null, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
