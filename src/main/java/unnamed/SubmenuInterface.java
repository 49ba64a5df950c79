package unnamed;

/**
 * Asked first when BACK leaves the soft keyboard; true when it closed an open sub-menu.
 */
public interface SubmenuInterface {
	boolean hideSubmenu();
}
