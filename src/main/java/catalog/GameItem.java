/*
 * Plain holder that GameStore fills from one catalog entry; icon stays null when no icon file is
 * stored yet.
 */
package catalog;

import android.graphics.drawable.Drawable;

/** One game of the More Games grid. */
public class GameItem {
    public String name;
    public String localName;
    public String link;
    public boolean updated;
    public boolean isNew;
    public Drawable icon;
}
