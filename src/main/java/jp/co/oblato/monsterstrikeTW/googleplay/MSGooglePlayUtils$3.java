package jp.co.oblato.monsterstrikeTW.googleplay;

import android.util.Log;

class MSGooglePlayUtils$3
  implements Runnable
{
  private final byte[] data;

  MSGooglePlayUtils$3(byte[] data)
  {
    this.data = data;
  }

  public void run()
  {
    Log.d("debug", this.data.toString());
    MSGooglePlayUtils$3$1 listener = new MSGooglePlayUtils$3$1(this);
    // Writes to state key 2, the same key getUserDataFromGoogleCloud loads from.
    MSGooglePlayUtils.appStateClient.updateStateImmediate(listener, 2, this.data);
  }
}
