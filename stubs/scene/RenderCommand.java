// Stand-in for the tyche engine (not available): base of every render command.
package scene;

public class RenderCommand {
    public boolean enabled = true;
    public boolean visible = true;
    public int type;

    public RenderCommand(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled && visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    // other spellings the game calls
    public void setSelected(boolean visible) { setVisible(visible); }
    public boolean isSelected() { return isVisible(); }
    public void setActive(boolean enabled) { setEnabled(enabled); }
}
