// Stand-in for Minecraft's ModelPart (class_630): a pivot, three rotations, a default transform and
// named children; nothing is rendered.
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

public class class_630 {
    /** Pivot x, y, z. */
    public float field_3657, field_3656, field_3655;
    /** Pitch, yaw, roll in radians. */
    public float field_3654, field_3675, field_3674;
    private final float[] defaults;
    protected final Map<String, class_630> children;

    public class_630(Map<String, class_630> children, float pivotX, float pivotY, float pivotZ) {
        this.children = children;
        field_3657 = pivotX;
        field_3656 = pivotY;
        field_3655 = pivotZ;
        defaults = new float[] {pivotX, pivotY, pivotZ, 0.0F, 0.0F, 0.0F};
    }

    /** getChild */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** copyTransform: takes the other part's pivot and rotations. */
    public void method_17138(class_630 other) {
        field_3657 = other.field_3657;
        field_3656 = other.field_3656;
        field_3655 = other.field_3655;
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
    }

    /** resetTransform: back to the transform the part was built with. */
    public void method_41923() {
        field_3657 = defaults[0];
        field_3656 = defaults[1];
        field_3655 = defaults[2];
        field_3654 = defaults[3];
        field_3675 = defaults[4];
        field_3674 = defaults[5];
    }
}
