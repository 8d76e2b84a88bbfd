/*
 * Drives a villager's biped pose from the EMF-animated player model. ensureProbe builds a player
 * model probe and rebuilds it whenever EMF's manager hash changes. apply resets the probe, copies
 * the host's state flags into it, runs its vanilla pose pass and then the EMF animation, and
 * copies the resulting head, body, arm and leg poses back onto the host. The breasts part's
 * position is saved before posing and reattached to the posed body afterwards. The probe, its root
 * and the hash are shared static state, and each failure kind is logged at most once.
 */
package dev.emile.mcafreshanimations.client;

import dev.emile.mcafreshanimations.MCAFreshAnimations;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.EMFManager;
import traben.entity_model_features.models.IEMFModel;
import traben.entity_model_features.models.animation.state.EMFEntityRenderStateViaReference;
import traben.entity_model_features.models.parts.EMFModelPartRoot;
import traben.entity_texture_features.features.state.ETFState;

/**
 * Animates a probe of the EMF minecraft:player model for the villager, then
 * copies the resulting pose onto the villager's biped model.
 */
public final class PlayerAnimationBridge {
    private static class_591<class_1309> probe;
    private static EMFModelPartRoot probeRoot;
    /**
     * Hash of the EMF manager the probe was built against; when it differs, ensureProbe rebuilds.
     */
    private static int managerHash = Integer.MIN_VALUE;
    private static boolean loggedMissingModel, loggedProbeError, loggedAnimationError;

    private PlayerAnimationBridge() {
    }

