/*
 * Makes a combat MCA villager point at a hostile it is running towards. apply runs each render and
 * keeps one Track per villager in a weak map, emptied when the client world changes. It samples
 * position once per entity tick, reclassifies the villager while it runs (isGuard plus archer or
 * guard equipment), and looks for a target it is heading towards. After enough pursuit, a single
 * 75 percent roll may start a 10 to 16 tick gesture on the free arm. Later frames revalidate and
 * blend arm, head and body through poseWeight and pose, and end applies a cooldown.
 */
package dev.emile.mcafreshanimations.client;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_310;
import net.minecraft.class_4140;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_638;

public final class CombatPointingRun {
    /**
     * MIN_STEP_SQ is 0.11 squared per tick and is scaled by the squared sample gap; MIN_COS 0.79
     * bounds the angle between the run direction and the target.
     */
    static final float CHANCE = 0.75F;
    static final int MIN_PURSUIT_TICKS = 3;
    static final int MIN_GESTURE_TICKS = 10;
    static final int MAX_GESTURE_TICKS = 16;
    static final int RAISE_TICKS = 3;
    static final int LOWER_TICKS = 4;
    /**
     * Samples more than 3 ticks apart do not count as continuous running.
     */
    static final int MAX_SAMPLE_GAP = 3;
    static final int COOLDOWN_TICKS = 70;
    static final double MIN_STEP_SQ = 0.0121;
    static final double MIN_COS = 0.79; // ~37.8 degrees from target line.

    private static final class Track {
        /**
         * Integer.MIN_VALUE in the int fields means "none yet": no sample taken, no gesture
         * running, no cooldown set, target not lost.
         */
        int lastSampleAge = Integer.MIN_VALUE;
        double x;
        double z;
        class_1309 chaseTarget;
        int pursuitTicks;
        /**
         * Set once this pursuit has used its one roll.
         */
        boolean rolledForChase;
        int startedAt = Integer.MIN_VALUE;
        int length;
        int cooldownUntil = Integer.MIN_VALUE;
        int stillOrLostSince = Integer.MIN_VALUE;
        boolean archer;
        boolean combatEligible;
        /**
         * classified and wasRunning decide when the reflective probes run again.
         */
        boolean classified;
        boolean wasRunning;
        boolean pointLeft;
    }

    private static final Map<class_1309, Track> TRACKS = new WeakHashMap<>();
    private static class_638 world;

    private CombatPointingRun() {
    }

    public static void apply(class_1309 villager, class_572<?> model, float age, float limbDistance) {
        if (villager == null || model == null || !Float.isFinite(age) || !Float.isFinite(limbDistance)
                || !VillagerEmotes.isMcaVillager(villager)) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) return;
        if (world != client.field_1687) {
            world = client.field_1687;
            TRACKS.clear();
        }

