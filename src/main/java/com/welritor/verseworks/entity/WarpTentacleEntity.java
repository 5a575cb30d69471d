/*
 * A rooted hostile mob that lives for a bounded time, watches for nearby players not in creative
 * or spectator mode, and lunges at one within reach. Each server tick advances lifetime, cooldowns
 * and the attack counter, picks a target through a cached scan, and starts a strike when that
 * target is close and in line of sight. Damage lands once, at a fixed point in the attack. The
 * seed, target id, attack counter, blend counter and render scale are synced so clients can
 * animate from them, with strikeProgress turning the counter into an extension curve.
 */
package com.welritor.verseworks.entity;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WarpTentacleEntity extends Mob {
    public static final float HITBOX_WIDTH = 0.85F;
    public static final float HITBOX_HEIGHT = 2.85F;

    /**
     * Rolled once in create and kept through save data; this class only stores and returns it.
     */
    private static final EntityDataAccessor<Integer> BEND_SEED =
            SynchedEntityData.defineId(WarpTentacleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.defineId(WarpTentacleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(WarpTentacleEntity.class, EntityDataSerializers.INT);
    /**
     * Climbs by one on each tick with a target and falls by one on each tick without, held between
     * 0 and TARGET_BLEND_MAX_TICKS.
     */
    private static final EntityDataAccessor<Integer> TARGET_BLEND_TICKS =
            SynchedEntityData.defineId(WarpTentacleEntity.class, EntityDataSerializers.INT);
    /**
     * Defaults to 0.0, which marks an unrolled scale; every value written through setRenderScale
     * is clamped to 0.5..1.0, so tick() can tell the two apart.
     */
    private static final EntityDataAccessor<Float> RENDER_SCALE =
            SynchedEntityData.defineId(WarpTentacleEntity.class, EntityDataSerializers.FLOAT);

    private static final double WAKE_RANGE = 8.0D;
    private static final double STRIKE_RANGE = 3.0D;
    private static final float STRIKE_DAMAGE = 5.0F;
    private static final int ATTACK_LENGTH_TICKS = 34;
    /**
     * Damage lands when the counter read at the start of a tick equals 34 - 14 = 20, the fifteenth
     * tick after beginStrike sets it to 34.
     */
    private static final int STRIKE_DAMAGE_TICK = 14;
    private static final int ATTACK_COOLDOWN_TICKS = 72;
    private static final int TARGET_BLEND_MAX_TICKS = 60;

    /**
     * 9600 ticks, which is eight minutes at 20 ticks per second.
     */
    private static final int MAX_LIFETIME_TICKS = 20 * 60 * 8;

    /**
     * Ticks left before findTarget may scan for players again; it is set to 24..47 on each scan.
     */
    private int retargetCooldown;
    private int attackCooldown;
    private int lifetimeTicks;
    /**
     * Keeps a strike to one damage roll; it is cleared by beginStrike and on every tick with no
     * attack running.
     */
    private boolean dealtStrikeDamage;
    @Nullable
    private LivingEntity cachedTarget;

    public WarpTentacleEntity(EntityType<? extends WarpTentacleEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance keep it rooted; the follow range
        // matches the wake range.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.ATTACK_DAMAGE, STRIKE_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, WAKE_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    public static WarpTentacleEntity create(ServerLevel level, Vec3 position, RandomSource random) {
        // The caller still has to add the returned entity to the level.
        WarpTentacleEntity tentacle = new WarpTentacleEntity(VerseEntities.WARP_TENTACLE.get(), level);
        float yaw = random.nextFloat() * 360.0F;
        tentacle.moveTo(position.x, position.y, position.z, yaw, 0.0F);
        tentacle.setYHeadRot(yaw);
        tentacle.setBendSeed(random.nextInt());
        tentacle.setRenderScale(randomRenderScale(random));
        return tentacle;
    }

    private static float randomRenderScale(RandomSource random) {
        // About 35% of rolls give a small scale of 0.50..0.78, the rest 0.78..1.00; a roll of 0.2
        // then 0.5 gives 0.50 + 0.14 = 0.64.
        if (random.nextFloat() < 0.35F) {
            return 0.50F + random.nextFloat() * 0.28F;
        }
        return 0.78F + random.nextFloat() * 0.22F;
    }

    @Override
    public void tick() {
        super.tick();
        // Together with travel() doing nothing, this cancels any motion left by super.tick().
        setDeltaMovement(Vec3.ZERO);

        if (level().isClientSide()) {
            return;
        }

        // Catches an entity that never went through create or loaded without a RenderScale key,
        // since 0.0 is the synced default.
        if (getRenderScale() <= 0.0F) {
            setRenderScale(randomRenderScale(this.random));
        }

        this.lifetimeTicks++;
        if (this.lifetimeTicks > MAX_LIFETIME_TICKS) {
            // discard() removes the entity without calling die(), so the death sound does not play
            // on expiry.
            discard();
            return;
        }

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // The value read here, before the decrement, is what maybeDamageStrikeTarget compares
        // against and what gates a new strike below.
        int attackTicks = getAttackTicks();
        if (attackTicks > 0) {
            this.entityData.set(ATTACK_TICKS, attackTicks - 1);
            maybeDamageStrikeTarget(attackTicks);
        } else {
            this.dealtStrikeDamage = false;
        }

        LivingEntity target = findTarget();
        // A target id of 0 is written whenever no target is found.
        this.entityData.set(TARGET_ID, target == null ? 0 : target.getId());
        int targetBlendTicks = getTargetBlendTicks();
        if (target == null) {
            this.entityData.set(TARGET_BLEND_TICKS, Math.max(0, targetBlendTicks - 1));
        } else {
            this.entityData.set(TARGET_BLEND_TICKS, Math.min(TARGET_BLEND_MAX_TICKS, targetBlendTicks + 1));
        }

        // Because attackTicks holds the value read before the decrement, a strike can only begin
        // on a tick that started with the counter at 0.
        if (target != null && attackTicks <= 0 && this.attackCooldown <= 0 && canStrike(target)) {
            beginStrike((ServerLevel) level(), target);
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Moving by a zero vector ignores any input, gravity or pushes.
        move(MoverType.SELF, Vec3.ZERO);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!level().isClientSide()) {
            // A null player plays the sound for everyone nearby.
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_BLOCK_BREAK,
                    SoundSource.HOSTILE, 0.9F, 0.65F + this.random.nextFloat() * 0.2F);
        }
        super.die(damageSource);
    }

    public int getBendSeed() {
        return this.entityData.get(BEND_SEED);
    }

    public int getTargetId() {
        return this.entityData.get(TARGET_ID);
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    public int getTargetBlendTicks() {
        return this.entityData.get(TARGET_BLEND_TICKS);
    }

    public float getRenderScale() {
        return this.entityData.get(RENDER_SCALE);
    }

    // Rises to full extension by the damage tick, then eases back over the rest of the attack.
    public float strikeProgress(float partialTick) {
        // With no attack running the pose is fully retracted.
        int attackTicks = getAttackTicks();
        if (attackTicks <= 0) {
            return 0.0F;
        }
        // Worked values at partialTick 0: a counter of 27 gives elapsed 7 and sin(0.5 * HALF_PI) ≈
        // 0.71, a counter of 20 gives 1.0, and a counter of 10 gives recovery 0.5 and 1 - 0.25 =
        // 0.75.
        float elapsed = ATTACK_LENGTH_TICKS - (attackTicks - partialTick);
        float lunge = Mth.clamp(elapsed / STRIKE_DAMAGE_TICK, 0.0F, 1.0F);
        float recovery = Mth.clamp((elapsed - STRIKE_DAMAGE_TICK) / (ATTACK_LENGTH_TICKS - STRIKE_DAMAGE_TICK), 0.0F, 1.0F);
        return Mth.sin(lunge * Mth.HALF_PI) * (1.0F - recovery * recovery);
    }

    private void setBendSeed(int seed) {
        this.entityData.set(BEND_SEED, seed);
    }

    private void setRenderScale(float scale) {
        this.entityData.set(RENDER_SCALE, Mth.clamp(scale, 0.5F, 1.0F));
    }

    @Nullable
    private LivingEntity findTarget() {
        // While the cached target stays valid, the retarget cooldown is not touched; a second call
        // in the same tick with an invalid cache can decrement it again.
        if (isValidTarget(this.cachedTarget)) {
            return this.cachedTarget;
        }
        if (this.retargetCooldown > 0) {
            this.retargetCooldown--;
            return null;
        }

        // The cooldown is set before scanning, so an empty scan waits 24..47 ticks before the next
        // one.
        this.retargetCooldown = 24 + this.random.nextInt(24);
        // The box reaches 8 blocks sideways and 4.4 vertically, and isValidTarget then trims it to
        // the 8-block sphere; the nearest player by squared distance wins.
        List<Player> players = level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(WAKE_RANGE, 4.4D, WAKE_RANGE),
                this::isValidTarget);
        this.cachedTarget = players.stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        return this.cachedTarget;
    }

    private boolean isValidTarget(@Nullable LivingEntity entity) {
        return entity instanceof Player player
                && player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && distanceToSqr(player) <= WAKE_RANGE * WAKE_RANGE;
    }

    // Requires the target to be in range and not hidden behind blocks.
    private boolean canStrike(LivingEntity target) {
        if (distanceToSqr(target) > STRIKE_RANGE * STRIKE_RANGE) {
            return false;
        }

        // The ray starts 1.7 above the base, ends at the target's eyes, and stops at block
        // colliders but not fluids.
        Vec3 start = position().add(0.0D, 1.7D, 0.0D);
        Vec3 end = target.getEyePosition();
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Squared distances with 0.15 slack: for eyes 2.5 away (6.25), a hit at squared distance
        // 6.1 or more still counts as a clear line.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(start) >= end.distanceToSqr(start) - 0.15D;
    }

    private void beginStrike(ServerLevel level, LivingEntity target) {
        this.entityData.set(ATTACK_TICKS, ATTACK_LENGTH_TICKS);
        this.entityData.set(TARGET_ID, target.getId());
        this.dealtStrikeDamage = false;
        // Cooldown of 72..87 ticks, always longer than the 34-tick attack.
        this.attackCooldown = ATTACK_COOLDOWN_TICKS + this.random.nextInt(16);
        // beginStrike is only called on the server, where this sound is played.
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.HOSTILE, 0.45F, 1.65F);
    }

    private void maybeDamageStrikeTarget(int attackTicks) {
        if (this.dealtStrikeDamage || attackTicks != (ATTACK_LENGTH_TICKS - STRIKE_DAMAGE_TICK)) {
            return;
        }

        // The flag is set before the target checks, so a strike whose target has gone or is hidden
        // still uses up its damage roll.
        this.dealtStrikeDamage = true;
        // findTarget is run again here, so the player hit can differ from the one the strike began
        // on.
        LivingEntity target = findTarget();
        if (target == null || !canStrike(target)) {
            return;
        }

        target.hurt(damageSources().mobAttack(this), STRIKE_DAMAGE);
        // A push of length 0.45 away from the tentacle plus 0.16 upward; a target at exactly the
        // same position gets only the upward part, since normalizing a zero vector yields zero.
        Vec3 knock = target.position().subtract(position()).normalize().scale(0.45D).add(0.0D, 0.16D, 0.0D);
        target.push(knock.x, knock.y, knock.z);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_BLOCK_PLACE,
                SoundSource.HOSTILE, 0.85F, 0.62F + this.random.nextFloat() * 0.12F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEND_SEED, 0);
        builder.define(TARGET_ID, 0);
        builder.define(ATTACK_TICKS, 0);
        builder.define(TARGET_BLEND_TICKS, 0);
        // 0.0 is the unrolled marker that tick() replaces with a rolled scale.
        builder.define(RENDER_SCALE, 0.0F);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, the same as an unset seed.
        setBendSeed(tag.getInt("BendSeed"));
        // A stored value goes through the clamp, so a loaded scale always lands between 0.5 and
        // 1.0. A missing one leaves the unrolled marker for tick() to roll.
        if (tag.contains("RenderScale")) {
            setRenderScale(tag.getFloat("RenderScale"));
        }
        // The attack counter and the damage flag are not saved, so a loaded entity starts idle
        // while keeping its cooldown and age.
        this.attackCooldown = tag.getInt("AttackCooldown");
        this.lifetimeTicks = tag.getInt("LifetimeTicks");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("BendSeed", getBendSeed());
        // The scale is written as stored, so a tentacle saved before its first server tick saves
        // 0.0 and rolls a scale after loading.
        tag.putFloat("RenderScale", getRenderScale());
        tag.putInt("AttackCooldown", this.attackCooldown);
        tag.putInt("LifetimeTicks", this.lifetimeTicks);
    }
}
