// Stand-in for Play Games v1 OnInvitationReceivedListener (play-services-games, not served here).
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
