/*
 * Stand-in for Google's Nearby Messages (the service is not here): messages published on one
 * client reach the listeners subscribed on the others within the process.
 */
package com.google.android.gms.nearby.messages;

public class Message {
	private final byte[] mContent;

	public Message(byte[] content) {
		mContent = content;
	}

	public byte[] getContent() {
		return mContent;
	}
}
