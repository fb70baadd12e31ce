/*
 * Stand-in for Google's Nearby Messages (the service is not here): messages published on one
 * client reach the listeners subscribed on the others within the process.
 */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
	public void onFound(Message message) {
	}

	public void onLost(Message message) {
	}
}
