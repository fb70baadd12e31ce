/*
 * Parses a raw Bluetooth LE scan record into a beacon identity (uuid, major, minor, txPower) and
 * carries the latest signal strength with a timestamp. Callers go through parseBeacon, which
 * builds the object and returns null when parsing yields no uuid. setRssi then records each new
 * reading and refreshes lastUpdatedTime, which isExpired compares against
 * BeaconManager.expiryMillis. Every field is written to a Parcel and read back in the same order,
 * without parsing the record again.
 */
package com.quarelor.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quarelor.sdk.utils.BeaconUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Beacon implements Parcelable {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BeaconDistance {

    }

    @Nullable
    private final BluetoothDevice bluetoothDevice;

    /**
     * Volatile so that a reading stored by setRssi on one thread is seen by getRssi on another.
     */
    private volatile int rssi;
    private final byte[] scanRecord;
    /**
     * Stays 0 until the first setRssi, so a freshly parsed beacon already reports isExpired() as
     * true.
     */
    private long lastUpdatedTime;

    private String uuid;
    private int major;
    private int minor;
    private int txPower;

    private void parseAdvertisement() {
        // The highest offset read is 29, so this length check covers every access below. Shorter
        // records, and records failing the prefix test, leave uuid null, which parseBeacon treats
        // as a rejection.
        if (scanRecord.length > 30) {
            int index = 0;
            int manufId = scanRecord[5] & 0xFF;  //Apple商会
            int apple1 = scanRecord[6] & 0xFF;  //Apple固有ID
            int apple2 = scanRecord[7] & 0xFF;  //不明
            // All four prefix bytes at offsets 5 to 8 must match. Because index is always 0, the
            // offsets below are absolute positions in the record.
            if (manufId == 76 && apple1 == 0 && apple2 == 2 && (scanRecord[8]&0xFF) == 0x15) {

                //iBeacon対応であれば
                String hexUUID = BeaconUtil.intToHex2(scanRecord[9 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[10 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[11 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[12 + index] & 0xff) + "-"
                        + BeaconUtil.intToHex2(scanRecord[13 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[14 + index] & 0xff) + "-"
                        + BeaconUtil.intToHex2(scanRecord[15 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[16 + index] & 0xff) + "-"
                        + BeaconUtil.intToHex2(scanRecord[17 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[18 + index] & 0xff) + "-"
                        + BeaconUtil.intToHex2(scanRecord[19 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[20 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[21 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[22 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[23 + index] & 0xff)
                        + BeaconUtil.intToHex2(scanRecord[24 + index] & 0xff);

                // The uuid is built from the 16 bytes at offsets 9 to 24, each turned into text by
                // intToHex2, grouped as 4-2-2-2-6 bytes with a dash between groups.
                uuid = hexUUID;
                // Major is the big-endian pair at offsets 25 and 26, giving 0 to 65535; for bytes
                // 0x01 and 0x02 it is 1 * 256 + 2 = 258. Minor is built the same way from offsets
                // 27 and 28.
                major = ((scanRecord[24 + index + 1] & 0xff) * 0x100)
                        + (scanRecord[24 + index + 2] & 0xff);

                minor = (scanRecord[24 + index + 3] & 0xff) * 0x100
                        + (scanRecord[24 + index + 4] & 0xff);
                int txPowerIndex = 24 + index + 5;
                // txPower at offset 29 is not masked with 0xFF, so it keeps the byte's sign: 0xC5
                // becomes -59 rather than 197.
                txPower = scanRecord[txPowerIndex];
            }
        }
    }

    private void updateTimestamp() {
        this.lastUpdatedTime = System.currentTimeMillis();
    }

    @Nullable
    public static Beacon parseBeacon(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        Beacon beacon = new Beacon(bluetoothDevice, scanRecord);

        //解析でuuidが取れていなければnullにする
        if (TextUtils.isEmpty(beacon.getUuid())) {
            return null;
        }
        return beacon;
    }

    private Beacon(BluetoothDevice bluetoothDevice,
                   byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.scanRecord = scanRecord;
        parseAdvertisement();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isExpired(){
        // Expired once more than expiryMillis (20 seconds) has passed since the last setRssi.
        // While lastUpdatedTime is still 0, the difference is the whole current epoch time, so the
        // beacon counts as expired.
        return System.currentTimeMillis() - getLastUpdatedTime() > BeaconManager.expiryMillis;
    }

    @Override
    public String toString() {
        return "Beacon{" +
                "mRssi=" + rssi +
                ", mLastUpdatedTime=" + lastUpdatedTime +
                ", mUuid='" + uuid + '\'' +
                ", mMajor=" + major +
                ", mMinor=" + minor +
                ", mTxPower=" + txPower +
                '}';
    }


    //  ---- parcelable ----
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly;
        // changing one side alone misreads every later field.
        dest.writeParcelable(this.bluetoothDevice, 0);
        dest.writeInt(this.rssi);
        dest.writeByteArray(this.scanRecord);
        dest.writeLong(this.lastUpdatedTime);
        dest.writeString(this.uuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.txPower);
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel source) {
            return new Beacon(source);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    public void setRssi(int rssi) {
        this.rssi = rssi;

        //新しい通信なのでタイムスタンプを更新する
        updateTimestamp();
    }

    /**
     * Restores the parsed fields straight from the parcel instead of calling parseAdvertisement
     * again.
     */
    protected Beacon(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.rssi = in.readInt();
        this.scanRecord = in.createByteArray();
        this.lastUpdatedTime = in.readLong();
        this.uuid = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.txPower = in.readInt();
    }
}
