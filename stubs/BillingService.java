/*
 * Stand-in for the outside services the game asks through RenderUtil: operator billing and in-app
 * purchase, the promotion (offers) timer, the ad service and the store page. None of them can be
 * had here, so this answers unpaid: in-app purchase is supported and its purchase screen opens, but
 * there are no products, no offer time, no ads, no store address, and every purchase or code is
 * refused. Only a test may set paid, by reflection.
 */
final class BillingService {

    /** Unpaid as shipped; nothing in the game sets it. */
    private static boolean paid;

    /** Billing state as the game reads it: 0 idle, 2 the purchase screen is up, 3 refused, 7 bought. */
    private static int state;

    static boolean isIapSupported() {
        return true;
    }

    /** A refusal is reported once; the service is idle again after it. */
    static int getIapState() {
        int s = state;
        if (s == 3) {
            state = 0;
        }
        return s;
    }

    /** The service opens its purchase screen, in the given language. */
    static void startIap(String language) {
        state = 2;
    }

    /** Release, cancel and reset all end the attempt. */
    static void cancel() {
        state = 0;
    }

    /** -4: the payment was refused. */
    static int getIapError() {
        return -4;
    }

    /** A purchase, whether by the purchase screen or a product row, goes through only when paid. */
    static void purchase() {
        state = paid ? 7 : 3;
    }

    /** An unlock code is taken only when paid; a refused code leaves the purchase screen up. */
    static boolean validateCode(int code) {
        if (paid) {
            state = 7;
        }
        return paid;
    }

    static String getPurchasedCurrency() {
        return state == 7 ? "Coin" : "";
    }

    static int getPurchasedItem() {
        return 0;
    }

    static void confirmPurchase() {
        state = 0;
    }

    /** Coins delivered for a purchase of the amount asked: none unless paid. */
    static long getCoinAmount(int amount) {
        return paid ? amount : 0L;
    }

    /** The catalogue is empty: no products, so no ids, names, prices, flags, codes or labels. */
    static int getProductCount(String category) {
        return 0;
    }

    static int getProductId(int index, String category) {
        return 0;
    }

    static String getProductName(int index, String category) {
        return null;
    }

    static long getProductPrice(int currency, int index, String category) {
        return 0L;
    }

    static int getProductFlag(int index, String category) {
        return 0;
    }

    static int getBillingType() {
        return 0;
    }

    static String getItemCode(int index, String category) {
        return null;
    }

    static String getItemLabel(int index, String category) {
        return null;
    }

    static int getPurchaseMode(int productId, String category) {
        return 0;
    }

    static int getPurchaseResult() {
        return 0;
    }

    static long getAdCooldown() {
        return 0L;
    }

    static boolean adsSupport() {
        return false;
    }

    /** No store: an empty address, which platformRequest takes as nothing to open. */
    static String getStoreUrl() {
        return "";
    }
}
