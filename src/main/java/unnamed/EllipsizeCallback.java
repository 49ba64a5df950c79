package unnamed;

public interface EllipsizeCallback {
    /** start..end is the range replaced by the ellipsis; 0, 0 when nothing is cut. */
    void onEllipsize(int start, int end);
}
