/*
 * Base for server payloads. errorCode starts as SUCCESS, so a response reports success unless
 * something sets another DhwrErrorCode value.
 */
package com.cylazo.service.hwr.packet;

import java.io.Serializable;

public class DhwrServerData implements Serializable {

	private static final long serialVersionUID = 2910859904155544029L;
	
	public DhwrErrorCode errorCode = DhwrErrorCode.SUCCESS;

    public static enum DhwrErrorCode {
        SUCCESS,
        SESSION_FAIL,
        ENGINE_ERROR,
        NOT_SUPPORT_MODEL,
        NOT_SUPPORT_LANGUAGE,
        INVALID_KEY,
        INVALID_SETTING,
        NO_RESULT,
        CONNECTION_TIMEOUT }   

}
