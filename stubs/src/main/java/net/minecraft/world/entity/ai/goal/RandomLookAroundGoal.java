// Stand-in for Minecraft's RandomLookAroundGoal: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Inert in the stand-in: never starts. */
public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(Mob mob) {
    }

    @Override
    public boolean canUse() {
        // Never starts; the game's goal turns the mob's gaze randomly at times.
        return false;
    }
}
