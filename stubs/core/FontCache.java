// Stand-in for the tyche engine (not available): the engine's base screen, driven by the screen manager.
package core;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import controller.EngineController;
import engine.GameEngine;
import renderer.BaseSceneRenderer;
import renderqueue.CommandList;
import state.GameRecord;
import state.GameState;

public class FontCache {
    /** Touch state of the screen. */
    public static class InputHandler {
        public void reset() {
        }
    }

    public GameEngine engine;
    public BaseSceneRenderer renderer;
    public CommandList scene;
    public GameRecord record;
    public GameState state;
    public GameState startState;
    public EngineController controller;
    public InputHandler inputHandler = new InputHandler();
    public boolean active;
    public boolean paused;
    /** Milliseconds since the previous frame. */
    public float frameDelta;
    public boolean ready;
    public boolean needsRefresh;
    public boolean sceneBuilt;

    /** First entry: the screen sets its renderer, then calls this. */
    public boolean onEnter(GameEngine engine) {
        this.engine = engine;
        return true;
    }

    /** The one-time scene build, run after onEnter and the size hook until it returns true. */
    public boolean isReady() {
        return true;
    }

    /** Re-entry of a screen met before. */
    public void onRestart() {
    }

    public boolean canHandle(int width, int height) {
        return true;
    }

    public void onGameLoop() {
    }

    public boolean isActive() {
        return engine != null && engine.getScreenManager().getCurrentScreen() == this;
    }

    public boolean onDrawFrame(GL10 gl) {
        onGameLoop();
        return true;
    }

    public void tick() {
        frameDelta = engine.frameDelta;
    }

    public FontCache resolveNextScene(HashMap<String, FontCache> screens) {
        return null;
    }

    public void applySettings(GameRecord record) {
        this.record = record;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public void setController(EngineController controller) {
        this.controller = controller;
    }

    /** Answers to the Bluetooth enable request (confirmed / cancelled). */
    public void onRoundEnd() {
    }

    public void onGameEnd() {
    }

    /** Answers to the discoverable request (granted for some seconds / refused). */
    public void onProgress(int seconds) {
    }

    public void onStart() {
    }
}
