/*
 * Paints the canvas into an offscreen image to check the colours of loaded and missing images on
 * images.html, taps and presses image-map areas to see which pages they open, and calls
 * ShapeRegion's hit tests directly with fixed points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs 11 and 12 on images.html: elements 1 (40x30), 3 (missing), 5 (600x60) and 6 (100x30,
 * with the map's rect, circle, poly and default areas as lines 0 to 3) are images, 7 the ismap
 * link's image (line 4).
 */
public class ImageTest {
    /**
     * Returns one pixel's RGB at (x, y) inside page item element, in the item's own coordinates;
     * the item's box is moved down by the base font height plus 2 and up by the scroll position,
     * the offset this helper assumes paint() gives the page, and the alpha byte is masked off.
     */
    static int pixel(BrowserCanvas canvas, int element, int x, int y) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        Bounds box = (Bounds) canvas.page.items.elementAt(element);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, box.x + x, box.y + y + canvas.baseFont.getHeight() + 2 - canvas.page.position, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void imagesAreDrawnWhenTheirChunkArrives() throws Exception {
        BrowserCanvas canvas = BrowserHarness.start();
        BrowserHarness.open("images.html");
        // The cache key is the image URL with the drawn size, 40,30, after #.
        assertTrue(canvas.imageCache.containsKey(BrowserHarness.SITE + "dot.png#40,30"));
        // dot.png's top left quarter is 0xc83cc8 and its bottom right 0x1e3c1e, scaled to 40x30.
        assertEquals(0xc83cc8, pixel(canvas, 1, 5, 5));
        assertEquals(0x1e3c1e, pixel(canvas, 1, 35, 25));
        // A missing image is an outline.
        assertEquals(canvas.theme.colors[3], pixel(canvas, 3, 0, 0));
        assertEquals(canvas.theme.colors[2], pixel(canvas, 3, 10, 10));
        // The 600x60 image is narrowed to the view width and keeps its ratio: with a view 240
        // wide, the height is 60 * 240 / 600 = 24.
        Bounds wide = (Bounds) canvas.page.items.elementAt(5);
        assertEquals(canvas.viewWidth, wide.getWidth());
        assertEquals(60 * canvas.viewWidth / 600, wide.getHeight());
    }

    @Test
    public void mapAreasAreFocusedOutlinedAndFollowed() throws Exception {
        BrowserCanvas canvas = BrowserHarness.start();
        BrowserHarness.open("images.html");
        // With focus on the first area, its outline shows in theme colour 1 at (29,10).
        canvas.page.index = 0;
        assertEquals(canvas.theme.colors[1], pixel(canvas, 6, 29, 10));
        BrowserHarness.press(1);
        BrowserHarness.waitLoaded();
        assertEquals("Long page", canvas.title);
        BrowserHarness.open("images.html");
        // The point (85,5) leads to Forms and (60,28) to Home, in each case through the first area
        // that holds the point.
        BrowserHarness.tap(6, 85, 5);
        BrowserHarness.waitLoaded();
        assertEquals("Forms", canvas.title);
        BrowserHarness.open("images.html");
        BrowserHarness.tap(6, 60, 28);
        BrowserHarness.waitLoaded();
        assertEquals("Home", canvas.title);
        BrowserHarness.open("images.html");
        // Tapping the ismap link's image at (10,20) adds ?10,20 to the link's URL.
        BrowserHarness.tap(7, 10, 20);
        BrowserHarness.waitLoaded();
        assertTrue(BrowserHarness.lastRequest(), BrowserHarness.lastRequest().startsWith("GET http://127.0.0.1:8765/echo?10,20 "));
    }

    @Test
    public void shapesHoldTheirPoints() {
        // Shape codes used here are 0 rect, 1 circle, 2 poly and 3 default; the later regions get
        // rect as their first argument.
        ShapeRegion rect = new ShapeRegion(null, "r", (byte) 0, new int[] {0, 0, 29, 29});
        ShapeRegion circle = new ShapeRegion(rect, "c", (byte) 1, new int[] {50, 15, 10});
        ShapeRegion poly = new ShapeRegion(rect, "p", (byte) 2, new int[] {70, 0, 99, 0, 85, 29});
        // The rect's corners count as inside, so (29,29) hits and x = 30 misses.
        assertTrue(rect.contains(29, 29));
        assertFalse(rect.contains(30, 5));
        // The centre is (50,15) and the radius 10: (56,23) is 6 and 8 away, a distance of exactly
        // 10, inside; (58,23) is 8 and 8 away, about 11.3, outside.
        assertTrue(circle.contains(56, 23));
        assertFalse(circle.contains(58, 23));
        // At y = 20 the edge from (70,0) to (85,29) lies at x = 70 + 15 * 20 / 29, about 80.3, so
        // (72,20) falls left of the triangle.
        assertTrue(poly.contains(85, 10));
        assertFalse(poly.contains(72, 20));
        // A default area has no points, yet it holds even (500,500).
        assertTrue(new ShapeRegion(null, "d", (byte) 3, null).contains(500, 500));
        // The first area holding the point wins; one without href does nothing.
        ShapeRegion noHref = new ShapeRegion(null, null, (byte) 0, new int[] {0, 0, 10, 10});
        noHref.next = new ShapeRegion(noHref, "d", (byte) 3, null);
        // onPress on the default area, with a null canvas and display, must return without
        // throwing, because the first area, which has no href, already holds (5,5).
        noHref.next.onPress(null, null, null, 5, 5, false);
    }
}
