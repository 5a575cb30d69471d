/*
 * A pod block whose single STAGE property decides its collision. A server-only ticker runs
 * WarpPodBlockEntity, which changes the stage through setStage. World generation places pods
 * through placeAt, which first checks canPlaceClusterPod and then seeds the new block entity.
 */
package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A warp pod; its growth, opening and decay run in {@link WarpPodBlockEntity}, which moves the
 * STAGE property along.
 */
public final class WarpPodBlock extends BaseEntityBlock {
    public static final MapCodec<WarpPodBlock> CODEC = simpleCodec(WarpPodBlock::new);
    public static final EnumProperty<WarpPodStage> STAGE = EnumProperty.create("stage", WarpPodStage.class);

    public WarpPodBlock(Properties properties) {
        super(properties);
        // New pods start in NORMAL unless a caller sets another stage.
        registerDefaultState(this.stateDefinition.any().setValue(STAGE, WarpPodStage.NORMAL));
    }

    @Override
    public MapCodec<WarpPodBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WarpPodBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so stage changes reach it only through block updates from the
        // server.
        return level.isClientSide() ? null : createTickerHelper(type, VerseBlockEntities.WARP_POD.get(), WarpPodBlockEntity::serverTick);
    }

    /**
     * Opened and dead pods can be walked through.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // WarpPodStage.isColliding decides this: the default shape when true, and no collision
        // when false.
        return state.getValue(STAGE).isColliding() ? super.getCollisionShape(state, level, pos, context) : Shapes.empty();
    }

    /**
     * Does nothing when the block at pos is no longer a pod.
     */
    static void setStage(Level level, BlockPos pos, WarpPodStage stage) {
        BlockState state = level.getBlockState(pos);
        if (state.is(VerseBlocks.WARP_POD.get())) {
            // UPDATE_ALL notifies neighbours and sends the new stage to clients.
            level.setBlock(pos, state.setValue(STAGE, stage), Block.UPDATE_ALL);
        }
    }

    /**
     * The spot must be replaceable and the block below must have a sturdy top face. So pods never
     * sit on plants, which have no collision, or on dead warp leaves.
     */
    public static boolean canPlaceClusterPod(WorldGenLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /**
     * Places a pod in the given stage and sets up its block entity with a fixed stage and scale.
     * Returns false, placing nothing, where {@link #canPlaceClusterPod} fails.
     */
    public static boolean placeAt(WorldGenLevel level, BlockPos pos, WarpPodStage stage, float scale, boolean canMature, RandomSource random, int flags) {
        // The && stops before setBlock when the check fails. A setBlock that returns false also
        // reports failure.
        if (!canPlaceClusterPod(level, pos)
                || !level.setBlock(pos, VerseBlocks.WARP_POD.get().defaultBlockState().setValue(STAGE, stage), flags)) {
            return false;
        }
        // If the block entity is missing, the pod stays placed and true is still returned, but it
        // is left without the fixed setup.
        if (level.getBlockEntity(pos) instanceof WarpPodBlockEntity pod) {
            pod.initializeFixed(random, stage, scale, canMature);
        }
        return true;
    }
}
