// Stand-in for Minecraft's LookAtPlayerGoal: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Inert in the stand-in: never starts. */
public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
    }

    @Override
    public boolean canUse() {
        // Never starts; the game's goal makes the mob look at a nearby entity.
        return false;
    }
}
