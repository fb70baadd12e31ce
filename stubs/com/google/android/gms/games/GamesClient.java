/*
 * Stand-in for Play Games' GamesClient: the intents of the achievements and leaderboard screens.
 */
package com.google.android.gms.games;

import android.content.Intent;

public class GamesClient {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	private boolean mConnected = false;

	public void setConnected(boolean connected) {
		mConnected = connected;
	}

	public Intent getAchievementsIntent() {
		checkConnected();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		checkConnected();
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
	}

	private void checkConnected() {
		if (!mConnected) {
			throw new IllegalStateException("GamesClient is not connected");
		}
	}
}
