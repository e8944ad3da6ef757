package unnamed;

/**
 * An actor that can play a list of animations one after another, busy until the last one ends.
 */
public final class Animator extends Actor {

    private short[] queue;
    private int next;

    /** parts[2..] are the animations. */
    public final void apply(short[] parts) {
        this.queue = parts;
        // parts[0] and [1] are skipped, and the first animation starts at once.
        this.next = 2;
        this.busy = true;
        this.sprite.setAction(parts[2], true);
    }

    public final void update() {
        super.update();
        // setAction zeroes loopCount, so each finished loop moves the queue on by one.
        if (this.queue != null && this.sprite.loopCount > 0) {
            if (++this.next < this.queue.length) {
                this.sprite.setAction(this.queue[this.next], true);
            } else {
                this.queue = null;
                this.busy = false;
            }
        }
    }
}
