// Stand-in for Minecraft's MobEffectCategory: only the members VerseWorks calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
