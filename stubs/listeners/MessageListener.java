// Stand-in for the tyche engine (not available): the link to the host app that carries a screen's messages.
package listeners;

public interface MessageListener {
    void onMessage(String message);

    void pause();

    void resume();
}
