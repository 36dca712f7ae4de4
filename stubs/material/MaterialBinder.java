// Stand-in for the tyche engine (not available): binds a material for drawing; nothing to bind without OpenGL.
package material;

public class MaterialBinder {
    public void bind(Material material) {
    }
}
