// Stand-in for the tyche engine (not available): the motion queue of a render item.
package animation;

import java.util.ArrayDeque;

import node.Position;

public class Motion {
    public ArrayDeque<Tween> queue = new ArrayDeque<Tween>();
    public Position position = new Position();

    public void queueValue(ValueTween tween, int channel) {
        tween.channel = channel;
        queue.add(tween);
    }

    public void queueMove(MoveTween tween) {
        queue.add(tween);
    }

    /** Advances only the tween at the head of the queue. */
    public void update(float seconds) {
        Tween head = queue.peek();
        if (head != null) {
            head.advance(seconds);
        }
    }

    public boolean isAnimating() {
        return !queue.isEmpty();
    }

    public ArrayDeque<Tween> getQueue() {
        return queue;
    }

    public Position getPosition() {
        return position;
    }
}
