package com.cylazo.service.hwr.packet;

/**
 * Client side state of the server connection: only SESSION lets recognition requests go out.
 */
public enum DhwrServerStatus {
	DISCONNECTED,
	CONNECTED,
	SESSION
}
