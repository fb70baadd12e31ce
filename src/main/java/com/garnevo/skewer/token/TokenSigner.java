package com.garnevo.skewer.token;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Signature signer.
 */
@Keep
public class TokenSigner {

    /**
     * This holds the caller's array as given. Changing it later changes what later signatures use.
     */
    protected final byte[] secret;
    private final TextCodec codec;

    public TokenSigner(byte[] secret) {
        this(secret, new TextCodec());
    }

    /**
     * Creates a token secret by prefixing the secret with the given bits.
     *
     * @param encodedPrefix base64 encoded prefix
     * @return base64 encoded data
     */
    public String createDelegatedTokenSecret(@NonNull String encodedPrefix) {
        final byte[] prefix = codec.decodeBase64(encodedPrefix);
        final byte[] secret = getSecret();

        // 1) prepare ${prefix}|${secret}
        final ByteBuffer buffer = ByteBuffer.allocate(prefix.length + secret.length);
        buffer.put(prefix);
        buffer.put(secret);

        // The buffer was allocated to the exact total length, so the backing array is the full
        // result.
        final byte[] data = buffer.array();

        // 2) base64 encode
        return codec.encodeBase64(data);
    }

    public String getEncodedSignature(SignatureAlgorithm algorithm,
                                      String encoded) throws NoSuchAlgorithmException, InvalidKeyException {

        return codec.encodeBase64(getSignature(algorithm, encoded));
    }

    /**
     * Every signing and verifying path reads the key through here, so an override changes the key
     * for all of them.
     */
    protected byte[] getSecret() {
        return secret;
    }

    /**
     * Computes JWT signature.
     *
     * @param encoded encoded JWT header and claim body without signature.
     * @return  byte[] signature
     */
    public byte[] getSignature(SignatureAlgorithm algorithm,
                               @NonNull String encoded) throws InvalidKeyException, NoSuchAlgorithmException {

        return algorithm.sign(encoded, getSecret());
    }

    /**
     * @param signature binary signature.
     */
    public boolean verify(@NonNull SignatureAlgorithm algorithm, @NonNull String encoded, byte[] signature) {
        return algorithm.verify(encoded, signature, getSecret());
    }

    public TokenSigner(byte[] secret, TextCodec codec) {
        this.secret = secret;
        this.codec = codec;
    }

    /**
     *
     * @param encodedSignature base64 encoded signature.
     */
    public boolean verify(@NonNull SignatureAlgorithm algorithm, @NonNull String encoded, @NonNull String encodedSignature) {
        // Decoding assumes the same unpadded URL-safe form that getEncodedSignature produces.
        return verify(algorithm, encoded, codec.decodeBase64(encodedSignature));
    }
}
