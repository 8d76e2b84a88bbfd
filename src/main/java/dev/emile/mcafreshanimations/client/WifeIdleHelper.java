package dev.emile.mcafreshanimations.client;

import java.util.Set;

/**
 * Reflection helpers for MCA villager gender and romantic interaction state.
 * The gender is read through the villager's genetics and compared by enum
 * constant name.
 */
public final class WifeIdleHelper {

    private WifeIdleHelper() {
    }

    /** True when the villager's gender is FEMALE. */
    public static boolean eligible(Object villagerMcaEntity) {
        return "FEMALE".equals(genderOf(villagerMcaEntity));
    }

    public static boolean eligiblePartnerForPose(Object villagerMcaEntity) {
        String gender = genderOf(villagerMcaEntity);
        // Only these three names pass; an unknown or unreadable gender is excluded.
        return "MALE".equals(gender) || "FEMALE".equals(gender) || "NEUTRAL".equals(gender);
    }

    private static String genderOf(Object villagerMcaEntity) {
        // An empty string stands for unknown; it matches no gender name, so every check returns
        // false.
        if (villagerMcaEntity == null) return "";
        try {
            Object genetics = villagerMcaEntity.getClass().getMethod("getGenetics").invoke(villagerMcaEntity);
            if (genetics == null) return "";
            Object gender = genetics.getClass().getMethod("getGender").invoke(genetics);
            // Compared by constant name, so the enum type is never referenced directly.
            return gender instanceof Enum<?> value ? value.name() : "";
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // A failed optional reflection hook must not affect rendering.
            return "";
        }
    }

    public static boolean romanticForPartner(Object villagerMcaEntity, Object screen) {
        return eligiblePartnerForPose(villagerMcaEntity) && hasRomanticConstraint(screen);
    }

    /**
     * Returns true on the first matching constant. Non-enum entries are skipped, and a null result
     * or one that is not a Set gives false.
     */
    public static boolean hasRomanticConstraint(Object screen) {
        if (screen == null) return false;
        try {
            Object constraints = screen.getClass().getMethod("getConstraints").invoke(screen);
            if (!(constraints instanceof Set<?> values)) return false;
            for (Object value : values) {
                if (!(value instanceof Enum<?> e)) continue;
                String name = e.name();
                if ("SPOUSE".equals(name) || "ENGAGED".equals(name) || "PROMISED".equals(name)) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // Unknown screen layout: treat as not romantic.
        }
        return false;
    }
}
