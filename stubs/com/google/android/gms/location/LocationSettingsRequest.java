/*
 * Stand-in for Play services' fused location (not here): it hands on Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
	public static class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
