import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop as a player reaches it from Upgrades, with game.jad's properties (in-app purchase on):
 * the exchange table, and purchases and codes on the purchase screen against the billing stand-in.
 */
public class ShopTest {

    /** Boot loads the layouts on its first frame; a state forced before it would skip them. */
    @BeforeClass
    public static void booted() throws Exception {
        System.setProperty("jad", "game.jad");
        GameHarness.launch();
        GameHarness.waitForState(15);
    }

    @Before
    public void atTheMainMenu() throws Exception {
        if (GameHarness.state() != 15) {
            GameHarness.call("changeState", new Object[] {new Integer(15)});
        }
        GameHarness.waitForState(15);
        Thread.sleep(300);
    }

    /** A row's Buy takes its price in cash and gives its coins, shown in a popup that OK closes. */
    @Test
    public void anExchangeMovesBothBalancesAndSavesThem() throws Exception {
        int cash = GameHarness.saved(10);
        int coins = GameHarness.saved(9);
        open(13, 13); // "Shop" tab: the exchange table
        int[] price = (int[]) GameHarness.field("itemPrice");
        int[] quantity = (int[]) GameHarness.field("itemQuantity");
        GameHarness.tapButton(56, 5, 0, 0); // the first row's "Buy"
        waitFor(10, cash - price[0]);
        assertEquals(coins + quantity[0], GameHarness.saved(9));
        assertEquals("" + quantity[0], GameHarness.text(9, 5));
        GameHarness.tapButton(9, 3, 0, 0); // "OK"
        assertEquals(0, GameHarness.intField("queuedMessages"));
    }

    /** The shop's Back, and the device's back key, lead back to Upgrades. */
    @Test
    public void backLeavesTheShopForUpgrades() throws Exception {
        open(13, 13);
        GameHarness.tapButton(55, 13, 0, 0); // "Back"
        GameHarness.waitForState(16);
        GameHarness.tapButton(33, 13, 0, 0);
        GameHarness.waitForShown(13);
        RunTest.key(-6);
        GameHarness.waitForState(16);
    }

    /** The exchange table's tab is off; the other one, live, opens the purchase screen. */
    @Test
    public void theOtherTabOpensThePurchaseScreen() throws Exception {
        open(13, 13);
        GameHarness.tapButton(55, 16, 0, 0); // "Cash"
        GameHarness.waitForShown(15);
        GameHarness.tapButton(57, 8, 0, 0);
    }

    /** Buy is refused, the balances stay, and Get coins opens the purchase screen again. */
    @Test
    public void aRefusedPurchaseLeavesTheBalanceUnchanged() throws Exception {
        int cash = GameHarness.saved(10);
        open(2, 15); // "Get coins"
        GameHarness.tapButton(57, 7, 0, 0); // "Buy"
        waitForMessage(776); // "Payment refused"
        assertEquals(cash, GameHarness.saved(10));
        GameHarness.tapButton(4, 2, 0, 0); // "OK"
        GameHarness.tapButton(57, 8, 0, 0); // "Back"
        GameHarness.waitForState(16);
        GameHarness.tapButton(33, 2, 0, 0);
        GameHarness.waitForShown(15);
        GameHarness.tapButton(57, 8, 0, 0);
    }

    /** Delete takes back a digit; five made-up digits and OK are refused and credit nothing. */
    @Test
    public void aMadeUpCodeIsRefused() throws Exception {
        int cash = GameHarness.saved(10);
        open(2, 15);
        GameHarness.tapButton(57, 5, 0, 0); // "Enter code"
        GameHarness.waitForShown(14);
        GameHarness.tapButton(58, 5, 0, 0); // "1"
        GameHarness.tapButton(58, 14, 0, 0); // "Delete"
        assertEquals(0, GameHarness.intField("codeDigitCount"));
        for (int d = 1; d <= 5; d++) {
            GameHarness.tapButton(58, 4 + d, 0, 0);
        }
        GameHarness.tapButton(58, 15, 0, 0); // "OK"
        waitForMessage(684); // "Invalid code"
        assertEquals(cash, GameHarness.saved(10));
        GameHarness.tapButton(4, 2, 0, 0);
        GameHarness.tapButton(58, 26, 0, 0); // "Back"
        GameHarness.tapButton(57, 8, 0, 0);
    }

    @Test
    public void aPurchaseGoesThroughWhenTheTestSetsTheStandInToPaid() throws Exception {
        int cash = GameHarness.saved(10);
        Field paid = BillingService.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            open(2, 15);
            GameHarness.tapButton(57, 7, 0, 0);
            waitFor(10, cash + 200);
        } finally {
            paid.setBoolean(null, false);
        }
        GameHarness.tapButton(4, 2, 0, 0);
        GameHarness.tapButton(57, 8, 0, 0);
    }

    /** Main menu, "Upgrades", then the given button of the upgrades screen, until slot shows. */
    private static void open(int button, int slot) throws Exception {
        GameHarness.tapButton(3, 8, 0, 0);
        GameHarness.waitForState(16);
        Thread.sleep(300);
        GameHarness.tapButton(33, button, 0, 0);
        GameHarness.waitForShown(slot);
    }

    /** Waits until the saved balance in slot (9 coins, 10 cash) is value. */
    private static void waitFor(final int slot, final int value) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.saved(slot) == value;
            }
        }, 5000);
    }

    /** Waits until the message queue holds string id. */
    private static void waitForMessage(int id) throws Exception {
        final Object text = GameHarness.call("getStringAt", new Object[] {id, 0});
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return Arrays.asList((String[]) GameHarness.field("queueTexts"))
                        .subList(0, GameHarness.intField("queuedMessages")).contains(text);
            }
        }, 5000);
    }
}
