// Stand-in for the tyche engine (not available): a shader with its texture slots.
package material;

import shader.MenuStage;
import texture.TextureInfo;

public class Material {
    public String name;
    public MenuStage stage;
    public TextureInfo spec = new TextureInfo();

    public Material(String name, MenuStage stage) {
        this.name = name;
        this.stage = stage;
    }

    // other spellings the game calls
    public TextureInfo data = spec;
}
