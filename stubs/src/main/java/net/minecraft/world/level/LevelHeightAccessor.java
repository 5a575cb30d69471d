// Stand-in for Minecraft's LevelHeightAccessor: only the members VerseWorks calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
