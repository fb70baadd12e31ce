/*
 * Maps the failure paths of backup API calls to XflagBackupException codes and delivers them to
 * the caller's exception callback; success handling is left to subclasses.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.XflagExceptionCallback;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

abstract class BackupApiCallback<T> extends ManagedAccountApiCallback<T> {
    private final XflagExceptionCallback callback;

    public BackupApiCallback(XflagExceptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network I/O errors become code 2 with a fixed message, and any other throwable becomes
        // code 1 with the throwable as cause.
        if (t instanceof IOException) {
            callback.onFail(new XflagBackupException(2, "cannot call backup api"));
        } else {
            callback.onFail(new XflagBackupException(1, t));
        }
    }

    @Override
    public void onHttpError(Call<T> call, Response<T> response) {
        // Any HTTP reply from the API server that is not a success maps to code 202.
        callback.onFail(new XflagBackupException(202, "api server returns " + response.b()));
    }

    @Override
    public void onUnauthorized(Call<T> call, XflagTokenException ex) {
        // The superclass handling runs first, and then the token exception itself is forwarded
        // without wrapping.
        super.onUnauthorized(call, ex);
        callback.onFail(ex);
    }
}
