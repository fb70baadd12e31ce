package jp.co.oblato.monsterstrike.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.oblato.monsterstrike.MonsterStrikeApplication;

/**
 * The ad services' settings, from the manifest's meta-data.
 */
public class EnvProvider {
	public static class Tapjoy {
		/**
		 * Tapjoy is on when the app has an SDK key.
		 */
		public static boolean isEnable() {
			return !getKey().isEmpty();
		}

		public static String getKey() {
			Context context = MonsterStrikeApplication.getAppContext();
			try {
				return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
						.metaData.getString("jp.co.oblato.monsterstrike.TAPJOY_SDK_KEY", "");
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
	}
}
