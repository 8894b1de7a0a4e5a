// Stand-in for Play Games saved games (a game server): keeps each player's committed snapshots, gives
// them back on open, meets versions written elsewhere (addConflictingVersion) as conflicts, refuses to
// open a file that is open until it is committed, discarded or resolved, and fails while offline.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    /**
     * Saved games live only in these static in-memory maps, shared by every client in the process
     * and lost when it ends, unlike Play Games, which keeps them on its server.
     */
    private static final Map<String, Snapshot> committed = new HashMap<>();
    private static final Map<String, Deque<Snapshot>> conflicting = new HashMap<>();
    /** Every snapshot a conflict was resolved with, for a run to read. */
    public static final List<Snapshot> resolvedWith = new ArrayList<>();
    private static final Set<String> open = new HashSet<>();
    /** While true, the server can't be reached. */
    public static volatile boolean offline;
    private final String player;

    SnapshotsClient(String player) {
        this.player = player;
    }

    /** A version of the player's file written on another device, met by the next open. */
    public static synchronized void addConflictingVersion(String player, String fileName, byte[] data, long lastModified) {
        String key = player + "/" + fileName;
        if (!conflicting.containsKey(key)) {
            conflicting.put(key, new ArrayDeque<Snapshot>());
        }
        conflicting.get(key).add(new Snapshot(fileName, data, new SnapshotMetadata("", lastModified)));
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, -1);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (SnapshotsClient.class) {
            String key = player + "/" + fileName;
            Snapshot current = committed.get(key);
            if (offline) {
                return Tasks.forException(new IOException("Network unreachable"));
            }
            if (current == null && !createIfNotFound) {
                return Tasks.forException(new Exception("No snapshot named " + fileName));
            }
            if (!open.add(key)) {
                return Tasks.forException(new Exception("Snapshot " + fileName + " is already open"));
            }
            if (current == null) {
                current = new Snapshot(fileName, new byte[0], new SnapshotMetadata("", 0));
            }
            Deque<Snapshot> versions = conflicting.get(key);
            // Only this policy settles conflicts here, and every other policy leaves them for the
            // caller to resolve, unlike Play Games, which settles them itself under each policy
            // other than the manual one.
            while (conflictPolicy == RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED && versions != null && !versions.isEmpty()) {
                Snapshot other = versions.poll();
                if (other.getMetadata().getLastModifiedTimestamp() > current.getMetadata().getLastModifiedTimestamp()) {
                    current = other;
                    committed.put(key, other);
                }
            }
            if (versions != null && !versions.isEmpty()) {
                return Tasks.forResult(new DataOrConflict<Snapshot>(null,
                        new SnapshotConflict(key, current.copy(), versions.peek().copy())));
            }
            return Tasks.forResult(new DataOrConflict<>(current.copy(), null));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (SnapshotsClient.class) {
            if (offline) {
                return Tasks.forException(new IOException("Network unreachable"));
            }
            open.remove(player + "/" + snapshot.getFileName());
            SnapshotMetadata metadata = new SnapshotMetadata(change.getDescription(), System.currentTimeMillis());
            committed.put(player + "/" + snapshot.getFileName(),
                    new Snapshot(snapshot.getFileName(), snapshot.getSnapshotContents().readFully(), metadata));
            return Tasks.forResult(metadata);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        synchronized (SnapshotsClient.class) {
            open.remove(player + "/" + snapshot.getFileName());
        }
        return Tasks.forResult(null);
    }

    /** The chosen snapshot becomes the file's version; the file is then opened again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (SnapshotsClient.class) {
            if (offline) {
                return Tasks.forException(new IOException("Network unreachable"));
            }
            open.remove(conflictId);
            conflicting.get(conflictId).poll();
            committed.put(conflictId, snapshot.copy());
            resolvedWith.add(snapshot);
        }
        return open(snapshot.getFileName(), true);
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
