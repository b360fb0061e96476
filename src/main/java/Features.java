/*
 * The build's feature switches: whether the main menu offers the exit buttons (cells 14 and 29 of
 * screen 3). This build leaves by the quit button and its confirm instead.
 */
final class Features {

    static boolean hasExitOption() {
        return false;
    }

    static boolean hasAltExitOption() {
        return false;
    }
}
