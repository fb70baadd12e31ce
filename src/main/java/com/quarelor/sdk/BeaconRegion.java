/*
 * Describes a beacon region by id and uuid, optionally narrowed to one major/minor pair, plus
 * three integer type codes. matches() decides whether a parsed Beacon belongs to the region, with
 * -1 in major or minor acting as a wildcard. The String-based constructors funnel into the
 * seven-argument one, which turns negative values into -1. Equality and hashing use all seven
 * fields, and the Parcelable code writes and reads them in the same order.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.utils.LogManager;

public class BeaconRegion implements Parcelable {

    @NonNull
    private final String regionId;
    @NonNull
    private final String uuid;
    private final int major;
    private final int minor;
    private final int regionType;
    private final int managedRegionType;
    private final int beaconType;


    /**
     * Takes only regionId and uuid from the model; major and minor become -1, so the region
     * matches on uuid alone.
     */
    public BeaconRegion(@NonNull final RegionModel region, final int regionType, final int managedRegionType, final int beaconType) {
        this(region.getRegionId(), region.getUuid(), regionType, managedRegionType, beaconType);
    }

    public int getBeaconType() {
        return beaconType;
    }

    public int getMajor() {
        return major;
    }

    public int getManagedRegionType() {
        return managedRegionType;
    }

    public int getMinor() {
        return minor;
    }

    @NonNull
    public String getRegionId() {
        return regionId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || BeaconRegion.class != o.getClass()) return false;

        final BeaconRegion that = (BeaconRegion) o;

        // Every field takes part in equality. uuid is compared case-sensitively here although
        // matches() ignores case, so regions whose uuids differ only in letter case are unequal
        // yet match the same beacons.
        if (major != that.major) return false;
        if (minor != that.minor) return false;
        if (regionType != that.regionType) return false;
        if (managedRegionType != that.managedRegionType) return false;
        if (beaconType != that.beaconType) return false;
        if (!regionId.equals(that.regionId)) return false;
        return uuid.equals(that.uuid);

    }

    public int getRegionType() {
        return regionType;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals compares, so equal regions hash alike.
        int result = regionId.hashCode();
        result = 31 * result + uuid.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + regionType;
        result = 31 * result + managedRegionType;
        result = 31 * result + beaconType;
        return result;
    }

    @Override
    public String toString() {
        return "BeaconRegion{" +
                "mRegionId='" + regionId + '\'' +
                ", mUuid='" + uuid + '\'' +
                ", mMajor=" + major +
                ", mMinor=" + minor +
                ", mRegionType=" + regionType +
                ", mManagedRegionType=" + managedRegionType +
                ", mBeaconType=" + beaconType +
                '}';
    }

    public BeaconRegion(@NonNull final String regionId, @NonNull final String uuid,
                        final int regionType, final int managedRegionType, final int beaconType) {
        this(regionId, uuid, -1, -1, regionType, managedRegionType, beaconType);
    }

    /**
     * 取得したBeaconがBeaconRegionに含まれるかどうかを判定する。
     * @return 受け取ったBeaconがBeaconRegionに含まれていればtrue
     */
    public boolean matches(@Nullable final Beacon beacon) {
        // A beacon without a uuid or without a BluetoothDevice never matches, including a Beacon
        // restored from a parcel with a null device.
        if (beacon == null || beacon.getUuid() == null || beacon.getBluetoothDevice() == null) {
            LogManager.v("not match -> reason: by beacon");
            return false;
        }

        // The uuid comparison ignores case, so a lower-case region uuid matches a beacon whose
        // uuid text is upper case.
        if (!beacon.getUuid().equalsIgnoreCase(this.uuid)){
            LogManager.v("not match -> reason: uuid not equal. region_uuid: " + this.uuid + " / find beacon uuid:"+ beacon.getUuid());
            return false;
        }

        // If either major or minor is -1, the region is uuid-only: a region with major 5 and minor
        // -1 matches a beacon with major 7.
        if (this.major == -1 || this.minor == -1) {
            LogManager.v("match! -> reason: uuid match");
            return true;
        }

        // Otherwise both major and minor must match exactly.
        if (beacon.getMajor() == this.major && beacon.getMinor() == this.minor) {
            LogManager.v("match! -> reason: uuid, major, minor match");
            return true;
        }
        LogManager.v("not match -> reason: major , minot not match");
        return false;
    }

    public BeaconRegion(@NonNull final String regionId, @NonNull final String uuid,
                        int beaconMajor, int beaconMinor,
                        final int regionType, final int managedRegionType, final int beaconType) {
        this.regionId = regionId;
        this.uuid = uuid;

        // Any negative value is stored as -1, so -5 and -1 both mean wildcard; 0 is a real value
        // and must match.
        if (beaconMajor >= 0) {
            this.major = beaconMajor;
        }else {
            this.major = -1;
        }

        if (beaconMinor >= 0) {
            this.minor = beaconMinor;
        }else {
            minor = -1;
        }

        this.regionType = regionType;
        this.managedRegionType = managedRegionType;
        this.beaconType = beaconType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(this.regionId);
        dest.writeString(this.uuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.regionType);
        dest.writeInt(this.managedRegionType);
        dest.writeInt(this.beaconType);
    }

    /**
     * Reads the values back as written, without the main constructor's step that turns negative
     * values into -1.
     */
    protected BeaconRegion(final Parcel in) {
        this.regionId = in.readString();
        this.uuid = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.regionType = in.readInt();
        this.managedRegionType = in.readInt();
        this.beaconType = in.readInt();
    }

    public static final Parcelable.Creator<BeaconRegion> CREATOR = new Parcelable.Creator<BeaconRegion>() {
        @Override
        public BeaconRegion createFromParcel(final Parcel source) {
            return new BeaconRegion(source);
        }

        @Override
        public BeaconRegion[] newArray(final int size) {
            return new BeaconRegion[size];
        }
    };
}
