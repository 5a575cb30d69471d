// Stand-in for Minecraft's FlyingMob: only the members VerseWorks calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> entityType, Level level) {
        super(entityType, level);
    }

    /** No gravity: moves by deltaMovement, then keeps 91% of it. */
    @Override
    public void travel(Vec3 travelVector) {
        // Ignores travelVector, unlike Minecraft, which steers by it.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91D));
    }
}
