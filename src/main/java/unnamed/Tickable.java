package unnamed;

/**
 * A component whose state moves on once per frame while its anchor is active.
 */
public interface Tickable {

    /**
     * Takes no time argument, so any pacing is counted in frames.
     */
    void advance();
}
