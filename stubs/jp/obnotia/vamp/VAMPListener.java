/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public interface VAMPListener {
	void onReceived();
	void onFailedToLoad(VAMPError error);
	void onFailedToShow(VAMPError error);
	void onOpened();
	void onCompleted();
	void onClosed(boolean rewarded);
	void onExpired();
}
