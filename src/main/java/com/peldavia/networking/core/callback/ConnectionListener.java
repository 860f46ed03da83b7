package com.peldavia.networking.core.callback;

/**
 * An interface used to notify connection status changes.
 */
public interface ConnectionListener {
	
	/**
	 * Called when connection has been made to the Controller.
	 */
	void onConnected();
	
	/**
	 * Called when disconnected from the Controller.
	 */
	void onDisconnected();
	
	/**
	 * Called when there is no connection.
	 */
	void onNotConnected();

}
