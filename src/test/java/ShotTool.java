import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class ShotTool {
    static void shot(String name) throws Exception {
        Field f = RenderUtil.class.getDeclaredField("frameBuffer");
        f.setAccessible(true);
        javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) f.get(null);
        int[] px = new int[480 * 800];
        img.getRGB(px, 0, 480, 0, 0, 480, 800);
        BufferedImage b = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, 480, 800, px, 0, 480);
        ImageIO.write(b, "png", new File("/tmp/shot/" + name + ".png"));
    }
    static void tap(int x, int y) throws Exception {
        GameMIDlet.game.pointerPressed(x, y);
        Thread.sleep(100);
        GameMIDlet.game.pointerReleased(x, y);
        Thread.sleep(400);
    }
    @Test
    public void shots() throws Exception {
        GameHarness.launch();
        GameHarness.waitForState(15);
        Thread.sleep(1500);
        shot("menu");
        String seq = System.getProperty("taps", "");
        int i = 0;
        for (String t : seq.split(";")) {
            if (t.isEmpty()) continue;
            String[] xy = t.split(",");
            tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            Thread.sleep(1500);
            shot("s" + (i++));
            System.out.println("SHOT s" + (i - 1) + " state " + GameHarness.state() + " err " + GameHarness.errorText());
        }
    }
}
