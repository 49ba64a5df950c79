package unnamed;

/**
 * Type of SearchResultGridAdapter's listener field, which nothing sets.
 */
public interface MemoGridListener {
}
