/*
 * Annotation carrying a single int index, 0 unless one is given.
 */
package unnamed;

public final class IndexAnnotation extends Annotation2 {
    public int index;

    public IndexAnnotation() {
    }

    public IndexAnnotation(int index) {
        this.index = index;
    }
}
