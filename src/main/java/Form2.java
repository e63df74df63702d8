import java.util.Vector;

/**
 * A form: its fields in document order, and where and how they are sent.
 */
class Form2 {
    Vector fields = new Vector();
    private String action;
    private boolean post;

    // The page stream gives a form two more strings; nothing reads them.
    Form2(String action, boolean post, String s1, String s2) {
        this.action = action;
        this.post = post;
    }

    void addField(FormField field) {
        fields.addElement(field);
    }

    // Radios are fields too; RadioItem.select finds its group among them.
    void addRadio(RadioItem radio) {
        addField(radio);
    }

    void reset() {
        for (int i = 0; i < fields.size(); ++i) ((FormField) fields.elementAt(i)).reset();
    }

    /**
     * Sends every checked field that has a name and every selected option, to the action or,
     * without one, to the page itself.
     */
    void submit(BrowserCanvas screen, DocumentState page) {
        Vector pairs = new Vector();
        for (int i = 0; i < fields.size(); ++i) {
            FormField field = (FormField) fields.elementAt(i);
            // Fields without a name are never sent.
            if (field.name == null) continue;
            // A select sends one pair per selected option; its own checked flag stays false.
            if (field instanceof OptionGroup) {
                Vector options = ((OptionGroup) field).options;
                for (int j = 0; j < options.size(); ++j) {
                    ChoiceItem item = (ChoiceItem) options.elementAt(j);
                    if (item.selected) pairs.addElement(new KeyValuePair(field.name, item.getValue()));
                }
            } else if (field.checked) {
                String value = field.getValue();
                // A checked field with no value is sent with an empty string.
                pairs.addElement(new KeyValuePair(field.name, value == null ? "" : value));
            }
        }
        KeyValuePair[] fieldPairs = new KeyValuePair[pairs.size()];
        pairs.copyInto(fieldPairs);
        // The page shown goes on the history before the load replaces it.
        screen.beginNavigation();
        // Without an action the form goes to the page's own URL.
        screen.load(action != null ? action : page.getName(), post ? "post" : "get", fieldPairs);
    }
}
