/**
 * A named form value. checked marks whether the field is sent on submit; reset restores the value
 * and checked state it was created with.
 */
class FormField {
    String name;
    boolean checked;
    private String value;
    private String initialValue;
    private boolean initialChecked;

    FormField(String name, String value, boolean checked) {
        this.name = name;
        this.value = value;
        this.checked = checked;
        // These are what reset restores; setValue never changes them.
        initialValue = value;
        initialChecked = checked;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    void reset() {
        value = initialValue;
        checked = initialChecked;
    }
}
