/*
 * Stand-in for Play Games' SnapshotContents: the saved bytes.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] mData;

	public SnapshotContents(byte[] data) {
		mData = data;
	}

	public byte[] readFully() throws IOException {
		return mData.clone();
	}

	public boolean writeBytes(byte[] data) {
		mData = data.clone();
		return true;
	}
}
