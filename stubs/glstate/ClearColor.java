// Stand-in for the tyche engine (not available): state parameters for the clear colour.
package glstate;

import state.StateParams;

public class ClearColor extends StateParams {
    public ClearColor(float r, float g, float b, float a) {
        super(0, r, g, b, a, 0);
    }
}
