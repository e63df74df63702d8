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
    private int maximum = 100;
    boolean showPercent = false;

    ProgressItem(String label) {
        this.label = label;
    }

    /**
     * The code is stored as the divisor for press coordinates, so a code of 0 makes onPress throw
     * when showPercent is set.
     */
    void onFocus(int code) {
        maximum = code;
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int pixelX,
        int pixelY,
        boolean viaSelectKey) {
        screen.beginNavigation();
        // Coordinates are scaled by 100 / maximum. With maximum 200, a press at 50,80 appends
        // "?25,40".
        if (showPercent) screen.navigate(
            label
                + "?"
                + ((pixelX * 100) / maximum)
                + ","
                + ((pixelY * 100) / maximum));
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
