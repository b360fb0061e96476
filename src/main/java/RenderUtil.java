/*
 * The game's base class, a full-screen Canvas. It owns the frame loop: a thread that, about
 * GameConfig.frameRate times a second, measures the frame time, points the one static Graphics at
 * an off-screen buffer, calls runFrame() and shows the buffer. It also records the pointer, keeps
 * the shown/hidden flag, and holds the shared helpers the game calls through the class name:
 * screen size, clipping and fills, maths, logging.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
    /** Pixel width kept free in a text for an inline ^NN icon. */
    static final int markIconWidth = 20;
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
    }

    /** Starts the frame loop, once the game is built. */
    void startLoop() {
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

    static void setHidden(boolean hide) {
        hidden = hide;
    }

    static void setShown(boolean show) {
        hidden = !show;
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

    /**
     * The device's keys that the game answers as events: the left soft key (-6) and clear (-8)
     * send back (51), the right soft key (-7) the pause toggle (52), between frames.
     */
    protected void keyPressed(int keyCode) {
        int ev = keyCode == -6 || keyCode == -8 ? 51 : keyCode == -7 ? 52 : 0;
        if (ev != 0) {
            synchronized (this) {
                GameMIDlet.game.dispatchStateEvent(ev, -1);
            }
        }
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
    static void resetClip(Graphics g, int x, int y, int w, int h, boolean b) {
        g.setClip(x, y, w, h);
    }

    /** Draws a system-font label in the current colour, its colour codes taken (RenderBase.drawCoded). */
    static void drawString(String s, int x, int y, int anchor) {
        int w = RenderBase.width(graphics.getFont(), s);
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        // The black pass is the label's shadow, which keeps its colour.
        int c = graphics.getColor() & 0xffffff;
        RenderBase.drawCoded(graphics, s, 0, s.length(), x, y, anchor, c == 0 ? -1 : c);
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
     * angle is measured from the road's heading, so fixedCos(0) = 256 (a straight, flat road row
     * steps straight ahead) and fixedCos(a - quarterTurn) is the sideways share of the heading a.
     */
    static int fixedCos(int angle) {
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
    static boolean needsRepaint, retryFlag, wasInGame, fontLoaded, sessionReady, timerRunning, muted, saveDirty,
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
    }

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

    // ---- packs, byte buffers, record store, text packs, formatting

    /*
     * Data packs. A pack is a UTF-8 text file on the class path (/A, /3, /4, /0, /I, /R, /M)
     * holding numbered entries. Each entry starts with a header line "@id kind" and runs to the
     * next header:
     *   rows   one row of comma-separated ints per line; loadData gives an int[][]
     *   ints   comma-separated ints on any number of lines; loadData gives one int[]
     *   bytes  lines "b v,v,...", "s v,v,..." or "i v,v,...": each value is written big-endian in
     *          1, 2 or 4 bytes; readResource gives the byte[], openResource(id) reads it in order
     *   text   one string per line, taken as it is; loadTextPack(name, slot) reads entry slot
     * Values are decimal or 0x hex. Outside text entries "//" starts a comment and blank lines are
     * skipped.
     */
    private static String[] packLines;
    private static byte[] resourceData;
    private static int resourcePos;
    private static String[][] textSlots = new String[2][];
    private static int textCount;
    /** The record a save in progress is for; -1 for none. */
    static int pendingRecord = -1;

    static void openPack(String name) {
        packLines = readPack(name);
    }

    static void closePack() {
        packLines = null;
    }

    /** The lines of a pack file. */
    static String[] readPack(String name) {
        try {
            InputStream in = RenderUtil.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            String s = new String(out.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            for (int i = 0, j; i < s.length(); i = j + 1) {
                j = s.indexOf('\n', i);
                if (j < 0) {
                    j = s.length();
                }
                lines.addElement(s.substring(i, j > i && s.charAt(j - 1) == '\r' ? j - 1 : j));
            }
            String[] a = new String[lines.size()];
            lines.copyInto(a);
            return a;
        } catch (IOException e) {
            throw new RuntimeException(name);
        }
    }

    /** Entry id of a pack: its header line first, then its lines. */
    private static Vector entry(String[] pack, int id) {
        Vector lines = new Vector();
        String head = "@" + id + " ";
        int i = 0;
        while (!pack[i].startsWith(head)) {
            i++;
        }
        lines.addElement(pack[i].trim());
        boolean text = pack[i].trim().endsWith("text");
        while (++i < pack.length && !pack[i].startsWith("@")) {
            String line = pack[i];
            if (!text && line.indexOf("//") >= 0) {
                line = line.substring(0, line.indexOf("//"));
            }
            if (text) {
                lines.addElement(line);
            } else if (line.trim().length() > 0) {
                lines.addElement(line.trim());
            }
        }
        return lines;
    }

    private static int[] parseInts(String line) {
        Vector v = new Vector();
        for (int i = 0, j; i <= line.length(); i = j + 1) {
            j = line.indexOf(',', i);
            if (j < 0) {
                j = line.length();
            }
            v.addElement(line.substring(i, j).trim());
        }
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++) {
            String s = (String) v.elementAt(i);
            a[i] = s.startsWith("0x") ? (int) Long.parseLong(s.substring(2), 16)
                    : Integer.parseInt(s);
        }
        return a;
    }

    /** Entry id of the open pack as an int[][] (rows) or int[] (ints). */
    static Object loadData(int id) {
        Vector lines = entry(packLines, id);
        int[][] rows = new int[lines.size() - 1][];
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            rows[i] = parseInts((String) lines.elementAt(i + 1));
            count += rows[i].length;
        }
        if (!((String) lines.elementAt(0)).endsWith("ints")) {
            return rows;
        }
        int[] all = new int[count];
        for (int i = 0, at = 0; i < rows.length; at += rows[i++].length) {
            System.arraycopy(rows[i], 0, all, at, rows[i].length);
        }
        return all;
    }

    /** The bytes of entry id of the open pack. */
    static byte[] readResource(int id) {
        Vector lines = entry(packLines, id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int size = line.charAt(0) == 'b' ? 1 : line.charAt(0) == 's' ? 2 : 4;
            int[] v = parseInts(line.substring(1));
            for (int k = 0; k < v.length; k++) {
                for (int b = size - 1; b >= 0; b--) {
                    out.write(v[k] >> (b << 3));
                }
            }
        }
        return out.toByteArray();
    }

    /** Opens entry id of the open pack for readByte, readShort, readInt and skip. */
    static void openResource(int id) {
        resourceData = readResource(id);
        resourcePos = 0;
    }

    static int readByte() {
        return resourceData[resourcePos++] & 255;
    }

    static int readShort() {
        return readByte() << 8 | readByte();
    }

    static int readInt() {
        return readShort() << 16 | readShort();
    }

    static void skip(int n) {
        resourcePos += n;
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    static int readInt(byte[] b, int off) {
        return b[off] << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | b[off + 3] & 255;
    }

    static void putByte(byte[] b, int off, byte v) {
        b[off] = v;
    }

    static byte readByte(byte[] b, int off) {
        return b[off];
    }

    static void putBytes(byte[] dst, int off, byte[] src) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    /** Fills dst from src at off. */
    static void readBytes(byte[] src, int off, byte[] dst) {
        System.arraycopy(src, off, dst, 0, dst.length);
    }

    /** The first record of a record store, or null when the store or the record is missing. */
    static byte[] loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Writes data as the first record of a record store, creating both as needed. */
    static void saveRecordStore(String name, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Loads a pack's text entry slot into that slot; readText(i + (slot << 11)) then gives string i. */
    static void loadTextPack(String name, int slot) {
        Vector lines = entry(readPack(name), slot);
        textCount = lines.size() - 1;
        textSlots[slot] = new String[textCount];
        for (int i = 0; i < textCount; i++) {
            textSlots[slot][i] = (String) lines.elementAt(i + 1);
        }
    }

    /** The number of strings the last loadTextPack read. */
    static int getTextCount() {
        return textCount;
    }

    static String readText(int id) {
        return textSlots[id >> 11][id & 0x7ff];
    }

    static void releaseTextData() {
        textSlots = new String[2][];
    }

    /** Two-letter codes of the language indexes localeIndex gives (6 has no language). */
    private static final String[] languageCodes = {"en", "de", "fr", "it", "es", "pt", "en", "ja",
            "zh", "ko", "ru", "tr", "pl", "cs", "nl", "th", "vi", "ar"};

    static String getLanguageCode(int lang) {
        return languageCodes[lang];
    }

    /** The value in groups of three digits, split by "," in English (lang 0), else by sep. */
    static String formatNumber(long value, int lang, String sep) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer sb = new StringBuffer(value < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(lang == 0 ? "," : sep);
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** Seconds as hours:minutes:seconds, the hours grouped as formatNumber groups them. */
    static String formatTime(long seconds, int lang, String sep) {
        return formatNumber(seconds / 3600, lang, sep) + ":" + seconds / 600 % 6 + seconds / 60 % 10 + ":"
                + seconds % 60 / 10 + seconds % 10;
    }

    // ---- billing, offers and links

    /*
     * Purchases, the offers timer, ads and the store page hand on to the outside billing service
     * (BillingService).
     */
    static boolean isIapSupported() { return BillingService.isIapSupported(); }
    static int getIapState() { return BillingService.getIapState(); }
    static void startIap(String language) { BillingService.startIap(language); }
    static void releaseIap() { BillingService.cancel(); }
    static void cancelIapCheck() { BillingService.cancel(); }
    /** Ends the purchase screen the player cancelled. */
    static void resetScreen() { BillingService.cancel(); }
    static int getIapError() { return BillingService.getIapError(); }
    static void performAction() { BillingService.purchase(); }
    static void submitPurchase(int id, String cat) { BillingService.purchase(); }
    static boolean validateCode(int code) { return BillingService.validateCode(code); }
    static String getPurchasedCurrency() { return BillingService.getPurchasedCurrency(); }
    static int getPurchasedItem() { return BillingService.getPurchasedItem(); }
    static void confirmPurchase() { BillingService.confirmPurchase(); }
    static long getCoinAmount(int amount) { return BillingService.getCoinAmount(amount); }
    static int getProductCount(String cat) { return BillingService.getProductCount(cat); }
    static int getProductId(int i, String cat) { return BillingService.getProductId(i, cat); }
    static String getProductName(int i, String cat) {
        return BillingService.getProductName(i, cat);
    }
    static long getProductPrice(int cur, int i, String cat) {
        return BillingService.getProductPrice(cur, i, cat);
    }
    static int getProductFlag(int i, String cat) { return BillingService.getProductFlag(i, cat); }
    static int getBillingType() { return BillingService.getBillingType(); }
    static String getItemCode(int i, String cat) { return BillingService.getItemCode(i, cat); }
    static String getItemLabel(int i, String cat) { return BillingService.getItemLabel(i, cat); }
    static int getPurchaseResult() { return BillingService.getPurchaseResult(); }
    static int getPurchaseMode(int id, String cat) {
        return BillingService.getPurchaseMode(id, cat);
    }
    /** Milliseconds until the next offer; 0 when none. */
    static long getAdCooldown() { return BillingService.getAdCooldown(); }
    static boolean adsSupport() { return BillingService.adsSupport(); }
    static String getStoreUrl() { return BillingService.getStoreUrl(); }
}
