/*
 * A form region for a choice group. paint draws a text box holding the group's display text, with
 * a square button beside it that holds a filled circle. A press replaces the current screen with a
 * native List of the option labels. onPress stores the canvas, display and return screen in
 * fields. commandAction uses them to copy the selections back on OK, to restore the return screen
 * after any command, and to redraw the label only after OK. It then clears those fields, so it
 * relies on onPress having run first.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

class ChoiceMenu
    extends Region
    implements CommandListener
{
    private OptionGroup owner;
    private int itemIndex;
    private Font font;
    private List list = null;
    private Displayable returnScreen = null;
    private Display display = null;
    private BrowserCanvas screen = null;

    ChoiceMenu(OptionGroup owner, int itemIndex, Font font) {
        this.owner = owner;
        super.label = owner.label;
        this.itemIndex = itemIndex;
        this.font = font;
    }

    void paint(
        BrowserCanvas screen,
        OffsetGraphics canvas,
        Vector itemList,
        boolean selected)
    {
        try {
            if (selected) canvas.setStrokeStyle(Graphics.DOTTED);
            else canvas.setStrokeStyle(Graphics.SOLID);
            // The bounds come from the shared item list at itemIndex. A missing entry throws
            // ArrayIndexOutOfBoundsException, and the catch below ends painting quietly.
            Bounds box = (Bounds) itemList.elementAt(itemIndex);
            canvas.setFont(font);
            // The text area is the full width minus a square button as wide as the item is tall.
            canvas.drawRect(
                box.x,
                box.y,
                box.getWidth() - box.getHeight() - 1,
                box.getHeight());
            String text = owner.getDisplayText();
            if (text != null) {
                // The clip is saved so the text can be clipped to the box minus the button.
                // Restoring it afterwards keeps later painting from being cut off. For a box 100
                // wide and 20 high, the text is clipped to 80 pixels.
                int clipX = canvas.getClipX();
                int clipY = canvas.getClipY();
                int clipW = canvas.getClipWidth();
                int clipH = canvas.getClipHeight();
                canvas.clipRect(
                    box.x,
                    box.y,
                    box.getWidth() - box.getHeight(),
                    box.getHeight());
                canvas.drawString(text, box.x, box.y, Graphics.TOP | Graphics.LEFT);
                canvas.setClip(clipX, clipY, clipW, clipH);
            }
            // The button square sits at the right end. For width 100 and height 20, it starts 80
            // pixels in and is drawn 19 wide.
            canvas.drawRect(
                box.x + box.getWidth() - box.getHeight(),
                box.y,
                box.getHeight() - 1,
                box.getHeight());
            // The circle is inset 2 pixels on each side, so its diameter is the height minus 4.
            canvas.fillArc(
                box.x
                    + box.getWidth()
                    - box.getHeight()
                    + 2,
                box.y + 2,
                box.getHeight() - 4,
                box.getHeight() - 4,
                0,
                360);
        }
        catch (ArrayIndexOutOfBoundsException e) { return; }
    }

    void onPress(
        BrowserCanvas screen,
        Display display,
        Displayable returnScreen,
        int coorX,
        int coorY,
        boolean selected)
    {
        this.screen = screen;
        // A multiple group gets checkboxes; any other group gets exclusive radio choices.
        if (owner.multiple) {
            list = new List(null, Choice.MULTIPLE);
        } else {
            list = new List(null, Choice.EXCLUSIVE);
        }
        Enumeration options = owner.options.elements();
        ChoiceItem opt;
        while (options.hasMoreElements()) {
            opt = (ChoiceItem) options.nextElement();
            list.append(opt.getLabel(), null);
        }
        // A multiple group copies each option's selected flag by position. An exclusive group
        // marks only the owner's selected index, and marks nothing when that index is -1.
        if (owner.multiple) {
            int i = 0;
            options = owner.options.elements();
            while (options.hasMoreElements()) {
                opt = (ChoiceItem) options.nextElement();
                list.setSelectedIndex(i++, opt.selected);
            }
        } else {
            if (owner.getSelectedIndex() > -1) {
                list.setSelectedIndex(owner.getSelectedIndex(), true);
            }
        }
        // Both commands reach commandAction. Any command other than OK only returns to the
        // previous screen.
        list.addCommand(new Command("OK", Command.OK, 1));
        list.addCommand(
            new Command("Отмена", Command.CANCEL, 69));
        list.setCommandListener(this);
        this.returnScreen = returnScreen;
        this.display = display;
        display.setCurrent(list);
    }

    public void commandAction(Command command, Displayable displayable) {
        int type = command.getCommandType();
        boolean ok = false;
        if (type == Command.OK) {
            ok = true;
            if (owner.multiple) {
                // List rows map one-to-one onto owner.options by position, because both were filled
                // from the same enumeration.
                for (int i = 0; i < list.size(); ++i) {
                    ((ChoiceItem) owner.options.elementAt(i)).setSelected(
                        list.isSelected(i));
                }
            } else if (owner.getSelectedIndex() != list.getSelectedIndex()) {
                // A single choice updates the owner only when the list's selection differs from
                // the current index.
                owner.setSelectedIndex(list.getSelectedIndex());
            }
        }
        // The return screen comes back on every command. The references are then dropped, so
        // nothing keeps the list.
        display.setCurrent(returnScreen);
        returnScreen = null;
        list = null;
        display = null;
        // drawLabel needs the screen, so it runs before screen is cleared.
        if (ok) this.drawLabel(screen);
        screen = null;
    }

    int getIndex() {
        return itemIndex;
    }

    int getCount() {
        // One element, unlike the regions that span text, which count their setIndex calls.
        return 1;
    }
}
