/*
 * Rewrites whole block columns of a chunk for two special biomes: a spleef field of stone, a lava
 * band and one snow layer, and shadow mines with a noisy floor, a roof about 150 blocks above it,
 * ore-speckled stone, pillars, shafts and lantern spots. applySurface picks the column style per
 * biome, and the column stampers ask the shape predicates and shadowSolidState for each block.
 * Every random choice comes from the stateless coordinate hash, alone or through valueNoise, so
 * the same coordinates and seedOffset always give the same blocks. The floor and ceiling heights
 * use fixed salts and do not change with seedOffset.
 */
package com.welritor.verseworks.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class LiminalTerrainGenerator {
    /**
     * Spleef column layout: stone below 44, lava from 44 to 48, air from 49 to 95, a single snow
     * block at 96, and air above.
     */
    private static final int SPLEEF_SURFACE_Y = 96;
    private static final int SPLEEF_LAVA_MIN_Y = 44;
    private static final int SPLEEF_LAVA_MAX_Y = 48;
    private static final int SHADOW_MIN_FLOOR_Y = 36;
    private static final int SHADOW_MAX_FLOOR_Y = 86;
    /**
     * Floor is clamped to 36..86 and the ceiling sits 150 blocks above it, give or take 4, so the
     * roof starts between 182 and 240.
     */
    private static final int SHADOW_OPEN_SPACE_HEIGHT = 150;
    private static final int SHADOW_ROOF_THICKNESS = 10;
    private static final long SHADOW_SALT = 23441868223108940L;
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState LAVA = Blocks.LAVA.defaultBlockState();
    private static final BlockState SNOW_BLOCK = Blocks.SNOW_BLOCK.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState COBBLESTONE = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState COBBLED_DEEPSLATE = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    private static final BlockState LANTERN = Blocks.LANTERN.defaultBlockState();
    /**
     * ORES and DEEPSLATE_ORES hold the same eight ores in the same order; shadowSolidState indexes
     * one of them by the block's height.
     */
    private static final BlockState[] ORES = {
            Blocks.COAL_ORE.defaultBlockState(),
            Blocks.COPPER_ORE.defaultBlockState(),
            Blocks.IRON_ORE.defaultBlockState(),
            Blocks.GOLD_ORE.defaultBlockState(),
            Blocks.REDSTONE_ORE.defaultBlockState(),
            Blocks.LAPIS_ORE.defaultBlockState(),
            Blocks.EMERALD_ORE.defaultBlockState(),
            Blocks.DIAMOND_ORE.defaultBlockState()
    };
    private static final BlockState[] DEEPSLATE_ORES = {
            Blocks.DEEPSLATE_COAL_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_LAPIS_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState(),
            Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState()
    };

    private LiminalTerrainGenerator() {
    }

    /**
     * Each of the 256 columns is handled on its own, and columns in any other biome are left
     * unchanged.
     */
    public static void applySurface(ChunkAccess chunk, long seedOffset, LiminalMazeGenerator.BiomeLookup biomeLookup) {
        ChunkPos chunkPos = chunk.getPos();
        int minY = chunk.getMinBuildHeight();
        int maxY = chunk.getMinBuildHeight() + chunk.getHeight() - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkPos.getMinBlockX() + localX;
                int worldZ = chunkPos.getMinBlockZ() + localZ;
                // The biome is sampled once per column at y 64, so each column gets a single style
                // from bottom to top.
                ResourceLocation biomeId = biomeLookup.biomeId(worldX, 64, worldZ);
                if (VerseBiomes.SHADOW_MINES.equals(biomeId)) {
                    stampShadowMinesColumn(chunk, cursor, worldX, worldZ, minY, maxY, seedOffset);
                } else if (VerseBiomes.SPLEEF_FIELD.equals(biomeId)) {
                    stampSpleefColumn(chunk, cursor, worldX, worldZ, minY, maxY);
                }
            }
        }
    }

    private static void stampSpleefColumn(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int minY, int maxY) {
        for (int y = minY; y <= maxY; y++) {
            cursor.set(worldX, y, worldZ);
            BlockState state = y == SPLEEF_SURFACE_Y ? SNOW_BLOCK : y >= SPLEEF_LAVA_MIN_Y && y <= SPLEEF_LAVA_MAX_Y ? LAVA : y < SPLEEF_LAVA_MIN_Y ? STONE : AIR;
            chunk.setBlockState(cursor, state, false);
        }
    }

    private static void stampShadowMinesColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos cursor,
            int worldX,
            int worldZ,
            int minY,
            int maxY,
            long seedOffset
    ) {
        // These values depend only on x and z, so they are worked out once before the loop over y.
        int floorY = shadowFloorY(worldX, worldZ);
        int ceilingY = shadowCeilingY(worldX, worldZ);
        boolean shaft = isShaft(worldX, worldZ, seedOffset);
        boolean lightPocket = isLightPocket(worldX, worldZ, seedOffset);

        for (int y = minY; y <= maxY; y++) {
            cursor.set(worldX, y, worldZ);
            BlockState state;
            // The lantern is checked first, so it takes the block just above the floor even where
            // a pillar would be.
            if (lightPocket && y == floorY + 1) {
                state = LANTERN;
            } else if (y <= floorY) {
                // Shaft columns keep only the bottom five layers (minY to minY+4) solid and hollow
                // out the rest of the floor.
                state = shaft && y > minY + 4 ? AIR : shadowSolidState(worldX, y, worldZ, seedOffset);
            } else if (y >= ceilingY && y < ceilingY + SHADOW_ROOF_THICKNESS) {
                state = shadowSolidState(worldX, y, worldZ, seedOffset);
            } else if (y < ceilingY && isPillar(worldX, y, worldZ, floorY, ceilingY, seedOffset)) {
                state = shadowSolidState(worldX, y, worldZ, seedOffset);
            } else {
                state = AIR;
            }
            chunk.setBlockState(cursor, state, false);
        }
    }

    public static int shadowFloorY(int worldX, int worldZ) {
        double broad = valueNoise(worldX, worldZ, 42.0, SHADOW_SALT);
        double detail = valueNoise(worldX, worldZ, 10.0, 23441618103179294L);
        double harsh = valueNoise(worldX, worldZ, 3.0, 23364622141100552L);
        double columnJitter = hash(worldX, 3, worldZ, 23441665482688287L) * 2.0 - 1.0;
        double spikeRoll = hash(worldX, 7, worldZ, 23441665549540361L);
        // Spike maps the lowest 14% of rolls to -7..0 and the highest 14% to 0..7. For example, a
        // roll of 0.07 gives -3.5, which adds -2.45 after the 0.7 weight.
        double spike = spikeRoll < 0.14 ? -7.0 * (1.0 - spikeRoll / 0.14) : spikeRoll > 0.86 ? 7.0 * ((spikeRoll - 0.86) / 0.14) : 0.0;
        // The weighted terms add up to at most ±25.9, so the raw height ranges from about 35 to 86
        // before the clamp.
        int y = 61 + Mth.floor(broad * 8.4 + detail * 6.3 + harsh * 3.5 + columnJitter * 2.8 + spike * 0.7);
        return Mth.clamp(y, SHADOW_MIN_FLOOR_Y, SHADOW_MAX_FLOOR_Y);
    }

    private static int shadowCeilingY(int worldX, int worldZ) {
        double rough = valueNoise(worldX, worldZ, 18.0, 23441867446163466L);
        // shadowFloorY is recomputed here; it is deterministic, so it matches the floorY the
        // caller already holds.
        return shadowFloorY(worldX, worldZ) + SHADOW_OPEN_SPACE_HEIGHT + Mth.floor(rough * 4.0);
    }

    /**
     * Half the rolls become ores, and the rest are a stone mix. Below y 0 the deepslate forms are
     * used.
     */
    private static BlockState shadowSolidState(int worldX, int y, int worldZ, long seedOffset) {
        double oreRoll = hash(worldX, y, worldZ, seedOffset ^ 0x4f524553L);
        if (oreRoll < 0.50) {
            BlockState[] palette = y < 0 ? DEEPSLATE_ORES : ORES;
            // hash can return exactly 1.0, which makes floor(...) equal the palette length, and
            // the modulo folds that case back to index 0.
            return palette[(int) Math.floor(hash(worldX, y, worldZ, seedOffset ^ 0x50414c45545445L) * palette.length) % palette.length];
        }
        double blockRoll = hash(worldX, y, worldZ, seedOffset ^ 0x53544f4e45L);
        if (y < 0) {
            return blockRoll < 0.68 ? DEEPSLATE : COBBLED_DEEPSLATE;
        }
        return blockRoll < 0.62 ? STONE : COBBLESTONE;
    }

    /**
     * The world is split into 30x30 cells, and about 32% of cells hold one pillar at a hashed
     * centre 7..23 with a core radius of 3..5. The different y arguments give each cell
     * independent rolls from the same salt.
     */
    private static boolean isPillar(int worldX, int y, int worldZ, int floorY, int ceilingY, long seedOffset) {
        int cellX = Math.floorDiv(worldX, 30);
        int cellZ = Math.floorDiv(worldZ, 30);
        if (hash(cellX, 8, cellZ, seedOffset ^ 0x50494c4cL) > 0.32) {
            return false;
        }
        int localX = Math.floorMod(worldX, 30);
        int localZ = Math.floorMod(worldZ, 30);
        int centerX = 7 + (int) Math.floor(hash(cellX, 0, cellZ, seedOffset ^ 0x50494c4cL) * 16.0);
        int centerZ = 7 + (int) Math.floor(hash(cellX, 1, cellZ, seedOffset ^ 0x50494c4cL) * 16.0);
        int coreRadius = 3 + (int) Math.floor(hash(cellX, 2, cellZ, seedOffset ^ 0x50494c4cL) * 3.0);
        int capDistance = Math.max(0, Math.min(y - floorY, ceilingY - y));
        // Within 20 blocks of the floor or ceiling, the radius widens by up to 6. For example,
        // with core 4 and 5 blocks above the floor, the bulge is 0.75 and the radius is 8.5.
        double capBulge = capDistance < 20 ? ((20.0 - capDistance) / 20.0) : 0.0;
        double radius = coreRadius + capBulge * 6.0;
        int dx = localX - centerX;
        int dz = localZ - centerZ;
        // Offsetting x and z by y makes the edge noise change from layer to layer, and gouge noise
        // changes in 2x3x2 blocks; together they shift the squared radius by up to ±20.
        double edgeNoise = valueNoise(worldX + y * 3, worldZ - y * 5, 4.0, seedOffset ^ 0x524f554748L);
        double gougeNoise = hash(Math.floorDiv(worldX, 2), Math.floorDiv(y, 3), Math.floorDiv(worldZ, 2), seedOffset ^ 0x474f554745L) * 2.0 - 1.0;
        return dx * dx + dz * dz <= radius * radius + edgeNoise * 12.0 + gougeNoise * 8.0;
    }

    /**
     * Uses 36x36 cells, and about 34% of them hold a round shaft of radius 4 (squared distance ≤
     * 16) centred at 8..28 on each axis.
     */
    private static boolean isShaft(int worldX, int worldZ, long seedOffset) {
        int cellX = Math.floorDiv(worldX, 36);
        int cellZ = Math.floorDiv(worldZ, 36);
        if (hash(cellX, 9, cellZ, seedOffset ^ 0x5348414654L) > 0.34) {
            return false;
        }
        int localX = Math.floorMod(worldX, 36);
        int localZ = Math.floorMod(worldZ, 36);
        int centerX = 8 + (int) Math.floor(hash(cellX, 10, cellZ, seedOffset ^ 0x5348414654L) * 20.0);
        int centerZ = 8 + (int) Math.floor(hash(cellX, 11, cellZ, seedOffset ^ 0x5348414654L) * 20.0);
        int dx = localX - centerX;
        int dz = localZ - centerZ;
        return dx * dx + dz * dz <= 16;
    }

    /**
     * Uses 48x48 cells, and about 18% of them hold one 3x3 square of lantern columns centred at
     * 10..38 on each axis.
     */
    private static boolean isLightPocket(int worldX, int worldZ, long seedOffset) {
        int cellX = Math.floorDiv(worldX, 48);
        int cellZ = Math.floorDiv(worldZ, 48);
        if (hash(cellX, 4, cellZ, seedOffset ^ 0x4c49474854L) > 0.18) {
            return false;
        }
        int localX = Math.floorMod(worldX, 48);
        int localZ = Math.floorMod(worldZ, 48);
        int centerX = 10 + (int) Math.floor(hash(cellX, 5, cellZ, seedOffset ^ 0x4c49474854L) * 28.0);
        int centerZ = 10 + (int) Math.floor(hash(cellX, 6, cellZ, seedOffset ^ 0x4c49474854L) * 28.0);
        return Math.abs(localX - centerX) <= 1 && Math.abs(localZ - centerZ) <= 1;
    }

    /**
     * Value noise uses a lattice spaced scale blocks apart. The four corner hashes are mapped to
     * [-1, 1], smoothstepped, and bilinearly blended, so the result stays within [-1, 1].
     */
    private static double valueNoise(int worldX, int worldZ, double scale, long salt) {
        double x = worldX / scale;
        double z = worldZ / scale;
        int minX = Mth.floor(x);
        int minZ = Mth.floor(z);
        double localX = x - minX;
        double localZ = z - minZ;
        double smoothX = localX * localX * (3.0 - 2.0 * localX);
        double smoothZ = localZ * localZ * (3.0 - 2.0 * localZ);
        double v00 = hash(minX, 0, minZ, salt) * 2.0 - 1.0;
        double v10 = hash(minX + 1, 0, minZ, salt) * 2.0 - 1.0;
        double v01 = hash(minX, 0, minZ + 1, salt) * 2.0 - 1.0;
        double v11 = hash(minX + 1, 0, minZ + 1, salt) * 2.0 - 1.0;
        double x0 = Mth.lerp(smoothX, v00, v10);
        double x1 = Mth.lerp(smoothX, v01, v11);
        return Mth.lerp(smoothZ, x0, x1);
    }

    /**
     * Mixes the salt and coordinates with multiplies, rotations and xor-shifts, then keeps the low
     * 21 bits and divides by 2^21-1, giving a value in [0, 1] with both ends included.
     */
    private static double hash(int x, int y, int z, long salt) {
        long value = salt;
        value ^= x * -7046029254386353131L;
        value = Long.rotateLeft(value, 17);
        value ^= y * -4417276706812531889L;
        value = Long.rotateLeft(value, 31);
        value ^= z * 1609587929392839161L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        return (value & 0x1FFFFF) / 2097151.0;
    }
}
