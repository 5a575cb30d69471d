package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class WarpVineBlock extends VineBlock {
    public static final MapCodec<VineBlock> CODEC = simpleCodec(WarpVineBlock::new);

    public WarpVineBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<VineBlock> codec() {
        return CODEC;
    }

    /**
     * A warp vine attached to every neighbour above or beside pos that offers it a sturdy face,
     * or null when there is none. pos may be a mutable cursor; it is not kept.
     */
    public static @Nullable BlockState placementStateForWorldgen(WorldGenLevel level, BlockPos pos) {
        BlockState state = VerseBlocks.WARP_VINE.get().defaultBlockState();
        boolean attached = false;
        // Down is skipped because vines have no down face.
        for (Direction direction : Direction.values()) {
            if (direction == Direction.DOWN) {
                continue;
            }
            BlockPos neighbour = pos.relative(direction);
            // The neighbour's face toward pos is the one tested. For example, stone to the north
            // must be sturdy on its south face to set the NORTH side.
            if (level.getBlockState(neighbour).isFaceSturdy(level, neighbour, direction.getOpposite())) {
                state = state.setValue(getPropertyForFace(direction), true);
                attached = true;
            }
        }
        return attached ? state : null;
    }
}
