/*
 * Fades the spouse interaction pose for one weakly held villager after a romantic hold stops being
 * marked. markActive records the last pose age, clamped weight and sway on each active frame and
 * cancels any fade. render, called each frame, starts a 10-tick fade once marks stop and applies
 * SpouseInteractionPose with weight and sway scaled down by a smoothstep curve. clear drops the
 * tracked villager and its weight, which ends the fade.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.ref.WeakReference;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;

/** Eases the spouse interaction pose out briefly after a romantic hold ends. */
final class RomanticExitTransition {
    private static final float FADE_TICKS = 10.0F;
    private static final float MAX_TRACK_GAP = 8.0F;
    private static WeakReference<class_1309> tracked = new WeakReference<>(null);
    private static float lastPoseAge;
    private static float lastWeight;
    private static float lastSway;
    private static boolean fading;
    private static float fadeStartAge;

    private RomanticExitTransition() {
    }

    static void markActive(class_1309 villager, float poseAge, float weight, float sway) {
        if (villager == null) return;
        tracked = new WeakReference<>(villager);
        lastPoseAge = poseAge;
        // Weight is clamped to 0..1; sway is stored unchanged.
        lastWeight = Math.max(0.0F, Math.min(weight, 1.0F));
        lastSway = sway;
        fading = false;
    }

    static void render(class_1309 villager, class_572<?> model, float ageInTicks, float limbDistance) {
        // Renders for any villager other than the last marked one are ignored.
        if (tracked.get() != villager) return;
        class_310 client = class_310.method_1551();
        if (client == null) { clear(); return; }
        // While the MCA interaction screen is open, apply nothing and drop any fade in progress.
        if (IdleThinking.isMcaInteractionScreen(IdleThinking.currentScreen(client))) {
            // Tracking survives the open screen unless a fade was already running.
            if (fading) clear();
            return;
        }

        // A limb distance above 0.2 means the villager is walking, so tracking ends.
        if (limbDistance > 0.2F || model.field_3449 || model.field_3400) {
            clear();
            return;
        }
        // Because markActive resets fading, the fade restarts from the current age after each mark
        // and only proceeds once marks stop.
        if (!fading) {
            float gap = ageInTicks - lastPoseAge;
            // A fade starts only if the last mark is at most 1 tick ahead and 8 ticks behind and
            // its weight is positive.
            if (gap < -1.0F || gap > MAX_TRACK_GAP || lastWeight <= 0.0F) { clear(); return; }
            fading = true;
            fadeStartAge = ageInTicks;
        }
        float age = Math.max(0.0F, ageInTicks - fadeStartAge);
        if (age >= FADE_TICKS) { clear(); return; }
        float t = Math.max(0.0F, Math.min(1.0F, age / FADE_TICKS));
        // Smoothstep fall-off: age 5 gives t = 0.5 and blend 0.5, while age 0 gives 1.
        float blend = 1.0F - t * t * (3.0F - 2.0F * t);
        SpouseInteractionPose.apply(model, lastWeight * blend, lastSway * blend);
    }

    private static void clear() {
        tracked = new WeakReference<>(null); fading = false; lastWeight = 0.0F;
    }
}
