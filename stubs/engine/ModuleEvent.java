// Stand-in for the tyche engine (not available): an event sent to a module.
package engine;

public class ModuleEvent {
    public int what;
    public Object data;

    public ModuleEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}
