/*
 * Follows each server level from load to unload on the game event bus, and answers readiness
 * questions about verse levels. A volatile flag set by ServerStartedEvent separates start-up
 * levels from those loaded later. Only the later ones are recorded in LiveDimensionInstantiator
 * and passed to SableCompat.protectNewRuntimeLevel. Every server level, start-up or not, goes to
 * SableCompat.reconcileRuntimeLevel after each of its ticks, and through both SableCompat unload
 * calls before its key is dropped from the runtime set. ServerStoppedEvent resets the flag and
 * both stores, so a later server in the same process starts empty.
 */
package com.welritor.verseworks.dimension;

import com.welritor.verseworks.worldgen.VerseBiomes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Queries on a verse level's state, and the game-bus handlers that follow each server level
 * through its life and hand it to {@link SableCompat}.
 */
@EventBusSubscriber(modid = "verseworks", bus = EventBusSubscriber.Bus.GAME)
public final class VerseDimensionRuntimeHooks {
    /**
     * Radius in blocks of the protected circle around the spawn; the check below compares it
     * squared.
     */
    private static final int PROTECTED_GROVE_RADIUS = 32;
    private static final ResourceKey<Biome> WHISPER_GROVES = ResourceKey.create(Registries.BIOME, VerseBiomes.WHISPER_GROVES);

    /**
     * Levels loaded before ServerStartedEvent are the start-up levels; any loaded after it was
     * made at run time.
     */
    private static volatile boolean serverStarted;

    private VerseDimensionRuntimeHooks() {
    }

    /**
     * True while the level's chunk source still has queued tasks.
     */
    static boolean hasPendingActivity(ServerLevel level) {
        return level.getChunkSource().getPendingTasksCount() > 0;
    }

    /**
     * True if at least one player in this level stands at a block where entities tick; false for a
     * level with no players.
     */
    static boolean hasEntityTickingPlayer(ServerLevel level) {
        return level.players().stream().anyMatch(player -> level.isPositionEntityTicking(player.blockPosition()));
    }

    /**
     * Only checks that the chunk holding the shared spawn is loaded. Shifting by 4 turns block
     * coordinates into chunk coordinates and rounds down: x 37 gives chunk 2, and x -1 gives chunk
     * -1.
     */
    static boolean isEntryPreparationComplete(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        return level.hasChunk(spawn.getX() >> 4, spawn.getZ() >> 4);
    }

    /**
     * True within 32 blocks (horizontally) of the shared spawn of a verseworks level whose spawn
     * lies in whisper groves; groves there are never stale.
     */
    public static boolean isInProtectedWhisperGroveEntryArea(ServerLevel level, BlockPos pos) {
        // Only levels in the verseworks namespace can have a protected area.
        if (!"verseworks".equals(level.dimension().location().getNamespace())) {
            return false;
        }
        BlockPos spawn = level.getSharedSpawnPos();
        // The spawn block's own biome decides; groves elsewhere in the level get no protection.
        if (!level.getBiome(spawn).is(WHISPER_GROVES)) {
            return false;
        }
        // The differences are widened to long so their squares cannot overflow int. Height is
        // ignored. For example, dx 20 and dz 24 give 400 + 576 = 976, which is within 1024 and so
        // protected, while dx 30 and dz 15 give 1125, which is outside.
        long dx = pos.getX() - spawn.getX();
        long dz = pos.getZ() - spawn.getZ();
        return dx * dx + dz * dz <= (long) PROTECTED_GROVE_RADIUS * PROTECTED_GROVE_RADIUS;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // From here on, every level that loads counts as a runtime level.
        serverStarted = true;
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Client levels and start-up levels are skipped. The level is marked before SableCompat
        // receives it, so isRuntimeLevel is already true for it during protectNewRuntimeLevel.
        if (serverStarted && event.getLevel() instanceof ServerLevel level) {
            LiveDimensionInstantiator.markRuntimeLevel(level);
            SableCompat.protectNewRuntimeLevel(level);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs after each tick of every server level, start-up levels included.
        if (event.getLevel() instanceof ServerLevel level) {
            SableCompat.reconcileRuntimeLevel(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // The pre-unload hook gets the live level and the post-unload hook only its key; the
            // runtime entry is dropped last.
            SableCompat.beforeRuntimeLevelUnload(level);
            SableCompat.afterRuntimeLevelUnload(level.dimension());
            LiveDimensionInstantiator.forget(level.dimension());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the flag makes the next server's start-up levels count as start-up levels
        // again.
        serverStarted = false;
        SableCompat.clear();
        LiveDimensionInstantiator.clear();
    }
}
