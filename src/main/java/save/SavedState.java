/*
 * A mutable map from saved-value keys to integers, shared by reference with whoever fills or
 * merges it.
 */
package save;

import java.util.HashMap;
import java.util.Map;

/**
 * Achievement progress merged from other devices or the cloud: the preference-style keys and
 * their values, read by BaseAchievement.restoreFromMap.
 */
public class SavedState {
    private final Map<String, Integer> values = new HashMap<>();

    public Map<String, Integer> getValues() {
        // The live map, not a copy: callers put and merge into it in place.
        return values;
    }
}
