/*
 * The base of a screen's state machine. Each node holds an ordered list of successors and a
 * finished flag. The base behaviour consumes no touches, returns true from update and moves to its
 * first child; subclasses override these.
 */
package state;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A node of a screen's state machine. The screen runs the current node's update each frame and,
 * once it is finished, moves to getNext() and resets that node.
 */
public abstract class GameState {
    public ArrayList<GameState> children = new ArrayList<>();
    private boolean finished = false;

    public void addChild(GameState child) {
        children.add(child);
    }

    public GameState getNext() {
        // The first child added is the successor; with no children it returns null.
        return children.isEmpty() ? null : children.get(0);
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        return false;
    }

    public void reset() {
        // Clears the finished flag so the node can run again.
        setFinished(false);
    }

    /**
     * The base node does nothing per frame and always returns true.
     */
    public boolean update(float seconds) {
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Whoever sets this flag triggers the move to getNext() on the next frame check.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
