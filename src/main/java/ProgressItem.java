import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A link: a press follows href, with the press point appended when it is an ismap image.
 * Remembers the first index passed to setIndex and how many times it was called. getCount reports
 * that count.
 */
public class ProgressItem extends Region {
    private String href;
    private int firstIndex = -1;
    private int itemCount = 0;
    private int scale = 100;
    boolean isMap = false;

    ProgressItem(String href) {
        this.href = href;
    }

    /**
     * The image's scale in percent is the divisor for press coordinates, so a scale of 0 makes
     * onPress throw when isMap is set.
     */
    void setScale(int scale) {
        this.scale = scale;
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int pixelX,
        int pixelY,
        boolean viaSelectKey) {
        screen.beginNavigation();
        // Coordinates are scaled by 100 / scale. With scale 200, a press at 50,80 appends
        // "?25,40".
        if (isMap) screen.navigate(
            href
                + "?"
                + ((pixelX * 100) / scale)
                + ","
                + ((pixelY * 100) / scale));
        else screen.navigate(href);
    }

    int getIndex() {
        return firstIndex;
    }

    int getCount() {
        return itemCount;
    }

    void setIndex(int v) {
        // Only the first call sets the index. Every call raises the count.
        if (itemCount++ == 0) firstIndex = v;
    }
}
