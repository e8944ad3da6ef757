package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation. resources[0] and [1] are the frame width and height, and resources[2 + action] is
 * the image strip of each action, its frames side by side. A frame lasts delay ticks. A missing
 * image draws nothing and counts as a strip of one frame, so loops still end.
 */
public final class SpriteDef implements Drawable, Tickable {

    /** Flag: drawn mirrored. */
    public static final int MIRRORED = 1;
    /** Flag: the animation holds its frame. */
    public static final int PAUSED = 2;

    public short delay;
    public short[] resources;
    public int current;
    public int frame;
    public int tick;
    /** Loops finished since the last setAction. */
    public int loopCount;
    public int flags;

    public SpriteDef(int delay, short[] resources, int index) {
        this.delay = (short)delay;
        this.resources = resources;
    }

    /** A copy with its own animation state. */
    public SpriteDef(SpriteDef def) {
        // resources is shared with the source definition. Frame, tick and loop count start at
        // zero, and the flags are copied.
        this(def.delay, def.resources, 0);
        this.flags = def.flags;
    }

    private Image image() {
        // An action without a strip entry has no image.
        return 2 + this.current < this.resources.length ? GameScreen.images[this.resources[2 + this.current]] : null;
    }

    /**
     * Plays an action from loop 0. restart also rewinds it to its first frame.
     */
    public final void setAction(int action, boolean restart) {
        this.current = action;
        // Without restart, frame and tick carry on, but loopCount still resets.
        this.loopCount = 0;
        if (restart) {
            this.frame = 0;
            this.tick = 0;
        }
    }

    public final void setFlags(int flags) {
        this.flags |= flags;
    }

    public final void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    public final void advance() {
        // A frame lasts delay ticks: delay 3 moves on every third call, while delay 0 or 1 moves
        // on every call.
        if ((this.flags & PAUSED) == 0 && ++this.tick >= this.delay) {
            this.tick = 0;
            Image image = this.image();
            // The frame count is strip width over frame width, so a 96-wide strip of 24-wide
            // frames has 4 frames.
            if (++this.frame >= (image == null ? 1 : image.getWidth() / this.resources[0])) {
                this.frame = 0;
                this.loopCount++;
            }
        }
    }

    /** Draws the frame centred on x, y. */
    public final void draw(Graphics g, int x, int y) {
        Image image = this.image();
        if (image != null) {
            // Mirroring flips within the frame, and the anchor centres the frame on x, y.
            g.drawRegion(image, this.frame * this.resources[0], 0, this.resources[0], this.resources[1],
                    (this.flags & MIRRORED) != 0 ? 2 /* TRANS_MIRROR */ : 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Type 1 loads the images, as GameScreen.requestLoad names them. */
    public final void load(int type) {
        if (type == 1) {
            for (int i = 2; i < this.resources.length; i++) {
                try {
                    // An image already present is kept. One that fails to load stays null and
                    // draws nothing.
                    if (GameScreen.images[this.resources[i]] == null) {
                        GameScreen.images[this.resources[i]] = Image.createImage("/" + this.resources[i]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void release(int type) {
        if (type == 1) {
            for (int i = 2; i < this.resources.length; i++) {
                // This clears each strip slot in images, and a later load(1) reads it anew.
                GameScreen.images[this.resources[i]] = null;
            }
        }
    }
}
