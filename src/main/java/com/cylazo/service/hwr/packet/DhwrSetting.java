/*
 * Holds recognition options: a list of DhwrLanguageSetting entries, a user character set string,
 * an orientation and a maximum candidate count. The constructor creates an empty list and sets the
 * count to 30, while the other two start null. equals and hashCode read the same four fields, and
 * each null-checks the reference fields first.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;
import java.util.Vector;

@SuppressWarnings("serial")
public class DhwrSetting implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Instance constant copied into maxCandidate by the constructor; setMaxCandidate can later
	 * replace that value.
	 */
	private final int defaultMaxCandidate = 30;
	
	private String userCharSet;
	private DhwrOrientation orientation;
    private DhwrLanguageList languageList;
	/**
	 * maximum candidate count. default is 30.
	 */
    private int maxCandidate;

	public DhwrSetting() {
		languageList = new DhwrLanguageList();
		maxCandidate = defaultMaxCandidate;
	}

	/**
	 * Appends one entry without checking for duplicates, so a language added twice appears twice,
	 * and the order of calls is kept.
	 */
	public void addLanguage(int language, int recogType) {
		languageList.add(new DhwrLanguageSetting(language, recogType));
	}

	public void clearLanguage() {
		languageList.clear();
	}

	/**
	 * Returns the field itself rather than a copy, so changes made through it alter this setting.
	 */
	public  DhwrLanguageList getLanguageList() {
		return languageList;
	}

	public  String getUserCharSet() {
		return userCharSet;
	}

	public void setUserCharSet(String userCharSet) {
		this.userCharSet = userCharSet;
	}

	public  DhwrOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(DhwrOrientation orientation) {
		this.orientation = orientation;
	}

	public int getMaxCandidate() {
		return maxCandidate;
	}

	public void setMaxCandidate(int maxCandidate) {
		this.maxCandidate = maxCandidate;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((languageList == null) ? 0 : languageList.hashCode());
		result = prime * result + maxCandidate;
		result = prime * result + ((orientation == null) ? 0 : orientation.hashCode());
		result = prime * result + ((userCharSet == null) ? 0 : userCharSet.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class, so a subclass instance never equals a plain DhwrSetting;
	 * each reference field is null-checked before its own equals is called.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DhwrSetting other = (DhwrSetting) obj;
		if (languageList == null) {
			if (other.languageList != null)
				return false;
		} else if (!languageList.equals(other.languageList))
			return false;
		if (maxCandidate != other.maxCandidate)
			return false;
		if (orientation == null) {
			if (other.orientation != null)
				return false;
		} else if (!orientation.equals(other.orientation))
			return false;
		if (userCharSet == null) {
			if (other.userCharSet != null)
				return false;
		} else if (!userCharSet.equals(other.userCharSet))
			return false;
		return true;
	}

	public static class DhwrLanguageList extends Vector<DhwrLanguageSetting> {

		private static final long serialVersionUID = 4166713014248118215L;

	}
}
