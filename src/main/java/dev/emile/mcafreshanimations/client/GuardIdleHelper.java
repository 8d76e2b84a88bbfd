/*
 * Reports whether an entity holds a sword, using only reflection. eligible collects stacks from
 * the two named hand accessors. If neither yields a stack, it falls back to every public
 * no-argument method whose return type name mentions class_1799 or is ItemStack. isSword then
 * tests each non-empty stack by gathering lowercase text from the stack, its item's class name,
 * string form and translation keys, and searching it for "sword". Reflective failures become null
 * or false rather than exceptions.
 */
package dev.emile.mcafreshanimations.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared guard-mode detector. A sword in hand means this is a Guard villager, not the Archer
 * role.
 */
public final class GuardIdleHelper {
    private GuardIdleHelper() {
    }

    public static boolean eligible(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            List<Object> stacks = new ArrayList<>();
            // Prefer the mapped hand accessors. The broad ItemStack reflection below is only
            // a fallback when neither of them yields a stack.
            add(stacks, callNoArg(entity, "getMainHandStack", "method_6047"));
            add(stacks, callNoArg(entity, "getOffHandStack", "method_6079"));
            // The broad scan runs only when both accessors returned null or failed.
            if (stacks.isEmpty()) {
                for (Method method : entity.getClass().getMethods()) {
                    if (method.getParameterCount() == 0
                            && (method.getReturnType().getName().contains("class_1799")
                            || method.getReturnType().getSimpleName().equals("ItemStack"))) {
                        try {
                            add(stacks, method.invoke(entity));
                        } catch (ReflectiveOperationException | SecurityException ignored) {
                        }
                    }
                }
            }
            for (Object stack : stacks) {
                // isEmpty is false whenever the call fails, so a stack whose emptiness cannot be
                // read is still tested.
                if (stack != null && !isEmpty(stack) && isSword(stack)) {
                    return true;
                }
            }
            return false;
        } catch (SecurityException | LinkageError ignored) {
            return false;
        }
    }

    private static boolean isSword(Object itemStack) {
        StringBuilder text = new StringBuilder(String.valueOf(itemStack).toLowerCase(Locale.ROOT));
        Object item = callNoArg(itemStack, "getItem", "method_7909");
        if (item != null) {
            text.append(' ').append(item.getClass().getName().toLowerCase(Locale.ROOT));
            text.append(' ').append(String.valueOf(item).toLowerCase(Locale.ROOT));
            text.append(' ').append(String.valueOf(callNoArg(item, "getTranslationKey", "method_7876", "method_7848"))
                    .toLowerCase(Locale.ROOT));
        }
        text.append(' ').append(String.valueOf(callNoArg(itemStack, "getTranslationKey", "method_7914", "method_7876"))
                .toLowerCase(Locale.ROOT));
        // Any text source containing "sword" qualifies, whether class name, string form or
        // translation key.
        return text.toString().contains("sword");
    }

    private static boolean isEmpty(Object itemStack) {
        Object result = callNoArg(itemStack, "isEmpty", "method_7960");
        return Boolean.TRUE.equals(result);
    }

    private static void add(List<Object> stacks, Object stack) {
        if (stack != null) {
            stacks.add(stack);
        }
    }

    /**
     * Tries the names in order and returns the first call that succeeds. A method that exists but
     * returns null ends the search with null, without trying later names.
     */
    private static Object callNoArg(Object target, String... methodNames) {
        for (String name : methodNames) {
            try {
                return target.getClass().getMethod(name).invoke(target);
            } catch (ReflectiveOperationException | SecurityException | LinkageError ignored) {
            }
        }
        return null;
    }
}
