/*
 * Runs the Whisper Groves feature at the origin with seeded random sources over small prepared
 * worlds, then scans the blocks it left. The helpers build a grass plane on stone with a bare
 * stone strip, run the registered feature and collect both kinds of berry. The tests check several
 * things: plants stand only on dirt-tagged blocks, two-block plants keep both halves even under
 * vines, and groves have the expected shape. They also check that a stale berry turns fresh when
 * placed through a WorldGenRegion in verseworks groves.
 */
package com.welritor.verseworks.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.dimension.VerseDimensionRuntimeHooks;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import org.junit.jupiter.api.Test;

class WhisperGrovesFeatureTest {
    static ServerLevel grassy(String namespace) {
        ServerLevel level = TestWorld.level(namespace);
        TestWorld.fill(level, -20, 60, -20, 36, 62, 36, Blocks.STONE.defaultBlockState());
        TestWorld.fill(level, -20, 63, -20, 36, 63, 36, Blocks.GRASS_BLOCK.defaultBlockState());
        // Stone replaces grass on x 10 to 15, z 0 to 15, inside chunk (0, 0), so the first test's
        // dirt check fails if anything is planted there.
        TestWorld.fill(level, 10, 63, 0, 15, 63, 15, Blocks.STONE.defaultBlockState());
        return level;
    }

    static boolean place(WorldGenLevel level, long seed) {
        // The origin BlockPos.ZERO lies in chunk (0, 0), x and z 0 to 15, which is the bound the
        // first test puts on grove bases.
        return VerseFeatures.WHISPER_GROVES.get().place(new FeaturePlaceContext<>(level, RandomSource.create(seed), BlockPos.ZERO, NoneFeatureConfiguration.INSTANCE));
    }

    static Map<BlockPos, BlockState> berries(ServerLevel level) {
        return WarpCorruptedFeaturesTest.find(level, 20, 64, 70, s -> s.is(VerseBlocks.WHISPER_BERRY.get()) || s.is(VerseBlocks.STALE_WHISPER_BERRY.get()));
    }

