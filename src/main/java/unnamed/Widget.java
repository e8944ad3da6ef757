package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Paged text box. Text is wrapped into lines of the box width, in cells of charWidth, and the
 * lines into pages of the box height. While enabled, a key press turns to the next page.
 */
public final class Widget implements Drawable, Tickable {

    public static Font font;
    public static int charWidth;
    public static int lineHeight;

    public short width;
    public short height;
    /** Index into GameScreen.intTable. */
    public short color;

    /** Page shown. */
    public int state;
    /** The last page is shown. */
    public boolean checked;
    /** Drawn. */
    public boolean active;
    /** A key press turns the page. */
    public boolean enabled;

    private String text;
    private int lineLength;
    private int lineCount;
    private int pageLines;
    private int pageCount;
    private int offsetY;

    public Widget(int width, int height, int color, int index) {
        // Sizes and the colour index are narrowed to short, so values above 32767 wrap.
        this.width = (short)width;
        this.height = (short)height;
        this.color = (short)color;
    }

    /**
     * Wraps the text into lines and pages. null gives no lines.
     */
    public final void layout(String text) {
        this.text = text;
        // charWidth must be set before layout, or this divides by zero. A 60 px box with 14 px
        // cells gives 4 characters a line. The floor of 1 covers a box narrower than one cell.
        this.lineLength = Math.max(1, this.width / charWidth);
        // Rounds up: 9 characters at 4 a line give 3 lines.
        this.lineCount = text == null ? 0 : (text.length() + this.lineLength - 1) / this.lineLength;
        this.pageLines = Math.max(1, this.height / lineHeight);
        // Rounds up: 3 lines at 2 a page give 2 pages. No lines give 0 pages.
        this.pageCount = (this.lineCount + this.pageLines - 1) / this.pageLines;
    }

    public final void setText(String text) {
        this.layout(text);
        // layout runs first because reset reads pageCount.
        this.reset();
    }

    /** Shows the first page. */
    public final void reset() {
        this.state = 0;
        this.offsetY = 0;
        // With one page or none the box counts as finished, so advance never turns a page.
        this.checked = this.pageCount <= 1;
    }

    public final void bind() {
        this.active = true;
    }

    public final void unbind() {
        this.active = false;
    }

    public final void enable() {
        this.enabled = true;
    }

    public final void disable() {
        this.enabled = false;
    }

    /** Centres the lines of the page shown in the box height. */
    public final void alignY() {
        // Call after each page change, because reset puts the offset back to 0. With a 30 px box,
        // 14 px lines and one line on the page, the offset is 8.
        this.offsetY = (this.height - this.linesOnPage() * lineHeight) / 2;
    }

    private int linesOnPage() {
        // The last page can be short: 5 lines, 2 a page, page 2 shows 1 line.
        return Math.min(this.pageLines, this.lineCount - this.state * this.pageLines);
    }

    public final void advance() {
        if (this.enabled && !this.checked && GameScreen.getActionCode() != 0) {
            this.state++;
            // Once the last page is reached, further presses are ignored until reset.
            this.checked = this.state >= this.pageCount - 1;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.active && this.text != null) {
            g.setFont(font);
            g.setColor(GameScreen.intTable[this.color]);
            int first = this.state * this.pageLines;
            for (int i = 0; i < this.linesOnPage(); i++) {
                int start = (first + i) * this.lineLength;
                // The last line of the text may be shorter than lineLength, so the length is cut
                // to stay inside the string.
                g.drawSubstring(this.text, start, Math.min(this.lineLength, this.text.length() - start),
                        x, y + this.offsetY + i * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
