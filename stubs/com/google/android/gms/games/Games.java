/*
 * Stand-in for Play Games' entry point (Games.Snapshots, Games.Achievements, Games.Leaderboards).
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public class Games {
	public static final Snapshots Snapshots = new Snapshots();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
}
