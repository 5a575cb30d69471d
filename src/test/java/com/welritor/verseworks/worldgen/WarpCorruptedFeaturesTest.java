/*
 * Places the warp-corrupted surface and cave features into test levels with seeded randoms, then
 * scans box regions to check what they wrote. The place, find and ground helpers are shared, and
 * find is also used by LiminalMazeGeneratorTest. The tests cover how much ground is corrupted, how
 * key blocks are attached and kept when patches overlap, the sea-level cutoff for surface origins,
 * and cave floors.
 */
package com.welritor.verseworks.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.block.*;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.Test;

class WarpCorruptedFeaturesTest {
    /**
     * Returns the feature's own success flag; a fixed seed makes each placement repeatable.
     */
    static boolean place(Feature<NoneFeatureConfiguration> f, ServerLevel level, long seed, BlockPos origin) {
        return f.place(new FeaturePlaceContext<>(level, RandomSource.create(seed), origin, NoneFeatureConfiguration.INSTANCE));
    }

    /**
     * Scans x and z in -r..r and y0..y1, all inclusive, so r 30 over y 60..80 reads 61 × 61 × 21 =
     * 78,141 states.
     */
    static Map<BlockPos, BlockState> find(Level level, int r, int y0, int y1, Predicate<BlockState> p) {
        Map<BlockPos, BlockState> found = new HashMap<>();
        for (int x = -r; x <= r; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockState s = level.getBlockState(new BlockPos(x, y, z));
                    if (p.test(s)) {
                        found.put(new BlockPos(x, y, z), s);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Block types counted as corrupted ground: seven verseworks blocks and three deepslate
     * variants.
     */
    static boolean ground(BlockState s) {
        return s.is(VerseBlocks.CORRUPT_STONE.get()) || s.is(VerseBlocks.CRACKED_CORRUPT_STONE.get())
                || s.is(VerseBlocks.CRACKED_CORRUPT_STONE_BRICKS.get()) || s.is(VerseBlocks.STABILIZED_WARP.get())
                || s.is(VerseBlocks.DEAD_WARP.get()) || s.is(VerseBlocks.ASH_SILT.get()) || s.is(VerseBlocks.WARP.get())
                || s.is(Blocks.COBBLED_DEEPSLATE) || s.is(Blocks.CRACKED_DEEPSLATE_BRICKS) || s.is(Blocks.DEEPSLATE_TILES);
    }

    @Test
    void surfacePatchCorruptsGroundAroundOrigin() {
        ServerLevel level = TestWorld.flatLevel(32);
        assertTrue(place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, 1L, new BlockPos(0, 64, 0)));
        // More than 30 of the 121 floor blocks within radius 5 at y 63 must be corrupted.
        assertTrue(find(level, 5, 63, 63, WarpCorruptedFeaturesTest::ground).size() > 30);
        assertTrue(find(level, 12, 64, 64, s -> s.is(VerseBlocks.ASHEN_GRASS.get()) || s.is(VerseBlocks.CORRUPT_REEDS.get())).size() > 0);
    }

    @Test
    void surfacePatchKeyBlocksAreAttachedAndSurviveOverlap() {
        int crystals = 0, vines = 0, pods = 0, hearts = 0;
        ServerLevel wounded = null;
        // Tries seeds 0..79 until each of the four key blocks has appeared at least once.
        for (long seed = 0; seed < 80 && crystals * vines * pods * hearts == 0; seed++) {
            ServerLevel level = TestWorld.flatLevel(32);
            place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, seed, BlockPos.ZERO.above(64));
            BlockPos crystal = null;
            for (Map.Entry<BlockPos, BlockState> e : find(level, 30, 60, 80, s -> !s.isAir()).entrySet()) {
                BlockPos pos = e.getKey();
                BlockState s = e.getValue();
                if (s.is(VerseBlocks.MYSTIC_CRYSTAL.get())) {
                    crystals++;
                    // A crystal's support is the block behind its facing; it must be able to
                    // survive there, or else the support is a fluid.
                    BlockPos support = pos.relative(s.getValue(DirectionalBlock.FACING).getOpposite());
                    assertTrue(s.canSurvive(level, pos) || !level.getFluidState(support).isEmpty());
                    crystal = pos;
                } else if (s.is(VerseBlocks.WARP_VINE.get())) {
                    vines++;
                    for (Direction d : new Direction[]{Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
                        BlockPos n = pos.relative(d);
                        // Each face property is set exactly when the neighbour on that side, up or
                        // horizontal, has a sturdy facing side.
                        assertEquals(level.getBlockState(n).isFaceSturdy(level, n, d.getOpposite()), s.getValue(VineBlock.getPropertyForFace(d)));
                    }
                } else if (s.is(VerseBlocks.WARP_POD.get())) {
                    pods++;
                    assertInstanceOf(WarpPodBlockEntity.class, level.getBlockEntity(pos));
                    assertTrue(level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP));
                } else if (s.is(VerseBlocks.WARP_HEART.get())) {
                    hearts++;
                    wounded = level;
                    assertInstanceOf(WarpHeartBlockEntity.class, level.getBlockEntity(pos));
                    assertTrue(level.getBlockState(pos.below()).is(VerseBlocks.WARP.get()));
                }
            }
            // Removing the last crystal's support must make it unable to survive, which shows
            // survival depends on that block.
            if (crystal != null) {
                BlockState s = level.getBlockState(crystal);
                level.setBlock(crystal.relative(s.getValue(DirectionalBlock.FACING).getOpposite()), Blocks.AIR.defaultBlockState(), 2);
                assertFalse(s.canSurvive(level, crystal));
            }
        }
        assertTrue(crystals > 0 && vines > 0 && pods > 0 && hearts > 0, crystals + " " + vines + " " + pods + " " + hearts);
        // On the small level, worldgen gives no vine state at (0,64,0).
        assertNull(WarpVineBlock.placementStateForWorldgen(TestWorld.flatLevel(2), new BlockPos(0, 64, 0)));

        // Reuses the last level that contained a heart.
        ServerLevel level = wounded;
        Map<BlockPos, BlockState> keys = find(level, 30, 55, 80, WarpSpreadHelper::isProtectedWarpBiomeBlock);
        assertTrue(keys.size() > 10);
        // Six more patches overlapping the first must leave every protected block exactly as it
        // was.
        for (long seed = 20; seed < 26; seed++) {
            place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, seed, new BlockPos(2, 64, 1));
        }
        keys.forEach((pos, s) -> assertEquals(s, level.getBlockState(pos), pos.toString()));
    }

