/*
 * Connects native game code to Google Play Games for achievements and cloud save. The constructor
 * stores the context and clients, two of them in static fields, so it must run before any static
 * entry point is called. Each public method posts a Runnable to the MonsterStrike activity's UI
 * thread. Save and load both use state key 2, and their listeners report back through the native
 * finishedWith callbacks. On a conflict, saving keeps the local data and loading keeps the server
 * data.
 */
package jp.co.oblato.monsterstrikeTW.googleplay;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.games.GamesClient;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class MSGooglePlayUtils {
	
	public static boolean signedIn = false;
	/**
	 * Every use casts this to MonsterStrike, so any other Context type throws ClassCastException
	 * when a task is posted.
	 */
	static Context context;
	GamesClient gamesClient;
	static AppStateClient appStateClient;
	
	/**
	 * Each construction overwrites the static context and app state client, so the static methods
	 * use whichever instance was built last.
	 */
	public MSGooglePlayUtils(Context c, GamesClient gc, AppStateClient ac) {
		context = c;
		gamesClient = gc;
		appStateClient = ac;
	}
	
	/**
	 * These are bound to native code, so calling them before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void finishedWithUpload(boolean succeeded);
	public static native void finishedWithDownload(boolean succeeded, byte[] data);
	public static native void finishedWithAuth(boolean loggedin, String name);
	
	public final void showAchievements() {
		
		((MonsterStrike) context).runOnUiThread(new ShowAchievementsTask(this));
	}
	
	public static void getUserDataFromGoogleCloud() {
		
		// loads state key 2 on the UI thread; the result goes to finishedWithDownload
		((MonsterStrike) context).runOnUiThread(new LoadTask());
	}

	/**
	 * SaveTask keeps this array reference without copying it, so changes made before the task runs
	 * on the UI thread alter what is uploaded.
	 */
	public static void saveUserDataToGoogleCloud(final byte[] data) {
		// cloud save

		Log.d("debug", "goto saveUserDataToGoogleCloud");
		
		((MonsterStrike) context).runOnUiThread(new SaveTask(data));
		
	}

	static class ShowLeaderboardTask
	  implements Runnable
	{
	  MSGooglePlayUtils utils;

	  public void run()
	  {
	    ((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(this.utils.gamesClient.getLeaderboardIntent("YOUR_LEADERBOARD_ID"), 5001);
	  }
	}

	static class ShowAchievementsTask
	  implements Runnable
	{
	  final MSGooglePlayUtils utils;

	  ShowAchievementsTask(MSGooglePlayUtils utils)
	  {
	    this.utils = utils;
	  }

	  public void run()
	  {
	    ((MonsterStrike)MSGooglePlayUtils.context).startActivityForResult(this.utils.gamesClient.getAchievementsIntent(), 5001);
	  }
	}

	static class SaveTask
	  implements Runnable
	{
	  private final byte[] data;

	  SaveTask(byte[] data)
	  {
	    this.data = data;
	  }

	  public void run()
	  {
	    Log.d("debug", this.data.toString());
	    SaveListener listener = new SaveListener(this);
	    // The write result, or a conflict, comes back through the listener rather than from this
	    // call.
	    MSGooglePlayUtils.appStateClient.updateStateImmediate(listener, 2, this.data);
	  }
	}

	static class SaveListener
	  implements OnStateLoadedListener
	{
	  final SaveTask saveTask;

	  SaveListener(SaveTask saveTask)
	  {
	    this.saveTask = saveTask;
	  }

	  public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
	  {
	    Log.e("monster", "AppStateClient.onStateConflict");
	    // resolve the conflict with the local data
	    MSGooglePlayUtils.appStateClient.resolveState(this, stateKey, resolvedVersion, localData);
	  }

	  /**
	   * Only STATUS_OK reports a successful upload. Key-not-found, the two codes logged as network
	   * errors and any unknown code all fall through to finishedWithUpload(false).
	   */
	  public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
	  {
	    switch (statusCode)
	    {
	    case AppStateClient.STATUS_OK:
	      Log.e("monster", "AppStateClient.STATUS_OK");
	      MSGooglePlayUtils.finishedWithUpload(true);
	      return;
	    case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
	      Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
	      break;
	    case 3:
	      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA");
	      break;
	    case 4:
	      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_NO_DATA");
	      break;
	    // This case returns before the fall-through call, so the native side gets no upload result
	    // for this attempt after asking the activity to reconnect.
	    case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:
	      Log.e("monster", "AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED");
	      ((MonsterStrike)MSGooglePlayUtils.context).reconnectClients(4);
	      return;
	    default:
	      break;
	    }
	    MSGooglePlayUtils.finishedWithUpload(false);
	  }
	}

	static class LoadTask
	  implements Runnable
	{
	  public void run()
	  {
	    LoadListener listener = new LoadListener(this);
	    // Loading key 2 answers through LoadListener. A conflict is resolved there before
	    // onStateLoaded reports the result.
	    MSGooglePlayUtils.appStateClient.loadState(listener, 2);
	  }
	}

	static class LoadListener
	  implements OnStateLoadedListener
	{
	  final LoadTask loadTask;

	  LoadListener(LoadTask loadTask)
	  {
	    this.loadTask = loadTask;
	  }

	  /**
	   * The server's data wins; resolveState reuses this listener, so the resolved outcome arrives in
	   * onStateLoaded.
	   */
	  public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
	  {
	    Log.e("monster", "AppStateClient.onStateConflict");
	    MSGooglePlayUtils.appStateClient.resolveState(this, stateKey, resolvedVersion, serverData);
	  }

	  /**
	   * The status handling matches SaveListener's.
	   */
	  public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
	  {
	    switch (statusCode)
	    {
	    case AppStateClient.STATUS_OK:
	      MSGooglePlayUtils.finishedWithDownload(true, localData);
	      Log.e("monster", "AppStateClient.STATUS_OK");
	      return;
	    case AppStateClient.STATUS_STATE_KEY_NOT_FOUND:
	      Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
	      break;
	    case 3:
	      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA");
	      break;
	    case 4:
	      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_NO_DATA");
	      break;
	    // As with saving, a reconnect-required status sends no download result for this attempt.
	    case AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED:
	      Log.e("monster", "AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED");
	      ((MonsterStrike)MSGooglePlayUtils.context).reconnectClients(4);
	      return;
	    default:
	      break;
	    }
	    // On failure localData is still handed over, so the native side must check succeeded
	    // before using it.
	    MSGooglePlayUtils.finishedWithDownload(false, localData);
	  }
	}
}
