/*
 * Keeps the More Games list in step with a stored catalog.json through a series of steps.
 * readCatalog compares versions and readUpdate queues the icon paths to fetch. nextDownload hands
 * those paths out one at a time, applyUpdate builds the new list, and save writes it. The stored
 * file is reread for every comparison, and a new catalog becomes the stored copy only at save, so
 * isNew and updated are measured against the last saved catalog. games is cleared and refilled in
 * place, so anyone holding the list sees the change.
 */
package catalog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The More Games catalog and its local copy (catalog.json and the icons in the "moregames" folder).
 * The catalog answer {"version":n} tells whether an update is due; the update
 * {"version":n,"games":[{"name","localName","link","icon","version"}]} lists the games, whose icon
 * paths are downloaded when missing or changed. Every load refills the same games list.
 * Used on the main thread only (GameDownloader calls back there).
 */
public class GameStore {

    public static final String CATALOG_FILE = "catalog.json";

    /**
     * The same list object lives as long as the store; loadLocal and applyUpdate refill it.
     */
    public ArrayList<GameItem> games = new ArrayList<GameItem>();

    private final File dir;
    /**
     * Icon paths still to fetch, first in first out; poll returns null once it is empty.
     */
    private final ArrayDeque<String> downloads = new ArrayDeque<String>();
    /**
     * The catalog that save writes. loadLocal sets it, possibly to null, and applyUpdate sets it
     * to the new catalog.
     */
    private JSONObject current;

    public GameStore(Context context) {
        dir = storeDir(context);
    }

    public static File storeDir(Context context) {
        File d = new File(context.getFilesDir(), "moregames");
        d.mkdirs();
        return d;
    }

    /** Shows the stored copy (empty when nothing was ever stored). */
    public void loadLocal() {
        JSONObject saved = readSaved();
        // A missing or unreadable file leaves current null, so a following save writes nothing.
        current = saved;
        ArrayList<GameItem> items = new ArrayList<GameItem>();
        if (saved != null) {
            JSONArray list = saved.optJSONArray("games");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject g = list.optJSONObject(i);
                if (g != null) {
                    // isNew and updated are read back from the flags applyUpdate wrote into the
                    // saved file, so the badges survive a restart.
                    items.add(toItem(g, g.optBoolean("isNew"), g.optBoolean("updated")));
                }
            }
        }
        games.clear();
        games.addAll(items);
    }

    /** True when the server's catalog is newer than the stored copy. */
    public boolean readCatalog(JSONObject json) {
        if (json == null || !json.has("version")) return false;
        JSONObject saved = readSaved();
        // No stored copy counts as outdated. Server version 5 against stored 4 gives true, and 5
        // against 5 gives false. A version missing on either side reads as 0.
        return saved == null || json.optInt("version") > saved.optInt("version");
    }

    /** Checks the update and queues the icons that are missing or changed. */
    public boolean readUpdate(JSONObject json) {
        downloads.clear();
        JSONArray list = json == null ? null : json.optJSONArray("games");
        if (list == null) return false;
        Map<String, JSONObject> previous = savedByName();
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            // A single entry without a name makes the whole update fail with false.
            if (g == null || g.optString("name").isEmpty()) return false;
            String icon = g.optString("icon");
            if (icon.isEmpty()) continue;
            JSONObject old = previous.get(g.optString("name"));
            // A mismatch in either direction counts as changed; for example, stored 3 against
            // update 2 still fetches the icon again.
            boolean changed = old == null || old.optInt("version") != g.optInt("version");
            // An unchanged game also gets its icon queued when the file is gone.
            if (changed || !iconFile(icon).exists()) downloads.add(icon);
        }
        return true;
    }

    public boolean hasDownloads() {
        return !downloads.isEmpty();
    }

    public String nextDownload() {
        return downloads.poll();
    }

    public boolean hasMoreDownloads() {
        return !downloads.isEmpty();
    }

    /** Makes the update the shown catalog: a game not in the stored copy is new, a changed one updated. */
    public boolean applyUpdate(JSONObject json) {
        if (json == null) return false;
        try {
            Map<String, JSONObject> previous = savedByName();
            // The update is copied through its string form so the flags added below don't touch
            // the caller's object.
            JSONObject next = new JSONObject(json.toString());
            // getJSONArray and getString throw on a missing field; games and current are assigned
            // only after the loop, so they stay untouched and the method returns false.
            JSONArray list = next.getJSONArray("games");
            ArrayList<GameItem> items = new ArrayList<GameItem>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                JSONObject old = previous.get(g.getString("name"));
                boolean isNew = old == null;
                // Unlike readUpdate, only a higher version counts as updated: stored 3 against
                // update 4 is updated, against update 2 it is not.
                boolean updated = !isNew && old.optInt("version") < g.optInt("version");
                g.put("isNew", isNew);
                g.put("updated", updated);
                // Icons are loaded from disk here, so any not downloaded yet leave the item
                // without one.
                items.add(toItem(g, isNew, updated));
            }
            current = next;
            games.clear();
            games.addAll(items);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Drops what is left of the download queue once the update is in place. */
    public void finishDownloads() {
        downloads.clear();
    }

    public void save() {
        if (current == null) return;
        try (OutputStream out = new FileOutputStream(new File(dir, CATALOG_FILE))) {
            out.write(current.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the shown list stays; the next start loads the older copy
        }
    }

    private GameItem toItem(JSONObject g, boolean isNew, boolean updated) {
        GameItem item = new GameItem();
        item.name = g.optString("name");
        // Falls back to name when localName is absent.
        item.localName = g.optString("localName", item.name);
        item.link = g.optString("link");
        item.isNew = isNew;
        item.updated = updated;
        String icon = g.optString("icon");
        if (!icon.isEmpty() && iconFile(icon).exists()) {
            // createFromPath returns null for a file it can't decode, which also leaves the item
            // without an icon.
            item.icon = Drawable.createFromPath(iconFile(icon).getPath());
        }
        return item;
    }

    /** Icons are stored flat under the last segment of their path. */
    private File iconFile(String path) {
        String[] parts = path.split("/");
        // For example, "icons/a/b.png" is stored as b.png, so two paths ending in the same name
        // share one file.
        return new File(dir, parts[parts.length - 1]);
    }

    private Map<String, JSONObject> savedByName() {
        Map<String, JSONObject> map = new HashMap<String, JSONObject>();
        JSONObject saved = readSaved();
        JSONArray list = saved == null ? null : saved.optJSONArray("games");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            if (g != null) map.put(g.optString("name"), g);
        }
        return map;
    }

    private JSONObject readSaved() {
        File f = new File(dir, CATALOG_FILE);
        if (!f.exists()) return null;
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            // Reads until the buffer sized to the file is full or read reports the end; off trims
            // a short read.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
            return new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // An unreadable or malformed file counts as no stored copy, which makes readCatalog
            // report that an update is due.
            return null;
        }
    }
}
