package dev.emile.mcafreshanimations.client;

import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_572;

/**
 * Changes villager wave motion from the reflected MCA mood.
 *
 * <p>It changes the wave's speed, amplitude and a small pitch bob. Happy
 * villagers wave fast and wide; unhappy villagers wave slowly and subdued.
 */
final class MoodWave {
    private static final int BASE_DURATION = 46;

    static void begin(class_1309 villager, VillagerEmotes.State state) {
        switch (moodOf(villager)) {
            case "happy", "overjoyed" -> {
                state.waveSpeed = 1.82F;
                state.waveAmplitude = 0.23F;
                state.wavePitchBob = 0.067F;
            }
            case "sad", "unhappy", "depressed" -> {
                state.waveSpeed = 0.82F;
                state.waveAmplitude = 0.05F;
                state.wavePitchBob = 0.004F;
            }
            default -> {
                state.waveSpeed = 1.45F;
                state.waveAmplitude = 0.095F;
                state.wavePitchBob = 0.008F;
            }
        }
        // Speeds below 0.9 (the sad moods) get a fixed 18 ticks. Otherwise the duration is 46 /
        // speed: happy 46 / 1.82 ≈ 25.3 → 25, neutral 46 / 1.45 ≈ 31.7 → 32.
        state.waveDuration = state.waveSpeed < 0.9F ? 18 : Math.round(BASE_DURATION / state.waveSpeed);
        RomanticWaveEnhancer.begin(villager, state);
    }

    static int duration(VillagerEmotes.State state) {
        // A zero or negative duration, as before begin has set one, falls back to 46.
        return state.waveDuration > 0 ? state.waveDuration : BASE_DURATION;
    }

    static void wave(class_572<?> model, float age, float strength, VillagerEmotes.State state) {
        WaveMotionPolish.apply(model, age, strength,
                state.waveSpeed, state.waveAmplitude,
                state.wavePitchBob, state.waveDuration);
        // Romantic overlay runs after the neutral baseline so sub-gestures compose on top of it.
        RomanticWaveEnhancer.apply(model, age, strength, state);
    }

    /**
     * A missing method or null at any step gives "", which selects the neutral branch in begin.
     * Locale.ROOT keeps the lowercase match independent of the system locale.
     */
    static String moodOf(Object villager) {
        try {
            Object brain = villager.getClass().getMethod("getVillagerBrain").invoke(villager);
            if (brain == null) return "";
            Object mood = brain.getClass().getMethod("getMood").invoke(brain);
            if (mood == null) return "";
            Object name = mood.getClass().getMethod("getName").invoke(mood);
            return name instanceof String string ? string.toLowerCase(Locale.ROOT) : "";
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // MCA is optional; fall back to the neutral wave.
            return "";
        }
    }
}
