/*
 * Every press builds a fresh TextBox holding the field's current value and shows it in place of
 * returnScreen. The display and screen from that press are kept so that commandAction can go back.
 * commandAction therefore only works after onPress. It copies the text into the field on OK only,
 * then returns and drops the references until the next press.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * The focusable line of a text field or text area: a press edits the value in a native TextBox.
 */
class TextBoxItem
    extends Region
    implements CommandListener
{
    /**
     * The same field the drawn box reads, so an edit shows there on the next repaint.
     */
    private FormField field;
    private int index;
    private int maxLength;
    private int constraints;
    /**
     * These three are set by onPress and cleared after each command.
     */
    private TextBox textBox = null;
    private Displayable returnScreen = null;
    private Display display = null;

    TextBoxItem(FormField field, String hint, int index, int maxLength, int constraints) {
        this.field = field;
        this.label = hint;
        this.index = index;
        this.maxLength = maxLength;
        this.constraints = constraints;
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected)
    {
        // -1 means the page set no maxlength.
        textBox = new TextBox(label, field.getValue(), maxLength == -1 ? 1000 : maxLength, constraints);
        // Priority 69 places the cancel command after OK, as in ChoiceMenu.
        textBox.addCommand(new Command("OK", Command.OK, 1));
        textBox.addCommand(new Command("Отмена", Command.CANCEL, 69));
        textBox.setCommandListener(this);
        // Stored before the TextBox is shown, since its commands may arrive at any time after
        // setCurrent.
        this.returnScreen = returnScreen;
        this.display = display;
        display.setCurrent(textBox);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Cancel keeps the field's old value.
        if (command.getCommandType() == Command.OK) field.setValue(textBox.getString());
        // The old screen is shown again before the references are dropped, because this line needs
        // display and returnScreen.
        display.setCurrent(returnScreen);
        // Clearing these releases the TextBox; the next press builds a new one.
        returnScreen = null;
        textBox = null;
        display = null;
    }

    int getIndex() {
        return index;
    }

    int getCount() {
        return 1;
    }
}
