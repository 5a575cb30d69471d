// Stand-in for Minecraft's MoverType: only the members VerseWorks calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}
