/*
 * Runnable for the UI thread that opens the leaderboard screen with request code 5001. If building
 * or starting that intent throws, it logs and calls the native googlePlayGameConnector.
 */
package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;

class LeaderboardRunnable implements Runnable {

	public void run() {
		try {
		    ((MonsterStrike)MSGooglePlayUtils.appContext).startActivityForResult( Games.Leaderboards.getLeaderboardIntent(MSGooglePlayUtils.apiClient, "YOUR_LEADERBOARD_ID"),
				                        5001 );
		} catch (Exception e) {
			LogUtil.d("debug", "goto showAchievements error");
			MSGooglePlayUtils.googlePlayGameConnector();
		}
	}
}
