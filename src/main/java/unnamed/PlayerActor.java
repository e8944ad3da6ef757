package unnamed;

/**
 * The actor in slot 1. While Game.controlEnabled it walks the way of the newest held direction
 * key. It stops short of an actor of its draw layer that it walks into, which becomes its target.
 */
public final class PlayerActor extends Actor {

    public Actor target;

    public final void update() {
        int direction = GameScreen.getLastKey();
        // A negative key means no direction is held.
        if (Game.controlEnabled && !this.locked && direction >= 0) {
            this.setFacing(direction);
            int dx = STEP_X[direction] * this.speed;
            int dy = STEP_Y[direction] * this.speed;
            this.move(dx, dy);
            // The player moves first and steps back on contact. Only actors in its own draw layer
            // block it, and the first one found becomes the target.
            for (Actor other = GameScreen.drawBuckets[this.drawLayer][0]; other != null; other = other.nextDraw) {
                if (other != this && this.isTouching(other)) {
                    this.move(-dx, -dy);
                    this.target = other;
                    other.triggered = true;
                    break;
                }
            }
        }
        // This runs even when the player is blocked or locked, so the animation still advances.
        super.update();
    }
}
