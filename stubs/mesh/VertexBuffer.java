// Stand-in for the tyche engine (not available): a vertex buffer; holds its format only.
package mesh;

import java.util.ArrayList;
import java.util.List;

import layout.VertexElement;

public class VertexBuffer {
    public static class Format {
        public List<VertexElement> elements = new ArrayList<VertexElement>();
        public int stride;

        public int getElementCount() {
            return elements.size();
        }

        public VertexElement getElement(int index) {
            return elements.get(index);
        }

        public int getStride() {
            return stride;
        }
    }

    public Format format = new Format();

    public Format getFormat() {
        return format;
    }
}
