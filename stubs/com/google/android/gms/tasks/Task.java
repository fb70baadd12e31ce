/*
 * Stand-in for Play services' Task: the stand-in services complete their tasks at once, so each
 * listener runs as it is added.
 */
package com.google.android.gms.tasks;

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
			listener.onSuccess(mResult);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) {
			listener.onFailure(mException);
		}
		return this;
	}
}
