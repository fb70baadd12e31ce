/*
 * Stand-in for the Tapjoy SDK (an ad and analytics service, not here): it keeps the session, the
 * user and each event it is handed, in the order sent.
 */
package com.tapjoy;

public interface TJConnectListener {
	void onConnectFailure();
	void onConnectSuccess();
}
