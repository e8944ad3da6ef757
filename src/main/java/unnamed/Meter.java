/*
 * Keeps a bar's value within 0..max and draws it as a filled rectangle framed by a one-pixel
 * border. The constructor and the add methods all go through the two setters, which hold that
 * range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bar that fills its width in proportion to current / max. Colours index GameScreen.intTable.
 * Drawn while shown and while Game.barVisible is set.
 */
public final class Meter implements Drawable, Tickable {

    public short width;
    public short height;
    public int current;
    public int max;
    public short barColor;
    public short backColor;
    public short borderColor;
    public boolean shown;

    public Meter(int width, int height, int current, int max, int barColor, int backColor,
            int borderColor, int shown, int index) {
        this.width = (short)width;
        this.height = (short)height;
        this.barColor = (short)barColor;
        this.backColor = (short)backColor;
        this.borderColor = (short)borderColor;
        this.shown = shown != 0;
        // Max is set first, so current is clamped against the given limit and not against the
        // default of 0.
        this.setMax(max);
        this.setCurrent(current);
    }

    public final void setCurrent(int value) {
        this.current = MathUtil.clamp(value, 0, this.max);
    }

    public final void setMax(int value) {
        // A negative max becomes 0, and current is clamped again, so lowering max from 10 to 4
        // while current is 7 leaves current at 4.
        this.max = Math.max(value, 0);
        this.setCurrent(this.current);
    }

    public final void addCurrent(int amount) {
        this.setCurrent(this.current + amount);
    }

    public final void addMax(int amount) {
        this.setMax(this.max + amount);
    }

    public final void show() {
        this.shown = true;
    }

    public final void hide() {
        this.shown = false;
    }

    public final void advance() {
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.shown && Game.barVisible) {
            g.setColor(GameScreen.intTable[this.backColor]);
            g.fillRect(x, y, this.width, this.height);
            // With max 0 no bar is drawn and there is no division by zero; width 60, current 3 and
            // max 4 give a bar 45 pixels wide.
            if (this.max > 0) {
                g.setColor(GameScreen.intTable[this.barColor]);
                g.fillRect(x, y, this.width * this.current / this.max, this.height);
            }
            g.setColor(GameScreen.intTable[this.borderColor]);
            g.drawRect(x, y, this.width - 1, this.height - 1);
        }
    }
}
