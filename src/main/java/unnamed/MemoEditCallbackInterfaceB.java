package unnamed;

/**
 * Set on InputPanelLayout by setOnPenSettingListener; it declares no methods.
 */
public interface MemoEditCallbackInterfaceB {
}
