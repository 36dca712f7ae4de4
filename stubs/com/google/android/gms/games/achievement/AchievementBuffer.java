// Stand-in for Play Games v1 AchievementBuffer (play-services-games, not served here).
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's buffer, this one is not Iterable.
 */
public class AchievementBuffer {
    private final List<Achievement> items;

    AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int position) {
        return items.get(position);
    }

    public void release() {
        items.clear();
    }
}
