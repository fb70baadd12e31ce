/*
 * Tracks, for one monitored region, whether it is inside, when it was last seen and how many
 * not-found rounds have passed. markSeen enters the region, and expiry flips it back to outside
 * once BeaconManager.expiryMillis has passed since the last sighting.
 */
package com.quarelor.sdk.service;

import com.quarelor.sdk.BeaconManager;

/**
 * States for Monitor.
 */
public class MonitorState {
    private boolean mIsInside;
    private long mLastSeenTime;
    private long mNotFoundCount;

    public MonitorState() {
        mIsInside = false;
        // -1 means never seen; expireIfTimedOut needs a positive time, so a state that was never
        // marked seen cannot expire.
        mLastSeenTime = -1;
        mNotFoundCount = 0;
    }

    public long getLastSeenTime() {
        return mLastSeenTime;
    }

    public void incrementNotFoundCount() {
        mNotFoundCount++;
    }

    public boolean isInside() {
        // Reading can change state. An inside state last seen more than
        // BeaconManager.expiryMillis ago flips to outside here.
        return mIsInside && !expireIfTimedOut();
    }

    public boolean expireIfTimedOut() {
        // Example: with expiryMillis at 10000 and a last sighting at 1000, a check at 12000 gives
        // 11000 > 10000, so the state expires.
        if (mIsInside && mLastSeenTime > 0
                && System.currentTimeMillis() - mLastSeenTime > BeaconManager.expiryMillis) {
            mIsInside = false;
            mLastSeenTime = 0;
            return true;
        }
        return false;
    }

    public boolean markSeen() {
        //update the last seen time
        mLastSeenTime = System.currentTimeMillis();

        // Returns true only on the change from outside to inside, so repeated sightings report no
        // change.
        if (!mIsInside) {
            mIsInside = true;
            return true;
        }
        return false;
    }

    public boolean isNotFoundLimitReached() {
        return mNotFoundCount == 5;
    }

    @Override
    public String toString() {
        return "MonitorState{" +
                "mIsInside=" + mIsInside +
                ", mLastSeenTime=" + mLastSeenTime +
                ", mNotFoundCount=" + mNotFoundCount +
                '}';
    }
}
