/*
 * Keeps the AppAuth sign-in state in one private SharedPreferences file, each value in the JSON
 * string form that AppAuth writes and reads. Each request gets its own key, built from the prefix
 * and the request's state, so several requests can wait at once and a redirect's state finds its
 * own. The response and the redirect flag each have a single key, and a later save overwrites it.
 */
package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.json.JSONException;

/**
 * The sign-in's stored state: the authorization requests under way by their state value, the last
 * response, and whether a redirect was forwarded; AppAuth's JSON forms in SharedPreferences.
 */
public class AccountPreferences {
    private static final String REQUEST_PREFIX = "authorization_request.";
    private static final String RESPONSE = "authorization_response";
    private static final String REDIRECT_FORWARDED = "redirect_forwarded";

    private final SharedPreferences preferences;

    public AccountPreferences(Context context) {
        preferences = context.getSharedPreferences("com.garnevo.skewer.account", Context.MODE_PRIVATE);
    }

    public void saveAuthorizationRequest(AuthorizationRequest request) {
        // For example, a request whose state is abc is stored under authorization_request.abc.
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(REQUEST_PREFIX + request.state, request.jsonSerializeString()).apply();
    }

    @Nullable
    public AuthorizationRequest getAuthorizationRequest(@Nullable String state) {
        // A null state reads the key authorization_request.null, because string concatenation
        // turns null into "null".
        String json = preferences.getString(REQUEST_PREFIX + state, null);
        if (json == null) {
            return null;
        }
        try {
            return AuthorizationRequest.jsonDeserialize(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void removeAuthorizationRequest(@Nullable String state) {
        // A key that was never stored is removed without error.
        preferences.edit().remove(REQUEST_PREFIX + state).apply();
    }

    public void saveAuthorizationResponse(AuthorizationResponse response) {
        preferences.edit().putString(RESPONSE, response.jsonSerializeString()).apply();
    }

    public void setRedirectForwarded(boolean forwarded) {
        preferences.edit().putBoolean(REDIRECT_FORWARDED, forwarded).apply();
    }
}
