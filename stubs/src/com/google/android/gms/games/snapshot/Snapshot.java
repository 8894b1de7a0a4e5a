// Stand-in for Play Games saved games (a game server): one open saved game.
package com.google.android.gms.games.snapshot;

/**
 * Built directly here, though Play Games' Snapshot is an interface.
 */
public class Snapshot {
    private final String fileName;
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    public Snapshot(String fileName, byte[] data, SnapshotMetadata metadata) {
        this.fileName = fileName;
        this.contents = new SnapshotContents(data);
        this.metadata = metadata;
    }

    public String getFileName() {
        return fileName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public Snapshot copy() {
        return new Snapshot(fileName, contents.readFully(), metadata);
    }
}
