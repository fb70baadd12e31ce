package com.quarelor.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.quarelor.sdk.RootChecker;

import java.io.File;

/**
 * The SDK's own root check: a build signed with test keys, or an su binary where Android keeps one.
 */
public class RootCheckUtil implements RootChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su"};

    @Override
    public boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
