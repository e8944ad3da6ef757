package unnamed;

/**
 * Holds the running screen, which GameScreen sets and the loaders read.
 */
public final class ScreenHelper {

    /**
     * A single static slot, so there is one running screen at a time.
     */
    public static GameScreen screen;
}
