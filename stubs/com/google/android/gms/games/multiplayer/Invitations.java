// Stand-in for Play Games v1 Invitations (play-services-games, not served here): only the inbox
// intent; no invitations ever arrive.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Invitations {

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }
}
