/*
 * Holds the claim body of an API token and renders it as JSON through the shared Gson instance.
 * Callers fill a Builder, which fixes the audience and computes the issue and expiration times in
 * build(). The no-argument constructor lets the type adapter fill the fields directly when
 * reading. copy() lets one configured builder seed several claims.
 */
package com.garnevo.skewer.token;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Claim body.
 */
@JsonSerializable
public class ApiTokenClaim {
    /**
     * Fields are package-private so the type adapter in this package can read and write them
     * directly; a null field is left out of the JSON.
     */
    String issuer;
    String subject;
    String audience;
    Date issuedAt;
    Date expiration;
    String requestHash;
    String tokenId;
    String originClientId;

    public String toJsonString() {
        return XflagGson.GSON.toJson(this);
    }

    ApiTokenClaim() {
        // for deserialization.
    }

    private ApiTokenClaim(Builder builder) {
        issuer = builder.issuer;
        subject = builder.subject;
        audience = builder.audience;

        // When useCurrentTime is false, the issue time is the date passed to setExpiration, and it
        // may be null.
        if (builder.useCurrentTime) {
            issuedAt = new Date();
        } else {
            issuedAt = builder.expiration;
        }

        // Expiration is the issue time plus expiresInSeconds. For example, an issuedAt of 1,000 ms
        // with 60 seconds gives 61,000 ms; with no issue time, both dates stay null.
        if (issuedAt != null) {
            expiration = new Date(issuedAt.getTime() + TimeUnit.SECONDS.toMillis(builder.expiresInSeconds));
        }

        requestHash = builder.requestHash;
        tokenId = builder.tokenId;
        originClientId = builder.originClientId;
    }

    public static class Builder {
        private String issuer;
        private String subject;
        private String audience;
        private boolean useCurrentTime;
        private Date expiration;
        private long expiresInSeconds;
        private String requestHash;
        private String tokenId;
        private String originClientId;

        {
            // Builder has no audience setter, so every claim it builds, and every copy of it,
            // carries this fixed value.
            audience = "https://api.platform.garnevo.com";
        }

        public ApiTokenClaim build() {
            return new ApiTokenClaim(this);
        }

        /**
         * Copies each field into a new builder, so later setter calls on either builder leave the
         * other unchanged; the Date object itself is shared, not cloned.
         */
        public Builder copy() {
            Builder builder = new Builder();
            builder.issuer = issuer;
            builder.subject = subject;
            builder.audience = audience;
            builder.useCurrentTime = useCurrentTime;
            builder.expiration = expiration;
            builder.expiresInSeconds = expiresInSeconds;
            builder.requestHash = requestHash;
            builder.tokenId = tokenId;
            builder.originClientId = originClientId;
            return builder;
        }

        public Builder setExpiresInSeconds(long expiresInSeconds) {
            this.expiresInSeconds = expiresInSeconds;
            return this;
        }

        public Builder setExpiration(Date expiration) {
            this.expiration = expiration;
            return this;
        }

        /**
         * @param useCurrentTime if true, {@link ApiTokenClaim} will use the current time as the issue time;
         *                       otherwise, it will use the one set by {@link #setExpiration(Date)}
         */
        public Builder setUseCurrentTime(boolean useCurrentTime) {
            this.useCurrentTime = useCurrentTime;
            return this;
        }

        public Builder setIssuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder setOriginClientId(String originClientId) {
            this.originClientId = originClientId;
            return this;
        }

        public Builder setRequestHash(String requestHash) {
            this.requestHash = requestHash;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setTokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }
    }
}
