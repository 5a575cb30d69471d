// Stand-in for Minecraft's PathNavigation: only the members VerseWorks calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * No pathfinding: each tick moves the mob straight (horizontally) toward its goal by speedModifier * MOVEMENT_SPEED,
 * facing that way, until it is within half a block of it. Following an entity tracks its current position.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Entity targetEntity;
    @Nullable
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        // Always succeeds here; the game returns false when no path to the entity is found.
        return true;
    }

    public void stop() {
        this.targetEntity = null;
        this.targetPos = null;
    }

    public void tick() {
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                this.stop();
                return;
            }
            targetPos = targetEntity.position();
        }
        if (targetPos == null) {
            return;
        }
        double dx = targetPos.x - mob.getX();
        double dz = targetPos.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5D) {
            this.stop();
            return;
        }
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setYRot((float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F);
        mob.move(MoverType.SELF, new Vec3(dx / distance * step, 0.0D, dz / distance * step));
    }
}
