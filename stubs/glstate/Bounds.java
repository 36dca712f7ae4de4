// Stand-in for the tyche engine (not available): state parameters for the clip rectangle in world units, on (1) or off (0).
package glstate;

import state.StateParams;

public class Bounds extends StateParams {
    public Bounds(float x, float y, float width, float height, int flag) {
        super(4, x, y, width, height, flag);
    }
}
