/*
 * Chooses the shape from the field's class each time it paints: a square, a circle, or a text box.
 * It reads the field's current checked state and value, so a toggle or edit shows on the next
 * repaint. The outline is in the focus colour while focused, else in the text colour. A focused
 * text box is filled in the focus colour and its border and text use the focused-text colour. A
 * password value is masked, and the text is clipped inside the border. The caller's colour is
 * restored at the end.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The drawn box of a form field: a checkbox, a radio circle, or a text box with the value inside.
 * A select draws nothing here; its ChoiceMenu draws it.
 */
class TextFieldItem extends Bounds {
    private FormField field;
    private int width;
    private int height;
    private int constraints;
    private Font font;

    TextFieldItem(FormField field, int x, int y, int width, int height, int constraints, Font font) {
        super(x, y);
        this.field = field;
        this.width = width;
        this.height = height;
        this.constraints = constraints;
        this.font = font;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    void draw(OffsetGraphics canvas, boolean hasFocus, BrowserCanvas screen) {
        // Drawing nothing here leaves the box empty.
        if (field instanceof OptionGroup) return;
        int previousColor = canvas.getColor();
        int[] colors = screen.theme.colors;
        canvas.setColor(hasFocus ? colors[1] : colors[3]);
        if (field instanceof CheckBoxField) {
            canvas.drawRect(x, y, width - 1, height - 1);
            // The mark is inset two pixels, leaving a one-pixel gap inside the border: in a 10 by
            // 10 box the border spans 0 to 9 and the fill 2 to 7.
            if (field.checked) canvas.fillRect(x + 2, y + 2, width - 4, height - 4);
        } else if (field instanceof RadioItem) {
            canvas.drawArc(x, y, width - 1, height - 1, 0, 360);
            // Same two-pixel inset as the checkbox, so the filled dot sits inside the ring.
            if (field.checked) canvas.fillArc(x + 2, y + 2, width - 4, height - 4, 0, 360);
        } else {
            if (hasFocus) {
                // The fill covers the whole box, so the colour switch below keeps the border and
                // text readable on it.
                canvas.fillRect(x, y, width, height);
                canvas.setColor(colors[4]);
            }
            canvas.drawRect(x, y, width - 1, height - 1);
            String text = field.getValue();
            if (text != null) {
                if ((constraints & TextField.PASSWORD) != 0) {
                    StringBuffer stars = new StringBuffer();
                    // One star per character keeps the length visible: "abc" shows as "***".
                    for (int i = 0; i < text.length(); ++i) stars.append('*');
                    text = stars.toString();
                }
                // The clip is saved in offset space so setClip restores it after the text.
                int clipX = canvas.getClipX();
                int clipY = canvas.getClipY();
                int clipW = canvas.getClipWidth();
                int clipH = canvas.getClipHeight();
                // The clip stays one pixel inside the border, so a long value is cut off before it
                // reaches the border.
                canvas.clipRect(x + 1, y + 1, width - 2, height - 2);
                canvas.setFont(font);
                canvas.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
                canvas.setClip(clipX, clipY, clipW, clipH);
            }
        }
        canvas.setColor(previousColor);
    }
}
