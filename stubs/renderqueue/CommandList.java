// Stand-in for the tyche engine (not available): an ordered list of render commands (a scene).
package renderqueue;

import java.util.ArrayList;
import java.util.List;

import command.ButtonGroup;
import command.CardTable;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import scene.RenderCommand;
import view.GameViewport;

public class CommandList {
    public String name;
    public ArrayList<RenderCommand> commands = new ArrayList<RenderCommand>();

    public CommandList(String name) {
        this.name = name;
    }

    public void add(RenderCommand command) {
        commands.add(command);
    }

    public void clear() {
        commands.clear();
    }

    public int getCount() {
        return commands.size();
    }

    public RenderCommand getCommand(int index) {
        return commands.get(index);
    }

    /**
     * The texts that would be drawn: walked like the renderer does (enabled and visible commands,
     * group children, the camera set by the last camera command), keeping the text elements whose
     * node is visible and whose position lies inside that camera's view.
     */
    public List<String> getVisibleTexts() {
        List<String> texts = new ArrayList<String>();
        GameViewport[] camera = new GameViewport[1];
        for (RenderCommand command : commands) {
            collect(command, camera, texts);
        }
        return texts;
    }

    private static void collect(RenderCommand command, GameViewport[] camera, List<String> texts) {
        if (!command.isEnabled()) {
            return;
        }
        if (command instanceof CardTable) {
            camera[0] = ((CardTable) command).getCamera();
        }
        if (command instanceof TCUIBaseText) {
            TCUIBaseText text = (TCUIBaseText) command;
            if (text.getNode().isVisible() && camera[0] != null
                    && camera[0].contains(text.worldLeft(), text.worldTop())) {
                texts.add(text.getText());
            }
        }
        if (command instanceof ButtonGroup) {
            for (RenderCommand child : ((ButtonGroup) command).children) {
                collect(child, camera, texts);
            }
        }
    }
}
