package jp.co.oblato.monsterstrikeTW.googleplay;

import android.util.Log;

import com.google.android.gms.appstate.OnStateLoadedListener;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

/**
 * Upload listener for state key 2; every status except reconnect-required reports to
 * finishedWithUpload.
 */
class MSGooglePlayUtils$3$1
  implements OnStateLoadedListener
{
  final MSGooglePlayUtils$3 saveTask;

  MSGooglePlayUtils$3$1(MSGooglePlayUtils$3 saveTask)
  {
    this.saveTask = saveTask;
  }

  /**
   * Local data wins; resolveState reuses this listener, so the resolved outcome arrives in
   * onStateLoaded.
   */
  public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
  {
    Log.e("monster", "AppStateClient.onStateConflict");
    // resolve the conflict with the local data
    MSGooglePlayUtils.appStateClient.resolveState(this, stateKey, resolvedVersion, localData);
  }

  public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
  {
    switch (statusCode)
    {
    case 0:
      Log.e("monster", "AppStateClient.STATUS_OK");
      MSGooglePlayUtils.finishedWithUpload(true);
      return;
    case 2002:
      Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
      break;
    case 3:
      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA");
      break;
    case 4:
      Log.e("monster", "AppStateClient.STATUS_NETWORK_ERROR_NO_DATA");
      break;
    // Hands off to the activity without reporting, so native code gets no upload result here.
    case 2:
      Log.e("monster", "AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED");
      ((MonsterStrike)MSGooglePlayUtils.context).reconnectClients(4);
      return;
    default:
      break;
    }
    // Key-not-found, both network errors and unknown codes all report failure.
    MSGooglePlayUtils.finishedWithUpload(false);
  }
}
