package com.garnevo.skewer.token;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature algorithm to use in accessing Platform API.
 */
public enum SignatureAlgorithm {
    /**
     * The first argument is the JCA Mac name, the second the JWT alg value, and the third the
     * matching digest name.
     */
    HS256("HmacSHA256", "HS256", "SHA-256");

    private final String jcaName;
    private final String shortName;
    private final String digestName;

    SignatureAlgorithm(String jcaName, String shortName, String digestName) {
        this.jcaName = jcaName;
        this.shortName = shortName;
        this.digestName = digestName;
    }

    /**
     * Matching is exact and case-sensitive. An unknown name raises a checked exception instead of
     * returning null.
     */
    public static SignatureAlgorithm fromShortName(@NonNull String shortName) throws NoSuchAlgorithmException {
        for (SignatureAlgorithm algorithm : values()) {
            if (algorithm.shortName.equals(shortName)) {
                return algorithm;
            }
        }
        throw new NoSuchAlgorithmException("No provider found for " + shortName);
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Converts the encoded JWT to its binary form and gets signature with the given key.
     */
    public byte[] sign(String encoded, byte[] key) {
        try {
            final Mac mac = Mac.getInstance(jcaName);
            mac.init(new SecretKeySpec(key, jcaName));
            return mac.doFinal(encoded.getBytes());
        } catch (Throwable e) {
            // Rethrows the original checked exception without wrapping it. That is why the method
            // can skip declaring it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Verifies the given signature.
     *
     * @param encoded JWT with the encoded header and claim body.
     * @param signature binary signature bytes.
     * @param key secret key.
     * @return whether the signature meets this algorithm.
     */
    public boolean verify(@NonNull String encoded, byte[] signature, byte[] key) {
        // A missing algorithm or a rejected key yields false rather than an exception.
        try {
            final Mac mac = Mac.getInstance(jcaName);
            mac.init(new SecretKeySpec(key, jcaName));
            byte[] computed = mac.doFinal(encoded.getBytes());
            // isEqual compares the whole arrays. Arrays of different lengths never match.
            return MessageDigest.isEqual(computed, signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }

    }

    // Rethrows the given exception as is, including checked ones, without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
