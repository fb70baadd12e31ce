/*
 * Holds the process-wide endpoint that API, auth and token URLs are read from, starting at
 * PRODUCTION. init maps the configuration's environment type to a built-in Endpoint, and
 * setEndpoint can substitute any EndpointProvider. Each getter reads whichever endpoint was set
 * last.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import androidx.annotation.NonNull;

import com.garnevo.skewer.XflagEnvironment;

public class Environment {
    private static EndpointProvider endpoint = Endpoint.PRODUCTION;

    /**
     * Selects the endpoint matching the type of the given environment.
     *
     * @param application Application object.
     * @param environment Environment wrapping configuration data.
     */
    public static void init(Application application, XflagEnvironment environment) {
        // Any type not listed here falls back to PRODUCTION, and every call overwrites an endpoint
        // set earlier with setEndpoint.
        switch (environment.getType()) {
            case SANDBOX:
                endpoint = Endpoint.SANDBOX;
                break;
            case STAGING:
                endpoint = Endpoint.STAGING;
                break;
            case CHINA_STAGING:
                endpoint = Endpoint.CHINA_STAGING;
                break;
            case CHINA_PRODUCTION:
                endpoint = Endpoint.CHINA_PRODUCTION;
                break;
            default:
                endpoint = Endpoint.PRODUCTION;
        }
    }

    @NonNull
    public static String getApiEndpoint() {
        return endpoint.getApiUrl();
    }

    @NonNull
    public static String getAuthEndpoint() {
        return endpoint.getAuthUrl();
    }

    @NonNull
    public static String getTokenEndpoint() {
        // Built by appending "/token" to the API base URL, so a custom provider's API URL should
        // carry no trailing slash to avoid a doubled one.
        return endpoint.getApiUrl() + "/token";
    }

    /**
     * Only this writer is synchronized; init and the getters read or write the field without
     * locking.
     */
    public static synchronized void setEndpoint(@NonNull EndpointProvider endpoint) {
        Environment.endpoint = endpoint;
    }

    /**
     * Built-in endpoints for each environment type.
     */
    public enum Endpoint implements EndpointProvider {
        /**
         * Each constant pairs an API base URL with an OAuth2 authorization page URL, and the
         * getters return both unchanged.
         */
        STAGING("https://api-staging.platform.example",
                "https://accounts-staging.platform.example/oauth2/auth"),
        SANDBOX("https://api-sandbox.platform.example",
                "https://accounts-sandbox.platform.example/oauth2/auth"),
        PRODUCTION("https://api.platform.example",
                "https://accounts.platform.example/oauth2/auth"),
        CHINA_STAGING("https://api-staging.platform.example",
                "https://accounts-cn-staging.platform.example/oauth2/auth"),
        CHINA_PRODUCTION("https://api.platform-cn.example",
                "https://accounts.platform-cn.example/oauth2/auth");

        private final String apiUrl;

        private final String authUrl;

        Endpoint(String apiUrl, String authUrl) {
            this.apiUrl = apiUrl;
            this.authUrl = authUrl;
        }

        @Override
        public String getAuthUrl() {
            return authUrl;
        }

        @Override
        public String getApiUrl() {
            return apiUrl;
        }
    }

    /**
     * Provides the auth page URL and the API base URL.
     */
    public interface EndpointProvider {
        String getAuthUrl();

        String getApiUrl();
    }
}
