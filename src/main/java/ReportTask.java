/*
 * The thread the game starts once a tap has settled on the vehicle screen. The code holds no work
 * for it, so it ends at once.
 */
public class ReportTask extends Thread {

    ReportTask(GameConfig game) {
    }

    public void run() {
    }
}
