/*
 * Sends GET and POST requests to the API server and returns the response body as a stream. Both
 * build the URL with buildUrl and can attach cookies from a static cookie manager; requestStream
 * then checks connectivity, connects, rejects any status but 200 or 201, and stores the response's
 * cookies for later requests. ParameterBuilder gathers parameters in two kinds: HttpParameter
 * entries, whose values are read from the context only at build time, and fixed key-value pairs.
 * buildParameter turns them into a map for a GET query, and buildList into encoded pairs for a
 * POST body.
 */
package com.quarelor.sdk.data.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelor.sdk.BeaconServiceHelper;
import com.quarelor.sdk.repositories.ConfigRepository;
import com.quarelor.sdk.repositories.IAdvertisingIdRepository;
import com.quarelor.sdk.utils.BeaconPreferences;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;
import com.quarelor.sdk.utils.QuareLorInstallation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BitterHttpDispatcher {

    /**
     * Static, so every request in the process shares one cookie store; storeCookies fills it, and
     * get and post read it when withCookie is true.
     */
    private static CookieManager cookieManager = new CookieManager();

    /**
     * Persists the raw header strings as a set, so identical headers collapse into one entry.
     */
    private static void storeCookies(
            @NonNull Context context,
            @NonNull HttpURLConnection connection) {

        Map<String, List<String>> headers = connection.getHeaderFields();
        // find a cookie
        if (!headers.containsKey("Set-Cookie"))
            return;

        List<String> cookies = headers.get("Set-Cookie");
        // set cookies
        if (cookies.isEmpty()) return;
        for (String cookie : cookies) {
            // HttpCookie.parse returns a list; only its first cookie is kept, and the null URI
            // stores it without tying it to a host.
            cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
        }
        // save cookies
        BeaconPreferences.newInstance(context).saveCookies(new HashSet<>(cookies));
    }

    /**
     * getの通信を行う
     */
    @Nullable
    public static InputStream get(
            @NonNull Context context,
            @NonNull String path,
            @Nullable BitterHttpParameter params,
            boolean withCookie) throws IOException {

        // GET parameters travel only as the query string built by buildUrl.
        HttpURLConnection con = (HttpURLConnection) new URL(buildUrl(path, params)).openConnection();
        if (withCookie && !cookieManager.getCookieStore().getCookies().isEmpty()) {
            // Every stored cookie is sent, joined with ";".
            con.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }

        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", BitterUtil.getUserAgent());

        LogManager.d("http connection start.");
        // The caller owns the returned stream and must close it; the connection is not
        // disconnected on success.
        return requestStream(context, con);
    }



    /**
     * postの通信を行う
     */
    @Nullable
    public static InputStream post(
            @NonNull Context context,
            @NonNull String path,
            BitterHttpParameterList paramList,
            boolean withCookie) throws IOException {

        HttpURLConnection con = (HttpURLConnection) new URL(buildUrl(path, null)).openConnection();
        if (withCookie && !cookieManager.getCookieStore().getCookies().isEmpty()) {
            con.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }

        // parameter values may contain the access token, so only their number is logged
        LogManager.d("send post parameter count: " + (paramList == null ? 0 : paramList.size()));

        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", BitterUtil.getUserAgent());
        con.setDoInput(true);
        con.setDoOutput(true);

        // getOutputStream connects, so the connectivity check and the timeouts come before it.
        if (!BitterUtil.isInternetConnected(context)) {
            LogManager.w("internet was not connected.");
            throw new IOException("can not request because device didn't connect to internet.");
        }
        con.setReadTimeout(15000);
        con.setConnectTimeout(15000);
        OutputStream out = con.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        // buildList has already encoded each entry, so joining gives a form body, for example
        // ["_mj=1", "_mn=2"] becomes "_mj=1&_mn=2".
        writer.write(TextUtils.join("&", paramList));
        writer.flush();
        writer.close();
        out.close();

        return requestStream(context, con);
    }

    /**
     * 実際の接続を行う
     */
    private static InputStream requestStream(@NonNull Context context, HttpURLConnection con) throws IOException {
        // For POST this check runs a second time, after the body has been written.
        if (!BitterUtil.isInternetConnected(context)) {
            LogManager.w("internet was not connected.");
            throw new IOException("can not request because device didn't connect to internet.");
        }

        // the query string may contain the access token, so it is left out of the log
        LogManager.d("request url: " + con.getURL().getPath());

        con.setReadTimeout(15000);
        con.setConnectTimeout(15000);
        // For POST, getOutputStream has already connected, and a second connect call is ignored.
        con.connect();

        int status = con.getResponseCode();

        // Only 200 and 201 pass; any other code, 204 included, disconnects and throws IOException.
        if (status != HttpURLConnection.HTTP_CREATED && status != HttpURLConnection.HTTP_OK) {
            LogManager.w("http connection was failure. ResponseCode:" + status);
            con.disconnect();
            throw new IOException("can not request.");
        }

        // Cookies are stored only from successful responses.
        storeCookies(context, con);

        LogManager.d("http connection complete.");
        return con.getInputStream();
    }


    /**
     * Encodes both parts as UTF-8 form values, so ("_locale", "ja JP") gives "_locale=ja+JP"; an
     * encoding failure yields an empty entry.
     */
    private static String encodeParam(String name, String value) {
        try {
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * appendEncodedPath takes path as already encoded, so "/" in it separates segments instead of
     * being escaped. The system property quarelor.api.url points the requests at another server.
     */
    private static String buildUrl(@NonNull String path, @Nullable Map<String, String> params) {
        Uri.Builder builder = Uri.parse(System.getProperty("quarelor.api.url", "https://api.service.example")).buildUpon()
                .appendEncodedPath(path);
        // Query parameters follow the map's iteration order, which for a HashMap is not the order
        // they were added.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet())
                builder.appendQueryParameter(param.getKey(), param.getValue());
        }

        return builder.build().toString();
    }

    /**
     * Source-only marker for the int that withEvent takes; it defines no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitoringEventCode {
    }

    /**
     * Each constant pairs a request key with a value read from the context when a build method
     * runs; a null or empty value means the key is left out.
     */
    enum HttpParameter {
        AccessToken("_aac") {
            @Override
            public String getValue(Context context) {
                return ConfigRepository.newInstance(context).getDeveloperAppCode();
            }
        },
        AdvertisingId("_ifamd") {
            @Override
            public String getValue(Context context) {
                IAdvertisingIdRepository.AdvertisingIdParam advertisingId = BeaconServiceHelper.getAdvertisingId(context);
                // Leaves the key out when no advertising id is available.
                return advertisingId == null ? null : advertisingId.getAdvertisingId();
            }
        },
        Locale("_locale") {
            @Override
            public String getValue(Context context) {
                return BitterUtil.getCurrentLocale();
            }
        },
        TestMode("_unofficial") {
            @Override
            public String getValue(Context context) {
                boolean testMode = ConfigRepository.newInstance(context).isTestMode();
                // The key is sent only in test mode, as "1", and left out otherwise.
                return testMode ? "1" : null;
            }
        },
        FirstBoot("_fact") {
            @Override
            public String getValue(Context context) {
                long firstBootMillis = BeaconPreferences.newInstance(context).getFirstBootTime();
                // A first-boot time of zero or less means none is recorded, so the key is left
                // out.
                if (firstBootMillis <= 0) return null;
                Date firstBoot = new Date(firstBootMillis);
                return BitterUtil.date2Str(firstBoot, null);
            }
        },
        FirstInstall("_finst") {
            @Override
            public String getValue(Context context) {
                Date installDate = BitterUtil.getInstallTime(context);
                if (installDate == null) return null;

                return BitterUtil.date2Str(installDate, null);
            }
        },
        DeviceUuid("_sudid") {
            @Override
            public String getValue(Context context) {
                return QuareLorInstallation.id(context);
            }
        }
        ;

        private final String key;

        HttpParameter(String key) {
            this.key = key;
        }

        public abstract String getValue(Context context);
    }

    /**
     * Private constructors mean only code inside BitterHttpDispatcher can create these, so
     * instances come from ParameterBuilder.
     */
    public static class BitterHttpParameterList extends ArrayList<String> {
        private BitterHttpParameterList() {
            super();
        }
    }

    public static class BitterHttpParameter extends HashMap<String, String> {
        private BitterHttpParameter() {
            super();
        }
    }

    /**
     * Keeps the order of its calls in two lists, and no values are read until buildParameter or
     * buildList runs.
     */
    public static class ParameterBuilder {
        private final List<HttpParameter> parameters = new ArrayList<>();
        private final List<KeyValue> keyValues = new ArrayList<>();
        private final Context context;


        public ParameterBuilder(Context context) {
            this.context = context;
        }

        public ParameterBuilder withEvent(@MonitoringEventCode int eventCode) {
            keyValues.add(new KeyValue("_event", String.valueOf(eventCode)));
            return this;
        }

        public ParameterBuilder withFirstBoot() {
            parameters.add(HttpParameter.FirstBoot);
            return this;
        }

        public ParameterBuilder withFirstInstall() {
            parameters.add(HttpParameter.FirstInstall);
            return this;
        }

        public ParameterBuilder withDeviceUuid() {
            parameters.add(HttpParameter.DeviceUuid);
            return this;
        }

        public ParameterBuilder withAccessToken() {
            parameters.add(HttpParameter.AccessToken);
            return this;
        }

        /**
         * Includes AccessToken, so withAccessToken is only needed when the other common parameters
         * are not wanted.
         */
        public ParameterBuilder withCommonParams() {
            parameters.add(HttpParameter.AccessToken);
            parameters.add(HttpParameter.Locale);
            parameters.add(HttpParameter.AdvertisingId);
            parameters.add(HttpParameter.TestMode);
            return this;
        }

        public ParameterBuilder withTarget(int targetCode) {
            keyValues.add(new KeyValue("_target", String.valueOf(targetCode)));
            return this;
        }
        public ParameterBuilder withBtype(int typeCode) {
            keyValues.add(new KeyValue("_btype", String.valueOf(typeCode)));
            return this;
        }

        public ParameterBuilder withMj(int major) {
            keyValues.add(new KeyValue("_mj", String.valueOf(major)));
            return this;
        }

        public ParameterBuilder withMn(int minor) {
            keyValues.add(new KeyValue("_mn", String.valueOf(minor)));
            return this;
        }

        public ParameterBuilder withBrands(List<String> brands) {
            if (brands != null && !brands.isEmpty()) {
                // Each brand becomes its own _br pair; a list keeps them all, but in a map only
                // the last one survives.
                for (String brand : brands)                keyValues.add(new KeyValue("_br", brand));
            }
            return this;
        }

        public ParameterBuilder withRegion(@Nullable String regionId) {
            // Null or empty region ids add nothing.
            if (TextUtils.isEmpty(regionId)) return this;
            keyValues.add(new KeyValue("_region", regionId));
            return this;
        }

        public ParameterBuilder withBelong(@NonNull String belong) {
            if (TextUtils.isEmpty(belong)) return this;
            keyValues.add(new KeyValue("_belong", belong));
            return this;
        }
        public ParameterBuilder withTbr(boolean tbr) {
            // Sent as "true" or "false".
            keyValues.add(new KeyValue("_tbr", String.valueOf(tbr)));
            return this;
        }

        @NonNull
        public BitterHttpParameter buildParameter() {
            BitterHttpParameter params = new BitterHttpParameter();

            for (HttpParameter parameter : parameters) {
                String value = parameter.getValue(context);
                if (!TextUtils.isEmpty(value))
                    params.put(parameter.key, value);
            }

            for (KeyValue pair : keyValues) {
                params.put(pair.key, pair.value);
            }


            return params;
        }

        @NonNull
        public BitterHttpParameterList buildList() {
            BitterHttpParameterList list = new BitterHttpParameterList();

            for (HttpParameter parameter : parameters) {
                String value = parameter.getValue(context);
                if (!TextUtils.isEmpty(value))
                    list.add(encodeParam(parameter.key, value));
            }

            for (KeyValue pair : keyValues) {
                list.add(encodeParam(pair.key, pair.value));
            }

            return list;
        }


        public class KeyValue {
            private String key, value;

            public KeyValue(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }
    }
}
