package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A crystal pointing along FACING, away from the block it grows on. VARIANT picks one of three
 * looks.
 */
public final class MysticCrystalBlock extends DirectionalBlock {
    public static final MapCodec<MysticCrystalBlock> CODEC = simpleCodec(MysticCrystalBlock::new);
    /**
     * Values 0 to 2 inclusive, one per look.
     */
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 2);

    public MysticCrystalBlock(Properties properties) {
        super(properties);
        // By default the crystal points up, so it rests on the block below.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP).setValue(VARIANT, 0));
    }

    @Override
    public MapCodec<MysticCrystalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, VARIANT);
    }

    /**
     * The block behind the crystal must be sturdy on the face it grows from.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // For example, facing UP gives support = pos.below(), whose top face must be sturdy.
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }
}
