/*
 * Converts between bytes or text and URL-safe base64 without padding or line breaks, using
 * Android's Base64.
 */
package com.garnevo.skewer.token;

import android.util.Base64;

import java.nio.charset.Charset;

public class TextCodec {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public byte[] decodeBase64(String encodedText) {
        // Decoding uses the same flags as encodeBase64, so values it produced decode back to the
        // same bytes.
        return Base64.decode(encodedText.getBytes(UTF8_CHARSET), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String decodeText(String encodedText) {
        return new String(decodeBase64(encodedText));
    }

    public String encodeText(String text) {
        return encodeBase64(text.getBytes(UTF8_CHARSET));
    }

    public String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
