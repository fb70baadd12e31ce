/*
 * Describes a kind of beacon region as an immutable triple of region type, managed region type and
 * beacon type. It holds shared constants for the known kinds and lookups that map server numbers
 * onto them. Values can travel through a Parcel, which writes and reads the three ints in the same
 * order; a value read back is a new object, not one of the constants.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class RegionType implements Parcelable {

    /**
     * Default Region
     */
    public static final RegionType DEFAULT_REGION = new RegionType(100, 1, 1);

    /**
     * Default Region for beacon type 2
     */
    public static final RegionType DEFAULT_REGION_ALT = new RegionType(100, 1, 2);

    /**
     * UsableBeacon Region
     */
    public static final RegionType USABLE_BEACON_REGION = new RegionType(101, 1, 0);

    /**
     * Managed Region
     */
    public static final RegionType MANAGED_REGION = new RegionType(102, 1, 0);

    /**
     * Managed Region for beacon type 3
     */
    public static final RegionType MANAGED_REGION_ALT = new RegionType(102, 2, 3);

    /**
     * Managed Region for beacon type 4
     */
    public static final RegionType MANAGED_REGION_ALT2 = new RegionType(102, 2, 4);

    /**
     * Managed Region Group
     */
    public static final RegionType MANAGED_REGION_GROUP = new RegionType(102, 3, 0);

    /**
     * Region type as set by the constants: 100 for default regions, 101 for usable-beacon regions
     * and 102 for managed regions.
     */
    private final int regionType;
    private final int managedRegionType;
    /**
     * 0 on the usable-beacon and managed constants that are not tied to a single beacon type.
     */
    private final int beaconType;

    private RegionType(int regionType, int managedRegionType, int beaconType) {
        this.regionType = regionType;
        this.managedRegionType = managedRegionType;
        this.beaconType = beaconType;
    }

    @Override
    public String toString() {
        return "RegionType{" +
                "mRegionType=" + regionType +
                ", mManagedRegionType=" + managedRegionType +
                ", mBeaconType=" + beaconType +
                '}';
    }

    /**
     * @param managedRegionType managed region type (1, 2 or 3)
     * @param beaconType beacon type, used when managedRegionType is 2
     * @return RegionType
     */
    @NonNull
    public static RegionType getManagedRegion(int managedRegionType, int beaconType) {
        // Case 2 picks by beacon type: (2, 3) gives MANAGED_REGION_ALT, (2, 4) gives
        // MANAGED_REGION_ALT2, and (2, 5) falls back to MANAGED_REGION. Any managed type other
        // than 1, 2 or 3 also returns MANAGED_REGION.
        switch (managedRegionType) {
            case 1:
                return RegionType.MANAGED_REGION;
            case 2:
                if (beaconType == 3) {
                    return MANAGED_REGION_ALT;
                } else if (beaconType == 4) {
                    return MANAGED_REGION_ALT2;
                } else {
                    return MANAGED_REGION;
                }
            case 3:
                return MANAGED_REGION_GROUP;
        }
        return MANAGED_REGION;
    }

    /**
     * @param beaconType 2: Alt, otherwise Default
     * @return RegionType
     */
    @NonNull
    public static RegionType getServiceRegion(int beaconType) {
        // Any beacon type other than 2, including 0 and 1, yields DEFAULT_REGION.
        switch (beaconType) {
            case 2:
                return DEFAULT_REGION_ALT;
            default:
                return DEFAULT_REGION;
        }
    }

    public int getBeaconType() {
        return beaconType;
    }

    public int getManagedRegionType() {
        return managedRegionType;
    }

    public int getRegionType() {
        return regionType;
    }

    /**
     * Reads in the same order that writeToParcel writes: region type, managed region type, then
     * beacon type.
     */
    protected RegionType(Parcel in) {
        this.regionType = in.readInt();
        this.managedRegionType = in.readInt();
        this.beaconType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.regionType);
        dest.writeInt(this.managedRegionType);
        dest.writeInt(this.beaconType);
    }

    public static final Creator<RegionType> CREATOR = new Creator<RegionType>() {
        @Override
        public RegionType createFromParcel(Parcel source) {
            return new RegionType(source);
        }

        @Override
        public RegionType[] newArray(int size) {
            return new RegionType[size];
        }
    };
}
