// Stand-in for Minecraft's ParticleOptions: only the members VerseWorks calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
