/*
 * Keeps a select's state in its options' selected flags, not in the field's own value or checked
 * flag. Form2.submit sends one pair per selected option, so a multiple select may send several.
 * getDisplayText gives the text shown for it. deselectOthers clears every option but one.
 */
import java.util.Vector;

/**
 * A select element: its options are ChoiceItems, and each selected one is sent on submit.
 */
class OptionGroup extends FormField {
    String label;
    boolean multiple;
    Vector options = new Vector();

    OptionGroup(String name, String label, boolean multiple) {
        // Submit never reads this value or checked flag for a select.
        super(name, null, false);
        this.label = label;
        this.multiple = multiple;
    }

    /**
     * The selected labels joined by ", ", or null when none is selected.
     */
    String getDisplayText() {
        StringBuffer text = null;
        for (int i = 0; i < options.size(); ++i) {
            ChoiceItem item = (ChoiceItem) options.elementAt(i);
            if (item.selected) {
                // The separator goes before each label but the first, so with A and C selected the
                // text is "A, C".
                if (text == null) text = new StringBuffer();
                else text.append(", ");
                text.append(item.getLabel());
            }
        }
        return text == null ? null : text.toString();
    }

    int getSelectedIndex() {
        for (int i = 0; i < options.size(); ++i) {
            // Only the first selected option counts, so in a multiple select later selections are
            // not reported.
            if (((ChoiceItem) options.elementAt(i)).selected) return i;
        }
        return -1;
    }

    void setSelectedIndex(int index) {
        // A negative index, such as the -1 from getSelectedIndex, leaves the options as they are.
        if (index >= 0) ((ChoiceItem) options.elementAt(index)).setSelected(true);
    }

    void deselectOthers(ChoiceItem item) {
        for (int i = 0; i < options.size(); ++i) {
            ChoiceItem other = (ChoiceItem) options.elementAt(i);
            // Options are matched by identity, and the kept item is not itself set selected here.
            if (other != item) other.selected = false;
        }
    }

    void reset() {
        // The base reset restores the null value and unchecked state, and then each option
        // restores its own selection.
        super.reset();
        for (int i = 0; i < options.size(); ++i) ((ChoiceItem) options.elementAt(i)).reset();
    }
}