    @Test
    void whisperGrovesGrowVegetationAndOneGroveInTheChunk() {
        int groves = 0;
        for (long seed = 0; seed < 12; seed++) {
            ServerLevel level = grassy("minecraft");
            assertTrue(place(level, seed));
            Map<BlockPos, BlockState> found = WarpCorruptedFeaturesTest.find(level, 20, 64, 64, s -> s.getBlock() instanceof BushBlock);
            assertFalse(found.isEmpty());
            found.forEach((pos, s) -> {
                // Every bush-type plant must sit on a dirt-tagged block, and grass blocks carry
                // that tag, so nothing may stand on the stone strip.
                assertTrue(level.getBlockState(pos.below()).is(BlockTags.DIRT), pos.toString());
                if (s.hasProperty(DoublePlantBlock.HALF)) {
                    assertEquals(DoubleBlockHalf.LOWER, s.getValue(DoublePlantBlock.HALF));
                    assertEquals(s.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), level.getBlockState(pos.above()));
                }
            });
            WarpCorruptedFeaturesTest.find(level, 20, 65, 66, s -> s.hasProperty(DoublePlantBlock.HALF) && s.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER)
                    .forEach((pos, s) -> assertEquals(s.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER), level.getBlockState(pos.below())));
            Map<BlockPos, BlockState> berries = berries(level);
            // At most one berry, and so at most one grove, per placement.
            assertTrue(berries.size() <= 1);
            for (BlockPos berry : berries.keySet()) {
                groves++;
                // The berry hangs three blocks above the base, under the grove's centre stem. A
                // berry at (5, 67, 5) gives base (5, 64, 5) and feet at (7, 64, 5), (3, 64, 5),
                // (5, 64, 7) and (5, 64, 3), each with stems from y 64 to 68, plus a stem at (5,
                // 68, 5).
                BlockPos base = berry.below(3);
                // Only the base must lie in chunk (0, 0); the feet, two blocks out, may pass its
                // edge.
                assertTrue(base.getX() >= 0 && base.getX() < 16 && base.getZ() >= 0 && base.getZ() < 16);
                for (BlockPos foot : new BlockPos[]{base.offset(2, 0, 0), base.offset(-2, 0, 0), base.offset(0, 0, 2), base.offset(0, 0, -2)}) {
                    for (int y = 0; y <= 4; y++) {
                        assertTrue(level.getBlockState(foot.above(y)).is(VerseBlocks.WHISPER_STEM.get()));
                    }
                }
                assertTrue(level.getBlockState(base.above(4)).is(VerseBlocks.WHISPER_STEM.get()));
            }
        }
        assertTrue(groves > 0);
    }

    @Test
    void vineOverATallPlantLeavesNoHalfBehind() {
        int vines = 0;
        for (long seed = 0; seed < 8; seed++) {
            // One-block stone bumps in a checkerboard, tall grass between them: every vine that
            // lands beside a bump lands on a tall plant's lower half.
            ServerLevel level = TestWorld.flatLevel(20);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    BlockPos pos = new BlockPos(x, 64, z);
                    if ((x + z) % 2 == 0) {
                        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2);
                    } else {
                        level.setBlock(pos, Blocks.TALL_GRASS.defaultBlockState(), 2);
                        level.setBlock(pos.above(), Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), 2);
                    }
                }
            }
            place(level, seed);
            vines += WarpCorruptedFeaturesTest.find(level, 20, 64, 64, s -> s.is(Blocks.VINE)).size();
            // Each half found must have its partner: a lower half needs the matching upper half
            // above it, and an upper half needs the lower half below it. So a vine that took one
            // half's place must not leave the other half behind.
            WarpCorruptedFeaturesTest.find(level, 20, 64, 66, s -> s.hasProperty(DoublePlantBlock.HALF)).forEach((pos, s) -> {
                boolean lower = s.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER;
                assertEquals(s.setValue(DoublePlantBlock.HALF, lower ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER),
                        level.getBlockState(lower ? pos.above() : pos.below()), pos.toString());
            });
        }
        assertTrue(vines > 0);
    }

    @Test
    void staleGroveByHashIsARewardInTheProtectedEntryArea() {
        long seed = 0;
        BlockPos stale = null;
        // seed is incremented once more after the iteration that finds a stale berry, so seed - 1
        // below is the seed that made it. If seed 7 yields one, the loop ends with seed at 8; if
        // none of the 200 does, assertNotNull fails.
        for (; seed < 200 && stale == null; seed++) {
            ServerLevel level = grassy("minecraft");
            place(level, seed);
            stale = berries(level).entrySet().stream().filter(e -> e.getValue().is(VerseBlocks.STALE_WHISPER_BERRY.get()))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
        }
        assertNotNull(stale);
        ServerLevel verse = grassy("verseworks");
        ResourceKey<net.minecraft.world.level.biome.Biome> groves = ResourceKey.create(Registries.BIOME, VerseBiomes.WHISPER_GROVES);
        verse.setBiomes(pos -> groves);
        // Through a WorldGenRegion over a verseworks level that is Whisper Groves everywhere, the
        // same seed must leave a fresh berry where the first level got a stale one. Placed
        // straight on the level, as below, it stays stale.
        place(new WorldGenRegion(verse), seed - 1);
        assertTrue(verse.getBlockState(stale).is(VerseBlocks.WHISPER_BERRY.get()));

        ServerLevel direct = grassy("verseworks");
        direct.setBiomes(pos -> groves);
        place(direct, seed - 1);
        assertTrue(direct.getBlockState(stale).is(VerseBlocks.STALE_WHISPER_BERRY.get()));

        // Horizontally, (0, 32) is 32 blocks from the origin and (23, 23) is about 32.5, so these
        // two asserts sit on either side of a 32-block distance.
        assertTrue(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(verse, new BlockPos(0, 70, 32)));
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(verse, new BlockPos(23, 70, 23)));
        ServerLevel plain = grassy("minecraft");
        plain.setBiomes(pos -> groves);
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(plain, BlockPos.ZERO));
        // (5, 64, 5) itself stays in Whisper Groves, yet giving only the x = 0 column another
        // biome must make it unprotected, so the test expects the check to look at biomes beyond
        // the queried block.
        verse.setBiomes(pos -> pos.getX() == 0 ? ResourceKey.create(Registries.BIOME, VerseBiomes.RAINBOW_MAZE) : groves);
        assertFalse(VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(verse, new BlockPos(5, 64, 5)));
    }
}
