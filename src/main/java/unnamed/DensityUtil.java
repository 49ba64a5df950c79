package unnamed;

/**
 * Rounds a measured length to whole pixels.
 */
public final class DensityUtil {
    public static int toPixels(float length) {
        return Math.round(length);
    }

    public static int roundToInt(float length) {
        return toPixels(length);
    }
}
