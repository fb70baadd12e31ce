package com.quarelor.sdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quarelor.sdk.data.http.BitterHttpDispatcher;
import com.quarelor.sdk.repositories.AdvertisingIdRepository;
import com.quarelor.sdk.repositories.IAdvertisingIdRepository;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BeaconUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.RootCheckUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper to check BT status or Permissions.
 */

@SuppressWarnings("WeakerAccess")
public class BeaconServiceHelper {

    /**
     * Log levels defined in {@link android.util.Log}
     */
    @IntDef({Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BeaconLogLevel {
    }

    /**
     * return {@code true} is beacon available device, otherwise {@code false}
     *
     * @param context application context
     * @return {@code true} if beacon available device, otherwise {@code false}
     */
    public static boolean isSupportBeacon(Context context) {
        // Delegates entirely to BeaconUtil, so any device capability rule lives there.
        return BeaconUtil.isSupportedBeacon(context);
    }

    /**
     * return bluetooth state
     *
     * @return blue tooth state
     */
    public static boolean isBluetoothEnabled() {
        // A device with no Bluetooth hardware yields a null adapter, which is reported as
        // disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * return {@code true} if {@link android.Manifest.permission#ACCESS_COARSE_LOCATION} permission allowed,
     * otherwise {@code false}
     *
     * @param context Context
     * @return {@code true} if permission allowed, otherwise {@code false}
     */
    public static boolean allowedPermission(Context context) {
        // Before API 23 location permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            return permission == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Call the request for permission, if needed
     *
     * @param activity Activity
     */
    public static void requestPermissionIfNeeded(Activity activity) {
        if (!allowedPermission(activity)) {
            // Request code 125 must match the value checked in handlePermissionRequestResult, or
            // the result is never recognised.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    125);
        }
    }

    /**
     * Call this method from {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}.
     *
     * @param context      Context
     * @param requestCode  See {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param permissions  See {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param grantResults See {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * @return {@code true} if permission allowed, otherwise {@code false}
     */
    public static boolean handlePermissionRequestResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Below API 23 this always returns false, even though allowedPermission returns true
        // there; callers should not treat false as a denial on older devices.
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestCode == 125) {
                // The first coarse location entry decides the result; a null or shorter
                // grantResults array counts as not granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        return grantResults != null && i < grantResults.length
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                // A result for code 125 without the coarse location permission in it is treated as
                // denied.
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * return {@code true} is 3Bitter's service agreement, otherwise {@code false}
     *
     * @param context Context
     * @return service agreement
     */
    public static boolean isAgreement3BitterService(Context context) {
        BeaconPreferences beaconPreferences = BeaconPreferences.newInstance(context);
        return beaconPreferences.isAgreed();
    }

    /**
     * return {@code true} if device is rooted, otherwise {@code false}
     *
     * @param context            Context
     * @param rootCheckerClasses Class which implements RootChecker
     * @return root check result
     */
    public static boolean isRootedDevice(@NonNull Context context, RootChecker... rootCheckerClasses) {
        // The built-in RootCheckUtil always runs first; callers can only add checks, never replace
        // it.
        List<RootChecker> rootCheckers = new ArrayList<>();
        rootCheckers.add(new RootCheckUtil());

        // Null or empty varargs is accepted and means only the built-in check runs.
        if (rootCheckerClasses != null && rootCheckerClasses.length != 0) {
            rootCheckers.addAll(Arrays.asList(rootCheckerClasses));
        }

        for (RootChecker rootCheckerClass : rootCheckers) {
            // Any single checker reporting root is enough to return true.
            if (rootCheckerClass.isRooted(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set Beacon SDK log level
     *
     * @param logLevel Log Level
     * @see Log {@link Log#VERBOSE},
     * {@link Log#DEBUG},
     * {@link Log#INFO},
     * {@link Log#WARN},
     * {@link Log#ERROR}
     */
    public static void setLogLevel(@BeaconLogLevel int logLevel) {
        // This is a static global, so it changes logging for every component of the SDK at once.
        LogManager.logLevel = logLevel;
    }

    /**
     * Dispatch Monitoring event to server
     *
     * @param context Context
     * @param event   monitoring event
     * @param message message addition {@code BeaconRegion}
     */
    public static void dispatchLog(final Context context, final int event, final String message) {
        // The request runs on the shared scheduler, so this returns before anything is sent.
        BeaconManager.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BitterHttpDispatcher.ParameterBuilder parameterBuilder = new BitterHttpDispatcher.ParameterBuilder(context);
                    parameterBuilder.withCommonParams();
                    parameterBuilder.withEvent(event);
                    parameterBuilder.withRegion(message);

                    // IOException is dropped, so a failed send is silent; other exceptions are not
                    // caught here.
                    BitterHttpDispatcher.get(context, "BeaconTriggerProvider/MonitoringEvent", parameterBuilder.buildParameter(), true);
                } catch (IOException ignore) {
                }
            }
        });
    }

    /**
     * Fetch advertising id
     *
     * @param context Context
     * @return AdvertisingIdParam
     */
    @Nullable
    public static IAdvertisingIdRepository.AdvertisingIdParam getAdvertisingId(Context context) {
        try {
            // Any failure, not only I/O, is logged and turned into null, so callers must handle
            // null.
            return new AdvertisingIdRepository().fetchAdvertisingIdParam(context);
        } catch (Exception e) {
            LogManager.e("getAdvertisingId()", e);
            return null;
        }
    }
}
