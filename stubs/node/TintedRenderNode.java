// Stand-in for the tyche engine (not available): a node drawn with a colour tint.
package node;

import com.badlogic.gdx.math.Vector3;

public class TintedRenderNode extends RenderNode {
    public Vector3 tint = new Vector3(1, 1, 1);

    public Vector3 getTint() {
        return tint;
    }
}
