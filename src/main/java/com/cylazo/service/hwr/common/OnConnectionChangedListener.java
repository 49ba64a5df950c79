package com.cylazo.service.hwr.common;

/**
 * A class, not an interface: every callback has an empty default body, so a subclass overrides
 * only the events it needs. An instance is passed to setOnConnectionChangedListener.
 */
public class OnConnectionChangedListener {

	/**
	 * Connection change detector<br>
	 * When Connection to DHWR Server is done, correspond method will be called<br>
	 */
	public void onConnected() {};
	
	/**
	 * Connection change detector<br>
	 * When Connection to DHWR Server is failed, correspond method will be called<br>
	 */
	public void onConnectionFailed() {};
	
	/**
	 * Connection change detector<br>
	 * When Disconnection from DHWR Server is done, correspond method will be called<br>
	 */
	public void onDisconnected() {};
	
	/**
	 * Connection change detector<br>
	 * When Connection to DHWR Server is done and the session is created, correspond method will be called<br>
	 */
	public void onSessionCreated() {};
	
	/**
	 * Connection change detector<br>
	 * When Connection to DHWR Server is lost, correspond method will be called<br>
	 */
	public void onSessionTerminated() {};
	
	/**
	 * Connection change detector<br>
	 * When Failed to create session, correspond method will be called<br>
	 * @param reason
	 * reason for failure
	 */
	public void onSessionFailed(int reason) {};
	
}
