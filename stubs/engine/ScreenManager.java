// Stand-in for the tyche engine (not available): keeps the screens by name and runs the current one.
package engine;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.HashSet;

import core.FontCache;

public class ScreenManager {
    public GameEngine engine;
    public HashMap<String, FontCache> screens = new HashMap<String, FontCache>();
    public FontCache current;
    /** The screen that has been entered and gets frames, touches and keys. */
    public FontCache shown;
    public HashSet<FontCache> entered = new HashSet<FontCache>();
    public HashSet<FontCache> built = new HashSet<FontCache>();

    public ScreenManager(GameEngine engine) {
        this.engine = engine;
    }

    public void addScreen(String name, FontCache screen) {
        screens.put(name, screen);
    }

    public void setScreen(String name) {
        current = screens.get(name);
    }

    public FontCache getCurrentScreen() {
        return current;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return shown != null && shown == current && current.onKeyDown(keyCode, event);
    }

    /**
     * One frame: enters the current screen if it is not the shown one (onEnter the first time,
     * onRestart later, then the size hook and, until it succeeds, the one-time build), runs its
     * frame hook, then lets it name the next screen.
     */
    public void frame(float deltaMillis) {
        if (current == null || engine.width == 0) {
            return;
        }
        if (current != shown) {
            shown = current;
            if (entered.add(current)) {
                current.onEnter(engine);
            } else {
                current.onRestart();
            }
            current.canHandle(engine.width, engine.height);
        }
        if (!built.contains(current)) {
            if (!current.isReady()) {
                return;
            }
            built.add(current);
        }
        current.frameDelta = deltaMillis;
        current.onDrawFrame(null);
        FontCache next = current.resolveNextScene(screens);
        if (next != null) {
            current = next;
        }
    }

    public void resize(int width, int height) {
        if (shown != null) {
            shown.canHandle(width, height);
        }
    }
}
