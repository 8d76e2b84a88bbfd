// Stand-in for Minecraft's PlayerEntityModel (class_591): a biped with its overlay parts.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    /** leftPants, rightPants, leftSleeve, rightSleeve, jacket */
    public final class_630 field_3482, field_3479, field_3484, field_3486, field_3483;
    private final class_630 root;

    /**
     * The slim flag is ignored in this stub, unlike Minecraft, whose player model keeps it to
     * place the thinner arms of slim skins.
     */
    public class_591(class_630 root, boolean slim) {
        super(root);
        this.root = root;
        field_3482 = root.method_32086("left_pants");
        field_3479 = root.method_32086("right_pants");
        field_3484 = root.method_32086("left_sleeve");
        field_3486 = root.method_32086("right_sleeve");
        field_3483 = root.method_32086("jacket");
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, age, headYaw, headPitch);
        field_3482.method_17138(field_3397);
        field_3479.method_17138(field_3392);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
        field_3483.method_17138(field_3391);
    }
}
