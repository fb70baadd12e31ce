/*
 * Keeps a static recaptcha status code and token: StartRecaptchaCheck sets the status to 2, and
 * onResume turns status 1 with an empty token into -3.
 */
package jp.co.oblato.monsterstrike.googleplay;

public class SafetyNetManager {

    /**
     * Defaults to 0 until a check starts.
     */
    private static int recaptchaStatus;
    private static String recaptchaToken ="";

    public static int GetRecaptchaStatus()
    {
        return recaptchaStatus;
    }


    public static String GetRecaptchaToken()
    {
        return recaptchaToken;
    }

    static public void onResume()
    {
        //結果が取れていないなら、タイムアウトと同じ扱いにする
        if ( recaptchaStatus == 1 && recaptchaToken =="")
        {
            recaptchaStatus = -3;
        }
    }

    public static void StartRecaptchaCheck()
    {
        recaptchaStatus = 2;
    }

}
