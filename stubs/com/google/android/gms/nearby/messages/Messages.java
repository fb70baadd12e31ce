/*
 * Stand-in for Google's Nearby Messages (the service is not here): messages published on one
 * client reach the listeners subscribed on the others within the process.
 */
package com.google.android.gms.nearby.messages;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Messages {
	/** The user has not agreed to Nearby: the call's resolution asks. */
	public static final int APP_NOT_OPTED_IN = 2802;

	private final Map<GoogleApiClient, List<Message>> published = new HashMap<GoogleApiClient, List<Message>>();
	private final Map<GoogleApiClient, List<MessageListener>> subscribed = new HashMap<GoogleApiClient, List<MessageListener>>();
	private boolean optedIn = true;

	/** For tests only: whether the user has agreed to Nearby. */
	public void setOptedIn(boolean userOptedIn) {
		optedIn = userOptedIn;
	}

	/**
	 * strategy is ignored in this stub, so messages never expire or depend on distance, unlike
	 * Nearby, where the strategy sets a TTL and range.
	 */
	public PendingResult<Status> publish(GoogleApiClient client, Message message, Strategy strategy) {
		if (!optedIn) {
			return result(APP_NOT_OPTED_IN);
		}
		list(published, client).add(message);
		// Listeners run at once inside publish, unlike Nearby, which calls them later.
		for (MessageListener listener : others(subscribed, client)) {
			listener.onFound(message);
		}
		return result(0);
	}

	public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
		if (list(published, client).remove(message)) {
			for (MessageListener listener : others(subscribed, client)) {
				listener.onLost(message);
			}
		}
		return result(0);
	}

	public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener, Strategy strategy) {
		if (!optedIn) {
			return result(APP_NOT_OPTED_IN);
		}
		list(subscribed, client).add(listener);
		for (Message message : others(published, client)) {
			listener.onFound(message);
		}
		return result(0);
	}

	public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
		list(subscribed, client).remove(listener);
		return result(0);
	}

	private static <T> List<T> list(Map<GoogleApiClient, List<T>> map, GoogleApiClient client) {
		if (!map.containsKey(client)) {
			map.put(client, new ArrayList<T>());
		}
		return map.get(client);
	}

	private static <T> List<T> others(Map<GoogleApiClient, List<T>> map, GoogleApiClient client) {
		List<T> items = new ArrayList<T>();
		for (Map.Entry<GoogleApiClient, List<T>> entry : map.entrySet()) {
			if (entry.getKey() != client) {
				items.addAll(entry.getValue());
			}
		}
		return items;
	}

	private static PendingResult<Status> result(int statusCode) {
		return new PendingResult<Status>(new Status(statusCode));
	}
}
