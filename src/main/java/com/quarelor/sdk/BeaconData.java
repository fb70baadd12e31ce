/*
 * Immutable value that pairs a region id, a segment number and a keycode; it can serve as a set or
 * map key and can be passed between Android components as a Parcelable.
 */
package com.quarelor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BeaconData implements Parcelable {

    @NonNull
    private final String regionId;
    private final int segment;
    @NonNull
    private final String keycode;

    /**
     * Both strings must be non-null, because equals and hashCode call methods on them.
     */
    public BeaconData(@NonNull final String regionId, final int segment, @NonNull final String keycode){
        this.regionId = regionId;
        this.segment = segment;
        this.keycode = keycode;
    }

    @NonNull
    public String getKeycode() {
        return keycode;
    }

    @NonNull
    public String getRegionId() {
        return regionId;
    }

    @NonNull
    public int getSegment() {
        return segment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares the exact runtime class, so a subclass instance never equals a BeaconData even
        // with the same fields; all three fields must match.
        if (o == null || BeaconData.class != o.getClass()) return false;

        BeaconData that = (BeaconData) o;

        if (segment != that.segment) return false;
        if (!regionId.equals(that.regionId)) return false;
        return keycode.equals(that.keycode);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the usual multiplier 31, so
        // equal objects always hash alike.
        int result = regionId.hashCode();
        result = 31 * result + segment;
        result = 31 * result + keycode.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BeaconData{" +
                "mRegionId='" + regionId + '\'' +
                ", mSegment=" + segment +
                ", mKeycode='" + keycode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them; changing one side alone
        // misreads the fields.
        dest.writeString(this.regionId);
        dest.writeInt(this.segment);
        dest.writeString(this.keycode);
    }

    protected BeaconData(Parcel in) {
        this.regionId = in.readString();
        this.segment = in.readInt();
        this.keycode = in.readString();
    }

    public static final Parcelable.Creator<BeaconData> CREATOR = new Parcelable.Creator<BeaconData>() {
        @Override
        public BeaconData createFromParcel(Parcel source) {
            return new BeaconData(source);
        }

        @Override
        public BeaconData[] newArray(int size) {
            return new BeaconData[size];
        }
    };
}
