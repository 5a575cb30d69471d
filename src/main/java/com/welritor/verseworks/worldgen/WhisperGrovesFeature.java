/*
 * Decorates a 16-by-16 column square of surface with grass, ferns, flowers, moss, mossy boulders,
 * jungle bushes, huge mushrooms and vines, and sometimes one grove. place draws random columns
 * from the context origin and snaps each to the ground through surface and clearSurface. It then
 * hands each column to one placer per decoration kind; each placer checks its ground and free
 * space before writing and reports whether it set anything. Placers share clearDoublePlantAt so no
 * orphaned half of a tall plant remains, and the grove itself is built by WhisperGroveHelper as a
 * stale or reward variant chosen from a position hash.
 */
package com.welritor.verseworks.worldgen;

import com.welritor.verseworks.block.WhisperGroveHelper;
import com.welritor.verseworks.dimension.VerseDimensionRuntimeHooks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class WhisperGrovesFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Flower pool for the 88–94 roll band of placeVegetation, picked uniformly by array index.
     */
    private static final BlockState[] FLOWERS = new BlockState[]{
            Blocks.DANDELION.defaultBlockState(),
            Blocks.POPPY.defaultBlockState(),
            Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.OXEYE_DAISY.defaultBlockState(),
            Blocks.CORNFLOWER.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState()
    };

    public WhisperGrovesFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        boolean placedAny = false;

        for (int attempt = 0; attempt < 132; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeVegetation(level, target, random);
        }

        for (int attempt = 0; attempt < 8; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeMossPatch(level, target, random);
        }

        for (int attempt = 0; attempt < 3; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeMossyBoulder(level, target, random);
        }

        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeJungleBush(level, target, random);
        }

        for (int attempt = 0; attempt < 2; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeHugeMushroom(level, target, random);
        }

        for (int attempt = 0; attempt < 5; attempt++) {
            BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
            placedAny |= placeVine(level, target, random);
        }

        // The grove pass runs when nextInt(3) is 1 or 2, so on two of three calls. It then tries
        // up to 4 columns and stops at the first grove that was placed.
        if (random.nextInt(3) != 0) {
            for (int attempt = 0; attempt < 4; attempt++) {
                BlockPos target = surface(level, origin, random.nextInt(16), random.nextInt(16));
                // The flat base found by the helper may lie off the sampled column, so it is
                // filtered to the square; a base outside it, or a failed placement, yields false
                // and the next attempt runs.
                if (WhisperGroveHelper.findFlatPlacement(level, target)
                        .filter(base -> inChunk(origin, base))
                        .map(base -> placeGrove(level, base, random))
                        .orElse(false)) {
                    placedAny = true;
                    break;
                }
            }
        }

        return placedAny;
    }

    /**
     * A base is stale when its hash is a multiple of 8 and it is not in the protected entry area,
     * so the choice is fixed per position rather than per random draw. Math.floorMod keeps the
     * test correct for negative hashes, e.g. floorMod(-16, 8) is 0.
     */
    private static boolean placeGrove(WorldGenLevel level, BlockPos base, RandomSource random) {
        boolean stale = Math.floorMod(hash(base), 8) == 0
                && !nearWhisperOnlyEntry(level, base);
        return stale
                ? WhisperGroveHelper.placeStaleGrove(level, base)
                : WhisperGroveHelper.placeRewardGrove(level, base);
    }

    /**
     * The runtime hook needs the server level, which is reachable only through a WorldGenRegion;
     * for any other WorldGenLevel this returns false, which leaves the stale variant allowed.
     */
    private static boolean nearWhisperOnlyEntry(WorldGenLevel level, BlockPos base) {
        if (level instanceof WorldGenRegion region) {
            return VerseDimensionRuntimeHooks.isInProtectedWhisperGroveEntryArea(region.getLevel(), base);
        }
        return false;
    }

    /**
     * The roll splits 100 outcomes: 0–47 short grass (48%), 48–65 tall grass (18%), 66–79 fern
     * (14%), 80–87 large fern (8%), 88–94 flower (7%), 95–98 mushroom (4%), and 99 cobweb, which
     * lands only with a further 35% chance, so 0.35% overall. Only grass-block ground is accepted
     * here, unlike canPlantOn.
     */
    private static boolean placeVegetation(WorldGenLevel level, BlockPos pos, RandomSource random) {
        pos = clearSurface(level, pos);
        if (!isGrassGround(level, pos.below()) || !level.getBlockState(pos).canBeReplaced()) {
            return false;
        }

        int roll = random.nextInt(100);
        if (roll < 48) {
            return placePlant(level, pos, Blocks.SHORT_GRASS.defaultBlockState());
        }
        if (roll < 66) {
            return placeTallPlant(level, pos, Blocks.TALL_GRASS.defaultBlockState());
        }
        if (roll < 80) {
            return placePlant(level, pos, Blocks.FERN.defaultBlockState());
        }
        if (roll < 88) {
            return placeTallPlant(level, pos, Blocks.LARGE_FERN.defaultBlockState());
        }
        if (roll < 95) {
            return placePlant(level, pos, FLOWERS[random.nextInt(FLOWERS.length)]);
        }
        if (roll < 99) {
            return placePlant(level, pos, random.nextBoolean() ? Blocks.BROWN_MUSHROOM.defaultBlockState() : Blocks.RED_MUSHROOM.defaultBlockState());
        }
        return random.nextFloat() < 0.35F && placePlant(level, pos, Blocks.COBWEB.defaultBlockState());
    }

    /**
     * Survival is checked before clearDoublePlantAt runs, so a failed placement leaves any
     * existing tall plant untouched.
     */
    private static boolean placePlant(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        clearDoublePlantAt(level, pos);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Both halves are written only after checking that the upper cell is replaceable and the lower
     * half can survive. The flags mean no neighbor updates are sent, so the pair must be written
     * together to stay consistent.
     */
    private static boolean placeTallPlant(WorldGenLevel level, BlockPos pos, BlockState lower) {
        if (!level.getBlockState(pos.above()).canBeReplaced()) {
            return false;
        }

        BlockState lowerState = lower.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
        if (!lowerState.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, lowerState, Block.UPDATE_CLIENTS);
        level.setBlock(pos.above(), lower.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Builds a single jungle log with persistent leaves in two or three layers above it. Layer one
     * spans offsets −3..2, a 6×6 square off-centre by one, with each corner dropped 45% of the
     * time. Layer two is a 5×5 square with corners dropped at 25%, and a 3×3 cap is added on 35%
     * of calls.
     */
    private static boolean placeJungleBush(WorldGenLevel level, BlockPos pos, RandomSource random) {
        pos = clearSurface(level, pos);
        if (!canPlantOn(level, pos.below())) {
            return false;
        }

        int lowerMin = -3;
        int lowerMax = 2;
        int upperRadius = 2;
        int crownLayers = random.nextFloat() < 0.35F ? 3 : 2;

        // Both the trunk cell and the cell above it must be free. The first leaf layer covers the
        // cell above the trunk, so the bush always has at least that leaf.
        if (!canReplaceSoft(level, pos) || !canReplaceSoft(level, pos.above())) {
            return false;
        }

        // placed records leaf writes only; the log is set before any leaf is tried.
        boolean placed = false;
        level.setBlock(pos, Blocks.JUNGLE_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);

        BlockState jungleLeaves = Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

        for (int dx = lowerMin; dx <= lowerMax; dx++) {
            for (int dz = lowerMin; dz <= lowerMax; dz++) {
                if ((dx == lowerMin || dx == lowerMax) && (dz == lowerMin || dz == lowerMax) && random.nextFloat() < 0.45F) {
                    continue;
                }

                BlockPos target = pos.offset(dx, 1, dz);
                if (canReplaceSoft(level, target)) {
                    clearDoublePlantAt(level, target);
                    level.setBlock(target, jungleLeaves, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }

        for (int dx = -upperRadius; dx <= upperRadius; dx++) {
            for (int dz = -upperRadius; dz <= upperRadius; dz++) {
                if (Math.abs(dx) == upperRadius && Math.abs(dz) == upperRadius && random.nextFloat() < 0.25F) {
                    continue;
                }

                BlockPos target = pos.offset(dx, 2, dz);
                if (canReplaceSoft(level, target)) {
                    clearDoublePlantAt(level, target);
                    level.setBlock(target, jungleLeaves, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }

        if (crownLayers > 2) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos target = pos.offset(dx, 3, dz);
                    if (canReplaceSoft(level, target)) {
                        clearDoublePlantAt(level, target);
                        level.setBlock(target, jungleLeaves, Block.UPDATE_CLIENTS);
                        placed = true;
                    }
                }
            }
        }

        return placed;
    }

    /**
     * Places a 4–6 block stem with a single flat cap layer directly on top at y = height. A coin
     * flip chooses a 3×3 or 5×5 cap, and each cap corner is dropped with 18% chance. For example,
     * height 5 with a large cap needs the 5 stem cells and the 25 cells from (−2,5,−2) to (2,5,2)
     * all replaceable before anything is written.
     */
    private static boolean placeHugeMushroom(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!canPlantOn(level, pos.below())) {
            return false;
        }

        int height = 4 + random.nextInt(3);
        boolean largeCap = random.nextBoolean();
        int capMin = largeCap ? -2 : -1;
        int capMax = largeCap ? 2 : 1;

        for (int y = 0; y < height; y++) {
            if (!level.getBlockState(pos.above(y)).canBeReplaced()) {
                return false;
            }
        }
        if (!canReplaceVolume(level, pos.offset(capMin, height, capMin), pos.offset(capMax, height, capMax))) {
            return false;
        }

        // Cap colour is chosen independently of the cap size, so all four size and colour
        // combinations occur.
        BlockState cap = random.nextBoolean() ? Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState() : Blocks.RED_MUSHROOM_BLOCK.defaultBlockState();
        for (int y = 0; y < height; y++) {
            level.setBlock(pos.above(y), Blocks.MUSHROOM_STEM.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        for (int dx = capMin; dx <= capMax; dx++) {
            for (int dz = capMin; dz <= capMax; dz++) {
                if ((dx == capMin || dx == capMax) && (dz == capMin || dz == capMax) && random.nextFloat() < 0.18F) {
                    continue;
                }

                BlockPos target = pos.offset(dx, height, dz);
                if (level.getBlockState(target).canBeReplaced()) {
                    level.setBlock(target, cap, Block.UPDATE_CLIENTS);
                }
            }
        }

        return true;
    }

    /**
     * The patch is a diamond of radius 1 or 2 with a jittered edge. A cell at Manhattan distance
     * radius+1 passes when nextInt(2) returns 1. Each cell is re-snapped to its own surface, and
     * either turns its grass ground into a moss block (28%) or gets a moss carpet on top if one
     * can survive there.
     */
    private static boolean placeMossPatch(WorldGenLevel level, BlockPos pos, RandomSource random) {
        pos = clearSurface(level, pos);
        if (!isGrassGround(level, pos.below())) {
            return false;
        }

        boolean placed = false;
        int radius = 1 + random.nextInt(2);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // For radius 1, the cells (±1,±1) at distance 2 survive only when the per-cell
                // draw is 1; (0,0) and the four axis neighbours always pass.
                if (Math.abs(dx) + Math.abs(dz) > radius + random.nextInt(2)) {
                    continue;
                }

                BlockPos target = surface(level, pos.offset(dx, 0, dz), 0, 0);
                target = clearSurface(level, target);
                BlockPos ground = target.below();
                if (!isGrassGround(level, ground) || !level.getBlockState(target).canBeReplaced()) {
                    continue;
                }

                if (random.nextFloat() < 0.28F) {
                    clearDoublePlantAt(level, target);
                    level.setBlock(ground, Blocks.MOSS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                    placed = true;
                } else if (Blocks.MOSS_CARPET.defaultBlockState().canSurvive(level, target)) {
                    clearDoublePlantAt(level, target);
                    level.setBlock(target, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }

        return placed;
    }

    /**
     * Scatters single mossy cobblestones over the surface of a diamond of radius 2 or 3 in
     * Manhattan distance. Each cell is skipped 24% of the time, and each placed stone gets a moss
     * carpet on top with 35% chance if the cell above is free. Unlike the moss patch, any
     * canPlantOn ground is accepted.
     */
    private static boolean placeMossyBoulder(WorldGenLevel level, BlockPos pos, RandomSource random) {
        pos = clearSurface(level, pos);
        if (!canPlantOn(level, pos.below()) || !level.getBlockState(pos).canBeReplaced()) {
            return false;
        }

        boolean placed = false;
        int radius = 1 + random.nextInt(2);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > radius + 1 || random.nextFloat() < 0.24F) {
                    continue;
                }

                BlockPos target = surface(level, pos.offset(dx, 0, dz), 0, 0);
                target = clearSurface(level, target);
                if (!canPlantOn(level, target.below()) || !level.getBlockState(target).canBeReplaced()) {
                    continue;
                }

                clearDoublePlantAt(level, target);
                level.setBlock(target, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                placed = true;

                if (random.nextFloat() < 0.35F && level.getBlockState(target.above()).canBeReplaced()) {
                    level.setBlock(target.above(), Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        return placed;
    }

    /**
     * Horizontal directions are tried in Direction.Plane.HORIZONTAL order and the first sturdy
     * neighbour wins. For NORTH, the support is the block to the south, its north face must be
     * sturdy, and the vine gets its SOUTH face property set.
     */
    private static boolean placeVine(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos).canBeReplaced()) {
            return false;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Direction supportDirection = direction.getOpposite();
            BlockPos support = pos.relative(supportDirection);
            if (!level.getBlockState(support).isFaceSturdy(level, support, direction)) {
                continue;
            }

            BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(supportDirection), true);
            clearDoublePlantAt(level, pos);
            level.setBlock(pos, vine, Block.UPDATE_CLIENTS);
            return true;
        }

        return false;
    }

    /**
     * getHeightmapPos uses only X and Z, so the 0 Y is a placeholder. The heightmap skips leaves,
     * so a column under a jungle bush resolves to the ground beneath it.
     */
    private static BlockPos surface(WorldGenLevel level, BlockPos origin, int localX, int localZ) {
        return clearSurface(level, level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(origin.getX() + localX, 0, origin.getZ() + localZ)
        ));
    }

    private static boolean canPlantOn(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.GRASS_BLOCK) || state.is(BlockTags.DIRT);
    }

    private static boolean isGrassGround(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.GRASS_BLOCK);
    }

    private static boolean canReplaceSoft(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

    /**
     * Walks down at most 4 cells through replaceable non-air blocks such as grass or carpet. It
     * stops at the first free cell that sits on a solid, non-replaceable block, at any solid cell,
     * or at air with anything below. Example: a short-grass cell on a grass block returns that
     * grass cell, so a placer overwrites the plant instead of stacking on it.
     */
    private static BlockPos clearSurface(WorldGenLevel level, BlockPos pos) {
        BlockPos cursor = pos;
        for (int step = 0; step < 4; step++) {
            BlockState state = level.getBlockState(cursor);
            BlockState below = level.getBlockState(cursor.below());
            if ((state.isAir() || state.canBeReplaced()) && !below.canBeReplaced() && !below.isAir()) {
                return cursor;
            }
            if (!state.canBeReplaced() || state.isAir()) {
                return cursor;
            }
            cursor = cursor.below();
        }
        return cursor;
    }

    /**
     * Scans from one cell below to two cells above pos and removes every block with a HALF
     * property together with its partner half, without drops. This stops a placement from leaving
     * a floating upper half or a lone lower half of a tall plant.
     */
    private static void clearDoublePlantAt(WorldGenLevel level, BlockPos pos) {
        for (int dy = -1; dy <= 2; dy++) {
            BlockPos target = pos.above(dy);
            BlockState state = level.getBlockState(target);
            if (!state.hasProperty(DoublePlantBlock.HALF)) {
                continue;
            }

            level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
            BlockPos paired = state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER ? target.below() : target.above();
            if (level.getBlockState(paired).hasProperty(DoublePlantBlock.HALF)) {
                level.setBlock(paired, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
    }

    /**
     * Inclusive box on all three axes; it fails on the first cell that cannot be replaced, without
     * writing anything.
     */
    private static boolean canReplaceVolume(WorldGenLevel level, BlockPos min, BlockPos max) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    cursor.set(x, y, z);
                    if (!level.getBlockState(cursor).canBeReplaced()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Half-open bounds: X and Z from origin up to origin+15 pass, origin+16 does not.
     */
    private static boolean inChunk(BlockPos origin, BlockPos pos) {
        return pos.getX() >= origin.getX()
                && pos.getX() < origin.getX() + 16
                && pos.getZ() >= origin.getZ()
                && pos.getZ() < origin.getZ() + 16;
    }

    /**
     * Scrambles the packed position bits with two multiply and xor-shift rounds and keeps the low
     * 32 bits. Equal positions always give equal results, which keeps the stale or reward choice
     * stable for a given grove base.
     */
    private static int hash(BlockPos pos) {
        long value = pos.asLong() * -7046029254386353131L;
        value ^= value >>> 33;
        value *= -4417276706812531889L;
        value ^= value >>> 29;
        return (int) value;
    }
}
