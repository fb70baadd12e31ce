/*
 * Stand-in for Google Play services' GoogleApiClient. The services are not here: the client keeps
 * the signed-in player's saved games and unlocked achievements in memory.
 */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.games.snapshot.Snapshot;

public class GoogleApiClient {
	public final Map<String, Snapshot> snapshots = new LinkedHashMap<String, Snapshot>();
	// Saves of other devices not yet met, by name.
	public final Map<String, LinkedList<Snapshot>> snapshotConflicts = new HashMap<String, LinkedList<Snapshot>>();
	public final Set<String> achievements = new LinkedHashSet<String>();
	public final Set<String> unlockedAchievements = new LinkedHashSet<String>();
	private boolean mConnected = false;

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}
}
