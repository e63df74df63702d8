/*
 * Drives forms.html through the harness by pressing or tapping page lines, answering the TextBox
 * or List that appears with an OK or cancel command, and then reading the form's fields back. The
 * same reading checks values, checked flags, the requests a submit sends and the page the echo
 * returns. open() starts the harness and opens forms.html again before every test, and each test
 * assumes it begins from the values the page gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 6 to 10 on forms.html: its first form has the lines user 0, secret 1, note 2, news 3,
 * ads 4, size s/m/l 5-7, color 8, fruit 9, Send 10, reset 11, Help 12; the second city 13,
 * Save 14 and the image button 15.
 */
public class FormTest {
    BrowserCanvas canvas;
    /**
     * Built in open(); edit() hands one of these to the pressed line's CommandListener, as if it
     * had been chosen on the shown TextBox or List.
     */
    Command OK;
    Command CANCEL;

    @Before
    public void open() throws Exception {
        canvas = BrowserHarness.start();
        OK = new Command("OK", Command.OK, 1);
        CANCEL = new Command("Отмена", Command.CANCEL, 69);
        BrowserHarness.open("forms.html");
    }

    /**
     * Searches the fields of form number form in page order and returns the first with that name,
     * skipping unchecked radios; for a radio group that is the checked member, whose getValue()
     * the tests read as the group's value, and null when no radio is checked.
     */
    FormField field(int form, String name) {
        Vector fields = ((Form2) canvas.page.forms.elementAt(form)).fields;
        for (int i = 0; i < fields.size(); ++i) {
            FormField field = (FormField) fields.elementAt(i);
            if (name.equals(field.name) && !(field instanceof RadioItem && !field.checked)) return field;
        }
        return null;
    }

    /** Presses a line that opens a TextBox or List, edits it, and answers with the command. */
    Object edit(int line, String text, int index, Command command) throws Exception {
        BrowserHarness.press(line);
        // A non-null text means a text field, which shows a TextBox; null means a select, which
        // shows a List, so shown() is asked for the class each case expects.
        Object shown = BrowserHarness.shown(text != null ? TextBox.class : List.class);
        if (shown instanceof TextBox) ((TextBox) shown).setString(text);
        else ((List) shown).setSelectedIndex(index, true);
        ((CommandListener) canvas.page.lines.elementAt(line)).commandAction(command, null);
        // After OK and after cancel alike, the canvas must be the screen again.
        assertTrue(BrowserHarness.shown(BrowserCanvas.class) == canvas);
        return shown;
    }

    @Test
    public void textFieldsEditInATextBox() throws Exception {
        // OK stores bob; the cancel on the next edit leaves bob although eve was typed.
        TextBox box = (TextBox) edit(0, "bob", 0, OK);
        assertEquals("Your name", box.getTitle());
        assertEquals("bob", field(0, "user").getValue());
        edit(0, "eve", 0, CANCEL);
        assertEquals("bob", field(0, "user").getValue());
        box = (TextBox) edit(1, "pw", 0, OK);
        assertTrue((box.getConstraints() & TextField.PASSWORD) != 0);
        assertEquals(8, box.getMaxSize());
        assertEquals("pw", field(0, "secret").getValue());
        box = (TextBox) edit(2, "Hi", 0, OK);
        assertEquals(1000, box.getMaxSize());
        assertEquals("Hi", field(0, "note").getValue());
    }

    @Test
    public void checkboxesToggleAndRadiosExcludeEachOther() {
        // Each press toggles a checkbox: news, which the submit test shows is checked on the page,
        // ends unchecked, and ads ends checked.
        BrowserHarness.press(3);
        BrowserHarness.press(4);
        assertFalse(field(0, "news").checked);
        assertTrue(field(0, "ads").checked);
        BrowserHarness.press(7);
        assertEquals("l", field(0, "size").getValue());
        // Choosing s drops l, since field() now finds s as the checked size radio.
        BrowserHarness.tap(9, 2, 2);
        assertEquals("s", field(0, "size").getValue());
    }

