/*
 * Holds an engine reference until detach clears it; onStop does nothing.
 */
package bluetooth;

import engine.GameEngine;

public class ReleasableHolder {
	public GameEngine app;
	
	public ReleasableHolder(GameEngine app) {
		this.app = app;
	}
	
	public void detach() {
		app = null;
	}
	
	public void onStop() {
	}
}
