/*
 * Holds the reply to a token exchange, parsed from JSON text by fromJson through XflagGson.GSON;
 * only the ID token is exposed, and the token type stays internal.
 */
package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

@JsonSerializable
public class ExchangeTokenResponse {
    String tokenType;


    String idToken;

    public static ExchangeTokenResponse fromJson(String json) {
        return XflagGson.GSON.fromJson(json, ExchangeTokenResponse.class);
    }

    public String getIdToken() {
        return idToken;
    }
}
