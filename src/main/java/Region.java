import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A focusable line of the page: it covers getCount() consecutive elements of the item list from
 * getIndex(), and acts when pressed.
 */
abstract class Region {
    String label;

    /**
     * Draws over the elements after they are painted; most regions draw nothing of their own.
     */
    void paint(BrowserCanvas screen, OffsetGraphics canvas, Vector itemList, boolean selected) {
    }

    abstract void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected);

    /**
     * Does nothing unless a region overrides it.
     */
    void setScale(int scale) {
    }

    /**
     * Does nothing unless overridden; ShapeRegion keeps its image's element index here.
     */
    void setIndex(int index) {
    }

    abstract int getIndex();

    abstract int getCount();

    void drawLabel(BrowserCanvas screen) {
        // At 100 percent the status bar shows the label with no progress bar.
        screen.setStatus(label, 100, null);
    }
}
