/*
 * The thread a pickup starts for its effect. The code holds no work for it, so it ends at once.
 */
public class EffectThread extends Thread {

    public void run() {
    }
}
