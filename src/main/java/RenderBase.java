/*
 * A sprite sheet and sprite font loaded from pack /3. The art is missing, so a frame is drawn as a
 * blank placeholder rectangle of the size its entry gives, and text is drawn with a MIDP system
 * font in the sheet's colour.
 *
 * A sheet entry (the bytes of RenderUtil.readResource) is a run of big-endian 16-bit numbers:
 *   font         MIDP style | size of the system font its text uses (0 plain medium)
 *   lineSpacing  pixels between wrapped lines
 *   color        placeholder colour as 0xRGB, four bits a channel
 *   x y w h      every frame's rectangle, relative to the point it is drawn at
 *   n            then n times: frame x y w h, frames with a rectangle of their own
 * An animation table (the int[] of RenderUtil.loadData) is a run of records
 *   animation n  then n times: frame duration dx dy flags
 * with durations in ticks of 1000 / frameRate ms and flag bit 0 mirroring the frame. An animation
 * that has no record shows frames 4a .. 4a+3 of 3 ticks each.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RenderBase {

    /** Width of the last text measured by measureText. */
    static int textWidth;

    private static final int[] TINTS = {0, 0xff4040, 0x40ff40, 0x4040ff, 0xffff40, 0xff40ff, 0x40ffff, 0x808080};

    private Font font = Font.getDefaultFont();
    private int lineSpacing;
    private int color = 0x808080;
    private int[] rect = {0, 0, 32, 32};
    private int[] ownRects = new int[0];
    private int[] anims = new int[0];
    private int palette;

    /** Reads a sheet entry at off; missing data keeps the 32x32 grey frames. */
    void load(byte[] data, int off) {
        if (data == null) {
            return;
        }
        int[] v = new int[(data.length - off) / 2];
        for (int i = 0; i < v.length; i++) {
            v[i] = (short) (data[off + 2 * i] << 8 | data[off + 2 * i + 1] & 255);
        }
        font = Font.getFont(Font.FACE_SYSTEM, v[0] & 7, v[0] & 24);
        lineSpacing = v[1];
        color = (v[2] >> 8 & 15) * 0x110000 | (v[2] >> 4 & 15) * 0x1100 | (v[2] & 15) * 0x11;
        rect = new int[] {v[3], v[4], v[5], v[6]};
        ownRects = new int[v[7] * 5];
        System.arraycopy(v, 8, ownRects, 0, ownRects.length);
    }

    void setAnimations(int[] table) {
        if (table != null) {
            anims = table;
        }
    }

    // The loader's mode, image-cache and palette-building calls: placeholder frames look the same
    // in every mode and have no images or palette data to build, remap or free.

    void setMode(int m) {
    }

    void setCached(boolean b) {
    }

    void remapPalette(int pal, int source) {
    }

    void clearPalette(int pal) {
    }

    void buildImages(int pal, int first, int last, int flags) {
    }

    void freeData(boolean b) {
    }

    void dispose() {
    }

    int getPalette() {
        return palette;
    }

    void setPalette(int p) {
        palette = p;
    }

    // ---- frames

    /** The frame's rectangle {x, y, w, h} relative to its draw point. */
    private int[] rect(int frame) {
        for (int i = 0; i < ownRects.length; i += 5) {
            if (ownRects[i] == frame) {
                return new int[] {ownRects[i + 1], ownRects[i + 2], ownRects[i + 3], ownRects[i + 4]};
            }
        }
        return rect;
    }

    boolean hasFrame(int frame) {
        return frame >= 0;
    }

    int frameWidth(int frame) {
        return rect(frame)[2];
    }

    int frameHeight(int frame) {
        return rect(frame)[3];
    }

    /** Frames carry no extra rectangles; callers then use the frame size. */
    int rectCount(int frame) {
        return 0;
    }

    void getRect(int frame, int i, int[] out, int off) {
        System.arraycopy(rect(frame), 0, out, off, 4);
    }

    /** Writes left, top, right, bottom of the frame drawn at (x, y). */
    void getFrameBounds(int[] out, int frame, int x, int y, int flags, boolean b) {
        int[] r = rect(frame);
        out[0] = x + r[0];
        out[1] = y + r[1];
        out[2] = out[0] + r[2];
        out[3] = out[1] + r[3];
    }

    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        drawScaled(g, frame, x, y, flags, 100, 100);
    }

    /** Draws the frame at pct percent of its size. */
    void drawFrame(Graphics g, int frame, int x, int y, int flags, int pct) {
        drawScaled(g, frame, x, y, flags, pct, pct);
    }

    /** Draws frame idx of animation anim with its offsets and flags. */
    void drawFrameTransformed(Graphics g, int anim, int idx, int x, int y, int flags) {
        drawScaled(g, frameId(anim, idx), x + offsetX(anim, idx), y + offsetY(anim, idx), flags ^ flags(anim, idx), 100, 100);
    }

    void drawScaled(Graphics g, int frame, int x, int y, int flags, int sx, int sy, boolean b1, boolean b2) {
        drawScaled(g, frame, x, y, flags, sx, sy);
    }

    /** The placeholder: a filled rectangle scaled by sx, sy percent, mirrored by flag bit 0. */
    void drawScaled(Graphics g, int frame, int x, int y, int flags, int sx, int sy) {
        int[] r = rect(frame);
        int w = Math.max(1, r[2] * sx / 100);
        int h = Math.max(1, r[3] * sy / 100);
        int left = (flags & 1) != 0 ? x - r[0] * sx / 100 - w : x + r[0] * sx / 100;
        int c = color() ^ (frame & 3) * 0x202020;
        g.setColor(c);
        g.fillRect(left, y + r[1] * sy / 100, w, h);
        g.setColor(c >> 1 & 0x7f7f7f);
        g.drawRect(left, y + r[1] * sy / 100, w - 1, h - 1);
    }

    /** Fills buf, the frame's pixels, with the placeholder colour. */
    void drawToBuffer(int[] buf, int frame, int x, int y, int flags, boolean b) {
        int c = 0xff000000 | color() ^ (frame & 3) * 0x202020;
        for (int i = 0; i < buf.length; i++) {
            buf[i] = c;
        }
    }

    void drawToBufferTransformed(int[] buf, int anim, int frame, int x, int y, int flags) {
        drawToBuffer(buf, frame, x, y, flags, false);
    }

    /** The sheet colour, tinted by a non-zero palette. */
    private int color() {
        return tint(color, palette);
    }

    /** c tinted by palette p; palette 0 leaves it. */
    static int tint(int c, int p) {
        return p == 0 ? c : (c >> 1 & 0x7f7f7f) + (TINTS[p & 7] >> 1 & 0x7f7f7f);
    }

    // ---- animations

    /** Offset in anims of animation anim's record, or -1 when it has none. */
    private int record(int anim) {
        for (int i = 0; i + 1 < anims.length; i += 2 + 5 * anims[i + 1]) {
            if (anims[i] == anim) {
                return i;
            }
        }
        return -1;
    }

    /** Value k (0 frame, 1 duration, 2 dx, 3 dy, 4 flags) of frame idx of animation anim. */
    private int value(int anim, int idx, int k) {
        int i = record(anim);
        if (i >= 0) {
            return anims[i + 2 + 5 * idx + k];
        }
        return k == 0 ? 4 * anim + idx : k == 1 ? 3 : 0;
    }

    int frameCount(int anim) {
        int i = record(anim);
        return i >= 0 ? anims[i + 1] : 4;
    }

    int frameId(int anim, int idx) {
        return value(anim, idx, 0);
    }

    int frameDuration(int anim, int idx) {
        return value(anim, idx, 1);
    }

    int offsetX(int anim, int idx) {
        return value(anim, idx, 2);
    }

    int offsetY(int anim, int idx) {
        return value(anim, idx, 3);
    }

    int flags(int anim, int idx) {
        return value(anim, idx, 4);
    }

    // ---- text

    int getCharHeight() {
        return font.getHeight();
    }

    int getLineSpacing() {
        return lineSpacing;
    }

    /** Width of a space, the width of the padding character U+00A0. */
    int getCharWidth() {
        return Math.max(1, font.charWidth(' '));
    }

    void measureText(String s, int[] unused) {
        textWidth = width(font, s);
    }

    /*
     * A backslash and a digit in a text are its colour code: the text after it takes that palette
     * (the label's colour tinted as by setPalette), and the code itself is not drawn or measured.
     * Every label is drawn through drawCoded, in a sprite font here or in the system font by
     * RenderUtil.drawString.
     */

    private static boolean isCode(String s, int i) {
        return s.charAt(i) == '\\' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1));
    }

    /** Width of s in f, without its colour codes. */
    static int width(Font f, String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (isCode(s, i)) {
                i++;
            } else {
                w += f.charWidth(s.charAt(i));
            }
        }
        return w;
    }

    /**
     * Draws s from start to end left-aligned at x, y (the anchor's vertical part holds) in g's
     * font and colour; a colour code switches to base tinted by its palette, or keeps g's colour
     * when base is -1 (a shadow).
     */
    static void drawCoded(Graphics g, String s, int start, int end, int x, int y, int anchor, int base) {
        for (int i = start, j = start; j <= end; j++) {
            if (j == end || isCode(s, j)) {
                g.drawSubstring(s, i, j - i, x, y, anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT);
                x += g.getFont().substringWidth(s, i, j - i);
                if (j < end && base != -1) {
                    g.setColor(tint(base, s.charAt(j + 1) - '0'));
                }
                i = ++j + 1;
            }
        }
    }

    /**
     * Breaks s into lines no wider than width, at '|', '\n' and spaces: {lines, next1, width1,
     * next2, width2, ...}, where next is the offset the following line starts at.
     */
    short[] wrapText(String s, int width, boolean b) {
        short[] out = new short[3 + 2 * s.length()];
        int n = 0, start = 0;
        do {
            int end = start, w = 0, fit = -1, fitWidth = 0;
            while (end < s.length() && s.charAt(end) != '|' && s.charAt(end) != '\n') {
                if (isCode(s, end)) {
                    end += 2;
                    continue;
                }
                if (s.charAt(end) == ' ' && w <= width) {
                    fit = end;
                    fitWidth = w;
                }
                w += font.charWidth(s.charAt(end));
                if (w > width && fit > start) {
                    end = fit;
                    w = fitWidth;
                    break;
                }
                end++;
            }
            out[2 * n + 1] = (short) (end + 1);
            out[2 * n + 2] = (short) w;
            n++;
            start = end + 1;
        } while (start < s.length());
        out[0] = (short) n;
        return out;
    }

    /**
     * Draws count lines of a wrapText result from line first (count -1: all), each aligned on x
     * by anchor, the block placed on y by anchor's vertical part.
     */
    void drawWrappedText(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor,
            int i, boolean b) {
        if (count < 0) {
            count = lines[0] - first;
        }
        int lineHeight = getCharHeight() + lineSpacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= count * lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= count * lineHeight;
        }
        g.setFont(font);
        g.setColor(color());
        for (int k = first; k < first + count; k++) {
            int start = k == 0 ? 0 : lines[2 * k - 1];
            int end = Math.min(lines[2 * k + 1] - 1, s.length());
            int left = (anchor & Graphics.HCENTER) != 0 ? x - lines[2 * k + 2] / 2
                    : (anchor & Graphics.RIGHT) != 0 ? x - lines[2 * k + 2] : x;
            drawCoded(g, s, start, end, left, y + (k - first) * lineHeight, Graphics.TOP, color);
        }
    }

    /** Draws s with a MIDP anchor, where 0 is TOP|LEFT and VCENTER centres it on y. */
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawWrappedText(g, s, wrapText(s, Short.MAX_VALUE, false), x, y, 0, -1, anchor, -1, false);
    }
}
