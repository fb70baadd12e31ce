package jp.co.oblato.monsterstrikeTW.googleplay;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

/**
 * Bridge between native code and Play Games cloud state; every result returns through the native
 * finishedWith callbacks.
 */
public class MSGooglePlayUtils {
	
	public static boolean signedIn = false;
	/**
	 * Static so the Runnables and listeners can reach them; each new instance overwrites these for
	 * every caller.
	 */
	static Context context;
	GamesClient gamesClient;
	static AppStateClient appStateClient;
	
	public MSGooglePlayUtils(Context c, GamesClient gc, AppStateClient ac) {
		context = c;
		gamesClient = gc;
		appStateClient = ac;
	}
	
	public static native void finishedWithUpload(boolean succeeded);
	public static native void finishedWithDownload(boolean succeeded, byte[] data);
	public static native void finishedWithAuth(boolean loggedin, String name);
	
	public final void showAchievements() {
		
		((MonsterStrike) context).runOnUiThread(new MSGooglePlayUtils$2(this));
	}
	
	public static void getUserDataFromGoogleCloud() {
		
		// loads state key 2 on the UI thread; the result goes to finishedWithDownload
		((MonsterStrike) context).runOnUiThread(new MSGooglePlayUtils$4());
	}

	/**
	 * The array reference is kept, not copied, so changes made before the Runnable runs are
	 * uploaded.
	 */
	public static void saveUserDataToGoogleCloud(final byte[] data) {
		// cloud save

		Log.d("debug", "goto saveUserDataToGoogleCloud");
		
		((MonsterStrike) context).runOnUiThread(new MSGooglePlayUtils$3(data));
		
	}
}
