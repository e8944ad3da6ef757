/*
 * Fills the rectangle, then draws nested one-pixel outlines inward to form the border; advance has
 * nothing to animate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A filled rectangle with a border of the given thickness. Colours index GameScreen.intTable.
 */
public final class Panel implements Drawable, Tickable {

    public short width;
    public short height;
    public short fillColor;
    public short borderColor;
    public short border;

    public Panel(int width, int height, int fillColor, int borderColor, int border, int index) {
        this.width = (short)width;
        this.height = (short)height;
        this.fillColor = (short)fillColor;
        this.borderColor = (short)borderColor;
        this.border = (short)border;
    }

    public final void advance() {
    }

    public final void draw(Graphics g, int x, int y) {
        g.setColor(GameScreen.intTable[this.fillColor]);
        g.fillRect(x, y, this.width, this.height);
        g.setColor(GameScreen.intTable[this.borderColor]);
        // Each pass draws a ring one pixel smaller on every side: width 20 with border 2 gives
        // outlines 19 wide at x and 17 wide at x + 1, and border 0 leaves no frame.
        for (int i = 0; i < this.border; i++) {
            g.drawRect(x + i, y + i, this.width - 1 - 2 * i, this.height - 1 - 2 * i);
        }
    }
}
