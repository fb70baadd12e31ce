package com.quarelor.sdk;

import android.content.Context;

/**
 * One way of telling a rooted device; the host app may pass its own to BeaconServiceHelper.
 */
public interface RootChecker {
    boolean isRooted(Context context);
}
