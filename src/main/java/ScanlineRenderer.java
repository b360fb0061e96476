/*
 * Draws the textured wall and floor spans of the road's polygons. The textures are missing, so a
 * span is filled in a flat placeholder grey that differs from one texture id to the next.
 */
import javax.microedition.lcdui.Graphics;

public class ScanlineRenderer {

    private final int color;

    ScanlineRenderer(int id) {
        color = 0x505050 + id % 4 * 0x141414;
    }

    /** Sets the shade the next span is drawn with; the flat placeholder fill does not use it. */
    void setShade(int shade) {
    }

    /** A quad with vertical edges at columns xL and xR, from the top to the bottom heights. */
    void drawWallSpan(Graphics g, int frame, int xL, int xR, int yTopL, int yTopR, int yBotR, int yBotL, int flip) {
        g.setColor(color);
        g.fillTriangle(xL, yTopL, xR, yTopR, xR, yBotR);
        g.fillTriangle(xL, yTopL, xR, yBotR, xL, yBotL);
    }

    /** The quad x1, x2, x3, x4 with vertices 2 and 3 on row yFar, 1 and 4 on row yNear. */
    void drawFloorSpan(Graphics g, int frame, int yFar, int yNear, int x3, int x4, int x1, int x2, int shadeFar,
            int shadeNear) {
        g.setColor(color);
        g.fillTriangle(x1, yNear, x2, yFar, x3, yFar);
        g.fillTriangle(x1, yNear, x3, yFar, x4, yNear);
    }
}
