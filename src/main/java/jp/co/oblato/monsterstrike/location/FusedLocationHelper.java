/*
 * Obtains device location through the fused provider client of Google Play services, on top of the
 * shared state machine in LocationHelperBase. The constructor starts an asynchronous settings
 * check that sets available when it completes. startFetch optionally reads the last known location
 * in the background and then requests repeated updates at the current static accuracy level. Each
 * delivered fix goes through onLocationReceived in the base class, which moves the state to
 * SUCCESS or USE_MOCK. stopUpdates detaches the shared callback, so the same callback instance
 * must be used for both requesting and removing updates.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import jp.co.oblato.monsterstrike.LogUtil;

public class FusedLocationHelper extends LocationHelperBase {

    /**
     * The same client and callback are used by requestUpdates and stopUpdates, because removal
     * only works with the callback that was registered.
     */
    private FusedLocationProviderClient fusedClient;
    private LocationCallback mLocationCallback;

    public FusedLocationHelper(Context context) {
        super(context);
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);

        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A result can carry several batched fixes; each is handed on in order, so the
                // last one becomes cachedLocation.
                for (Location location : locationResult.getLocations()) {
                    onLocationReceived(location);
                }
            }
        };
        // The check runs asynchronously, so available stays false until its task succeeds; a
        // startFetch before that point sets UNSUPPORTED.
        checkAvailability(null);
    }

    /**
     * Last known location from the fused client, refreshed on each startFetch when caching is
     * enabled; it is one input of getCachedLocation.
     */
    protected Location lastLocation = null;

    /**
     * Runs on the success of getLastLocation, possibly after live updates began; location may be
     * null, which pickBetter tolerates.
     */
    private void onLastLocation(Location location) {
        lastLocation = location;
        // キャッシュのほうを見る
        if (state != LocationDispatcher.State.SUCCESS) {
            Location loc = getCachedLocation();
            if (loc != null) {
                cachedLocation = loc;
                state = LocationDispatcher.State.CACHE_ONLY;
            }
        }
    }

    @Override
    public void checkAvailability(final Runnable callback) {

        // Create the location request used for the settings check
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this.context);
        // The request describes balanced-power updates, so success means the device settings allow
        // that level, not that a fix exists.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                LogUtil.d("LocationHelper", "location service is available");
                // The same callback runs on both success and failure, so a caller can always
                // continue after reading isAvailable.
                FusedLocationHelper.this.available = true;
                if (callback != null) {
                    callback.run();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.d("LocationHelper", "location service is not available");
                FusedLocationHelper.this.available = false;
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    protected void stopUpdates() {
        if (fusedClient == null) {
            return;
        }
        fusedClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    protected Location getCachedLocation() {
        // Prefers the newer of the two by more than five minutes, else the more accurate one.
        Location loc = pickBetter(lastLocation, cachedLocation);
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
        LocationRequest req;
        // Every explicit level asks for updates with zero interval, so fixes arrive as fast as the
        // provider allows; only the priority differs.
        switch (kind) {
            case LOW:
                req = LocationRequest.create();
                req.setInterval(0);
                req.setFastestInterval(0);
                req.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            case MIDDLE:
                req = LocationRequest.create();
                req.setInterval(0);
                req.setFastestInterval(0);
                req.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case HIGH:
                req = LocationRequest.create();
                req.setInterval(0);
                req.setFastestInterval(0);
                req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            default:
                // Reached for AUTO; it recurses once with a concrete level, so
                // requestLocationUpdates is called exactly once per request.
                if (highAccuracyFallback) {
                    requestUpdates(LocationHelperBase.AccuracyLevel.HIGH);
                } else {
                    requestUpdates(LocationHelperBase.AccuracyLevel.MIDDLE);
                }
                return;
        }
        // Callbacks are delivered on the main looper, so the state fields are written on the main
        // thread.
        fusedClient.requestLocationUpdates(req, mLocationCallback, Looper.getMainLooper());
    }

    @Override
    public void startFetch() {
        LogUtil.d("LocationHelper", "start fetch");

        this.state = LocationDispatcher.State.WAIT;

        // API 経由で取得する部分
        if (cacheEnabled) {
            // The last known location arrives asynchronously and is applied by onLastLocation,
            // unlike the synchronous cache check in the base startFetch.
            fusedClient.getLastLocation().addOnSuccessListener(location -> {
                onLastLocation(location);
            });
        }
        // 検出
        if (!isAvailable()) {
            this.state = LocationDispatcher.State.UNSUPPORTED;
        } else {
            // Uses the static level shared by all helpers, set through setAccuracyLevel.
            requestUpdates(LocationHelperBase.accuracyLevel);
        }
    }

}
