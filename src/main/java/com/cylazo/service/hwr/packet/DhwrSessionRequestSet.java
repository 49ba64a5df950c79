/*
 * Adds key and model name strings to the inherited session UUID.
 */
package com.cylazo.service.hwr.packet;

public class DhwrSessionRequestSet extends DhwrClientData {

	private static final long serialVersionUID = 1L;
	
	public String key;
	public String modelName;

	public DhwrSessionRequestSet() { }

	}
