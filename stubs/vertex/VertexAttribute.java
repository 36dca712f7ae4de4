// Stand-in for the tyche engine (not available): one attribute of a static mesh.
package vertex;

public class VertexAttribute {
    public String code;

    public String getCode() {
        return code;
    }
}
