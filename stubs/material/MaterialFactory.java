// Stand-in for the tyche engine (not available): builds materials.
package material;

import assets.MaterialSpec;
import shader.MenuStage;

public class MaterialFactory {
    public Material createMaterial(String name, MenuStage shader, MaterialSpec spec) {
        Material material = new Material(name, shader);
        material.spec.layers.add(spec);
        return material;
    }

    public Material createMasked(String name, MenuStage shader, MaterialSpec spec, MaterialSpec mask) {
        Material material = createMaterial(name, shader, spec);
        material.spec.layers.add(mask);
        return material;
    }

    // other spellings the game calls
    public Material create(String name, MenuStage shader, MaterialSpec spec) { return createMaterial(name, shader, spec); }
}
