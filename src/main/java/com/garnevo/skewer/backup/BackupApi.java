package com.garnevo.skewer.backup;

import androidx.annotation.Keep;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Paths start with "/", so Retrofit resolves them from the host root of
 * Environment.getApiEndpoint() and drops any path it carries.
 */
@Keep
public interface BackupApi {

    /**
     * Returns the URL for downloading main backup data.
     *
     * @return The URL for downloading main backup data.
     */
    @GET("/backups/main")
    Call<BackupUrl> getDownloadURL();

    /**
     * Returns the URL for uploading main backup data.
     *
     * @param userId      The user ID you want to use for the backup data.
     * @param contentMd5  MD5 of the data to upload.
     * @return The URL for uploading main backup data.
     */
    @PUT("/backups/main")
    Call<BackupUrl> getUploadURL(@Query("game_user_id") String userId,
                                 @Query("content_md5") String contentMd5);

    /**
     * Notifies backend server that a backup or restoration has been completed.
     *
     * For backup notifications, pass in message_id = 1.
     * For restoration notifications, pass in message_id = 2.
     *
     * @param userId The user ID related to the data that was backed up or restored.
     * @param messageId 1: Notify of backup completion. 2: Notify of restoration completion.
     * @return The response holding a userId.
     */
    @POST("/backups/notify")
    Call<BackupNotifyResponse> postNotify(@Query("game_user_id") String userId,
                                          @Query("message_id") int messageId);

    /**
     * Builder for {@link BackupApi}.
     */
    class Builder {

        /**
         * Base client; the API client is derived from it on each build.
         */
        private final OkHttpClient httpClient;

        public Builder(OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        /**
         * Builds a new derived client and a new Retrofit on every call, and Backup calls this once
         * per request.
         */
        public BackupApi build() {
            OkHttpClient client = httpClient.newBuilder()
                    .a(new XflagAuthHeaderInterceptor())
                    .build();

            // Bodies go through XflagGson's converter factory; model keys are snake_case, as the
            // generated adapters read them.
            return new Retrofit.Builder()
                    .client(client)
                    .baseUrl(Environment.getApiEndpoint())
                    .addConverterFactory(XflagGson.getConverterFactory())
                    .callbackExecutor(client.dispatcher()
                            .executorService())
                    .build()
                    .create(BackupApi.class);
        }
    }
}
