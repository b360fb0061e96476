/*
 * The MIDlet: builds the one GameConfig canvas and shows it, pauses and resumes it with the
 * application, and ends when the game asks to exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    /** The running game, which receives the dispatched events. */
    static GameConfig game;

    protected void startApp() {
        if (game == null) {
            game = new GameConfig(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(game);
            game.startLoop();
        } else {
            game.resume(true);
        }
    }

    protected void pauseApp() {
        game.hideNotify();
        game.pauseGame(true);
    }

    protected void destroyApp(boolean unconditional) {
        RenderUtil.stopLoop();
    }
}
