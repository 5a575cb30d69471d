/*
 * Stamps liminal maze surfaces chunk by chunk into a level whose biomes all map to one maze biome,
 * then places loot and inspects the blocks. The maze helper feeds applySurface a biome lookup that
 * reads back the level's own biomes, so changing them later changes what the generator and
 * placeLoot see. The chests helper reuses WarpCorruptedFeaturesTest.find to scan for chests, only
 * at height 65. The tests cover a rainbow maze's layers and chest, gates between regions, seed
 * determinism, independence from neighbouring chunks, the biome checks in loot placement, and a
 * chunk split across two biomes.
 */
package com.welritor.verseworks.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class LiminalMazeGeneratorTest {
    /**
     * Chunk ranges include both ends; chunks are stamped in x-major order and each chunk is
     * stamped once.
     */
    static ServerLevel maze(ResourceLocation biome, long seed, int cx0, int cx1, int cz0, int cz1) {
        ServerLevel level = TestWorld.level("verseworks");
        level.setBiomes(pos -> ResourceKey.create(Registries.BIOME, biome));
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                LiminalMazeGenerator.applySurface(level.getChunk(cx, cz), seed,
                        (x, y, z) -> level.getBiome(new BlockPos(x, y, z)).unwrapKey().orElseThrow().location());
            }
        }
        return level;
    }

    /**
     * Scans x and z in -r..r at y 65 only, so any chest placed at another height is not counted.
     */
    static Map<BlockPos, BlockState> chests(ServerLevel level, int r) {
        return WarpCorruptedFeaturesTest.find(level, r, 65, 65, s -> s.is(Blocks.CHEST));
    }

    @Test
    void rainbowMazeStampsFloorWallsRoofAndChest() {
        ServerLevel level = maze(VerseBiomes.RAINBOW_MAZE, 7L, 1, 4, 1, 4);
        int walls = 0, roofs = 0;
        // x 32..47 and z 32..47 is exactly chunk (2,2), inside the stamped chunks 1..4.
        for (int x = 32; x < 48; x++) {
            for (int z = 32; z < 48; z++) {
                assertEquals(Blocks.ICE, level.getBlockState(new BlockPos(x, 64, z)).getBlock());
                assertEquals(Blocks.ICE, level.getBlockState(new BlockPos(x, 60, z)).getBlock());
                // Walls are red glass at 65 and the roof is light grey glass at 77; the bounds are
                // loose because the layout is seeded, e.g. 20 < walls < 230 of the 256 columns.
                walls += level.getBlockState(new BlockPos(x, 65, z)).is(Blocks.RED_STAINED_GLASS) ? 1 : 0;
                roofs += level.getBlockState(new BlockPos(x, 77, z)).is(Blocks.LIGHT_GRAY_STAINED_GLASS) ? 1 : 0;
            }
        }
        assertTrue(walls > 20 && walls < 230 && roofs > 100, walls + " " + roofs);
        // Loot for chunk (2,2) alone yields exactly one chest, lying inside that chunk (x >> 4 ==
        // 2 and z >> 4 == 2).
        LiminalMazeGenerator.placeLoot(level, level.getChunk(2, 2), 7L);
        Map<BlockPos, BlockState> chests = chests(level, 100);
        assertEquals(1, chests.size());
        BlockPos pos = chests.keySet().iterator().next();
        assertTrue(pos.getX() >> 4 == 2 && pos.getZ() >> 4 == 2);
        RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.getBlockEntity(pos);
        ResourceLocation table = chest.getLootTable().location();
        assertEquals("chests/rainbow_maze", table.getPath());
        // The loot table the chest names must exist as a JSON resource under
        // /data/<namespace>/loot_table/.
        assertNotNull(getClass().getResource("/data/" + table.getNamespace() + "/loot_table/" + table.getPath() + ".json"));
        // Running loot over all sixteen chunks must give more than the one chest found so far.
        for (int cx = 1; cx <= 4; cx++) {
            for (int cz = 1; cz <= 4; cz++) {
                LiminalMazeGenerator.placeLoot(level, level.getChunk(cx, cz), 7L);
            }
        }
        assertTrue(chests(level, 100).size() > 1);
    }

    @Test
    void rainbowGatesLeadFromOneRegionIntoTheNextEastAndSouth() {
        // Twelve by twelve chunks is 192 blocks a side; the walk below treats each region as 96
        // blocks wide.
        ServerLevel level = maze(VerseBiomes.RAINBOW_MAZE, 8675309L, 0, 11, 0, 11);
        // Walk the open columns of regions (0,0), (1,0) and (0,1) from region (0,0)'s main chamber;
        // region (1,1) is left out, so each neighbour can only be reached through its own gate.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(new BlockPos(46, 65, 46));
        while (!open.isEmpty()) {
            BlockPos pos = open.poll();
            // Positions outside 0..191, in the excluded south-east quadrant, or not air are
            // dropped; seen.add comes last, so only open air is marked and walked from.
            if (pos.getX() < 0 || pos.getZ() < 0 || pos.getX() >= 192 || pos.getZ() >= 192
                    || (pos.getX() >= 96 && pos.getZ() >= 96) || !level.getBlockState(pos).isAir() || !seen.add(pos)) {
                continue;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                open.add(pos.relative(direction));
            }
        }
        // x 142 is 96 + 46, region (1,0)'s matching chamber spot; reaching it proves an east gate,
        // and z 142 proves a south gate.
        assertTrue(seen.contains(new BlockPos(96 + 46, 65, 46)));
        assertTrue(seen.contains(new BlockPos(46, 65, 96 + 46)));
    }

    @Test
    void mazesAreSeededSeamlessAndKeepToTheirBiome() {
        // a stamps chunks (3..4, 3..4) with seed 9; b stamps only chunk (4,3) with seed 9; c
        // stamps that chunk with seed 10; d copies a and then has its biomes switched to plains
        // before loot.
        ServerLevel a = maze(VerseBiomes.GLACIAL_LABYRINTH, 9L, 3, 4, 3, 4);
        ServerLevel b = maze(VerseBiomes.GLACIAL_LABYRINTH, 9L, 4, 4, 3, 3);
        ServerLevel c = maze(VerseBiomes.GLACIAL_LABYRINTH, 10L, 4, 4, 3, 3);
        ServerLevel d = maze(VerseBiomes.GLACIAL_LABYRINTH, 9L, 3, 4, 3, 4);
        ResourceKey<Biome> plains = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
        d.setBiomes(pos -> plains);
        boolean differs = false;
        // x 64..79 and z 48..63 is chunk (4,3). Matching a and b above the floor shows that a
        // chunk's output ignores its neighbours; a difference from c shows the seed matters.
        for (int x = 64; x < 80; x++) {
            for (int z = 48; z < 64; z++) {
                BlockPos floor = new BlockPos(x, 64, z);
                assertEquals(Blocks.SNOW_BLOCK, a.getBlockState(floor).getBlock());
                for (int y = 65; y < 100; y++) {
                    assertEquals(a.getBlockState(floor.above(y - 64)), b.getBlockState(floor.above(y - 64)));
                    // Reference comparison works because Minecraft shares one BlockState instance
                    // per block state.
                    differs |= a.getBlockState(floor.above(y - 64)) != c.getBlockState(floor.above(y - 64));
                }
            }
        }
        assertTrue(differs);
        for (int cx = 3; cx <= 4; cx++) {
            for (int cz = 3; cz <= 4; cz++) {
                for (ServerLevel level : new ServerLevel[]{a, b, d}) {
                    LiminalMazeGenerator.placeLoot(level, level.getChunk(cx, cz), 9L);
                }
            }
        }
        Map<BlockPos, BlockState> chests = chests(a, 130);
        assertFalse(chests.isEmpty());
        chests.keySet().forEach(pos -> assertEquals("chests/glacial_labyrinth",
                ((RandomizableContainerBlockEntity) a.getBlockEntity(pos)).getLootTable().location().getPath()));
        // Only a's chests inside chunk (4,3) are kept; b, stamped alone, must place exactly the
        // same ones.
        chests.keySet().removeIf(pos -> pos.getX() >> 4 != 4 || pos.getZ() >> 4 != 3);
        assertEquals(chests.keySet(), chests(b, 130).keySet());
        // d was stamped as maze but now reports plains, so placeLoot places no chests there.
        assertTrue(chests(d, 130).isEmpty());
        BlockPos chest = chests.keySet().iterator().next();
        ServerLevel e = maze(VerseBiomes.GLACIAL_LABYRINTH, 9L, 4, 4, 3, 3);
        // In a fresh copy, a snow layer under the chosen spot stops that chest from being placed,
        // and no other chest takes its place in the chunk.
        e.setBlock(chest.below(), Blocks.SNOW.defaultBlockState(), 2);
        LiminalMazeGenerator.placeLoot(e, e.getChunk(4, 3), 9L);
        assertTrue(chests(e, 130).isEmpty());

        ServerLevel mixed = TestWorld.level("verseworks");
        mixed.setBlock(new BlockPos(8, 70, 0), Blocks.STONE.defaultBlockState(), 2);
        // Columns with x below 8 count as rainbow maze and get an ice floor; the shadow-mines
        // columns from x 8 are left alone, so (8,64,0) stays air and the stone at (8,70,0)
        // survives.
        LiminalMazeGenerator.applySurface(mixed.getChunk(0, 0), 9L, (x, y, z) -> x < 8 ? VerseBiomes.RAINBOW_MAZE : VerseBiomes.SHADOW_MINES);
        assertTrue(mixed.getBlockState(new BlockPos(7, 64, 0)).is(Blocks.ICE));
        assertTrue(mixed.getBlockState(new BlockPos(8, 64, 0)).isAir());
        assertTrue(mixed.getBlockState(new BlockPos(8, 70, 0)).is(Blocks.STONE));
    }
}
