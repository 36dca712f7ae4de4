// Stand-in for the Kolyshare host app (not available): the MessageListener it hands a game's screens.
// What a screen sends goes to the game the host joined it with, and arrives there at the current
// screen's onTitle. pause/resume tell the host the game has shown or closed its Kolyshare prompt.
package listeners;

import app.account.BaseScreen;
import engine.GameEngine;

public class HostLink implements MessageListener {
    public final GameEngine engine;
    public HostLink peer;
    public boolean paused;

    public HostLink(GameEngine engine) {
        this.engine = engine;
    }

    /** The host joins two games: each one's messages reach the other. */
    public static void join(HostLink a, HostLink b) {
        a.peer = b;
        b.peer = a;
    }

    @Override
    public void onMessage(String message) {
        if (peer != null) {
            peer.deliver(message);
        }
    }

    public void deliver(String message) {
        ((BaseScreen) engine.getScreenManager().getCurrentScreen()).onTitle(message);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }
}
