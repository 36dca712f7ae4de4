// Stand-in for Play Games v1 SnapshotMetadataChange (play-services-games, not served here): no
// metadata (description, cover, played time) is kept, so only the empty change exists.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
