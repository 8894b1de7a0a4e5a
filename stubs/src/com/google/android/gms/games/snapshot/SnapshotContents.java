// Stand-in for Play Games saved games (a game server): a saved game's bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public byte[] readFully() {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
