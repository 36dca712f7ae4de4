// Stand-in for the tyche engine (not available): x, y, z of a node (shared with its mesh).
package node;

public class Position {
    public float[] coords = new float[3];
}
