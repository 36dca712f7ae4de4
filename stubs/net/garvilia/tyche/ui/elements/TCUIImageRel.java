// Stand-in for the tyche engine (not available): an image element; keeps its material.
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

import material.Material;
import ui.CardSlot;

public class TCUIImageRel extends CardSlot {
    public TCUIImageRel(String name, Material material, Vector2 pos, Vector2 size) {
        super(name, pos, size);
        setMaterial(material);
    }

    public void setMaterial(Material material) {
        getNode().setMaterial(material);
    }

    public Material getMaterial() {
        return getNode().getMaterial();
    }

    // other spellings the game calls
    public void setImage(Material material) { setMaterial(material); }
    /** getLayer(i).getRenderItem().getMaterial() reads this element's material. */
    public TCUIImageRel getLayer(int index) { return this; }
    public TCUIImageRel getRenderItem() { return this; }
}
