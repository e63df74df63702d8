/*
 * Wraps a Graphics and shifts every drawing and clip call by an accumulated offset, so callers
 * draw in coordinates relative to that origin. translate adds to the offset rather than replacing
 * it. The clip getters subtract the offset. A clip read here can therefore be passed back to
 * setClip unchanged, as ChoiceMenu does around its text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class OffsetGraphics {


    private Graphics graphics;
    private int offsetX = 0;
    private int offsetY = 0;

    public OffsetGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Offsets add up: calling translate(5, 0) twice shifts later drawing 10 pixels right. The
     * wrapped Graphics itself is never translated, so its own clip stays in its original
     * coordinates.
     */
    public void translate(int x1, int y1) {
        offsetX += x1;
        offsetY += y1;
    }

    public int getColor() {
        return graphics.getColor();
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void setStrokeStyle(int style) {
        graphics.setStrokeStyle(style);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public int getClipX() {
        return graphics.getClipX() - offsetX;
    }

    public int getClipY() {
        return graphics.getClipY() - offsetY;
    }

    /**
     * Width and height are sizes, not positions, so they pass through without the offset.
     */
    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public void clipRect(int x1, int y1, int width, int height) {
        graphics.clipRect(x1 + offsetX, y1 + offsetY, width, height);
    }

    public void setClip(int x1, int y1, int width, int height) {
        graphics.setClip(x1 + offsetX, y1 + offsetY, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
    }

    public void fillRect(int x1, int y1, int width, int height) {
        graphics.fillRect(x1 + offsetX, y1 + offsetY, width, height);
    }

    public void drawRect(int x1, int y1, int width, int height) {
        graphics.drawRect(x1 + offsetX, y1 + offsetY, width, height);
    }

    public void fillArc(int x1, int y1, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x1 + offsetX, y1 + offsetY, width, height, startAngle, arcAngle);
    }

    public void drawArc(int x1, int y1, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x1 + offsetX, y1 + offsetY, width, height, startAngle, arcAngle);
    }

    public void drawString(String text, int x1, int y1, int anchor) {
        graphics.drawString(text, x1 + offsetX, y1 + offsetY, anchor);
    }

    public void drawSubstring(String text, int offset, int length, int x1, int y1, int anchor) {
        graphics.drawSubstring(text, offset, length, x1 + offsetX, y1 + offsetY, anchor);
    }

    public void drawImage(Image image, int x1, int y1, int anchor) {
        graphics.drawImage(image, x1 + offsetX, y1 + offsetY, anchor);
    }
}
