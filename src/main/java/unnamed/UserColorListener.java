package unnamed;

/**
 * Told the colour picked in the gradient picker.
 */
public interface UserColorListener {
    void onUserColorChanged(int color);
}
