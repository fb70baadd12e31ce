package com.quarelor.sdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarelor.sdk.RegionType;

/**
 * Immutable region type plus a scan interval and duration, passed between components as a
 * Parcelable.
 */
public class StartRMData implements Parcelable{

    private final RegionType regionType;
    private final long scanInterval;
    private final long scanDuration;

    public StartRMData(RegionType regionType, long scanInterval, long scanDuration) {
        this.regionType = regionType;
        this.scanInterval = scanInterval;
        this.scanDuration = scanDuration;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public RegionType getRegionType() {
        return regionType;
    }

    public long getScanInterval() {
        return scanInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor: region type, scan interval, scan duration.
     * Reordering either side corrupts what is read back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.regionType, 0);
        parcel.writeLong(this.scanInterval);
        parcel.writeLong(this.scanDuration);
    }

    /**
     * Reads in the same order writeToParcel wrote. RegionType's class loader is needed to unparcel
     * the region type.
     */
    protected StartRMData(Parcel parcel) {
        this.regionType = parcel.readParcelable(RegionType.class.getClassLoader());
        this.scanInterval = parcel.readLong();
        this.scanDuration = parcel.readLong();
    }


    public static final Creator<StartRMData> CREATOR = new Creator<StartRMData>() {
        @Override
        public StartRMData createFromParcel(Parcel parcel) {
            return new StartRMData(parcel);
        }

        @Override
        public StartRMData[] newArray(int i) {
            return new StartRMData[i];
        }
    };
}
