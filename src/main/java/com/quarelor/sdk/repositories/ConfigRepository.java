/*
 * Reads SDK settings from the host app's manifest meta-data through PackageManager on every call,
 * with nothing cached. Each getter falls back to a default when the key is missing or the package
 * lookup throws, and the two minute values are clamped to a range.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quarelor.sdk.utils.LogManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfigRepository {

    /**
     * Lower bound for the wake-up interval: 5 minutes below Android M, 10 minutes from M on.
     */
    private static final int minWakeUpMinutes = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? 5 : 10;
    private final Context context;

    public ConfigRepository(Context context) {
        this.context = context;
    }

    @NonNull
    public static ConfigRepository newInstance(Context context) {
        return new ConfigRepository(context);
    }

    public boolean isTestMode() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data. Bundle.EMPTY lets the lookup
            // fall through to the default false.
            return (info.metaData == null ? Bundle.EMPTY : info.metaData).getBoolean("com.quarelor.TestMode", false);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("enabledTestMode", e);
        }
        return false;
    }

    @NonNull
    public String getDeveloperAppCode() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" rather than null whenever the key is missing, empty, or the lookup fails.
            String token = (info.metaData == null ? Bundle.EMPTY : info.metaData).getString("com.quarelor.DeveloperAppCode");
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getAccessToken", e);
        }

        return "";
    }

    public int getWakeUpMinutes() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Clamped to between minWakeUpMinutes and 30. For example, 3 on Android M or later
            // becomes 10, and 45 becomes 30. A missing key defaults to 5, which is then raised to
            // 10 on Android M or later.
            int minutes = (info.metaData == null ? Bundle.EMPTY : info.metaData).getInt("com.quarelor.WakeUpTime", 5);

            if (minutes < minWakeUpMinutes) {
                minutes = minWakeUpMinutes;
            } else if (minutes > 30) {
                minutes = 30;
            }

            return minutes;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getAlarmMinutes", e);
        }

        // This fallback skips the clamp, so on Android M or later it returns 5, which is below the
        // usual floor of 10.
        return 5;
    }

    public int getBackgroundPeriodMinutes() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int minutes = (info.metaData == null ? Bundle.EMPTY : info.metaData).getInt("com.quarelor.BackgroundPeriodTime", 5);

            // Clamped to between 1 and 30. For example, 0 becomes 1 and 60 becomes 30. A missing
            // key gives 5.
            if (minutes < 1) {
                minutes = 1;
            } else if (minutes > 30) {
                minutes = 30;
            }

            return minutes;
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e("getBackgroundPeriodTimeSec", e);
        }

        return 5;
    }

    public String getRangingMode() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String mode = (info.metaData == null ? Bundle.EMPTY : info.metaData).getString("com.quarelor.RangingMode");
            // Only the exact string "high" is returned. Any other value, including "High", gives
            // "low".
            if (!TextUtils.isEmpty(mode)) {
                if (TextUtils.equals(mode, "high")) {
                    return mode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nothing processing...
        }

        return "low";
    }

    /**
     * Source retention, so this annotation is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RangingMode {}
}
