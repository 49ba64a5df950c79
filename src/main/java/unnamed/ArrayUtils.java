package unnamed;

/**
 * Array capacities: the power of two at or above the need, at least 4.
 */
public final class ArrayUtils {
    public static int idealSize(int need) {
        return need <= 4 ? 4 : Integer.highestOneBit(need - 1) << 1;
    }

    /** A capacity above size, for an array that is full. */
    public static int growSize(int size) {
        return idealSize(size + 1);
    }

    public static int idealByteArraySize(int need) {
        return idealSize(need);
    }

    public static int idealCharCapacity(int need) {
        return idealSize(need);
    }

    public static int idealFloatArraySize(int need) {
        return idealSize(need);
    }

    public static int idealReferenceArraySize(int need) {
        return idealSize(need);
    }
}
