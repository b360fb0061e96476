/*
 * The game's base class, a full-screen Canvas. It owns the frame loop: a thread that, about
 * Config.maxFps times a second, measures the frame time, points the one static Graphics at an
 * off-screen buffer, calls runFrame() and shows the buffer. It also records the pointer, keeps the
 * shown/hidden flag, and holds the shared helpers the game calls through the class name: screen
 * size, clipping and fills, maths, logging.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class RenderUtil extends Canvas implements Runnable {

    // ---- start, frame loop and lifecycle

    static MIDlet midlet;
    static Display display;
    /** The one Graphics every draw call uses; runFrame draws through it into the frame buffer. */
    static Graphics graphics;
    /** The 480x800 portrait design screen, which the device shows one to one. */
    static final int screenWidth = 480;
    static final int screenHeight = 800;
    static final int screenCenterX = screenWidth / 2;
    static final int screenCenterY = screenHeight / 2;
    /** Milliseconds since the previous frame; runFrame clamps it, and the run may scale it. */
    static int frameDelta;
    /** Frames run since start. */
    static int currentFrame;
    /** Milliseconds clock, read at the start of each frame. */
    static long currentTime;
    static int pointerX = -1;
    static int pointerY = -1;
    /** Last pointer event: 1 down, 2 up, 3 move. */
    static int pointerEvent;
    static Random random = new Random();

    private static boolean paused;
    private static boolean hidden;
    private static long lastFrameTime;
    private static Image frameBuffer;
    private static Thread loop;

    /** Takes the MIDlet and its Display, as the MIDlet hands them over. */
    RenderUtil(Object app, Object screen) {
        midlet = (MIDlet) app;
        display = (Display) screen;
        setFullScreenMode(true);
        frameBuffer = Image.createImage(screenWidth, screenHeight);
        graphics = frameBuffer.getGraphics();
        loop = new Thread(this);
        loop.start();
    }

    /** One frame of the game; GameConfig writes it. */
    abstract void runFrame();

    public void run() {
        lastFrameTime = System.currentTimeMillis();
        while (loop != null) {
            long start = System.currentTimeMillis();
            if (!paused) {
                synchronized (this) {
                    currentTime = start;
                    frameDelta = (int) (start - lastFrameTime);
                    lastFrameTime = start;
                    currentFrame++;
                    graphics = frameBuffer.getGraphics();
                    runFrame();
                }
                repaint();
                serviceRepaints();
            }
            long wait = 1000 / GameConfig.frameRate - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Ends the frame loop, for the MIDlet's exit. */
    static void stopLoop() {
        loop = null;
    }

    /** Ends the game: stops the frame loop and tells the application manager the MIDlet is done. */
    static void requestExit() {
        stopLoop();
        midlet.notifyDestroyed();
    }

    /** Stops running frames until resumeCanvas. */
    static void pauseCanvas() {
        paused = true;
    }

    static void resumeCanvas() {
        lastFrameTime = System.currentTimeMillis();
        paused = false;
    }

    static void setHidden(boolean b) {
        hidden = b;
    }

    static void setShown(boolean b) {
        hidden = !b;
    }

    static boolean isVisible() {
        return !hidden;
    }

    protected void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerEvent = 1;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerEvent = 2;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerEvent = 3;
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    static void log(String s) {
        System.out.println(s);
    }

    // ---- clipping and fills

    /** Clips g; the flag is always true in the callers. */
    static void setClip(Graphics g, int x, int y, int w, int h, boolean b) {
        g.setClip(x, y, w, h);
    }

    static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static int getClipX(Graphics g, boolean b) {
        return g.getClipX();
    }

    static int getClipY(Graphics g, boolean b) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g, boolean b) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g, boolean b) {
        return g.getClipHeight();
    }

    static void fillRect(Graphics g, int x, int y, int w, int h, boolean b) {
        g.fillRect(x, y, w, h);
    }

    static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, boolean b) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2, boolean b) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Resets g's clip to the given rectangle; the callers use it before drawing each road row. */
    static void clearRect(Graphics g, int x, int y, int w, int h, boolean b) {
        g.setClip(x, y, w, h);
    }

    static void drawString(String s, int x, int y, int anchor) {
        graphics.drawString(s, x, y, anchor);
    }

    // ---- maths

    /** Angle units in a full turn and in a quarter turn. */
    static final int fullAngle = 1024;
    static final int quarterTurn = fullAngle / 4;
    /** interpolate's t runs from 0 to fixedOne across the span; it leaves its result here. */
    static final int fixedOne = 256;
    static int interpValue;

    /**
     * The road's angle function, times 256, for any angle in fullAngle units, negative too. The
     * angle is measured from the road's heading, so sin(0) = 256 (a straight, flat road row steps
     * straight ahead) and sin(a - quarterTurn) is the sideways share of the heading a.
     */
    static int sin(int angle) {
        return (int) Math.floor(Math.cos((angle & (fullAngle - 1)) * 2 * Math.PI / fullAngle) * 256 + 0.5);
    }

    /** lo <= r < hi; lo when the range is empty. */
    static int randomInt(int lo, int hi) {
        return hi > lo ? lo + (random.nextInt() >>> 1) % (hi - lo) : lo;
    }

    /**
     * The y at t (0..fixedOne across x0..x2) of the curve through (x0,y0), (x1,y1), (x2,y2), into
     * interpValue.
     */
    static void interpolate(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        long x = x0 + (long) (x2 - x0) * t / fixedOne;
        long a = (x - x1) * (x - x2), b = (x - x0) * (x - x2), c = (x - x0) * (x - x1);
        long da = (long) (x0 - x1) * (x0 - x2), db = (long) (x1 - x0) * (x1 - x2), dc = (long) (x2 - x0) * (x2 - x1);
        interpValue = (int) ((da == 0 ? 0 : y0 * a / da) + (db == 0 ? 0 : y1 * b / db) + (dc == 0 ? 0 : y2 * c / dc));
    }

    // ---- base state that GameConfig's static block sets up

    /** Angle units in 360 degrees, for the static block's N * unitScale / 360. */
    static final int unitScale = fullAngle;

    /** A size on the 480-wide design screen, scaled to this screen. */
    static int scale(int v) {
        return v * screenWidth / 480;
    }

    static int lastCode, exitTimer, pendingDialog, volume, sessionGames, sessionWins, sessionLosses,
            sessionCash, sessionBonus, totalGames, totalWins, totalLosses, totalCashWon, totalCashLost,
            maskedScore, maskedBestScore, maskedCoins, achievementsUnlocked, dailyStreak, lastDay,
            rewardTier, rewardProgress, loadedLevel, loadedPack, tileSize, poolSize, keyWidth,
            keyboardMode, keyIndex, pressedRow, pressedColumn, activeField, caretBlink, taskResult,
            taskCode, promptLines, tickerOffset, tickerIndex, tickerNext;
    static boolean retryFlag, wasInGame, fontLoaded, sessionReady, timerRunning, muted, saveDirty,
            loadFailed, keyboardVisible, shiftOn, inputDone, taskPending, taskFailed, taskDone,
            taskCancelled, promptVisible, promptAccepted, promptDeclined, tickerActive, tickerPaused;
    static long lastTickTime, pauseStartTime, maskedPlayTime, taskStartTime;
    static int[] defaultItems, unlockedIds, lockedIds, levelOffsets, viewBounds, clipBounds, fieldX,
            fieldY, fieldWidth, fieldMaxLength, fieldType;
    static int[][] rowTriples, stepTable;
    static String typedText, shiftKey, deleteKey, lettersKey, symbolsKey, enterKey, hideKey, inputTitle,
            inputHint, inputResult, taskMessage;
    static String[] fieldText, strings;
    static String[][] keyboardLayouts;

    // ---- images and effects

    static void drawImage(Graphics g, GameImage img, int x, int y, int anchor, boolean b) {
        g.drawImage(img.image, x, y, anchor);
    }

    /** Copies w x h ARGB pixels from (x, y) of img into rgb, as Image.getRGB. */
    static void readPixels(GameImage img, int[] rgb, int off, int scan, int x, int y, int w, int h) {
        img.image.getRGB(rgb, off, scan, x, y, w, h);
    }

    private static int blendColor;

    /** The ARGB colour fillBlendedRect fills with. */
    static void setBlendColor(int argb) {
        blendColor = argb;
    }

    /** Fills the rectangle with the blend colour, translucent by its alpha. */
    static void fillBlendedRect(Graphics g, int x, int y, int w, int h) {
        fillBand(g, x, y, w, h, blendColor, true);
    }

    /** Fills the rectangle from colour from on side dir (TOP, BOTTOM, LEFT or RIGHT) to colour to. */
    static void fillGradient(int x, int y, int w, int h, int from, int to, int dir) {
        fillGradient(x, y, w, h, from, to, dir, false);
    }

    /** fillGradient with the colours' alpha blended in. */
    static void fillBlendedGradient(int x, int y, int w, int h, int from, int to, int dir) {
        fillGradient(x, y, w, h, from, to, dir, true);
    }

    private static void fillGradient(int x, int y, int w, int h, int from, int to, int dir, boolean blend) {
        boolean rows = dir == Graphics.TOP || dir == Graphics.BOTTOM;
        int n = rows ? h : w;
        for (int i = 0; i < n; i++) {
            int t = dir == Graphics.BOTTOM || dir == Graphics.RIGHT ? n - 1 - i : i;
            int c = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = from >>> shift & 255;
                c |= a + ((to >>> shift & 255) - a) * t / Math.max(1, n - 1) << shift;
            }
            if (rows) {
                fillBand(graphics, x, y + i, w, 1, c, blend);
            } else {
                fillBand(graphics, x + i, y, 1, h, c, blend);
            }
        }
    }

    private static void fillBand(Graphics g, int x, int y, int w, int h, int argb, boolean blend) {
        if (!blend) {
            g.setColor(argb);
            g.fillRect(x, y, w, h);
        } else if (w > 0 && h > 0) {
            // A translucent image of up to 4096 pixels, as many rows as fit, drawn down the band.
            int rows = Math.max(1, Math.min(h, 4096 / w));
            int[] px = new int[w * rows];
            for (int i = 0; i < px.length; i++) {
                px[i] = argb;
            }
            Image band = Image.createRGBImage(px, w, rows, true);
            int i = 0;
            for (; i + rows <= h; i += rows) {
                g.drawImage(band, x, y + i, Graphics.TOP | Graphics.LEFT);
            }
            if (i < h) {
                g.drawImage(Image.createRGBImage(px, w, h - i, true), x, y + i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Begins and ends a draw effect around a sprite frame; placeholder frames draw no effects. */
    static void beginEffect(int effect, boolean b) {
    }

    static void endEffect(int effect, boolean b) {

    // ---- the run

    /** A projected sprite scale (256 = 100%) is capped at scaleBase + scaleRange / 2. */
    static final int scaleBase = 256;
    static final int scaleRange = 256;

    /**
     * 256 times the tangent of an angle in fullAngle units; the road passes 0..126 (under an
     * eighth of a turn) as the gradient of a raised roadside strip.
     */
    static int slope(int angle) {
        return (int) Math.floor(Math.tan(angle * 2 * Math.PI / fullAngle) * 256 + 0.5);
    }
}
