// Stand-in for the tyche engine (not available): the base UI element, a rectangle in menu units.
package ui;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

import command.ButtonGroup;
import command.RenderItemCommand;
import node.RenderNode;
import scene.RenderCommand;
import widgets.WidgetManager;

/**
 * pos is the top-left corner and size the extent, in menu units (y grows down from the top); the
 * widget manager's viewport maps them to world units. The element's one child item carries its
 * node.
 */
public class CardSlot extends ButtonGroup {
    public String name;
    public Vector2 pos;
    public Vector2 size;

    public CardSlot(String name, Vector2 pos, Vector2 size) {
        this.name = name;
        this.pos = new Vector2(pos);
        this.size = new Vector2(size);
        RenderItemCommand item = new RenderItemCommand();
        item.setNode(new RenderNode());
        addChild(item);
    }

    public List<? extends RenderCommand> getChildren() {
        return children;
    }

    public RenderNode getNode() {
        return ((RenderItemCommand) children.get(0)).getNode();
    }

    public float worldLeft() {
        return pos.x / WidgetManager.unitsPerWorldX;
    }

    public float worldTop() {
        return WidgetManager.worldHeight - pos.y / WidgetManager.unitsPerWorldY;
    }

    public float worldBottom() {
        return WidgetManager.worldHeight - (pos.y + size.y) / WidgetManager.unitsPerWorldY;
    }

    /** Hit test in world units (y up); a disabled element is never hit. */
    public boolean isHit(int pointer, int x, int y) {
        return enabled && x >= worldLeft() && x <= worldLeft() + size.x / WidgetManager.unitsPerWorldX
                && y >= worldBottom() && y <= worldTop();
    }

    /** The point relative to the element's bottom-left corner in world units, or (-1, -1) on a miss. */
    public Vector2 toLocal(int x, int y) {
        if (!isHit(0, x, y)) {
            return new Vector2(-1, -1);
        }
        return new Vector2(x - worldLeft(), y - worldBottom());
    }

    // other spellings the game calls
    public boolean hitTest(int pointer, int x, int y) { return isHit(pointer, x, y); }
}
