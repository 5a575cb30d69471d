// Stand-in for Minecraft's MobCategory: only the members VerseWorks calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    MISC
}
