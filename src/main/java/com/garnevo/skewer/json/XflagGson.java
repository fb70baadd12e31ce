/*
 * Builds two shared Gson instances that differ in how they map java.util.Date. GSON writes dates
 * as whole epoch seconds and SignatureAlgorithm values as their short names. API_GSON writes dates
 * as ISO-8601 style strings and has no algorithm adapter. Both register the static_gson adapter
 * factory first, and getConverterFactory hands API_GSON to Retrofit, so API bodies use the string
 * date form.
 */
package com.garnevo.skewer.json;

import androidx.annotation.Keep;

import com.github.gfx.static_gson.StaticGsonTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garnevo.skewer.token.SignatureAlgorithm;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;

public class XflagGson {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(StaticGsonTypeAdapterFactory.newInstance())
            .registerTypeAdapter(Date.class, new EpochMilliAdapter())
            .registerTypeAdapter(SignatureAlgorithm.class, new AlgorithmAdapter())
            .create();

    /**
     * Used for Retrofit bodies through getConverterFactory; its Date adapter differs from GSON's,
     * so a date written by one instance does not read back correctly with the other.
     */
    @Keep
    public static final Gson API_GSON = new GsonBuilder()
            .registerTypeAdapterFactory(StaticGsonTypeAdapterFactory.newInstance())
            .registerTypeAdapter(Date.class, new Iso8601Adapter())
            .create();

    public static GsonConverterFactory getConverterFactory() {
        return GsonConverterFactory.create(API_GSON);
    }

    static class AlgorithmAdapter implements JsonSerializer<SignatureAlgorithm>,
            JsonDeserializer<SignatureAlgorithm> {

        @Override
        public SignatureAlgorithm deserialize(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context) {

            try {
                // An unknown short name raises NoSuchAlgorithmException, rewrapped as
                // JsonParseException so Gson aborts the whole parse instead of leaving the field
                // null.
                return json == null ? null : SignatureAlgorithm.fromShortName(json.getAsString());
            } catch (NoSuchAlgorithmException nsae) {
                throw new JsonParseException(nsae);
            }
        }

        @Override
        public JsonElement serialize(SignatureAlgorithm src, Type typeOfSrc,
                                     JsonSerializationContext context) {

            return src == null ? null : new JsonPrimitive(src.getShortName());
        }
    }

    public static class Iso8601Adapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {

            Date date = null;
            if (json != null) {
                try {
                    // A new formatter is made per call because SimpleDateFormat keeps mutable
                    // state and is not thread-safe; the Z pattern expects a numeric offset such as
                    // +0900, and text that fails to parse yields null rather than an exception.
                    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                            .parse(json.getAsString());
                } catch (ParseException ignore) {
                }
            }
            return date;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {

            // Formats in the JVM default time zone and writes that zone's numeric offset, so the
            // same instant serialises differently on devices set to different zones.
            return src == null ? null : new JsonPrimitive(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(src));
        }
    }

    public static class EpochMilliAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {

                // The JSON number is read as epoch seconds, not milliseconds: 90 becomes a Date at
                // 90000 ms.
                return json == null ? null : new Date(TimeUnit.SECONDS.toMillis(json.getAsLong()));
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {

            // Milliseconds are truncated to whole seconds, so 1999 ms writes 1 and a round trip
            // loses the sub-second part.
            return src == null ? null
                    : new JsonPrimitive(TimeUnit.MILLISECONDS.toSeconds(src.getTime()));
        }
    }
}
