import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Remembers the first index passed to setIndex and how many times it was called. getType reports
 * that count.
 */
public class ProgressItem extends Region {
    private String label;
    private int firstValue = -1;
    private int updateCount = 0;
    private int scale = 100;
    boolean showPercent = false;

    ProgressItem(String label) {
        this.label = label;
    }

    /**
     * The image's scale in percent is the divisor for press coordinates, so a scale of 0 makes
     * onPress throw when showPercent is set.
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
        if (showPercent) screen.navigate(
            label
                + "?"
                + ((pixelX * 100) / scale)
                + ","
                + ((pixelY * 100) / scale));
        else screen.navigate(label);
    }

    int getIndex() {
        return firstValue;
    }

    int getType() {
        return updateCount;
    }

    void setIndex(int v) {
        // Only the first call sets the index. Every call raises the count.
        if (updateCount++ == 0) firstValue = v;
    }
}
