package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is provided to contain information about beacon ranged data.
 * It is used by {@link BeaconRangeNotifier}.
 */
@SuppressWarnings("unused")
public class RangeData implements Parcelable {

    private final List<BeaconData> beacons;
    private final BeaconRegion region;

    /**
     * Creates a new RangeData.
     *
     * @param beacons beacons data list which ranging
     * @param region  region which beacons ranged
     */
    public RangeData(List<BeaconData> beacons, BeaconRegion region) {
        // Copied so later changes to the caller's list do not affect this object; a null list
        // throws here.
        this.beacons = new ArrayList<>(beacons);
        this.region = region;
    }

    /**
     * Gets ranged beacons.
     *
     * @return beacons
     */
    public List<BeaconData> getBeacons() {
        // Returns the internal list itself, so changes made by the caller are visible here.
        return beacons;
    }

    /**
     * Gets ranged region.
     *
     * @return region
     */
    public BeaconRegion getRegion() {
        return region;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: the beacon list first, then the region.
        dest.writeTypedList(this.beacons);
        dest.writeParcelable(this.region, 0);
    }

    protected RangeData(Parcel in) {
        this.beacons = in.createTypedArrayList(BeaconData.CREATOR);
        this.region = in.readParcelable(BeaconRegion.class.getClassLoader());
    }

    public static final Creator<RangeData> CREATOR = new Creator<RangeData>() {
        @Override
        public RangeData createFromParcel(Parcel source) {
            return new RangeData(source);
        }

        @Override
        public RangeData[] newArray(int size) {
            return new RangeData[size];
        }
    };
}
