/**
 * An option of an OptionGroup holding a label, a value and its initial selection. Selecting it in
 * a group whose multiple flag is false calls parent.deselectOthers(this). reset restores the
 * initial selection through that same path.
 */
public class ChoiceItem {
    private OptionGroup parent;
    private String label;
    private String value;
    private boolean initialSelected;
    boolean selected;

    public ChoiceItem(OptionGroup parent, String label, String value, boolean initialSelected) {
        this.parent = parent;
        this.label = label;
        this.value = value;
        this.initialSelected = initialSelected;
        setSelected(initialSelected);
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
        if (isSelected && parent != null && !parent.multiple) parent.deselectOthers(this);
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void reset() {
        setSelected(initialSelected);
    }
}
