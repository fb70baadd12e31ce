package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is provided to contain information about beacon region data.
 * It is used by {@link BeaconMonitorNotifier}.
 */
@SuppressWarnings("unused")
public class MonitorData implements Parcelable {

    /**
     * Holds the value returned by isInside.
     */
    private final boolean inside;
    private final BeaconRegion region;

    /**
     * Creates a new MonitorData.
     *
     * @param inside boolean physical is in region or not
     * @param region region which beacon ranged
     */
    public MonitorData(boolean inside, BeaconRegion region) {
        this.inside = inside;
        this.region = region;
    }

    /**
     * Gets Monitored region.
     *
     * @return region
     */
    public BeaconRegion getRegion() {
        return region;
    }

    /**
     * Gets the physical region decision.
     *
     * @return {@code true}: if inside the region; {@code false}: otherwise
     */
    public boolean isInside() {
        return inside;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as one byte, 1 for true and 0 for false; the Parcel constructor must read fields
        // in this same order.
        dest.writeByte(this.inside ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.region, 0);
    }

    protected MonitorData(Parcel in) {
        // Any non-zero byte reads as true.
        this.inside = in.readByte() != 0;
        // The class loader of BeaconRegion is needed so the nested parcelable can be rebuilt.
        this.region = in.readParcelable(BeaconRegion.class.getClassLoader());
    }

    public static final Creator<MonitorData> CREATOR = new Creator<MonitorData>() {
        @Override
        public MonitorData createFromParcel(Parcel source) {
            return new MonitorData(source);
        }

        @Override
        public MonitorData[] newArray(int size) {
            return new MonitorData[size];
        }
    };
}
