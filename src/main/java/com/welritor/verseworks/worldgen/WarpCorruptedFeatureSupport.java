/*
 * Builds corrupted terrain patches during world generation, one kind on the open surface and one
 * in caves. Each entry point first finds a ground block, repaints a ragged disc of ground around
 * it, then rolls independently for extra features such as mounds, boulders, dead trees, pools, pod
 * clusters, caches and wounds, and finally tries to spawn tentacle or spark entities. Every placer
 * returns how many blocks or entities it actually set, and the entry points add these up to report
 * whether anything happened. Surface placers find ground through the motion-blocking heightmap,
 * while cave placers walk downward to solid ground. All writes use only the client-update flag,
 * and the shared RandomSource fixes the layout for a given seed.
 */
package com.welritor.verseworks.worldgen;

import com.welritor.verseworks.block.MysticCrystalBlock;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.block.WarpPodBlock;
import com.welritor.verseworks.block.WarpPodStage;
import com.welritor.verseworks.block.WarpSpreadHelper;
import com.welritor.verseworks.block.WarpVineBlock;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpSparkEntity;
import com.welritor.verseworks.entity.WarpTentacleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Not instantiable. All members are static and keep no state between calls; everything they use
 * comes in through the level and random arguments.
 */
final class WarpCorruptedFeatureSupport {
    private WarpCorruptedFeatureSupport() {
    }

