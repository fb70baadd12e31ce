/*
 * Stand-in for Play Games' leaderboards: the intent of the leaderboard screen.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
	}
}
