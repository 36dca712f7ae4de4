// Stand-in for the tyche engine (not available): one timed step of a motion queue.
package animation;

public class Tween {
    public int kind;
    public int channel;
    public float duration;
    public float elapsed;
    public boolean started;

    public Tween(int kind, float duration) {
        this.kind = kind;
        this.duration = duration;
    }

    public int getKind() {
        return kind;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDone() {
        return started && elapsed >= duration;
    }

    public void advance(float seconds) {
        started = true;
        elapsed = Math.min(duration, elapsed + seconds);
    }

    public float fraction() {
        return duration <= 0 ? 1 : elapsed / duration;
    }
}