        Track track = TRACKS.computeIfAbsent(villager, ignored -> new Track());
        int ticks = villager.field_6012;
        VillagerEmotes.State state = VillagerEmotes.state(villager);
        // An open field_1755, another emote, a pending wave, either model flag, field_3447 above
        // 0.05 or method_6115 returning true blocks pointing and ends a running gesture, which
        // starts its cooldown.
        boolean unavailable = client.field_1755 != null
                || state.emote != 0
                || state.pendingWaveAge != Integer.MIN_VALUE
                || model.field_3449
                || model.field_3400
                || model.field_3447 > 0.05F
                || villager.method_6115();
        if (unavailable) {
            end(track, ticks);
            return;
        }
        // Counts as running when limbDistance or field_3396 exceeds 0.16, a higher bar than
        // ApproachWave's 0.09.
        boolean fast = limbDistance > 0.16F || model.field_3396 > 0.16F;
        if (ticks != track.lastSampleAge) {
            // The probes run again on first classification, when running starts, or when the
            // sample crosses a 20-tick boundary; e.g. a last sample at 39 and now 40 gives 1
            // versus 2, so it reclassifies.
            if (fast && (!track.classified || !track.wasRunning || ticks / 20 != track.lastSampleAge / 20)) {
                // Only a locomoting MCA sample performs the reflective profession
                // and equipment probes.
                boolean combat = isCombatProfession(villager);
                track.archer = combat && ArcherIdleHelper.eligible(villager);
                track.combatEligible = combat && (track.archer || GuardIdleHelper.eligible(villager));
                track.classified = true;
            }
            track.wasRunning = fast;
            // 999 marks a first sample; it exceeds MAX_SAMPLE_GAP, so the step measured from the
            // default zero position is never used.
            int gap = track.lastSampleAge == Integer.MIN_VALUE ? 999 : ticks - track.lastSampleAge;
            double dx = villager.method_23317() - track.x;
            double dz = villager.method_23321() - track.z;
            double stepSq = dx * dx + dz * dz;
            track.x = villager.method_23317();
            track.z = villager.method_23321();
            track.lastSampleAge = ticks;

            // Archers accept targets from 4.5 to 18 away and others from 3.2 to 14, all kept
            // squared.
            double min = track.archer ? 4.5 * 4.5 : 3.2 * 3.2;
            double max = track.archer ? 18.0 * 18.0 : 14.0 * 14.0;
            // The required step grows with the gap: at gap 2 it must be at least 0.0484, still
            // 0.11 per tick.
            class_1309 target = track.combatEligible && fast && gap > 0 && gap <= MAX_SAMPLE_GAP && stepSq >= MIN_STEP_SQ * gap * gap
                    ? findTarget(villager, client.field_1687, dx, dz, stepSq, min, max)
                    : null;
            if (target == null) {
                // Tolerate a brief loss of the target before ending the gesture;
                // forget the chase only after a longer one.
                if (track.stillOrLostSince == Integer.MIN_VALUE) track.stillOrLostSince = ticks;
                track.pursuitTicks = 0;
                // Example: with the target lost at tick 100, a running gesture ends from tick 102
                // on, and the chase is forgotten after tick 106, or at once on a gap outside 1..3.
                if (track.startedAt != Integer.MIN_VALUE && ticks - track.stillOrLostSince >= MAX_SAMPLE_GAP - 1) {
                    end(track, ticks);
                }
                if (ticks - track.stillOrLostSince > 6 || gap > MAX_SAMPLE_GAP || gap < 0) {
                    track.chaseTarget = null;
                    track.rolledForChase = false;
                }
            } else {
                track.stillOrLostSince = Integer.MIN_VALUE;
                // A new target resets the pursuit and the roll, and ends any gesture aimed at the
                // old one.
                if (target != track.chaseTarget) {
                    track.chaseTarget = target;
                    track.pursuitTicks = 0;
                    track.rolledForChase = false;
                    end(track, ticks);
                }
                // Count at most two ticks per sample so sparse samples cannot
                // earn a gesture on their own.
                track.pursuitTicks += Math.min(gap, MAX_SAMPLE_GAP - 1);
                // With per-tick samples three samples reach 3; with gaps of 3 each sample adds 2,
                // so two samples are still needed.
                if (track.startedAt == Integer.MIN_VALUE && !track.rolledForChase && track.pursuitTicks >= MIN_PURSUIT_TICKS
                        && (track.cooldownUntil == Integer.MIN_VALUE || ticks >= track.cooldownUntil)) {
                    // Pointing needs exactly one empty hand; without one no roll is spent, so a
                    // later sample can try again.
                    int arm = selectFreeArm(villager);
                    if (arm >= 0) {
                        // One pursuit is one chance to point; an interrupted
                        // gesture does not get a reroll.
                        track.rolledForChase = true;
                        if (ThreadLocalRandom.current().nextFloat() < CHANCE) {
                            track.pointLeft = arm == 1;
                            track.startedAt = ticks;
                            // nextInt excludes its upper bound, so length is 10 to 16 inclusive.
                            track.length = ThreadLocalRandom.current().nextInt(
                                    MIN_GESTURE_TICKS, MAX_GESTURE_TICKS + 1);
                        }
                    }
                }
            }
        }

