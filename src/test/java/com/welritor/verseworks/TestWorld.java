/*
 * Gives tests one shared game directory and the mod loaded through StandInLoader, and builds
 * server levels on the loaded server. The directory is created once, when the class initialises.
 * Each call to loader points StandInLoader at it before loading, so every level is built on that
 * same setup. level names each new level from a running counter so keys never collide, flatLevel
 * lays stone and grass on an empty level, and player and tick drive it.
 */
package com.welritor.verseworks;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/** Shared test setup: the mod loaded once through the stand-in loader from a temporary game directory, and small flat levels. */
public final class TestWorld {
    /**
     * Created during class initialisation; an I/O failure here surfaces as an UncheckedIOException
     * and the class cannot initialise.
     */
    private static final Path GAME_DIRECTORY = gameDirectory();
    /**
     * Suffix for level ids. It is shared by all tests in the run and never reset.
     */
    private static int levelCount;

    private TestWorld() {
    }

    public static StandInLoader loader() {
        StandInLoader.setGameDirectory(GAME_DIRECTORY);
        return StandInLoader.load(VerseWorks.class, Dist.CLIENT);
    }

    /** The mod's config file in the game directory: config/verseworks-common.toml. */
    public static Path configFile() {
        return GAME_DIRECTORY.resolve("config").resolve("verseworks-common.toml");
    }

    private static Path gameDirectory() {
        try {
            // deleteOnExit deletes in reverse order of registration, so the file goes first, then
            // its folder, then the directory, and each folder is already empty when its turn
            // comes. The config folder and file are only registered here, not created.
            Path directory = Files.createTempDirectory("verseworks-game");
            Path file = directory.resolve("config").resolve("verseworks-common.toml");
            for (Path path : new Path[] {directory, file.getParent(), file}) {
                path.toFile().deleteOnExit();
            }
            return directory;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new empty server level (air everywhere), added to the server. */
    public static ServerLevel level(String namespace) {
        StandInLoader loader = loader();
        // The counter makes each id unique, for example test_0 and then test_1, so repeated calls
        // add distinct levels.
        ServerLevel level = new ServerLevel(loader.server(), ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(namespace, "test_" + levelCount++)));
        loader.server().addLevel(level);
        return level;
    }

    /** A level of stone up to y 62 under grass at y 63, for x and z in -radius..radius. */
    public static ServerLevel flatLevel(int radius) {
        // Uses the minecraft namespace, so the verseworks whisper-grove protection never applies
        // to these levels.
        ServerLevel level = level("minecraft");
        // Stone fills y 56 to 62 and grass fills y 63, over a square 2 × radius + 1 wide. Radius 8
        // gives 17 × 17 columns and leaves y 64 free for placed blocks.
        fill(level, -radius, 56, -radius, radius, 62, radius, Blocks.STONE.defaultBlockState());
        fill(level, -radius, 63, -radius, radius, 63, radius, Blocks.GRASS_BLOCK.defaultBlockState());
        return level;
    }

    public static void fill(Level level, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    // Flag 2 sends the change to clients without updating neighbouring blocks.
                    level.setBlock(new BlockPos(x, y, z), state, 2);
                }
            }
        }
    }

    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level);
        player.setPos(x, y, z);
        // The position is set before the entity is added, so the player enters the level at that
        // spot.
        level.addFreshEntity(player);
        return player;
    }

    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The always-true supplier gives each tick unlimited time, so no tick is cut short.
            level.tick(() -> true);
        }
    }
}
