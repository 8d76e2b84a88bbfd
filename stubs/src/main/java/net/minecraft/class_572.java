// Stand-in for Minecraft's BipedEntityModel (class_572): the parts and pose flags of a biped, and a
// plain walk pose in setAngles.
package net.minecraft;

public class class_572<T extends class_1309> {
    public final class_630 field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397;
    /** handSwingProgress */
    public float field_3447;
    /** riding, child, sneaking */
    public boolean field_3449, field_3448, field_3400;
    /** leaningPitch */
    public float field_3396;
    /** rightArmPose, leftArmPose */
    public class_573 field_3399 = class_573.EMPTY, field_3395 = class_573.EMPTY;

    public class_572(class_630 root) {
        field_3398 = root.method_32086("head");
        field_3394 = root.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    /** setAngles: head from the head angles, arms and legs swinging with the limbs. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180.0F);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180.0F);
        field_3391.field_3675 = 0.0F;
        float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
        field_3401.field_3654 = -swing;
        field_27433.field_3654 = swing;
        field_3392.field_3654 = swing * 1.4F;
        field_3397.field_3654 = -swing * 1.4F;
        field_3394.method_17138(field_3398);
    }

    /** ArmPose */
    public enum class_573 {
        EMPTY
    }
}
