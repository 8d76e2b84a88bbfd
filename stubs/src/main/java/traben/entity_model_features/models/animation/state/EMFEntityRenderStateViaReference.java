// Stand-in for EMF's render state of an entity: the animation variables of one frame.
package traben.entity_model_features.models.animation.state;

import net.minecraft.class_1297;

import traben.entity_texture_features.features.state.ETFState;

public class EMFEntityRenderStateViaReference extends ETFState {
    private final class_1297 entity;
    private float limbAngle, limbDistance, headYaw, headPitch;

    public EMFEntityRenderStateViaReference(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 entity() {
        return entity;
    }

    public void setLimbAngle(float limbAngle) {
        this.limbAngle = limbAngle;
    }

    public void setLimbDistance(float limbDistance) {
        this.limbDistance = limbDistance;
    }

    public void setHeadYaw(float headYaw) {
        this.headYaw = headYaw;
    }

    public void setHeadPitch(float headPitch) {
        this.headPitch = headPitch;
    }

    public float limbAngle() {
        return limbAngle;
    }

    public float limbDistance() {
        return limbDistance;
    }

    public float headYaw() {
        return headYaw;
    }

    public float headPitch() {
        return headPitch;
    }
}
