// Stand-in for the tyche engine (not available): a drawable node (mesh, material, transform).
package node;

import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

import material.Material;
import mesh.Renderable;
import mesh.SpriteMesh;

public class RenderNode {
    public static class MaterialSet {
        public List<Material> materials = new ArrayList<Material>();
    }

    public static class Transform {
        public Matrix4 matrix = new Matrix4();
    }

    public MaterialSet materialSet;
    public Transform transform = new Transform();
    public Position position = new Position();
    public Renderable renderable;
    public Material material;
    public boolean visible = true;
    public Object renderData;

    public Material getFrame() {
        return material;
    }

    public MaterialSet getMaterialSet() {
        return materialSet;
    }

    public Position getPosition() {
        return position;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public SpriteMesh getMesh() {
        return (SpriteMesh) renderable;
    }

    /** The node's position is the mesh's position array. */
    public void setMesh(SpriteMesh mesh) {
        renderable = mesh;
        position.coords = mesh.position;
    }

    public Object getRenderData() {
        return renderData;
    }

    public void setRenderData(Object renderData) {
        this.renderData = renderData;
    }
}
