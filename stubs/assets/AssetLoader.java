// Stand-in for the tyche engine (not available): the texture loader; textures hold their path only.
package assets;

public class AssetLoader {
    public Texture loadPng(String path) {
        return new Texture(path, path);
    }

    public Texture loadEtc(String path) {
        return new Texture(path, path);
    }

    public Texture loadPngNamed(String name, String path) {
        return new Texture(name, path);
    }

    public Texture loadEtcNamed(String name, String path) {
        return new Texture(name, path);
    }

    public Texture loadDrawable(String name, int drawableId) {
        Texture texture = new Texture(name, null);
        texture.drawableId = drawableId;
        return texture;
    }

    /** Points the texture at another file; false when there is no texture. */
    public boolean replacePng(Texture texture, String path) {
        if (texture == null) {
            return false;
        }
        texture.path = path;
        return true;
    }

    public boolean replaceEtc(Texture texture, String path) {
        return replacePng(texture, path);
    }

    public void refresh() {
    }

    // other spellings the game calls
    public Texture getTexture(String path) { return loadPng(path); }
    public Texture load(String path) { return loadPng(path); }
    public Texture loadTexture(String name, int drawableId) { return loadDrawable(name, drawableId); }
    public Texture loadTexture(String name, String path) { return loadPngNamed(name, path); }
    public boolean load(Texture texture, String path) { return replacePng(texture, path); }
}
