package unnamed;

/**
 * The stage whose actors are on the slots, and the flush of the resource queues.
 */
public final class Stage {

    public int current = -1;

    /** Makes id the current stage; the old stage's actors are cleared. */
    public final void select(int id) {
        GameScreen.clearActors();
        this.current = id;
    }

    /** Loads and unloads what is queued, then clears the queues. */
    public static void flush() {
        // The queues are read before clearQueues empties them; clearing first would drop every
        // pending load and unload.
        GameScreen.loadQueuedImages();
        GameScreen.unloadQueuedImages();
        GameScreen.clearQueues();
    }
}
