/*
 * Builds scan configuration for the android.bluetooth.le API. Each region becomes one
 * manufacturer-data filter under id 0x4c that always requires the region's UUID, and requires
 * major and minor only when the region sets them. Scan settings are chosen from the foreground
 * flag and whether StartUp reports the app active. hasPermission gates scanning on coarse location
 * access from Marshmallow on. integerToByteArray writes a major or minor as two big-endian bytes.
 */
package com.quarelor.sdk.service.scanner;

import android.Manifest;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.PermissionChecker;

import com.quarelor.sdk.BeaconManager;
import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.IBeaconManager;
import com.quarelor.sdk.utils.StartUp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class BeaconScanUtils {

    /**
     * The payload is 23 bytes: two fixed header bytes, the UUID at offsets 2–17, major at 18–19,
     * minor at 20–21 and one trailing byte. Data and mask are aligned byte for byte.
     */
    @RequiresApi
    private static ScanFilter createScanFilter(BeaconRegion region) {
        // data contains only filter value, no mask value.
        byte[] data = new byte[]{
                0x02, // TYPE --- fixed value
                0x15, // DATA LENGTH --- fixed value
                0x0, 0x0, 0x0, 0x0, // UUID*4
                0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, // Major
                0x0, 0x0, // Minor
                0x0, // RFU
        };

        // mask: 0xFF marks a byte of data that must match, 0 a byte that is ignored
        byte[] uuidMask = new byte[]{
                (byte) 0xFF,
                (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                0x0, 0x0,
                0x0, 0x0,
                0x0,
        };

        // UUID.fromString throws IllegalArgumentException for a malformed region UUID.
        UUID beaconUUID = UUID.fromString(region.getUuid());

        // ByteBuffer writes big-endian by default, so the 16 bytes follow the UUID's textual
        // order.
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        byteBuffer.putLong(beaconUUID.getMostSignificantBits())
                .putLong(beaconUUID.getLeastSignificantBits());

        System.arraycopy(byteBuffer.array(), 0, data, 2, 16);//INSERT UUID

        // -1 marks a wildcard. The mask then stays zero, so any major matches.
        if (region.getMajor() != -1) {
            System.arraycopy(integerToByteArray(region.getMajor()), 0, data, 18, 2);//INSERT major
            byte[] majorMask = new byte[]{(byte) 0xFF, (byte) 0xFF};
            System.arraycopy(majorMask, 0, uuidMask, 18, 2);
        }
        if (region.getMinor() != -1) {
            System.arraycopy(integerToByteArray(region.getMinor()), 0, data, 20, 2);//INSERT minor
            byte[] minorMask = new byte[]{(byte) 0xFF, (byte) 0xFF};
            System.arraycopy(minorMask, 0, uuidMask, 20, 2);
        }
        return new ScanFilter.Builder()
                .setManufacturerData(0x4c, data, uuidMask)
                .build();
    }

    @NonNull
    @RequiresApi
    public static List<ScanFilter> createScanFilters(Context context) {
        // No manager yields an empty list.
        IBeaconManager beaconManager = BeaconManager.getInstance(context);
        if(beaconManager == null){
            return Collections.emptyList();
        }
        List<BeaconRegion> monitors = beaconManager.getMonitoredRegions();
        List<BeaconRegion> rangers = beaconManager.getRangedRegions();

        // Monitored regions come first, then ranged ones. A region in both lists yields two
        // identical filters.
        List<ScanFilter> filters = new ArrayList<>(monitors.size() + rangers.size());
        for (BeaconRegion region : monitors) {
            filters.add(createScanFilter(region));
        }
        for (BeaconRegion region : rangers) {
            filters.add(createScanFilter(region));
        }
        return filters;
    }

    @RequiresApi
    public static ScanSettings createScanSettings(boolean foreground) {
        boolean appActive = StartUp.get().isActive();
        // Foreground picks low latency. Otherwise an active app gets balanced and an inactive one
        // low power.
        int scanMode = foreground ? ScanSettings.SCAN_MODE_LOW_LATENCY : appActive ? ScanSettings.SCAN_MODE_BALANCED : ScanSettings.SCAN_MODE_LOW_POWER;
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(scanMode)
                .setReportDelay(0);
        // Match mode, callback type and match count settings exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);

        }
        return builder.build();
    }

    public static boolean hasPermission(Context context){
        // Below Marshmallow no runtime check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * For 0 to 65535 this gives the big-endian value, e.g. 1000 → 1000/256 = 3 and 1000%256 = 232,
     * giving 0x03, 0xE8. Larger values lose bits in the byte cast.
     */
    public static byte[] integerToByteArray(int number) {
        byte[] array = new byte[2];
        array[0] = (byte) (number / 256);
        array[1] = (byte) (number % 256);
        return array;
    }
}
