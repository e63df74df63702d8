/**
 * The colours the page is drawn in.
 */
class Theme {
    // link text, focus fill, page background, text, focused text
    int[] colors = {0x0000cc, 0x0000cc, 0xffffff, 0x000000, 0xffffff};
}
