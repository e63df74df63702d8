/*
 * Plain holder pairing a text and an index with an image.
 */
import javax.microedition.lcdui.Image;

class IconEntry {
    public String text;
    public int index;
    public Image image;
}
