import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text on the system font. Style 1 is the highlight, 2 plain text and 3 the selected menu item;
 * size 1 is normal text and 2 large.
 */
final class GameFont {
    /**
     * Indexed by style. Style 0 also gives white.
     */
    private static final int[] COLORS = { 0xffffff, 0xffcc00, 0xffffff, 0xff3300 };
    private static final Font NORMAL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int style = 2;

    void setStyle(int style) {
        this.style = style;
    }

    void drawString(Graphics g, String text, int x, int y, int anchor, int size) {
        g.setColor(COLORS[style]);
        // Any size other than 2 gets the normal font.
        g.setFont(size == 2 ? LARGE : NORMAL);
        g.drawString(text, x, y, anchor);
    }
}
