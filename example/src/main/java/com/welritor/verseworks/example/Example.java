/*
 * Runs the mod as a dedicated server and builds a 128 by 128 column world of stone, dirt and grass
 * with a small stepped hollow. It then lets three of the mod's features and the maze generator act
 * on that world and ticks it 200 times with one player present. The block census taken before and
 * after is diffed, and the entities, sounds and particles are printed under field-name labels. The
 * seed from the first argument feeds both the features' RandomSource and the maze steps.
 * countBlocks and the three print sections all get their labels from names().
 */
package com.welritor.verseworks.example;

import com.welritor.verseworks.Config;
import com.welritor.verseworks.VerseWorks;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.sound.VerseSounds;
import com.welritor.verseworks.worldgen.LiminalMazeGenerator;
import com.welritor.verseworks.worldgen.VerseBiomes;
import com.welritor.verseworks.worldgen.VerseFeatures;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Loads the mod on the stand-in host, builds a small flat world, places the mod's features, stamps
 * one maze chunk, adds a survival player, ticks the level and prints what the mod did.
 */
public final class Example {
    /**
     * Half-width of the built area: x and z run from -64 to 63. The build loop and countBlocks
     * both use it, so they always cover the same columns.
     */
    private static final int SIZE = 64;

    public static void main(String[] args) throws Exception {
        // A non-numeric first argument throws NumberFormatException before anything is loaded.
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 18L;
        StandInLoader loader = StandInLoader.load(VerseWorks.class, Dist.DEDICATED_SERVER);
        System.out.println("Sable compat mode (config/verseworks-common.toml): " + Config.sableCompatMode());
        // The server has to be running before the level is made, because the level is built from
        // loader.server().
        loader.startServer();
        ServerLevel level = new ServerLevel(loader.server(),
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("verseworks", "example")));
        loader.server().addLevel(level);
        // Chunk (2, 2) covers blocks 32 to 47 on x and z, inside the built area, and the maze
        // steps below work on it.
        ChunkAccess mazeChunk = level.getChunk(2, 2);
        // Shifting a block coordinate right by 4 gives its chunk coordinate: x = 40 gives 40 >> 4
        // = 2, and x = 31 gives 1. So only chunk (2, 2) is rainbow maze and everything else is
        // plains; the lookup passed to applySurface repeats this rule and must stay in step with
        // it.
        level.setBiomes(pos -> ResourceKey.create(Registries.BIOME, pos.getX() >> 4 == 2 && pos.getZ() >> 4 == 2
                ? VerseBiomes.RAINBOW_MAZE : ResourceLocation.withDefaultNamespace("plains")));
        for (int x = -SIZE; x < SIZE; x++) {
            for (int z = -SIZE; z < SIZE; z++) {
                // Layers: y 40 to 59 are stone (20 blocks), y 60 to 62 are dirt, and y 63 is
                // grass. Flag 2 sends the change to clients without neighbour updates.
                for (int y = 40; y < 63; y++) {
                    level.setBlock(new BlockPos(x, y, z), (y < 60 ? Blocks.STONE : Blocks.DIRT).defaultBlockState(), 2);
                }
                level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
            }
        }
        // Carves a 12 by 12 hollow over x and z from -48 to -37, with its top at y 50. floorMod
        // keeps the step between 0 and 3 even though x + z is negative here. For example, x = -48
        // and z = -47 give floorMod(-95, 4) = 1, so that column is cleared from 45. The cave
        // feature's origin at (-42, 45, -42) lies inside this hollow.
        for (int x = -48; x < -36; x++) {
            for (int z = -48; z < -36; z++) {
                for (int y = 44 + Math.floorMod(x + z, 4); y < 51; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // The baseline is taken after the terrain and hollow are built and before any mod step, so
        // the diff shows only the features, the maze and the 200 ticks.
        Map<String, Integer> before = countBlocks(level);

        // One RandomSource is shared by the three features in call order, so reordering them
        // changes what each one draws.
        RandomSource random = RandomSource.create(seed);
        place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, random, new BlockPos(0, 64, 0));
        place(VerseFeatures.WARP_CORRUPTED_CAVE.get(), level, random, new BlockPos(-42, 45, -42));
        place(VerseFeatures.WHISPER_GROVES.get(), level, random, new BlockPos(-64, 64, 32));
        // This lookup answers with the same biome rule given to level.setBiomes above.
        LiminalMazeGenerator.applySurface(mazeChunk, seed,
                (x, y, z) -> x >> 4 == 2 && z >> 4 == 2 ? VerseBiomes.RAINBOW_MAZE : ResourceLocation.withDefaultNamespace("plains"));
        LiminalMazeGenerator.placeLoot(level, mazeChunk, seed);

        ServerPlayer player = new ServerPlayer(loader.server(), level);
        // Places the player just above the grass layer at y 63.
        player.setPos(6, 64, 6);
        level.addFreshEntity(player);
        // 200 ticks give the mod's tickers and entities time to change blocks and emit sounds and
        // particles before the second count.
        for (int tick = 0; tick < 200; tick++) {
            level.tick(() -> true);
        }

        Map<String, Integer> after = countBlocks(level);
        System.out.println("Blocks changed by the mod (id: before -> after):");
        // Prints every id whose count changed, including ids new since the baseline (was = 0).
        after.forEach((id, count) -> {
            int was = before.getOrDefault(id, 0);
            if (was != count) {
                System.out.println("  " + id + ": " + was + " -> " + count);
            }
        });
        // Catches ids that vanished completely; the loop above only visits ids still present
        // after.
        before.keySet().stream().filter(id -> !after.containsKey(id))
                .forEach(id -> System.out.println("  " + id + ": " + before.get(id) + " -> 0"));
        Map<Object, String> entityNames = names(VerseEntities.class);
        Map<String, Integer> entities = new TreeMap<>();
        // Entity types found in VerseEntities print under their field name. Any other entity falls
        // back to its class's simple name. The TreeMap keeps the output sorted.
        level.getAllEntities().forEach(entity -> entities.merge(
                entityNames.getOrDefault(entity.getType(), entity.getClass().getSimpleName()), 1, Integer::sum));
        System.out.println("Entities: " + entities);
        Map<Object, String> soundNames = names(VerseSounds.class);
        Map<String, Integer> sounds = new TreeMap<>();
        // Sounds not found in VerseSounds print through String.valueOf.
        level.sounds.forEach(sound -> sounds.merge(soundNames.getOrDefault(sound.sound(), String.valueOf(sound.sound())), 1, Integer::sum));
        System.out.println("Sounds played: " + sounds);
        Map<Object, String> particleNames = names(ParticleTypes.class);
        Map<String, Integer> particles = new TreeMap<>();
        level.particles.forEach(particle -> particles.merge(particleNames.getOrDefault(particle, String.valueOf(particle)), 1, Integer::sum));
        System.out.println("Particles sent: " + particles);
        System.out.println("Game time: " + level.getGameTime());
    }

    /**
     * Each feature gets a fresh context with the shared level and random and no configuration. The
     * boolean it returns decides whether "placed" or "skipped" is printed.
     */
    private static void place(Feature<NoneFeatureConfiguration> feature, ServerLevel level, RandomSource random, BlockPos origin) {
        boolean placed = feature.place(new FeaturePlaceContext<>(level, random, origin, NoneFeatureConfiguration.INSTANCE));
        System.out.println(feature.getClass().getSimpleName() + " at " + origin + ": " + (placed ? "placed" : "skipped"));
    }

    /**
     * Scans y 40 to 99 over the whole area, which is 128 × 128 × 60 = 983,040 positions. Air is
     * skipped, and blocks not found in Blocks or VerseBlocks are counted under "?".
     */
    private static Map<String, Integer> countBlocks(ServerLevel level) {
        Map<Object, String> blockNames = names(Blocks.class);
        blockNames.putAll(names(VerseBlocks.class));
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = -SIZE; x < SIZE; x++) {
            for (int z = -SIZE; z < SIZE; z++) {
                for (int y = 40; y < 100; y++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir()) {
                        counts.merge(blockNames.getOrDefault(state.getBlock(), "?"), 1, Integer::sum);
                    }
                }
            }
        }
        return counts;
    }

    /** Maps each constant (or bound holder's value) of a registry class to its field name in lower case. */
    private static Map<Object, String> names(Class<?> constants) {
        // An identity map, because lookups use the registered objects themselves (a Block, an
        // EntityType, a sound or a particle type) as keys.
        Map<Object, String> names = new IdentityHashMap<>();
        for (Field field : constants.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // Reading a non-static field with a null target throws NullPointerException, which
                // the RuntimeException clause catches.
                Object value = field.get(null);
                if (value instanceof DeferredHolder<?, ?> holder) {
                    // Unwraps holders, so the key is the registered object that getBlock() or
                    // getType() returns later. A holder that is not yet bound throws here and its
                    // field is skipped.
                    value = holder.get();
                }
                names.put(value, field.getName().toLowerCase());
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Not a constant: instance fields, private registers and the like.
            }
        }
        return names;
    }

    /**
     * Only static helpers; no instances.
     */
    private Example() {
    }
}
