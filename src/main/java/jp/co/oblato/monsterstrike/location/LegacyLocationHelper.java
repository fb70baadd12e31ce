/*
 * Obtains device location through the platform LocationManager, as an alternative to the fused
 * helper that shares the same base state machine. Availability is read synchronously from whether
 * the GPS or network provider is enabled. requestUpdates registers this object as listener on one
 * best provider for HIGH or on every enabled provider otherwise. onLocationChanged filters
 * incoming fixes against the last accepted one before handing them to onLocationReceived.
 * stopUpdates unregisters the listener and clears that baseline.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import jp.co.oblato.monsterstrike.LogUtil;

public class LegacyLocationHelper extends LocationHelperBase implements LocationListener {

    private final LocationManager locationManager;

    public LegacyLocationHelper(Context context) {
        super(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        checkAvailability(null);
    }

    @Override
    public void checkAvailability(Runnable callback) {
        if (this.locationManager == null) {
            // Without a LocationManager the state is set to UNSUPPORTED at once, not only on the
            // next startFetch.
            state = LocationDispatcher.State.UNSUPPORTED;
            available = false;
        } else {
            // Either enabled provider counts, so network-only devices are still treated as
            // available.
            available = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected void stopUpdates() {
        if (this.locationManager == null) {
            return;
        }
        this.locationManager.removeUpdates(this);
        // Clearing the baseline lets the first fix of the next fetch pass the filter in
        // onLocationChanged unconditionally.
        lastLocation = null;
    }

    @Override
    protected Location getCachedLocation() {
        final boolean isGpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Only enabled providers are queried; a disabled one contributes null, which pickBetter
        // skips.
        Location gpsLoc = isGpsEnabled ? this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location netLoc = isNetworkEnabled ? this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;

        Location loc = pickBetter(gpsLoc, netLoc);
        // The stored cachedLocation competes with both provider fixes under the same five-minute
        // and accuracy rules.
        loc = pickBetter(loc, cachedLocation);
        LogUtil.d("LocationHelper", "cached location" + loc);

        if (loc != null) {
            // older than one day
            if (86400000L + loc.getTime() < System.currentTimeMillis()) {
                loc = null;
            }
        }
        return loc;
    }

    @Override
    protected void requestUpdates(LocationHelperBase.AccuracyLevel kind) {
        switch (kind) {
            // AUTO resolves to HIGH or MIDDLE by highAccuracyFallback and recurses once.
            case AUTO:
                if (highAccuracyFallback) {
                    requestUpdates(LocationHelperBase.AccuracyLevel.HIGH);
                } else {
                    requestUpdates(LocationHelperBase.AccuracyLevel.MIDDLE);
                }
                return;
            case HIGH:
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);
                criteria.setBearingRequired(false);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                // With enabledOnly true the best provider is chosen among the enabled ones
                // matching fine, high-power accuracy.
                String provider = locationManager.getBestProvider(criteria, true);
                // Minimum time 10 ms and minimum distance 1 m, so updates arrive almost as often
                // as the provider produces them.
                locationManager.requestLocationUpdates(provider, 10L, 1.0f, this);
                break;
            default:
                // LOW and MIDDLE land here; the baseline is reset and the listener is added to
                // every enabled provider, so fixes from several providers compete in the filter.
                lastLocation = null;
                for (String prov : locationManager.getProviders(true)) {
                    locationManager.requestLocationUpdates(prov, 10L, 1.0f, this);
                }
                break;
        }
    }

    /**
     * Last fix accepted by onLocationChanged, used as the baseline for filtering the next one.
     */
    protected Location lastLocation = null;

// ---------------------------------------- LocationListener

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider changes are ignored here; available is refreshed only by checkAvailability.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onFlushComplete(int requestCode) {
    }

    @Override
    public void onLocationChanged(Location location) {

        if (location == null) {
            return;
        }

        // Example: a GPS baseline at 0 s with 10 m accuracy and a network fix at 30 s with 50 m
        // accuracy is rejected, while the same network fix at 70 s is accepted because it is a
        // minute newer.
        final long ONE_MINUTE = 1000L * 60L;
        if (this.lastLocation != null) {
            /**
             * An update older than the previous location is rejected.
             * Otherwise it is accepted when it is a minute newer, comes from the same provider,
             * the previous one has no accuracy, or the accuracy and provider checks pass.
             */
            boolean accept = this.lastLocation.getTime() <= location.getTime()
                    && (location.getTime() - this.lastLocation.getTime() >= ONE_MINUTE
                        || this.lastLocation.getProvider().equals(location.getProvider())
                        || !this.lastLocation.hasAccuracy()
                        || location.hasAccuracy()
                            && (location.getAccuracy() <= this.lastLocation.getAccuracy()
                                || !this.lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)
                                    && (!this.lastLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)
                                        || location.getProvider().equals(LocationManager.GPS_PROVIDER))));
            if (!accept) {
                return;
            }
        }
        // Only accepted fixes become the new baseline and reach the base class.
        this.lastLocation = location;
        onLocationReceived(location);
    }

}
