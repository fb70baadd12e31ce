/*
 * Passes a push token to the AppsFlyer SDK, using the MonsterStrike singleton as the Context
 * argument.
 */
package jp.co.oblato.monsterstrike.ad;

import com.appsflyer.AppsFlyerLib;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class AdHelper {
	/**
	 * アンインストール追跡用にプッシュのトークンを渡す
	 */
	public static void updateServerUninstallToken(String token) {
		AppsFlyerLib.getInstance().updateServerUninstallToken(MonsterStrike.getInstance(), token);
	}
}
