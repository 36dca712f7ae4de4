// Stand-in for the tyche engine (not available): one texture slot of a material.
package assets;

public class MaterialSpec {
    public Texture texture;
    public int unit;

    public MaterialSpec(Texture texture, int unit) {
        this.texture = texture;
        this.unit = unit;
    }
}
