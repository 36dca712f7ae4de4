// Stand-in for the tyche engine (not available): a static mesh; holds its attributes only.
package mesh;

import java.util.ArrayList;
import java.util.List;

import vertex.VertexAttribute;

public class StaticMesh extends Renderable {
    public List<VertexAttribute> attributes = new ArrayList<VertexAttribute>();

    public StaticMesh() {
        super(1);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public VertexAttribute getAttribute(int index) {
        return attributes.get(index);
    }
}
