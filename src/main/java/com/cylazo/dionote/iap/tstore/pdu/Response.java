package com.cylazo.dionote.iap.tstore.pdu;

/**
 * A T store reply as the converters read it; a result code of "0000" means success.
 */
public class Response {

	public Result result;

	public static class Result {
		public String code;
	}
}
