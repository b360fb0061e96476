/*
 * A scroll list: the geometry of a run of equal items (rows of a vertical list, pages of a
 * horizontal one) inside a view, its scroll offset, and the drag, fling and glide that move it.
 * The list screens keep their rows as layout cells placed at getItemX/getItemY, draw them shifted
 * by getScrollX/getScrollY inside the view, and turn a touch into a row with itemAt.
 */
import javax.microedition.lcdui.Graphics;

final class Layer {

    /** Items across the list (1 in every caller) and the main axis: 0 vertical, 1 horizontal. */
    private int columns = 1;
    private int mainAxis;
    private int viewWidth;
    private int viewHeight;
    private int count;
    /** Item size, and the distance from one item to the next. */
    private int itemWidth;
    private int itemHeight;
    int stepX;
    private int stepY;
    /** Per line (a row of a vertical list) size and step along the list; 0 takes the item's. */
    private int[] lineSizes = new int[0];
    private int[] lineSteps = new int[0];
    private boolean verticalScroll;
    private boolean horizontalScroll;
    /** Scroll offset, 0 at the start and negative when scrolled on. */
    int scrollX;
    private int scrollY;
    /** Glide per tick; it loses 1/friction of itself each tick. */
    private int velocityX;
    private int velocityY;
    private int friction;
    /** Set by drag until the fling that ends it. */
    private boolean dragging;

    /** Starts at scroll (x, y) with count items; every caller passes zeros. */
    Layer(int x, int y, int count) {
        scrollX = x;
        scrollY = y;
        this.count = count;
    }

    /** Back to the start, still: the configuration stays. */
    void reset() {
        scrollX = 0;
        scrollY = 0;
        velocityX = 0;
        velocityY = 0;
        dragging = false;
    }

    void setColumns(int n) {
        columns = n;
    }

    void setAxis(int axis) {
        mainAxis = axis;
    }

    void setViewWidth(int w) {
        viewWidth = w;
    }

    void setViewHeight(int h) {
        viewHeight = h;
    }

    /** Also clears the per-line sizes. */
    void setItemCount(int n) {
        count = n;
        lineSizes = new int[n];
        lineSteps = new int[n];
    }

    int getCount() {
        return count;
    }

    void setItemWidth(int w) {
        itemWidth = w;
    }

    void setItemHeight(int h) {
        itemHeight = h;
    }

    void setItemHeight(int row, int h) {
        lineSizes[row] = h;
    }

    void setStepX(int step) {
        stepX = step;
    }

    void setStepY(int step) {
        stepY = step;
    }

    void setStepY(int row, int step) {
        lineSteps[row] = step;
    }

    void setVerticalScroll(boolean on) {
        verticalScroll = on;
    }

    void setHorizontalScroll(boolean on) {
        horizontalScroll = on;
    }

    /** One frame: glides on, slowing, and keeps the scroll inside the content. */
    void update() {
        scrollX += velocityX;
        scrollY += velocityY;
        velocityX = friction > 1 ? velocityX * (friction - 1) / friction : 0;
        velocityY = friction > 1 ? velocityY * (friction - 1) / friction : 0;
        clamp();
    }

    /** Follows the finger by (dx, dy) on the scrolling axes. */
    void drag(int dx, int dy) {
        if (horizontalScroll) {
            scrollX += dx;
        }
        if (verticalScroll) {
            scrollY += dy;
        }
        velocityX = 0;
        velocityY = 0;
        dragging = true;
        clamp();
    }

    /**
     * Ends a drag: the list glides on with the last step (dx, dy). The callers repeat it every
     * frame while the pointer is up; only the first call after a drag counts.
     */
    void fling(int dx, int dy, int friction) {
        if (dragging) {
            dragging = false;
            scroll(dx, dy, friction);
        }
    }

    /** Glides (dx, dy) on the next tick, less each tick after; friction 0 stops. */
    void scroll(int dx, int dy, int friction) {
        velocityX = horizontalScroll ? dx : 0;
        velocityY = verticalScroll ? dy : 0;
        this.friction = friction;
    }

    /** Ends the press after a tap; a glide goes on. */
    void clearPress() {
        dragging = false;
    }

    int getScrollX() {
        return scrollX;
    }

    int getScrollY() {
        return scrollY;
    }

    void setScrollY(int y) {
        scrollY = y;
        clamp();
    }

    /** The item at (x, y), a point relative to the first item's unscrolled place; -1 for none. */
    int itemAt(int x, int y) {
        x -= scrollX;
        y -= scrollY;
        for (int i = 0; i < count; i++) {
            int left = getItemX(i, false);
            int top = getItemY(i, false);
            if (x >= left && x < left + width(i) && y >= top && y < top + height(i)) {
                return i;
            }
        }
        return -1;
    }

    /** Item i's place relative to the view, the scroll included. */
    int getItemX(int i) {
        return getItemX(i, true);
    }

    int getItemY(int i) {
        return getItemY(i, true);
    }

    /** Item i's place in the content, or relative to the view when withScroll is set. */
    int getItemX(int i, boolean withScroll) {
        return (mainAxis == 0 ? i % columns * stepX : linePosition(i)) + (withScroll ? scrollX : 0);
    }

    int getItemY(int i, boolean withScroll) {
        return (mainAxis == 0 ? linePosition(i) : i % columns * stepY) + (withScroll ? scrollY : 0);
    }

    /** Item i's place along the list. */
    int getItemPosition(int i, boolean withScroll) {
        return mainAxis == 0 ? getItemY(i, withScroll) : getItemX(i, withScroll);
    }

    /** Item i's size along the list. */
    int getItemSize(int i) {
        return mainAxis == 0 ? height(i) : width(i);
    }

    /**
     * A vertical bar of the given colour at (x, y), w by h: the thumb shows which part of the
     * content the view (viewSize high) shows. Nothing is drawn when everything fits.
     */
    void drawScrollBar(Graphics g, int color, int x, int y, int w, int h, int viewSize) {
        int content = contentSize(false);
        if (content > viewSize) {
            g.setColor(color);
            g.fillRect(x, y - scrollY * h / content, w, h * viewSize / content);
        }
    }

    private int linePosition(int i) {
        int position = 0;
        for (int line = 0; line < i / columns; line++) {
            int step = lineSteps[line] != 0 ? lineSteps[line] : mainAxis == 0 ? stepY : stepX;
            position += step;
        }
        return position;
    }

    private int width(int i) {
        return mainAxis == 1 && lineSizes[i / columns] != 0 ? lineSizes[i / columns] : itemWidth;
    }

    private int height(int i) {
        return mainAxis == 0 && lineSizes[i / columns] != 0 ? lineSizes[i / columns] : itemHeight;
    }

    /** The far edge of the last item across (false: down) the content. */
    private int contentSize(boolean across) {
        int size = 0;
        for (int i = 0; i < count; i++) {
            int end = across ? getItemX(i, false) + width(i) : getItemY(i, false) + height(i);
            if (end > size) {
                size = end;
            }
        }
        return size;
    }

    private void clamp() {
        int minX = Math.min(0, viewWidth - contentSize(true));
        int minY = Math.min(0, viewHeight - contentSize(false));
        if (scrollX < minX || scrollX > 0) {
            scrollX = scrollX < minX ? minX : 0;
            velocityX = 0;
        }
        if (scrollY < minY || scrollY > 0) {
            scrollY = scrollY < minY ? minY : 0;
            velocityY = 0;
        }
    }
}
