package app.account;

import material.Material;
import node.RenderNode;

public class CardNode extends RenderNode {



    public float yAngle = 0.0f;
    public float zAngle = 0.0f;
    public Material frame = null;

    @Override
    public Material getFrame() {

        // Returns null unless both are set. Java's % keeps the sign, so the angle is brought into
        // 0-360 first: -180 faces backwards like 180.
        if (this.materialSet != null && this.frame != null) {
            float angle = ((this.yAngle % 360) + 360) % 360;
            // Between 90 and 270 degrees the first material of the set is used
            if (angle < 90 || angle > 270)
                return this.frame;
            else
                return materialSet.materials.get(0);
        } else {
            return null;
        }

    }

    public void setFrame(Material frame) {
        this.frame = frame;
    }

    public void setYAngle(float angle)
    {
        this.yAngle = angle;

        applyRotation();
    }

    public void setZAngle(float angle)
    {
        this.zAngle = angle;

        applyRotation();
    }

    /**
     * Rebuilt from identity each time: Z rotation, then Y. Swapping the order changes the result.
     */
    public void applyRotation() {
        this.transform.matrix.idt();
        this.transform.matrix.rotate(0.0f, 0.0f, 1.0f, this.zAngle);
        this.transform.matrix.rotate(0.0f, 1.0f, 0.0f, this.yAngle);
    }

}
