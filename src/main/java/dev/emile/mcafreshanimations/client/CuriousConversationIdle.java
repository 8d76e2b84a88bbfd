/*
 * Animates a small listening gesture on one MCA villager while an MCA dialogue is open. All state
 * is static and tied to a single weakly held target. onPlayerInteract records the villager, its
 * field_6012 age and the client world. apply runs on each render: it waits up to SCREEN_WAIT_TICKS
 * for an interaction screen, then tracks stillness and schedules gestures on a random timer.
 * Motion, an emote or a non-partner IdleThinking gesture clears only the schedule. Losing the
 * screen, changing world or a late screen drops the whole session. Each gesture adds head rotation
 * that fades in and out over seven ticks.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_630;

/** Conversation boredom: while the player has an MCA dialogue open and the villager is basically
 * still, every villager can eventually do a small listening gesture. Unlike partner waiting, it is
 * not spouse-specific. After opening a screen and 12-18 seconds of stillness, a gesture may begin;
 * later gestures wait 15-25 seconds from the end of the previous one, so the villager sometimes
 * listens attentively before looking away again. Anxious personalities use a tighter, fidgetier
 * schedule.
 */
public final class CuriousConversationIdle {
    /**
     * Marks an unset tick. Every check tests for NONE first, so arithmetic such as age - clickedAt
     * never runs on it.
     */
    private static final int NONE = Integer.MIN_VALUE;
    /**
     * Ticks allowed between the click and the dialogue screen appearing, four seconds at 20 ticks
     * per second.
     */
    private static final int SCREEN_WAIT_TICKS = 80;
    /**
     * The first gesture comes at 240 + nextInt(120) ticks, so 240 to 359 ticks after stillness
     * begins.
     */
    private static final int NORMAL_FIRST_MIN = 240;
    private static final int NORMAL_FIRST_RANGE = 120;
    /**
     * The rest between gestures is 300 to 499 ticks, counted from the end of the previous gesture.
     */
    private static final int NORMAL_REST_MIN = 300;
    private static final int NORMAL_REST_RANGE = 200;
    /**
     * Anxious villagers wait 160 to 239 ticks both for the first gesture and between gestures.
     */
    private static final int ANXIOUS_FIRST_MIN = 160;
    private static final int ANXIOUS_FIRST_RANGE = 80;
    private static final int ANXIOUS_REST_MIN = 160;
    private static final int ANXIOUS_REST_RANGE = 80;
    /**
     * Durations for gesture types 1 to 4. lookingYaw ends its curve at 50 and doubleTakeYaw at 42,
     * so those curves must stay in step with these values.
     */
    private static final int TILT_TICKS = 34;
    private static final int NOD_TICKS = 22;
    private static final int LOOK_TICKS = 50;
    private static final int DOUBLE_TAKE_TICKS = 42;
    /**
     * Allowed horizontal drift per tick, compared as squared distance; over one tick the limit is
     * 0.025.
     */
    private static final double STILL_STEP = 0.025D;

    /**
     * Held weakly; apply matches by identity, so a cleared reference never matches a rendered
     * entity.
     */
    private static WeakReference<class_1309> target = new WeakReference<>(null);
    private static Object world;
    private static int clickedAt = NONE;
    private static boolean screenOpened;
    private static boolean anxious;
    private static int sampleAge = NONE;
    private static double sampleX;
    private static double sampleZ;
    private static int stillSince = NONE;
    private static int nextGestureAt = NONE;
    private static int gestureStarted = NONE;
    private static int gestureType;
    /**
     * Sign that mirrors the gesture; the looking gesture always uses +1.
     */
    private static float side = 1.0F;

    private CuriousConversationIdle() {}

    /**
     * Called on every click. It starts a fresh pending session, or resets everything for an entity
     * that is not an MCA villager or when there is no client world.
     */
    public static void onPlayerInteract(Object entity) {
        if (!(entity instanceof class_1309 villager) || !VillagerEmotes.isMcaVillager(villager)) {
            reset();
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            reset();
            return;
        }
        target = new WeakReference<>(villager);
        world = client.field_1687;
        clickedAt = villager.field_6012;
        // The screen window is re-validated by apply before anything plays.
        screenOpened = false;
        anxious = false;
        sampleAge = NONE;
        clearMotion();
    }

