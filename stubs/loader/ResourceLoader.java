// Stand-in for the tyche engine (not available): builds quad meshes and loads UI layouts from res/raw.
package loader;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import command.ButtonGroup;
import mesh.SpriteMesh;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIButton;
import net.garvilia.tyche.ui.elements.TCUIImage;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import renderqueue.CommandList;
import shader.MenuStage;
import ui.CardSlot;

public class ResourceLoader {
    public Context context;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    public SpriteMesh createQuad(Vector2 center, Vector2 half, Vector2 uvScale, String format, boolean dynamic) {
        SpriteMesh mesh = new SpriteMesh();
        updateQuad(center, half, uvScale, format, mesh, dynamic);
        return mesh;
    }

    public void updateQuad(Vector2 center, Vector2 half, Vector2 uvScale, String format, SpriteMesh mesh, boolean dynamic) {
        mesh.position[0] = center.x;
        mesh.position[1] = center.y;
        mesh.half.set(half);
        mesh.uvScale.set(uvScale);
        mesh.format = format;
    }

    public ArrayList<CardSlot> loadLayout(int rawId, MenuStage shader, CommandList scene, int worldWidth, int worldHeight) {
        ArrayList<CardSlot> elements = readLayout(rawId, shader);
        for (CardSlot element : elements) {
            scene.add(element);
        }
        return elements;
    }

    public ArrayList<CardSlot> loadLayout(int rawId, MenuStage shader, ButtonGroup group, int worldWidth, int worldHeight) {
        ArrayList<CardSlot> elements = readLayout(rawId, shader);
        for (CardSlot element : elements) {
            group.addChild(element);
        }
        return elements;
    }

    /**
     * One element a line: kind (T text, I image, G plain image, B button), x, y, width and height
     * in menu units, then for a text the rest of the line. Blank lines and lines starting with #
     * are skipped.
     */
    private ArrayList<CardSlot> readLayout(int rawId, MenuStage shader) {
        ArrayList<CardSlot> elements = new ArrayList<CardSlot>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+", 6);
                String name = context.getResources().getResourceEntryName(rawId) + elements.size();
                Vector2 pos = new Vector2(Float.parseFloat(f[1]), Float.parseFloat(f[2]));
                Vector2 size = new Vector2(Float.parseFloat(f[3]), Float.parseFloat(f[4]));
                switch (f[0]) {
                    case "T":
                        elements.add(new TCUIBaseText(name, shader, pos, size, "default", null, f.length > 5 ? f[5] : ""));
                        break;
                    case "G":
                        elements.add(new TCUIImage(name, pos, size));
                        break;
                    case "B":
                        elements.add(new TCUIButton(name, pos, size));
                        break;
                    default:
                        elements.add(new TCUIImageRel(name, null, pos, size));
                        break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("layout " + rawId, e);
        }
        return elements;
    }
}
