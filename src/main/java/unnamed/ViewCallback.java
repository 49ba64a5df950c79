package unnamed;

/**
 * Set on InputPanelLayout by setOnAutoSlidingActionListener; it declares no methods.
 */
public interface ViewCallback {
}
