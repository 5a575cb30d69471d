// Stand-in for Minecraft's ParticleTypes: only the members VerseWorks calls.
package net.minecraft.core.particles;

/**
 * Unlike Minecraft, these particle types are plain objects that are never registered, so they have
 * no registry key.
 */
public class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType(true);
    public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType(false);
    public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType(false);
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(false);
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(true);
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(true);
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType WITCH = new SimpleParticleType(false);
}
