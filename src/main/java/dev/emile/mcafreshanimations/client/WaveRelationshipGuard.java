package dev.emile.mcafreshanimations.client;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Client-side guard for the right-click wave: an MCA villager only waves at
 * the local player when its memory of that player holds at least
 * {@link #MINIMUM_HEARTS} hearts.
 */
public final class WaveRelationshipGuard {
    /**
     * Compared with >=, so exactly 10 hearts is enough.
     */
    private static final int MINIMUM_HEARTS = 10;

    private WaveRelationshipGuard() {}

    public static void onPlayerInteract(class_1297 entity) {
        // Idle thinking sees every interaction; only the wave is gated.
        IdleThinking.onPlayerInteract(entity);
        if (!VillagerEmotes.isMcaVillager(entity)) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        if (shouldWave(entity, client.field_1724)) VillagerEmotes.onPlayerInteract(entity);
    }

    static boolean shouldWave(Object entity, Object player) {
        if (entity == null || player == null) return false;
        try {
            Object playerUuid = player.getClass().getMethod("method_5667").invoke(player);
            if (!(playerUuid instanceof UUID uuid)) return false;

            Object brain = entity.getClass().getMethod("getVillagerBrain").invoke(entity);
            if (brain == null) return false;
            Object memoriesValue = brain.getClass().getMethod("getMemories").invoke(brain);
            if (!(memoriesValue instanceof Map<?, ?> memories)) return false;
            // Memories are looked up by the player's UUID, and no entry means no wave.
            Object memory = memories.get(uuid);
            if (memory == null) return false;

            Object value = memory.getClass().getMethod("getHearts").invoke(memory);
            // A result that is not a Number fails, and intValue drops any fraction, so 9.9 hearts
            // counts as 9.
            return value instanceof Number hearts && hearts.intValue() >= MINIMUM_HEARTS;
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // Missing or unreadable state means "do not wave".
            return false;
        }
    }
}
