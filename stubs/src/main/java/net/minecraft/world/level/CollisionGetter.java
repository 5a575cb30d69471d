// Stand-in for Minecraft's CollisionGetter: only the members VerseWorks calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** No block collision box overlaps the box (entities are added by levels that hold them). */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Ignores the entity; the game also uses its collision context, entity collisions and, for
        // an entity, the world border.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY) - 1; y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    cursor.set(x, y, z);
                    BlockState state = getBlockState(cursor);
                    if (state.isAir()) {
                        continue;
                    }
                    for (AABB part : state.getCollisionShape(this, cursor).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