    public static void apply(class_1309 villager, class_572<?> host, class_630 breasts,
            float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
        if (!ensureProbe()) return;

        // Saved before posing because attachBreasts rotates these offsets with the posed body.
        float breastX = breasts.field_3657;
        float breastY = breasts.field_3656;
        float breastZ = breasts.field_3655;

        boolean timingBypass = McaAgeStage.needsTimingBypass(villager);
        float swing = limbSwing;
        float speed = limbSwingAmount;
        if (timingBypass) {
            // CHILD/TEEN villagers take the limb values straight from the
            // interpolated limb animator; fall back to a scaled swing on failure.
            try {
                // Partial tick lets the limb animator return values interpolated for this frame.
                float partialTick = class_310.method_1551().method_1488();
                swing = villager.field_42108.method_48572(partialTick);
                speed = villager.field_42108.method_48570(partialTick);
            } catch (RuntimeException ignored) {
                // Fallback scales only the swing by one third; speed keeps limbSwingAmount.
                swing = limbSwing / 3.0F;
            }
        }

        // The probe is shared across villagers, so it is reset first to keep an earlier pose from
        // leaking in.
        probeRoot.resetVanillaPartsToDefaults();
        copyModelState(host, probe);
        // Vanilla pose pass with the chosen swing and speed; the EMF animation then runs on top of
        // it.
        probe.method_17087(villager, swing, speed, age, yaw, pitch);
        try {
            // The bypass mounts the state and animates the root directly; otherwise EMF's API animates it.
            EMFEntityRenderStateViaReference state = new EMFEntityRenderStateViaReference(
                    EMFAnimationApi.emfEntityOf(villager));
            if (timingBypass) {
                // The state stays mounted only while animate runs, and unMount in finally runs
                // even if animate throws.
                ETFState.mount(state);
                try {
                    setAnimationState(state, swing, speed, yaw, pitch);
                    probeRoot.animate();
                } finally {
                    ETFState.unMount();
                }
            } else {
                setAnimationState(state, swing, speed, yaw, pitch);
                // When EMF reports no animation, apply returns and the host keeps its own pose.
                if (!EMFAnimationApi.animateModelForState(state, probeRoot, false)) {
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Throwable also catches errors from EMF; the host is left unchanged, and only the
            // first failure is logged.
            if (!loggedAnimationError) {
                loggedAnimationError = true;
                MCAFreshAnimations.LOGGER.error("Could not evaluate EMF player animation", throwable);
            }
            return;
        }

        // copyPose skips non-finite values, so a NaN from the animation leaves the host's value in
        // place.
        copyPose(probe.field_3398, host.field_3398);
        copyPose(probe.field_3391, host.field_3391);
        copyPose(probe.field_3401, host.field_3401);
        copyPose(probe.field_27433, host.field_27433);
        copyPose(probe.field_3392, host.field_3392);
        copyPose(probe.field_3397, host.field_3397);

        // Keep the hat layer aligned with the head.
        copyPose(host.field_3398, host.field_3394);
        // Uses the offsets saved before posing, not the current breasts fields.
        attachBreasts(breasts, host.field_3391, breastX, breastY, breastZ);
    }

    private static void setAnimationState(EMFEntityRenderStateViaReference state,
            float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
        state.setLimbAngle(limbSwing);
        state.setLimbDistance(limbSwingAmount);
        state.setHeadYaw(netHeadYaw);
        state.setHeadPitch(headPitch);
    }

    private static boolean ensureProbe() {
        EMFManager.getInstance();
        int currentHash = EMFManager.getManagerInstanceHash();
        // The probe is reused only while it exists and EMF's manager hash still matches.
        if (probe != null && probeRoot != null && managerHash == currentHash) return true;

        // Cleared first so a failed build leaves no stale probe; with probe null, the next call
        // tries the build again.
        probe = null;
        probeRoot = null;
        managerHash = currentHash;
        try {
            class_591<class_1309> candidate =
                    new class_591<>(class_310.method_1551().method_31974().method_32072(class_5602.field_27577), false);
            // The probe is kept only if EMF replaced the player model with a root that has
            // animations.
            if (candidate instanceof IEMFModel emfModel
                    && emfModel.emf$isEMFModel() && emfModel.emf$getEMFRootModel() != null
                    && emfModel.emf$getEMFRootModel().hasAnimation()) {
                probe = candidate;
                probeRoot = emfModel.emf$getEMFRootModel();
                // Reset so that a later loss of the model gets logged again.
                loggedMissingModel = false;
                return true;
            }
            if (!loggedMissingModel) {
                loggedMissingModel = true;
                MCAFreshAnimations.LOGGER.warn("Animated minecraft:player EMF model not found");
            }
            return false;
        } catch (Throwable throwable) {
            if (!loggedProbeError) {
                loggedProbeError = true;
                MCAFreshAnimations.LOGGER.error("Could not create EMF player model", throwable);
            }
            return false;
        }
    }

    /**
     * Copies seven state fields from host to probe so the probe's pose pass sees the same state.
     */
    private static void copyModelState(class_572<?> from, class_572<?> to) {
        to.field_3447 = from.field_3447;
        to.field_3449 = from.field_3449;
        to.field_3448 = from.field_3448;
        to.field_3400 = from.field_3400;
        to.field_3396 = from.field_3396;
        to.field_3399 = from.field_3399;
        to.field_3395 = from.field_3395;
    }

    private static void copyPose(class_630 from, class_630 to) {
        if (Float.isFinite(from.field_3657)) to.field_3657 = from.field_3657;
        if (Float.isFinite(from.field_3656)) to.field_3656 = from.field_3656;
        if (Float.isFinite(from.field_3655)) to.field_3655 = from.field_3655;
        // Rotations are limited to the clamp range, while positions are copied unclamped.
        if (Float.isFinite(from.field_3654)) to.field_3654 = clampRotation(from.field_3654);
        if (Float.isFinite(from.field_3675)) to.field_3675 = clampRotation(from.field_3675);
        if (Float.isFinite(from.field_3674)) to.field_3674 = clampRotation(from.field_3674);
    }

    private static float clampRotation(float value) {
        // 0.75π is about 2.356 rad, so a rotation of 3.0 becomes 2.356.
        float limit = (float) (Math.PI * 0.75D);
        return Math.max(-limit, Math.min(limit, value));
    }

    /**
     * Re-attaches the breasts part to the posed body, keeping its original
     * offset in body space and tilting it less as the body bends forward.
     */
    private static void attachBreasts(class_630 breasts, class_630 body, float innerX, float innerY, float innerZ) {
        // Quaternion composed from the body's three rotation fields, applied in Z-Y-X order.
        Quaternionf bodyOrientation = new Quaternionf().rotationZYX(body.field_3674, body.field_3675, body.field_3654);
        // Rotating the saved offset keeps the part fixed in the body's own space as the body
        // turns.
        Vector3f rotatedOffset = bodyOrientation.transform(new Vector3f(innerX, innerY, innerZ));
        breasts.field_3657 = body.field_3657 + rotatedOffset.x;
        breasts.field_3656 = body.field_3656 + rotatedOffset.y;
        breasts.field_3655 = body.field_3655 + rotatedOffset.z;

        // 0.9424779 rad is 0.3π, or 54 degrees.
        float baseTilt = 0.9424779F;
        float forwardBendReduction = 0.5F;
        // Example: a body pitch of 0.4 gives a tilt of 0.9425 - 0.2 = 0.7425, a pitch of 1.885 or
        // more gives 0, and a negative pitch leaves the full 0.9425.
        float tilt = Math.max(0.0F, baseTilt - Math.max(0.0F, body.field_3654) * forwardBendReduction);
        // The tilt is applied in the body's frame after its rotation, then split back into Z-Y-X
        // Euler angles for the part.
        Vector3f orientation = new Quaternionf(bodyOrientation).mul(new Quaternionf().rotationX(tilt))
                .getEulerAnglesZYX(new Vector3f());
        breasts.field_3654 = orientation.x;
        breasts.field_3675 = orientation.y;
        breasts.field_3674 = orientation.z;
    }
}
