package com.cylazo.service.hwr.packet;

import java.io.Serializable;

public class DhwrPacketData implements Serializable {

	private static final long serialVersionUID = 23987420398479203L;
	
	public DhwrCommandType	commandType;
	/**
	 * Must hold a Serializable object, or serializing the packet throws NotSerializableException.
	 */
	public Object			data;
	public int				requestId;

	/**
	 * Enum constants serialize by name: renaming one breaks peers built with the old name, but
	 * reordering does not.
	 */
	public enum DhwrCommandType {
		SEND_RECOGNIZE_DATA,					// request HWR to server
		REQUEST_SESSION,						// request session to server
		TERMINATE_SESSION,						// request session termination to server
		
		RESULT_REQUEST_SESSION,					// session response set from server
		RESULT_RECOGNIZE,						// HWR result
		RESULT_TERMINATE_SESSION,				// session termination result

		SEND_RECOGNIZE_DATA_OF_RESTAPI,			// request HWR(RestApi) to server
	}

}
