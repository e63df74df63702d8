import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The focusable line of a checkbox or radio button: a press toggles the checkbox or selects the
 * radio.
 */
class ItemRegion extends Region {
    private FormField field;
    private int index;

    ItemRegion(FormField field, String hint, int index) {
        this.field = field;
        this.label = hint;
        this.index = index;
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected)
    {
        // A radio stays selected on a second press; a checkbox flips each time.
        if (field instanceof RadioItem) ((RadioItem) field).select();
        else field.checked = !field.checked;
    }

    int getIndex() {
        return index;
    }

    /**
     * The region covers only the element at index.
     */
    int getCount() {
        return 1;
    }
}
