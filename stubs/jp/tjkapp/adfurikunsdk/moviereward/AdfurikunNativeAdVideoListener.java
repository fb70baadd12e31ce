/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdVideoListener {
	void onNativeAdViewClicked(String appId);
	void onNativeAdViewPlayFail(String appId, AdfurikunMovieError error);
	void onNativeAdViewPlayFinish(String appId, boolean isCompleteReading);
	void onNativeAdViewPlayStart(String appId);
}
