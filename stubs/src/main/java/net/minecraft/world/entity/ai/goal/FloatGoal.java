// Stand-in for Minecraft's FloatGoal: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Inert in the stand-in: never starts. */
public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }

    @Override
    public boolean canUse() {
        // Never starts; the game's goal keeps the mob swimming up in water.
        return false;
    }
}
