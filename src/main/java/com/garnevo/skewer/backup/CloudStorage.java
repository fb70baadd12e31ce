/*
 * Transfers backup bytes to and from a storage URL with blocking HTTP calls, checks integrity with
 * MD5 in both directions, and maps HTTP outcomes to XflagBackupException codes. The public
 * download and upload wrap downloadOnce and uploadOnce in a recursive retry. The retry repeats
 * only on codes 203 and 206 and allows up to three attempts. Each call blocks the calling thread
 * until its requests finish.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

@Keep
public class CloudStorage {

    /**
     * Counts retries after the first attempt: retryNum 0, 1 and 2 each make an attempt, and
     * reaching 3 rethrows the last failure, so there are three attempts in total.
     */
    private static final int MAX_RETRY = 2;

    private static final String TAG = CloudStorage.class.getSimpleName();

    private static final MediaType BLOB_MEDIA_TYPE =
            MediaType.parse("application/octet-stream");

    private OkHttpClient httpClient;

    public CloudStorage(@NonNull OkHttpClient httpClient) {
        this.httpClient = httpClient.newBuilder()
                .a(new HttpLoggingInterceptor())
                .build();
    }

    private boolean isRetryException(XflagBackupException e) {
        // Code 203 covers checksum mismatches and general I/O errors, and 206 a storage 500;
        // timeouts (204), 404 (201) and 403 (205) fail at once.
        return e.getCode() == 203 || e.getCode() == 206;
    }

    public byte[] download(@NonNull String url)
            throws XflagBackupException {
        // The placeholder exception is replaced by each caught failure, and the first attempt at
        // retryNum 0 always runs, so it is never the one thrown.
        return download(0, new XflagBackupException(1, "uninitialize error"), url);
    }

    @VisibleForTesting
    public byte[] downloadOnce(@NonNull String url) throws XflagBackupException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = null;

        try {
            response = httpClient.newCall(request).execute();

            if (!response.isSuccessful()) {

                // status == 500
                if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw new XflagBackupException(206,
                            "S3 returns Internal Server Error");
                }

                // status == 404
                if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new XflagBackupException(201, "backup data is not found");
                }

                throw new XflagBackupException(1, "no handleded S3 status: " + response.code());
            }

            byte[] downloadResult = response.body().bytes();

            // The ETag is taken as the server's MD5. A missing or short ETag becomes an empty
            // string, which never matches a 32-character digest and so yields the retryable code
            // 203.
            String md5 = extractETagHeader(response);

            if (!isValidMd5(md5, downloadResult)) {
                throw new XflagBackupException(203,
                        "download signature validation is failed");
            }

            return downloadResult;
        } catch (SocketTimeoutException e) {
            throw new XflagBackupException(204, "download timeout. current timeout millis:" + httpClient.readTimeoutMillis());
        } catch (IOException e) {
            throw new XflagBackupException(203, e);
        } finally {
            // Closing the response releases the connection whether the call succeeded, failed on
            // its status, or threw.
            if (response != null) {
                response.close();
            }
        }
    }

    @VisibleForTesting
    public String extractETagHeader(@NonNull Response response) {
        // A missing header defaults to empty. The expected value is 34 characters long: a quote,
        // 32 hex digits and a closing quote.
        String md5 = response.header("ETag", "");

        // "" が返った場合か、期待値でない返却があった場合
        if (md5.length() <= 33) {
            return "";
        }

        // 先頭の " を除いた 32 文字を取り出す
        return md5.substring(1, 33);
    }

    @VisibleForTesting
    public boolean isValidMd5(@NonNull String serverMd5, byte[] file) {
        if (file == null) {
            return false;
        }

        // okio's hex output is lowercase and equals is case-sensitive, so the server value must be
        // lowercase hex to match.
        String ownMd5String = ByteString.of(file).md5().hex();
        return ownMd5String.equals(serverMd5);
    }

    public void upload(@NonNull String url, @NonNull byte[] file)
            throws XflagBackupException {
        upload(0, new XflagBackupException(1, "uninitialize error"), url, file);
    }

    @VisibleForTesting
    public void uploadOnce(@NonNull String url, @NonNull byte[] file)
            throws XflagBackupException {

        // Content-MD5 carries the base64 of the binary digest, unlike the hex form used when
        // checking downloads.
        RequestBody body = RequestBody.create(BLOB_MEDIA_TYPE, file);

        Request request = new Request.Builder()
                .url(url)
                .h(body)
                .header("Content-MD5", ByteString.of(file).md5().base64())
                .build();

        Response response = null;

        try {
            response = httpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                // A 400 is reported as a signature failure with the retryable code 203, so the
                // upload is tried again; a 403 gives 205, which fails immediately.
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new XflagBackupException(203,
                            "upload signature validation is failed");
                } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new XflagBackupException(205, "forbidden access to S3");
                } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw new XflagBackupException(206, "S3 returns Internal Server Error");
                } else {
                    throw new XflagBackupException(1, "no handled http status: " + response.code());
                }
            }
        } catch (SocketTimeoutException e) {
            throw new XflagBackupException(204, "upload timeout. current timeout millis: " + httpClient.writeTimeoutMillis());
        } catch (IOException e) {
            throw new XflagBackupException(203, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private byte[] download(int retryNum, @NonNull XflagBackupException lastException, @NonNull String url)
            throws XflagBackupException {
        if (retryNum > MAX_RETRY) {
            throw lastException;
        }

        try {
            return downloadOnce(url);
        } catch (XflagBackupException e) {
            if (!isRetryException(e)) {
                throw e;
            }
            // Recursion depth is bounded by MAX_RETRY, and the caught exception is carried forward
            // so that the final failure thrown is the last one seen.
            return download(retryNum + 1, e, url);
        }
    }

    private void upload(int retryNum, @NonNull XflagBackupException lastException, @NonNull String url, @NonNull byte[] file)
            throws XflagBackupException {
        if (retryNum > MAX_RETRY) {
            throw lastException;
        }

        try {
            uploadOnce(url, file);
        } catch (XflagBackupException e) {
            if (!isRetryException(e)) {
                throw e;
            }
            // Uses the same retry scheme as download: at most three calls to uploadOnce, then the
            // last retryable failure is rethrown once retryNum passes MAX_RETRY.
            upload(retryNum + 1, e, url, file);
        }
    }
}
