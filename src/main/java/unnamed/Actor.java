package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A world object drawn with its own copy of a sprite definition, centred on x, y. It is linked in
 * the draw list of drawLayer and the update list of updateGroup while attached.
 */
public class Actor {

    /** Step of each direction 0 up, 1 right, 2 down, 3 left, as GameScreen.pushKey numbers them. */
    static final int[] STEP_X = {0, 1, 0, -1};
    /**
     * Direction 0 is up, so y grows downward on the screen.
     */
    static final int[] STEP_Y = {-1, 0, 1, 0};

    public Actor prevDraw;
    public Actor nextDraw;
    public Actor prevUpdate;
    public Actor nextUpdate;

    public int id;
    public int x;
    public int y;
    public int destX;
    public int destY;
    public SpriteDef sprite;
    public int depth;
    public byte drawLayer;
    public byte updateGroup;
    /** Draw layer taken on the next attach. */
    public byte layer;
    public int mode;
    public int speed = 1;
    public int acceleration;
    /** Vertical speed under gravity. */
    public int fall;
    /** Gravity moves the actor within rangeStart..rangeEnd on the y axis. */
    public int rangeStart;
    public int rangeEnd;
    /** Points still to walk, from pathStep on. */
    public short[][] path;
    public int pathStep;

    public boolean keepAlive;
    public boolean triggered;
    public boolean locked;
    public boolean busy;
    public boolean visible = true;
    public boolean rendered;
    public boolean mirrored;
    public boolean hasFocus;
    public boolean gravityEnabled;

    /** Effects this actor owns. */
    public Vector effects = new Vector();

    /**
     * drawLayer is set before the insert, so the actor goes into its new layer. Later changes to
     * layer take effect only on the next attach.
     */
    public static void attach(Actor actor) {
        actor.drawLayer = actor.layer;
        GameScreen.insertDrawNode(actor);
        GameScreen.addUpdateNode(actor);
    }

    /**
     * This only unlinks the actor from both lists. Its effects and the camera focus stay until
     * dispose.
     */
    public static void detach(Actor actor) {
        GameScreen.removeDrawNode(actor);
        GameScreen.removeUpdateNode(actor);
    }

    public void update() {
        // Comparing loop counts before and after advance shows whether a loop ended on this tick.
        // That ending flags an actor cleanup.
        int loops = this.sprite.loopCount;
        this.sprite.advance();
        if (this.sprite.loopCount > loops) {
            GameScreen.needsActorCleanup = true;
        }
        if (!this.locked) {
            // A locked actor neither walks nor falls. pathStep moves on only on arrival at its
            // point. A 3-point path clears once pathStep reaches 3.
            if (this.path != null && this.moveToward(this.path[this.pathStep][0], this.path[this.pathStep][1], true)
                    && ++this.pathStep >= this.path.length) {
                this.path = null;
            }
            if (this.gravityEnabled) {
                this.fall += this.acceleration;
                int y = MathUtil.clamp(this.y + this.fall, this.rangeStart, this.rangeEnd);
                // Reaching either end of the range zeroes the fall, so speed does not build up at
                // rest. With y 90, fall 15 and rangeEnd 100, y becomes 100 and fall 0.
                if (y != this.y + this.fall) {
                    this.fall = 0;
                }
                this.y = y;
            }
        }
    }

    /** x, y is the screen position of the world origin. */
    public void paint(Graphics g, int x, int y) {
        // Only the centre point is tested against the viewport. rendered records whether the actor
        // was drawn this frame.
        this.rendered = this.visible && Scene.isOnScreen(this.x, this.y);
        if (this.rendered) {
            // The flag is set or cleared on every paint because the sprite copy keeps its flags
            // between frames.
            if (this.mirrored) {
                this.sprite.setFlags(SpriteDef.MIRRORED);
            } else {
                this.sprite.clearFlags(SpriteDef.MIRRORED);
            }
            this.sprite.draw(g, x + this.x, y + this.y);
        }
    }

    /** Drops the effects the actor owns and the camera focus on it. */
    public void dispose() {
        // Each owned effect leaves the global list before this list is emptied.
        for (int i = 0; i < this.effects.size(); i++) {
            GameScreen.effects.removeElement(this.effects.elementAt(i));
        }
        this.effects.removeAllElements();
        // This stops the camera following an actor that is gone.
        if (Scene.focused == this) {
            Scene.focused = null;
        }
    }

    public final void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Steps up to speed pixels on each axis toward x, y, and turns to the way it goes when face
     * is set. Returns true on arrival.
     */
    public final boolean moveToward(int x, int y, boolean face) {
        this.destX = x;
        this.destY = y;
        int dx = x - this.x;
        int dy = y - this.y;
        if (face && (dx != 0 || dy != 0)) {
            // Ties face sideways: dx 3, dy -3 faces right.
            this.setFacing(MathUtil.abs(dx) >= MathUtil.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
        }
        // Each axis is clamped on its own. At speed 2, going from 0,0 toward 5,1 passes 2,1, then
        // 4,1, then 5,1.
        this.move(MathUtil.clamp(dx, -this.speed, this.speed), MathUtil.clamp(dy, -this.speed, this.speed));
        return this.x == x && this.y == y;
    }

    /** Facing left draws mirrored and facing right plain; up and down keep the mirror. */
    public final void setFacing(int direction) {
        if (direction == 1 || direction == 3) {
            this.mirrored = direction == 3;
        }
    }

    /** Starts the animation unless it is already the one playing. */
    public final void playAnimation(int animation) {
        if (!this.isPlaying(animation)) {
            this.sprite.setAction(animation, true);
        }
    }

    public final boolean isPlaying(int animation) {
        return this.sprite.current == animation;
    }

    public final void setState(int mode) {
        this.mode = mode;
    }

    /** Takes a copy of sprite definition type. */
    public final void setType(int type) {
        // The copy gives each actor its own frame, tick and loop count. The resources array is
        // shared.
        this.sprite = new SpriteDef((SpriteDef)GameScreen.sprites[type]);
    }

    /** Sets the depth and moves the actor to its place in the draw list. */
    public final void setVariable(int depth) {
        // The actor is removed and reinserted so its place in the draw list follows the new depth.
        GameScreen.removeDrawNode(this);
        this.depth = depth;
        GameScreen.insertDrawNode(this);
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public final void setRangeStart(int y) {
        this.rangeStart = y;
    }

    public final void setRangeEnd(int y) {
        this.rangeEnd = y;
    }

    /** The frames of both actors overlap. */
    public final boolean isTouching(Actor other) {
        // Half the frame width and height are passed because the frame is centred on x, y.
        return GameScreen.rectsOverlap(this.x, this.y, this.sprite.resources[0] >> 1, this.sprite.resources[1] >> 1,
                other.x, other.y, other.sprite.resources[0] >> 1, other.sprite.resources[1] >> 1);
    }

    public final boolean isInside(Tile tile) {
        // The tile's x, y is its top-left corner. The right and bottom edges are excluded.
        return this.x >= tile.x && this.x < tile.x + tile.width && this.y >= tile.y && this.y < tile.y + tile.height;
    }

    /** The point lies within the actor's frame. */
    public final boolean isNear(int x, int y) {
        return GameScreen.rectsOverlap(this.x, this.y, this.sprite.resources[0] >> 1, this.sprite.resources[1] >> 1, x, y, 0, 0);
    }
}
