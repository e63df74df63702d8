/**
 * A checkbox: its value is sent only while it is checked.
 */
class CheckBoxField extends FormField {
    CheckBoxField(String name, String value, boolean checked) {
        // checked starts as the page gives it; ItemRegion flips it on each press.
        super(name, value, checked);
    }
}
