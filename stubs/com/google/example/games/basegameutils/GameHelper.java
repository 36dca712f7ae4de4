// Stand-in for BaseGameUtils' GameHelper (the Play Games v1 sign-in helper, never published as a
// library) over a local GoogleApiClient. Sign-in state is kept in memory. Play Games is not on this
// device: a user-initiated sign-in fails unless a test has said the account is available, and
// a silent connect on start succeeds only for a player who signed in earlier in this application
// (process) and has not signed out. Tests that set the account hook reset it afterwards.
// Connection outcomes reach the listener on the main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_SNAPSHOT = 8;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static boolean accountAvailable;
    /** The application in which the player signed in through the sign-in flow, until sign-out. */
    private static Context authorizedApp;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ApiClient client;
    /**
     * Stored but never read here. No API is chosen by these flags, unlike the real helper, which
     * builds its client with the APIs they select.
     */
    private final int clients;
    private Activity activity;
    private GameHelperListener listener;
    private boolean debugLog;
    private boolean connectOnStart = true;

    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
        this.clients = clients;
        client = new ApiClient(activity.getApplicationContext());
        client.registerConnectionCallbacks(this);
        client.registerConnectionFailedListener(this);
    }

    /** Test hook: whether a Play Games account can sign in on this device. */
    public static void setAccountAvailableForTesting(boolean available) {
        accountAvailable = available;
        if (!available) {
            authorizedApp = null;
        }
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void beginUserInitiatedSignIn() {
        if (client.isConnected()) {
            handler.post(this::notifySucceeded);
            return;
        }
        if (accountAvailable) {
            authorizedApp = client.getContext();
        }
        client.connect();
    }

    public void signOut() {
        authorizedApp = null;
        client.disconnect();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (connectOnStart) {
            client.connect();
        } else {
            handler.post(this::notifyFailed);
        }
    }

    public void onStop() {
        client.disconnect();
    }

    /** No resolution activity is ever started by this stand-in, so there is nothing to handle. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("onActivityResult " + requestCode + " " + responseCode);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        notifySucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        client.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        notifyFailed();
    }

    private void notifySucceeded() {
        log("sign-in succeeded");
        if (listener != null) {
            listener.onSignInSucceeded();
        }
    }

    private void notifyFailed() {
        log("sign-in failed");
        if (listener != null) {
            listener.onSignInFailed();
        }
    }

    private void log(String message) {
        if (debugLog) {
            Log.d("GameHelper", message);
        }
    }

    /** The local client: connected while the signed-in player's session is open. */
    static final class ApiClient extends GoogleApiClient {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final Context app;
        private boolean connected;

        ApiClient(Context app) {
            this.app = app;
        }

        @Override
        public Context getContext() {
            return app;
        }

        @Override
        public void connect() {
            if (connected) {
                return;
            }
            if (authorizedApp == app) {
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    handler.post(() -> c.onConnected(null));
                }
            } else {
                ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    handler.post(() -> l.onConnectionFailed(result));
                }
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public ConnectionResult blockingConnect() {
            connect();
            return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            // The timeout is ignored, since connect never waits here.
            return blockingConnect();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            // Unlike the library, which reconnects after clearing the default account, this only
            // forgets the sign-in and disconnects; no reconnect follows.
            authorizedApp = null;
            disconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "connected=" + connected);
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            if (!callbacks.contains(c)) {
                callbacks.add(c);
            }
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener l) {
            if (!failedListeners.contains(l)) {
                failedListeners.add(l);
            }
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.remove(c);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.remove(l);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
            return callbacks.contains(c);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
            return failedListeners.contains(l);
        }

        /**
         * Does nothing here. The library's method stops the given activity from managing the
         * client, but this client is never auto-managed.
         */
        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false here, because connect settles at once. The library's client reports
            // that it is connecting until its callbacks arrive.
            return false;
        }
    }
}
