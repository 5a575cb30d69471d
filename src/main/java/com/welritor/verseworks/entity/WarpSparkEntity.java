/*
 * Defines a small hostile flying mob that drifts around, picks the nearest eligible player in
 * range and hits it with magic damage when its line of sight is clear. Each server tick counts
 * down cooldowns, chooses a target, sets a desired velocity, moves, applies drag and then tries to
 * zap. A zap in progress is published through synced data (target id and remaining ticks), which
 * both client and server count down each tick. A player in full gold armour reflects the zap: the
 * spark hurts itself and flees that player for a while. Hue, cooldown, flee state and age are
 * saved, so a reloaded spark still expires on schedule.
 */
package com.welritor.verseworks.entity;

import com.welritor.verseworks.sound.VerseSounds;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WarpSparkEntity extends FlyingMob {
    public static final float HITBOX_WIDTH = 0.45F;
    public static final float HITBOX_HEIGHT = 0.45F;
    public static final float RENDER_RADIUS = 0.45F;
    /**
     * Synced colour hue; -1 means not chosen yet, and the server then replaces it with a natural
     * hue on the next tick.
     */
    private static final EntityDataAccessor<Integer> HUE = SynchedEntityData.defineId(WarpSparkEntity.class, EntityDataSerializers.INT);
    /**
     * ZAP_TARGET_ID and ZAP_TICKS together describe the visible zap; ZAP_TICKS starts at
     * ZAP_DURATION_TICKS and falls by one per tick.
     */
    private static final EntityDataAccessor<Integer> ZAP_TARGET_ID = SynchedEntityData.defineId(WarpSparkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ZAP_TICKS = SynchedEntityData.defineId(WarpSparkEntity.class, EntityDataSerializers.INT);

    /**
     * Used as the follow-range attribute, as the search box (13 blocks across, 8.45 blocks up and
     * down) and as the spherical limit in isValidTarget (169 squared).
     */
    private static final double SEEK_RANGE = 13.0;
    private static final double ZAP_RANGE = 5.25;
    private static final double HOVER_SPEED = 0.055;
    private static final double SEEK_SPEED = 0.115;
    /**
     * Applied after each move, so a speed of 0.1 becomes 0.088 for the next tick.
     */
    private static final double DRAG = 0.88;

    private static final float ZAP_DAMAGE = 2.0F;
    private static final int ZAP_DURATION_TICKS = 12;
    private static final int ZAP_COOLDOWN_TICKS = 34;
    private static final int GOLD_REFLECT_FLEE_TICKS = 200;
    private static final int MAX_LIFETIME_TICKS = 4800;

    /**
     * Ticks until another zap is allowed; both zap and reflectZap add random spread.
     */
    private int zapCooldown;
    /**
     * Limits how often findTarget searches for players once the cached target becomes invalid.
     */
    private int retargetCooldown;
    private int inspectTicks;
    private int wanderRetargetTicks;
    private Vec3 wanderDirection = Vec3.ZERO;
    private int fleeTicks;
    @Nullable
    private UUID avoidedPlayerUuid;
    @Nullable
    private LivingEntity cachedTarget;

    public WarpSparkEntity(EntityType<? extends WarpSparkEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = false;
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FLYING_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, SEEK_RANGE);
    }

    public static WarpSparkEntity create(ServerLevel level, Vec3 position, RandomSource random) {
        WarpSparkEntity spark = new WarpSparkEntity(VerseEntities.WARP_SPARK.get(), level);
        spark.moveTo(position.x, position.y, position.z, random.nextFloat() * 360.0F, 0.0F);
        spark.setHue(pickNaturalHue(random));
        spark.setDeltaMovement((random.nextDouble() - 0.5) * 0.06, (random.nextDouble() - 0.25) * 0.04, (random.nextDouble() - 0.5) * 0.06);
        // Gives a new spark 10 to 39 ticks before its first zap.
        spark.zapCooldown = 10 + random.nextInt(30);
        return spark;
    }

    /**
     * Four times in five the hue is 286 to 327. Otherwise one of four bands is chosen and a hue is
     * drawn inclusively from it; for example, {8, 34} gives 8 + nextInt(27), which is 8 to 34.
     */
    private static int pickNaturalHue(RandomSource random) {
        if (random.nextInt(5) != 0) {
            return 286 + random.nextInt(42);
        }
        int[][] ranges = {{8, 34}, {185, 218}, {246, 276}, {128, 166}};
        int[] range = ranges[random.nextInt(ranges.length)];
        return range[0] + random.nextInt(range[1] - range[0] + 1);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs before the client-side return, so both sides shorten the zap effect in step.
        if (getZapTicks() > 0) {
            entityData.set(ZAP_TICKS, getZapTicks() - 1);
        }
        if (level().isClientSide()) {
            return;
        }
        // Catches the default -1 and tags that were saved without a hue.
        if (getHue() < 0) {
            setHue(pickNaturalHue(random));
        }
        if (tickCount > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }

        maybePlayAmbient((ServerLevel) level());

        if (zapCooldown > 0) {
            zapCooldown--;
        }
        if (retargetCooldown > 0) {
            retargetCooldown--;
        }
        if (fleeTicks > 0) {
            fleeTicks--;
            if (fleeTicks == 0) {
                avoidedPlayerUuid = null;
            }
        }

        // Steering sets the velocity, move applies it and drag then scales it, so the zap check
        // uses the position after this tick's move.
        LivingEntity target = findTarget();
        steer(target);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(DRAG));

        if (target != null && zapCooldown <= 0 && canZap(target)) {
            zap((ServerLevel) level(), target);
        }
    }

    public int getHue() {
        return entityData.get(HUE);
    }

    public int getZapTicks() {
        return entityData.get(ZAP_TICKS);
    }

    public int getZapTargetId() {
        return entityData.get(ZAP_TARGET_ID);
    }

    /**
     * Only accepted if the entity passes isValidTarget; the 12-tick retarget cooldown delays a
     * fresh search once the forced target becomes invalid.
     */
    public void forceTarget(@Nullable LivingEntity target) {
        if (isValidTarget(target)) {
            cachedTarget = target;
            retargetCooldown = 12;
        }
    }

    /**
     * Gives a brightness between 0.72 and 1.0; adding the entity id puts nearby sparks out of
     * phase with each other.
     */
    public float glowPulse(float partialTick) {
        return 0.86F + Mth.sin((tickCount + partialTick) * 0.33F + getId() * 0.41F) * 0.14F;
    }

    private void setHue(int hue) {
        // Negative values collapse to -1 (unset); all others wrap into 0 to 359, so 400 becomes
        // 40.
        entityData.set(HUE, hue < 0 ? -1 : Mth.positiveModulo(hue, 360));
    }

    @Nullable
    private LivingEntity findTarget() {
        if (isValidTarget(cachedTarget)) {
            return cachedTarget;
        }
        // While the cooldown runs, the invalid cached target stays stored but is not returned.
        if (retargetCooldown > 0) {
            return null;
        }
        retargetCooldown = 10;
        List<Player> players = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(SEEK_RANGE, SEEK_RANGE * 0.65, SEEK_RANGE), this::isValidTarget);
        // Picks the nearest player by squared distance; an empty list clears the cache to null.
        cachedTarget = players.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        return cachedTarget;
    }

    private boolean isValidTarget(@Nullable LivingEntity entity) {
        // Only players qualify, and null fails the instanceof test; an avoided player is skipped
        // until fleeTicks runs out.
        return entity instanceof Player player
                && player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && !isAvoiding(player)
                && distanceToSqr(player) <= SEEK_RANGE * SEEK_RANGE;
    }

    private void steer(@Nullable LivingEntity target) {
        Vec3 velocity = this.getDeltaMovement();
        Player avoidedPlayer = avoidedPlayer();
        // The flee speed is 0.115 × 1.55 ≈ 0.178 with a slight climb. If the spark is within about
        // 0.03 blocks of the player's eyes, it falls through to normal steering.
        if (fleeTicks > 0 && avoidedPlayer != null) {
            Vec3 away = this.position().subtract(avoidedPlayer.getEyePosition());
            if (away.lengthSqr() > 1.0E-3) {
                Vec3 desired = away.normalize().scale(SEEK_SPEED * 1.55).add(0.0, 0.0495, 0.0);
                this.setDeltaMovement(velocity.lerp(desired, 0.28));
                return;
            }
        }

        // Over a 74-tick cycle, the spark bobs on a sine of amplitude 0.055 for 38 ticks and holds
        // steady for the rest.
        boolean hovering = Math.floorMod(tickCount + getId(), 74) < 38;
        double hover = hovering ? Mth.sin((tickCount + getId()) * 0.17F) * HOVER_SPEED : 0.0;
        if (target == null) {
            // The post-decrement counts down the wander timer. A near-zero direction, such as the
            // initial Vec3.ZERO, also forces a new pick.
            if (wanderRetargetTicks-- <= 0 || wanderDirection.lengthSqr() < 1.0E-5) {
                refreshWander(random);
            }
            if (inspectTicks > 0) {
                inspectTicks--;
                // While inspecting, velocity decays by 0.72 each tick and a small sway of up to
                // 0.009 runs sideways to the wander direction.
                double sway = Mth.sin((tickCount + getId()) * 0.21F) * 0.009;
                Vec3 inspect = new Vec3(-wanderDirection.z, 0.0, wanderDirection.x);
                // If the wander direction is nearly vertical, the sideways vector stays near zero
                // and is not normalized.
                if (inspect.lengthSqr() > 1.0E-5) {
                    inspect = inspect.normalize().scale(sway);
                }
                this.setDeltaMovement(velocity.scale(0.72).add(inspect).add(0.0, hover * 0.12, 0.0));
                return;
            }
            Vec3 drift = wanderDirection.add(0.0, hover * 0.32, 0.0);
            // The low blend factor of 0.08 turns the spark slowly toward its wander drift.
            this.setDeltaMovement(velocity.lerp(drift, 0.08));
            return;
        }

        // Aims 0.2 below the target's eyes.
        Vec3 targetPos = target.getEyePosition().add(0.0, -0.2, 0.0);
        Vec3 toTarget = targetPos.subtract(this.position());
        if (toTarget.lengthSqr() > 1.0E-3) {
            // Adds a sideways weave of up to 0.035, at right angles to the target direction.
            Vec3 side = new Vec3(-toTarget.z, 0.0, toTarget.x);
            if (side.lengthSqr() > 1.0E-5) {
                side = side.normalize().scale(Mth.sin((tickCount + getId()) * 0.07F) * 0.035);
            }
            double distance = toTarget.length();
            // Within 3.25 blocks the approach slows to 0.45 × 0.115 ≈ 0.052 per tick.
            double speed = distance < 3.25 ? SEEK_SPEED * 0.45 : SEEK_SPEED;
            Vec3 desired = toTarget.normalize().scale(speed).add(side).add(0.0, hover * 0.65, 0.0);
            this.setDeltaMovement(velocity.lerp(desired, 0.18));
        }
    }

    private boolean canZap(LivingEntity target) {
        // Range check against 5.25 squared, which is 27.5625.
        if (distanceToSqr(target) > ZAP_RANGE * ZAP_RANGE) {
            return false;
        }
        Vec3 start = position();
        Vec3 end = target.getEyePosition();
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The ray runs from the spark's position to the target's eyes and checks block colliders
        // only. The shot is clear if nothing is hit, or if the hit lies at least about as far as
        // the eyes, within 0.15 on the squared distance.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(start) >= end.distanceToSqr(start) - 0.15;
    }

    private void zap(ServerLevel level, LivingEntity target) {
        // Full gold armour turns the zap into a reflection, so the player takes no damage.
        if (target instanceof Player player && wearsFullGold(player)) {
            reflectZap(level, player);
            return;
        }

        target.hurt(this.damageSources().magic(), ZAP_DAMAGE);
        entityData.set(ZAP_TARGET_ID, target.getId());
        entityData.set(ZAP_TICKS, ZAP_DURATION_TICKS);
        // The next zap waits 34 to 51 ticks.
        zapCooldown = ZAP_COOLDOWN_TICKS + random.nextInt(18);
        level.playSound(null, getX(), getY(), getZ(), VerseSounds.WARP_SPARK_ATTACK.get(), SoundSource.HOSTILE, 0.72F, 0.94F + random.nextFloat() * 0.12F);
    }

    private void reflectZap(ServerLevel level, Player player) {
        entityData.set(ZAP_TARGET_ID, player.getId());
        entityData.set(ZAP_TICKS, ZAP_DURATION_TICKS);
        // Waits 68 to 95 ticks. Clearing cachedTarget and setting the avoided UUID makes
        // isValidTarget reject this player while fleeTicks lasts.
        zapCooldown = ZAP_COOLDOWN_TICKS * 2 + random.nextInt(28);
        cachedTarget = null;
        avoidedPlayerUuid = player.getUUID();
        fleeTicks = GOLD_REFLECT_FLEE_TICKS;
        // Goes through the hurt override below, which plays its own hit sound whenever the damage
        // lands.
        this.hurt(damageSources().magic(), 3.0F);
        level.playSound(null, getX(), getY(), getZ(), VerseSounds.WARP_SPARK_HIT.get(), SoundSource.HOSTILE, 0.74F, 0.82F + random.nextFloat() * 0.16F);
    }

    private boolean wearsFullGold(Player player) {
        // Needs all four slots to hold the exact gold pieces; any other item or an empty slot
        // fails.
        return player.getItemBySlot(EquipmentSlot.HEAD).is(Items.GOLDEN_HELMET)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.GOLDEN_CHESTPLATE)
                && player.getItemBySlot(EquipmentSlot.LEGS).is(Items.GOLDEN_LEGGINGS)
                && player.getItemBySlot(EquipmentSlot.FEET).is(Items.GOLDEN_BOOTS);
    }

    private boolean isAvoiding(Player player) {
        return fleeTicks > 0 && avoidedPlayerUuid != null && avoidedPlayerUuid.equals(player.getUUID());
    }

    @Nullable
    private Player avoidedPlayer() {
        // Returns null on the client and when the player is not in this server level.
        if (fleeTicks <= 0 || avoidedPlayerUuid == null) {
            return null;
        }
        return level() instanceof ServerLevel serverLevel ? serverLevel.getPlayerByUUID(avoidedPlayerUuid) : null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Plays the sound only when damage was actually applied, and only on the server.
        if (hurt && !level().isClientSide()) {
            level().playSound(null, getX(), getY(), getZ(), VerseSounds.WARP_SPARK_HIT.get(), SoundSource.HOSTILE, 0.58F, 0.92F + random.nextFloat() * 0.16F);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!level().isClientSide()) {
            // Plays before super.die so the sound comes from the current position.
            level().playSound(null, getX(), getY(), getZ(), VerseSounds.WARP_SPARK_DEATH.get(), SoundSource.HOSTILE, 0.78F, 0.96F + random.nextFloat() * 0.08F);
        }
        super.die(damageSource);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource damageSource) {
        // Like checkFallDamage below, this keeps falls from ever hurting the spark.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A -1 default makes the server pick a hue on the first tick.
        builder.define(HUE, -1);
        builder.define(ZAP_TARGET_ID, 0);
        builder.define(ZAP_TICKS, 0);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag gives -1, so the next server tick picks a fresh hue.
        setHue(tag.contains("Hue") ? tag.getInt("Hue") : -1);
        // getInt gives 0 for a missing key, so an old save starts with no cooldown and no flee.
        zapCooldown = tag.getInt("ZapCooldown");
        fleeTicks = tag.getInt("FleeTicks");
        // The age is saved, so reloading does not reset the lifetime limit.
        tickCount = tag.getInt("LifetimeTicks");
        // Read only when present; otherwise the spark is avoiding no one.
        avoidedPlayerUuid = tag.hasUUID("AvoidedPlayer") ? tag.getUUID("AvoidedPlayer") : null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Hue", getHue());
        tag.putInt("ZapCooldown", zapCooldown);
        tag.putInt("FleeTicks", fleeTicks);
        tag.putInt("LifetimeTicks", tickCount);
        // Left out when unset, and read back as null.
        if (avoidedPlayerUuid != null) {
            tag.putUUID("AvoidedPlayer", avoidedPlayerUuid);
        }
    }

    private void refreshWander(RandomSource random) {
        // Horizontal speed is 0.018 to 0.054. The vertical part ranges from -0.0126 to 0.0154,
        // slightly biased upward.
        double angle = random.nextDouble() * Mth.TWO_PI;
        double horizontal = 0.018 + random.nextDouble() * 0.036;
        wanderDirection = new Vec3(Mth.cos((float) angle) * horizontal, (random.nextDouble() - 0.45) * 0.028, Mth.sin((float) angle) * horizontal);
        // The next wander pick comes in 34 to 103 ticks, with a 35% chance of an 18 to 59 tick
        // inspect pause.
        wanderRetargetTicks = 34 + random.nextInt(70);
        inspectTicks = random.nextFloat() < 0.35F ? 18 + random.nextInt(42) : 0;
    }

    private void maybePlayAmbient(ServerLevel level) {
        // The condition holds once every 96 ticks, offset per entity by its id, and then fires 45%
        // of the time.
        if (Math.floorMod(tickCount + getId() * 13, 96) == 0 && random.nextFloat() < 0.45F) {
            level.playSound(null, getX(), getY(), getZ(), VerseSounds.WARP_SPARK_AMBIENT.get(), SoundSource.HOSTILE, 0.38F, 0.92F + random.nextFloat() * 0.18F);
        }
    }
}
