package unnamed;

/**
 * A rectangle of the world that scripts define and test actors against.
 */
public final class Tile {

    /**
     * Fields are public and unchecked, so width and height may be zero or negative.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
