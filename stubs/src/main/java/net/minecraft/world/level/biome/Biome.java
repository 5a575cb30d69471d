// Stand-in for Minecraft's Biome: only the type (levels name biomes by key).
package net.minecraft.world.level.biome;

public final class Biome {
    /** Stand-in constructor. */
    public Biome() {
    }
}
