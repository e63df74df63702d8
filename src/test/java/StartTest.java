/*
 * Starting the harness must load the home page through the proxy, with the title Home, the
 * index.html URL and the welcome text, and statusMessages[1] must read Загружено.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void homePageComesThroughTheProxy() throws Exception {
        BrowserCanvas canvas = BrowserHarness.start();
        assertEquals("Home", canvas.title);
        assertEquals(BrowserHarness.SITE + "index.html", canvas.getPageUrl());
        assertTrue(BrowserHarness.pageText(), BrowserHarness.pageText().contains("Welcome to the sample site.|"));
        assertEquals(BrowserCanvas.statusMessages[1], "Загружено");
    }
}
