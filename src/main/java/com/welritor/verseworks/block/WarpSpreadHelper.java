package com.welritor.verseworks.block;

import net.minecraft.world.level.block.state.BlockState;

public final class WarpSpreadHelper {
    private WarpSpreadHelper() {
    }

    /**
     * The key blocks of a warp patch, which other patches must not overwrite.
     */
    public static boolean isProtectedWarpBiomeBlock(BlockState state) {
        // Only these five blocks are protected. Vines, dead warp, leaves, plants and stones may
        // still be overwritten.
        return state.is(VerseBlocks.WARP_HEART.get())
                || state.is(VerseBlocks.WARP_POD.get())
                || state.is(VerseBlocks.WARP_CACHE.get())
                || state.is(VerseBlocks.MYSTIC_CRYSTAL.get())
                || state.is(VerseBlocks.WARP.get());
    }
}
