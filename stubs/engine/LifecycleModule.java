// Stand-in for the tyche engine (not available): base of a module that follows the activity's life cycle.
package engine;

import android.content.Context;

public abstract class LifecycleModule {
    public Context context;
    public GameEngine engine;

    public LifecycleModule(Context context, GameEngine engine) {
        this.context = context;
        this.engine = engine;
    }

    public abstract void onMessage(ModuleEvent event);

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
    }
}
