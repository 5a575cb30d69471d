// Stand-in for Minecraft's Pose: only the members VerseWorks calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    DYING
}
