/*
 * Routes a Retrofit response to one of three abstract handlers: 2xx responses go to onSuccess, and
 * any other status is checked against the token error parsed from its body.
 */
package com.garnevo.skewer.net;

import com.garnevo.skewer.token.XflagTokenException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            ResponseBody error = response.errorBody();
            // The body is parsed for every non-2xx status, but onHttpError receives only the
            // original response, not this exception.
            XflagTokenException tokenError = XflagTokenException.fromErrorResponse(error);
            // A 403 is an authorization failure unless the error code is 3.
            if (response.code() == 403
                    && tokenError.getCode() != 3) {
                onUnauthorized(call, tokenError);
            } else {
                onHttpError(call, response);
            }
        }
    }

    public abstract void onHttpError(Call<T> call, Response<T> response);

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onUnauthorized(Call call, XflagTokenException ex);
}
