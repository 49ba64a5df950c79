/*
 * Receives the current language selection whenever LanguageManager registers a listener or changes
 * the selection.
 */
package unnamed;

public interface LanguageListener {

	public void setLanguage(LanguageSelection selection);
}
