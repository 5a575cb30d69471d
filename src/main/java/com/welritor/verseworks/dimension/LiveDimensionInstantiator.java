package com.welritor.verseworks.dimension;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Keeps the levels made while the server was already running, as opposed to those loaded at
 * start-up. {@link VerseDimensionRuntimeHooks} feeds it from the level load and unload events.
 */
final class LiveDimensionInstantiator {
    /**
     * Holds dimension keys rather than levels, so an entry can still be dropped by key once its
     * level has unloaded.
     */
    private static final Set<ResourceKey<Level>> RUNTIME_LEVELS = ConcurrentHashMap.newKeySet();

    private LiveDimensionInstantiator() {
    }

    static boolean isRuntimeLevel(ServerLevel level) {
        return RUNTIME_LEVELS.contains(level.dimension());
    }

    /**
     * A player can enter once the entry chunk is prepared and entities tick at the entry
     * position, the level's shared spawn.
     */
    static boolean isReadyForEntry(ServerLevel level) {
        return VerseDimensionRuntimeHooks.isEntryPreparationComplete(level)
                && level.isPositionEntityTicking(level.getSharedSpawnPos());
    }

    static void markRuntimeLevel(ServerLevel level) {
        RUNTIME_LEVELS.add(level.dimension());
    }

    /**
     * Removing a key that was never marked leaves the set unchanged.
     */
    static void forget(ResourceKey<Level> levelKey) {
        RUNTIME_LEVELS.remove(levelKey);
    }

    static void clear() {
        // Called when the server stops, so marks from one server run never carry into the next.
        RUNTIME_LEVELS.clear();
    }
}
