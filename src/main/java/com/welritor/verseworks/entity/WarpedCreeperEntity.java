/*
 * A hostile mob chases its target, hops toward it from mid range, then charges in place for a
 * fixed number of ticks and bursts. The burst damages, knocks back and (for players) poisons
 * nearby living entities, spawns warp sparks, and removes the mob. ChargeGoal handles the approach
 * and the leaps, and either goal can start the charge through beginCharge. From then on the
 * server-side tick() advances the synced CHARGE_PROGRESS on its own until detonate runs. Charge
 * state and leap cooldown are written to and restored from save data.
 */
package com.welritor.verseworks.entity;

import com.welritor.verseworks.item.VerseCatalog;
import com.welritor.verseworks.item.VerseItems;
import com.welritor.verseworks.sound.VerseSounds;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WarpedCreeperEntity extends Monster {
    public static final float HITBOX_WIDTH = 0.6F;
    public static final float HITBOX_HEIGHT = 1.7F;
    /**
     * Server ticks from the start of a charge to detonation; at 20 ticks per second, 75 is 3.75
     * seconds.
     */
    public static final int CHARGE_TICKS = 75;

    /**
     * These synced values are readable on both sides, and their defaults must be registered in
     * defineSynchedData before get or set is used.
     */
    private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData.defineId(WarpedCreeperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CHARGE_PROGRESS = SynchedEntityData.defineId(WarpedCreeperEntity.class, EntityDataSerializers.INT);

    /**
     * The ranges are compared as squared distances, so 3.7 becomes 13.69 and the leap window is 16
     * < d² < 81.
     */
    private static final double START_CHARGE_RANGE = 3.7D;
    private static final double DAMAGE_RANGE = 4.25D;
    private static final double LEAP_RANGE_MIN = 4.0D;
    private static final double LEAP_RANGE_MAX = 9.0D;
    private static final float BLAST_DAMAGE = 8.0F;

    /**
     * Ticks left before another leap is allowed; it counts down only on the server, is set by
     * ChargeGoal and persists in save data.
     */
    private int leapCooldown;

    public WarpedCreeperEntity(EntityType<? extends WarpedCreeperEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 22.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.285D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    @Override
    public float maxUpStep() {
        return 1.0F;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so ChargeGoal outranks the swell goal for the MOVE flag until a
        // charge starts. The target selector retaliates first, otherwise it picks the nearest
        // player it can see.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ChargeGoal());
        this.goalSelector.addGoal(3, new WarpedCreeperSwellGoal());
        this.goalSelector.addGoal(4, new RandomStrollGoal(this, 0.82D));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        // Goals run inside super.tick, so a charge begun there already counts its first progress
        // tick below in the same tick.
        super.tick();

        // Counters advance only on the server; clients just read the synced values.
        if (this.level().isClientSide()) {
            return;
        }

        if (this.leapCooldown > 0) {
            this.leapCooldown--;
        }

        // Each charging tick steers and adds one to progress; since beginCharge sets progress to
        // 0, the 75th increment triggers detonate. Nothing here cancels a started charge.
        if (this.isCharging()) {
            this.steerWhileCharging();
            int progress = this.getChargeProgress() + 1;
            this.entityData.set(CHARGE_PROGRESS, progress);
            if (progress >= CHARGE_TICKS) {
                this.detonate((ServerLevel) this.level());
            }
        } else if (this.entityData.get(CHARGE_PROGRESS) != 0) {
            this.entityData.set(CHARGE_PROGRESS, 0);
        }
    }

    public boolean isCharging() {
        return this.entityData.get(CHARGING);
    }

    public int getChargeProgress() {
        return this.entityData.get(CHARGE_PROGRESS);
    }

    /**
     * Adds partialTick to smooth between ticks: progress 30 with partialTick 0.5 gives 30.5 / 75 ≈
     * 0.41, and the result clamps to 1 once progress reaches 75.
     */
    public float chargeSwell(float partialTick) {
        return Mth.clamp((this.getChargeProgress() + partialTick) / CHARGE_TICKS, 0.0F, 1.0F);
    }

    /**
     * Both goals may call this; the guard keeps a running charge from being reset and stops the
     * sound from replaying. A null player sends the sound to everyone nearby.
     */
    private void beginCharge() {
        if (this.isCharging()) {
            return;
        }

        this.entityData.set(CHARGING, true);
        this.entityData.set(CHARGE_PROGRESS, 0);
        this.level().playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                VerseSounds.WARPED_CREEPER_CHARGE.get(),
                SoundSource.HOSTILE,
                1.0F,
                1.0F
        );
    }

    /**
     * With no live target the mob halts and loses 18% of its velocity each tick; otherwise it
     * keeps creeping toward the target at a slow speed modifier during the charge.
     */
    private void steerWhileCharging() {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            this.getNavigation().stop();
            this.setDeltaMovement(this.getDeltaMovement().scale(0.82D));
            return;
        }

        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.getNavigation().moveTo(target, 0.48D);
    }

    private void detonate(ServerLevel level) {
        // The blast origin sits at 45% of the box height, for example 0.765 above the feet for a
        // 1.7-tall box.
        Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.45D, 0.0D);
        level.playSound(
                null,
                this.getX(),
                this.getY(),
                this.getZ(),
                VerseSounds.WARPED_CREEPER_EXPLOSION.get(),
                SoundSource.HOSTILE,
                1.0F,
                0.92F + this.random.nextFloat() * 0.16F
        );
        this.spawnBurstParticles(level, center);

        // The box is only a coarse filter, 4.25 wide on each side and 2.55 tall. Damage then falls
        // off with the true distance from center: 8 × clamp(1 − d/4.25, 0.25, 1). So d = 2.125
        // gives 4, and any d ≥ 3.19, including box corners beyond 4.25, gives the floor of 2.
        AABB bounds = this.getBoundingBox().inflate(DAMAGE_RANGE, 2.55D, DAMAGE_RANGE);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, bounds, this::canBlastDamage);
        for (LivingEntity target : targets) {
            double distance = Math.sqrt(Math.max(0.0D, target.distanceToSqr(center)));
            float damage = (float) (BLAST_DAMAGE * Mth.clamp(1.0D - distance / DAMAGE_RANGE, 0.25D, 1.0D));
            target.hurt(this.damageSources().mobAttack(this), damage);

            // Knockback points away from the center with horizontal-ish magnitude 0.55 plus 0.18
            // upward. It is skipped when the target sits at the center, where no direction exists.
            Vec3 push = target.position().subtract(center);
            if (push.lengthSqr() > 1.0E-4D) {
                push = push.normalize().scale(0.55D).add(0.0D, 0.18D, 0.0D);
                target.push(push.x, push.y, push.z);
            }

            // Players get Poison at amplifier 0 for 200 ticks (10 seconds), credited to this mob.
            if (target instanceof Player) {
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0), this);
            }
        }

        // Sparks are created after the damage query, so they are never in the target list. discard
        // removes the mob without a death, so dropCustomDeathLoot does not run for a detonation.
        this.spawnSparks(level, center);
        this.discard();
    }

    private void spawnBurstParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 8, 0.45D, 0.32D, 0.45D, 0.06D);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y, center.z, 220, 1.35D, 0.90D, 1.35D, 0.2D);
        level.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z, 180, 1.15D, 0.8D, 1.15D, 0.34D);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 70, 0.95D, 0.62D, 0.95D, 0.18D);
        level.sendParticles(ParticleTypes.WITCH, center.x, center.y, center.z, 120, 1.1D, 0.8D, 1.1D, 0.14D);
        level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 55, 0.9D, 0.45D, 0.9D, 0.13D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z, 24, 0.8D, 0.35D, 0.8D, 0.08D);

        // Ring of outward-moving particles around the blast center
        for (int index = 0; index < 36; index++) {
            // 36 particles spaced 10° apart, with up to 0.08 rad of jitter. A count of 0 makes
            // sendParticles treat dx, dy, dz as a motion vector scaled by 1.0 instead of a spread,
            // and every third step adds one of 12 witch particles.
            double angle = (index / 36.0D) * Mth.TWO_PI + this.random.nextDouble() * 0.08D;
            double speed = 0.18D + this.random.nextDouble() * 0.2D;
            double dx = Mth.cos((float) angle) * speed;
            double dz = Mth.sin((float) angle) * speed;
            double dy = 0.03D + this.random.nextDouble() * 0.16D;
            level.sendParticles(ParticleTypes.DRAGON_BREATH, center.x, center.y, center.z, 0, dx, dy, dz, 1.0D);
            if (index % 3 == 0) {
                level.sendParticles(ParticleTypes.WITCH, center.x, center.y + 0.1D, center.z, 0, dx * 1.25D, dy * 0.7D, dz * 1.25D, 1.0D);
            }
        }
    }

    /**
     * Creative and spectator players are exempt, and so is this mob itself. Any instance of the
     * four listed entity classes is excluded too, including other creepers of this class.
     */
    private boolean canBlastDamage(LivingEntity entity) {
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return entity.isAlive()
                && entity != this
                && !(entity instanceof WarpSparkEntity)
                && !(entity instanceof WarpTentacleEntity)
                && !(entity instanceof WarpedCreeperEntity)
                && !(entity instanceof WarpLurkerEntity);
    }

    private void spawnSparks(ServerLevel level, Vec3 center) {
        // nextInt(3) yields 0 to 2, so 1 to 3 sparks spawn.
        int count = 1 + this.random.nextInt(3);
        LivingEntity target = this.getTarget();
        for (int index = 0; index < count; index++) {
            // Each spark is offset within ±0.8 horizontally and 0.4 to 1.3 upward from the blast
            // center. Each receives this mob's current target, which may be null.
            Vec3 offset = new Vec3(
                    (this.random.nextDouble() - 0.5D) * 1.6D,
                    0.4D + this.random.nextDouble() * 0.9D,
                    (this.random.nextDouble() - 0.5D) * 1.6D
            );
            WarpSparkEntity spark = WarpSparkEntity.create(level, center.add(offset), this.random);
            spark.forceTarget(target);
            level.addFreshEntity(spark);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // The verse reward drops only when the recentlyHit flag is set, on top of whatever the
        // superclass drops.
        if (recentlyHit) {
            ItemStack verse = VerseCatalog.createRandomDropReward(VerseItems.VERSE.get(), VerseItems.BLANK_VERSE.get(), level.registryAccess(), this.random);
            this.spawnAtLocation(verse);
        }
    }

    @Override
    public boolean canBeCollidedWith() {
        // The mob acts as a solid collision surface for other entities until it is removed.
        return !this.isRemoved();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARGING, false);
        builder.define(CHARGE_PROGRESS, 0);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Charging", this.isCharging());
        tag.putInt("ChargeProgress", this.getChargeProgress());
        tag.putInt("LeapCooldown", this.leapCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading writes straight into synced data, so a mob saved mid-charge resumes from its
        // saved progress. Missing keys read as false and 0.
        this.entityData.set(CHARGING, tag.getBoolean("Charging"));
        this.entityData.set(CHARGE_PROGRESS, tag.getInt("ChargeProgress"));
        this.leapCooldown = tag.getInt("LeapCooldown");
    }

    /**
     * This goal starts only with a live target within 3.7 blocks. It then holds MOVE for as long
     * as isCharging is true, even if the target later walks away.
     */
    private final class WarpedCreeperSwellGoal extends Goal {
        private WarpedCreeperSwellGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = WarpedCreeperEntity.this.getTarget();
            return target != null && target.isAlive() && WarpedCreeperEntity.this.distanceToSqr(target) <= START_CHARGE_RANGE * START_CHARGE_RANGE;
        }

        @Override
        public void start() {
            WarpedCreeperEntity.this.beginCharge();
        }

        @Override
        public boolean canContinueToUse() {
            return WarpedCreeperEntity.this.isCharging();
        }

        @Override
        public void tick() {
            LivingEntity target = WarpedCreeperEntity.this.getTarget();
            // Without a target it only stops navigation; tick() in the outer class still handles
            // damping and the countdown.
            if (target == null) {
                WarpedCreeperEntity.this.getNavigation().stop();
                return;
            }
            WarpedCreeperEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            WarpedCreeperEntity.this.getNavigation().moveTo(target, 0.42D);
        }
    }

    /**
     * This goal drives the fast approach. It ends once a charge begins, because canContinueToUse
     * requires not charging, and that frees MOVE and LOOK for the swell goal.
     */
    private final class ChargeGoal extends Goal {
        private ChargeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return !WarpedCreeperEntity.this.isCharging() && WarpedCreeperEntity.this.getTarget() != null;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = WarpedCreeperEntity.this.getTarget();
            return !WarpedCreeperEntity.this.isCharging() && target != null && target.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = WarpedCreeperEntity.this.getTarget();
            if (target == null) {
                return;
            }

            double distanceSqr = WarpedCreeperEntity.this.distanceToSqr(target);
            WarpedCreeperEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Speed modifier 1.12 is the fastest of the three moveTo calls in this class, against
            // 0.48 and 0.42 while charging.
            WarpedCreeperEntity.this.getNavigation().moveTo(target, 1.12D);

            // Inside 3.7 blocks the charge starts and the leap check is skipped. Between 3.7 and 4
            // blocks the mob neither charges nor leaps; it only walks.
            if (distanceSqr <= START_CHARGE_RANGE * START_CHARGE_RANGE) {
                WarpedCreeperEntity.this.beginCharge();
                return;
            }

            // The leap needs ground contact, an expired cooldown, and a distance strictly between
            // 4 and 9 blocks.
            if (WarpedCreeperEntity.this.onGround()
                    && WarpedCreeperEntity.this.leapCooldown <= 0
                    && distanceSqr > LEAP_RANGE_MIN * LEAP_RANGE_MIN
                    && distanceSqr < LEAP_RANGE_MAX * LEAP_RANGE_MAX) {
                Vec3 leap = target.position().subtract(WarpedCreeperEntity.this.position());
                Vec3 horizontal = new Vec3(leap.x, 0.0D, leap.z);
                // It is skipped when the target is straight above or below, since no horizontal
                // direction exists. Otherwise the mob launches at 0.48 horizontal toward the
                // target with 0.42 upward, and the cooldown is set to 50 to 84 ticks.
                if (horizontal.lengthSqr() > 1.0E-4D) {
                    horizontal = horizontal.normalize().scale(0.48D);
                    WarpedCreeperEntity.this.setDeltaMovement(horizontal.x, 0.42D, horizontal.z);
                    WarpedCreeperEntity.this.leapCooldown = 50 + WarpedCreeperEntity.this.random.nextInt(35);
                }
            }
        }
    }
}
