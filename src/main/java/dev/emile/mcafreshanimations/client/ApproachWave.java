/*
 * Makes a clicked MCA villager wave hello once it walks towards the player, and keeps a running
 * wave drawn over its walking pose. onInteraction arms a per-villager Track in ARMED when the
 * click came from a suitable distance. apply runs with the model each render, samples the
 * villager's movement once per entity tick, and after four consecutive approaching samples starts
 * the wave through VillagerEmotes.State and MoodWave.begin. Both entry points empty ARMED when the
 * client world instance changes. A track is dropped on timeout, on any disqualifying condition, or
 * when the wave starts.
 */
package dev.emile.mcafreshanimations.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class ApproachWave {
    /**
     * Sentinel meaning "no age recorded" in the shared State fields; it is checked before any
     * subtraction that would use it.
     */
    private static final int NONE = Integer.MIN_VALUE;
    /**
     * Horizontal distances stay squared: FAR_CLICK_SQ is 2.5 squared, MAX_CLICK_SQ 16 squared,
     * MIN_MOVING_SQ 1.55 squared, MAX_MOVING_SQ 6.25 squared and CANCEL_SQ 9 squared.
     */
    private static final double FAR_CLICK_SQ = 6.25;
    private static final double MAX_CLICK_SQ = 256.0;
    private static final double MIN_MOVING_SQ = 1.55 * 1.55;
    private static final double MAX_MOVING_SQ = 39.0625;
    private static final double CANCEL_SQ = 81.0;
    /**
     * STEP_SQ is 0.03 squared, the least movement per sample; DIRECTION_COS_SQ squares a cosine of
     * 0.7 so the direction test needs no square root.
     */
    private static final double STEP_SQ = 0.0009;
    private static final double DIRECTION_COS_SQ = 0.7 * 0.7;
    private static final int APPROACH_TICKS = 4;
    private static final int INTERACTION_TIMEOUT = 100;

    /**
     * Weak references avoid pinning entities after they leave the world. The
     * map contains only villagers the current player actually clicked.
     */
    private static final Map<class_1297, Track> ARMED = new WeakHashMap<>();
    /**
     * Compared by identity, so worldCheck empties ARMED on any world switch and tracks from
     * another world are never reused.
     */
    private static class_638 currentWorld;

    private ApproachWave() {
    }

    private static void worldCheck(class_638 world) {
        if (world != currentWorld) {
            currentWorld = world;
            ARMED.clear();
        }
    }

    /**
     * Arms or disarms tracking for a clicked MCA villager; it needs the client, its world and its
     * player to be present.
     */
    public static void onInteraction(class_1297 target) {
        if (target == null || !VillagerEmotes.isMcaVillager(target)) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null) return;
        worldCheck(client.field_1687);

        // Only arm clicks made from roughly the same level and a greeting distance.
        class_746 player = client.field_1724;
        double dx = player.method_23317() - target.method_23317();
        double dy = player.method_23318() - target.method_23318();
        double dz = player.method_23321() - target.method_23321();
        double dist2 = dx * dx + dz * dz;
        // Example: a click from 3 away horizontally gives dist2 9, inside 6.25..256, so it arms;
        // from 2 away (dist2 4) it is too close and any earlier track for that villager is
        // removed.
        if (Math.abs(dy) > 2.5 || dist2 < FAR_CLICK_SQ || dist2 > MAX_CLICK_SQ) {
            ARMED.remove(target);
            return;
        }

        // Replaces any earlier track, so only the newest click counts; sampleAge starts at the
        // click age, so an apply on that same tick skips sampling.
        ARMED.put(target, new Track(target.field_6012, target.method_23317(), target.method_23321()));
    }

    /**
     * Draws a running hello wave, or starts one once a clicked villager has
     * walked towards the player for a few ticks.
     */
    public static void apply(class_1309 entity,
                              class_572<?> model,
                              float ageInTicks,
                              float limbDistance) {
        class_310 client = class_310.method_1551();
        if (client == null
                || client.field_1687 == null
                || client.field_1724 == null
                || entity == null
                || model == null
                || !Float.isFinite(ageInTicks)
                || !VillagerEmotes.isMcaVillager(entity)) {
            return;
        }
        worldCheck(client.field_1687);

        VillagerEmotes.State state = VillagerEmotes.state(entity);
        class_746 player = client.field_1724;
        int age = entity.field_6012;
        double dx = player.method_23317() - entity.method_23317();
        double dz = player.method_23321() - entity.method_23321();
        double dist2 = dx * dx + dz * dz;
        // Counts as still only when the vertical gap is at most 2.5, the model flags field_3449
        // and field_3400 are off and field_3447 is at most 0.01; otherwise a wave is cancelled or
        // the arming dropped.
        boolean still = Math.abs(player.method_23318() - entity.method_23318()) <= 2.5
                && !model.field_3449
                && !model.field_3400
                && model.field_3447 <= 0.01F;

        // Emote 2 is the wave this class starts; while it runs, none of the arming logic below is
        // evaluated.
        if (state.emote == 2) {
            int elapsed = age - state.startedAge;
            // A negative elapsed means the age went backwards, which also ends the wave.
            if (!still || dist2 > CANCEL_SQ || elapsed < 0 || elapsed >= MoodWave.duration(state)) {
                // The player walked away or the wave has run its course.
                state.emote = 0;
                return;
            }

            // Re-apply the wave over the walking pose while the villager moves.
            boolean moving = limbDistance > 0.09F || model.field_3396 > 0.08F;
            if (moving) {
                // draw adds the fraction of ageInTicks past the whole age, clamped to 0..1, so the
                // wave moves smoothly between ticks.
                float draw = elapsed + Math.max(0.0F, Math.min(1.0F, ageInTicks - age));
                // Ramps up over the first 8 ticks and down over the last 10 of MoodWave.duration;
                // e.g. draw 4.5 gives 4.5/8 = 0.5625 and smoothstep 0.593, so about 59 percent
                // strength unless the end ramp is lower.
                float attack = Math.min(
                        smoothstep(clamp01(draw / 8.0F)),
                        smoothstep(clamp01((MoodWave.duration(state) - draw) / 10.0F)));
                MoodWave.wave(model, draw, attack, state);
                if (model.field_3394 != null && model.field_3398 != null) model.field_3394.method_17138(model.field_3398);
            }
            return;
        }

        Track track = ARMED.get(entity);
        if (track == null) return;

        // Arming lasts at most 100 ticks after the click; a negative difference, from an age
        // reset, also drops it.
        int armedAge = age - track.clickAge;
        if (armedAge < 0 || armedAge > INTERACTION_TIMEOUT) {
            ARMED.remove(entity);
            return;
        }
        // The wave request from this click has been replaced or consumed; stop tracking.
        if (state.pendingWaveAge != track.clickAge) {
            ARMED.remove(entity);
            return;
        }
        // Any other emote, a model that is not still, or a player more than 16 away ends the
        // approach watch.
        if (state.emote != 0
                || !still
                || dist2 > MAX_CLICK_SQ) {
            ARMED.remove(entity);
            return;
        }

        // Sample movement once per entity tick; a gap resets the approach count.
        if (track.sampleAge == age) return;
        // Example: samples at ages 10 and 11 keep the count; a jump from 11 to 14 (gap 3) resets
        // it to zero before this sample is judged.
        if (age - track.sampleAge > 2) track.towardsTicks = 0;
        double moveX = entity.method_23317() - track.lastX;
        double moveZ = entity.method_23321() - track.lastZ;
        double step = moveX * moveX + moveZ * moveZ;
        // toward is the dot product of this move with the vector to the player. The last test
        // requires toward squared to be at least 0.49 times step times dist2, so the move lies
        // within a cosine of 0.7 of the player direction. toward > 0 rules out moving away, which
        // squaring alone would allow.
        double toward = moveX * dx + moveZ * dz;
        boolean towardsPlayer = limbDistance > 0.09F
                && dist2 >= MIN_MOVING_SQ
                && dist2 <= MAX_MOVING_SQ
                && step >= STEP_SQ
                && toward > 0.0
                && toward * toward >= DIRECTION_COS_SQ * step * dist2;
        // Any failing sample resets the run, so four consecutive approaching samples are needed.
        track.towardsTicks = towardsPlayer ? track.towardsTicks + 1 : 0;
        track.sampleAge = age;
        track.lastX = entity.method_23317();
        track.lastZ = entity.method_23321();

        if (track.towardsTicks >= APPROACH_TICKS) {
            // Start the wave unless the last one is still on cooldown.
            if (state.lastWaveAge == NONE
                    || entity.field_6012 - state.lastWaveAge < 0
                    || entity.field_6012 - state.lastWaveAge >= VillagerEmotes.WAVE_COOLDOWN * 3) {
                // Clearing pendingWaveAge marks the click's request as used; startedAge feeds the
                // elapsed check and lastWaveAge the cooldown check above.
                state.pendingWaveAge = NONE;
                state.waveStillSince = NONE;
                state.emote = 2;
                state.startedAge = entity.field_6012;
                state.lastWaveAge = entity.field_6012;
                MoodWave.begin(entity, state);
            }
            // The track is removed even when the cooldown blocks the wave, so one click gets at
            // most one attempt.
            ARMED.remove(entity);
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Smoothstep: 0 at 0, 0.5 at 0.5 and 1 at 1, with flat ends; callers clamp the input to 0..1
     * first.
     */
    private static float smoothstep(float x) {
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Per-click record: clickAge ties it to the pending wave, sampleAge and lastX/lastZ hold the
     * previous sample, and towardsTicks counts consecutive approaching samples.
     */
    private static final class Track {
        int clickAge;
        int sampleAge;
        int towardsTicks;
        double lastX;
        double lastZ;

        Track(int age, double x, double z) {
            sampleAge = age;
            clickAge = age;
            lastX = x;
            lastZ = z;
        }
    }
}