    @Test
    void surfacePatchSkipsSkylessOriginsDeepBelowSeaLevel() {
        ServerLevel level = TestWorld.flatLevel(16);
        // Clearing the log makes the next assertion show that a rejected placement wrote no
        // blocks.
        level.blockUpdates.clear();
        // Sea level minus 16 is rejected and minus 15 accepted, which pins the boundary.
        assertFalse(place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, 1L, new BlockPos(0, level.getSeaLevel() - 16, 0)));
        assertTrue(level.blockUpdates.isEmpty());
        assertTrue(place(VerseFeatures.WARP_CORRUPTED_SURFACE.get(), level, 1L, new BlockPos(0, level.getSeaLevel() - 15, 0)));
    }

    @Test
    void cavePatchCorruptsACarvedCaveFloor() {
        ServerLevel level = TestWorld.level("minecraft");
        // A stone box with air carved at y 10..15 leaves a cave whose stone floor is at y 9.
        TestWorld.fill(level, -14, 0, -14, 14, 20, 14, Blocks.STONE.defaultBlockState());
        TestWorld.fill(level, -10, 10, -10, 10, 15, 10, Blocks.AIR.defaultBlockState());
        assertTrue(place(VerseFeatures.WARP_CORRUPTED_CAVE.get(), level, 5L, new BlockPos(0, 12, 0)));
        assertTrue(find(level, 10, 9, 9, WarpCorruptedFeaturesTest::ground).size() > 10);
        // An origin at y 40, above the stone box, finds no cave and places nothing.
        assertFalse(place(VerseFeatures.WARP_CORRUPTED_CAVE.get(), level, 5L, new BlockPos(0, 40, 0)));
    }
}
