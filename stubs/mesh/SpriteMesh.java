// Stand-in for the tyche engine (not available): a textured quad; keeps its position and size.
package mesh;

import com.badlogic.gdx.math.Vector2;

public class SpriteMesh extends Renderable {
    public float[] position = new float[3];
    public Vector2 half = new Vector2();
    public Vector2 uvScale = new Vector2(1, 1);
    public String format = "VT";
    public VertexBuffer buffer = new VertexBuffer();

    public SpriteMesh() {
        super(2);
    }

    public SpriteMesh copy() {
        SpriteMesh copy = new SpriteMesh();
        copy.position = position.clone();
        copy.half.set(half);
        copy.uvScale.set(uvScale);
        copy.format = format;
        return copy;
    }

    public VertexBuffer getBuffer() {
        return buffer;
    }
}
