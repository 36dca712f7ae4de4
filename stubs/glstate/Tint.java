// Stand-in for the tyche engine (not available): state parameters for the colour tint mode.
package glstate;

import state.StateParams;

public class Tint extends StateParams {
    public Tint(int flag) {
        super(7, 0, 0, 0, 0, flag);
    }
}
