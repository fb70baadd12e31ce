/*
 * Stand-in for Play services' fused location (not here): it hands on Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
