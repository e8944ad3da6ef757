package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of an image strip, the image read from GameScreen.images. Drawn while shown and
 * while Game.markerVisible is set; a missing image draws nothing.
 */
public final class Clip implements Drawable, Tickable {

    public short imageId;
    public short frameWidth;
    public short frameHeight;
    public int frame;
    public boolean shown = true;

    /**
     * index is not kept.
     */
    public Clip(int imageId, int frameWidth, int frameHeight, int frame, int index) {
        this.imageId = (short)imageId;
        this.frameWidth = (short)frameWidth;
        this.frameHeight = (short)frameHeight;
        this.frame = frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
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
        // The image is looked up on every draw, so a released image stops drawing without any
        // change to the clip.
        Image image = GameScreen.images[this.imageId];
        if (this.shown && Game.markerVisible && image != null) {
            // Frames lie side by side, and frame 3 of 16-wide frames starts at x 48. The clip is
            // anchored at its top-left, unlike SpriteDef.
            g.drawRegion(image, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight,
                    0 /* TRANS_NONE */, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
