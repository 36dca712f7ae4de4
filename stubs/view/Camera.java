// Stand-in for the tyche engine (not available): pans a viewport between menu panels.
package view;

import com.badlogic.gdx.math.Vector2;

import command.CardTable;

public class Camera extends CardTable {
    /** Seconds a pan takes. */
    public static final float PAN_TIME = 0.5f;
    public Vector2 start = new Vector2();
    public Vector2 target = new Vector2();
    public float elapsed = -1;

    public Camera(GameViewport camera) {
        super(camera);
    }

    public void moveTo(Vector2 target) {
        start.set(camera.position.x, camera.position.y);
        this.target.set(target);
        elapsed = 0;
    }

    public boolean isMoving() {
        return elapsed >= 0;
    }

    public void update(float seconds) {
        if (elapsed < 0) {
            return;
        }
        elapsed = Math.min(PAN_TIME, elapsed + seconds);
        float t = elapsed / PAN_TIME;
        camera.position.x = start.x + (target.x - start.x) * t;
        camera.position.y = start.y + (target.y - start.y) * t;
        if (elapsed >= PAN_TIME) {
            elapsed = -1;
        }
    }

    // other spellings the game calls
    public void open(Vector2 target) { moveTo(target); }
    public boolean isOpen() { return isMoving(); }
    public boolean isAnimating() { return isMoving(); }
}
