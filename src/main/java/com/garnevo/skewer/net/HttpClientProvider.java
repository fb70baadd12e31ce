/*
 * Lazily builds one OkHttpClient shared by all callers, passing its builder a shared
 * AcceptLanguageInterceptor, a UserAgentInterceptor and a logging interceptor. The log level is
 * read only when that client is first built, so init or setLogLevel must run before the first
 * getSharedHttpClient call to take effect. setLocale changes the single interceptor instance that
 * was passed to the builder.
 */
package com.garnevo.skewer.net;

import android.app.Application;

import androidx.annotation.VisibleForTesting;

import com.garnevo.skewer.XflagEnvironment;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientProvider {
    private static HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    private static AcceptLanguageInterceptor acceptLanguageInterceptor =
            new AcceptLanguageInterceptor();
    private static OkHttpClient sharedClient;

    public static HttpLoggingInterceptor.Level getLogLevel() {
        return logLevel;
    }

    public static synchronized OkHttpClient getSharedHttpClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder()
                    .a(acceptLanguageInterceptor)
                    .a(new UserAgentInterceptor())
                    .a(new HttpLoggingInterceptor().setLevel(logLevel))
                    .build();
        }
        return sharedClient;
    }

    public static void init(Application application, XflagEnvironment environment) {
        // Raises the level to BODY only for debug environments; a non-debug environment leaves
        // whatever level was already set.
        if (environment.isDebug()) {
            logLevel = HttpLoggingInterceptor.Level.BODY;
        }
    }

    /**
     * Sets the preferred locale.
     *
     * @param locale locale.
     */
    public static void setLocale(Locale locale) {
        acceptLanguageInterceptor.setLocale(locale);
    }

    public static synchronized void setLogLevel(HttpLoggingInterceptor.Level level) {
        logLevel = level;
    }

    @VisibleForTesting
    public static void setSharedClient(OkHttpClient sharedClient) {
        // Replaces or clears the cached client without locking; null makes the next
        // getSharedHttpClient call build a fresh one.
        HttpClientProvider.sharedClient = sharedClient;
    }
}
