/*
 * Plain start/end holder with an int array and three negative sentinel values.
 */
package unnamed;

public final class Range {
    public static int NONE = -1;
    public static int UNKNOWN = -2;
    public static int PENDING = -3;

    public int start;
    public int end;
    public int[] ranges;
}
