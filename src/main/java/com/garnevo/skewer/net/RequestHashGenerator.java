/*
 * Hashes a session ID together with a URL's path and query into a lowercase SHA-256 hex string.
 */
package com.garnevo.skewer.net;

import okhttp3.HttpUrl;

import okio.ByteString;

public class RequestHashGenerator {

    public String generate(String sessionId, HttpUrl url) {
        StringBuilder builder = new StringBuilder();
        builder.append(sessionId);
        builder.append("&");
        builder.append(url.encodedPath());
        String query = url.encodedQuery();
        if (query != null) {
            builder.append("?");
            builder.append(query);
        }
        // Session "s1" with /v1/me?a=1 hashes the text "s1&/v1/me?a=1", encoded in the platform
        // default charset.
        return ByteString.of(builder.toString().getBytes()).sha256().hex();
    }

}
