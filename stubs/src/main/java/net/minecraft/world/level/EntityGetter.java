// Stand-in for Minecraft's EntityGetter: only the members VerseWorks calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** Entities (not removed, not except) whose box intersects the area and that pass the predicate, in insertion order. */
    List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> predicate);

    List<? extends Player> players();

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area, Predicate<? super T> predicate) {
        return getEntities((Entity) null, area, e -> entityClass.isInstance(e) && predicate.test(entityClass.cast(e)))
                .stream().map(entityClass::cast).toList();
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB area) {
        return getEntitiesOfClass(entityClass, area, e -> !(e instanceof Player p && p.isSpectator()));
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) {
                return player;
            }
        }
        return null;
    }
}
