// Stand-in for Play Games v1 Snapshots, the saved games (play-services-games, not served here):
// each player's saved games live in memory per application (the client's context), by file name.
// What one device commits is what the next open reads, on any device of the same player.
package com.google.android.gms.games.snapshot;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Snapshots {

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    private final Map<Context, Map<String, byte[]>> players = new WeakHashMap<>();

    private Map<String, byte[]> files(GoogleApiClient client) {
        return players.computeIfAbsent(client.getContext(), k -> new HashMap<>());
    }

    /** Test hook: the saved game as another device of the same player committed it. */
    public synchronized void commitForTesting(GoogleApiClient client, String fileName, byte[] data) {
        files(client).put(fileName, data.clone());
    }

    /** Opens the saved game, an empty one when the player has none yet. */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        // createIfNotFound is ignored: a missing file opens as empty bytes even when it is false,
        // where the library answers with a snapshot-not-found status.
        Games.checkConnected(client);
        final byte[] data;
        synchronized (this) {
            data = files(client).getOrDefault(fileName, new byte[0]).clone();
        }
        final Snapshot snapshot = new Snapshot() {
            byte[] contents = data;

            @Override
            public SnapshotContents getSnapshotContents() {
                return new SnapshotContents() {
                    @Override
                    public byte[] readFully() {
                        return contents.clone();
                    }

                    @Override
                    public boolean writeBytes(byte[] content) {
                        contents = content.clone();
                        return true;
                    }
                };
            }

            @Override
            public String getUniqueName() {
                return fileName;
            }
        };
        final Status status = new Status(GamesStatusCodes.STATUS_OK);
        return PendingResults.immediatePendingResult(new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }
        });
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
                                                              SnapshotMetadataChange metadataChange) {
        // metadataChange is ignored and the commit always reports STATUS_OK. The snapshot also
        // stays readable and writable afterwards, whereas the library invalidates a snapshot and
        // its contents once they are committed.
        Games.checkConnected(client);
        synchronized (this) {
            files(client).put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
        }
        final Status status = new Status(GamesStatusCodes.STATUS_OK);
        return PendingResults.immediatePendingResult(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
