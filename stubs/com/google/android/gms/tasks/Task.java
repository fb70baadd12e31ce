/*
 * Stand-in for Play services' Task: the stand-in services complete their tasks at once, and each
 * listener runs on the main looper after it is added, as the services answer.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T mResult;
	private final Exception mException;

	private Task(T result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception);
	}

	public boolean isSuccessful() {
		return mException == null;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (isSuccessful()) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
		}
		return this;
	}

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
		return addOnSuccessListener(listener);
	}

	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
		return addOnFailureListener(listener);
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(mException));
		}
		return this;
	}
}
