/*
 * Stand-in for Google Play services' GoogleApiClient. The services are not here: the client
 * connects at once (connect answers on the main looper), and keeps the signed-in player's saved
 * games and unlocked achievements in memory.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	public final Map<String, Snapshot> snapshots = new LinkedHashMap<String, Snapshot>();
	// Saves of other devices not yet met, by name.
	public final Map<String, LinkedList<Snapshot>> snapshotConflicts = new HashMap<String, LinkedList<Snapshot>>();
	public final Set<String> achievements = new LinkedHashSet<String>();
	public final Set<String> unlockedAchievements = new LinkedHashSet<String>();
	private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
	private boolean mConnected = false;
	private boolean mConnecting = false;

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public void connect() {
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			blockingConnect();
			for (ConnectionCallbacks callbacks : mCallbacks) {
				callbacks.onConnected(null);
			}
		});
	}

	public ConnectionResult blockingConnect() {
		mConnecting = false;
		mConnected = true;
		return new ConnectionResult();
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}
}
