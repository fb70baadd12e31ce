package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.Iterator;

 /**
  * Maps each achievement id to true when its state is STATE_UNLOCKED. A null result,
  * non-zero status or null list leaves the map unchanged. Entries are only added or overwritten,
  * and any exception clears the whole map.
  */
 class AchievementLoadCallback implements ResultCallback<Achievements.LoadAchievementsResult> {

    @Override
    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
    	
    	try {
	        if(loadAchievementsResult == null)
	            return;
	        if(loadAchievementsResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)
	            return;
	        if(loadAchievementsResult.getAchievements() == null)
	            return;


	        Iterator<Achievement> achievementIterator = loadAchievementsResult.getAchievements().iterator();
	        while (achievementIterator.hasNext()) {
	            Achievement achievement = achievementIterator.next();
	            MSGooglePlayUtils.achievementStates.put(achievement.getAchievementId(), achievement.getState()==Achievement.STATE_UNLOCKED);
	        }
        }catch (Exception e) {
        	MSGooglePlayUtils.achievementStates.clear();
		}
    }
}
