/*
 * Checks layout, key moves, links, Back, anchors, error reporting, the session id and the stored
 * counter. One canvas is started once for the whole class, so every test opens the page it needs
 * first. text() finds a laid-out TextItem by its exact text, and the tests compare the y and
 * height of such items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2 to 5 and 13 to 15: layout, moving, links, Back, anchors, errors, session and counter.
 */
public class PageTest {
    static BrowserCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = BrowserHarness.start();
    }

    /**
     * Returns the first TextItem whose text equals content exactly; if none matches, it fails and
     * shows the whole page text.
     */
    static TextItem text(String content) {
        for (int i = 0; i < canvas.page.items.size(); ++i) {
            Object item = canvas.page.items.elementAt(i);
            if (item instanceof TextItem && ((TextItem) item).text.equals(content)) return (TextItem) item;
        }
        throw new AssertionError("no text '" + content + "' in " + BrowserHarness.pageText());
    }

    @Test
    public void layoutWrapsTextAndMarksLists() throws Exception {
        BrowserHarness.open("layout.html");
        String text = BrowserHarness.pageText();
        // No item's box may end past the view width.
        for (int i = 0; i < canvas.page.items.size(); ++i) {
            Bounds box = (Bounds) canvas.page.items.elementAt(i);
            assertTrue(text, box.x + box.getWidth() <= canvas.viewWidth);
        }
        // The paragraph wraps between words; the word wider than the screen is cut.
        assertTrue(text, text.contains("|to wrap at the width of the|"));
        // A word wider than the screen is split wherever the width runs out, and each piece is its
        // own item.
        assertTrue(text, text.contains("Supercalifragilisticexpi|alidociouslyverylongwor|d|"));
        // Bullets, numbers, and a nested list's numbers indented.
        assertTrue(text, text.contains("*|Bullet one|\u00a0\u00a01.|Nested first|\u00a0\u00a02.|Nested second|*|Bullet two|1.|Number one|2.|Number two|"));
        assertTrue(text, text.contains("|pre line one|pre   line two|"));
        // ' and' lies on a later row than 'Plain,', and the heading is taller than plain text.
        assertTrue(text(" and").y > text("Plain,").y);
        assertTrue(text("Heading one").getHeight() > text("Plain,").getHeight());
        assertTrue(text("After a line break.").y > text("deleted").y);
        // The item laid out just before 'A quotation.' must be exactly 100 wide.
        assertEquals(100, ((Bounds) canvas.page.items.elementAt(canvas.page.items.indexOf(text("A quotation.")) - 1)).getWidth());
    }

    @Test
    public void upAndDownWalkLinksAndScroll() throws Exception {
        BrowserHarness.open("long.html");
        // The first DOWN focuses link 0 and the second link 1.
        int down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(down);
        assertEquals(0, canvas.page.index);
        canvas.keyPressed(down);
        assertEquals(1, canvas.page.index);
        // The next link is below the screen: DOWN scrolls until it is on it.
        canvas.keyPressed(down);
        assertEquals(1, canvas.page.index);
        // Focus stays on link 1, but the view has scrolled.
        assertTrue(canvas.page.position > 0);
        // Up to ten more presses, stopping as soon as focus reaches link 2.
        for (int i = 0; i < 10 && canvas.page.index == 1; ++i) canvas.keyPressed(down);
        assertEquals(2, canvas.page.index);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        // After UP, either focus is back on link 1 or the view has scrolled above 162.
        assertTrue(canvas.page.index == 1 || canvas.page.position < 162);
    }

    @Test
    public void linkAndBackReturnToTheFocusedLine() throws Exception {
        BrowserHarness.open("long.html");
        // Focus is set to 2 by hand before the tap on item 12, so the test can check that Back
        // restores both the focus and the scroll.
        canvas.page.index = 2;
        BrowserHarness.tap(12, 2, 2);
        BrowserHarness.waitLoaded();
        assertEquals("Layout", canvas.title);
        canvas.commandAction(new Command("Назад", Command.BACK, 1), canvas);
        BrowserHarness.waitLoaded();
        assertEquals("Long page", canvas.title);
        assertEquals(2, canvas.page.index);
        assertTrue(canvas.page.position > 0);
    }

    @Test
    public void anchorLinksOpenThePageScrolledToTheAnchor() throws Exception {
        BrowserHarness.open("long.html");
        // A link to an anchor opens the page with its scroll position equal to the y of the
        // anchored text.
        BrowserHarness.press(1);
        BrowserHarness.waitLoaded();
        assertEquals(text("Middle").y, canvas.page.position);
        BrowserHarness.press(0);
        BrowserHarness.waitLoaded();
        assertEquals(text("Bottom of the page, with").y, canvas.page.position);
    }

    @Test
    public void unreachablePageOrProxyShowsTheError() throws Exception {
        BrowserHarness.open("index.html");
        BrowserHarness.press(4);
        BrowserHarness.waitLoaded();
        assertEquals("java.io.IOException: HTTP 502", canvas.statusText);
        assertEquals("java.io.IOException: HTTP 502", ((Alert) BrowserHarness.shown(Alert.class)).getString());
        // Puts the canvas back on screen and waits until it is shown before the second case.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(canvas);
        BrowserHarness.shown(BrowserCanvas.class);
        String proxy = canvas.baseUrl;
        // Nothing answers on port 9 here, so the connection is refused; finally restores the real
        // proxy URL even if navigate throws.
        canvas.baseUrl = "http://127.0.0.1:9/proxy";
        try {
            canvas.navigate(BrowserHarness.SITE + "index.html");
            BrowserHarness.waitLoaded();
        } finally {
            canvas.baseUrl = proxy;
        }
        assertTrue(canvas.statusText, canvas.statusText.startsWith("java.net.ConnectException"));
        assertEquals(canvas.statusText, ((Alert) BrowserHarness.shown(Alert.class)).getString());
    }

    @Test
    public void sessionIdIsKeptAndSentBack() throws Exception {
        // Starts a canvas of its own, then checks both the latest and the first recorded request
        // for its session id.
        BrowserCanvas canvas = BrowserHarness.start();
        assertNotNull(canvas.sessionId);
        BrowserHarness.open("index.html");
        assertTrue(BrowserHarness.lastRequest(), BrowserHarness.lastRequest().endsWith("session=" + canvas.sessionId));
        // Reads the first entry while holding the list's own lock.
        synchronized (BrowserHarness.requests) {
            assertTrue(BrowserHarness.requests.get(0).endsWith("session=" + canvas.sessionId));
        }
    }

    @Test
    public void stateFiveLowersAndStoresTheCounter() throws Exception {
        byte before = canvas.host.counter;
        // A PageRenderer with only the canvas and the final true set is enough for setAppState(5),
        // which lowers host.counter by one and stores it as the first byte of record 2.
        new PageRenderer(canvas, null, null, null, null, null, null, false, null, null, null, null, true).setAppState((byte) 5);
        // before - 1 is computed as an int, so this holds only while the byte counter starts above
        // -128.
        assertEquals(before - 1, canvas.host.counter);
        assertEquals(canvas.host.counter, canvas.host.readRecord(2)[0]);
    }
}
