package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * What a warp vine becomes when its wound is cleansed.
 */
public final class DeadWarpVineBlock extends VineBlock {
    /**
     * Typed as MapCodec<VineBlock> to match the return type of VineBlock's codec().
     */
    public static final MapCodec<VineBlock> CODEC = simpleCodec(DeadWarpVineBlock::new);

    public DeadWarpVineBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<VineBlock> codec() {
        return CODEC;
    }

    /**
     * Returns to with every face of from, so a vine keeps its shape when it changes kind.
     */
    static BlockState copyShape(BlockState from, BlockState to) {
        for (Direction direction : Direction.values()) {
            // Vines have no property for the down face, so there is nothing to copy for DOWN.
            if (direction == Direction.DOWN) {
                continue;
            }
            BooleanProperty face = getPropertyForFace(direction);
            to = to.setValue(face, from.getValue(face));
        }
        return to;
    }
}
