// Stand-in for Play Games saved games (a game server): a saved game's description and time.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String description;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String description, long lastModifiedTimestamp) {
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
