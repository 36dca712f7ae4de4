// Stand-in for the tyche engine (not available): a move between two points.
package animation;

import com.badlogic.gdx.math.Vector2;

public class MoveTween extends Tween {
    public Vector2 from;
    public Vector2 to;

    public MoveTween(Vector2 from, Vector2 to, float seconds) {
        super(2, seconds);
        this.from = from;
        this.to = to;
    }

    public void setStart(Vector2 from) {
        this.from = from;
    }

    public Vector2 getCurrent() {
        float f = fraction();
        return new Vector2(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f);
    }
}
