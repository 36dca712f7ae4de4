// Stand-in for the tyche engine (not available): a texture handle, named by its asset path (no pixels are loaded).
package assets;

public class Texture {
    public String name;
    public String path;
    public int drawableId;

    public Texture(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
