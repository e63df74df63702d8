/*
 * Picks what to draw from the empty flag and the image cache at each paint, so an image that
 * arrives later shows on the next repaint with no change to the item. A loaded image is drawn
 * clipped to the item's box and the clip is then put back. Focus adds a border in the focus
 * colour, except on a rule. The caller's colour is restored at the end.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of the page, drawn from the image cache under its key once its chunk has arrived, and
 * an outline until then. An empty item is a filled rule (hr).
 */
class ImageItem extends Bounds {
    private Hashtable cache;
    private String key;
    private int width;
    private int height;
    private boolean empty;

    ImageItem(Hashtable cache, String key, int x, int y, int width, int height, boolean empty) {
        super(x, y);
        this.cache = cache;
        this.key = key;
        this.width = width;
        this.height = height;
        this.empty = empty;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    void draw(OffsetGraphics canvas, boolean hasFocus, BrowserCanvas screen) {
        int previousColor = canvas.getColor();
        canvas.setColor(screen.theme.colors[3]);
        if (empty) {
            // A rule has no outline and no focus border; it is filled whole.
            canvas.fillRect(x, y, width, height);
        } else {
            Image image = (Image) cache.get(key);
            if (image == null) {
                // drawRect covers width + 1 pixels, so a 20 by 10 item gets an outline from x to x
                // + 19 and y to y + 9.
                canvas.drawRect(x, y, width - 1, height - 1);
            } else {
                int clipX = canvas.getClipX();
                int clipY = canvas.getClipY();
                int clipW = canvas.getClipWidth();
                int clipH = canvas.getClipHeight();
                // clipRect intersects with the current clip, so a picture larger than its box is
                // cut to the box and still stays out of the title and status bars.
                canvas.clipRect(x, y, width, height);
                canvas.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                // Without this, every element drawn afterwards would be clipped to this image's
                // box.
                canvas.setClip(clipX, clipY, clipW, clipH);
            }
            if (hasFocus) {
                canvas.setColor(screen.theme.colors[1]);
                // Starting one pixel out with width + 1 and height + 1, the border runs from x - 1
                // to x + width, one pixel around the box.
                canvas.drawRect(x - 1, y - 1, width + 1, height + 1);
            }
        }
        canvas.setColor(previousColor);
    }
}
