/*
 * Holds the shared location state machine that the fused and legacy helpers extend. startFetch
 * sets WAIT, may promote a cached fix to CACHE_ONLY, then calls requestUpdates, whose subclass
 * versions deliver fixes to onLocationReceived. stopFetch sets STOP or DISABLE by permission and
 * calls stopUpdates; close and reset lead there too. getLocation and the coordinate getters answer
 * only from state and cachedLocation. The accuracy level is static, so it is shared by every
 * helper instance.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.LogUtil;
import jp.co.oblato.monsterstrikeTW.MonsterStrike;

public class LocationHelperBase implements LocationDispatcher {

    static public enum AccuracyLevel {
        AUTO,
        LOW,
        MIDDLE,
        HIGH
    }

    /**
     * Static, so a level set on one helper applies to every helper's next requestUpdates.
     */
    static protected AccuracyLevel accuracyLevel = AccuracyLevel.AUTO;

    /**
     * Maps to the integer form that setAccuracyLevel accepts; AUTO is 0.
     */
    static public int getAccuracyLevel() {
        switch (accuracyLevel) {
            case LOW: return 1;
            case MIDDLE: return 2;
            case HIGH: return 3;
            default: return 0;
        }
    }

    /**
     * Any code outside 1 to 3 selects AUTO, for example 7 becomes AUTO and reads back as 0.
     */
    static public void setAccuracyLevel(int level) {
        switch (level) {
            case 1: accuracyLevel = AccuracyLevel.LOW; break;
            case 2: accuracyLevel = AccuracyLevel.MIDDLE; break;
            case 3: accuracyLevel = AccuracyLevel.HIGH; break;
            default: accuracyLevel = AccuracyLevel.AUTO; break;
        }
    }

    protected final ContentResolver contentResolver;
    protected Context context;

    public LocationHelperBase(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
    }

    /**
     * Written by fetch, stop, received-fix and availability code, and read through getState.
     */
    protected LocationDispatcher.State state = LocationDispatcher.State.NONE;
    protected LocationDispatcher.CheckState checkState = LocationDispatcher.CheckState.NONE;
    protected boolean available = false;
    protected Location cachedLocation = null;
    protected boolean cacheEnabled = true;
    protected boolean highAccuracyFallback = false;

    public LocationDispatcher.CheckState getCheckState() {
        return checkState;
    }

    /**
     * Returns 0.0 whenever getLocation yields null, so 0.0 cannot be told apart from a real zero
     * latitude.
     */
    public double getLatitude() {
        Location loc = getLocation();
        if (loc == null) {
            return 0.0;
        }
        return loc.getLatitude();
    }

    public void setHighAccuracyFallback(boolean flag) {
        highAccuracyFallback = flag;
    }

    /**
     * The base version runs the callback immediately, so a null callback throws here.
     */
    public void checkAvailability(Runnable callback) {
        callback.run();
    }

    public double getLongitude() {
        Location loc = getLocation();
        if (loc == null) {
            return 0.0;
        }
        return loc.getLongitude();
    }

    protected void stopUpdates() {
    }

    /**
     * Returns cachedLocation unless it is more than 86,400,000 ms old.
     */
    protected Location getCachedLocation() {
        LogUtil.d("LocationHelper", "cached location" + this.cachedLocation);

        if (this.cachedLocation != null) {
            // older than one day
            if (86400000L + this.cachedLocation.getTime() < System.currentTimeMillis()) {
                return null;
            }
        }
        return this.cachedLocation;
    }

    @Override
    public void close() {
        stopUpdates();
    }

    /**
     * SUCCESS and CACHE_ONLY return cachedLocation without an age check; STOP re-evaluates the
     * cache with the one-day limit; every other state gives null.
     */
    public Location getLocation() {
        if (this.state == LocationDispatcher.State.SUCCESS ||
            this.state == LocationDispatcher.State.CACHE_ONLY) {
            return this.cachedLocation;
        } else if (this.state == LocationDispatcher.State.STOP) {
            return getCachedLocation();
        }
        return null;
    }

    public boolean isAvailable() {
        return available;
    }

    protected boolean isMockLocation(Location loc) {
        return loc.isFromMockProvider();
    }

    /**
     * While the location config is being edited, callers always see WAIT regardless of the real
     * state.
     */
    public LocationDispatcher.State getState() {
        if (MonsterStrike.ins.isEditingLocationConfig) {
            return LocationDispatcher.State.WAIT;
        }
        return this.state;
    }

    /**
     * A subclass that does not override this stops immediately, ending in STOP or DISABLE.
     */
    protected void requestUpdates(LocationHelperBase.AccuracyLevel kind) {
        stopFetch();
    }

    /**
     * Example: loc1 at 0 min with 5 m accuracy and loc2 at 6 min with 50 m accuracy gives loc2,
     * being over five minutes newer; within five minutes the smaller accuracy value wins, and ties
     * go to loc2.
     */
    public Location pickBetter(Location loc1, Location loc2) {
        if (loc1 == null) {
            return loc2;
        } else if (loc2 == null) {
            return loc1;
        }
        if (loc1.getTime() < loc2.getTime()) {
            if (loc1.getTime() + 5 * 60 * 1000 < loc2.getTime()) {
                return loc2;
            }
        } else {
            if (loc2.getTime() + 5 * 60 * 1000 < loc1.getTime()) {
                // more than 5 minutes newer wins regardless of accuracy
                return loc1;
            }
        }
        if (loc1.getAccuracy() < loc2.getAccuracy()) {
            return loc1;
        }
        return loc2;
    }

    public void startChecking() {
        checkState = LocationDispatcher.CheckState.WAIT;
    }

    public void stopChecking() {
        checkState = LocationDispatcher.CheckState.STOP;
    }

    public void markWaiting() {
        this.state = LocationDispatcher.State.WAIT;
    }

    public void startFetch() {
        LogUtil.d("LocationHelper", "start fetch");

        this.state = LocationDispatcher.State.WAIT;

        // キャッシュを見る
        if (cacheEnabled) {
            // The cached fix is taken synchronously, so CACHE_ONLY is set before any live update
            // is requested.
            Location loc = getCachedLocation();
            if (loc != null) {
                cachedLocation = loc;
                state = LocationDispatcher.State.CACHE_ONLY;
            }
        }
        // 検出
        if (!isAvailable()) {
            // This overrides CACHE_ONLY, so an unavailable device reports UNSUPPORTED even when a
            // cached fix exists.
            this.state = LocationDispatcher.State.UNSUPPORTED;
        } else {
            requestUpdates(accuracyLevel);
        }
    }

    public void stopFetch() {
        LogUtil.d("LocationHelper", "stop fetch");

        // The permission decides whether stopping reads as a normal STOP or as DISABLE.
        if (MonsterStrike.isLocationPermission()) {
            this.state = LocationDispatcher.State.STOP;
        } else {
            this.state = LocationDispatcher.State.DISABLE;
        }
        this.stopUpdates();
        // Stopping location also stops the motion sensors managed by LocationManagerHelper.
        LocationManagerHelper.motionSensorStop();
    }

    protected void onLocationReceived(Location location) {
        // A mock fix is discarded and does not replace cachedLocation.
        if (isMockLocation(location)) {
            LogUtil.d("LocationHelper", "mock location!!!");
            this.state = LocationDispatcher.State.USE_MOCK;
            return;
        }

        this.cachedLocation = location;
        LocationManagerHelper.updateCount();
        this.state = LocationDispatcher.State.SUCCESS;
    }

    public void setCacheEnabled(boolean flag) {
        this.cacheEnabled = flag;
    }

    @Override
    public void reset() {
        stopFetch();
    }

    /**
     * Without location permission nothing is fetched, and the state reads DISABLE.
     */
    @Override
    public void restart() {
        if (MonsterStrike.isLocationPermission()) {
            startFetch();
        } else {
            stopFetch();
        }
    }
}
