/*
 * Stand-in for the Adfurikun ad SDK's core (an ad service, not here): nothing is fetched; an ad
 * loads after the time a load asks for, or fails when a test says so, and plays to its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunInterListener {
	void onAdClose(InterData interData);
	void onClick(InterData interData);
	void onFailedPlaying(InterData interData, AdfurikunMovieError error);
	void onFinishedPlaying(InterData interData);
	void onStartPlaying(InterData interData);
	void onStartShowing(InterData interData);
	void onPrepareFailure(AdfurikunMovieError error);
	void onPrepareSuccess(boolean isPrepared);
}
