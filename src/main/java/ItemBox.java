/*
 * A form region spanning laid-out items in the shared item list. The items start at the first
 * index passed to setIndex and run for as many calls as were made. paint measures the block they
 * cover and frames it when there is no secondary field. A press with a primary field checks that
 * field. With a secondary field as well, the press fills both fields with the point scaled by the
 * image scale. The press then submits the form and unchecks the fields. Without fields, a press
 * shows the label, or resets the form when there is no label.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class ItemBox extends Region {
    private Form2 form;
    private FormField primaryField;
    private FormField secondaryField;
    private int firstIndex = -1;
    private int itemCount = 0;
    private int scale = 100;

    ItemBox(Form2 form, FormField primaryField, FormField secondaryField, String label) {
        this.form = form;
        this.label = label;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
    }

    /**
     * The image's scale in percent, the divisor for the press coordinates in onPress; 0 would
     * throw there.
     */
    void setScale(int scale) {
        this.scale = scale;
    }

    void paint(BrowserCanvas screen, OffsetGraphics canvas, Vector itemList, boolean selected) {
        if (itemCount > 0) {
            int firstX = -1;
            int firstY = -1;
            int blockWidth = 0;
            int blockHeight = 0;
            Bounds prev = null;
            try {
                for (int i = 0; i < itemCount; ++i) {
                    // Items are read one after another from firstIndex. A missing entry ends
                    // painting through the catch below.
                    Bounds box = (Bounds) itemList.elementAt(firstIndex + i);
                    if (i == 0) {

                        firstX = box.x;
                        firstY = box.y;
                    } else {
                        if (box.y < firstY) {

                            firstY = box.y;
                        }
                    }
                    // When an item starts lower than the one before, the earlier line ended at
                    // prev, and its right edge can widen the block. For a first item at x 10 and
                    // prev ending at x 90, the width is 80.
                    if (i != 0 && box.y > prev.y) {
                        //new line
                        int w = prev.x + prev.getWidth() - firstX;
                        if (w > blockWidth) blockWidth = w;
                        blockHeight = box.y + box.getHeight() - firstY;
                    }
                    // The last item closes the final line in the same way.
                    if (i == (itemCount - 1)) {
                        int w = box.x + box.getWidth() - firstX;
                        if (w > blockWidth) blockWidth = w;
                    }
                    // Height is measured for every item from the topmost y seen so far.
                    int h = box.y + box.getHeight() - firstY;
                    if (h > blockHeight) blockHeight = h;
                    prev = box;
                }
                canvas.setStrokeStyle(Graphics.SOLID);
                if (secondaryField == null) {
                    canvas.drawRect(
                        firstX,
                        firstY,
                        blockWidth,
                        blockHeight);
                    // The right and bottom edges are drawn again one pixel inside, which thickens
                    // those sides of the frame.
                    canvas.drawLine(
                            firstX + blockWidth - 1,
                        firstY,
                            firstX + blockWidth - 1,
                        firstY + blockHeight - 1);
                    canvas.drawLine(
                        firstX,
                            firstY + blockHeight - 1,
                            firstX + blockWidth - 1,
                            firstY + blockHeight - 1);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            }
        }
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected) {
        if (form != null) {
            if (primaryField != null) {
                primaryField.checked = true;
                if (secondaryField != null) {
                    // Coordinates are sent in the image's own size: at scale 100 they pass through
                    // unchanged.
                    primaryField.setValue(String.valueOf((coorX * 100) / scale));
                    secondaryField.setValue(String.valueOf((coorY * 100) / scale));
                    secondaryField.checked = true;
                }
                // The fields stay checked only while submit runs and are unchecked right after it.
                form.submit(screen, screen.getPageContext());
                primaryField.checked = false;
                if (secondaryField != null) secondaryField.checked = false;
            } else if (label != null) this.drawLabel(screen);
            else form.reset();
        } else if (label != null) drawLabel(screen);
    }

    int getIndex() {
        return firstIndex;
    }

    int getCount() {
        return itemCount;
    }

    void setIndex(int f) {
        // Only the first call records the index; every call adds one to the count. Calls with 7, 8
        // and 9 give index 7 and count 3.
        if (itemCount++ == 0) firstIndex = f;
    }
}
