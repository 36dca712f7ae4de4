// Stand-in for the tyche engine (not available): the GL state cache; keeps the enabled capabilities only.
package engine;

import java.util.HashSet;

public class GLState {
    public static class StateCache {
        public HashSet<Integer> enabled = new HashSet<Integer>();

        public void enable(int capability) {
            enabled.add(capability);
        }
    }

    public StateCache stateCache = new StateCache();

    public void resetState() {
        stateCache.enabled.clear();
    }

    public StateCache getStateCache() {
        return stateCache;
    }
}
