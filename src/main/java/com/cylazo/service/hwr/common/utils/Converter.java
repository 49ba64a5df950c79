/*
 * Maps each engine error code from the server packet onto the integer result codes used elsewhere;
 * SESSION_FAIL and NOT_SUPPORT_LANGUAGE both give 11, any constant not listed gives 13, and a null
 * code throws NullPointerException from the switch.
 */
package com.cylazo.service.hwr.common.utils;

import com.cylazo.service.hwr.packet.DhwrServerData;

public class Converter {

	public static int convertErrorCode(DhwrServerData.DhwrErrorCode hwrErrorCode) {

		int recResult = -1;
		switch(hwrErrorCode) {
		case SUCCESS:
			recResult = 0;
			break;
		case SESSION_FAIL:
			recResult = 11;
			break;
		case NO_RESULT:
			recResult = 1;
			break;
		case NOT_SUPPORT_MODEL:
			recResult = 7;
			break;
		case INVALID_SETTING:
			recResult = 6;
			break;
		case ENGINE_ERROR:
			recResult = 14;
			break;
		case NOT_SUPPORT_LANGUAGE:
			recResult = 11;
			break;
		case CONNECTION_TIMEOUT:
			recResult = 15;
			break;
		default:
			recResult = 13;
			break;
		}

		return recResult;
	}
}
