/*
 * Stand-in for Play Games' SnapshotMetadata.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final String mUniqueName;
	private final long mLastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
		mUniqueName = uniqueName;
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return mUniqueName;
	}

	public long getLastModifiedTimestamp() {
		return mLastModifiedTimestamp;
	}
}
