/*
 * Models the token header with its typ and alg fields, defaulting to JWT and HS256. It converts
 * the header to and from JSON via the shared Gson instance, decoding base64 input with TextCodec
 * first.
 */
package com.garnevo.skewer.token;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.garnevo.skewer.json.XflagGson;

/**
 * Xflag Token header.
 */
public class XflagTokenHeader {

    private static final SignatureAlgorithm defaultAlgorithm = SignatureAlgorithm.HS256;

    // hard coded values
    @SerializedName(value = "typ")
    private String type;

    @SerializedName(value = "alg")
    private SignatureAlgorithm algorithm;

    {
        // The initializer runs from the default constructor that Gson uses, so header JSON lacking
        // a key keeps its default.
        type = "JWT";
        algorithm = defaultAlgorithm;
    }

    public static XflagTokenHeader fromEncodedJson(@NonNull TextCodec codec, @NonNull String encodedJson) {
        return fromJson(codec.decodeText(encodedJson));
    }

    public static XflagTokenHeader fromJson(@NonNull String json) {
        return XflagGson.GSON.fromJson(json, XflagTokenHeader.class);
    }

    public static XflagTokenHeader getDefault() {
        return new XflagTokenHeader();
    }

    public SignatureAlgorithm getAlgorithm() {
        return algorithm;
    }

    public String toJsonString() {
        return XflagGson.GSON.toJson(this);
    }
}
