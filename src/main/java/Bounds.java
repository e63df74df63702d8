/**
 * An element of the laid-out page at a fixed position. getWidth is its vertical extent and
 * getHeight its horizontal one; the layout and drawing code rely on this swap.
 */
abstract class Bounds {
    int x;
    int y;

    Bounds(int x, int y) {
        this.x = x;
        this.y = y;
    }

    abstract int getWidth();

    abstract int getHeight();

    abstract void draw(OffsetGraphics canvas, boolean hasFocus, BrowserCanvas screen);
}
