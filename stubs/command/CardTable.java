// Stand-in for the tyche engine (not available): the "use this camera" command.
package command;

import scene.RenderCommand;
import view.GameViewport;

public class CardTable extends RenderCommand {
    public GameViewport camera;

    public CardTable(GameViewport camera) {
        super(2);
        this.camera = camera;
    }

    public GameViewport getCamera() {
        return camera;
    }

    public void setCamera(GameViewport camera) {
        this.camera = camera;
    }
}
