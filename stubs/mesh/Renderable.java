// Stand-in for the tyche engine (not available): something a node can draw.
package mesh;

public class Renderable {
    public int type;
    public float[] offset = new float[3];
    public float[] textureOffset = new float[2];
    public float[] localMatrix = new float[16];

    public Renderable(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
