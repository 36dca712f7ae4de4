// Stand-in for the tyche engine (not available): the application base; holds the running engine.
package net.garvilia.tyche.core;

import android.app.Application;

import engine.GameEngine;

public class TCBaseApplication extends Application {
    public GameEngine engine;

    public void setEngine(GameEngine engine) {
        this.engine = engine;
    }
}
