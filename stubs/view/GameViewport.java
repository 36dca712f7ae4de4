// Stand-in for the tyche engine (not available): a camera over the world; no GL matrices are computed.
package view;

import com.badlogic.gdx.math.Vector3;

public class GameViewport {
    public Vector3 position = new Vector3();
    public float farPlane = 100.0f;
    public float width;
    public float height;
    public boolean active = true;
    public float[] mvpMatrix = new float[16];

    public GameViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPerspective(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void apply(boolean full) {
    }

    public void update() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** True when the world point lies inside the view. */
    public boolean contains(float x, float y) {
        return x >= position.x - width / 2 && x <= position.x + width / 2
                && y >= position.y - height / 2 && y <= position.y + height / 2;
    }

    // other spellings the game calls
    /** The far plane under the menu's names; the stand-in computes no matrices, so it is only kept. */
    public float far = 100.0f;
    public float distance = 100.0f;
    public void setSize(float width, float height) { setPerspective(width, height); }
    public void setViewportSize(float width, float height) { setPerspective(width, height); }
    public void update(boolean full) { apply(full); }
}
