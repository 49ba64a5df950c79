package unnamed;

public final class OffsetAnnotation extends Annotation2 {
    public int offset;

    public OffsetAnnotation() {
    }

    public OffsetAnnotation(int offset) {
        this.offset = offset;
    }
}
