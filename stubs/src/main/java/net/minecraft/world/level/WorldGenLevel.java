// Stand-in for Minecraft's WorldGenLevel: only the members VerseWorks calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
