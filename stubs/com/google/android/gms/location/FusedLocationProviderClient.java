/*
 * Stand-in for Play services' fused location (not here): it hands on Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
	private final LocationManager mLocationManager;
	private final Map<LocationCallback, LocationListener> mListeners = new HashMap<LocationCallback, LocationListener>();

	FusedLocationProviderClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last-known fix of the enabled providers. */
	public Task<Location> getLastLocation() {
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return Task.forResult(best);
	}

	/** High accuracy listens to GPS, balanced to the network, low power to what others ask. */
	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
				: request.getPriority() == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY ? LocationManager.NETWORK_PROVIDER
				: LocationManager.PASSIVE_PROVIDER;
		LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
		removeLocationUpdates(callback);
		mListeners.put(callback, listener);
		mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, listener, looper);
		return Task.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = mListeners.remove(callback);
		if (listener != null) {
			mLocationManager.removeUpdates(listener);
		}
		return Task.forResult(null);
	}
}
