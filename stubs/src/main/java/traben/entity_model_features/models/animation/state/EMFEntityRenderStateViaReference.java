// Stand-in for EMF's render state of an entity: the animation variables of one frame.
package traben.entity_model_features.models.animation.state;

import net.minecraft.class_1297;

import traben.entity_texture_features.features.state.ETFState;

public class EMFEntityRenderStateViaReference extends ETFState {
    private float limbAngle, limbDistance, headYaw, headPitch;

    /** The state of the entity's frame; this stand-in's animation reads no per-entity variable. */
    public EMFEntityRenderStateViaReference(class_1297 entity) {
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
