/*
 * A short-lived entity with no physics that carries a random seed and a ground-strike flag, both
 * synced to clients and written to save data; the server builds it through create, and tick
 * removes it once its age passes the lifetime limit.
 */
package com.welritor.verseworks.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WarpLightningEntity extends Entity {
    public static final int MAX_LIFETIME_TICKS = 24;

    public static final float HITBOX_SIZE = 1.0F;

    private static final EntityDataAccessor<Integer> SEED = SynchedEntityData.defineId(
            WarpLightningEntity.class,
            EntityDataSerializers.INT
    );

    private static final EntityDataAccessor<Boolean> GROUND_STRIKE = SynchedEntityData.defineId(
            WarpLightningEntity.class,
            EntityDataSerializers.BOOLEAN
    );

    public WarpLightningEntity(EntityType<? extends WarpLightningEntity> entityType, Level level) {
        super(entityType, level);
        // Lets it ignore block collision when moving, and the next line lets blocks be placed in
        // its space.
        this.noPhysics = true;
        this.blocksBuilding = false;
    }

    public static WarpLightningEntity create(ServerLevel level, Vec3 position, boolean groundStrike, RandomSource random) {
        WarpLightningEntity lightning = new WarpLightningEntity(VerseEntities.WARP_LIGHTNING.get(), level);
        lightning.setPos(position.x, position.y, position.z);
        // The seed is drawn once on the server and stored in synced data, so every client reads
        // the same value.
        lightning.entityData.set(SEED, random.nextInt());
        lightning.entityData.set(GROUND_STRIKE, groundStrike);
        return lightning;
    }

    @Override
    public void tick() {
        super.tick();
        // Strictly greater, so the entity still exists while tickCount equals 24 and is discarded
        // once it exceeds it.
        if (this.tickCount > MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    public int seed() {
        return this.entityData.get(SEED);
    }

    public boolean groundStrike() {
        return this.entityData.get(GROUND_STRIKE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold until create or loading from save data sets real values.
        builder.define(SEED, 0);
        builder.define(GROUND_STRIKE, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // If a key is absent from the tag, these getters yield 0 and false.
        this.entityData.set(SEED, tag.getInt("Seed"));
        this.entityData.set(GROUND_STRIKE, tag.getBoolean("GroundStrike"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Seed", this.seed());
        tag.putBoolean("GroundStrike", this.groundStrike());
    }
}
