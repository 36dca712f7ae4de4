// Stand-in for the tyche engine (not available): the named scenes and the render-item factory.
package scene;

import java.util.HashMap;

import command.RenderItemCommand;
import material.Material;
import mesh.SpriteMesh;
import node.RenderNode;
import renderqueue.CommandList;

public class RenderQueue {
    public HashMap<String, CommandList> scenes = new HashMap<String, CommandList>();

    public CommandList getScene(String name) {
        CommandList scene = scenes.get(name);
        if (scene == null) {
            scenes.put(name, scene = new CommandList(name));
        }
        return scene;
    }

    public RenderItemCommand createItem(SpriteMesh mesh, Material material) {
        RenderNode node = new RenderNode();
        setupNode(node, mesh, material);
        RenderItemCommand item = new RenderItemCommand();
        item.setNode(node);
        return item;
    }

    public void setupNode(RenderNode node, SpriteMesh mesh, Material material) {
        node.setMesh(mesh);
        node.setMaterial(material);
    }

    public void refresh() {
    }

    // other spellings the game calls
    public CommandList load(String name) { return getScene(name); }
}