    /**
     * Entities other than the target return early without touching state, so rendering other
     * villagers cannot reset the session.
     */
    public static void apply(class_1309 entity, class_572<?> model, float ageInTicks, float limbSwingAmount) {
        if (entity == null || model == null || target.get() != entity
                || !Float.isFinite(ageInTicks) || !Float.isFinite(limbSwingAmount)) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1687 != world) {
            reset();
            return;
        }
        int age = entity.field_6012;
        Object currentScreen = IdleThinking.currentScreen(client);
        // With no MCA screen showing, the session survives only while still pending and inside the
        // wait; e.g. clicked at 1000, seen at 1085 with no screen gives 85 > 80, so it resets.
        if (!IdleThinking.isMcaInteractionScreen(currentScreen)) {
            if (screenOpened || currentScreen != null || clickedAt == NONE || age < clickedAt
                    || age - clickedAt > SCREEN_WAIT_TICKS) reset();
            return;
        }
        // The first frame with the screen re-checks the window and reads the personality once per
        // session.
        if (!screenOpened) {
            if (clickedAt == NONE || age < clickedAt || age - clickedAt > SCREEN_WAIT_TICKS) {
                reset();
                return;
            }
            screenOpened = true;
            anxious = hasAnxiousPersonality(entity);
            clearMotion();
        }
        // Do not fight a navigation stop. Actual motion detection catches slow pathing drift.
        boolean walking = movementDetected(entity, age)
                || limbSwingAmount > 0.09F || model.field_3396 > 0.08F
                || model.field_3449 || model.field_3400 || model.field_3447 > 0.01F;
        // A moving frame clears the schedule, so the first-gesture delay restarts from the next
        // still frame.
        if (walking) { clearMotion(); return; }

