package unnamed;

/**
 * Type of MemoGridAdapter's callback field, which nothing sets.
 */
public interface MemoGridCallback {
}
