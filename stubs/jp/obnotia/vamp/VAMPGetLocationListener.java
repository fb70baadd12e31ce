/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public interface VAMPGetLocationListener {
	void onLocation(VAMPLocation location);
}
