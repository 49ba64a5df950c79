/*
 * Language code and type mask fixed at construction; DhwrSetting.addLanguage builds one per call
 * for its language list.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;

public class DhwrLanguageSetting implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int language;
	private int type;
	
	public DhwrLanguageSetting(int language, int type)	{
		this.language = language;
		this.type = type;
	}
	
	public int getLanguage() {
		return language;
	}
	
	public int getType() {
		return type;
	}

}
