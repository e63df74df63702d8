/*
 * Draws a string at its fixed position, coloured from the screen theme. Flag bit 1 chooses the
 * colour, bit 2 adds a line through the middle of the text, and bit 4 keeps that line in the text
 * colour.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text at a fixed position, as wide as the text and as high as the font.
 */
class TextItem extends Bounds {
    public String text;
    private Font font;
    private int flags;

    TextItem(String text, int x, int y, Font font, int flags) {
        super(x, y);
        this.text = text;
        this.font = font;
        this.flags = flags;
    }

    int getHeight() {
        return font.getHeight();
    }

    int getWidth() {
        return font.stringWidth(text);
    }

    void draw(OffsetGraphics canvas, boolean hasFocus, BrowserCanvas screen) {
        int previousColor = canvas.getColor();
        canvas.setFont(font);
        // With focus, a rectangle reaching one pixel left of and above the text is filled in theme
        // colour 1, and the text is drawn in colour 4. Without focus, flag 1 picks colour 0, or
        // else colour 3.
        if (hasFocus) {
            canvas.setColor(screen.theme.colors[1]);
            canvas.fillRect(
                x - 1,
                y - 1,
                getWidth() + 1,
                getHeight() + 1);
            canvas.setColor(screen.theme.colors[4]);
        } else if ((flags & 1) != 0) canvas.setColor(screen.theme.colors[0]);
        else canvas.setColor(screen.theme.colors[3]);
        canvas.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        if ((flags & 2) != 0) {
            // The line turns black only for flag 1 without flag 4 and without focus. Otherwise it
            // keeps the text colour.
            if ((flags & 1) != 0 && (flags & 4) == 0 && !hasFocus) canvas.setColor(0x000000);

            int lineY = y + font.getHeight() / 2;
            canvas.drawLine(x, lineY, x + getWidth(), lineY);
        }
        // Restoring the caller's colour keeps it unchanged after drawing.
        canvas.setColor(previousColor);
    }
}
