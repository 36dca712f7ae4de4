// Stand-in for the tyche engine (not available): state parameters for the face culling on (1) or off (0).
package glstate;

import state.StateParams;

public class CullState extends StateParams {
    public CullState(int flag) {
        super(6, 0, 0, 0, 0, flag);
    }
}
