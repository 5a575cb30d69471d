/*
 * Tests how the verseworks dimension runtime treats Sable physics on server levels, driven by a
 * StandInLoader that runs the server, reports whether the sable mod is loaded and reloads configs.
 * Each test starts with sable reported loaded. Teardown clears that flag, deletes the config file
 * and reloads, so the next test reads the default mode again. mode() sets the compat mode through
 * the config file. level() builds a level with a new dimension key, load() also adds it to the
 * running server, and breakScene clears the Rapier scene so the runtime has a failed pipeline to
 * react to.
 */
package com.welritor.verseworks.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.Config;
import com.welritor.verseworks.Config.SableCompatMode;
import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.worldgen.VerseBiomes;
import dev.ryanhcode.sable.physics.impl.none.StaticPhysicsPipeline;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.io.IOException;
import java.nio.file.Files;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SableCompatRuntimeTest {
    /**
     * Static, so dimension keys stay distinct across every test in the run: sable_0, sable_1 and
     * so on.
     */
    private static int count;
    private StandInLoader loader;

    @BeforeEach
    void start() {
        loader = TestWorld.loader();
        StandInLoader.setModLoaded("sable", true);
        loader.startServer();
    }

    @AfterEach
    void stop() throws IOException {
        loader.stopServer();
        StandInLoader.setModLoaded("sable", false);
        Files.deleteIfExists(TestWorld.configFile());
        // The reload comes after the delete, so the config is read from a missing file and falls
        // back to its default.
        loader.reloadConfigs();
    }

    /** Sets the mode as a user does: in the config file, which the loader then reloads. */
    private void mode(String value) throws IOException {
        // Overwrites the whole file, leaving only this one key.
        Files.writeString(TestWorld.configFile(), "sableCompatMode = \"" + value + "\"\n");
        loader.reloadConfigs();
    }

    private ServerLevel level(String namespace) {
        return new ServerLevel(loader.server(), ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath(namespace, "sable_" + count++)));
    }

    private ServerLevel load(String namespace) {
        ServerLevel level = level(namespace);
        // Levels added while the server is running count as runtime levels, unlike the start-up
        // level checked at the end of the off-cases test.
        loader.server().addLevel(level);
        return level;
    }

    private static SubLevelPhysicsSystem physics(ServerLevel level) {
        return SubLevelPhysicsSystem.get(level);
    }

    private static void breakScene(ServerLevel level) {
        ((RapierPhysicsPipeline) physics(level).getPipeline()).setScene(null);
    }

    @Test
    void modeIsReadFromTheConfigFileWrittenWithItsDefault() throws IOException {
        assertEquals(SableCompatMode.AUTO, Config.sableCompatMode());
        assertTrue(Files.readString(TestWorld.configFile()).contains("sableCompatMode = \"AUTO\""));
        // An upper-case OFF is taken as written.
        mode("OFF");
        assertEquals(SableCompatMode.OFF, Config.sableCompatMode());
        // The lower-case value is not accepted: the mode reads AUTO again, and the file is
        // rewritten with AUTO.
        mode("off");
        assertEquals(SableCompatMode.AUTO, Config.sableCompatMode());
        assertTrue(Files.readString(TestWorld.configFile()).contains("sableCompatMode = \"AUTO\""));
    }

    @Test
    void runtimeLevelIsPausedUntilSixtyStableTicksAndPausedAgainOnUnload() {
        ServerLevel level = load("verseworks");
        assertTrue(LiveDimensionInstantiator.isRuntimeLevel(level));
        assertTrue(physics(level).getPaused());
        // Sixty stable ticks still leave physics paused; it resumes only on tick 61.
        TestWorld.tick(level, 60);
        assertTrue(physics(level).getPaused());
        TestWorld.tick(level, 1);
        assertFalse(physics(level).getPaused());
        // Unloading pauses physics again and drops the level from the runtime set, but leaves
        // Rapier in place.
        loader.server().removeLevel(level);
        assertTrue(physics(level).getPaused());
        assertFalse(LiveDimensionInstantiator.isRuntimeLevel(level));
        assertInstanceOf(RapierPhysicsPipeline.class, physics(level).getPipeline());
    }

    @Test
    void pendingTasksOrUnloadedEntryChunkKeepItPausedAndRestartTheGrace() {
        ServerLevel level = load("verseworks");
        // The spawn at x 40, z -20 lies in chunk (2, -2), since 40 >> 4 is 2 and -20 >> 4 is -2;
        // this is the entry chunk toggled below.
        level.setDefaultSpawnPos(new BlockPos(40, 64, -20), 0);
        TestWorld.tick(level, 50);
        // Pending chunk tasks on tick 51 restart the grace period, so a further 61 clean ticks are
        // needed.
        level.getChunkSource().setPendingTasksCount(2);
        TestWorld.tick(level, 1);
        level.getChunkSource().setPendingTasksCount(0);
        TestWorld.tick(level, 60);
        assertTrue(physics(level).getPaused());
        TestWorld.tick(level, 1);
        assertFalse(physics(level).getPaused());
        // Unloading the entry chunk pauses physics again at once, and after it reloads another 61
        // ticks pass before physics resumes.
        level.getChunkSource().setChunkLoaded(2, -2, false);
        TestWorld.tick(level, 1);
        assertTrue(physics(level).getPaused());
        level.getChunkSource().setChunkLoaded(2, -2, true);
        TestWorld.tick(level, 61);
        assertFalse(physics(level).getPaused());
    }

    @Test
    void pipelineIsReplacedByModeButNeverInPauseOnlyUnload() throws IOException {
        ServerLevel auto = load("verseworks");
        // In AUTO mode, a level whose scene is broken gets a static pipeline on the next tick and
        // runs unpaused.
        breakScene(auto);
        TestWorld.tick(auto, 1);
        assertInstanceOf(StaticPhysicsPipeline.class, physics(auto).getPipeline());
        assertFalse(physics(auto).getPaused());

        ServerLevel autoUnload = load("verseworks");
        breakScene(autoUnload);
        // The same swap also happens when the level is unloaded without ever ticking.
        loader.server().removeLevel(autoUnload);
        assertInstanceOf(StaticPhysicsPipeline.class, physics(autoUnload).getPipeline());

        // This mode gives verseworks levels a static pipeline as soon as they load, and they are
        // never paused.
        mode("STATIC_ALWAYS_FOR_VERSEWORKS");
        ServerLevel always = load("verseworks");
        assertInstanceOf(StaticPhysicsPipeline.class, physics(always).getPipeline());
        assertFalse(physics(always).getPaused());

        // PAUSE_ONLY keeps the broken Rapier pipeline through ticks and unload, and leaves the
        // level paused.
        mode("PAUSE_ONLY");
        ServerLevel pauseOnly = load("verseworks");
        breakScene(pauseOnly);
        TestWorld.tick(pauseOnly, 10);
        loader.server().removeLevel(pauseOnly);
        assertInstanceOf(RapierPhysicsPipeline.class, physics(pauseOnly).getPipeline());
        assertTrue(physics(pauseOnly).getPaused());
    }

    @Test
    void offAbsentOrForeignLevelsAreUntouchedAndStartUpLevelsAreNotRuntime() throws IOException {
        // Case 0 is mode OFF, case 1 is AUTO with sable reported absent, and case 2 is AUTO with a
        // minecraft-namespace level; none of them may pause the level or swap its pipeline.
        for (int i = 0; i < 3; i++) {
            mode(i == 0 ? "OFF" : "AUTO");
            StandInLoader.setModLoaded("sable", i != 1);
            ServerLevel level = level(i == 2 ? "minecraft" : "verseworks");
            // The scene is broken before the level is added, so any handling at all would have
            // swapped the pipeline.
            breakScene(level);
            loader.server().addLevel(level);
            TestWorld.tick(level, 5);
            loader.server().removeLevel(level);
            assertFalse(physics(level).getPaused(), "case " + i);
            assertInstanceOf(RapierPhysicsPipeline.class, physics(level).getPipeline(), "case " + i);
        }
        StandInLoader.setModLoaded("sable", true);
        // The level is added while the server is stopped and the server starts afterwards, so it
        // counts as a start-up level, not a runtime one.
        loader.stopServer();
        ServerLevel startUp = load("verseworks");
        loader.startServer();
        assertFalse(LiveDimensionInstantiator.isRuntimeLevel(startUp));
        assertFalse(physics(startUp).getPaused());
    }

    @Test
    void whisperGroveEntryAreaIsThirtyTwoBlocksAroundTheSpawnOfAWhisperGrovesLevel() {
        // Built with level() only, so these levels are never added to the server.
        ServerLevel groves = level("verseworks");
        ServerLevel foreign = level("minecraft");
        ServerLevel plains = level("verseworks");
        BlockPos spawn = new BlockPos(100, 70, -50);
        for (ServerLevel level : new ServerLevel[] {groves, foreign, plains}) {
            level.setDefaultSpawnPos(spawn, 0);
            // Every position of the plains level gets vanilla plains; the other two levels get
            // whisper groves everywhere.
            level.setBiomes(pos -> ResourceKey.create(Registries.BIOME, level == plains
                    ? ResourceLocation.withDefaultNamespace("plains") : VerseBiomes.WHISPER_GROVES));
        }
        // Thirty-two blocks along x is still inside the area, and the 10-block drop in height does
        // not push the position out.
        assertTrue(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(groves, spawn.offset(32, -10, 0)));
        // Each axis is under 32 here, yet the horizontal distance is √(23² + 23²) ≈ 32.5, so the
        // area is bounded by distance, not by a square.
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(groves, spawn.offset(23, 0, -23)));
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(foreign, spawn));
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(plains, spawn));
    }
}
