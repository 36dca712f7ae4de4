// Stand-in for Play Games v1 GamesStatusCodes (play-services-games, not served here).
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }
}
