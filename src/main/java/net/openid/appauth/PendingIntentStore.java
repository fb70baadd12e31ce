/*
 * Process-wide singleton that holds authorization requests keyed by state and pending intents
 * keyed by scheme. Both getters remove the entry they return, so each value can be fetched once; a
 * second call with the same key returns null.
 */
package net.openid.appauth;

import net.openid.appauth.internal.Logger;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

class PendingIntentStore {

    private static PendingIntentStore instance;
    private Map<String, AuthorizationRequest> requests = new HashMap();
    private Map<String, PendingIntent> pendingIntents = new HashMap();

    private PendingIntentStore() {
    }

    public static synchronized PendingIntentStore getInstance() {
        if (instance == null) {
            instance = new PendingIntentStore();
        }

        return instance;
    }

    public AuthorizationRequest getOriginalRequest(String state) {
        Logger.verbose("Retrieving original request for state %s", state);
        return this.requests.remove(state);
    }

    public PendingIntent getPendingIntent(String scheme) {
        Logger.verbose("Retrieving pending intent for scheme %s", scheme);
        return this.pendingIntents.remove(scheme);
    }
}
