/*
 * Stand-in for the Tapjoy SDK (an ad and analytics service, not here): it keeps the session, the
 * user and each event it is handed, in the order sent.
 */
package com.tapjoy;

import java.util.Hashtable;

public class TapjoyConnectFlag {
	public static final Hashtable<String, Object> CONNECT_FLAG_DEFAULTS = new Hashtable<String, Object>();
}
