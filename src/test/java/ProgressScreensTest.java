/*
 * Checks progress screens by setting GameConfig fields through the harness, some encoded with
 * setDecoded and some as plain Integers. Each test then drives taps at fixed screen points or
 * computed button bounds, and compares the game's cell text with getLocalized or getStringAt of
 * the same value. Every test starts from state 15. Coins, levels, the chosen vehicle and met goals
 * stay in the one MIDlet from test to test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The progress screens through the running MIDlet: goals, statistics, collection, upgrades,
 * vehicles, name entry. One MIDlet serves them in name order; the run of the last one is left
 * running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressScreensTest {

    /** Boot loads the layouts on its first frame; a state forced before it would skip them. */
    @BeforeClass
    public static void booted() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
    }

    @Before
    public void atTheMainMenu() throws Exception {
        // changeState is called only when another test left a different state; the wait that
        // follows covers both cases.
        if (GameHarness.state() != 15) {
            GameHarness.call("changeState", new Object[] {new Integer(15)});
        }
        GameHarness.waitForState(15);
        // Lets frames pass after the menu's setup before the first tap.
        Thread.sleep(300);
    }

    @Test
    public void statisticsAndTheCollectionShowTheSavedCounters() throws Exception {
        GameHarness.setDecoded("bestRunScore", 4321);
        GameHarness.setField("totalRuns", new Integer(17));
        GameHarness.setDecoded("scoreCurrent", 250);
        GameHarness.tap(240, 322); // "Upgrades"
        GameHarness.waitForState(16);
        GameHarness.tapButton(33, 11, 0, 0); // "Garage" tab
        GameHarness.waitForState(12);
        Thread.sleep(300);
        // The garage shows scoreCurrent, so the cell must hold 250 as getLocalized formats it.
        assertEquals(GameHarness.call("getLocalized", new Object[] {new Integer(250)}), GameHarness.text(30, 5));
        // Moves straight to state 13 and reaches the statistics through its tab.
        GameHarness.call("changeState", new Object[] {new Integer(13)});
        GameHarness.waitForState(13);
        GameHarness.tapButton(40, 10, 0, 0); // "Stats" tab
        GameHarness.waitForState(11);
        Thread.sleep(300);
        assertEquals(GameHarness.call("getLocalized", new Object[] {new Integer(4321)}), GameHarness.text(29, 16));
        assertEquals(GameHarness.call("getLocalized", new Object[] {new Integer(17)}), GameHarness.text(29, 23));
    }

    @Test
    public void aSwipeOfHalfACarMovesTheCarouselOneCarAndATapKeepsIt() throws Exception {
        GameHarness.tap(240, 322); // "Upgrades"
        GameHarness.waitForState(16);
        GameHarness.tap(272, 216); // "Cars" tab
        GameHarness.waitForState(17);
        Thread.sleep(300);
        int car = GameHarness.intField("carouselIndex");
        // A 230 px drag is past half of the 400 px view, so the carousel index must rise by
        // exactly one.
        GameHarness.swipe(350, 120, 450); // 230 of the view's 400 px
        assertEquals(car + 1, GameHarness.intField("carouselIndex"));
        // A press and release with no drag, followed by a 1 s wait, must leave the index where the
        // swipe put it.
        GameHarness.tap(240, 360); // the car's picture
        Thread.sleep(1000);
        assertEquals(car + 1, GameHarness.intField("carouselIndex"));
    }

    @Test
    public void awardsLeadToGoalsAndStatisticsAndBackToTheMainMenu() throws Exception {
        GameHarness.tapButton(3, 9, 0, 0); // "Missions"
        GameHarness.waitForState(21);
        Thread.sleep(300);
        GameHarness.tapButton(39, 12, 0, 0); // "Goals" tab
        GameHarness.waitForState(13);
        Thread.sleep(300);
        GameHarness.tapButton(40, 11, 0, 0); // "Awards" tab
        GameHarness.waitForState(21);
        Thread.sleep(300);
        GameHarness.tapButton(39, 10, 0, 0); // "Stats" tab
        GameHarness.waitForState(11);
        // Returns to state 21 by changeState; "Back" in layout 39 must then lead to state 15.
        GameHarness.call("changeState", new Object[] {new Integer(21)});
        GameHarness.waitForState(21);
        Thread.sleep(300);
        GameHarness.tapButton(39, 9, 0, 0); // "Back"
        GameHarness.waitForState(15);
    }

    @Test
    public void upgradeLevelTakesItsPriceAndIsRefusedWhenCoinsAreShort() throws Exception {
        GameHarness.tap(240, 322); // "Upgrades"
        GameHarness.waitForState(16);
        Thread.sleep(300);
        // The game's own array, so levels[0] shows the purchase without being read again.
        int[] levels = (int[]) GameHarness.field("itemLevels");
        int[][][] costs = (int[][][]) GameHarness.field("itemSlots");
        // The price column is 1 when isNotBusy returns true, else 0. For example, at level 2 the
        // price is costs[0][3][column], and a balance of that price plus 7 leaves 7 after one buy.
        int column = ((Boolean) GameHarness.call("isNotBusy", new Object[0])).booleanValue() ? 1 : 0;
        int level = levels[0];
        int price = costs[0][level + 1][column];
        GameHarness.setDecoded("scoreCurrent", price + 7);
        GameHarness.tap(404, 304); // "Buy" on the first row
        assertEquals(7, GameHarness.decoded("scoreCurrent"));
        assertEquals(level + 1, levels[0]);
        // After the buy, cell 6 of layout 34 must show the price of the following level, level +
        // 2.
        Object next = GameHarness.call("getLocalized", new Object[] {new Integer(costs[0][level + 2][column])});
        assertEquals(next, GameHarness.text(34, 6));
        // A second tap with 7 coins left must leave both the balance and the level unchanged.
        GameHarness.tap(404, 304); // 7 coins buy nothing
        assertEquals(7, GameHarness.decoded("scoreCurrent"));
        assertEquals(level + 1, levels[0]);
    }

    @Test
    public void vehicleBoughtTakesItsPriceAndIsTheOneTheRunUses() throws Exception {
        GameHarness.tap(240, 322); // "Upgrades"
        GameHarness.waitForState(16);
        Thread.sleep(300);
        GameHarness.tap(272, 216); // "Cars" tab
        GameHarness.waitForState(17);
        Thread.sleep(300);
        int price = ((int[][]) GameHarness.field("tuning"))[45][0];
        // tuning[45][0] is read as the vehicle's price; a balance 5 above it leaves 5 after the
        // buy.
        GameHarness.setDecoded("cashAmount", price + 5);
        GameHarness.swipe(460, 20, 450); // to the second vehicle
        assertEquals(1, ((Integer) GameHarness.field("carouselIndex")).intValue());
        GameHarness.tap(360, 592); // its price
        assertEquals(5, GameHarness.decoded("cashAmount"));
        assertEquals(1, ((Integer) GameHarness.field("selectedVehicle")).intValue());
        Thread.sleep(2000);
        GameHarness.tap(360, 144); // "Back"
        GameHarness.waitForState(15);
        GameHarness.tap(240, 232); // "Play"
        GameHarness.waitForState(4);
        Thread.sleep(500);
        java.lang.reflect.Field params = Actor.class.getDeclaredField("params");
        params.setAccessible(true);
        // The run's player Actor is read through reflection; its first parameter must be 41 after
        // vehicle 1 was chosen.
        assertEquals(41, ((int[]) params.get(GameHarness.field("player")))[0]);
    }

    @Test
    public void goalReachedInARunShowsAsDone() throws Exception {
        int[][] goals = (int[][]) GameHarness.field("goalTable");
        int row = -1;
        // Picks the row with kind 4 and column 6 equal to 12 that has the smallest target in
        // column 1. For example, among matching targets 500 and 200, the row of 200 wins. If no
        // row matches, row stays -1.
        for (int i = 0; i < goals.length; i++) {
            if (goals[i][6] == 12 && goals[i][0] == 4 && (row < 0 || goals[i][1] < goals[row][1])) {
                row = i;
            }
        }
        int balance = GameHarness.decoded("scoreCurrent");
        GameHarness.tap(240, 232); // "Play"
        GameHarness.waitForState(4);
        Thread.sleep(500);
        // Setting the run's score to the target is enough for the game to mark the goal met on its
        // next frames.
        GameHarness.setDecoded("score", goals[row][1]); // the run's score reaches the goal
        Thread.sleep(300);
        assertTrue(((boolean[]) GameHarness.field("goalsMet"))[row]);
        // The goal's reward in column 3 is added to the balance taken before the run.
        assertEquals(balance + goals[row][3], GameHarness.decoded("scoreCurrent"));
        assertEquals(GameHarness.call("getStringAt", new Object[] {new Integer(322 + row), new Integer(0)}), GameHarness.text(27, 2));
        GameHarness.call("changeState", new Object[] {new Integer(13)});
        GameHarness.waitForState(13);
        Thread.sleep(300);
        String target = (String) GameHarness.call("getLocalized", new Object[] {new Integer(goals[row][1])});
        // Each goal row spans 9 cells in layout 41, so row r's progress text is at cell 4 + 9r and
        // reads "target/target".
        assertEquals(target + "/" + target, GameHarness.text(41, 4 + row * 9));
        assertEquals(0, ((short[][][]) GameHarness.field("layoutData"))[41][5 + row * 9][8]);
        // A restart loads the saved goals into fresh latches; the goal reached again pays nothing.
        java.util.Arrays.fill((boolean[]) GameHarness.field("goalsMet"), false);
        GameHarness.call("loadRecord", new Object[] {new Integer(0)});
        // Raises goals of kind 12 again; the goal loaded as met must add nothing.
        GameHarness.call("incrementGoals", new Object[] {new Integer(12)});
        assertEquals(balance + goals[row][3], GameHarness.decoded("scoreCurrent"));
    }

    @Test
    public void whenANameIsTypedItIsThePlayersRowInTheRankings() throws Exception {
        GameHarness.tap(240, 482); // "Rankings": no name yet
        GameHarness.waitForState(14);
        RunTest.key(-6); // back
        GameHarness.waitForState(15);
        Thread.sleep(300);
        GameHarness.tap(240, 482);
        GameHarness.waitForState(14);
        Thread.sleep(300);
        // Typing b, o, delete, o, b builds "b", "bo", "b", "bo", "bob", so delete removes only the
        // last letter.
        GameHarness.tap(108, 332); // b
        GameHarness.tap(40, 476); // o
        GameHarness.tap(244, 620); // delete
        GameHarness.tap(40, 476); // o
        GameHarness.tap(108, 332); // b
        assertEquals("bob", GameHarness.field("typedName"));
        GameHarness.tap(240, 732); // "OK"
        // "OK" leads to state 22, whose layout 44, cell 2 must hold the typed name.
        GameHarness.waitForState(22);
        Thread.sleep(300);
        assertEquals("bob", GameHarness.text(44, 2));
    }
}
