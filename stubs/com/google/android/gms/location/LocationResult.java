/*
 * Stand-in for Play services' fused location (not here): it hands on Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
	private final List<Location> mLocations;

	private LocationResult(List<Location> locations) {
		mLocations = locations;
	}

	public static LocationResult create(List<Location> locations) {
		return new LocationResult(locations);
	}

	public List<Location> getLocations() {
		return mLocations;
	}
}
