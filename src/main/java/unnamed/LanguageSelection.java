/*
 * Wraps one LanguageInfo with per-user flags for the "my" and "selected" lists and orders wrappers
 * by language id.
 */
package unnamed;

public final class LanguageSelection implements Comparable {
	public int languageCode;
	public LanguageInfo language;

	public boolean inMyLanguages = false;
	public boolean inSelectedLanguages = false;

	public boolean flagged = false;

	public int sortRank = 0;

 	/**
 	 * Sorts ascending by languageId but never returns 0, so equal ids, or an object compared with
 	 * itself, give -1.
 	 */
 	@Override
	public final int compareTo(Object another) {

		LanguageSelection li = (LanguageSelection)another;
		return language.languageId > li.language.languageId ? 1 : -1;
	}

	public LanguageSelection(int languageCode, LanguageInfo language) {
		this.languageCode = languageCode;
		this.language = language;
		this.sortRank = language.languageId;
	}

	@Override
	public final boolean equals(Object that) {
		return super.equals(that);
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}
}
