// Stand-in for the tyche engine (not available): a value going from one number to another.
package animation;

public class ValueTween extends Tween {
    public float from;
    public float to;

    public ValueTween(float from, float to, float seconds) {
        super(1, seconds);
        this.from = from;
        this.to = to;
    }

    public float getValue() {
        return from + (to - from) * fraction();
    }
}
