// Stand-in for the tyche engine (not available): a GL state command; holds its parameters only.
package command;

import scene.RenderCommand;
import state.StateParams;

public class StateCommand extends RenderCommand {
    public StateParams params;

    public StateCommand(StateParams params) {
        super(0);
        this.params = params;
    }

    public StateParams getParams() {
        return params;
    }
}
