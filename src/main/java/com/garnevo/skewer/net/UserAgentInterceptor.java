package com.garnevo.skewer.net;

import android.app.Application;

import com.garnevo.skewer.XflagEnvironment;
import com.garnevo.skewer.util.TextUtilsCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Interceptor} which adds the {@code User-Agent} header to the request. The header
 * value consists of:
 * <ol>
 * <li>The {@code http.agent} system property.</li>
 * <li>The SDK name and version.</li>
 * <li>The SDK client ID.</li>
 * </ol>
 */
public class UserAgentInterceptor implements Interceptor {

    private static String clientId;

    private String userAgent;

    public static void init(Application application, XflagEnvironment environment) {
        clientId = environment.getClientId();
    }

    /**
     * Composes a {@code User-Agent} string.
     *
     * @return a composed user agent string.
     */
    protected synchronized String getUserAgent() {
        // Composed once per instance and cached, so a clientId set by init after the first request
        // is not picked up.
        String userAgent = this.userAgent;
        if (userAgent != null) {
            return userAgent;
        }

        List<String> userAgentTokens = new ArrayList<>();
        userAgentTokens.add(System.getProperty("http.agent"));
        userAgentTokens.add("ExampleSdk/3.1.0");
        // Without init the value ends in clientId/none, giving "<http.agent> ExampleSdk/3.1.0
        // clientId/none".
        userAgentTokens.add("clientId/" + (clientId == null ? "none" : clientId));
        this.userAgent = userAgent = TextUtilsCompat.join(" ", userAgentTokens);

        return userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        // A User-Agent already on the request is kept unchanged.
        if (origin.header("User-Agent") != null) {
            return chain.proceed(origin);
        }
        return chain.proceed(origin.newBuilder().header("User-Agent", getUserAgent()).build());
    }

}
