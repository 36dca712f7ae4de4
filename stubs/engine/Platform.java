// Stand-in for the tyche engine (not available): hands activity results to the current screen.
package engine;

import core.FontCache;

public class Platform {
    /** Results of the Bluetooth enable (confirmed/cancelled) and discoverable (result/none) requests. */
    public class ResultHandler {
        public void onConfirmed() {
            FontCache screen = engine.getScreenManager().getCurrentScreen();
            if (screen != null) {
                screen.onRoundEnd();
            }
        }

        public void onCancelled() {
            FontCache screen = engine.getScreenManager().getCurrentScreen();
            if (screen != null) {
                screen.onGameEnd();
            }
        }

        public void onResult(int seconds) {
            FontCache screen = engine.getScreenManager().getCurrentScreen();
            if (screen != null) {
                screen.onProgress(seconds);
            }
        }

        public void onNoResult() {
            FontCache screen = engine.getScreenManager().getCurrentScreen();
            if (screen != null) {
                screen.onStart();
            }
        }
    }

    public GameEngine engine;
    public ResultHandler resultHandler = new ResultHandler();

    public Platform(GameEngine engine) {
        this.engine = engine;
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }
}
