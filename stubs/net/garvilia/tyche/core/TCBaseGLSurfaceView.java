// Stand-in for the tyche engine (not available): the game view. No OpenGL: a plain View whose frame
// loop runs on the main looper and drives the engine's current screen.
package net.garvilia.tyche.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import core.FontCache;
import engine.GameEngine;
import engine.ScreenManager;

public class TCBaseGLSurfaceView extends View {
    /** Milliseconds between frames. */
    public static final long FRAME_MILLIS = 16;
    public GameEngine engine;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean running;
    public boolean preserveContext;
    public long lastFrame;
    public Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long delta = now - lastFrame;
            lastFrame = now;
            engine.frame(delta);
            if (running) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public TCBaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        engine = new GameEngine((Activity) context);
    }

    public GameEngine getEngine() {
        return engine;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        preserveContext = preserve;
    }

    /** Makes the screen the current one. */
    public void attachScreen(FontCache screen) {
        engine.getScreenManager().current = screen;
    }

    public void onResume() {
        if (engine == null || running) {
            return;
        }
        running = true;
        engine.onResume();
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void onPause() {
        running = false;
        handler.removeCallbacks(frame);
        if (engine != null) {
            engine.onPause();
        }
    }

    public void release() {
        onPause();
        engine.release();
        engine = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        engine.resize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ScreenManager screens = engine.getScreenManager();
        if (screens.shown != null && screens.shown == screens.current) {
            screens.current.onTouch(this, event);
        }
        return true;
    }
}
