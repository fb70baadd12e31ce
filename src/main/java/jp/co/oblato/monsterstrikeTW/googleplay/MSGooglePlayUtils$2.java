package jp.co.oblato.monsterstrikeTW.googleplay;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

class MSGooglePlayUtils$2
  implements Runnable
{
  final MSGooglePlayUtils utils;

  MSGooglePlayUtils$2(MSGooglePlayUtils utils)
  {
    this.utils = utils;
  }

  /**
   * Shares request code 5001 with the leaderboard screen, so results cannot be told apart.
   */
  public void run()
  {
    ((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(this.utils.gamesClient.getAchievementsIntent(), 5001);
  }
}
