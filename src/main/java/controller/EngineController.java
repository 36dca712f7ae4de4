/*
 * Passes one GameEngine to the screens; the field is final, so a controller never switches
 * engines.
 */
package controller;

import engine.GameEngine;

/** Holds the activity's engine for the screens it is handed to (BaseScreen.setController). */
public class EngineController {

    public final GameEngine engine;

    public EngineController(GameEngine engine) {
        this.engine = engine;
    }
}
