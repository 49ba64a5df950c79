package unnamed;

/**
 * Type of MemoGridAdapter2's listener field, which nothing sets.
 */
public interface MemoGridListener {
}
