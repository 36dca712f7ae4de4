// Stand-in for Play Games v1 Invitation (play-services-games, not served here): only its id.
package com.google.android.gms.games.multiplayer;

public interface Invitation {
    String getInvitationId();
}
