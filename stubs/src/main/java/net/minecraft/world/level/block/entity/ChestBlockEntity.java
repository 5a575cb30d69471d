// Stand-in for Minecraft's ChestBlockEntity: only the members VerseWorks calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityType.CHEST, pos, blockState);
    }
}
