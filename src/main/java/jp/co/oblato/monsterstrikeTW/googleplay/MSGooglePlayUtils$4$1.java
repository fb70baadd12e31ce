package jp.co.oblato.monsterstrikeTW.googleplay;

import android.util.Log;

import com.google.android.gms.appstate.OnStateLoadedListener;

import jp.co.oblato.monsterstrikeTW.MonsterStrike;

class MSGooglePlayUtils$4$1
  implements OnStateLoadedListener
{
  final MSGooglePlayUtils$4 loadTask;

  MSGooglePlayUtils$4$1(MSGooglePlayUtils$4 loadTask)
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

  public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
  {
    switch (statusCode)
    {
    case 0:
      MSGooglePlayUtils.finishedWithDownload(true, localData);
      Log.e("monster", "AppStateClient.STATUS_OK");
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
    // As with upload, reconnecting skips finishedWithDownload entirely.
    case 2:
      Log.e("monster", "AppStateClient.STATUS_CLIENT_RECONNECT_REQUIRED");
      ((MonsterStrike)MSGooglePlayUtils.context).reconnectClients(4);
      return;
    default:
      break;
    }
    // localData is still forwarded on failure, so native code must check the flag before using it.
    MSGooglePlayUtils.finishedWithDownload(false, localData);
  }
}
