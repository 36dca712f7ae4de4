// Stand-in for the tyche engine (not available): renders one command list.
package renderer;

import javax.microedition.khronos.opengles.GL10;

import engine.GameEngine;
import renderqueue.CommandList;

public abstract class BaseRenderer {
    public abstract boolean render(GL10 gl, GameEngine engine, CommandList commandList);
}
