// Stand-in for Play Games v1 SnapshotContents, a saved game's bytes (play-services-games, not served here).
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
    /**
     * Declares no IOException here, unlike the library's readFully, which does.
     */
    byte[] readFully();

    boolean writeBytes(byte[] content);
}
