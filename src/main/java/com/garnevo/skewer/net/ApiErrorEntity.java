/*
 * Turns an HTTP error body into an immutable ApiErrorEntity that holds the server's JSON error
 * fields plus a numeric code. ResponseBody2Entity.convert copies the body, parseBody reads the
 * copy as a JSON object into a Builder, and Builder.build hands the fields to the constructor. The
 * deprecated fromResponse simply delegates to convert. A Message2Code callback chooses the code
 * from the "error" string, and a read or parse failure replaces it with a fixed code and records
 * the cause.
 */
package com.garnevo.skewer.net;

import androidx.annotation.Keep;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApiErrorEntity {
    private static final String TAG = "ApiErrorEntity";

    public final int code;

    public final String userId;

    public final String description;

    public final Throwable cause;

    public final String error;

    public final String userMessage;

    public final String clientId;

    public final String tokenId;

    @VisibleForTesting
    ApiErrorEntity(Builder builder) {
        code = builder.code;
        error = builder.error;
        description = builder.description;
        cause = builder.cause;
        clientId = builder.clientId;
        userId = builder.userId;
        tokenId = builder.tokenId;
        userMessage = builder.userMessage;
    }

    private static ResponseBody cloneErrorBody(ResponseBody error) {
        MediaType mediaType = error.contentType();
        // Copies the bytes currently in the source's buffer into a new body with the same media
        // type, so parsing consumes the copy and leaves the original body's buffer in place.
        return ResponseBody.create(mediaType, error.source().buffer().clone().readByteArray());
    }

    /**
     * @param error   maybe a response of the api.
     * @param convert map error to code.
     * @return a ApiErrorEntity instance
     * @deprecated Please use {@link ResponseBody2Entity#convert(ResponseBody, Message2Code)}
     * instead.
     */
    @Deprecated
    public static ApiErrorEntity fromResponse(ResponseBody error,
                                              Message2Code convert) {
        return new ResponseBody2Entity().convert(error, convert);
    }

    /**
     * True exactly when parseBody caught an IOException or JSONException, in which case every
     * field other than code and cause is null.
     */
    public boolean isHandleError() {
        return cause != null;
    }

    public interface Message2Code {
        int toCode(String message);
    }

    public static class ResponseBody2Entity {

        ApiErrorEntity parseBody(ResponseBody response, Message2Code message2Code) {
            Builder builder = new Builder();
            try {
                JSONObject jsonObject = new JSONObject(response.string());
                builder.clientId = jsonObject.optString("client_id", null);
                builder.userId = jsonObject.optString("user_id", null);
                builder.tokenId = jsonObject.optString("token_id", null);
                String error = jsonObject.optString("error", null);
                builder.error = error;
                builder.description = jsonObject.optString("error_description", null);
                builder.userMessage = jsonObject.optString("user_message", null);
                // toCode receives null when the body has no "error" key, so an implementation is
                // passed null there.
                builder.code = message2Code.toCode(error);
            } catch (IOException ioe) {
                // Fixed codes mark failures that happen before any field is read: 2 when the body
                // cannot be read, 3 when it is not a JSON object.
                builder.code = 2;
                builder.cause = ioe;
            } catch (JSONException e) {
                builder.code = 3;
                builder.cause = e;
            }

            return builder.build();
        }

        public ApiErrorEntity convert(ResponseBody error, Message2Code convert) {
            return parseBody(cloneErrorBody(error), convert);
        }
    }

    static class Builder {
        Throwable cause;
        int code;

        String userId;

        String description;

        String error;

        String userMessage;

        String clientId;

        String tokenId;

        ApiErrorEntity build() {
            return new ApiErrorEntity(this);
        }
    }
}
