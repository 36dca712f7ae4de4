// Stand-in for the tyche engine (not available): an indexed mesh; holds its parts only.
package mesh;

import java.util.ArrayList;
import java.util.List;

import geometry.MeshPart;

public class IndexedMesh extends Renderable {
    public VertexBuffer buffer = new VertexBuffer();
    public List<MeshPart> parts = new ArrayList<MeshPart>();

    public IndexedMesh() {
        super(3);
    }

    public VertexBuffer getBuffer() {
        return buffer;
    }

    public int getPartCount() {
        return parts.size();
    }

    public MeshPart getPart(int index) {
        return parts.get(index);
    }
}
