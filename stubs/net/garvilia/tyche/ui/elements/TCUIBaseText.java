// Stand-in for the tyche engine (not available): a text element; keeps its text, style and colour.
package net.garvilia.tyche.ui.elements;

import com.badlogic.gdx.math.Vector2;

import engine.GameEngine;
import shader.MenuStage;
import ui.CardSlot;

public class TCUIBaseText extends CardSlot {
    public String text;
    public MenuStage shader;
    public String align;
    public String font;
    public float[] color = {1, 1, 1};

    public TCUIBaseText(String name, MenuStage shader, Vector2 pos, Vector2 size, String align, String font, String text) {
        super(name, pos, size);
        this.shader = shader;
        this.align = align;
        this.font = font;
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Re-renders the glyphs for the current text (nothing to render without OpenGL). */
    public void refresh(GameEngine engine) {
    }

    public void setColor(float r, float g, float b) {
        color = new float[] {r, g, b};
    }
}
