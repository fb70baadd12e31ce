package com.quarelor.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The log tracker's timer for pending sends.
 */
public class BtbTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
