/*
 * Stand-in for Play services' fused location (not here): it hands on Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
	private final LocationManager mLocationManager;

	SettingsClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Satisfied when location is on and the GPS or the network provider is enabled. */
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		if (mLocationManager.isLocationEnabled()
				&& (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			return Task.forResult(new LocationSettingsResponse());
		}
		return Task.forException(new Exception("Location settings are not satisfied"));
	}
}
