// Stand-in for EMF's animated root of a model's part tree. Its player animation poses head, body,
// arms and legs from the mounted render state: the head from the head angles (degrees), the body
// swaying and leaning and the limbs swinging with the limb angle and distance. Like an animation
// expression that meets no number, a non-finite limb variable fails the evaluation.
package traben.entity_model_features.models.parts;

import java.util.Map;

import net.minecraft.class_630;

import traben.entity_model_features.models.animation.state.EMFEntityRenderStateViaReference;
import traben.entity_texture_features.features.state.ETFState;

public class EMFModelPartRoot extends class_630 {
    public EMFModelPartRoot(Map<String, class_630> children) {
        super(children, 0.0F, 0.0F, 0.0F);
    }

    /** The loader builds an EMF root only for a layer the manager animates, so every root has its animation. */
    public boolean hasAnimation() {
        return true;
    }

    public void resetVanillaPartsToDefaults() {
        children.values().forEach(class_630::method_41923);
    }

    public void animate() {
        if (!(ETFState.mounted() instanceof EMFEntityRenderStateViaReference state)) return;
        float angle = state.limbAngle();
        float distance = state.limbDistance();
        if (!Float.isFinite(angle) || !Float.isFinite(distance)) {
            throw new IllegalStateException("EMF animation: limb_swing is not a number");
        }
        float phase = angle * 0.6662F;
        float degrees = (float) Math.PI / 180.0F;
        method_32086("head").field_3675 = state.headYaw() * degrees;
        method_32086("head").field_3654 = state.headPitch() * degrees;
        method_32086("body").field_3675 = (float) Math.sin(phase) * 0.3F * distance;
        method_32086("body").field_3654 = 0.2F * distance;
        method_32086("right_arm").field_3654 = (float) Math.cos(phase + Math.PI) * 1.6F * distance;
        method_32086("right_arm").field_3674 = 0.1F * distance;
        method_32086("left_arm").field_3654 = (float) Math.cos(phase) * 1.6F * distance;
        method_32086("left_arm").field_3674 = -0.1F * distance;
        method_32086("right_leg").field_3654 = (float) Math.cos(phase) * 1.4F * distance;
        method_32086("left_leg").field_3654 = (float) Math.cos(phase + Math.PI) * 1.4F * distance;
    }
}
