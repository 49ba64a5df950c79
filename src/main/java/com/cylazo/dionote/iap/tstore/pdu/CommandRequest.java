package com.cylazo.dionote.iap.tstore.pdu;

/**
 * Fields are final and set once; instances come only from makeRequest.
 */
public class CommandRequest {

	final public String method;
	final public CommandRequest$Parameter param;

	private CommandRequest(String method, CommandRequest$Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, CommandRequest$Parameter param) {
		return new CommandRequest(method, param);
	}


}
