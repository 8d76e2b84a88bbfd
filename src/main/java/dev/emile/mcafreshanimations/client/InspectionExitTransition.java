/*
 * Keeps a short fade of the alternating-arm pose after the gesture stops being applied, for one
 * weakly held entity at a time. markAndApply is called on each frame the gesture is active: it
 * records the last weights, start age, pose age and kind, sets markedThisRender and applies the
 * pose. render runs afterwards and only consumes that mark while it is set; once marks stop, it
 * starts or continues a 5-tick fade from the last weights. clear resets the shared state when the
 * fade ends or any stop condition holds.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.ref.WeakReference;

import net.minecraft.class_1309;
import net.minecraft.class_572;

/** Fades the alternating arm pose out over a few ticks after the inspection stops being applied. */
final class InspectionExitTransition {
    private static final float EXIT_TICKS = 5.0F;
    /**
     * Largest tick gap between the last marked frame and a render that may still start a fade; a
     * larger gap means the recorded pose is stale.
     */
    private static final float MAX_FRAME_GAP = 8.0F;
    private static WeakReference<class_1309> tracked = new WeakReference<>(null);
    private static int kind;
    private static int gestureStartAge;
    private static float lastPoseAge, lastRight, lastLeft;
    private static boolean markedThisRender, fading;
    private static float fadeStartAge;

    private InspectionExitTransition() {}

    static void markAndApply(class_1309 entity, float poseAge, int startAge, class_572<?> model, float activeWeight, int gestureKind) {
        if (entity == null || model == null || gestureKind != 1 && gestureKind != 2) return;
        // Age relative to the gesture start, never negative, so a start age ahead of poseAge gives
        // age 0.
        float age = Math.max(0.0F, poseAge - startAge);
        float right = InspectionAlternatingArms.rightWeight(age, activeWeight);
        float left = InspectionAlternatingArms.leftWeight(age, activeWeight);
        tracked = new WeakReference<>(entity);
        gestureStartAge = startAge;
        lastPoseAge = poseAge;
        lastRight = right;
        lastLeft = left;
        kind = gestureKind;
        markedThisRender = true;
        fading = false;
        InspectionAlternatingArms.apply(model, right, left, kind);
    }

    static void render(class_1309 entity, class_572<?> model, float ageInTicks,
            float limbDistance, VillagerEmotes.State emotes) {
        if (entity == null || tracked.get() != entity || model == null) return;
        // The flag shows markAndApply ran since the last render, so the pose is already applied;
        // consuming it here lets the first render without a mark detect that the gesture stopped.
        if (markedThisRender) { markedThisRender = false; return; }
        // Another emote, a pending wave, or either model flag ends tracking at once, without
        // fading.
        if (emotes == null || emotes.emote != 0
                || emotes.pendingWaveAge != Integer.MIN_VALUE
                || model.field_3449 || model.field_3400) { clear(); return; }
        if (!fading) {
            float gap = ageInTicks - lastPoseAge;
            float outroEnd = gestureStartAge + InspectionAlternatingArms.DURATION_TICKS;
            // A fade starts only if the last mark is at most 1 tick ahead and 8 ticks behind, the
            // 83-tick gesture window has not passed, and some arm weight remains.
            if (gap < -1.0F || gap > MAX_FRAME_GAP || ageInTicks >= outroEnd
                    || lastRight <= 0.0F && lastLeft <= 0.0F) { clear(); return; }
            fading = true;
            fadeStartAge = ageInTicks;
        }
        float fadeAge = ageInTicks - fadeStartAge;
        // A fadeAge below -1 means the age went backwards; at 5 ticks the fade is complete.
        if (fadeAge < -1.0F || fadeAge >= EXIT_TICKS) { clear(); return; }
        float t = clamp01(Math.max(0.0F, fadeAge) / EXIT_TICKS);
        // Smoothstep fall-off: fadeAge 2.5 gives t = 0.5 and fade 0.5, while fadeAge 0 gives 1.
        float fade = 1.0F - t * t * (3.0F - 2.0F * t);
        InspectionAlternatingArms.apply(model, lastRight * fade, lastLeft * fade, kind);
    }

    private static float clamp01(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }
    private static void clear() {
        tracked = new WeakReference<>(null); kind = 0;
        lastRight = lastLeft = 0.0F;
        markedThisRender = fading = false;
    }
}
