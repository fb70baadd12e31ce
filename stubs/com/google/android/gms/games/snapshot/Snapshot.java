/*
 * Stand-in for Play Games' Snapshot: a saved game's metadata and contents.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
		mMetadata = metadata;
		mContents = contents;
	}

	public SnapshotMetadata getMetadata() {
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
