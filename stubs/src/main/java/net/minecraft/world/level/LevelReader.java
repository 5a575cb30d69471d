// Stand-in for Minecraft's LevelReader: only the members VerseWorks calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends CollisionGetter {
    boolean hasChunk(int chunkX, int chunkZ);

    /** One above the highest block of the column matching the heightmap type (the minimum build height when none). */
    int getHeight(Heightmap.Types type, int x, int z);

    int getSeaLevel();

    Holder<Biome> getBiome(BlockPos pos);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Full sky light: every block from pos up lets sky light straight down. */
    default boolean canSeeSky(BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int y = pos.getY(); y < getMaxBuildHeight(); y++) {
            cursor.set(pos.getX(), y, pos.getZ());
            if (!getBlockState(cursor).propagatesSkylightDown(this, cursor)) {
                return false;
            }
        }
        return true;
    }
}
