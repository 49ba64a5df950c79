package unnamed;

/**
 * Asked when the editor gets the back key before the input method; true when a submenu was hidden.
 */
public interface SubmenuInterface {
    boolean hideSubmenu();
}
