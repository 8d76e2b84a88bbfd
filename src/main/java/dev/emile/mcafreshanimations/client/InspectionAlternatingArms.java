/*
 * Computes and applies a two-arm raise pose for gesture kinds 1 and 2. rightWeight and leftWeight
 * turn a gesture age in ticks and an overall transition weight into per-arm blend weights, and
 * apply moves each arm's pitch toward a raised angle by those weights and turns the head. The
 * right arm eases in over the first 5 ticks and lowers between ticks 27 and 35, while the left
 * rises between 29 and 35 and lowers from 75 to 83. Callers compute both weights first and pass
 * them to apply.
 */
package dev.emile.mcafreshanimations.client;

import net.minecraft.class_572;
import net.minecraft.class_630;

final class InspectionAlternatingArms {
    static final float DURATION_TICKS = 83.0F;
    static final float RIGHT_DOWN_START = 27.0F;
    static final float RIGHT_DOWN_END = 35.0F;
    static final float LEFT_UP_START = 29.0F;
    static final float LEFT_UP_END = 35.0F;
    static final float LEFT_DOWN_START = 75.0F;

    private InspectionAlternatingArms() {}

    static float outroDuration(int kind) {
        // Kind 3 gets a 60-tick outro; every other kind uses the 83-tick duration.
        return kind == 3 ? 60.0F : DURATION_TICKS;
    }

    static float rightWeight(float age, float transition) {
        float transitionWeight = smooth(clamp01(age / 5.0F));
        // Example: at age 31 the hold is smooth((35 - 31) / 8) = smooth(0.5) = 0.5, and from age
        // 35 on it is 0, so the right arm is fully down by then.
        float lowerHold = smooth(clamp01((RIGHT_DOWN_END - age) / (RIGHT_DOWN_END - RIGHT_DOWN_START)));
        return clamp01(transition) * transitionWeight * lowerHold;
    }

    static float leftWeight(float age, float transition) {
        float raise = smooth(clamp01((age - LEFT_UP_START) / (LEFT_UP_END - LEFT_UP_START)));
        float outroHold = smooth(clamp01((DURATION_TICKS - age) / (DURATION_TICKS - LEFT_DOWN_START)));
        return clamp01(transition) * raise * outroHold;
    }

    static void apply(class_572<?> model, float rightAmount, float leftAmount, int gestureKind) {
        if (model == null || gestureKind != 1 && gestureKind != 2) return;

        float right = clamp01(rightAmount);
        float left = clamp01(leftAmount);
        if (right == 0.0F && left == 0.0F) return;

        float raisedArm = gestureKind == 2 ? -1.04F : -0.95F;
        class_630 rightArm = model.field_3401;
        if (rightArm != null && right > 0.0F) {
            // Linear blend from the current pitch: weight 1 sets the raised angle exactly, and 0.5
            // moves halfway.
            rightArm.field_3654 += (raisedArm - rightArm.field_3654) * right;
        }

        class_630 leftArm = model.field_27433;
        if (leftArm != null && left > 0.0F) {
            leftArm.field_3654 += (raisedArm - leftArm.field_3654) * left;
        }

        class_630 head = model.field_3398;
        if (head != null) {
            // rightOnly shrinks as the left arm rises, so with both weights at 1 only the left
            // terms apply: pitch +0.23 and yaw -0.19.
            float rightOnly = right * (1.0F - left);
            head.field_3654 += 0.12F * rightOnly + 0.23F * left;
            head.field_3675 += 0.08F * rightOnly - 0.19F * left;
            if (model.field_3394 != null) {
                // Copies the adjusted head pose onto field_3394 so it matches the head.
                model.field_3394.method_17138(head);
            }
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
