package com.quarelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quarelor.sdk.service.BeaconRegionListManager;
import com.quarelor.standin.BeaconApiServer;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the beacon tests share: a device with Bluetooth LE, a fresh SDK, the stand-in server and
 * iBeacon advertisements.
 */
public class BeaconTesting {
    public static final String DEFAULT_UUID_2 = "0E9D4F61-28A7-4C35-B8F2-6A1D93C07E42";

    /** A device with Bluetooth LE, on, and an SDK that starts afresh against a new server. */
    public static BeaconApiServer freshSdk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(BeaconManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconRegionListManager.class, "instance", ReflectionHelpers.callConstructor(BeaconRegionListManager.class));
        BeaconApiServer server = new BeaconApiServer();
        System.setProperty("quarelor.api.url", server.start());
        return server;
    }

    /** The scan record of an iBeacon advertisement. */
    public static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        UUID id = UUID.fromString(uuid);
        return ByteBuffer.allocate(62)
                .put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) txPower)
                .array();
    }

    public static Beacon beacon(String uuid, int major, int minor, int rssi) {
        Beacon beacon = Beacon.parseBeacon(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                iBeacon(uuid, major, minor, -59));
        beacon.setRssi(rssi);
        return beacon;
    }

    /** Waits up to five seconds for what runs on the SDK's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
    }
}
