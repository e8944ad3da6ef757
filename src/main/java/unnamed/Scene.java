package unnamed;

/**
 * The camera over the world: x, y is the world point at the viewport's top-left corner, kept
 * within the bounds once they are set. While active it follows the focused actor. The viewport is
 * config[25] wide and config[27] high.
 */
public final class Scene {

    public static int x;
    public static int y;
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
    /** Pixels a frame the camera moves when it follows on its own. */
    public static int speed = 4;
    public static boolean active;
    public static Actor focused;
    public static int backgroundId;

    public static void setBackground(int id) {
        backgroundId = id;
    }

    private static void moveTo(int targetX, int targetY) {
        // Bounds apply only when max exceeds min. With bounds 0,0,0,0 the camera is free.
        x = maxX > minX ? MathUtil.clamp(targetX, minX, maxX) : targetX;
        y = maxY > minY ? MathUtil.clamp(targetY, minY, maxY) : targetY;
    }

    /** Steps up to speed pixels on each axis toward x, y. Returns true on arrival or at a bound. */
    public static boolean scrollTo(int speed, int targetX, int targetY) {
        int lastX = x;
        int lastY = y;
        moveTo(x + MathUtil.clamp(targetX - x, -speed, speed), y + MathUtil.clamp(targetY - y, -speed, speed));
        // This is also true when nothing moved, as when a bound holds the camera short of the
        // target.
        return x == targetX && y == targetY || x == lastX && y == lastY;
    }

    /** Steps toward the view centred on the actor. Returns true once it is centred. */
    public static boolean follow(int speed, Actor actor) {
        // The speed given is kept for the automatic following in update.
        Scene.speed = speed;
        // The target is the actor minus half the viewport: an actor at x 200 in a 176-wide
        // viewport gives 112.
        return scrollTo(speed, actor.x - (GameScreen.config[25] >> 1), actor.y - (GameScreen.config[27] >> 1));
    }

    public static void centerOn(int centerX, int centerY) {
        moveTo(centerX - (GameScreen.config[25] >> 1), centerY - (GameScreen.config[27] >> 1));
    }

    public static void setBounds(int left, int top, int right, int bottom) {
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
        // The current position is re-clamped to the new bounds.
        moveTo(x, y);
    }

    public static boolean isOnScreen(int worldX, int worldY) {
        // The right and bottom edges are excluded.
        return worldX >= x && worldX < x + GameScreen.config[25] && worldY >= y && worldY < y + GameScreen.config[27];
    }

    /** Before a stage is selected: the camera stops and returns to the origin. */
    public static void prepare() {
        active = false;
        focused = null;
        x = 0;
        y = 0;
    }

    /** Centres the view on the focused actor at once. */
    public static void refresh() {
        if (focused != null) {
            centerOn(focused.x, focused.y);
        }
    }

    public static void update() {
        if (active && focused != null) {
            follow(speed, focused);
        }
    }

    /** Drops the background, the focus and the bounds. */
    public static void clear() {
        // Image 0 is left in place; any other background image is released.
        if (backgroundId != 0) {
            GameScreen.images[backgroundId] = null;
        }
        backgroundId = 0;
        // prepare zeroes the position first, then zero bounds leave the camera unbounded.
        prepare();
        setBounds(0, 0, 0, 0);
    }
}
