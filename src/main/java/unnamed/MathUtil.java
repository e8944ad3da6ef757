/*
 * Integer absolute value, and clamping into an inclusive min..max range.
 */
package unnamed;

public final class MathUtil {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
}
