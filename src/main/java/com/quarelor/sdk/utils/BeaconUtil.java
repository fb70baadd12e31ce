package com.quarelor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.RegionType;
import com.quarelor.sdk.model.RegionModel;

import java.util.Locale;

public class BeaconUtil {

    /**
     * Beacons need Bluetooth LE.
     */
    public static boolean isSupportedBeacon(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Two upper-case hexadecimal digits, e.g. 10 gives "0A".
     */
    public static String intToHex2(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }

    public static boolean isSameRegion(BeaconRegion region, RegionModel model) {
        return region.getRegionId().equals(model.getRegionId());
    }

    /**
     * Service types (with a beacon type) match by beacon type, the others by managed type.
     */
    public static boolean isRegionType(BeaconRegion region, RegionType type) {
        if (region.getRegionType() != type.getRegionType()) {
            return false;
        }
        if (type.getBeaconType() != 0) {
            return region.getBeaconType() == type.getBeaconType();
        }
        return region.getManagedRegionType() == type.getManagedRegionType();
    }

    /**
     * Metres from the signal, by the log-distance path loss model: txPower is the RSSI at 1 m.
     */
    public static double calculateDistance(int txPower, int rssi) {
        return Math.pow(10d, (txPower - rssi) / 20d);
    }

    public static boolean isValidMajorMinor(int major, int minor) {
        return major >= 0 && major <= 0xFFFF && minor >= 0 && minor <= 0xFFFF;
    }

    /**
     * The segment is the high byte of the major.
     */
    public static int createSegment(int major) {
        return (major >> 8) & 0xFF;
    }

    /**
     * The key code is the low byte of the major and the minor, in hexadecimal.
     */
    public static String decideKeyCode(int major, int minor) {
        return intToHex2(major) + intToHex2(minor >> 8) + intToHex2(minor);
    }
}
