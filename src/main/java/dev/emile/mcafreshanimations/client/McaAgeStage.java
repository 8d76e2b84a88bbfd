/*
 * Reads an MCA villager's age stage by reflection and answers two checks on its enum name: whether
 * it is BABY, and whether it is CHILD or TEEN. Both checks share name, which caches the reflected
 * method per entity class.
 */
package dev.emile.mcafreshanimations.client;

import dev.emile.mcafreshanimations.MCAFreshAnimations;

import java.lang.reflect.Method;

import net.minecraft.class_1309;

/** Reads MCA age stages by reflection, without a compile-time MCA dependency; logs a failure only once. */
public final class McaAgeStage {
    private static Class<?> ownerClass;
    private static Method getAgeState;
    private static boolean loggedFailure;

    private McaAgeStage() {
    }

    public static boolean useNativeAnimation(class_1309 entity) {
        return "BABY".equals(name(entity));
    }

    public static boolean needsTimingBypass(class_1309 entity) {
        String name = name(entity);
        return "CHILD".equals(name) || "TEEN".equals(name);
    }

    private static String name(class_1309 entity) {
        // Entities whose class name lacks VillagerEntityMCA give an empty name, which matches no
        // stage.
        if (!entity.getClass().getName().contains("VillagerEntityMCA")) return "";
        try {
            Class<?> owner = entity.getClass();
            // The Method is looked up again only when an entity of a different class arrives.
            if (getAgeState == null || ownerClass != owner) {
                ownerClass = owner;
                getAgeState = owner.getMethod("getAgeState");
            }
            Object state = getAgeState.invoke(entity);
            return state instanceof Enum<?> enumValue ? enumValue.name() : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (!loggedFailure) {
                loggedFailure = true;
                MCAFreshAnimations.LOGGER.warn("Could not read MCA age state", e);
            }
            return "";
        }
    }
}
