import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The browser's screen: a title bar, the page shown, and a status bar with a progress bar. The
 * page is a DocumentState: name is its URL, items its elements, lines its regions (the
 * focusable lines) besides its forms and anchors, index the focused line (-1 for none) and
 * position the scroll offset. PageRenderer fills it while a page loads.
 */
class BrowserCanvas
    extends Canvas
    implements CommandListener
{
    static String[] statusMessages = {"Загрузка", "Загружено"};

    /**
     * Set by Back from the popped page's index; load consumes it and resets it to 0.
     */
    int savedLine = 0;
    String baseUrl;
    String currentUrl;
    boolean justify = true;
    int viewWidth;
    int viewHeight;
    Font baseFont = Font.getDefaultFont();
    int deviceType = 0;
    Hashtable imageCache = new Hashtable();
    String title;
    boolean visible = false;
    int pageHeight = 0;
    int arrowStyle = 0;
    Settings host;
    Theme theme = new Theme();
    String sessionId;
    DocumentState page = new DocumentState();
    Thread loader;
    private PageRenderer renderer;
    private Stack history = new Stack();
    private Browser midlet;
    String statusText;
    private int progress = 100;
    private int barHeight;

    BrowserCanvas(Browser midlet) {
        this.midlet = midlet;
        page.items = new Vector();
        page.lines = new Vector();
        page.forms = new Vector();
        page.anchors = new Hashtable();
        page.index = -1;
        // One font line plus a pixel above and below the text.
        barHeight = baseFont.getHeight() + 2;
        viewWidth = getWidth();
        // The title bar and the status bar take one line each.
        viewHeight = getHeight() - 2 * barHeight;
        addCommand(new Command("Назад", Command.BACK, 1));
        addCommand(new Command("Выход", Command.EXIT, 2));
        setCommandListener(this);
    }

    String getPageUrl() {
        return page.name;
    }

    DocumentState getPageContext() {
        return page;
    }

    ErrorHandler getErrorHandler() {
        return midlet;
    }

    /**
     * Shows the error's text when there is one, else the text; below 100 percent a progress bar.
     */
    void setStatus(String text, int percent, Throwable error) {
        statusText = error != null ? error.toString() : text;
        progress = percent;
        repaint();
    }

    void navigate(String url) {
        load(url, null, null);
    }

    /**
     * Starts loading url through the proxy, sending the form fields with method when they are
     * given. A load still running is cancelled.
     */
    void load(String url, String method, KeyValuePair[] fields) {
        // The old renderer is stopped first, because every renderer fills the same page vectors.
        if (renderer != null) renderer.cancel();
        currentUrl = url;
        PageRenderer next = new PageRenderer(this, url, null, method, fields, null, null, false,
            page.items, page.lines, page.forms, page.anchors, true);
        next.resetCount = 1;
        // The text after '#' is the anchor to scroll to; "a.html#top" gives "top".
        int hash = url.indexOf('#');
        if (hash >= 0) next.pendingAnchor = url.substring(hash + 1);
        // A saved line (after Back) gets the focus again once the page has that many lines.
        if (savedLine > 0) {
            next.flushPending = true;
            savedLine = 0;
        }
        renderer = next;
        loader = new Thread(next);
        loader.start();
    }

    /**
     * Remembers the page shown, without its contents, before another one is loaded.
     */
    void beginNavigation() {
        // The copy is cleared, not the page shown; Back later reads only its name and index.
        DocumentState state = new DocumentState(page);
        state.clear();
        history.push(state);
    }

    void clearPage() {
        page.items.removeAllElements();
        page.lines.removeAllElements();
        page.forms.removeAllElements();
        page.anchors.clear();
        // The page takes the URL of the newest load, not the one it was reached from.
        page.name = currentUrl;
        page.index = -1;
        page.position = 0;
        pageHeight = 0;
        title = null;
    }

    void releaseImages() {
        System.gc();
    }

    void showLine(int line) {
        // Lines out of range are ignored, leaving focus and scroll alone.
        if (line < 0 || line >= page.lines.size()) return;
        page.index = line;
        Bounds box = firstElement(line);
        // Scrolls only when the line's first element is off screen, putting it at the top of the
        // view.
        if (box != null && !onScreen(box)) page.position = box.y;
        repaint();
    }

    void scrollToAnchor(String name) {
        // Anchors map names to page y; an unknown name leaves the scroll as it is.
        Integer y = (Integer) page.anchors.get(name);
        if (y != null) {
            page.position = y.intValue();
            repaint();
        }
    }

    protected void showNotify() {
        visible = true;
    }

    protected void hideNotify() {
        visible = false;
    }

    /**
     * The first element of the line's region, or null when there is no such line.
     */
    private Bounds firstElement(int line) {
        // A line or region index out of range, -1 included, gives null rather than an exception.
        try {
            return (Bounds) page.items.elementAt(((Region) page.lines.elementAt(line)).getIndex());
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private boolean onScreen(Bounds box) {
        // Overlap test: at position 100 with a 200-pixel view, anything reaching below 100 and
        // starting above 300 shows.
        return box.y + box.getHeight() > page.position && box.y < page.position + viewHeight;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int[] colors = theme.colors;
        g.setColor(colors[2]);
        g.fillRect(0, 0, width, height);
        // Page content is clipped to the area between the two bars.
        g.setClip(0, barHeight, width, viewHeight);
        OffsetGraphics canvas = new OffsetGraphics(g);
        // Page y 0 lands just below the title bar, and scrolling moves it up by position.
        canvas.translate(0, barHeight - page.position);
        try {
            int focusFirst = -1;
            // With no focused line, -1 to -1 highlights no element.
            int focusEnd = -1;
            if (page.index >= 0 && page.index < page.lines.size()) {
                Region focus = (Region) page.lines.elementAt(page.index);
                focusFirst = focus.getIndex();
                focusEnd = focusFirst + focus.getCount();
            }
            for (int i = 0; i < page.items.size(); ++i) {
                Bounds box = (Bounds) page.items.elementAt(i);
                if (onScreen(box)) box.draw(canvas, i >= focusFirst && i < focusEnd, this);
            }
            g.setColor(colors[3]);
            // Regions paint after every element, so their outlines lie on top.
            for (int i = 0; i < page.lines.size(); ++i) {
                ((Region) page.lines.elementAt(i)).paint(this, canvas, page.items, i == page.index);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // The renderer cleared the page while it was drawn; the next repaint draws it anew.
        }
        // The bars are drawn after the page, with the clip widened again to the whole screen.
        g.setClip(0, 0, width, height);
        g.setFont(baseFont);
        g.setColor(colors[1]);
        g.fillRect(0, 0, width, barHeight);
        g.fillRect(0, height - barHeight, width, barHeight);
        g.setColor(colors[4]);
        // The URL stands in as the title until the page gives one.
        String text = title != null ? title : currentUrl;
        if (text != null) g.drawString(text, 2, 1, Graphics.TOP | Graphics.LEFT);
        if (progress < 100) {
            g.setColor(colors[2]);
            // A two-pixel strip along the status bar's top edge; 50 percent of 240 pixels is 120.
            g.fillRect(0, height - barHeight, width * progress / 100, 2);
            g.setColor(colors[4]);
        }
        if (statusText != null) g.drawString(statusText, 2, height - barHeight + 1, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP || action == DOWN) {
            int step = action == DOWN ? 1 : -1;
            int next = page.index + step;
            // Past either end firstElement gives null, so the view scrolls instead.
            Bounds box = firstElement(next);
            // Focus moves only onto a line whose first element is visible; otherwise the view
            // scrolls half a screen.
            if (box != null && onScreen(box)) {
                page.index = next;
            } else {
                // The lowest scroll offset; on a page shorter than the view it is negative, and
                // the clamp to 0 after it wins.
                int bottom = pageHeight - viewHeight;
                page.position += step * viewHeight / 2;
                if (page.position > bottom) page.position = bottom;
                if (page.position < 0) page.position = 0;
            }
        } else if (action == FIRE && page.index >= 0 && page.index < page.lines.size()) {
            Display display = Display.getDisplay(midlet);
            ((Region) page.lines.elementAt(page.index)).onPress(this, display, this, 0, 0, true);
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        // A held key repeats the same move.
        keyPressed(keyCode);
    }

    /**
     * Presses the first region that holds the element under the point, with the point relative to
     * that element.
     */
    protected void pointerPressed(int pointerX, int pointerY) {
        // Screen y to page y: below the title bar, plus the scroll offset.
        int y = pointerY - barHeight + page.position;
        for (int i = 0; i < page.items.size(); ++i) {
            Bounds box = (Bounds) page.items.elementAt(i);
            if (pointerX < box.x || pointerX >= box.x + box.getWidth() || y < box.y || y >= box.y + box.getHeight()) {
                continue;
            }
            // The first region covering the element gets the press and the focus.
            for (int line = 0; line < page.lines.size(); ++line) {
                Region region = (Region) page.lines.elementAt(line);
                if (i >= region.getIndex() && i < region.getIndex() + region.getCount()) {
                    page.index = line;
                    region.onPress(this, Display.getDisplay(midlet), this, pointerX - box.x, y - box.y, false);
                    repaint();
                    return;
                }
            }
            // Only the first element under the point is tried, even when it lies in no region.
            return;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.BACK) {
            if (!history.empty()) {
                DocumentState previous = (DocumentState) history.pop();
                savedLine = previous.index;
                // Navigates without beginNavigation, so going back pushes no history entry.
                navigate(previous.name);
            }
        } else if (command.getCommandType() == Command.EXIT) {
            // destroyApp closes the record store before the MIDlet ends.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }
}
