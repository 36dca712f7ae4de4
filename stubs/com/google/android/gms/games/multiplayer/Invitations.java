// Stand-in for Play Games v1 Invitations (play-services-games, not served here): the inbox intent
// and the signed-in player's invitation listener, one per application (the client's context).
// No other player exists here: invitations arrive only when a test sends one.
package com.google.android.gms.games.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Map;
import java.util.WeakHashMap;

public class Invitations {
    private final Map<Context, OnInvitationReceivedListener> listeners = new WeakHashMap<>();

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }

    public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        Games.checkConnected(client);
        listeners.put(client.getContext(), listener);
    }

    /** Test hook: another player invites the signed-in player; the listener hears it on the main looper. */
    public synchronized void inviteForTesting(GoogleApiClient client, String invitationId) {
        OnInvitationReceivedListener listener = listeners.get(client.getContext());
        if (listener != null && client.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInvitationReceived(() -> invitationId));
        }
    }
}
