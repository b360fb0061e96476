/*
 * The timed burst effect a bonus pickup starts: create sets it up, play starts its time, and
 * update runs the time down until timeLeft reaches 0. Nothing draws it.
 */
public class Cursor {

    int timeLeft;
    private int duration;

    /** Sets up a burst of duration ms at (x, y); while nothing draws it, only the duration is kept. */
    static Cursor create(int count, int duration, int period, int x, int y, int a, int b, int minVelX, int maxVelX,
            int minVelY, int maxVelY, int c, int d, int e, int f, int size) {
        Cursor cursor = new Cursor();
        cursor.duration = duration;
        return cursor;
    }

    void play() {
        timeLeft = duration;
    }

    void update(int ms) {
        timeLeft -= ms;
    }
}
