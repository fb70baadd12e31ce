/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a data payload and an optional
 * notification payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	public static class Notification {
		private final String mTitle;
		private final String mBody;

		public Notification(String title, String body) {
			mTitle = title;
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}

		public String getTitle() {
			return mTitle;
		}
	}

	private final Map<String, String> mData;
	private final Notification mNotification;

	public RemoteMessage(Map<String, String> data, Notification notification) {
		mData = data;
		mNotification = notification;
	}

	/**
	 * Gives the map passed in, even null; Firebase's never returns null.
	 */
	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}
}
