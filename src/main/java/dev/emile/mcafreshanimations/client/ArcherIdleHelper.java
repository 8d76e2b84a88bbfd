/*
 * Decides reflectively whether an entity holds a bow-like item. eligible gathers candidate stacks
 * from two named hand accessors and from public no-argument methods whose return type or name
 * suggests a stack, then skips stacks that report empty. For each remaining stack it builds
 * lowercase text from its class, string form, item and translation keys, and answers true when
 * that text mentions "bow". Failures in the probes are swallowed, so the result is false rather
 * than an exception.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ArcherIdleHelper {
    private ArcherIdleHelper() {
    }

    /**
     * Looks for a bow or crossbow among the item stacks the entity exposes,
     * probing its methods reflectively. If the equipment cannot be read, the
     * entity is treated as not eligible.
     */
    public static boolean eligible(Object villager) {
        if (villager == null) return false;
        try {
            List<Object> stacks = new ArrayList<>();
            // The readable name is tried before the intermediary one; the first that resolves and
            // invokes supplies the value.
            addIfNonNull(stacks, callNoArg(villager, "getMainHandStack", "method_6047"));
            addIfNonNull(stacks, callNoArg(villager, "getOffHandStack", "method_6079"));

            // getMethods lists public methods, inherited ones included; a stack may be collected
            // twice, which cannot change the answer because a single match returns true.
            for (Method method : villager.getClass().getMethods()) {
                if (method.getParameterCount() != 0) continue;
                Class<?> type = method.getReturnType();
                String returnType = type.getName();
                String typeName = type.getSimpleName();
                String methodName = method.getName();
                // A method qualifies if the full name of its return type contains class_1799, the
                // simple name is ItemStack, or the method name contains "stack" in any case.
                if (!returnType.contains("class_1799")
                        && !typeName.equals("ItemStack")
                        && !methodName.toLowerCase(Locale.ROOT).contains("stack")) {
                    continue;
                }

                try {
                    method.setAccessible(true);
                    addIfNonNull(stacks, method.invoke(villager));
                } catch (Throwable ignored) {
                    // Ignore accessors that cannot be invoked.
                }
            }

            for (Object stack : stacks) {
                if (stack == null || isEmptyStack(stack)) continue;

                String text = describeStack(stack);
                // The text is already lowercase, so any class name, string form or key containing
                // "bow" in any case counts.
                if (text.contains("crossbow") || text.contains("bow")) return true;
            }
            return false;
        } catch (Throwable ignored) {
            // Any unexpected failure means no combat pose.
            return false;
        }
    }

    private static void addIfNonNull(List<Object> stacks, Object stack) {
        if (stack != null) stacks.add(stack);
    }

    /**
     * Returns the result of the first name that exists and invokes without throwing, even when
     * that result is null; returns null when no name works.
     */
    private static Object callNoArg(Object target, String... methodNames) {
        for (String name : methodNames) {
            try {
                Method method = target.getClass().getMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                // Try the next candidate name.
            }
        }
        return null;
    }

    /**
     * A stack counts as empty only if one probe returns a Boolean true, so an unreadable stack is
     * still described and matched.
     */
    private static boolean isEmptyStack(Object stack) {
        for (String name : new String[]{"isEmpty", "method_7960"}) {
            try {
                Method method = stack.getClass().getMethod(name);
                method.setAccessible(true);
                Object value = method.invoke(stack);
                if (value instanceof Boolean) return (Boolean) value;
            } catch (Throwable ignored) {
                // Try the next candidate name.
            }
        }
        return false;
    }

    private static String describeStack(Object stack) {
        // A LinkedHashSet drops repeated descriptions and keeps them in insertion order.
        Set<String> parts = new LinkedHashSet<>();
        add(parts, stack.getClass().getName());
        add(parts, String.valueOf(stack));

        Object item = callNoArg(stack, "getItem", "method_7909");
        if (item != null) {
            add(parts, item.getClass().getName());
            add(parts, String.valueOf(item));
            Object key = callNoArg(item, "getTranslationKey", "method_7876", "method_7848");
            add(parts, String.valueOf(key));
        }

        Object stackKey = callNoArg(stack, "getTranslationKey", "method_7914", "method_7876");
        add(parts, String.valueOf(stackKey));

        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part == null) continue;
            joined.append(part.toLowerCase(Locale.ROOT)).append('\n');
        }
        return joined.toString();
    }

    private static void add(Set<String> parts, String value) {
        // Also skips the literal "null" that String.valueOf yields for a missing item or key.
        if (value != null && !value.equals("null")) parts.add(value);
    }
}
