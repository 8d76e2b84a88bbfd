/*
 * Runs one inspection session at a time for Archer, Guard or Partner villagers, held in static
 * state keyed to a weakly held target. onPlayerInteract forwards the click to
 * CuriousConversationIdle and SpouseInteractionPose, then picks the kind by testing the three
 * helpers in order. apply runs applyCore, then InspectionExitTransition.render. applyCore waits
 * for an MCA interaction screen within SCREEN_OPEN_TIMEOUT, samples stillness, and after
 * WAIT_STILL_TICKS asks InspectionChanceGate whether to start. An Archer or Guard bout ends after
 * DURATION_TICKS with a cooldown. A partner pose lasts until motion, an emote or the screen
 * interrupts it.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_572;

/**
 * Short inspection gesture for Archer, Guard and Partner villagers: once the player has opened an MCA
 * interaction screen and the villager stands still for a while, a gesture may play, followed by a
 * cooldown.
 */
public final class IdleThinking {
    private static final int NONE = Integer.MIN_VALUE;
    /**
     * Ticks of continuous stillness before a bout may start.
     */
    private static final int WAIT_STILL_TICKS = 40;
    /** A bout runs its true duration. */
    private static final int DURATION_TICKS = 83;
    /**
     * Cooldown after a bout ends or is interrupted; a chance-gate refusal backs off 60 ticks
     * instead.
     */
    private static final int COOLDOWN_TICKS = 100;
    /** How long after the click the MCA screen may take to open. */
    private static final int SCREEN_OPEN_TIMEOUT = 20 * 4;
    private static final double MIN_MOVEMENT_PER_TICK = 0.025D;
    private static WeakReference<class_1309> target = new WeakReference<>(null);
    private static int interactedAt = NONE;
    private static Object worldAtInteraction;
    private static boolean sessionOpen;
    /**
     * 0 none, 1 Archer, 2 Guard, 3 Partner.
     */
    private static int inspectionKind;
    private static int stillSince = NONE;
    private static int sampleAge = NONE;
    private static double sampleX;
    private static double sampleZ;
    /**
     * True during a bout; isPerformingGesture and isPerformingPartnerGesture read it.
     */
    private static boolean active;
    private static int startedAt = NONE;
    private static int cooldownUntil = NONE;

    private IdleThinking() {
    }

    public static void onPlayerInteract(Object entity) {
        CuriousConversationIdle.onPlayerInteract(entity);
        SpouseInteractionPose.beginInteraction(entity);
        // Archer (1), Guard (2) and Partner (3) are mutually exclusive interaction gestures.
        if (!(entity instanceof class_1309 villager) || !VillagerEmotes.isMcaVillager(villager)) {
            resetSession();
            return;
        }
        // The order sets priority: an entity eligible as both Archer and Guard becomes kind 1.
        int kind = ArcherIdleHelper.eligible(entity) ? 1
                : GuardIdleHelper.eligible(entity) ? 2
                : WifeIdleHelper.eligiblePartnerForPose(entity) ? 3
                : 0;
        if (kind == 0) {
            resetSession();
            return;
        }
        inspectionKind = kind;
        target = new WeakReference<>(villager);
        interactedAt = villager.field_6012;
        class_310 client = class_310.method_1551();
        // A null world here causes the world check in applyCore to reset whenever the client has a
        // world.
        worldAtInteraction = client == null ? null : client.field_1687;
        sessionOpen = false;
        clearPerformanceState();
        // A new click also clears any old cooldown.
        cooldownUntil = NONE;
    }

