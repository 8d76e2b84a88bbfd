// Stand-in for MCA's extended player model: a player model with breasts and their overlay.
package fabric.net.conczin.mca.client.model;

import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class PlayerEntityExtendedModel<T extends class_1309> extends class_591<T> {
    public final class_630 breasts = new class_630(Map.of(), 0.0F, 4.0F, -1.5F);
    public final class_630 breastsWear = new class_630(Map.of(), 0.0F, 4.0F, -1.5F);

    public PlayerEntityExtendedModel(class_630 root) {
        super(root, false);
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, age, headYaw, headPitch);
        breasts.method_41923();
        breasts.field_3654 = (float) Math.PI * 0.3F;
        breastsWear.method_17138(breasts);
    }
}
