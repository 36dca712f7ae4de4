/*
 * Base for modules: keeps the engine reference and requires an availability check.
 */
package bluetooth;

import engine.GameEngine;

public abstract class ModuleBase {
	public GameEngine app;
	
	public ModuleBase(GameEngine app) {
		this.app = app;
	}
	
	abstract public boolean isAvailable();
}
