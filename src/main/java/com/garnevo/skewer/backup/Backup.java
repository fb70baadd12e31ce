/*
 * Coordinates backup upload, download and completion notices. Each operation first calls the
 * backend API, whose client is built fresh for every call from the shared HTTP client, to get a
 * storage URL or a notify result. For uploads and downloads, the success callback then transfers
 * the bytes with CloudStorage, using a client that carries this instance's read and write
 * timeouts. Failures from the API call and from the storage transfer both go to the caller's
 * onFail. Results arrive on the executor set up in BackupApi.Builder rather than on the calling
 * thread.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.garnevo.skewer.net.HttpClientProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

@Keep
public class Backup {

    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 10;

    private static final int DEFAULT_WRITE_TIMEOUT_SECONDS = 30;

    /**
     * Message IDs sent to postNotify: 1 marks a finished backup and 2 marks a finished restore.
     */
    private static final int MESSAGE_ID_BACKUP_COMPLETE = 1;

    private static final int MESSAGE_ID_RESTORE_COMPLETE = 2;

    /**
     * Used only for storage transfers; API calls go through buildApiClient, which uses the shared
     * client with its own timeouts rather than these.
     */
    private final OkHttpClient cloudStorageClient;

    public Backup() {
        this(DEFAULT_READ_TIMEOUT_SECONDS, DEFAULT_WRITE_TIMEOUT_SECONDS);
    }

    public Backup(int readTimeoutSeconds, int writeTimeoutSeconds) {
        OkHttpClient.Builder builder = HttpClientProvider.getSharedHttpClient()
                .newBuilder();

        cloudStorageClient = builder
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private BackupApi buildApiClient() {
        BackupApi client = new BackupApi.Builder(
                HttpClientProvider.getSharedHttpClient())
                .build();
        return client;
    }

    private void notifyCompleted(int messageId, @NonNull String gameUserId,
                                 @NonNull NotifyCompletedCallback callback) {
        // An empty ID is rejected synchronously, before any request is queued, so the callback is
        // not invoked in that case.
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        buildApiClient()
                .postNotify(gameUserId, messageId)
                .enqueue(new BackupApiCallback<BackupNotifyResponse>(callback) {
                    @Override
                    public void onSuccess(Call<BackupNotifyResponse> call, Response<BackupNotifyResponse> response) {
                        // Passes on the user ID returned in the notify response body.
                        callback.onSuccess(response.body().getUserId());
                    }
                });
    }

    public void download(@NonNull final DownloadCallback callback) {
        buildApiClient()
                .getDownloadURL()
                .enqueue(new BackupApiCallback<BackupUrl>(callback) {
                    @Override
                    public void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                        // The blocking download runs inside the callback, which executes on the
                        // HTTP dispatcher's executor, so it does not block the thread that called
                        // download; a CloudStorage failure left after retries goes to onFail
                        // instead of propagating.
                        CloudStorage client = new CloudStorage(cloudStorageClient);
                        try {
                            byte[] result = client.download(response.body().getRequestUrl());
                            callback.onSuccess(result);
                        } catch (XflagBackupException ex) {
                            callback.onFail(ex);
                        }
                    }
                });
    }

    public void notifyBackupCompleted(@NonNull final String gameUserId,
                                      @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_BACKUP_COMPLETE, gameUserId, callback);
    }

    public void notifyRestoreCompleted(@NonNull final String gameUserId,
                                       @NonNull final NotifyCompletedCallback callback) {
        notifyCompleted(MESSAGE_ID_RESTORE_COMPLETE, gameUserId, callback);
    }

    public void upload(@NonNull final byte[] data,
                       @NonNull final String gameUserId,
                       @NonNull final UploadCallback callback) {
        if (gameUserId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        buildApiClient()
                .getUploadURL(gameUserId, ByteString.of(data).md5().base64())
                .enqueue(new BackupApiCallback<BackupUrl>(callback) {
                    @Override
                    public void onSuccess(Call<BackupUrl> call, Response<BackupUrl> response) {
                        CloudStorage client = new CloudStorage(cloudStorageClient);
                        try {
                            client.upload(response.body().getRequestUrl(), data);
                            callback.onSuccess();
                        } catch (XflagBackupException ex) {
                            callback.onFail(ex);
                        }
                    }
                });
    }

}
