/**
 * A radio button. Selecting it unchecks the other radios of the same name in its form.
 */
class RadioItem extends FormField {
    private Form2 form;

    RadioItem(Form2 form, String name, String value, boolean checked) {
        super(name, value, checked);
        this.form = form;
    }

    void select() {
        if (form != null) {
            for (int i = 0; i < form.fields.size(); ++i) {
                Object other = form.fields.elementAt(i);
                // Only radios of the same name in the form are cleared, this one included; a radio
                // without a name clears none.
                if (other instanceof RadioItem && name != null && name.equals(((FormField) other).name)) {
                    ((FormField) other).checked = false;
                }
            }
        }
        // Set after the loop, which may have cleared this radio too.
        checked = true;
    }
}
