// Stand-in for the tyche engine (not available): creates UI elements and keeps the registered ones.
package widgets;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import command.ButtonGroup;
import material.Material;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import shader.MenuStage;
import ui.CardSlot;

public class WidgetManager {
    /** Menu units per world unit, and the world height the menu's y axis counts down from. */
    public static float unitsPerWorldX = 10;
    public static float unitsPerWorldY = 10;
    public static float worldHeight = 160;
    public ArrayList<CardSlot> registered = new ArrayList<CardSlot>();

    public TCUIImageRel addImage(String name, Material material, ButtonGroup parent, Vector2 pos, Vector2 size) {
        TCUIImageRel image = new TCUIImageRel(name, material, pos, size);
        if (parent != null) {
            parent.addChild(image);
        }
        return image;
    }

    public TCUIImageRel addScaledImage(String name, Material material, ButtonGroup parent, Vector2 pos, Vector2 size,
            float uScale, float vScale) {
        return addImage(name, material, parent, pos, size);
    }

    public TCUIBaseText addText(String name, MenuStage shader, ButtonGroup parent, Vector2 pos, Vector2 size,
            String align, String font, String text) {
        TCUIBaseText label = new TCUIBaseText(name, shader, pos, size, align, font, text);
        if (parent != null) {
            parent.addChild(label);
        }
        return label;
    }

    public void register(CardSlot element) {
        if (!registered.contains(element)) {
            registered.add(element);
        }
    }

    public void hideMenu() {
        registered.clear();
    }

    public void setViewport(float worldWidth, float worldHeight, float unitsWidth, float unitsHeight) {
        unitsPerWorldX = unitsWidth / worldWidth;
        unitsPerWorldY = unitsHeight / worldHeight;
        WidgetManager.worldHeight = worldHeight;
    }

    /** Redraws the registered texts (nothing to draw without OpenGL). */
    public void refresh() {
    }

    // other spellings the game calls
    public void add(CardSlot element) { register(element); }
    /** A re-register, not a hide: the menu passes it the same items it registers. */
    public void hide(CardSlot element) { register(element); }
    public void reset() { hideMenu(); }
}
