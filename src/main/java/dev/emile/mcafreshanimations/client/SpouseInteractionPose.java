/*
 * Poses a model for one interaction with a spouse-like partner, choosing at random between hands
 * clasped in front and hands behind the back. apply looks up or creates a Session keyed by the
 * model, then lerps the arm angles toward the chosen pose, adds a small head offset and copies the
 * head onto the hat. The choice lasts while apply keeps being called within RESET_AFTER_MS of the
 * previous call. beginInteraction clears all sessions, so the next apply rolls the choice again.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Holds a pose on a model for the duration of one interaction with a
 * spouse-like partner. Each new interaction randomly picks either hands
 * clasped in front or hands held behind the back, and keeps that choice
 * while the model keeps being posed.
 */
public final class SpouseInteractionPose {
    /**
     * Longest gap between apply calls that still keeps the current pose choice; a longer gap makes
     * the next call roll a new one.
     */
    private static final long RESET_AFTER_MS = 1400L;
    /**
     * Weak keys let a session disappear along with its model; every access is synchronized on this
     * map.
     */
    private static final Map<Object, Session> SESSIONS = new WeakHashMap<>();

    /**
     * The argument is ignored and every model's session is dropped, not just this entity's.
     */
    public static void beginInteraction(Object entity) {
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
    }

    private static final class Session {
        final boolean behindBack;
        long lastSeenMs;

        Session(boolean behindBack, long lastSeenMs) {
            this.behindBack = behindBack;
            this.lastSeenMs = lastSeenMs;
        }
    }

    private SpouseInteractionPose() {
    }

    public static void apply(Object model, float blend, float breathBlend) {
        // Returning here also skips the lastSeenMs refresh, so a long stretch of zero blend can
        // end the session.
        if (model == null || blend <= 0.0f) return;
        try {
            long now = System.currentTimeMillis();
            Session session;
            synchronized (SESSIONS) {
                session = SESSIONS.get(model);
                // Example: last seen at 1000 ms, a call at 2000 ms (gap 1000) keeps and refreshes
                // the choice; a call at 2500 ms (gap 1500) rolls a new one.
                if (session != null && now - session.lastSeenMs <= RESET_AFTER_MS) {
                    session.lastSeenMs = now;
                } else {
                    session = new Session(ThreadLocalRandom.current().nextBoolean(), now);
                    SESSIONS.put(model, session);
                }
            }

            Object rightArm = getField(model, "field_3401");
            // Names are tried in order and the first non-null value wins.
            Object leftArm = getField(model, "field_27433", "field_3404", "field_3402");
            Object head = getField(model, "field_3398");
            Object hat = getField(model, "field_3394");

            if (session.behindBack) {
                applyBehindBack(rightArm, leftArm, head, blend, breathBlend);
            } else {
                applyFront(rightArm, leftArm, head, blend, breathBlend);
            }

            // Keep the hat overlay aligned with the adjusted head.
            syncHat(hat, head);
        } catch (Throwable ignored) {
        }
    }

    private static void applyFront(Object rightArm, Object leftArm, Object head, float blend, float breathBlend) throws Exception {
        // The breath term moves the two arms' pitch in opposite directions. With breathBlend 1 and
        // blend 0.5, the right arm goes from pitch 0 to (-0.228) * 0.5 = -0.114.
        float breath = 0.012f * breathBlend;
        // Both arms slightly forward and turned inward so the hands meet in front.
        if (rightArm != null) {
            lerpField(rightArm, "field_3654", -0.24f + breath, blend);
            lerpField(rightArm, "field_3675", -0.06f, blend);
            lerpField(rightArm, "field_3674", -0.60f, blend);
        }
        if (leftArm != null) {
            lerpField(leftArm, "field_3654", -0.24f - breath, blend);
            lerpField(leftArm, "field_3675", 0.06f, blend);
            lerpField(leftArm, "field_3674", 0.60f, blend);
        }
        if (head != null) {
            // Head offsets are added to the current head pose instead of lerped, so they scale
            // with blend and stack on whatever pose the head already has.
            addField(head, "field_3654", 0.055f * blend);
            addField(head, "field_3675", (0.025f + 0.010f * breathBlend) * blend);
            addField(head, "field_3674", 0.025f * blend);
        }
    }

    private static void applyBehindBack(Object rightArm, Object leftArm, Object head, float blend, float breathBlend) throws Exception {
        float breath = 0.010f * breathBlend;
        if (rightArm != null) {
            lerpField(rightArm, "field_3654", 0.34f + breath, blend);
            lerpField(rightArm, "field_3675", -0.09f, blend);
            lerpField(rightArm, "field_3674", -0.46f, blend);
        }
        if (leftArm != null) {
            lerpField(leftArm, "field_3654", 0.34f - breath, blend);
            lerpField(leftArm, "field_3675", 0.09f, blend);
            lerpField(leftArm, "field_3674", 0.46f, blend);
        }
        if (head != null) {
            addField(head, "field_3654", 0.045f * blend);
            addField(head, "field_3675", (0.020f + 0.008f * breathBlend) * blend);
            addField(head, "field_3674", 0.030f * blend);
        }
    }

    private static void syncHat(Object hat, Object head) {
        if (hat == null || head == null) return;
        try {
            // The method is looked up with the head's runtime class as its parameter type; other
            // throwables fall through to apply's catch.
            Method copy = hat.getClass().getMethod("method_17138", head.getClass());
            copy.setAccessible(true);
            copy.invoke(hat, head);
        } catch (ReflectiveOperationException ignored) {
            // Copy method not available; leave the hat as it is.
        }
    }

    /**
     * Tries the public field, which can be inherited, and then a field declared on the runtime
     * class itself; a null value counts as not found.
     */
    private static Object getField(Object target, String... names) {
        for (String name : names) {
            try {
                Field field = target.getClass().getField(name);
                field.setAccessible(true);
                Object value = field.get(target);
                if (value != null) return value;
            } catch (Throwable ignored) {
                // Fall back to a declared field of the same name.
            }
            try {
                Field field = target.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(target);
                if (value != null) return value;
            } catch (Throwable ignored) {
                // Keep looking through the known field names.
            }
        }
        return null;
    }

    /**
     * Only public fields are found here; an exception propagates to apply's catch, which ends the
     * frame and keeps the writes already made.
     */
    private static void lerpField(Object target, String name, float to, float blend) throws Exception {
        Field field = target.getClass().getField(name);
        field.setAccessible(true);
        float current = field.getFloat(target);
        field.setFloat(target, current + (to - current) * blend);
    }

    private static void addField(Object target, String name, float delta) throws Exception {
        Field field = target.getClass().getField(name);
        field.setAccessible(true);
        field.setFloat(target, field.getFloat(target) + delta);
    }
}
