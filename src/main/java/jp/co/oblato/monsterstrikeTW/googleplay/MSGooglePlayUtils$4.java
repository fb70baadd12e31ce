package jp.co.oblato.monsterstrikeTW.googleplay;

class MSGooglePlayUtils$4
  implements Runnable
{
  public void run()
  {
    MSGooglePlayUtils$4$1 listener = new MSGooglePlayUtils$4$1(this);
    // Reads state key 2, where saveUserDataToGoogleCloud writes.
    MSGooglePlayUtils.appStateClient.loadState(listener, 2);
  }
}
