/**
 * An element of the laid-out page at a fixed position, with its width and height.
 */
abstract class Bounds {
    /**
     * Page coordinates, before the title bar and the scroll offset are applied.
     */
    int x;
    int y;

    Bounds(int x, int y) {
        this.x = x;
        this.y = y;
    }

    abstract int getHeight();

    abstract int getWidth();

    abstract void draw(OffsetGraphics canvas, boolean hasFocus, BrowserCanvas screen);
}
