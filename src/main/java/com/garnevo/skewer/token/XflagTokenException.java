/*
 * Token error carrying an auth error code, built either directly or from an error response body.
 * fromErrorResponse has ApiErrorEntity parse the body, using the private Converter to turn the
 * error message string into a numeric code. It then picks the exception message from the parsed
 * fields.
 */
package com.garnevo.skewer.token;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.ApiErrorEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.ResponseBody;

@Keep
public class XflagTokenException extends XflagException {

    public XflagTokenException(@AuthErrorCode int code) {
        super(code);
    }

    public XflagTokenException(@AuthErrorCode int code, String message) {
        super(code, message);
    }

    public XflagTokenException(@AuthErrorCode int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public XflagTokenException(@AuthErrorCode int code, Throwable exception) {
        super(code, exception);
    }

    public static XflagTokenException fromErrorResponse(@NonNull ResponseBody responseBody) {
        ApiErrorEntity errorEntity = ApiErrorEntity.fromResponse(responseBody, new MessageConverter());
        // Errors flagged by isHandleError keep the parsed cause; all others get a text message
        // instead.
        if (errorEntity.isHandleError()) {
            return new XflagTokenException(errorEntity.code, errorEntity.cause);
        } else {
            // For code 102, which several messages share, both error and description are kept, for
            // example "error: forbidden description: x".
            if (errorEntity.code == 102) {
                return new XflagTokenException(errorEntity.code,
                                               "error: " + errorEntity.error + " description: " + errorEntity.description);
            } else {
                return new XflagTokenException(errorEntity.code, errorEntity.description);
            }
        }
    }

    /**
     * Source retention means the annotation is dropped at compile time, and it lists no values, so
     * it constrains nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthErrorCode {
    }

    private static class MessageConverter implements ApiErrorEntity.Message2Code {
        @Override
        public int toCode(String message) {
            return Converter.fromMessage(message).code;
        }
    }

    private enum Converter {
        invalid_token(101, "invalid_token"),
        invalid_user(104, "invalid_user"),
        token_expired(105, "token_expired"),
        token_required(102, "token_required"),
        forbidden(102, "forbidden"),
        invalid_client(102, "invalid_client"),
        invalid_response(3, null),
        unknown(3, "");

        private final int code;
        private final String message;

        Converter(@AuthErrorCode int code, String message) {
            this.code = code;
            this.message = message;
        }

        static Converter fromMessage(String message) {
            // A null message gives invalid_response, code 3; a message matching no constant gives
            // unknown, also code 3.
            if (message == null) {
                return invalid_response;
            }
            for (Converter converter : values()) {
                // invalid_response has a null message, so equals never selects it here; an empty
                // message selects unknown.
                if (message.equals(converter.message)) {
                    return converter;
                }
            }
            return unknown;
        }
    }
}
