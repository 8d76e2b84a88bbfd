package dev.emile.mcafreshanimations.client;

import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Applies a restrained extra layer to the right arm of an already-posed wave,
 * eased in at the start and out at the end of the wave.
 */
final class WaveMotionPolish {
    private WaveMotionPolish() {}

    static void apply(class_572<?> model,
                      float emoteTime,
                      float strength,
                      float speed,
                      float amplitude,
                      float pitchBob,
                      int duration) {
        // Non-finite times are rejected because they would carry through into the arm angles.
        if (model == null || !Float.isFinite(emoteTime) || !Float.isFinite(strength)
                || emoteTime < 0f || duration <= 0) return;

        // This ramp multiplies with the caller's strength. Example: at emoteTime 3, enter is
        // smoothstep(0.5) = 0.5.
        float enter = smoothstep(clamp01(emoteTime / 6f));
        float exit = smoothstep(clamp01((duration - emoteTime) / 8f));
        strength = clamp01(strength) * Math.min(enter, exit);
        if (strength <= 0f) return;

        // Keep the per-wave variation within a natural range.
        speed = clamp(speed, 0.65f, 2.35f);
        amplitude = clamp(amplitude, 0.035f, 0.26f);
        pitchBob = clamp(pitchBob, 0f, 0.09f);

        float cycle = emoteTime * speed * 0.46f;
        // The 0.18 second harmonic makes the swing uneven. Its peak is at most 1.18, so roll stays
        // within -0.34 ± 0.31.
        float gestureTime = (float) Math.sin(cycle)
                + 0.18f * (float) Math.sin(cycle * 2f - 0.35f);
        float attention = (float) Math.sin(emoteTime * speed * 0.37f + 0.4f);

        class_630 arm = model.field_3401;
        if (arm == null) return;

        // Arm raised overhead with a light pitch bob, a small yaw sway and
        // the side-to-side swing of the wave.
        float targetPitch = -2.8f + (0.018f + pitchBob * 0.48f) * attention;
        float targetYaw = 0.045f + 0.035f * (float) Math.sin(cycle + 0.55f);
        float targetRoll = -0.34f + amplitude * gestureTime;

        arm.field_3654 = lerp(arm.field_3654, targetPitch, strength);
        arm.field_3675 = lerp(arm.field_3675, targetYaw, strength);
        arm.field_3674 = lerp(arm.field_3674, targetRoll, strength);
    }

    private static float lerp(float current, float target, float amount) {
        return current + (target - current) * amount;
    }

    private static float smoothstep(float x) {
        return x * x * (3f - 2f * x);
    }

    private static float clamp01(float value) {
        return clamp(value, 0f, 1f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
