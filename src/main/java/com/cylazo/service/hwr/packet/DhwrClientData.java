/*
 * Serializable base class whose one public UUID field is inherited by the recognition and
 * session-request payloads.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;
import java.util.UUID;

public class DhwrClientData implements Serializable {

	private static final long serialVersionUID = 3493967855551997647L;
	
	/**
	 * session id for session check
	 */
	public UUID session;
}
