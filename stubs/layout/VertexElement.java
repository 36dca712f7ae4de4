// Stand-in for the tyche engine (not available): one element of a vertex format.
package layout;

public class VertexElement {
    public int usage;
}
