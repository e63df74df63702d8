import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the browser's canvas and loads the home page through the proxy named in the
 * application properties. It is also the program's ErrorHandler.
 */
public class Browser
    extends MIDlet
    implements ErrorHandler
{
    private BrowserCanvas canvas = null;

    protected void startApp() {
        // startApp runs again after a pause; the canvas is made once.
        if (canvas != null) return;
        canvas = new BrowserCanvas(this);
        // The record store is opened before the first load; destroyApp closes it.
        canvas.host = new Settings();
        // Set before navigate below, so the first load already has the proxy URL.
        canvas.baseUrl = getAppProperty("Proxy-URL");
        Display.getDisplay(this).setCurrent(canvas);
        canvas.navigate(getAppProperty("Home-URL"));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The canvas, and with it host, exists only once startApp has run.
        if (canvas != null) canvas.host.close();
    }

    /**
     * Errors without a Throwable show nothing; dismissing the alert returns to the canvas.
     */
    public void handleError(int code, int detail, Throwable e) {
        if (e != null) {
            Alert alert = new Alert("Ошибка", e.toString(), null, AlertType.ERROR);
            Display.getDisplay(this).setCurrent(alert, canvas);
        }
    }
}
