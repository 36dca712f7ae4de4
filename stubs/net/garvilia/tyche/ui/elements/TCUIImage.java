// Stand-in for the tyche engine (not available): a plain image element.
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

import ui.CardSlot;

public class TCUIImage extends CardSlot {
    public TCUIImage(String name, Vector2 pos, Vector2 size) {
        super(name, pos, size);
    }
}
