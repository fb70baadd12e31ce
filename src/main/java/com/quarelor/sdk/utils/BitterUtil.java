/*
 * Static helpers for the SDK: the ranging mode from the configuration, date conversion with one
 * default pattern, the User-Agent string, the network state, the locale, the install time, and
 * reading the bundled default regions asset into a string. None of them keeps state between calls.
 */
package com.quarelor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import com.quarelor.sdk.repositories.ConfigRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitterUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean enabledHighMode(Context context) {
        // Only the exact string high turns this on; any other value, null included, gives false.
        return "high".equals(ConfigRepository.newInstance(context).getRangingMode());
    }

    /**
     * A null format is DATE_FORMAT; a null date is "".
     */
    public static String date2Str(@Nullable Date date, @Nullable String format) {
        if (date == null) {
            return "";
        }
        // A new formatter is made per call, since SimpleDateFormat isn't thread-safe. Locale.US
        // keeps the digits and names the same on every device.
        return new SimpleDateFormat(format == null ? DATE_FORMAT : format, Locale.US).format(date);
    }

    public static Date str2Date(String str, @Nullable String format) throws ParseException {
        // Parsing starts at the beginning of str and may ignore trailing text. It throws
        // ParseException when the start does not fit the pattern.
        return new SimpleDateFormat(format == null ? DATE_FORMAT : format, Locale.US).parse(str);
    }

    public static String getUserAgent() {
        return "3bitter.Beacon (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentLocale() {
        return Locale.getDefault().toString();
    }

    @Nullable
    public static Date getInstallTime(Context context) {
        try {
            return new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null only when the package manager can't find this app's own package.
            return null;
        }
    }

    /**
     * The default regions bundled with the app (assets/quarelor/default_regions.json).
     */
    public static InputStream readDefaultRegion(Context context) throws IOException {
        return context.getAssets().open("quarelor/default_regions.json");
    }

    public static String convertToString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = input.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the input for the caller.
        input.close();
        // Decoding once at the end keeps intact any multibyte UTF-8 characters that were split
        // across chunks.
        return out.toString("UTF-8");
    }
}
