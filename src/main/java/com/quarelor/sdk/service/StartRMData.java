package com.quarelor.sdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarelor.sdk.RegionType;

/**
 * Immutable region type plus start and end times, passed between components as a Parcelable.
 */
public class StartRMData implements Parcelable{

    private final RegionType regionType;
    private final long startTime;
    private final long endTime;

    public StartRMData(RegionType regionType, long startTime, long endTime) {
        this.regionType = regionType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public RegionType getRegionType() {
        return regionType;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor: region type, start time, end time. Reordering
     * either side corrupts what is read back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.regionType, 0);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
    }

    /**
     * Reads in the same order writeToParcel wrote. RegionType's class loader is needed to unparcel
     * the region type.
     */
    protected StartRMData(Parcel parcel) {
        this.regionType = parcel.readParcelable(RegionType.class.getClassLoader());
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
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
