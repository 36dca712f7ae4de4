// Stand-in for the tyche engine (not available): the layer manager; nothing to refresh without OpenGL.
package core;

public class LayerManager {
    public void refresh() {
    }
}
