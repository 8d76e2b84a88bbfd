package dev.emile.mcafreshanimations.client;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_630;

/**
 * Adds a romantic polish to the greeting wave of a happy or overjoyed female
 * MCA villager who is promised, engaged or married to the local player. It
 * retunes the wave's speed and swing and layers a softer pose onto the right
 * arm and the head.
 */
final class RomanticWaveEnhancer {
    /**
     * Keyed by the emote State; the weak keys let a session drop out once VillagerEmotes clears
     * its map and the State is no longer referenced.
     */
    private static final Map<VillagerEmotes.State, Session> ACTIVE = new WeakHashMap<>();

    private static final class Session {
        /**
         * Held weakly so a session never keeps a villager alive; apply() removes the session once
         * this reads null.
         */
        final WeakReference<class_1309> villager;
        /**
         * Set once, either in begin() or on a later frame of apply(); tune() runs on that change,
         * so it runs at most once per session.
         */
        boolean confirmed;

        Session(class_1309 villager, boolean confirmed) {
            this.villager = new WeakReference<>(villager);
            this.confirmed = confirmed;
        }
    }

    /**
     * Called when a wave starts. A villager that no longer qualifies has its old session removed,
     * so an earlier wave's session cannot polish this one.
     */
    static void begin(class_1309 entity, VillagerEmotes.State state) {
        String mood = MoodWave.moodOf(entity);
        boolean candidate = WifeIdleHelper.eligible(entity)
                && ("happy".equals(mood) || "overjoyed".equals(mood));
        if (!candidate) {
            ACTIVE.remove(state);
            return;
        }

        // If neither the relationship nor the interaction screen is readable
        // yet, keep the normal wave; apply() retries the check on later frames.
        boolean confirmed = romanticRelation(entity) || romanticScreen(entity);
        ACTIVE.put(state, new Session(entity, confirmed));
        if (confirmed) tune(state);
    }

    static void apply(class_572<?> model, float ageInTicks, float strength, VillagerEmotes.State state) {
        Session session = ACTIVE.get(state);
        // A zero or negative strength skips this frame but keeps the session for later frames.
        if (session == null || model == null || strength <= 0.0F) return;
        class_1309 entity = session.villager.get();
        if (entity == null) {
            ACTIVE.remove(state);
            return;
        }
        // Retried every frame until one check succeeds; until then the normal wave plays
        // unchanged.
        if (!session.confirmed) {
            session.confirmed = romanticRelation(entity) || romanticScreen(entity);
            if (!session.confirmed) return;
            tune(state);
        }

        // The weight is strength clamped to [0, 1]. For example, 0.05 gives an arm blend of
        // 0.92 * 0.05 = 0.046.
        float weight = clamp(strength);
        float wavePhase = (float) Math.sin(ageInTicks * 0.94f);
        float softBreath = (float) Math.sin(ageInTicks * 0.49f + 0.45f);

        // Raised right arm with a slower, softer swing.
        class_630 arm = model.field_3401;
        if (arm != null) {
            // Blend factors just under 1 keep a trace of the pose that was already set.
            arm.field_3654 = lerp(arm.field_3654, -2.78f + 0.08f * softBreath, 0.92f * weight);
            arm.field_3675 = lerp(arm.field_3675, 0.14f + 0.10f * wavePhase, 0.93f * weight);
            arm.field_3674 = lerp(arm.field_3674, -0.43f + 0.32f * wavePhase, 0.96f * weight);
        }

        // A small affectionate head tilt on top of the current head pose.
        class_630 head = model.field_3398;
        if (head != null) {
            // Head offsets are added, not lerped, so they stack on whatever pose the head already
            // holds.
            head.field_3654 -= (0.045f + 0.020f * softBreath) * weight; // look up slightly
            head.field_3675 += (0.045f + 0.020f * wavePhase) * weight;  // turn
            head.field_3674 += (0.100f + 0.017f * wavePhase) * weight;  // tilt
        }
    }

    private static void tune(VillagerEmotes.State state) {
        // Raises a shorter wave to 30 but never shortens a longer one; speed, amplitude and bob
        // are always overwritten. 2.19 and 0.26 lie within the ranges WaveMotionPolish clamps to.
        if (state.waveDuration < 30) state.waveDuration = 30;
        state.waveSpeed = 2.19f;
        state.waveAmplitude = 0.26f;
        state.wavePitchBob = 0.066f;
    }

    /**
     * Any failure, including one thrown by the helpers, counts as not romantic.
     */
    private static boolean romanticScreen(class_1309 entity) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) return false;
            Object screen = IdleThinking.currentScreen(client);
            return screen != null && IdleThinking.isMcaInteractionScreen(screen)
                    && WifeIdleHelper.romanticForPartner(entity, screen);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean romanticRelation(class_1309 entity) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) return false;
            // Read by public field name; a null value means there is no local player and gives
            // false.
            Object player = readField(client, "field_1724");
            if (player == null) return false;
            // Both names are tried, and the first that resolves is used.
            Object playerUuid = noArg(player, "method_5667", "getUuid");
            if (!(playerUuid instanceof UUID uuid)) return false;
            Object rel = noArg(entity, "getRelationships");
            if (rel == null) return false;

            // Promised, engaged or married to the local player.
            for (String name : new String[]{"isPromisedTo", "isEngagedWith", "isMarriedTo"}) {
                try {
                    Method predicate = rel.getClass().getMethod(name, UUID.class);
                    if (Boolean.TRUE.equals(predicate.invoke(rel, uuid))) return true;
                } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
                    // The predicate is absent or not accessible in this setup;
                    // try the next name or fall through to read partner UUID.
                }
            }
            // Reached when no predicate returned true. This compares the partner Optional with the
            // local player's UUID.
            Object partner = noArg(rel, "getPartnerUUID");
            return partner instanceof Optional<?> optional && optional.isPresent() && uuid.equals(optional.get());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the result of the first name that resolves to a public no-argument method and
     * invokes without throwing. It returns null if no name works, and also when that method itself
     * returns null.
     */
    private static Object noArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            try {
                Method method = target.getClass().getMethod(name);
                return method.invoke(target);
            } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
                // Try the next known name.
            }
        }
        return null;
    }

    private static Object readField(Object target, String name) {
        try {
            // getField finds only public fields, inherited ones included.
            return target.getClass().getField(name).get(target);
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            return null;
        }
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float lerp(float current, float target, float amount) {
        return current + (target - current) * amount;
    }

    private RomanticWaveEnhancer() {
    }
}
