// Stand-in for the tyche engine (not available): the GL mesh drawer; draws nothing (no OpenGL here).
package mesh;

import layout.VertexElement;
import vertex.VertexAttribute;

public class MeshDrawer {
    public void setAttribute(VertexAttribute attribute, int location) {
    }

    public void disableAttribute(int location) {
    }

    public void drawMesh(StaticMesh mesh) {
    }

    public void bindVertexBuffer(VertexBuffer buffer) {
    }

    public void bindIndexBuffer(VertexBuffer buffer) {
    }

    public void setVertexPointer(VertexElement element, int location, int stride) {
    }

    public void drawElements(int[] range) {
    }

    public void unbindBuffers() {
    }

    public void drawBuffer(VertexBuffer buffer) {
    }

    public void refresh() {
    }
}
