// Stand-in for Minecraft's RandomStrollGoal: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** Inert in the stand-in: never starts. */
public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
    }

    @Override
    public boolean canUse() {
        // Never starts; the game's goal walks the mob to random nearby spots.
        return false;
    }
}
