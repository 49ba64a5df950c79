/*
 * Span storage kept in four parallel arrays, all created with the same capacity from
 * ArrayUtils.idealSize(0); count starts at 0.
 */
package unnamed;

public final class SpanStore {
    public int count;
    public Object[] values;
    public int[] starts;
    public int[] ends;
    public int[] lengths;

    public SpanStore() {
        int size = ArrayUtils.idealSize(0);
        this.values = new Object[size];
        this.starts = new int[size];
        this.ends = new int[size];
        this.lengths = new int[size];
    }
}
