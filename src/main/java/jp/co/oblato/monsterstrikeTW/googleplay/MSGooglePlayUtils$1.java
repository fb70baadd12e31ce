package jp.co.oblato.monsterstrikeTW.googleplay;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

class MSGooglePlayUtils$1
  implements Runnable
{
  MSGooglePlayUtils utils;

  /**
   * Opens the leaderboard screen; the activity's onActivityResult sees request code 5001.
   */
  public void run()
  {
    ((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(this.utils.gamesClient.getLeaderboardIntent("YOUR_LEADERBOARD_ID"), 5001);
  }
}
