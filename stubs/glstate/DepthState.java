// Stand-in for the tyche engine (not available): state parameters for the depth test on (1) or off (0).
package glstate;

import state.StateParams;

public class DepthState extends StateParams {
    public DepthState(int flag) {
        super(1, 0, 0, 0, 0, flag);
    }
}