        // An emote, a pending wave or a non-partner IdleThinking gesture takes precedence; this
        // class clears its schedule and yields.
        VillagerEmotes.State emote = VillagerEmotes.state(entity);
        boolean partnerOverlay = IdleThinking.isPerformingPartnerGesture(entity);
        if (emote.emote != 0 || emote.pendingWaveAge != NONE
                || (IdleThinking.isPerformingGesture(entity) && !partnerOverlay)) {
            clearMotion();
            return;
        }
        // chooseGesture never picks a nod under a partner overlay, so a running nod is cancelled
        // and the next gesture is retried 12 ticks later.
        if (partnerOverlay && gestureType == 2) {
            gestureStarted = NONE;
            gestureType = 0;
            nextGestureAt = age + 12;
        }
        // The first still frame schedules the first gesture; e.g. a normal villager still at age
        // 500 gets nextGestureAt between 740 and 859.
        if (stillSince == NONE) {
            stillSince = age;
            int first = anxious ? ANXIOUS_FIRST_MIN : NORMAL_FIRST_MIN;
            int range = anxious ? ANXIOUS_FIRST_RANGE : NORMAL_FIRST_RANGE;
            nextGestureAt = age + first + ThreadLocalRandom.current().nextInt(range);
        }
        if (gestureStarted == NONE) {
            if (age < nextGestureAt) return;
            gestureType = chooseGesture(partnerOverlay, anxious);
            side = gestureType == 3 ? 1.0F : (ThreadLocalRandom.current().nextBoolean() ? 1.0F : -1.0F);
            gestureStarted = age;
        }
        int duration = gestureType == 1 ? TILT_TICKS
                : gestureType == 2 ? NOD_TICKS
                : gestureType == 3 ? LOOK_TICKS : DOUBLE_TAKE_TICKS;
        float progress = Math.max(0.0F, ageInTicks - gestureStarted);
        // When the gesture ends, the rest is counted from now; e.g. a normal villager ending at
        // age 1000 waits until 1300 to 1499.
        if (progress >= duration || progress < 0.0F) {
            gestureStarted = NONE;
            gestureType = 0;
            int rest = anxious ? ANXIOUS_REST_MIN : NORMAL_REST_MIN;
            int restRange = anxious ? ANXIOUS_REST_RANGE : NORMAL_REST_RANGE;
            nextGestureAt = age + rest + ThreadLocalRandom.current().nextInt(restRange);
            return;
        }
        // Both ramps span 7 ticks, and blend takes the lower one. E.g. for a nod (22 ticks) at
        // progress 3.5: fade is 0.5, smooth gives 0.5, close clamps to 1, so blend is 0.5.
        float fade = clamp(progress / 7.0F);
        float close = clamp((duration - progress) / 7.0F);
        float blend = Math.min(smooth(fade), smooth(close));
        class_630 head = model.field_3398;
        if (head == null) return;
        if (gestureType == 1) {
            // Tilt adds ±0.16 to field_3674, or ±0.14 under a partner overlay, plus small
            // field_3675 and field_3654 offsets, all scaled by blend.
            head.field_3674 += side * (partnerOverlay ? 0.14F : 0.16F) * blend;
            head.field_3675 += side * 0.025F * blend;
            head.field_3654 -= 0.025F * blend;
        } else if (gestureType == 2) {
            // The sine goes from 0 to 1 at mid-gesture and back to 0; e.g. at progress 11 of 22
            // the offset is 0.125 times blend.
            head.field_3654 += 0.125F * (float) Math.sin((Math.PI * progress) / duration) * blend;
        } else if (gestureType == 3) {
            // The yaw curves for looks and double-takes already start and end at zero, so blend
            // scales only the small field_3674 offset.
            head.field_3675 += side * lookingYaw(progress);
            head.field_3674 += side * 0.015F * blend;
        } else if (gestureType == 4) {
            head.field_3675 += side * doubleTakeYaw(progress);
            head.field_3674 += side * 0.012F * blend;
        }
        // Copy the head pose onto the hat layer so it follows the gesture.
        if (model.field_3394 != null) model.field_3394.method_17138(head);
    }

    private static int chooseGesture(boolean partnerOverlay, boolean anxious) {
        // Roll is 0 to 9, and each value is worth 10%.
        int roll = ThreadLocalRandom.current().nextInt(10);
        if (anxious) {
            // Anxious villagers fidget more: shorter glances and searching returns dominate.
            if (roll < 6) return 3; // looking left/right
            if (roll < 8) return 4; // double-take turns
            // Roll 8 gives a tilt; roll 9 gives a nod, or a tilt under a partner overlay. The
            // anxious split is look 60, double-take 20, tilt 10, nod 10.
            return !partnerOverlay && roll != 8 ? 2 : 1;
        }
        // Partner splits are tilt 50%, look 40%, double-take 10%; regular villagers keep nods.
        if (partnerOverlay) return roll < 5 ? 1 : roll < 9 ? 3 : 4;
        // Rolls 0-2 tilt, 3-4 nod, 5-8 look, 9 double-take.
        return roll < 3 ? 1 : roll < 5 ? 2 : roll < 9 ? 3 : 4;
    }

    /** Personality is read from the MCA villager brain when available. Missing data means normal. */
    private static boolean hasAnxiousPersonality(Object entity) {
        if (entity == null) return false;
        try {
            // Looks up public method names reflectively. A null at either step, or any reflective
            // failure, yields false; only the exact string form "mca:anxious" counts.
            Object brain = entity.getClass().getMethod("getVillagerBrain").invoke(entity);
            if (brain == null) return false;
            Object personality = brain.getClass().getMethod("getPersonalityId").invoke(brain);
            if (personality == null) return false;
            return "mca:anxious".equals(personality.toString());
        } catch (ReflectiveOperationException | LinkageError | SecurityException ex) {
            return false;
        }
    }

    /** Samples the position once per tick; a backwards or skipped age counts as movement. */
    private static boolean movementDetected(class_1309 entity, int age) {
        // Several frames in one tick see the same age; the first sample of that tick stands, and
        // later frames report no movement.
        if (sampleAge == age) return false;
        double x = entity.method_23317();
        double z = entity.method_23321();
        // The first sample never counts as walking. A backwards age or a gap over 2 ticks does.
        // Otherwise the limit grows with elapsed ticks; e.g. 2 ticks allow 0.05, squared 0.0025.
        boolean walking = sampleAge != NONE
                && (age < sampleAge || age - sampleAge > 2
                || squared(x - sampleX, z - sampleZ) > squared(STILL_STEP * (age - sampleAge), 0.0D));
        // The sample is replaced after each new tick, so the next check measures only the drift
        // since this tick.
        sampleAge = age;
        sampleX = x;
        sampleZ = z;
        return walking;
    }

    /**
     * Turns to -0.18 over 9 ticks, holds until 17, sweeps to +0.18 by 33, holds until 41, and
     * returns to 0 by 50. E.g. at 25 the sweep is half done, so yaw is 0.
     */
    private static float lookingYaw(float progress) {
        if (progress < 9.0F) return -0.18F * smooth(clamp(progress / 9.0F));
        if (progress < 17.0F) return -0.18F;
        if (progress < 33.0F) return -0.18F + 0.36F * smooth(clamp((progress - 17.0F) / 16.0F));
        if (progress < 41.0F) return 0.18F;
        return 0.18F * (1.0F - smooth(clamp((progress - 41.0F) / 9.0F)));
    }

    /**
     * Turns to 0.19 by tick 8, holds until 13, returns to 0 by 19, and pauses until 22. It then
     * turns further, to 0.23, by 27, holds until 33, and returns to 0 by 42.
     */
    private static float doubleTakeYaw(float progress) {
        if (progress < 8.0F) return 0.19F * smooth(clamp(progress / 8.0F));
        if (progress < 13.0F) return 0.19F;
        if (progress < 19.0F) return 0.19F * (1.0F - smooth(clamp((progress - 13.0F) / 6.0F)));
        if (progress < 22.0F) return 0.0F;
        if (progress < 27.0F) return 0.23F * smooth(clamp((progress - 22.0F) / 5.0F));
        if (progress < 33.0F) return 0.23F;
        return 0.23F * (1.0F - smooth(clamp((progress - 33.0F) / 9.0F)));
    }

    private static double squared(double x, double z) { return x * x + z * z; }
    private static float clamp(float value) { return Math.min(1.0F, Math.max(0.0F, value)); }
    /**
     * Smoothstep on 0 to 1: 0.5 maps to 0.5, and the slope is zero at both ends, so ramps ease in
     * and out.
     */
    private static float smooth(float value) { return value * value * (3.0F - 2.0F * value); }

    /**
     * Clears only the gesture schedule; the target, screen flag and position sample survive.
     */
    private static void clearMotion() {
        stillSince = NONE;
        nextGestureAt = NONE;
        gestureStarted = NONE;
        gestureType = 0;
    }

    /**
     * Drops the whole session; only a new onPlayerInteract can start another.
     */
    private static void reset() {
        target = new WeakReference<>(null);
        world = null;
        clickedAt = NONE;
        screenOpened = false;
        anxious = false;
        sampleAge = NONE;
        clearMotion();
    }
}
