package unnamed;

/**
 * Told the editor's input type when it changes.
 */
public interface PenWidthListener {
    void onValueChanged(int inputType);
}
