/*
 * Runs a Callable as a FutureTask and, when it completes, passes the result to an optional success
 * callback or the failure to an optional failure callback. The setters return the task so they can
 * be chained. They must be called before the task finishes, because done reads the callback fields
 * only once, at completion.
 */
package com.quarelor.sdk.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TbBTFutureTask<T> extends FutureTask<T> {
    private SingleArgFunction<T> successCallback;
    private SingleArgFunction<Throwable> failureCallback;

    public TbBTFutureTask(Callable<T> callable) {
        super(callable);
    }

    public TbBTFutureTask<T> setOnFailure(SingleArgFunction<Throwable> failureCallback) {
        this.failureCallback = failureCallback;
        return this;
    }

    public TbBTFutureTask<T> setOnSuccess(SingleArgFunction<T> successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    /**
     * This runs once at completion, so get() returns without blocking. A cancelled task has no
     * outcome, so neither callback runs then.
     */
    @Override
    protected void done() {
        if (isCancelled()) {
            return;
        }
        try {
            T result = this.get();
            if(this.successCallback != null) {
                this.successCallback.apply(result);
            }
        } catch (InterruptedException | ExecutionException e) {
            if(this.failureCallback != null) {
                // The failure callback receives the ExecutionException wrapper; the exception the
                // callable threw is its getCause().
                this.failureCallback.apply(e);
            }
        }

    }
}
