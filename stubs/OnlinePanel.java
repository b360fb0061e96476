/*
 * Stand-in for the online leaderboard service's overlay panel, which the run shows over the game
 * and which draws itself and takes the pointer. No server can be had here: the panel is never
 * ready, so the game shows nothing and carries on; were it shown, its first tick would close it.
 */
import javax.microedition.lcdui.Graphics;

final class OnlinePanel {

    static boolean isReady() {
        return false;
    }

    static void showLeaderboard() {
    }

    static void showMessage(String text, int style) {
    }

    /** 0: inactive. */
    static int getState() {
        return 0;
    }

    static void pointerDown(int x, int y) {
    }

    static void pointerUp(int x, int y) {
    }

    static void pointerMove(int x, int y) {
    }

    /** True: the panel has finished. */
    static boolean tick(int delta) {
        return true;
    }

    static void paint(Graphics g) {
    }
}
