/*
 * Keeps the process-wide list of language choices and the current one. The constructor indexes
 * every LanguageRegistry language by dictionary prefix, then wraps each in a LanguageSelection
 * keyed by language code, with flags read from the "myLanguages" and "selectedLanguages"
 * preferences. It then sorts the wrappers by language id and picks the current one by the index
 * saved under "setLanguages". setLanguageIndex saves a new index and pushes the result to every
 * listener registered through addListener. Because the current language is a position in the
 * sorted list, a saved index keeps its meaning only while the language ids stay the same.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public final class LanguageManager {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static LanguageManager instance = null;

	/** 기본 언어 인덱스 */
	private final int defaultIndex = 8;

	private int selectedIndex;
	private LanguageSelection currentSelection;
	/**
	 * Notified in registration order; the same listener added twice is called twice.
	 */
	private ArrayList listeners = new ArrayList();
	private int pendingCount = 0;
	private ArrayList sortedLanguages = new ArrayList();
	private ArrayList selectedIds = new ArrayList();
	/**
	 * Keyed by dictionary prefix, e.g. "en_US"; its values feed loadMyLanguages.
	 */
	private HashMap<String, LanguageInfo> languagesByName = new HashMap<String, LanguageInfo>();
	/**
	 * Keyed by language code; filled only by loadMyLanguages, which the constructor calls once.
	 */
	private HashMap<Integer, LanguageSelection> languagesByCode = new HashMap<Integer, LanguageSelection>();
	private Context context = null;

	public static LanguageManager getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageManager(context);
		}

		return instance;
	}

	private LanguageManager(Context context) {
		this.context = context;

		// A saved index outside 0 to 40 makes updateCurrentSelection throw
		// IndexOutOfBoundsException at the end of construction.
		selectedIndex = PreferenceManager.getDefaultSharedPreferences(this.context).getInt("setLanguages", defaultIndex);

		int languageIndex = selectedIndex;

		LanguageRegistry languageRegistry = LanguageRegistry.getInstance(context);

		languagesByName.put(languageRegistry.bulgarian.dictionaryPrefix, languageRegistry.bulgarian);
		languagesByName.put(languageRegistry.catalan.dictionaryPrefix, languageRegistry.catalan);
		languagesByName.put(languageRegistry.czech.dictionaryPrefix, languageRegistry.czech);
		languagesByName.put(languageRegistry.danish.dictionaryPrefix, languageRegistry.danish);
		languagesByName.put(languageRegistry.austrianGerman.dictionaryPrefix, languageRegistry.austrianGerman);
		languagesByName.put(languageRegistry.german.dictionaryPrefix, languageRegistry.german);
		languagesByName.put(languageRegistry.greek.dictionaryPrefix, languageRegistry.greek);
		languagesByName.put(languageRegistry.englishUk.dictionaryPrefix, languageRegistry.englishUk);
		languagesByName.put(languageRegistry.englishCanada.dictionaryPrefix, languageRegistry.englishCanada);
		languagesByName.put(languageRegistry.englishUs.dictionaryPrefix, languageRegistry.englishUs);
		languagesByName.put(languageRegistry.spanishSpain.dictionaryPrefix, languageRegistry.spanishSpain);
		languagesByName.put(languageRegistry.spanishMexico.dictionaryPrefix, languageRegistry.spanishMexico);
		languagesByName.put(languageRegistry.estonian.dictionaryPrefix, languageRegistry.estonian);
		languagesByName.put(languageRegistry.basque.dictionaryPrefix, languageRegistry.basque);
		languagesByName.put(languageRegistry.finnish.dictionaryPrefix, languageRegistry.finnish);
		languagesByName.put(languageRegistry.frenchFrance.dictionaryPrefix, languageRegistry.frenchFrance);
		languagesByName.put(languageRegistry.galician.dictionaryPrefix, languageRegistry.galician);
		languagesByName.put(languageRegistry.croatian.dictionaryPrefix, languageRegistry.croatian);
		languagesByName.put(languageRegistry.hungarian.dictionaryPrefix, languageRegistry.hungarian);
		languagesByName.put(languageRegistry.indonesian.dictionaryPrefix, languageRegistry.indonesian);
		languagesByName.put(languageRegistry.italian.dictionaryPrefix, languageRegistry.italian);
		languagesByName.put(languageRegistry.japanese.dictionaryPrefix, languageRegistry.japanese);
		languagesByName.put(languageRegistry.kazakh.dictionaryPrefix, languageRegistry.kazakh);
		languagesByName.put(languageRegistry.korean.dictionaryPrefix, languageRegistry.korean);
		languagesByName.put(languageRegistry.lithuanian.dictionaryPrefix, languageRegistry.lithuanian);
		languagesByName.put(languageRegistry.latvian.dictionaryPrefix, languageRegistry.latvian);
		languagesByName.put(languageRegistry.malay.dictionaryPrefix, languageRegistry.malay);
		languagesByName.put(languageRegistry.norwegianBokmal.dictionaryPrefix, languageRegistry.norwegianBokmal);
		languagesByName.put(languageRegistry.dutch.dictionaryPrefix, languageRegistry.dutch);
		languagesByName.put(languageRegistry.norwegianNynorsk.dictionaryPrefix, languageRegistry.norwegianNynorsk);
		languagesByName.put(languageRegistry.polish.dictionaryPrefix, languageRegistry.polish);
		languagesByName.put(languageRegistry.portugueseBrazil.dictionaryPrefix, languageRegistry.portugueseBrazil);
		languagesByName.put(languageRegistry.portuguesePortugal.dictionaryPrefix, languageRegistry.portuguesePortugal);
		languagesByName.put(languageRegistry.romanian.dictionaryPrefix, languageRegistry.romanian);
		languagesByName.put(languageRegistry.russian.dictionaryPrefix, languageRegistry.russian);
		languagesByName.put(languageRegistry.slovak.dictionaryPrefix, languageRegistry.slovak);
		languagesByName.put(languageRegistry.serbian.dictionaryPrefix, languageRegistry.serbian);
		languagesByName.put(languageRegistry.swedish.dictionaryPrefix, languageRegistry.swedish);
		languagesByName.put(languageRegistry.turkish.dictionaryPrefix, languageRegistry.turkish);
		languagesByName.put(languageRegistry.ukrainian.dictionaryPrefix, languageRegistry.ukrainian);
		languagesByName.put(languageRegistry.vietnamese.dictionaryPrefix, languageRegistry.vietnamese);

		// Must run before the sort below, since sortedLanguages is built from languagesByCode.
		loadMyLanguages();

		sortedLanguages.clear();
		sortedLanguages.addAll(languagesByCode.values());
		Collections.sort(sortedLanguages);

		// Needs the sorted list; with the default index this selects English (U.S.).
		updateCurrentSelection();
	}

	/**
	 * Pushes the current selection at once, so a new listener does not wait for the next change.
	 */
	public final void addListener(LanguageListener listener) {
		listeners.add(listener);
		listener.setLanguage(currentSelection);
	}

	private void loadMyLanguages() {
		languagesByCode.clear();
		Collection<LanguageInfo> languages = languagesByName.values();
		// Expects semicolon-separated language codes such as "0;1"; a non-numeric token throws
		// NumberFormatException, and an empty preference marks nothing.
		String myLanguages = PreferenceManager.getDefaultSharedPreferences(context).getString("myLanguages", "");
		StringTokenizer st = new StringTokenizer(myLanguages, ";");
		ArrayList inIds = new ArrayList();

		while (st.hasMoreTokens()) {
			String temp = st.nextToken();

			if (temp != null && temp.length() > 0) {
				inIds.add(Integer.parseInt(temp));
			}
		}

		ArrayList selectedIds = loadSelectedLanguages();

		int selectionCount = 0;
		LanguageSelection defaultSelection = null;

		// Each registry language gets a fresh LanguageSelection; the parsed ids are Integer
		// objects, so contains matches by value after autoboxing the int code.
		for (LanguageInfo li: languages) {
			LanguageSelection ls = new LanguageSelection(li.languageCode, li);

			if (inIds.contains(li.languageCode)) {
				ls.inMyLanguages = true;
			}

			if (selectedIds.contains(li.languageCode)) {
				ls.inSelectedLanguages = true;
			}
			else {
				ls.inSelectedLanguages = false;
			}

			// Code 0 belongs to English (U.S.), the fallback below.
			if (li.languageCode == 0) {
				defaultSelection = ls;
			}

			if (ls.inMyLanguages && ls.inSelectedLanguages) {
				selectionCount++;
			}

			languagesByCode.put(li.languageCode, ls);
		}

		// If no language is in both lists, English (U.S.) is forced into both. Example:
		// myLanguages "0;1" and selectedLanguages "1" count English (U.K.) once, so nothing is
		// forced; an empty selectedLanguages counts zero and triggers the fallback.
		if (selectionCount == 0 && defaultSelection != null) {
			defaultSelection.inMyLanguages = true;
			defaultSelection.inSelectedLanguages = true;
		}
	}

	/**
	 * Rebuilds from languagesByCode and re-sorts by language id on each call; the same
	 * LanguageSelection objects are reused, so the positions match the constructor's, and callers
	 * get this shared list itself.
	 */
	public final ArrayList getSortedLanguages() {
		sortedLanguages.clear();
		sortedLanguages.addAll(languagesByCode.values());
		Collections.sort(sortedLanguages);
		return sortedLanguages;
	}

	// 현재 선택된 언어 갱신
	private void updateCurrentSelection() {
		// currentSelection is set only here and is what listeners receive.
		currentSelection = (LanguageSelection)sortedLanguages.get(selectedIndex);
	}

	// 현재 선택된 언어 반환
	public final LanguageSelection getCurrentSelection() {
		// Reads the list at selectedIndex directly instead of the cached currentSelection.
		return (LanguageSelection)sortedLanguages.get(selectedIndex);
	}

	private ArrayList loadSelectedLanguages() {
		String selectedLanguages = PreferenceManager.getDefaultSharedPreferences(context).getString("selectedLanguages", "");
		StringTokenizer st = new StringTokenizer(selectedLanguages, ";");
		ArrayList inIds = new ArrayList();

		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			if (temp != null && temp.length() > 0) {
				inIds.add(Integer.parseInt(temp));
			}
		}

		return inIds;
	}

	// Shared Preference에 사용할 언어 인덱스 값 저장
	public final void setLanguageIndex(int newSelectedIndex) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("setLanguages", newSelectedIndex);
		// commit writes synchronously before listeners run; the index is not range-checked, so an
		// out-of-range value is saved and then updateCurrentSelection throws.
		editor.commit();

		selectedIndex = newSelectedIndex;
		updateCurrentSelection();

		Iterator iterator = listeners.iterator();

		while (iterator.hasNext()) {
			LanguageListener listener = (LanguageListener)iterator.next();
			listener.setLanguage(currentSelection);
		}
	}

	// 현재 언어 이름을 반환
	public final String getDisplayName() {
		// Re-reads the saved index and overwrites selectedIndex without refreshing
		// currentSelection; a saved 8 returns "English (U.S.)".
		selectedIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt("setLanguages", defaultIndex);
		return ((LanguageSelection)sortedLanguages.get(selectedIndex)).language.displayName;
	}
}
