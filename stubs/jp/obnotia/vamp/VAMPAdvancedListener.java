/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public interface VAMPAdvancedListener extends VAMPListener {
	void onLoadStart(String adNetworkName);
	void onLoadResult(String adNetworkName, boolean success, String message);
}
