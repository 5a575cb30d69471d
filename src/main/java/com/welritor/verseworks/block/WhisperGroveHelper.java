/*
 * Builds and removes a fixed grove shape. Four stem legs stand two blocks out from a base along
 * each axis, each four blocks tall, and they are joined four blocks up by a cross of stems. A
 * single berry block sits three above the base. findFlatPlacement searches outward for a surface
 * spot that canPlaceGrove accepts, and placeGrove writes the stems and then the berry. Operations
 * given a berry position recover the base by stepping BERRY_Y_OFFSET down. A stale grove can be
 * swapped for a reward grove in place, or torn down and replaced by a spider.
 */
package com.welritor.verseworks.block;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WhisperSpiderEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class WhisperGroveHelper {
    private static final int BERRY_Y_OFFSET = 3;
    private static final int LEG_HEIGHT = 4;
    private static final int TOP_Y_OFFSET = 4;
    private static final int LEG_OFFSET = 2;

    private WhisperGroveHelper() {
    }

    /**
     * Searches square rings of Chebyshev radius 0 to 8 around the centre, up to 17 by 17 columns,
     * checking the centre column first. Within a ring the order is by x, then z. The first surface
     * that passes canPlaceGrove is returned; otherwise the result is empty.
     */
    public static Optional<BlockPos> findFlatPlacement(LevelAccessor level, BlockPos center) {
        for (int radius = 0; radius <= 8; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Skips inner cells already tried at smaller radii: radius 2 walks 25 cells
                    // but tests only the 16 on its edge.
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                        continue;
                    }

                    BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.offset(x, 0, z));
                    if (canPlaceGrove(level, surface)) {
                        return Optional.of(surface.immutable());
                    }
                }
            }
        }

        return Optional.empty();
    }

    public static boolean placeRewardGrove(ServerLevel level, BlockPos base) {
        return placeGrove(level, base, VerseBlocks.WHISPER_BERRY.get(), true);
    }

    /**
     * Java picks the ServerLevel overload when the argument's static type is ServerLevel, and only
     * that overload plays the placement sound.
     */
    public static boolean placeRewardGrove(LevelAccessor level, BlockPos base) {
        return placeGrove(level, base, VerseBlocks.WHISPER_BERRY.get(), false);
    }

    public static boolean placeStaleGrove(ServerLevel level, BlockPos base) {
        return placeGrove(level, base, VerseBlocks.STALE_WHISPER_BERRY.get(), true);
    }

    public static boolean placeStaleGrove(LevelAccessor level, BlockPos base) {
        return placeGrove(level, base, VerseBlocks.STALE_WHISPER_BERRY.get(), false);
    }

    /**
     * The grove is cleared before the placement check, so if canPlaceGrove rejects the base, the
     * old grove stays removed and false is returned.
     */
    public static boolean replaceStaleGroveWithReward(ServerLevel level, BlockPos stalePos) {
        BlockPos base = stalePos.below(BERRY_Y_OFFSET);
        removeGrove(level, base);
        return placeRewardGrove(level, base);
    }

    public static @Nullable WhisperSpiderEntity transformStaleGrove(ServerLevel level, BlockPos berryPos, @Nullable Player target) {
        BlockPos base = berryPos.below(BERRY_Y_OFFSET);
        // The block-destroy effect reads the berry's state, so it must run before removeGrove
        // replaces that block with air.
        level.levelEvent(2001, berryPos, Block.getId(level.getBlockState(berryPos)));
        removeGrove(level, base);

        WhisperSpiderEntity spider = VerseEntities.WHISPER_SPIDER.get().create(level);
        // If the entity cannot be created, the grove has already been removed and null is
        // returned.
        if (spider == null) {
            return null;
        }

        // The spider appears on the ground at the centre between the four legs.
        Vec3 spawn = Vec3.atBottomCenterOf(base);
        spider.moveTo(spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        spider.activateFromGrove(target);
        level.addFreshEntity(spider);
        WhisperSpiderEntity.playRevealSound(level, base, level.random, target);
        return spider;
    }

    /**
     * All positions are checked before anything is written, so a rejected placement leaves the
     * world unchanged.
     */
    private static boolean placeGrove(LevelAccessor level, BlockPos base, Block berryBlock, boolean playSound) {
        if (!canPlaceGrove(level, base)) {
            return false;
        }

        for (BlockPos stemPos : stemPositions(base)) {
            level.setBlock(stemPos, VerseBlocks.WHISPER_STEM.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(berryPos(base), berryBlock.defaultBlockState(), Block.UPDATE_ALL);

        if (playSound && level instanceof Level levelInstance) {
            levelInstance.playSound(null, base, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.9F, 0.72F);
        }
        return true;
    }

    /**
     * Each of the four feet needs a block below with a sturdy top face. That column's heightmap
     * must also land exactly at the base's Y. Finally, every stem and berry position must be
     * replaceable.
     */
    private static boolean canPlaceGrove(LevelAccessor level, BlockPos base) {
        int supportY = base.getY() - 1;
        for (BlockPos foot : footPositions(base)) {
            BlockPos support = new BlockPos(foot.getX(), supportY, foot.getZ());
            if (!level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
                return false;
            }

            // Rejects feet on a slope or under cover. With base Y 64, a foot whose column rises to
            // a solid block at 65 reports 66 and fails.
            BlockPos groundTop = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, support);
            if (groundTop.getY() != base.getY()) {
                return false;
            }
        }

        for (BlockPos pos : allGrovePositions(base)) {
            if (!level.getBlockState(pos).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    // Only stem and stale berry blocks are cleared; anything else in the footprint is left alone.
    private static void removeGrove(LevelAccessor level, BlockPos base) {
        for (BlockPos pos : allGrovePositions(base)) {
            if (level.getBlockState(pos).is(VerseBlocks.WHISPER_STEM.get()) || level.getBlockState(pos).is(VerseBlocks.STALE_WHISPER_BERRY.get())) {
                // Suppressing drops keeps the removed stems and berry from yielding items.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
    }

    private static List<BlockPos> footPositions(BlockPos base) {
        return List.of(
            base.offset(LEG_OFFSET, 0, 0),
            base.offset(-LEG_OFFSET, 0, 0),
            base.offset(0, 0, LEG_OFFSET),
            base.offset(0, 0, -LEG_OFFSET)
        );
    }

    /**
     * The LinkedHashSet drops the cross centre shared by both arms while keeping legs first. The
     * result is 16 leg blocks plus 9 top blocks, 25 in all.
     */
    private static List<BlockPos> stemPositions(BlockPos base) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (BlockPos foot : footPositions(base)) {
            for (int y = 0; y < LEG_HEIGHT; y++) {
                positions.add(foot.above(y));
            }
        }

        for (int x = -LEG_OFFSET; x <= LEG_OFFSET; x++) {
            positions.add(base.offset(x, TOP_Y_OFFSET, 0));
        }
        for (int z = -LEG_OFFSET; z <= LEG_OFFSET; z++) {
            positions.add(base.offset(0, TOP_Y_OFFSET, z));
        }
        // A fresh mutable list is returned so allGrovePositions can append the berry position to
        // it.
        return new ArrayList<>(positions);
    }

    private static BlockPos berryPos(BlockPos base) {
        return base.above(BERRY_Y_OFFSET);
    }

    private static List<BlockPos> allGrovePositions(BlockPos base) {
        List<BlockPos> positions = stemPositions(base);
        positions.add(berryPos(base));
        return positions;
    }
}
