// Stand-in for Minecraft's Brain (class_4095): the memories a mob holds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    /** getOptionalRegisteredMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_46873(class_4140<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    /** Host side: remembers a value, or forgets it with null. */
    public <U> void remember(class_4140<U> type, U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }
}
