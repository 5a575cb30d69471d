// Stand-in for Minecraft's MushroomBlock: only the members VerseWorks calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class MushroomBlock extends BushBlock {
    public MushroomBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isSolidRender(level, pos);
    }

    /** Needs a solid block below and darkness, which here means an opaque block somewhere above (a roof). */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Minecraft instead requires raw light below 13, and always allows mushroom-grow blocks
        // below.
        return mayPlaceOn(level.getBlockState(below), level, below) && isDark(level, pos);
    }

    private static boolean isDark(LevelReader level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int y = pos.getY() + 1; y < level.getMaxBuildHeight(); y++) {
            cursor.set(pos.getX(), y, pos.getZ());
            if (level.getBlockState(cursor).isSolidRender(level, cursor)) {
                return true;
            }
        }
        return false;
    }
}
