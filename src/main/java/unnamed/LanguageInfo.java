/*
 * Holds one language's ids, display name, type flag mask and dictionary file name, as built by
 * LanguageRegistry.
 */
package unnamed;

public final class LanguageInfo {
	final LanguageRegistry owner;

	public int languageId;
	public String displayName;
	public int languageCode;
	public int recognitionFlags;
	public int dictionaryVersion;
	public String dictionaryFile;
	public String dictionaryPrefix;

	LanguageInfo(LanguageRegistry owner, int languageId, String displayName, int languageCode, int recognitionFlags, String dictionaryFile) {
		this.owner = owner;

		this.languageId = languageId;
		this.displayName = displayName;
		this.languageCode = languageCode;
		this.recognitionFlags = recognitionFlags;
		this.dictionaryVersion = 1;
		this.dictionaryFile = dictionaryFile;
		// Text before the first dot, so "bg_BG.hdb" gives "bg_BG"; LanguageManager keys its name
		// map by this prefix.
		this.dictionaryPrefix = this.dictionaryFile.split("\\.")[0];
	}
}
