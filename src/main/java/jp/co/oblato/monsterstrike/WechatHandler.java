/*
 * WeChat install, login, register and send calls that all return false and do no other work.
 */
package jp.co.oblato.monsterstrike;

public class WechatHandler {
    public static boolean isWXAppInstalled() {
        return false;
    }

    public static boolean login() {
        return false;
    }

    public static boolean registerApp() {
        return false;
    }

    public static boolean sendMessage()        {
        return false;
    }
}
