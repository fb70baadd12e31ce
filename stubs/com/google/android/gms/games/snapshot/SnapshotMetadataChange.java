/*
 * Stand-in for Play Games' SnapshotMetadataChange.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
