package unnamed;

/**
 * Three window kinds with no extra data: NORMAL, SYSTEM and PANEL.
 */
public enum WindowType {
  NORMAL, SYSTEM, PANEL
}