    /**
     * Needs ground at least 8 blocks above the minimum build height, which is stricter than the
     * 4-block margin inside surfaceGround. Each optional feature has its own roll and its own
     * offset range around the centre; nextInt(9) - 4, for example, gives -4..4.
     */
    static boolean placeSurfacePatch(WorldGenLevel level, BlockPos origin, RandomSource random) {
        BlockPos center = surfaceGround(level, origin);
        if (center == null || center.getY() <= level.getMinBuildHeight() + 8) {
            return false;
        }

        // The radius is 5..11, and false selects heightmap-based surface columns.
        int placed = corruptGroundDisc(level, center, random, 5 + random.nextInt(7), false);
        if (random.nextFloat() < 0.72F) {
            placed += placeMound(level, center.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), random);
        }
        if (random.nextFloat() < 0.68F) {
            placed += placeBoulder(level, center.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6), random);
        }
        if (random.nextFloat() < 0.70F) {
            placed += placeDeadTree(level, center.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), random);
        }
        if (random.nextFloat() < 0.48F) {
            placed += placeSurfacePool(level, center.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6), random);
        }
        if (random.nextFloat() < 0.30F) {
            // When the 30% roll passes, this runs two to four times, because indexes 0 and 1
            // always meet the bound and index 4 never does.
            for (int index = 0; index < 2 + random.nextInt(3); index++) {
                placed += placeWarpPodCluster(level, center.offset(random.nextInt(15) - 7, 0, random.nextInt(15) - 7), random, false);
            }
        }
        if (random.nextFloat() < 0.18F) {
            placed += placeCache(level, center.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4));
        }
        if (random.nextFloat() < 0.17F) {
            placed += placeWarpWound(level, center.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6), random);
        }

        // Makes between two and five spawn attempts within ±8 blocks of the centre.
        for (int index = 0; index < 2 + random.nextInt(4); index++) {
            BlockPos spawnBase = center.offset(random.nextInt(17) - 8, 0, random.nextInt(17) - 8);
            // Index 0 passes false, so the first attempt can only be a tentacle; later attempts
            // may roll a spark.
            placed += placeDangerEntity(level, spawnBase, random, index != 0);
        }
        // True when at least one block or entity was placed by any step above.
        return placed > 0;
    }

    /**
     * Returns false without touching the world when no enclosed air-over-floor spot is found near
     * the origin.
     */
    static boolean placeCavePatch(WorldGenLevel level, BlockPos origin, RandomSource random) {
        BlockPos floor = findCaveFloor(level, origin, random);
        if (floor == null) {
            return false;
        }

        // The radius is 3..7, and true makes columns settle downward from the floor height instead
        // of using the heightmap.
        int placed = corruptGroundDisc(level, floor, random, 3 + random.nextInt(5), true);
        for (int attempt = 0; attempt < 16; attempt++) {
            // Targets span ±6 blocks horizontally and 0..6 blocks above the floor, so some of them
            // reach toward the ceiling for hanging vines.
            BlockPos target = floor.offset(random.nextInt(13) - 6, random.nextInt(7), random.nextInt(13) - 6);
            // The second roll only happens after the first fails. Overall that gives about 32%
            // crystal, 0.68 × 0.42 ≈ 28.6% vine and about 39.4% plant; each placer can still
            // decline and add 0.
            if (random.nextFloat() < 0.32F) {
                placed += placeCrystal(level, target, random);
            } else if (random.nextFloat() < 0.42F) {
                placed += placeHangingVine(level, target, random);
            } else {
                placed += placePlant(level, target, random, true);
            }
        }

        if (random.nextFloat() < 0.28F) {
            placed += placeSurfacePool(level, floor.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), random);
        }
        // Places one to three pod clusters in cave mode, so pods settle onto cave floors rather
        // than the surface heightmap.
        for (int index = 0; index < 1 + random.nextInt(3); index++) {
            placed += placeWarpPodCluster(level, floor.offset(random.nextInt(11) - 5, 0, random.nextInt(11) - 5), random, true);
        }
        if (random.nextFloat() < 0.09F) {
            placed += placeCache(level, floor.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4));
        }

        // Makes two to four spawn attempts, and every one may become a spark.
        for (int index = 0; index < 2 + random.nextInt(3); index++) {
            placed += placeDangerEntity(level, floor.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6), random, true);
        }
        return placed > 0;
    }

    /**
     * Samples up to 48 random positions in a cube of ±8 blocks. It accepts the first air cell that
     * sits on a top-sturdy block and has no sky view, and returns the floor block under it rather
     * than the air cell.
     */
    private static BlockPos findCaveFloor(WorldGenLevel level, BlockPos origin, RandomSource random) {
        for (int attempt = 0; attempt < 48; attempt++) {
            BlockPos candidate = origin.offset(random.nextInt(17) - 8, random.nextInt(17) - 8, random.nextInt(17) - 8);
            if (!level.getBlockState(candidate).isAir()) {
                continue;
            }

            BlockPos below = candidate.below();
            if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP) && !level.canSeeSky(candidate)) {
                return below.immutable();
            }
        }
        return null;
    }

    /**
     * The MOTION_BLOCKING_NO_LEAVES heightmap gives the first free position above the top solid
     * block while ignoring leaves, so below() is the top ground block itself. It returns null near
     * the world bottom or when that block is not dry sturdy ground.
     */
    private static BlockPos surfaceGround(WorldGenLevel level, BlockPos origin) {
        BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin).below();
        if (surface.getY() <= level.getMinBuildHeight() + 4) {
            return null;
        }
        if (!isDrySturdyGround(level, surface)) {
            return null;
        }
        return surface;
    }

    private static boolean isDrySturdyGround(WorldGenLevel level, BlockPos pos) {
        // Fluid in the block or directly above rules out waterlogged blocks and ground under
        // water.
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && !state.is(Blocks.BEDROCK) && state.isFaceSturdy(level, pos, Direction.UP);
    }

    /**
     * Repaints roughly a circle of columns and decorates the cells above them. Cave mode settles
     * each column downward from the centre's height, and surface mode takes each column's own
     * heightmap top.
     */
    private static int corruptGroundDisc(WorldGenLevel level, BlockPos center, RandomSource random, int radius, boolean cave) {
        int placed = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt((dx * dx) + (dz * dz));
                // The edge test adds a random 0..1.6 to the radius for each column. With radius 5,
                // column (5, 2) has a distance of about 5.39, so it survives only when the jitter
                // exceeds 0.39, about 76% of the time.
                if (distance > radius + (random.nextFloat() * 1.6F)) {
                    continue;
                }

                BlockPos column = center.offset(dx, 0, dz);
                BlockPos surface = cave ? settleToSolid(level, column) : surfaceGround(level, column);
                // The height margin matters mainly for cave columns, since surfaceGround already
                // applies it.
                if (surface == null || surface.getY() <= level.getMinBuildHeight() + 4 || !isReplaceableGround(level.getBlockState(surface))) {
                    continue;
                }

                level.setBlock(surface, randomGroundState(random), Block.UPDATE_CLIENTS);
                placed++;

                BlockPos above = surface.above();
                // Plants go on 50% of surface cells and 34% of cave cells.
                if (level.getBlockState(above).isAir() && random.nextFloat() < (cave ? 0.34F : 0.50F)) {
                    placed += placePlant(level, above, random, cave);
                }
                // Air is checked again, so a crystal can only go where no plant was just placed.
                if (level.getBlockState(above).isAir() && random.nextFloat() < 0.08F) {
                    placed += placeCrystal(level, above, random);
                }
            }
        }
        return placed;
    }

    /**
     * Tests the starting position and up to nine below it, ten in total. It returns the first
     * block with a sturdy top and air directly above, and null over deeper drops or solid rock
     * with no air pocket.
     */
    private static BlockPos settleToSolid(WorldGenLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int step = 0; step < 10; step++) {
            if (level.getBlockState(cursor).isFaceSturdy(level, cursor, Direction.UP) && level.getBlockState(cursor.above()).isAir()) {
                return cursor.immutable();
            }
            cursor.move(Direction.DOWN);
        }
        return null;
    }

    /**
     * Only air, bedrock and blocks that WarpSpreadHelper reports as protected are excluded; any
     * other block, including fluids, counts as replaceable.
     */
    private static boolean isReplaceableGround(BlockState state) {
        return !state.isAir()
                && !state.is(Blocks.BEDROCK)
                && !WarpSpreadHelper.isProtectedWarpBiomeBlock(state);
    }

    /**
     * Cumulative thresholds give weights of 14, 13, 12, 11, 11, 9, 8, 10, 8 and 4 percent in
     * order. A roll of 0.75, for example, falls between 0.70 and 0.78 and yields a grass block.
     */
    private static BlockState randomGroundState(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.14F) return VerseBlocks.CORRUPT_STONE.get().defaultBlockState();
        if (roll < 0.27F) return VerseBlocks.CRACKED_CORRUPT_STONE.get().defaultBlockState();
        if (roll < 0.39F) return VerseBlocks.CRACKED_CORRUPT_STONE_BRICKS.get().defaultBlockState();
        if (roll < 0.50F) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.61F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (roll < 0.70F) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.78F) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (roll < 0.88F) return VerseBlocks.STABILIZED_WARP.get().defaultBlockState();
        if (roll < 0.96F) return VerseBlocks.DEAD_WARP.get().defaultBlockState();
        return VerseBlocks.ASH_SILT.get().defaultBlockState();
    }

    /**
     * Requires air with a top-sturdy block underneath. Any placement counts as 1, because no
     * survival check is made.
     */
    private static int placePlant(WorldGenLevel level, BlockPos pos, RandomSource random, boolean cave) {
        if (!level.getBlockState(pos).isAir()) {
            return 0;
        }

        BlockState below = level.getBlockState(pos.below());
        if (!below.isFaceSturdy(level, pos.below(), Direction.UP)) {
            return 0;
        }

        float roll = random.nextFloat();
        BlockState state;
        // The shares are 40% ashen grass, 8% bloom and 1.8% glowing flower, then reeds for the
        // remaining 50.2% in caves. On the surface reeds take 26.2% and dead vines the last 24%.
        if (roll < 0.40F) {
            state = VerseBlocks.ASHEN_GRASS.get().defaultBlockState();
        } else if (roll < 0.48F) {
            state = VerseBlocks.WARP_BLOOM.get().defaultBlockState();
        } else if (roll < 0.498F) {
            state = VerseBlocks.GLOW_WARP_FLOWER.get().defaultBlockState();
        } else if (cave || roll < 0.76F) {
            state = VerseBlocks.CORRUPT_REEDS.get().defaultBlockState();
        } else {
            state = VerseBlocks.DEAD_WARP_VINE.get().defaultBlockState();
        }

        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return 1;
    }

    /**
     * Chooses a facing before building the state, so that canSurvive can check the attachment.
     */
    private static int placeCrystal(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos).isAir()) {
            return 0;
        }

        Direction facing = Direction.UP;
        BlockPos support = pos.below();
        if (!level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
            // Used only when the floor below cannot hold the crystal. Directions are tried in enum
            // order DOWN, UP, NORTH, SOUTH, WEST, EAST, and the support is the neighbour opposite
            // the facing. For DOWN, the block above must have a sturdy bottom face, which gives a
            // hanging crystal.
            for (Direction direction : Direction.values()) {
                BlockPos supportPos = pos.relative(direction.getOpposite());
                if (level.getBlockState(supportPos).isFaceSturdy(level, supportPos, direction)) {
                    facing = direction;
                    break;
                }
            }
        }

        // The variant is 0, 1 or 2.
        BlockState state = VerseBlocks.MYSTIC_CRYSTAL.get().defaultBlockState()
                .setValue(DirectionalBlock.FACING, facing)
                .setValue(MysticCrystalBlock.VARIANT, random.nextInt(3));
        // If no support was found, the facing stays UP and this check rejects the placement.
        if (!state.canSurvive(level, pos)) {
            return 0;
        }

        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return 1;
    }

    /**
     * Climbs from pos through up to eight cells. It places on the first air cell whose block above
     * has a sturdy underside, and returns 0 if the climb ends without a placement.
     */
    private static int placeHangingVine(WorldGenLevel level, BlockPos pos, RandomSource random) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int step = 0; step < 8; step++) {
            if (level.getBlockState(cursor).isAir()
                    && level.getBlockState(cursor.above()).isFaceSturdy(level, cursor.above(), Direction.DOWN)) {
                // A fair coin chooses between the live vine state computed by WarpVineBlock and a
                // plain dead vine.
                BlockState vine = random.nextBoolean()
                        ? WarpVineBlock.placementStateForWorldgen(level, cursor)
                        : VerseBlocks.DEAD_WARP_VINE.get().defaultBlockState();
                // A null live-vine state does not stop the search; the cursor keeps moving up.
                if (vine != null) {
                    level.setBlock(cursor, vine, Block.UPDATE_CLIENTS);
                    return 1;
                }
            }
            cursor.move(Direction.UP);
        }
        return 0;
    }

    /**
     * Every cell uses the centre column's height, and the pool replaces the ground layer itself,
     * so the water sits level with the surrounding ground.
     */
    private static int placeSurfacePool(WorldGenLevel level, BlockPos center, RandomSource random) {
        BlockPos surface = surfaceGround(level, center);
        if (surface == null) {
            return 0;
        }

        int placed = 0;
        int radius = 2 + random.nextInt(2);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // With radius 2, the limit is 5: (2, 1) gives 5 and is kept, while (2, 2) gives 8
                // and is skipped. Radius 3 allows sums up to 10.
                if ((dx * dx) + (dz * dz) > radius * radius + 1) {
                    continue;
                }

                BlockPos target = surface.offset(dx, 0, dz);
                if (isReplaceableGround(level.getBlockState(target))) {
                    level.setBlock(target, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                    BlockPos below = target.below();
                    // Lines the pool floor with cobbled deepslate or ash silt, each on a coin
                    // flip.
                    if (isReplaceableGround(level.getBlockState(below))) {
                        level.setBlock(below, random.nextBoolean()
                                ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                                : VerseBlocks.ASH_SILT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    placed++;
                }

                BlockPos rim = target.above();
                // Cells just turned to water have no sturdy top, so placePlant declines there, and
                // rim plants land only beside the pool.
                if (level.getBlockState(rim).isAir() && random.nextFloat() < 0.25F) {
                    placed += placePlant(level, rim, random, false);
                }
            }
        }
        return placed;
    }

    /**
     * Builds a low dome starting one block above the ground. The radius is 2..4 and the peak
     * height is 1..3.
     */
    private static int placeMound(WorldGenLevel level, BlockPos near, RandomSource random) {
        BlockPos base = surfaceGround(level, near);
        if (base == null) {
            return 0;
        }

        int radius = 2 + random.nextInt(3);
        int height = 1 + random.nextInt(3);
        int placed = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt((dx * dx) + (dz * dz));
                if (distance > radius + 0.35) {
                    continue;
                }
                // Height drops with distance. For a height of 3, a column at distance 2 gets 3 -
                // floor(1.5) = 2 blocks, and outer columns never drop below 1.
                int columnHeight = Math.max(1, height - (int) Math.floor(distance * 0.75));
                for (int dy = 0; dy < columnHeight; dy++) {
                    BlockPos target = base.offset(dx, dy + 1, dz);
                    if (level.getBlockState(target).canBeReplaced()) {
                        // The top block of each column takes the ground palette, and the blocks
                        // beneath take the stone palette.
                        level.setBlock(target, dy == columnHeight - 1 ? randomGroundState(random) : randomStoneState(random), Block.UPDATE_CLIENTS);
                        placed++;
                    }
                }
            }
        }
        return placed;
    }

    /**
     * Builds a tapered rock one block above the ground. The radius is 1..3 and the height is 2..5.
     */
    private static int placeBoulder(WorldGenLevel level, BlockPos near, RandomSource random) {
        BlockPos base = surfaceGround(level, near);
        if (base == null) {
            return 0;
        }

        int radius = 1 + random.nextInt(3);
        int height = 2 + random.nextInt(4);
        int placed = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    double shape = Math.abs(dx) + Math.abs(dz) + (dy * 0.85);
                    // Manhattan distance plus 0.85 per layer is compared against a jittered limit.
                    // With radius 2 and height 4 the limit is 3.68 plus 0..1. At dy 0, (2, 2)
                    // scores 4 and stays only with jitter above 0.32, while the centre at dy 3
                    // scores 2.55 and always stays.
                    if (shape > radius + (height * 0.42) + random.nextDouble()) {
                        continue;
                    }
                    BlockPos target = base.offset(dx, dy + 1, dz);
                    if (level.getBlockState(target).canBeReplaced()) {
                        level.setBlock(target, randomStoneState(random), Block.UPDATE_CLIENTS);
                        placed++;
                    }
                }
            }
        }
        return placed;
    }

    /**
     * Weights are 20, 20, 18, 16, 16 and 10 percent in order.
     */
    private static BlockState randomStoneState(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.20F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (roll < 0.40F) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.58F) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.74F) return VerseBlocks.CRACKED_CORRUPT_STONE.get().defaultBlockState();
        if (roll < 0.90F) return VerseBlocks.CRACKED_CORRUPT_STONE_BRICKS.get().defaultBlockState();
        return VerseBlocks.CORRUPT_STONE.get().defaultBlockState();
    }

    private static int placeDeadTree(WorldGenLevel level, BlockPos near, RandomSource random) {
        BlockPos ground = surfaceGround(level, near);
        if (ground == null) {
            return 0;
        }

        BlockPos base = ground.above();
        if (!level.getBlockState(base).isAir() || !level.getBlockState(base.below()).isFaceSturdy(level, base.below(), Direction.UP)) {
            return 0;
        }

        // The trunk aims for 5..12 blocks, and one log type is used for the whole tree.
        int height = 5 + random.nextInt(8);
        BlockState log = random.nextBoolean() ? Blocks.DARK_OAK_LOG.defaultBlockState() : Blocks.SPRUCE_LOG.defaultBlockState();
        int placed = 0;
        for (int y = 0; y < height; y++) {
            BlockPos trunk = base.above(y);
            // The trunk stops at the first block that cannot be replaced, so a tree can end up
            // shorter than planned.
            if (!level.getBlockState(trunk).canBeReplaced()) {
                break;
            }
            level.setBlock(trunk, log, Block.UPDATE_CLIENTS);
            placed++;

            // Only trunk blocks from the fourth one up can sprout a one-block sideways branch,
            // with a 34% chance each.
            if (y > 2 && random.nextFloat() < 0.34F) {
                Direction branchDirection = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                BlockPos branch = trunk.relative(branchDirection);
                if (level.getBlockState(branch).canBeReplaced()) {
                    level.setBlock(branch, log, Block.UPDATE_CLIENTS);
                    placed++;
                }
            }
        }

        // The crown centre comes from the planned height, at least 3 above the base. Ten leaf
        // attempts fall within ±2 horizontally and -1..+2 vertically.
        BlockPos crown = base.above(Math.max(3, height - 2));
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos leaf = crown.offset(random.nextInt(5) - 2, random.nextInt(4) - 1, random.nextInt(5) - 2);
            if (level.getBlockState(leaf).canBeReplaced()) {
                level.setBlock(leaf, VerseBlocks.DEAD_WARP_LEAVES.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                placed++;
            }
        }

        if (random.nextBoolean()) {
            // On a coin flip, a cache is tried in a random horizontal neighbour of the trunk base;
            // it lands on that column's own heightmap ground.
            placed += placeCache(level, base.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random)));
        }
        return placed;
    }

    /**
     * Places one cache block on top of the heightmap ground, and only if that cell is air.
     */
    private static int placeCache(WorldGenLevel level, BlockPos near) {
        BlockPos ground = surfaceGround(level, near);
        if (ground == null) {
            return 0;
        }
        BlockPos base = ground.above();
        if (!level.getBlockState(base).isAir() || !level.getBlockState(base.below()).isFaceSturdy(level, base.below(), Direction.UP)) {
            return 0;
        }
        level.setBlock(base, VerseBlocks.WARP_CACHE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return 1;
    }

    /**
     * Cuts a long scar 9..13 blocks long along X or Z, with a heart block in the middle, then
     * scatters warp around it, adds a cache, pods and entities.
     */
    private static int placeWarpWound(WorldGenLevel level, BlockPos near, RandomSource random) {
        BlockPos heartGround = surfaceGround(level, near);
        if (heartGround == null) {
            return 0;
        }

        int placed = 0;
        int length = 9 + random.nextInt(5);
        boolean alongX = random.nextBoolean();
        for (int offset = -length / 2; offset <= length / 2; offset++) {
            // Integer division sets the half-width: offsets 0..3 get 2, for five columns, and
            // offsets 4 and beyond get 1, for three columns.
            int width = Math.max(1, 2 - (Math.abs(offset) / 4));
            for (int side = -width; side <= width; side++) {
                BlockPos column = alongX ? heartGround.offset(offset, 0, side) : heartGround.offset(side, 0, offset);
                BlockPos surface = surfaceGround(level, column);
                if (surface == null || !isReplaceableGround(level.getBlockState(surface))) {
                    continue;
                }

                // The core is the central three columns within a third of the length. For a length
                // of 12 that means offsets -4..4.
                boolean core = Math.abs(side) <= 1 && Math.abs(offset) <= length / 3;
                level.setBlock(surface, core && random.nextFloat() < 0.46F
                        ? VerseBlocks.WARP.get().defaultBlockState()
                        : randomWoundRimState(random), Block.UPDATE_CLIENTS);
                placed++;

                // The margin keeps surface.below() at or above the minimum build height.
                if (core && surface.getY() > level.getMinBuildHeight() + 2 && random.nextFloat() < 0.52F) {
                    level.setBlock(surface.below(), randomWoundDeepState(random), Block.UPDATE_CLIENTS);
                    placed++;
                }

                // Vines take 42%, and plants 0.58 × 0.48 ≈ 28% of columns.
                if (random.nextFloat() < 0.42F) {
                    placed += placeVineOnSurface(level, surface.above(), random);
                } else if (random.nextFloat() < 0.48F) {
                    placed += placePlant(level, surface.above(), random, false);
                }
            }
        }

        BlockPos heartPos = heartGround.above();
        // When the cell above the centre is blocked, only the scar is kept; the heart, ring,
        // cache, pods and entities are all skipped.
        if (!level.getBlockState(heartPos).canBeReplaced()) {
            return placed;
        }

        level.setBlock(heartGround, VerseBlocks.WARP.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(heartPos, VerseBlocks.WARP_HEART.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        placed += 2;

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos rim = heartGround.relative(direction);
            // Rim replacement needs dry sturdy ground in the neighbour. Vines are still tried
            // beside the heart either way.
            if (isReplaceableGround(level.getBlockState(rim)) && isDrySturdyGround(level, rim)) {
                level.setBlock(rim, randomWoundRimState(random), Block.UPDATE_CLIENTS);
                placed++;
            }
            placed += placeVineOnSurface(level, heartPos.relative(direction), random);
        }

        for (int attempt = 0; attempt < 32; attempt++) {
            // The upper bound is exclusive, so each offset is -10..10.
            int dx = random.nextInt(-10, 11);
            int dz = random.nextInt(-10, 11);
            // Keeps a ring between Manhattan 5 and radius 10. (3, 1) is too close with a Manhattan
            // distance of 4, (8, 7) is too far at 113, and (6, 6) is kept at 72.
            if (Math.abs(dx) + Math.abs(dz) < 5 || dx * dx + dz * dz > 100) {
                continue;
            }
            BlockPos surface = surfaceGround(level, heartGround.offset(dx, 0, dz));
            if (surface == null || !isReplaceableGround(level.getBlockState(surface))) {
                continue;
            }
            level.setBlock(surface, random.nextFloat() < 0.72F
                    ? VerseBlocks.WARP.get().defaultBlockState()
                    : randomWoundRimState(random), Block.UPDATE_CLIENTS);
            placed++;
            if (random.nextFloat() < 0.38F) {
                placed += placePlant(level, surface.above(), random, false);
            }
        }

        if (random.nextFloat() < 0.62F) {
            placed += placeCache(level, heartGround.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
        }
        // Places three to five surface pod clusters within ±4 blocks of the heart.
        for (int index = 0; index < 3 + random.nextInt(3); index++) {
            placed += placeWarpPodCluster(level, heartGround.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), random, false);
        }
        for (int index = 0; index < 3 + random.nextInt(3); index++) {
            // Indexes 0..2 can only spawn tentacles; sparks become possible from the fourth
            // attempt on.
            placed += placeDangerEntity(level, heartGround.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6), random, index > 2);
        }
        return placed;
    }

    /**
     * The cluster centre must pass WarpPodBlock's own check before any pod is attempted.
     */
    private static int placeWarpPodCluster(WorldGenLevel level, BlockPos near, RandomSource random, boolean cave) {
        BlockPos ground = cave ? settleToSolid(level, near) : surfaceGround(level, near);
        if (ground == null) {
            return 0;
        }

        BlockPos center = ground.above();
        if (!WarpPodBlock.canPlaceClusterPod(level, center)) {
            return 0;
        }

        int placed = 0;
        int targetCount = 3 + random.nextInt(3);
        // There are 3..5 pods, and the first one or two (28% chance of two) are centre pods within
        // ±1 of the centre. The rest scatter within ±3.
        int matureCount = 1 + (random.nextFloat() < 0.28F ? 1 : 0);
        for (int index = 0; index < targetCount; index++) {
            boolean centerPod = index < matureCount;
            BlockPos podPos;
            if (centerPod) {
                podPos = center.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
            } else {
                podPos = center.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
            }
            // Each pod settles onto its own column, starting at the centre's ground level, so pods
            // follow uneven ground.
            BlockPos podGround = cave ? settleToSolid(level, podPos.below()) : surfaceGround(level, podPos.below());
            if (podGround == null) {
                continue;
            }
            podPos = podGround.above();
            boolean generatedMature = centerPod && random.nextFloat() < 0.55F;
            WarpPodStage stage = generatedMature ? WarpPodStage.MATURE : WarpPodStage.NORMAL;
            // Centre pods are 0.76..0.80 in scale, are always allowed to mature and may start
            // mature. Other pods are 0.40..0.80 and may mature 32% of the time.
            float scale = centerPod ? 0.76F + random.nextFloat() * 0.04F : 0.40F + random.nextFloat() * 0.40F;
            boolean canMature = centerPod || random.nextFloat() < 0.32F;
            // Only a true result from placeAt counts; repeated positions or refused spots add
            // nothing.
            if (WarpPodBlock.placeAt(level, podPos, stage, scale, canMature, random, Block.UPDATE_CLIENTS)) {
                placed++;
            }
        }
        return placed;
    }

    /**
     * Requires an air cell with no fluid. The live vine state is used 72% of the time, and a null
     * state cancels the placement.
     */
    private static int placeVineOnSurface(WorldGenLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos).isAir() || !level.getFluidState(pos).isEmpty()) {
            return 0;
        }
        BlockState vine = random.nextFloat() < 0.72F
                ? WarpVineBlock.placementStateForWorldgen(level, pos)
                : VerseBlocks.DEAD_WARP_VINE.get().defaultBlockState();
        if (vine == null) {
            return 0;
        }
        level.setBlock(pos, vine, Block.UPDATE_CLIENTS);
        return 1;
    }

    /**
     * Weights are 44, 16, 16, 10, 8 and 6 percent in order.
     */
    private static BlockState randomWoundRimState(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.44F) return VerseBlocks.WARP.get().defaultBlockState();
        if (roll < 0.60F) return VerseBlocks.CRACKED_CORRUPT_STONE.get().defaultBlockState();
        if (roll < 0.76F) return VerseBlocks.CRACKED_CORRUPT_STONE_BRICKS.get().defaultBlockState();
        if (roll < 0.86F) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.94F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        return VerseBlocks.DEAD_WARP.get().defaultBlockState();
    }

    /**
     * Weights are 38, 30 and 32 percent in order.
     */
    private static BlockState randomWoundDeepState(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.38F) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.68F) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    }

    private static int placeDangerEntity(WorldGenLevel level, BlockPos near, RandomSource random, boolean allowSpark) {
        // With open sky above, the column's heightmap top is used; otherwise the search settles
        // downward from near itself, which finds cave floors.
        BlockPos ground = level.canSeeSky(near.above()) ? surfaceGround(level, near) : settleToSolid(level, near);
        if (ground == null) {
            return 0;
        }
        if (!isDrySturdyGround(level, ground)) {
            return 0;
        }

        BlockPos spawn = ground.above();
        // The spawn cell and the cell above it must be dry air, which gives a two-block clearance.
        if (!level.getFluidState(spawn).isEmpty() || !level.getBlockState(spawn).isAir() || !level.getBlockState(spawn.above()).isAir()) {
            return 0;
        }

        // A spark floats 1..3 blocks above the spawn cell. Its type's bounding box must fit there,
        // and a blocked spot gives 0 instead of falling back to a tentacle.
        if (allowSpark && random.nextFloat() < 0.28F) {
            Vec3 center = Vec3.atCenterOf(spawn.above(1 + random.nextInt(3)));
            if (!level.noCollision(VerseEntities.WARP_SPARK.get().getDimensions().makeBoundingBox(center))) {
                return 0;
            }
            // level.getLevel() supplies the server level that both entity factories take.
            WarpSparkEntity spark = WarpSparkEntity.create(level.getLevel(), center, random);
            return level.addFreshEntity(spark) ? 1 : 0;
        }

        // A tentacle stands at the bottom centre of the spawn cell. It counts only if its box is
        // collision-free and addFreshEntity accepts it.
        Vec3 basePos = Vec3.atBottomCenterOf(spawn);
        AABB tentacleBounds = VerseEntities.WARP_TENTACLE.get().getDimensions().makeBoundingBox(basePos);
        if (!level.noCollision(tentacleBounds)) {
            return 0;
        }

        WarpTentacleEntity tentacle = WarpTentacleEntity.create(level.getLevel(), basePos, random);
        return level.addFreshEntity(tentacle) ? 1 : 0;
    }
}
