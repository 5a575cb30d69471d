// Stand-in for Minecraft's WorldData: only the type.
package net.minecraft.world.level.storage;

public interface WorldData {
}
