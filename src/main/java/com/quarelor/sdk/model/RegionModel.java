/*
 * Serializable holder for one region's id, UUID, register and last-update times, and two integer
 * type codes, all filled through setters.
 */
package com.quarelor.sdk.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

public class RegionModel implements Serializable {

    private String mRegionId;

    private String mUuid;

    /**
     * Both dates may be left null, so getRegisterTime and getLastUpdate can return null.
     */
    @Nullable
    private Date mRegisterTime;

    @Nullable
    private Date mLastUpdate;

    /**
     * Both type codes stay -1 until their setters are called, so -1 means the value was never set.
     */
    private int mManagedRegionType = -1;

    private int mBeaconType = -1;

    public void setRegionId(String regionId) {
        mRegionId = regionId;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public int getManagedRegionType() {
        return mManagedRegionType;
    }

    public String getRegionId() {
        return mRegionId;
    }

    public Date getRegisterTime() {
        return mRegisterTime;
    }

    public String getUuid() {
        return mUuid;
    }

    @Override
    public String toString() {
        // Includes every field, and null dates or strings print as "null". RegionModel instances
        // show up this way inside ServiceRegion.toString.
        return "RegionModel{" +
                "mRegionId='" + mRegionId + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mRegisterTime=" + mRegisterTime +
                ", mLastUpdate=" + mLastUpdate +
                ", mManagedRegionType=" + mManagedRegionType +
                ", mBeaconType=" + mBeaconType +
                '}';
    }

    public void setLastUpdate(Date lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    public void setRegisterTime(Date registerTime) {
        mRegisterTime = registerTime;
    }

    public int getBeaconType() {
        return mBeaconType;
    }

    public Date getLastUpdate() {

        return mLastUpdate;
    }

    public void setBeaconType(int beaconType) {
        mBeaconType = beaconType;
    }

    public void setManagedRegionType(int managedRegionType) {
        mManagedRegionType = managedRegionType;
    }
}