    /**
     * RomanticExitTransition.render runs for every entity, before the target filter.
     */
    private static void applyCore(class_1309 entity, class_572 model, float ageInTicks, float swing, VillagerEmotes.State emote) {
        RomanticExitTransition.render(entity, model, ageInTicks, swing);
        if (target.get() != entity) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1687 != worldAtInteraction) {
            resetSession();
            return;
        }
        Object screen = currentScreen(client);
        // Outside an MCA screen, the session survives only while still pending within the timeout;
        // an opened session, another screen or an expired wait resets it.
        if (!isMcaInteractionScreen(screen)) {
            if (sessionOpen || interactedAt == NONE || entity.field_6012 < interactedAt
                    || entity.field_6012 - interactedAt > SCREEN_OPEN_TIMEOUT
                    || screen != null && !isMcaInteractionScreen(screen)) {
                resetSession();
            }
            return;
        }
        if (!sessionOpen) {
            if (interactedAt == NONE || entity.field_6012 < interactedAt
                    || entity.field_6012 - interactedAt > SCREEN_OPEN_TIMEOUT) {
                resetSession();
                return;
            }
            sessionOpen = true;
            clearPerformanceState();
        }
        // A romantic screen for a villager of known gender switches the session to the partner pose.
        if (WifeIdleHelper.romanticForPartner(entity, screen)) {
            if (inspectionKind != 3) {
                inspectionKind = 3;
                clearPerformanceState();
                cooldownUntil = NONE;
            }
        } else if (inspectionKind == 3) {
            // A partner session with no romantic screen renders nothing but keeps its state.
            return;
        }
        // An emote, a pending wave or either model flag interrupts the bout and starts a cooldown
        // if one was running.
        if (emote.pendingWaveAge != NONE || emote.emote != 0 || model.field_3449 || model.field_3400) {
            stopGesture();
            return;
        }
        int age = entity.field_6012;
        double x = entity.method_23317();
        double z = entity.method_23321();
        boolean moved = false;
        // Gaps over 20 ticks or a backwards age count as movement. Otherwise the allowance scales
        // with elapsed ticks; e.g. 4 ticks allow 0.1, compared squared.
        if (sampleAge != NONE && age > sampleAge) {
            int elapsed = age - sampleAge;
            if (elapsed > 20) {
                moved = true;
            } else {
                double dx = x - sampleX;
                double dz = z - sampleZ;
                double limit = MIN_MOVEMENT_PER_TICK * elapsed;
                moved = dx * dx + dz * dz > limit * limit;
            }
        } else if (sampleAge != NONE && age < sampleAge) {
            moved = true;
        }
        // The sample changes only on a new tick, so every frame within a tick compares against the
        // same start point.
        if (age != sampleAge) {
            sampleAge = age;
            sampleX = x;
            sampleZ = z;
        }
        if (moved) {
            stopGesture();
            return;
        }
        // Partner bouts never time out here. E.g. an Archer bout started at 1000 ends at 1083, and
        // no new bout can start before 1183.
        if (inspectionKind != 3 && active && age >= startedAt + DURATION_TICKS) {
            active = false;
            cooldownUntil = age + COOLDOWN_TICKS;
            stillSince = NONE;
        }
        if (!active) {
            if (stillSince == NONE) {
                stillSince = age;
            }
            if (age < stillSince + WAIT_STILL_TICKS
                    || (cooldownUntil != NONE && age < cooldownUntil)) {
                return;
            }
            // On refusal, the stillness wait restarts, so the next attempt comes at least 60 ticks
            // later.
            if (!InspectionChanceGate.shouldActivate(inspectionKind)) {
                cooldownUntil = age + 60;
                stillSince = NONE;
                return;
            }
            active = true;
            startedAt = age;
        }
        float progress = Math.max(0.0f, ageInTicks - startedAt);
        float fadeIn = smooth(Math.min(1.0f, progress / 5.0f));
        // Fades in over 5 ticks and out over the last 9 ticks before the kind's outro duration;
        // Math.max keeps blend non-negative once progress passes the outro.
        float blend = Math.max(0.0f,
                Math.min(fadeIn,
                        smooth(Math.min(1.0f,
                                (InspectionAlternatingArms.outroDuration(inspectionKind) - progress) / 9.0f))));
        if (inspectionKind == 3) {
            // The partner sway has no fade-out because the pose does not end on a timer;
            // sin(progress * 0.11) repeats about every 57 ticks.
            float partnerSway = (float) Math.sin(progress * 0.11f) * fadeIn;
            RomanticExitTransition.markActive(entity, ageInTicks, fadeIn, partnerSway);
            SpouseInteractionPose.apply(model, fadeIn, partnerSway);
            return;
        }
        InspectionExitTransition.markAndApply(entity, ageInTicks, startedAt, model, blend, inspectionKind);
    }

    /**
     * Only a running bout starts a cooldown, counted from the last sampled age; stillness always
     * restarts.
     */
    private static void stopGesture() {
        if (active) {
            active = false;
            if (sampleAge != NONE) {
                cooldownUntil = sampleAge + COOLDOWN_TICKS;
            }
        }
        stillSince = NONE;
    }

    /**
     * Keeps cooldownUntil and inspectionKind, so a cooldown survives a screen reopening.
     */
    private static void clearPerformanceState() {
        active = false;
        stillSince = NONE;
        sampleAge = NONE;
        startedAt = NONE;
    }

    private static void resetSession() {
        target = new WeakReference<>(null);
        interactedAt = NONE;
        worldAtInteraction = null;
        sessionOpen = false;
        cooldownUntil = NONE;
        inspectionKind = 0;
        clearPerformanceState();
    }

    /** Reads the client's open screen by reflection. */
    static Object currentScreen(Object client) {
        // Walks from the concrete class up through superclasses and returns the value of the first
        // matching field, even when that value is null.
        for (Class<?> type = client.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                String typeName = field.getType().getName();
                // Intermediary and Yarn member names, plus type-name fallbacks.
                boolean screenField = name.equals("field_1755") || name.equals("currentScreen")
                        || typeName.equals("net.minecraft.class_437")
                        || typeName.equals("net.minecraft.client.gui.screen.Screen");
                if (screenField) {
                    try {
                        field.setAccessible(true);
                        return field.get(client);
                    } catch (ReflectiveOperationException | SecurityException | LinkageError ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * A screen counts as an MCA interaction screen when a class in its hierarchy lives in an MCA
     * package and its simple name mentions interaction or dialogue.
     */
    static boolean isMcaInteractionScreen(Object screen) {
        if (screen == null) return false;
        // Every superclass is checked, so subclasses of an MCA dialogue screen also match.
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            String className = type.getName().toLowerCase(Locale.ROOT);
            String simpleName = type.getSimpleName().toLowerCase(Locale.ROOT);
            if (className.contains(".mca.")
                    && (simpleName.contains("interact") || simpleName.contains("dialog"))) {
                return true;
            }
        }
        return false;
    }

    private static float smooth(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    /**
     * True for any kind, partner included, while the bout runs on this entity.
     */
    static boolean isPerformingGesture(class_1309 entity) {
        return active && target.get() == entity;
    }

    static boolean isPerformingPartnerGesture(class_1309 entity) {
        return active && inspectionKind == 3 && target.get() == entity;
    }

    /**
     * The exit transition renders after the core for every entity, not only the target.
     */
    static void apply(class_1309 entity, class_572 model, float ageInTicks, float swing, VillagerEmotes.State emote) {
        applyCore(entity, model, ageInTicks, swing, emote);
        InspectionExitTransition.render(entity, model, ageInTicks, swing, emote);
    }
}