    @Test
    public void selectsOpenTheirListAndOkKeepsTheChoice() throws Exception {
        // The single select shows the text of its selected option, Red, while its submitted value
        // is r.
        OptionGroup color = (OptionGroup) field(0, "color");
        assertEquals("Red", color.getDisplayText());
        // Index 1 with OK shows Green; index 0 with the cancel command keeps Green.
        edit(8, null, 1, OK);
        assertEquals("Green", color.getDisplayText());
        edit(8, null, 0, CANCEL);
        assertEquals("Green", color.getDisplayText());
        // fruit allows several choices: Apple and Plum, already selected, gain Pear, and the
        // display joins all selected options with commas in list order.
        edit(9, null, 1, OK);
        assertEquals("Apple, Pear, Plum", ((OptionGroup) field(0, "fruit")).getDisplayText());
        // A single select with nothing selected opens its list too.
        OptionGroup none = new OptionGroup("n", null, false);
        none.options.addElement(new ChoiceItem(none, "One", "1", false));
        // ChoiceMenu's onPress is called directly, with the canvas as its first and third
        // argument; the List it shows must hold the single option.
        new ChoiceMenu(none, 0, canvas.baseFont).onPress(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()), canvas, 0, 0, true);
        assertEquals(1, ((List) BrowserHarness.shown(List.class)).size());
        // Puts the canvas back on screen after the List.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(canvas);
    }

    @Test
    public void submitSendsTheCheckedFieldsByGetAndPost() throws Exception {
        BrowserHarness.press(10);
        BrowserHarness.waitLoaded();
        // Order follows the page: the empty secret is sent, unchecked ads is not, only the checked
        // size radio, both selected fruits, token=t1, which has no line, and the pressed button's
        // name and value.
        assertEquals("GET http://127.0.0.1:8765/echo fields=[user=anna&secret=&note=Hello&news=yes&size=m"
            + "&color=r&fruit=Apple&fruit=Plum&token=t1&go=Send] session=" + canvas.sessionId, BrowserHarness.lastRequest());
        assertTrue(BrowserHarness.pageText(), BrowserHarness.pageText().startsWith("GET|*|user=anna|*|secret=|"));
        // A BACK command returns to forms.html before the second form is used.
        canvas.commandAction(new Command("Назад", Command.BACK, 1), canvas);
        BrowserHarness.waitLoaded();
        BrowserHarness.press(14);
        BrowserHarness.waitLoaded();
        assertEquals("POST|*|city=Omsk|*|act=save|", BrowserHarness.pageText());
        BrowserHarness.open("forms.html");
        // Tapping the image button at (5,7) sends the point as pos.x and pos.y instead of
        // act=save.
        BrowserHarness.tap(22, 5, 7);
        BrowserHarness.waitLoaded();
        assertEquals("POST|*|city=Omsk|*|pos.x=5|*|pos.y=7|", BrowserHarness.pageText());
    }

    @Test
    public void withImagesOffAnImageButtonWithoutAltShowsTheSubmitLabel() throws Exception {
        // justify is false only while the page loads; finally puts it back even if open() throws.
        canvas.justify = false;
        try {
            BrowserHarness.open("forms.html");
        } finally {
            canvas.justify = true;
        }
        assertEquals(18, canvas.page.lines.size());
        // The image button, which has no alt, shows its button label Принять right after Save.
        assertTrue(BrowserHarness.pageText(), BrowserHarness.pageText().contains("|Save|Принять|"));
    }

    @Test
    public void resetRestoresTheFormAndATitledButtonShowsItsTitle() throws Exception {
        edit(0, "bob", 0, OK);
        BrowserHarness.press(3);
        BrowserHarness.press(5);
        edit(8, null, 1, OK);
        BrowserHarness.press(11);
        assertEquals("anna", field(0, "user").getValue());
        assertTrue(field(0, "news").checked);
        assertEquals("m", field(0, "size").getValue());
        assertEquals("Red", ((OptionGroup) field(0, "color")).getDisplayText());
        BrowserHarness.press(12);
        assertEquals("Only a button", canvas.statusText);
    }
}
