/*
 * Reads the signing certificate of an installed package and hashes it two ways: a SHA-1 of the
 * parsed X.509 certificate's encoding gives the fingerprint, and a SHA-256 of the raw signature
 * bytes is what verify compares. A package that is not found, or that has no signature or several,
 * yields an empty fingerprint or a null hash, so verify returns false for it.
 */
package com.garnevo.skewer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import okio.ByteString;

@Keep
public class SignatureVerifier {
    @SuppressWarnings("unused")
    private static final String TAG = SignatureVerifier.class.getSimpleName();

    private final Context context;

    public SignatureVerifier(@NonNull Context context) {
        // Keeps the application context so that a short-lived Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * @return The fingerprint for specified package.
     */
    public String getPackageFingerprint(@NonNull String packageName) {
        Signature signature = getPackageSignature(packageName);
        if (signature == null) {
            return "";
        }

        Certificate publicKey;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            publicKey = certificateFactory.generateCertificate(
                new ByteArrayInputStream(signature.toByteArray()));

            // The fingerprint hashes the parsed certificate's encoded form, while
            // getPackageSignatureHash hashes the raw signature bytes with a different algorithm,
            // so the two values are not interchangeable.
            return publicKey == null
                ? ""
                : ByteString.of(publicKey.getEncoded()).sha1().hex();
        } catch (CertificateException e) {
            // A certificate that fails to parse gives the same empty string as a missing
            // signature.
            return "";
        }
    }

    @Nullable
    Signature getPackageSignature(@NonNull String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Zero signers and multiple signers both return null, so a package with several
            // signers never matches in verify.
            if (signatures.length != 1) {
                return null;
            }
            return signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return The hash of the signature for specified package.
     * If the corresponding signature is not found, it will return null.
     */
    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    String getPackageSignatureHash(@NonNull String packageName) {
        Signature signature = getPackageSignature(packageName);
        if (signature == null) {
            return null;
        }
        return ByteString.of(signature.toByteArray()).sha256().hex();
    }

    public boolean verify(@NonNull String packageName, @NonNull String expectedSignatureHash) {
        // equalsIgnoreCase accepts the expected hash in upper- or lowercase hex; a null hash from
        // a missing or multi-signer package makes the result false.
        return expectedSignatureHash.equalsIgnoreCase(getPackageSignatureHash(packageName));
    }
}
