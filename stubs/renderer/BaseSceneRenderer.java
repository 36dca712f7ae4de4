// Stand-in for the tyche engine (not available): a screen's renderer, a list of command-list renderers.
package renderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import engine.GameEngine;
import renderqueue.CommandBatch;

public class BaseSceneRenderer {
    public List<BaseRenderer> renderers = new ArrayList<BaseRenderer>();

    public boolean renderBatch(GL10 gl, GameEngine engine, CommandBatch commandBatch) {
        for (int i = 0; i < commandBatch.getListCount(); ++i) {
            for (BaseRenderer renderer : renderers) {
                renderer.render(gl, engine, commandBatch.getList(i));
            }
        }
        return true;
    }
}
