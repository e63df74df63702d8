import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the stand-in proxy (as the README does) and the MIDlet in MicroEmulator's headless
 * runner once for all tests, and drives the real BrowserCanvas.
 */
class BrowserHarness {
    static final String SITE = "http://127.0.0.1:8765/";
    static final List<String> requests = new ArrayList<String>();
    static BrowserCanvas canvas;

    static synchronized BrowserCanvas start() throws Exception {
        // Started once; later calls reuse the same canvas and proxy process.
        if (canvas != null) return canvas;
        String java = System.getProperty("java.home") + "/bin/java";
        // The proxy runs on the tests' own JVM, serving stubs/site on port 8765.
        final Process proxy = new ProcessBuilder(java, "stubs/ProxyServer.java", "8765", "stubs/site")
            .redirectErrorStream(true).start();
        // The proxy process is stopped when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                proxy.destroy();
            }
        });
        final BufferedReader lines = new BufferedReader(new InputStreamReader(proxy.getInputStream(), "UTF-8"));
        String line;
        // Blocks until the proxy prints its ready line; output before it is dropped.
        while ((line = lines.readLine()) != null && !line.startsWith("proxy listening")) { }
        // End of output without that line means the process has exited.
        if (line == null) throw new IllegalStateException("the stand-in proxy did not start; is port 8765 taken?");
        // Every later output line is recorded as a request; reading it also keeps the pipe from
        // filling.
        new Thread() {
            public void run() {
                try {
                    String request;
                    while ((request = lines.readLine()) != null) {
                        // The test thread reads the list too, through lastRequest.
                        synchronized (requests) {
                            requests.add(request);
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }.start();
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "browser.jad", "Browser"});
        // Waits up to 200 × 50 ms, 10 s, for the canvas to be shown.
        for (int i = 0; i < 200 && !(current() instanceof BrowserCanvas); ++i) Thread.sleep(50);
        canvas = (BrowserCanvas) current();
        waitLoaded();
        return canvas;
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** The screen shown once it is of the given kind; the display changes screens in its own time. */
    static Displayable shown(Class kind) throws InterruptedException {
        // Up to 100 × 20 ms, 2 s; whatever is shown then is returned, even of another kind.
        for (int i = 0; i < 100 && !kind.isInstance(current()); ++i) Thread.sleep(20);
        return current();
    }

    static void waitLoaded() throws InterruptedException {
        Thread.sleep(50);
        // Waits at most 20 s; a load still running after that is not reported.
        canvas.loader.join(20000);
        Thread.sleep(50);
    }

    /** Loads a page of the sample site as a link to it would, and waits for it. */
    static void open(String path) throws InterruptedException {
        // History is pushed first, as a link press does, so Back works in tests.
        canvas.beginNavigation();
        canvas.navigate(SITE + path);
        waitLoaded();
    }

    /** Focuses a line and presses it with the select key. */
    static void press(int line) {
        // Focus is set directly, skipping the visibility check of the arrow keys.
        canvas.page.index = line;
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    }

    /** Presses the pointer at x, y inside the element, as the screen shows it now. */
    static void tap(int element, int x, int y) {
        Bounds box = (Bounds) canvas.page.items.elementAt(element);
        // The same bar height BrowserCanvas uses: font height plus 2.
        int barHeight = canvas.baseFont.getHeight() + 2;
        // Page y to screen y, the reverse of what pointerPressed does.
        canvas.pointerPressed(box.x + x, box.y + y - canvas.page.position + barHeight);
    }

    static String lastRequest() {
        synchronized (requests) {
            // null while the proxy has logged nothing yet.
            return requests.isEmpty() ? null : requests.get(requests.size() - 1);
        }
    }

    /** The texts of the page's text elements, joined by "|". */
    static String pageText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < canvas.page.items.size(); ++i) {
            Object item = canvas.page.items.elementAt(i);
            // Only TextItem elements count, each followed by '|': "a|b|".
            if (item instanceof TextItem) text.append(((TextItem) item).text).append('|');
        }
        return text.toString();
    }
}
