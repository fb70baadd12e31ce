/*
 * Reads and writes the SDK's settings in the private preferences file named 3bitter.beacon. Every
 * instance wraps that same file, so values written through one instance are seen by the others.
 */
package com.quarelor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The SDK's stored settings: the user's agreement, the server's cookies and the first boot time.
 */
public class BeaconPreferences {
    private final SharedPreferences preferences;

    private BeaconPreferences(Context context) {
        preferences = context.getSharedPreferences("3bitter.beacon", Context.MODE_PRIVATE);
    }

    public static BeaconPreferences newInstance(Context context) {
        return new BeaconPreferences(context);
    }

    public void setAgreement(boolean agreed) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean("agreement", agreed).apply();
    }

    public boolean isAgreed() {
        // Returns false until an agreement is stored.
        return preferences.getBoolean("agreement", false);
    }

    public void saveCookies(Set<String> cookies) {
        preferences.edit().putStringSet("cookies", cookies).apply();
    }

    public long getFirstBootTime() {
        // Returns 0 when no time has been stored.
        return preferences.getLong("first_boot_time", 0);
    }
}
