// Stand-in for the tyche engine (not available): draws one node; keeps its motion queue.
package command;

import animation.Motion;
import material.Material;
import node.RenderNode;
import scene.RenderCommand;

public class RenderItemCommand extends RenderCommand {
    public RenderNode node;
    public Motion motion = new Motion();

    public RenderItemCommand() {
        super(1);
    }

    public RenderNode getNode() {
        return node;
    }

    public void setNode(RenderNode node) {
        this.node = node;
        if (node != null) {
            motion.position = node.position;
        }
    }

    public Motion getMotion() {
        return motion;
    }

    public Material getMaterial() {
        return node == null ? null : node.getMaterial();
    }
}
