import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * One area of an image map. The areas of a map form a chain through next, from the first one;
 * the index is that of the image they lie on, and the coordinates are relative to it.
 */
class ShapeRegion extends Region {
    ShapeRegion next;
    private ShapeRegion first;
    private String href;
    private byte shape;
    private int[] coords;
    private int index = -1;

    ShapeRegion(ShapeRegion first, String href, byte shape, int[] coords) {
        this.first = first;
        this.href = href;
        this.shape = shape;
        // Missing coordinates become an empty array, which fails the length checks of rect and
        // circle.
        this.coords = coords == null ? new int[0] : coords;
    }

    /**
     * rect (0): x1,y1,x2,y2; circle (1): x,y,r; poly (2): x,y pairs; default (3): everything.
     */
    boolean contains(int x, int y) {
        int[] c = coords;
        switch (shape) {
            case 0:
                // Edges are inclusive: 0,0,10,10 holds the point 10,10.
                return c.length >= 4 && x >= c[0] && x <= c[2] && y >= c[1] && y <= c[3];
            case 1:
                // Compared squared, without a root: centre 5,5 with radius 3 holds 7,7, since 4 +
                // 4 <= 9.
                return c.length >= 3
                    && (x - c[0]) * (x - c[0]) + (y - c[1]) * (y - c[1]) <= c[2] * c[2];
            case 2:
                // Even-odd rule: a ray to the right crosses the outline an odd number of times.
                boolean inside = false;
                // An odd trailing coordinate is ignored; with no points the result is outside.
                int n = c.length / 2;
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    int xi = c[2 * i], yi = c[2 * i + 1], xj = c[2 * j], yj = c[2 * j + 1];
                    // Only edges that straddle y are tested, so yj - yi is never 0 in the
                    // division.
                    if ((yi > y) != (yj > y) && x < xi + (xj - xi) * (y - yi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                return inside;
            case 3:
                return true;
            // Unknown shape codes never match.
            default:
                return false;
        }
    }

    void paint(BrowserCanvas screen, OffsetGraphics canvas, Vector itemList, boolean selected) {
        // Only the focused area is outlined.
        if (!selected) return;
        try {
            // While index is still -1 this throws, and the outline is skipped.
            Bounds image = (Bounds) itemList.elementAt(index);
            int[] c = coords;
            canvas.setColor(screen.theme.colors[1]);
            if (shape == 0 && c.length >= 4) {
                // Area coordinates are relative to the image, so its position is added.
                canvas.drawRect(image.x + c[0], image.y + c[1], c[2] - c[0], c[3] - c[1]);
            } else if (shape == 1 && c.length >= 3) {
                // drawArc takes the bounding box: centre less radius, sized twice the radius.
                canvas.drawArc(image.x + c[0] - c[2], image.y + c[1] - c[2], 2 * c[2], 2 * c[2], 0, 360);
            } else if (shape == 2) {
                int n = c.length / 2;
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    canvas.drawLine(
                        image.x + c[2 * j],
                        image.y + c[2 * j + 1],
                        image.x + c[2 * i],
                        image.y + c[2 * i + 1]);
                }
            } else if (shape == 3) {
                // The default area outlines the whole image.
                canvas.drawRect(image.x, image.y, image.getWidth() - 1, image.getHeight() - 1);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) { return; }
    }

    /**
     * The select key follows this area; a pointer press follows the first area of the chain that
     * holds the point.
     */
    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected)
    {
        ShapeRegion target = this;
        if (!selected) {
            // coorX and coorY are relative to the image, as the areas' coordinates are.
            target = first != null ? first : this;
            while (target != null && !target.contains(coorX, coorY)) target = target.next;
        }
        // No area under the point, or one without href, does nothing.
        if (target != null && target.href != null) {
            // The page shown goes on the history before the area's link loads.
            screen.beginNavigation();
            screen.navigate(target.href);
        }
    }

    int getIndex() {
        return index;
    }

    int getCount() {
        return 1;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
