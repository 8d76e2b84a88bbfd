package dev.emile.mcafreshanimations.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_638;

/**
 * Short, client-only MCA villager emotes. A right-click queues a greeting
 * wave that plays once the villager stands still near the player; the pose is
 * applied after the base model has posed its parts.
 */
public final class VillagerEmotes {
    private static final int WAVE = 1;
    static final int WAVE_COOLDOWN = 300; // 15 seconds
    private static final int WAVE_PENDING_TIMEOUT = 200; // ten seconds
    private static final double STILL_SPEED_SQ = 0.006;

    static final class State {
        int emote;
        int startedAge;
        /**
         * Integer.MIN_VALUE marks "not set". Each use checks it first, because subtracting it from
         * an age would overflow.
         */
        int lastWaveAge = Integer.MIN_VALUE;
        int pendingWaveAge = Integer.MIN_VALUE;
        int waveStillSince = Integer.MIN_VALUE;
        // Per-wave variation (see {@link MoodWave}), set when a wave starts
        // and reused for the whole animation.
        int waveDuration;
        float waveSpeed, waveAmplitude, wavePitchBob;

        private State() {
        }
    }

    /**
     * Weak keys let removed entities drop out; worldCheck also clears the map whenever the world
     * instance changes.
     */
    private static final Map<class_1297, State> STATES = new WeakHashMap<>();

    private static class_638 lastWorld;

    private VillagerEmotes() {
    }

    public static boolean isMcaVillager(class_1297 entity) {
        if (!(entity instanceof class_1309)) return false;
        // Matches by simple class name anywhere in the hierarchy, so subclasses count too.
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            if ("VillagerEntityMCA".equals(c.getSimpleName())) return true;
        }
        return false;
    }

    // Only wipe emote state when the world instance changes.
    private static void worldCheck(class_638 world) {
        if (world != lastWorld) {
            lastWorld = world;
            STATES.clear();
        }
    }

    static State state(class_1297 entity) {
        return STATES.computeIfAbsent(entity, ignored -> new State());
    }

    public static void onPlayerInteract(class_1297 entity) {
        if (!isMcaVillager(entity)) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        worldCheck(client.field_1687);
        State state = state(entity);
        int age = entity.field_6012;
        // The wait is WAVE_COOLDOWN * 3 = 900 ticks, counted from the age at which the last wave
        // started.
        if (state.lastWaveAge != Integer.MIN_VALUE && age - state.lastWaveAge < WAVE_COOLDOWN * 3) {
            return;
        }
        // A repeated click while a wave is still pending must not restart
        // and keep deferring the wave.
        if (state.pendingWaveAge != Integer.MIN_VALUE && age >= state.pendingWaveAge
                && age - state.pendingWaveAge <= WAVE_PENDING_TIMEOUT) {
            return;
        }
        // The still timer is reset after the pending mark is set, so settling is measured from
        // this click.
        state.pendingWaveAge = age;
        ApproachWave.onInteraction(entity);
        state.waveStillSince = Integer.MIN_VALUE;
    }

    /**
     * Called after the model has run its normal pose pass. Idle thinking is
     * applied first; a pending wave starts once the villager is close and
     * still, and a running wave is posed on top.
     */
    public static void apply(class_1309 entity, class_572<?> model, float ageInTicks, float limbDistance) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || !isMcaVillager(entity)) return;
        worldCheck(client.field_1687);

        State state = state(entity);
        int age = entity.field_6012;
        // Idle "thinking" overrides run before the wave layer below, so the
        // wave has the final word on the arm.
        IdleThinking.apply(entity, model, ageInTicks, limbDistance, state);
        if (state.pendingWaveAge != Integer.MIN_VALUE) {
            // An age below the pending mark, or more than 200 ticks past it, drops the pending
            // wave.
            if (age < state.pendingWaveAge || age - state.pendingWaveAge > WAVE_PENDING_TIMEOUT) {
                state.pendingWaveAge = Integer.MIN_VALUE;
                state.waveStillSince = Integer.MIN_VALUE;
            } else {
            boolean readyVisually = client.field_1724 != null
                    && entity.method_5858(client.field_1724) <= 12.25
                    && still(entity)
                    && limbDistance <= 0.09f
                    && !model.field_3449
                    && !model.field_3400
                    && model.field_3396 <= 0.08f
                    && model.field_3447 <= 0.01f;
            // Any frame that is not ready restarts the still timer, so readiness must hold without
            // a break.
            if (!readyVisually) state.waveStillSince = Integer.MIN_VALUE;
            else if (state.waveStillSince == Integer.MIN_VALUE) state.waveStillSince = age;
            // Example: a click at age 100 that is ready from age 102 gives waveStillSince 102, and
            // the wave starts at age 105.
            if (readyVisually && state.waveStillSince != Integer.MIN_VALUE
                    && age - state.pendingWaveAge >= 5
                    && age - state.waveStillSince >= 3) {
                state.pendingWaveAge = Integer.MIN_VALUE;
                state.waveStillSince = Integer.MIN_VALUE;
                // The cooldown runs from the start of the wave, not from the click. start() runs
                // before MoodWave.begin so begin sees the new emote.
                state.lastWaveAge = age;
                start(state, WAVE, age);
                // Lets MoodWave set this wave's duration and motion variation.
                MoodWave.begin(entity, state);
            }
            }
        }

        int emoteAge = age - state.startedAge;
        int duration = MoodWave.duration(state);
        // A negative emoteAge means the age went backwards, so the emote ends instead of playing.
        if (state.emote == 0 || emoteAge < 0 || emoteAge >= duration) {
            state.emote = 0;
            return;
        }
        if (state.emote == WAVE && !still(entity)) {
            // The villager started moving again; stop at once so the walk
            // cycle owns the arms.
            state.emote = 0;
            return;
        }
        // Stop the wave as soon as the model starts moving or using its arms.
        if (limbDistance > 0.09f
                || model.field_3449
                || model.field_3400
                || model.field_3396 > 0.08f
                || model.field_3447 > 0.01f) {
            if (state.emote == WAVE) state.emote = 0;
            return;
        }

        // The fraction between ticks is clamped to [0, 1], so motion moves smoothly within a tick.
        float emoteTime = emoteAge + Math.max(0f, Math.min(1f, ageInTicks - age));
        // Example with duration 46: at emoteTime 4, enter is 0.5 and exit is 1, so strength is
        // smoothstep(0.5) = 0.5. At emoteTime 41, exit is 0.5 and the strength is the same.
        float enter = clamp01(emoteTime / 8f);
        float exit = clamp01((duration - emoteTime) / 10f);
        float strength = smoothstep(Math.min(enter, exit));
        MoodWave.wave(model, emoteTime, strength, state);
        // Keep the hat overlay aligned with the head.
        model.field_3394.method_17138(model.field_3398);
    }

    private static boolean still(class_1297 entity) {
        return entity.method_18798().method_1027() < STILL_SPEED_SQ;
    }

    private static void start(State state, int emote, int age) {
        state.emote = emote;
        state.startedAge = age;
    }

    private static float clamp01(float x) {
        return Math.max(0f, Math.min(1f, x));
    }

    private static float smoothstep(float x) {
        // Only meaningful for inputs in [0, 1]; the callers clamp first.
        return x * x * (3f - 2f * x);
    }
}
