// Stand-in for Play Games v1 Snapshot, one saved game (play-services-games, not served here).
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();

    String getUniqueName();
}
