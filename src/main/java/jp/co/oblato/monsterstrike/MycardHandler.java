/*
 * A Handler subclass whose request code is always -1 and whose transaction call does nothing.
 */
package jp.co.oblato.monsterstrike;

import android.os.Handler;

public class MycardHandler extends Handler {

    public static int getRequestCode() {
        return -1;
    }

    public static void makeTransaction() {
    }
}
