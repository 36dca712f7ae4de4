// Stand-in for the tyche engine (not available): a button element (enabled state inherited).
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

import ui.CardSlot;

public class TCUIButton extends CardSlot {
    public TCUIButton(String name, Vector2 pos, Vector2 size) {
        super(name, pos, size);
    }
}
