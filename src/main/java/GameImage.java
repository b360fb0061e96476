/*
 * An image the game builds or loads: a blank off-screen image, one made from ARGB pixels, or one
 * decoded from the bytes of a pack /I entry.
 */
import javax.microedition.lcdui.Image;

public class GameImage {

    public Image image;

    private GameImage(Image image) {
        this.image = image;
    }

    /** A mutable w x h image to draw into. */
    static GameImage createBlank(int w, int h) {
        return new GameImage(Image.createImage(w, h));
    }

    static GameImage createFromRgb(int[] rgb, int w, int h, boolean alpha) {
        return new GameImage(Image.createRGBImage(rgb, w, h, alpha));
    }

    /** Decodes len bytes of image data (PNG) from off. */
    static GameImage createFromBytes(byte[] data, int off, int len) {
        return new GameImage(Image.createImage(data, off, len));
    }
}
