/*
 * Holds the status text of a one-time validation response and carries it across Parcel boundaries.
 */
package com.quarelor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DynamicBeaconOneTimeValidation implements Parcelable {
    private final String status;

    public DynamicBeaconOneTimeValidation(String status) {
        this.status = status;
    }

    public boolean isValid() {
        // TextUtils.equals handles null, so a null status gives false. The match is exact and
        // case-sensitive, so "valid" gives false too.
        return TextUtils.equals(status, "Valid");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
    }

    /**
     * Reads back the single string that writeToParcel wrote, so the two must stay in the same
     * field order.
     */
    protected DynamicBeaconOneTimeValidation(Parcel in) {
        this.status = in.readString();
    }

    public static final Parcelable.Creator<DynamicBeaconOneTimeValidation> CREATOR = new Parcelable.Creator<DynamicBeaconOneTimeValidation>() {
        @Override
        public DynamicBeaconOneTimeValidation createFromParcel(Parcel source) {
            return new DynamicBeaconOneTimeValidation(source);
        }

        @Override
        public DynamicBeaconOneTimeValidation[] newArray(int size) {
            return new DynamicBeaconOneTimeValidation[size];
        }
    };
}
