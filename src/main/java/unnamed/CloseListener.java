package unnamed;

/**
 * Told when the editor ends composing, so pending strokes are flushed.
 */
public interface CloseListener {
    void onClose();
}
