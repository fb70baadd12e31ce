/*
 * Stand-in for Play Games' AppStateClient: the player's cloud state slots are kept in memory. A
 * test's own call to setServerData stands for another device's save, which the next update meets
 * as a conflict.
 */
package com.google.android.gms.appstate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppStateClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();
	private final Map<Integer, Integer> versions = new HashMap<Integer, Integer>();
	private final Set<Integer> savedElsewhere = new HashSet<Integer>();
	private final Map<Integer, byte[]> unsynced = new HashMap<Integer, byte[]>();

	private boolean mConnected = false;

	public void setConnected(boolean connected) {
		mConnected = connected;
	}

	/**
	 * For tests only: another device saved data under stateKey.
	 */
	public void setServerData(int stateKey, byte[] data) {
		save(stateKey, data);
		savedElsewhere.add(stateKey);
	}

	/**
	 * For tests only: this device holds data under stateKey that it has not synced, which the next
	 * load meets as a conflict with the server's.
	 */
	public void setLocalData(int stateKey, byte[] data) {
		unsynced.put(stateKey, data);
	}

	public void loadState(OnStateLoadedListener listener, int stateKey) {
		if (!mConnected) {
			listener.onStateLoaded(STATUS_CLIENT_RECONNECT_REQUIRED, stateKey, null);
		} else if (unsynced.containsKey(stateKey)) {
			listener.onStateConflict(stateKey, String.valueOf(versions.get(stateKey)), unsynced.get(stateKey), states.get(stateKey));
		} else if (!states.containsKey(stateKey)) {
			listener.onStateLoaded(STATUS_STATE_KEY_NOT_FOUND, stateKey, null);
		} else {
			savedElsewhere.remove(stateKey);
			listener.onStateLoaded(STATUS_OK, stateKey, states.get(stateKey));
		}
	}

	public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
		if (!mConnected) {
			listener.onStateLoaded(STATUS_CLIENT_RECONNECT_REQUIRED, stateKey, null);
		} else if (savedElsewhere.contains(stateKey)) {
			listener.onStateConflict(stateKey, String.valueOf(versions.get(stateKey)), data, states.get(stateKey));
		} else {
			save(stateKey, data);
			listener.onStateLoaded(STATUS_OK, stateKey, data);
		}
	}

	public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
		if (!resolvedVersion.equals(String.valueOf(versions.get(stateKey)))) {
			listener.onStateConflict(stateKey, String.valueOf(versions.get(stateKey)), resolvedData, states.get(stateKey));
			return;
		}
		savedElsewhere.remove(stateKey);
		unsynced.remove(stateKey);
		save(stateKey, resolvedData);
		listener.onStateLoaded(STATUS_OK, stateKey, resolvedData);
	}

	private void save(int stateKey, byte[] data) {
		states.put(stateKey, data);
		versions.put(stateKey, versions.containsKey(stateKey) ? versions.get(stateKey) + 1 : 1);
	}
}
