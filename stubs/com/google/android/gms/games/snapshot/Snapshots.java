/*
 * Stand-in for Play Games' saved games over the client's in-memory player. A test's own call to
 * addConflict stands for another device's save of the same name, which the next open meets as a
 * conflict.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Snapshots {

	public static class OpenSnapshotResult {
		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;
		private final String mConflictId;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
			mConflictId = conflictId;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return mConflictingSnapshot;
		}

		public String getConflictId() {
			return mConflictId;
		}
	}

	public static class CommitSnapshotResult {
		private final Status mStatus;

		CommitSnapshotResult(int statusCode) {
			mStatus = new Status(statusCode);
		}

		public Status getStatus() {
			return mStatus;
		}
	}

	public static class DeleteSnapshotResult extends CommitSnapshotResult {
		DeleteSnapshotResult(int statusCode) {
			super(statusCode);
		}
	}

	public static class LoadSnapshotsResult extends CommitSnapshotResult {
		private final SnapshotMetadataBuffer mSnapshots;

		LoadSnapshotsResult(int statusCode, List<SnapshotMetadata> snapshots) {
			super(statusCode);
			mSnapshots = new SnapshotMetadataBuffer(snapshots);
		}

		public SnapshotMetadataBuffer getSnapshots() {
			return mSnapshots;
		}
	}

	public static class SnapshotMetadataBuffer extends ArrayList<SnapshotMetadata> {
		SnapshotMetadataBuffer(List<SnapshotMetadata> snapshots) {
			super(snapshots);
		}

		public int getCount() {
			return size();
		}
	}

	public void addConflict(GoogleApiClient client, String name, byte[] data, long lastModified) {
		pending(client, name).add(new Snapshot(new SnapshotMetadata(name, lastModified), new SnapshotContents(data)));
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		if (!client.isConnected()) {
			return result(new OpenSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null, null));
		}
		Snapshot saved = client.snapshots.get(name);
		if (saved == null) {
			if (!createIfNotFound) {
				return result(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null));
			}
			saved = new Snapshot(new SnapshotMetadata(name, 0), new SnapshotContents(new byte[0]));
			client.snapshots.put(name, saved);
		}
		Snapshot snapshot = copy(saved, saved.getMetadata().getLastModifiedTimestamp());
		if (!pending(client, name).isEmpty()) {
			return result(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, pending(client, name).getFirst(), name));
		}
		return result(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot, null, null));
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		pending(client, conflictId).poll();
		client.snapshots.put(conflictId, copy(snapshot, snapshot.getMetadata().getLastModifiedTimestamp()));
		return open(client, conflictId, false);
	}

	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		if (!client.isConnected()) {
			return result(new CommitSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED));
		}
		client.snapshots.put(snapshot.getMetadata().getUniqueName(), copy(snapshot, System.currentTimeMillis()));
		return result(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
	}

	public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
		List<SnapshotMetadata> list = new ArrayList<SnapshotMetadata>();
		if (!client.isConnected()) {
			return result(new LoadSnapshotsResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, list));
		}
		for (Snapshot snapshot : client.snapshots.values()) {
			list.add(snapshot.getMetadata());
		}
		return result(new LoadSnapshotsResult(GamesStatusCodes.STATUS_OK, list));
	}

	public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata) {
		boolean deleted = client.isConnected() && client.snapshots.remove(metadata.getUniqueName()) != null;
		return result(new DeleteSnapshotResult(deleted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
	}

	private static LinkedList<Snapshot> pending(GoogleApiClient client, String name) {
		if (!client.snapshotConflicts.containsKey(name)) {
			client.snapshotConflicts.put(name, new LinkedList<Snapshot>());
		}
		return client.snapshotConflicts.get(name);
	}

	private static Snapshot copy(Snapshot snapshot, long lastModified) {
		try {
			return new Snapshot(new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), lastModified),
					new SnapshotContents(snapshot.getSnapshotContents().readFully()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <R> PendingResult<R> result(R result) {
		return new PendingResult<R>(result);
	}
}