        // Runs on every frame, not only on new samples, so a gesture keeps animating between
        // ticks.
        if (track.startedAt == Integer.MIN_VALUE || track.chaseTarget == null) return;
        float since = age - track.startedAt;
        // since uses the frame's age, so it can be fractional; a value outside 0..length ends the
        // gesture.
        if (since < 0.0F || since >= track.length) {
            end(track, ticks);
            return;
        }
        class_1309 target = track.chaseTarget;
        // 10.24 is 3.2 squared, matching the non-archer search range.
        double min = track.archer ? 4.5 * 4.5 : 10.24;
        double max = track.archer ? 18.0 * 18.0 : 14.0 * 14.0;
        // A point is only coherent while the villager keeps running and the
        // pointing hand remains the free one.
        if (!valid(villager, target, min, max) || !track.combatEligible || !fast
                || selectFreeArm(villager) != (track.pointLeft ? 1 : 0)) {
            end(track, ticks);
            return;
        }

        pose(model, villager, target, poseWeight(since, track.length), track.pointLeft);
    }

    /**
     * Returns 1 for the left arm, 0 for the right, and -1 when both hands or neither are empty or
     * a stack is missing. The empty hand is the free one: main empty with primary LEFT gives 1,
     * and main holding with primary not LEFT leaves the empty off hand on the left, also 1.
     */
    static int selectFreeArm(class_1309 villager) {
        if (villager == null || villager.method_6047() == null || villager.method_6079() == null) return -1;
        boolean main = villager.method_6047().method_7960();
        if (main == villager.method_6079().method_7960()) return -1;
        class_1306 primary = villager.method_6068();
        boolean mainIsLeft = primary != null && "LEFT".equals(primary.name());
        return main ? (mainIsLeft ? 1 : 0) : (mainIsLeft ? 0 : 1);
    }

    /**
     * Only a Boolean TRUE from a public isGuard method counts.
     */
    private static boolean isCombatProfession(class_1309 villager) {
        try {
            return Boolean.TRUE.equals(villager.getClass().getMethod("isGuard").invoke(villager));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Without a readable isGuard flag the villager counts as non-combat.
            return false;
        }
    }

    /**
     * Prefers a known target: method_5968 for class_1308 villagers, else the value stored under
     * class_4140.field_22355 in method_18868. Without one it picks the nearest class_1569 entity
     * that passes valid and headingTowards.
     */
    private static class_1309 findTarget(class_1309 villager, class_638 world,
                                          double moveX, double moveZ, double stepSq,
                                          double minDistanceSq, double maxDistanceSq) {
        class_1309 exact = null;
        if (villager instanceof class_1308 mob) exact = mob.method_5968();
        try {
            if (exact == null) {
                Object stored = villager.method_18868().method_46873(class_4140.field_22355).orElse(null);
                if (stored instanceof class_1309 living) exact = living;
            }
        } catch (RuntimeException | LinkageError ignored) {
            // An unusable Brain falls back to the attack target or the scan below.
        }
        if (exact != null) {
            // A known target outranks the wider scan; if it is not a mob or not
            // valid, there is no target.
            if (!(exact instanceof class_1308)) return null;
            return valid(villager, exact, minDistanceSq, maxDistanceSq) && headingTowards(villager, exact, moveX, moveZ, stepSq)
                    ? exact : null;
        }
        class_1309 best = null;
        double bestSq = Double.MAX_VALUE;
        for (class_1297 entity : world.method_18112()) {
            if (!(entity instanceof class_1309 living) || !(entity instanceof class_1569)
                    || !valid(villager, living, minDistanceSq, maxDistanceSq)
                    || !headingTowards(villager, living, moveX, moveZ, stepSq)) continue;
            double x = living.method_23317() - villager.method_23317();
            double z = living.method_23321() - villager.method_23321();
            double candidateSq = x * x + z * z;
            // Only a strictly smaller distance replaces best, so on a tie the earlier entity is
            // kept.
            if (candidateSq < bestSq) {
                best = living;
                bestSq = candidateSq;
            }
        }
        return best;
    }

    /**
     * Rejects missing targets, the villager itself, targets for which method_5805 is false, a
     * different method_37908 and vertical gaps over 4.5, then checks the squared horizontal
     * distance against inclusive bounds.
     */
    private static boolean valid(class_1309 villager, class_1309 target, double minDistance, double maxDistance) {
        if (target == null || target == villager || !target.method_5805()
                || target.method_37908() != villager.method_37908()
                || Math.abs(target.method_23318() - villager.method_23318()) > 4.5) return false;
        double x = target.method_23317() - villager.method_23317();
        double z = target.method_23321() - villager.method_23321();
        double distance = x * x + z * z;
        return distance >= minDistance && distance <= maxDistance;
    }

    private static boolean headingTowards(class_1309 villager, class_1309 target,
                                           double moveX, double moveZ, double stepSq) {
        // A step under 0.01 gives no usable direction.
        if (stepSq < 0.0001) return false;
        double x = target.method_23317() - villager.method_23317();
        double z = target.method_23321() - villager.method_23321();
        double distanceSq = x * x + z * z;
        double dot = moveX * x + moveZ * z;
        // Squaring both sides tests a cosine of at least 0.79 without square roots, and dot > 0
        // keeps the sign that squaring loses; e.g. running straight at the target gives cosine 1
        // and passes, while 45 degrees gives about 0.707 and fails.
        return dot > 0.0 && dot * dot >= MIN_COS * MIN_COS * stepSq * distanceSq;
    }

    /**
     * Example with length 12: since 1.5 gives 0.5 and smooth 0.5; since 6 gives full weight 1;
     * since 10 gives (12-10)/4 = 0.5 and so 0.5.
     */
    static float poseWeight(float since, int length) {
        if (since < 0.0F || since >= length) return 0.0F;
        return Math.min(smooth(clamp01(since / RAISE_TICKS)),
                smooth(clamp01((length - since) / LOWER_TICKS)));
    }

    /**
     * Blends instead of overwriting: each value moves toward its goal by the weight, so weight 1
     * sets the arm's field_3654 to -1.38 and weight 0.5 moves it halfway.
     */
    static void pose(class_572<?> model, class_1309 villager, class_1309 target, float weight, boolean left) {
        if (model == null || villager == null || target == null || weight <= 0.0F) return;
        float w = clamp01(weight);
        class_630 arm = left ? model.field_27433 : model.field_3401;
        if (arm != null) {
            arm.field_3654 += (-1.38F - arm.field_3654) * w;
            float side = left ? 0.12F : -0.12F;
            arm.field_3675 += (side - arm.field_3675) * w;
        }

        class_630 head = model.field_3398;
        if (head != null) {
            double dx = target.method_23317() - villager.method_23317();
            double dz = target.method_23321() - villager.method_23321();
            // The atan2 bearing is shifted by -90, made relative to method_36454, wrapped to
            // -180..180 and turned into radians; e.g. a target along +z with method_36454 at 30
            // gives -30 degrees, about -0.52, then clamped to -0.38.
            float desired = wrapDegrees((float)(Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F
                    - villager.method_36454()) * (float)Math.PI / 180.0F;
            float yaw = clamp(desired, -0.38F, 0.38F);
            // Even at full weight the head goes only 42 percent of the way to yaw, and field_3654
            // only 18 percent of the way to -0.035.
            head.field_3675 += (yaw - head.field_3675) * 0.42F * w;
            head.field_3654 += (-0.035F - head.field_3654) * 0.18F * w;
            if (model.field_3394 != null) model.field_3394.method_17138(head);
        }
        // Lean the body slightly forward while pointing.
        if (model.field_3391 != null) model.field_3391.field_3654 += 0.035F * w;
    }

    /**
     * Does nothing when no gesture is running, so repeated calls never push the cooldown further;
     * ending at tick 200 allows a new start from 270.
     */
    private static void end(Track track, int ticks) {
        if (track.startedAt == Integer.MIN_VALUE) return;
        track.startedAt = Integer.MIN_VALUE;
        // Any ended gesture starts a short cooldown before the next one.
        track.cooldownUntil = ticks + COOLDOWN_TICKS;
    }

    /**
     * Java's % keeps the sign, so both corrections are needed: 350 becomes -10, -190 becomes 170,
     * and 540 becomes 180 and then -180.
     */
    static float wrapDegrees(float value) {
        value %= 360.0F;
        if (value >= 180.0F) value -= 360.0F;
        if (value < -180.0F) value += 360.0F;
        return value;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp01(float value) {
        return clamp(value, 0.0F, 1.0F);
    }

    /**
     * Smoothstep on an input already clamped to 0..1, giving flat starts and ends to each ramp.
     */
    private static float smooth(float x) {
        return x * x * (3.0F - 2.0F * x);
    }
}
