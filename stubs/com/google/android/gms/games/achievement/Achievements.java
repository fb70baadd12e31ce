/*
 * Stand-in for Play Games' achievements over the client's in-memory player. A test's own call to
 * reveal lists an achievement that is not unlocked yet.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class LoadAchievementsResult {
		private final Status mStatus;
		private final List<Achievement> mAchievements;

		LoadAchievementsResult(Status status, List<Achievement> achievements) {
			mStatus = status;
			mAchievements = achievements;
		}

		public Status getStatus() {
			return mStatus;
		}

		public List<Achievement> getAchievements() {
			return mAchievements;
		}
	}

	public void reveal(GoogleApiClient client, String id) {
		client.achievements.add(id);
	}

	public void unlock(GoogleApiClient client, String id) {
		checkConnected(client);
		client.achievements.add(id);
		client.unlockedAchievements.add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		checkConnected(client);
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		if (!client.isConnected()) {
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(2), null));
		}
		List<Achievement> list = new ArrayList<Achievement>();
		for (String id : client.achievements) {
			list.add(new Achievement(id, client.unlockedAchievements.contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(0), list));
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
	}
}
