package unnamed;

/**
 * Set on InputPanel by InputPanelLayout; it declares no methods.
 */
public interface InputPanelListener {
}
