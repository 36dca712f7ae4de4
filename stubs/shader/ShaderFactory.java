// Stand-in for the tyche engine (not available): builds shader programs (not compiled: no OpenGL).
package shader;

public class ShaderFactory {
    public MenuStage create(String name, String vertexSource, String fragmentSource) {
        return new MenuStage(name, vertexSource, fragmentSource);
    }
}
