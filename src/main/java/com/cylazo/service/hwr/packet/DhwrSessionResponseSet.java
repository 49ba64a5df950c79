/*
 * Adds a session UUID and an available-language string to the inherited error code.
 */
package com.cylazo.service.hwr.packet;

import java.util.UUID;

public class DhwrSessionResponseSet extends DhwrServerData	{

	private static final long serialVersionUID = 4034815222827332056L;
	
	public String		availableLanguage;
	public UUID			session;

	public DhwrSessionResponseSet() {
	}

}
