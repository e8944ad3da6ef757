package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animation drawn on the screen, spawned from GameScreen.spawnTable. With an owner and a
 * nonzero mode it is drawn on the owner.
 */
public final class Effect {

    public SpriteDef sprite;
    public byte layer;
    public byte offsetIndex;
    public boolean autoRemove;
    public byte mode;
    public byte type;
    public Actor owner;

    public final void update() {
        // A finished loop flags an effect cleanup.
        int loops = this.sprite.loopCount;
        this.sprite.advance();
        if (this.sprite.loopCount > loops) {
            GameScreen.needsEffectCleanup = true;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.owner != null && this.mode != 0) {
            // The effect is drawn at the owner's world position through the camera, the same
            // origin Game.render uses. The x, y passed in are ignored.
            x = GameScreen.config[23] - Scene.x + this.owner.x;
            y = GameScreen.config[24] - Scene.y + this.owner.y;
        }
        this.sprite.draw(g, x, y);
    }

    /** Restarts the animation. */
    public final void trigger() {
        // A restart rewinds frame and tick and zeroes loopCount.
        this.sprite.setAction(this.sprite.current, true);
    }
}
