// Stand-in for Minecraft's LevelAccessor: only the members VerseWorks calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends EntityGetter, LevelReader, LevelWriter {
    @Nullable
    MinecraftServer getServer();

    RandomSource getRandom();

    void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    /** No block collision box and no collidable entity (other than entity) in the box. */
    @Override
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Checks no world border here, unlike Minecraft's noCollision, which also fails when an
        // entity's box crosses the border.
        return LevelReader.super.noCollision(entity, box)
                && getEntities(entity, box, e -> e.canBeCollidedWith() && !(e instanceof Player p && p.isSpectator())).isEmpty();
    }
}
