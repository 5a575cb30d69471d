/*
 * Stamps LiminalTerrainGenerator surfaces using a biome lookup that returns the chosen biome only
 * on a sparse grid of columns (one in nine) and plains everywhere else. It checks that plains
 * columns stay empty, that shadow mines get floor, roof, pillars, shafts, lanterns and layered
 * ores, and that a spleef field is snow over lava over stone.
 */
package com.welritor.verseworks.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class LiminalTerrainGeneratorTest {
    /**
     * Blocks allowed below y 0 in a mines column; UPPER lists those allowed from y 0 up to the
     * floor.
     */
    static final List<Block> DEEP = List.of(Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE, Blocks.DEEPSLATE_COAL_ORE, Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.DEEPSLATE_IRON_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.DEEPSLATE_EMERALD_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
    static final List<Block> UPPER = List.of(Blocks.STONE, Blocks.COBBLESTONE, Blocks.COAL_ORE, Blocks.COPPER_ORE, Blocks.IRON_ORE,
            Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.EMERALD_ORE, Blocks.DIAMOND_ORE);

    static ServerLevel stamp(int cx, int cz, long seed, ResourceLocation biome) {
        ServerLevel level = TestWorld.level("verseworks");
        return stamp(level, cx, cz, seed, biome);
    }

    static ServerLevel stamp(ServerLevel level, int cx, int cz, long seed, ResourceLocation biome) {
        LiminalTerrainGenerator.applySurface(level.getChunk(cx, cz), seed, (x, y, z) -> sampled(x, z) ? biome : ResourceLocation.withDefaultNamespace("plains"));
        return level;
    }

    /**
     * Both coordinates must be 1 mod 3; floorMod keeps negatives in that grid, e.g. x -2 gives 1.
     */
    static boolean sampled(int x, int z) {
        return Math.floorMod(x, 3) == 1 && Math.floorMod(z, 3) == 1;
    }

    @Test
    void shadowMinesHaveFloorRoofPillarsShaftsLanternsAndOres() {
        int shafts = 0, lanterns = 0, pillars = 0, c = 0;
        ServerLevel level = TestWorld.level("verseworks");
        // Stamps chunks in rows of ten (c % 10, c / 10), at most 60, stopping once shafts,
        // lanterns and pillars have all been seen, i.e. their product is nonzero.
        for (; c < 60 && shafts * lanterns * pillars == 0; c++) {
            stamp(level, c % 10, c / 10, 3L, VerseBiomes.SHADOW_MINES);
            for (int x = c % 10 * 16; x < c % 10 * 16 + 16; x++) {
                for (int z = c / 10 * 16; z < c / 10 * 16 + 16; z++) {
                    if (!sampled(x, z)) {
                        // Plains columns get nothing, not even at the bottom, y -64.
                        assertTrue(level.getBlockState(new BlockPos(x, -64, z)).isAir());
                        continue;
                    }
                    int floor = LiminalTerrainGenerator.shadowFloorY(x, z);
                    assertTrue(floor >= 36 && floor <= 86);
                    BlockPos top = new BlockPos(x, floor, z);
                    // The block 155 above the floor is solid, while the top of the build range, y
                    // 319, stays air.
                    assertFalse(level.getBlockState(top.above(155)).isAir());
                    assertTrue(level.getBlockState(new BlockPos(x, 319, z)).isAir());
                    // A lantern sits right above the floor, a pillar leaves the block 75 above the
                    // floor solid, and a shaft leaves the floor block itself as air.
                    lanterns += level.getBlockState(top.above()).is(Blocks.LANTERN) ? 1 : 0;
                    pillars += level.getBlockState(top.above(75)).isAir() ? 0 : 1;
                    shafts += level.getBlockState(top).isAir() ? 1 : 0;
                    for (int y = -64; y < floor; y++) {
                        Block block = level.getBlockState(new BlockPos(x, y, z)).getBlock();
                        // Below the floor, air is allowed only above y -60 and only in shaft
                        // columns; any other block must be from DEEP below y 0 or from UPPER at y
                        // 0 and above.
                        assertTrue(block == Blocks.AIR ? y > -60 && level.getBlockState(top).isAir() : (y < 0 ? DEEP : UPPER).contains(block));
                    }
                }
            }
        }
        assertTrue(shafts * lanterns * pillars > 0, shafts + " " + lanterns + " " + pillars);
    }

    @Test
    void spleefFieldIsSnowOverLavaOverStone() {
        // Chunk (1,2) spans x 16..31 and z 32..47; column (22,40) is sampled, since both 22 and 40
        // are 1 mod 3.
        ServerLevel level = stamp(1, 2, 0L, VerseBiomes.SPLEEF_FIELD);
        for (int y = -64; y < 320; y++) {
            Block expected = y == 96 ? Blocks.SNOW_BLOCK : y >= 44 && y <= 48 ? Blocks.LAVA : y < 44 ? Blocks.STONE : Blocks.AIR;
            assertEquals(expected, level.getBlockState(new BlockPos(22, y, 40)).getBlock(), "y " + y);
        }
        // (31,0,47) is a plains column (47 is 2 mod 3), so even at y 0 it stays air.
        assertTrue(level.getBlockState(new BlockPos(31, 0, 47)).isAir());
    }
}
