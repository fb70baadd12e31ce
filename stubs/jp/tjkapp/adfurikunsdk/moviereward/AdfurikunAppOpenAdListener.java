/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunAppOpenAdListener {
	void onAdClose(AppOpenAdData adData);
	void onFailedPlaying(AppOpenAdData adData, AdfurikunMovieError error);
	void onPrepareFailure(String appId, AdfurikunMovieError error);
	void onPrepareSuccess(String appId);
	void onStartPlaying(AppOpenAdData adData);
}
