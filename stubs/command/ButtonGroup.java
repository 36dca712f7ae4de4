// Stand-in for the tyche engine (not available): a group of render commands.
package command;

import java.util.ArrayList;

import scene.RenderCommand;

public class ButtonGroup extends RenderCommand {
    public ArrayList<RenderCommand> children = new ArrayList<RenderCommand>();

    public ButtonGroup() {
        super(3);
    }

    public void addChild(RenderCommand command) {
        children.add(command);
    }

    public RenderCommand getItem(int index) {
        return children.get(index);
    }

    public int size() {
        return children.size();
    }

    // other spellings the game calls
}
