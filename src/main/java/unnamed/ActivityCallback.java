package unnamed;

/**
 * Set on InputPanelLayout by setOnImeButtonListener; it declares no methods.
 */
public interface ActivityCallback {
}
