/*
 * Drives a spectral guardian that is tied to one warp heart and wound id, and does all of its
 * thinking on the server tick. Each tick it checks that the heart is still valid, counts down its
 * timers and picks the nearest eligible player. Then it either chases and strikes, if hostile, or,
 * if neutral, stages itself behind the player, plays a reveal when looked at and copies the
 * player's steps until a timed session ends or it gets stuck. Visibility, hostility, the mimicked
 * player, arm swinging and attack progress sit in synced entity data for clients. Taking damage
 * turns it hostile, death notifies its heart, and if no binding is set or restored from save data
 * it discards itself on its first server tick.
 */
package com.welritor.verseworks.entity;

import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.block.WarpHeartBlockEntity;
import com.welritor.verseworks.sound.VerseSounds;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WarpLurkerEntity extends Monster {
    public static final float HITBOX_WIDTH = 0.6F;
    public static final float HITBOX_HEIGHT = 1.95F;
    /**
     * Alpha the clients draw the body with; the values written in this class range from 0.025 up
     * to MAX_VISIBLE_ALPHA.
     */
    private static final EntityDataAccessor<Float> VISIBILITY = SynchedEntityData.defineId(WarpLurkerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> HOSTILE = SynchedEntityData.defineId(WarpLurkerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Entity id of the player whose pose is copied; written as 0 whenever nothing is being
     * mimicked.
     */
    private static final EntityDataAccessor<Integer> MIMIC_TARGET_ID = SynchedEntityData.defineId(WarpLurkerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> MIMIC_SWINGING = SynchedEntityData.defineId(WarpLurkerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down from ATTACK_LENGTH_TICKS during a strike and is synced, so clients can read the
     * swing's progress through getAttackTicks.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(WarpLurkerEntity.class, EntityDataSerializers.INT);
    private static final double WATCH_RANGE = 18.0D;
    private static final double ATTACK_RANGE = 2.5D;
    /**
     * Squared distance, so the lurker vanishes once a neutral-phase player comes within 1.5
     * blocks.
     */
    private static final double MIMIC_TOO_CLOSE_DISTANCE_SQR = 2.25D;
    /**
     * The player's horizontal step is multiplied by this while mirroring, so the lurker moves
     * slightly further than the player each tick.
     */
    private static final double MIMIC_MOVE_SCALE = 1.15D;
    private static final double WALK_SPEED = 0.055D;
    private static final double ATTACK_SPEED = 0.16D;
    /**
     * Upper bound for visibility; updateVisibility clamps its goal to this and the hostile branch
     * forces it.
     */
    private static final float MAX_VISIBLE_ALPHA = 0.35F;
    private static final float MIRROR_REVEAL_VISIBILITY = 0.32F;
    private static final float MIRROR_STAGED_VISIBILITY = 0.10F;
    private static final int ATTACK_LENGTH_TICKS = 16;
    /**
     * Damage lands when the counter read at the start of a tick equals 16 - 7 = 9, which is the
     * eighth tick after beginAttack.
     */
    private static final int ATTACK_DAMAGE_TICK = 7;
    private static final int ATTACK_COOLDOWN_TICKS = 28;
    private static final int VANISH_COOLDOWN_TICKS = 60;
    private static final int MIRROR_REVEAL_TICKS = 20;
    private static final int MIRROR_REVEAL_COOLDOWN_TICKS = 160;
    private static final int MIRROR_STAGE_TICKS = 120;
    /**
     * Mirror sessions last between 200 and 1200 ticks inclusive; see randomMirrorSessionTicks.
     */
    private static final int MIN_MIRROR_SESSION_TICKS = 200;
    private static final int MAX_MIRROR_SESSION_TICKS = 1200;
    /**
     * Caps recentDamage, which also bounds the rage bonus: 18 * 0.28 = 5.04, which is then clamped
     * to 5.
     */
    private static final int MAX_RECENT_DAMAGE = 18;

    /**
     * Position of the bound heart; together with woundId it must match a live, active heart, or
     * tick discards the entity.
     */
    @Nullable
    private BlockPos heartPos;
    @Nullable
    private UUID woundId;
    /**
     * Clamped to 8..48. Players stay targetable out to 1.5 times this from the heart, staging
     * spots must lie within it, and wander targets use half of it.
     */
    private int homeRadius = WarpHeartBlockEntity.DEFAULT_HOME_RADIUS;
    /**
     * Ticks until the next full player rescan in findTarget; both tick and maybeDamageTarget call
     * findTarget, so both can decrement it.
     */
    private int retargetCooldown;
    private int attackCooldown;
    private int vanishCooldown;
    private int wanderCooldown;
    /**
     * Remaining ticks of the reveal pose; mirroring begins only when this reaches 0 inside
     * holdMirrorReveal.
     */
    private int mirrorRevealTicks;
    /**
     * Blocks both new reveals and unforced staging while positive; it is saved with the entity.
     */
    private int mirrorRevealCooldown;
    /**
     * Ticks left in a staged position behind the player; while positive, tick leaves visibility
     * alone and a look from the player starts a reveal even during the cooldown.
     */
    private int stagedMirrorTicks;
    /**
     * Consecutive-ish stuck count: it rises by 1 on each stuck tick and falls by 2 otherwise, and
     * a teleport is triggered once it passes 24.
     */
    private int mirrorStuckTicks;
    /**
     * Remaining mirror time; 0 means no session timer is running, so mirrorWatchedPlayer only
     * counts down positive values.
     */
    private int mirrorSessionTicks;
    /**
     * While positive, the neutral branch hides and wanders instead of staging or mirroring.
     */
    private int mirrorBreakWanderTicks;
    /**
     * recentDamage only starts to decay once this 100-tick window after the last hit has run out.
     */
    private int recentDamageTicks;
    private float recentDamage;
    /**
     * True while the lurker is copying the player's movement after a finished reveal.
     */
    private boolean mirrorReady;
    /**
     * Ensures the forced first staging near a player happens once per encounter; teleports and
     * close-range vanishes clear it again.
     */
    private boolean attemptedInitialMirrorReveal;
    /**
     * Keeps each attack swing to a single damage application.
     */
    private boolean dealtAttackDamage;
    /**
     * Lurker position minus player position, captured when mirroring starts; Vec3.ZERO is treated
     * as "not set" by mirrorWatchedPlayer.
     */
    private Vec3 mirrorOffset = Vec3.ZERO;
    private Vec3 wanderTarget = Vec3.ZERO;
    /**
     * Lurker position on the previous mirror tick; Vec3.ZERO means no sample yet, so the first
     * stuck check only records a position.
     */
    private Vec3 lastMirrorLurkerPos = Vec3.ZERO;
    @Nullable
    private Vec3 lastMirrorPlayerPos;
    @Nullable
    private LivingEntity cachedTarget;

    /**
     * Sets xpReward to 0, so killing it grants no experience.
     */
    public WarpLurkerEntity(EntityType<? extends WarpLurkerEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 64.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.FOLLOW_RANGE, WATCH_RANGE)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55D);
    }

    /**
     * Binds the lurker to a heart. The position is stored as an immutable copy, and the radius is
     * clamped so that, for example, 60 becomes 48 and 3 becomes 8.
     */
    public void bindToHeart(BlockPos heartPos, UUID woundId, int homeRadius) {
        this.heartPos = heartPos.immutable();
        this.woundId = woundId;
        this.homeRadius = Mth.clamp(homeRadius, 8, 48);
    }

    /**
     * Returns false while unbound, and true only when both the position and the wound id match.
     */
    public boolean isBoundTo(BlockPos heartPos, UUID woundId) {
        return this.heartPos != null && this.heartPos.equals(heartPos) && this.woundId != null && this.woundId.equals(woundId);
    }

    /**
     * Makes the lurker hostile toward this player at once; because the cached target is valid, the
     * next findTarget returns it without a rescan.
     */
    public void awaken(Player player) {
        this.entityData.set(HOSTILE, true);
        this.cachedTarget = player;
        this.entityData.set(MIMIC_TARGET_ID, player.getId());
        this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), MAX_VISIBLE_ALPHA));
    }

    /**
     * Skips staging and the reveal and starts mirroring immediately from the current offset to the
     * player, with the reveal cooldown already primed.
     */
    public void debugForceMirror(ServerLevel level, Player player) {
        this.entityData.set(HOSTILE, false);
        this.cachedTarget = player;
        this.mirrorReady = true;
        this.attemptedInitialMirrorReveal = true;
        this.mirrorRevealTicks = 0;
        this.mirrorRevealCooldown = MIRROR_REVEAL_COOLDOWN_TICKS;
        this.mirrorSessionTicks = this.randomMirrorSessionTicks();
        this.stagedMirrorTicks = 0;
        this.mirrorOffset = this.position().subtract(player.position());
        this.lastMirrorPlayerPos = player.position();
        this.lastMirrorLurkerPos = this.position();
        this.mirrorStuckTicks = 0;
        this.mirrorSessionTicks = 0;
        this.entityData.set(MIMIC_TARGET_ID, player.getId());
        this.entityData.set(MIMIC_SWINGING, player.swinging || player.getUseItemRemainingTicks() > 0);
        this.entityData.set(VISIBILITY, MAX_VISIBLE_ALPHA);
        this.facePlayer(player);
        level.playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_MIRROR.get(), SoundSource.HOSTILE, 0.82F, 1.0F);
    }

    /**
     * Places the lurker in the staged state for 24 * 15 = 360 ticks with the cooldown at 0, so the
     * first tick the player looks at it starts a reveal.
     */
    public void debugStageMirrorReveal(Player player) {
        this.entityData.set(HOSTILE, false);
        this.cachedTarget = player;
        this.mirrorReady = false;
        this.attemptedInitialMirrorReveal = true;
        this.mirrorRevealTicks = 0;
        this.mirrorRevealCooldown = 0;
        this.stagedMirrorTicks = 24 * 15;
        this.mirrorOffset = this.position().subtract(player.position());
        this.lastMirrorPlayerPos = null;
        this.lastMirrorLurkerPos = this.position();
        this.mirrorStuckTicks = 0;
        this.mirrorSessionTicks = 0;
        this.entityData.set(MIMIC_TARGET_ID, 0);
        this.entityData.set(MIMIC_SWINGING, false);
        this.entityData.set(VISIBILITY, MIRROR_STAGED_VISIBILITY);
        this.facePlayer(player);
        this.setDeltaMovement(Vec3.ZERO);
    }

    public float getVisibility() {
        return this.entityData.get(VISIBILITY);
    }

    public boolean isHostileGuardian() {
        return this.entityData.get(HOSTILE);
    }

    public int getMimicTargetId() {
        return this.entityData.get(MIMIC_TARGET_ID);
    }

    public boolean isMimicSwinging() {
        return this.entityData.get(MIMIC_SWINGING);
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    /**
     * Runs all behaviour on the server only; clients just read the synced data that this method
     * writes.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        // Removes the lurker if it is unbound, the level is not a server level, or its heart is
        // missing, inactive or now holds another wound id.
        if (this.heartPos == null || this.woundId == null || !(this.level() instanceof ServerLevel serverLevel) || !this.isHeartValid(serverLevel)) {
            this.discardWithSmoke();
            return;
        }

        // Decay of 0.35 per tick starts only after 100 quiet ticks; a full 18 then drains to 0 in
        // about 52 ticks.
        if (this.recentDamageTicks > 0) {
            this.recentDamageTicks--;
        } else {
            this.recentDamage = Math.max(0.0F, this.recentDamage - 0.35F);
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.vanishCooldown > 0) {
            this.vanishCooldown--;
        }
        if (this.mirrorRevealCooldown > 0) {
            this.mirrorRevealCooldown--;
        }
        if (this.mirrorBreakWanderTicks > 0) {
            this.mirrorBreakWanderTicks--;
        }
        // Outside staging and mirroring, visibility is first capped at 0.08, so updateVisibility
        // eases up from that floor.
        if (this.stagedMirrorTicks > 0) {
            this.stagedMirrorTicks--;
        } else if (!this.mirrorReady) {
            this.entityData.set(VISIBILITY, Math.min(this.getVisibility(), 0.08F));
        }

        // The counter is read before it is decremented. maybeDamageTarget matches against this
        // pre-decrement value, and the attack check below uses it, so a new swing needs the
        // counter to have been 0 at the start of the tick.
        int attackTicks = this.getAttackTicks();
        if (attackTicks > 0) {
            this.entityData.set(ATTACK_TICKS, attackTicks - 1);
            this.maybeDamageTarget(attackTicks);
        } else {
            this.dealtAttackDamage = false;
        }

        // Target choice, mimic data and visibility are refreshed first; the behaviour branches
        // below may then override visibility for this tick.
        LivingEntity target = this.findTarget();
        this.updateMimicState(target);
        this.updateVisibility(target);
        this.maybePlayBreath(serverLevel);
        this.maybeSpawnVisibleSmoke(serverLevel);

        // Hostile with a target: force full visibility, close in, strike when in reach, and on
        // roughly 1 tick in 80 warp near the target once the vanish cooldown allows.
        if (this.isHostileGuardian() && target != null) {
            this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), MAX_VISIBLE_ALPHA));
            this.chaseTarget(target);
            if (this.attackCooldown <= 0 && attackTicks <= 0 && this.canStrike(target)) {
                this.beginAttack(serverLevel, target);
            }
            if (this.vanishCooldown <= 0 && this.random.nextInt(80) == 0) {
                this.teleportThroughWarp(serverLevel, target.blockPosition());
            }
        } else if (target instanceof Player player) {
            if (this.distanceToSqr(player) <= MIMIC_TOO_CLOSE_DISTANCE_SQR) {
                this.vanishFromClosePlayer(serverLevel, player);
            } else {
                this.handleNeutralPlayer(serverLevel, player);
            }
        } else {
            // With no player around, any reveal or mirror in progress is dropped before wandering.
            this.mirrorReady = false;
            this.mirrorRevealTicks = 0;
            this.wanderHome();
        }

        // Applies its own velocity each tick, then damps it by 0.72, so an unrefreshed speed of
        // 0.16 falls to about 0.115 on the next tick.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.72D));
    }

    /**
     * Reacts only when the base class accepted the damage and on the server; once hurt, the lurker
     * stays hostile, and that flag is saved.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide()) {
            this.entityData.set(HOSTILE, true);
            // Adds the hit to recentDamage, clamped to 18, and restarts the 100-tick window before
            // it decays.
            this.recentDamage = Mth.clamp(this.recentDamage + amount, 0.0F, MAX_RECENT_DAMAGE);
            this.recentDamageTicks = 20 * 5;
            if (source.getEntity() instanceof Player player) {
                this.cachedTarget = player;
                this.entityData.set(MIMIC_TARGET_ID, player.getId());
            }
            this.level().playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_HIT.get(), SoundSource.HOSTILE, 0.72F, 0.94F + this.random.nextFloat() * 0.12F);
            // After a hit there is a 30% chance to warp near its own position, but only if the
            // vanish cooldown has run out.
            if (this.vanishCooldown <= 0 && this.random.nextFloat() < 0.30F) {
                this.teleportThroughWarp((ServerLevel) this.level(), this.blockPosition());
            }
        }
        return hurt;
    }

    /**
     * Plays the death effects and tells the heart the guardian fell, but only if the heart still
     * carries the same wound id; super.die runs afterwards in every case.
     */
    @Override
    public void die(DamageSource damageSource) {
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.PORTAL, center.x(), center.y(), center.z(), 80, 0.35D, 1.2D, 0.35D, 0.18D);
            serverLevel.sendParticles(ParticleTypes.DRAGON_BREATH, center.x(), center.y(), center.z(), 36, 0.25D, 0.9D, 0.25D, 0.04D);
            serverLevel.sendParticles(ParticleTypes.END_ROD, center.x(), center.y() + 0.8D, center.z(), 18, 0.15D, 0.7D, 0.15D, 0.05D);
            serverLevel.playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_DEATH.get(), SoundSource.HOSTILE, 1.0F, 0.96F + this.random.nextFloat() * 0.08F);
            if (this.heartPos != null && serverLevel.getBlockEntity(this.heartPos) instanceof WarpHeartBlockEntity heart && heart.woundId().equals(this.woundId)) {
                heart.markGuardianDefeated(serverLevel, this.getUUID());
            }
        }
        super.die(damageSource);
    }

    /**
     * Has an empty body, so when the game calls this on death no loot-table items are produced.
     */
    protected void dropFromLootTable(DamageSource damageSource, boolean hitByPlayer) {
    }

    /**
     * The heart is valid only if the block entity is a warp heart, is active, and holds the wound
     * id this lurker was bound with.
     */
    private boolean isHeartValid(ServerLevel level) {
        return level.getBlockEntity(this.heartPos) instanceof WarpHeartBlockEntity heart && heart.isActive() && heart.woundId().equals(this.woundId);
    }

    private void discardWithSmoke() {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.9D, this.getZ(), 12, 0.2D, 0.35D, 0.2D, 0.02D);
        }
        this.discard();
    }

    /**
     * When hostile with a valid cached target, that target is returned without any rescan.
     * Otherwise a full rescan runs every 10 ticks. Between rescans a hostile lurker gets null,
     * while a neutral one still scans every tick.
     */
    @Nullable
    private LivingEntity findTarget() {
        if (this.isHostileGuardian() && this.isValidTarget(this.cachedTarget)) {
            return this.cachedTarget;
        }
        if (this.retargetCooldown > 0) {
            this.retargetCooldown--;
            return this.isHostileGuardian() ? null : this.nearestWatcher();
        }
        this.retargetCooldown = 10;
        LivingEntity target = this.nearestWatcher();
        // Only the hostile state remembers the result; the neutral state re-picks the nearest
        // player each time.
        if (this.isHostileGuardian()) {
            this.cachedTarget = target;
        }
        return target;
    }

    /**
     * Searches a box 18 blocks out horizontally and 11.7 blocks vertically, keeps players that
     * pass isValidTarget, and returns the closest one, or null if there are none.
     */
    @Nullable
    private LivingEntity nearestWatcher() {
        List<Player> players = this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(WATCH_RANGE, WATCH_RANGE * 0.65D, WATCH_RANGE), this::isValidTarget);
        return players.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /**
     * Accepts only living players who are not in creative or spectator mode, who stay within the
     * heart leash, and who are within 18 blocks of the lurker.
     */
    private boolean isValidTarget(@Nullable LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        if (!player.isAlive() || player.isCreative() || player.isSpectator()) {
            return false;
        }
        // The leash is 1.5 times homeRadius (2.25 on the squared values); for radius 16 the limit
        // is 576, which is 24 blocks from the heart.
        if (this.heartPos != null && player.blockPosition().distSqr(this.heartPos) > this.homeRadius * this.homeRadius * 2.25D) {
            return false;
        }
        return this.distanceToSqr(player) <= WATCH_RANGE * WATCH_RANGE;
    }

    /**
     * The mimic id and the swing flag are published only while hostile, revealing or mirroring;
     * otherwise they are written as 0 and false.
     */
    private void updateMimicState(@Nullable LivingEntity target) {
        boolean mimicVisible = this.isHostileGuardian() || this.mirrorReady || this.mirrorRevealTicks > 0;
        this.entityData.set(MIMIC_TARGET_ID, mimicVisible && target != null ? target.getId() : 0);
        boolean swinging = mimicVisible && target instanceof Player player && (player.swinging || player.getUseItemRemainingTicks() > 0);
        this.entityData.set(MIMIC_SWINGING, swinging);
    }

    /**
     * Eases visibility 8% per tick toward a goal clamped to 0.03..0.35. For example, moving from
     * 0.08 toward 0.35 gives 0.08 + 0.08 * 0.27 ≈ 0.102 on the first tick.
     */
    private void updateVisibility(@Nullable LivingEntity target) {
        float current = this.getVisibility();
        float desired;
        if (this.isHostileGuardian()) {
            // A hostile lurker with no target and no swing in progress drops to a dimmer 0.22.
            desired = target == null && this.getAttackTicks() <= 0 ? 0.22F : MAX_VISIBLE_ALPHA;
        } else if (target != null && this.hasLineOfSight(target)) {
            // A watched neutral lurker pulses between 0.22 and 0.46 over about 78 ticks; the clamp
            // flattens the top at 0.35.
            desired = 0.34F + Mth.sin(this.tickCount * 0.08F) * 0.12F;
        } else {
            desired = 0.08F;
        }
        this.entityData.set(VISIBILITY, Mth.lerp(0.08F, current, Mth.clamp(desired, 0.03F, MAX_VISIBLE_ALPHA)));
    }

    /**
     * Each id gets its own phase through id * 17, so several lurkers rarely breathe on the same
     * tick; on each interval tick the chance is 62%.
     */
    private void maybePlayBreath(ServerLevel level) {
        int interval = this.isHostileGuardian() ? 72 : 125;
        if (Math.floorMod(this.tickCount + this.getId() * 17, interval) == 0 && this.random.nextFloat() < 0.62F) {
            level.playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_BREATH.get(), SoundSource.HOSTILE, this.isHostileGuardian() ? 0.72F : 0.50F, 0.90F + this.random.nextFloat() * 0.16F);
        }
    }

    /**
     * Steers 28% per tick toward a horizontal speed of 0.16 aimed at the target, and stops
     * steering once within about 0.22 blocks horizontally.
     */
    private void chaseTarget(LivingEntity target) {
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
        if (horizontal.lengthSqr() < 0.05D) {
            return;
        }
        Vec3 desired = horizontal.normalize().scale(ATTACK_SPEED);
        this.setDeltaMovement(this.getDeltaMovement().lerp(desired, 0.28D));
        // The -90 offset maps the atan2 angle onto the yaw convention, where 0 faces +Z.
        this.setYRot((float) (Mth.atan2(desired.z, desired.x) * Mth.RAD_TO_DEG) - 90.0F);
        this.setYHeadRot(this.getYRot());
    }

    /**
     * Neutral behaviour, checked in order: a post-session wander lock, a one-time forced staging,
     * then loss of sight, then not being looked at, then an ongoing reveal, then the cooldown or a
     * new reveal, and finally mirroring.
     */
    private void handleNeutralPlayer(ServerLevel level, Player player) {
        if (this.mirrorBreakWanderTicks > 0) {
            this.entityData.set(VISIBILITY, Math.min(this.getVisibility(), 0.06F));
            this.wanderHome();
            return;
        }
        // The flag is set only when staging succeeds, so a failed search is retried on the next
        // tick.
        if (!this.attemptedInitialMirrorReveal && !this.mirrorReady && this.mirrorRevealTicks <= 0 && this.stagedMirrorTicks <= 0) {
            if (this.stageMirrorNearPlayer(level, player, true)) {
                this.attemptedInitialMirrorReveal = true;
                return;
            }
        }

        // Without line of sight any reveal is cancelled. A staged lurker holds still facing the
        // player at staged visibility; otherwise it may re-stage and then wanders.
        if (!this.hasLineOfSight(player)) {
            this.mirrorRevealTicks = 0;
            if (this.stagedMirrorTicks > 0) {
                this.facePlayer(player);
                this.setDeltaMovement(this.getDeltaMovement().scale(0.24D));
                this.entityData.set(VISIBILITY, MIRROR_STAGED_VISIBILITY);
                return;
            }
            if (!this.mirrorReady) {
                this.maybeStageMirrorNearPlayer(level, player);
            }
            this.wanderHome();
            return;
        }

        // Mirroring continues whether or not the player is looking; looking only matters for
        // starting or holding a reveal.
        boolean looking = this.isPlayerLookingAtMe(player);
        // When not looked at, a reveal in progress is cancelled, and because its cooldown was
        // already set, the next reveal has to wait.
        if (!looking) {
            this.mirrorRevealTicks = 0;
            if (!this.mirrorReady) {
                this.maybeStageMirrorNearPlayer(level, player);
            }
            this.facePlayer(player);
            if (this.mirrorReady) {
                this.mirrorWatchedPlayer(level, player);
                this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), MIRROR_REVEAL_VISIBILITY));
            } else {
                this.setDeltaMovement(this.getDeltaMovement().scale(0.46D));
                this.entityData.set(VISIBILITY, this.stagedMirrorTicks > 0 ? MIRROR_STAGED_VISIBILITY : Math.min(this.getVisibility(), 0.08F));
            }
            return;
        }

        // Holds the reveal only while the player keeps line of sight and keeps looking; any
        // earlier branch resets the counter to 0.
        if (this.mirrorRevealTicks > 0) {
            this.holdMirrorReveal(player);
            return;
        }

        if (!this.mirrorReady) {
            // A staged lurker bypasses the cooldown, so being looked at while staged always starts
            // a reveal.
            if (this.mirrorRevealCooldown > 0 && this.stagedMirrorTicks <= 0) {
                this.facePlayer(player);
                this.setDeltaMovement(this.getDeltaMovement().scale(0.54D));
                return;
            }
            this.beginMirrorReveal(level, player);
            return;
        }

        this.mirrorWatchedPlayer(level, player);
        this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), 0.34F));
    }

    /**
     * Consumes the stage, freezes in place for MIRROR_REVEAL_TICKS, and sets the reveal cooldown
     * to between 160 and 239 ticks.
     */
    private void beginMirrorReveal(ServerLevel level, Player player) {
        this.mirrorRevealTicks = MIRROR_REVEAL_TICKS;
        this.mirrorRevealCooldown = MIRROR_REVEAL_COOLDOWN_TICKS + this.random.nextInt(80);
        this.stagedMirrorTicks = 0;
        this.mirrorReady = false;
        this.entityData.set(MIMIC_TARGET_ID, player.getId());
        this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), MIRROR_REVEAL_VISIBILITY));
        this.facePlayer(player);
        this.setDeltaMovement(Vec3.ZERO);
        level.playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_MIRROR.get(), SoundSource.HOSTILE, 0.82F, 0.94F + this.random.nextFloat() * 0.12F);
    }

    /**
     * Counts the reveal down; on the last tick it captures the current offset and both positions
     * as the mirror anchor and starts a session of 200 to 1200 ticks.
     */
    private void holdMirrorReveal(Player player) {
        this.mirrorRevealTicks--;
        this.entityData.set(MIMIC_TARGET_ID, player.getId());
        this.entityData.set(VISIBILITY, Math.max(this.getVisibility(), MIRROR_REVEAL_VISIBILITY));
        this.facePlayer(player);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.18D));
        if (this.mirrorRevealTicks <= 0) {
            this.mirrorReady = true;
            this.mirrorOffset = this.position().subtract(player.position());
            this.lastMirrorPlayerPos = player.position();
            this.lastMirrorLurkerPos = this.position();
            this.mirrorStuckTicks = 0;
            this.mirrorSessionTicks = this.randomMirrorSessionTicks();
        }
    }

    /**
     * Compares the player's look direction with the eye-to-eye direction. The cone is about 38.7
     * degrees (dot 0.78) within 6 blocks and about 25.8 degrees (dot 0.90) beyond, and eyes that
     * coincide count as not looking.
     */
    private boolean isPlayerLookingAtMe(Player player) {
        Vec3 toLurker = this.getEyePosition().subtract(player.getEyePosition());
        double distanceSqr = toLurker.lengthSqr();
        if (distanceSqr < 0.0001D) {
            return false;
        }
        Vec3 look = player.getLookAngle().normalize();
        double dot = look.dot(toLurker.normalize());
        double threshold = distanceSqr < 36.0D ? 0.78D : 0.90D;
        return dot >= threshold;
    }

    /**
     * When no stage is active and the cooldown is clear, unforced staging happens with a 1-in-90
     * chance per tick.
     */
    private void maybeStageMirrorNearPlayer(ServerLevel level, Player player) {
        if (this.stagedMirrorTicks <= 0 && this.mirrorRevealCooldown <= 0 && this.random.nextInt(90) == 0) {
            this.stageMirrorNearPlayer(level, player, false);
        }
    }

    /**
     * Jumps straight to a spot behind the player with portal particles at both ends and re-anchors
     * the offset. Forced calls ignore the cooldown but never replace an active stage.
     */
    private boolean stageMirrorNearPlayer(ServerLevel level, Player player, boolean forced) {
        if (this.stagedMirrorTicks > 0 || (!forced && this.mirrorRevealCooldown > 0)) {
            return false;
        }

        BlockPos stage = this.findMirrorStageTarget(level, player);
        if (stage == null) {
            return false;
        }

        level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 0.9D, this.getZ(), 8, 0.15D, 0.35D, 0.15D, 0.04D);
        this.moveTo(stage.getX() + 0.5D, stage.getY(), stage.getZ() + 0.5D, this.getYRot(), this.getXRot());
        this.facePlayer(player);
        this.setDeltaMovement(Vec3.ZERO);
        this.stagedMirrorTicks = MIRROR_STAGE_TICKS;
        this.mirrorReady = false;
        this.mirrorRevealTicks = 0;
        // lastMirrorPlayerPos is cleared so the first mirror tick re-takes the player anchor
        // instead of reading a huge step.
        this.mirrorOffset = this.position().subtract(player.position());
        this.lastMirrorPlayerPos = null;
        this.lastMirrorLurkerPos = this.position();
        this.mirrorStuckTicks = 0;
        this.entityData.set(VISIBILITY, MIRROR_STAGED_VISIBILITY);
        level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 0.9D, this.getZ(), 10, 0.15D, 0.35D, 0.15D, 0.04D);
        return true;
    }

    /**
     * Looks for a standing spot 3 to 7 blocks behind the player's horizontal facing and up to 2
     * blocks to either side, trying 5 heights from 2 below to 2 above the player's feet for each
     * of 10 random picks.
     */
    @Nullable
    private BlockPos findMirrorStageTarget(ServerLevel level, Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        // When the player looks straight up or down the flattened look is near zero, so the yaw
        // supplies the facing instead.
        if (forward.lengthSqr() < 0.0001D) {
            forward = Vec3.directionFromRotation(0.0F, player.getYRot());
            forward = new Vec3(forward.x, 0.0D, forward.z);
        }
        forward = forward.normalize();
        // A horizontal perpendicular to forward; because the side offset is symmetric around zero,
        // which side it points to does not matter.
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);

        for (int attempt = 0; attempt < 10; attempt++) {
            double behind = 3.0D + this.random.nextDouble() * 4.0D;
            double side = (this.random.nextDouble() - 0.5D) * 4.0D;
            Vec3 offset = forward.scale(-behind).add(right.scale(side));
            BlockPos base = BlockPos.containing(player.getX() + offset.x, player.getY(), player.getZ() + offset.z);
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos candidate = base.offset(0, dy, 0);
                // Staging spots must lie within homeRadius of the heart itself, which is tighter
                // than the 1.5-times leash used for targeting.
                if (this.heartPos != null && candidate.distSqr(this.heartPos) > this.homeRadius * this.homeRadius) {
                    continue;
                }
                // A usable spot has a non-air block underneath and two air blocks for the
                // 1.95-block-tall body.
                if (!level.getBlockState(candidate.below()).isAir() && level.getBlockState(candidate).isAir() && level.getBlockState(candidate.above()).isAir()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Turns body and head toward the player horizontally, and leaves the yaw unchanged when
     * standing at nearly the same x and z.
     */
    private void facePlayer(Player player) {
        Vec3 toPlayer = player.position().subtract(this.position());
        Vec3 face = new Vec3(toPlayer.x, 0.0D, toPlayer.z);
        if (face.lengthSqr() <= 0.0001D) {
            return;
        }
        face = face.normalize();
        this.setYRot((float) (Mth.atan2(face.z, face.x) * Mth.RAD_TO_DEG) - 90.0F);
        this.setYHeadRot(this.getYRot());
    }

    /**
     * Each tick moves by 1.15 times the player's horizontal step, plus 18% of the gap back to the
     * anchored offset, plus small noise. For example, with the player walking 0.1 blocks east per
     * tick and the lurker on its anchor, the desired motion is about 0.115 east.
     */
    private void mirrorWatchedPlayer(ServerLevel level, Player player) {
        Vec3 playerPos = player.position();
        // On the first mirrored tick the previous position equals the current one, so the player's
        // step is zero.
        if (this.lastMirrorPlayerPos == null) {
            this.lastMirrorPlayerPos = playerPos;
            if (this.mirrorOffset.equals(Vec3.ZERO)) {
                this.mirrorOffset = this.position().subtract(playerPos);
            }
        }

        Vec3 toPlayer = player.position().subtract(this.position());
        Vec3 face = new Vec3(toPlayer.x, 0.0D, toPlayer.z);
        if (face.lengthSqr() > 0.0001D) {
            face = face.normalize();
            this.setYRot((float) (Mth.atan2(face.z, face.x) * Mth.RAD_TO_DEG) - 90.0F);
            this.setYHeadRot(this.getYRot());
        } else {
            face = Vec3.directionFromRotation(0.0F, this.getYRot());
        }

        Vec3 playerStep = playerPos.subtract(this.lastMirrorPlayerPos);
        this.lastMirrorPlayerPos = playerPos;

        Vec3 playerHorizontal = new Vec3(playerStep.x, 0.0D, playerStep.z);
        // The session timer counts only positive values; when it reaches 0, mirroring ends and the
        // lurker goes off to wander.
        if (this.mirrorSessionTicks > 0 && --this.mirrorSessionTicks <= 0) {
            this.breakMirrorToWander();
            return;
        }

        // Follow the player's steps while pulling back toward the offset kept at reveal time.
        Vec3 targetPos = playerPos.add(this.mirrorOffset.x, 0.0D, this.mirrorOffset.z);
        Vec3 correction = targetPos.subtract(this.position());
        Vec3 correctionHorizontal = new Vec3(correction.x, 0.0D, correction.z);
        Vec3 desired = playerHorizontal.scale(MIMIC_MOVE_SCALE)
                .add(correctionHorizontal.scale(0.18D))
                .add(this.mirrorNoise(playerHorizontal));

        // The stuck check runs before the early return below, so it is updated even on ticks with
        // almost no desired motion.
        this.updateMirrorStuckEscape(level, player, playerHorizontal);
        // Desired motion under about 0.0045 blocks per tick just damps the current velocity.
        if (desired.lengthSqr() < 0.00002D) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.58D));
            return;
        }

        // Caps the desired speed at 0.22 (0.0484 is 0.22 squared) before blending 72% of the way
        // toward it.
        if (desired.lengthSqr() > 0.0484D) {
            desired = desired.normalize().scale(0.22D);
        }
        this.setDeltaMovement(this.getDeltaMovement().lerp(desired, 0.72D));
    }

    /**
     * Produces a per-entity wobble from two sine terms per axis, up to about 0.021 per axis,
     * phased by entity id.
     */
    private Vec3 mirrorNoise(Vec3 playerHorizontal) {
        // The scale grows from 0.35 for a still player to 1.0 once the player moves at least 1/18
        // ≈ 0.056 blocks per tick.
        double speed = Math.min(1.0D, playerHorizontal.length() * 18.0D);
        double time = this.tickCount;
        double seed = this.getId() * 0.37D;
        double x = Math.sin(time * 0.071D + seed) * 0.012D + Math.sin(time * 0.019D + seed * 2.1D) * 0.009D;
        double z = Math.cos(time * 0.064D + seed * 1.7D) * 0.012D + Math.sin(time * 0.023D + seed * 0.6D) * 0.009D;
        return new Vec3(x, 0.0D, z).scale(0.35D + speed * 0.65D);
    }

    /**
     * nextInt(1001) gives 0..1000, so the result covers 200..1200 inclusive.
     */
    private int randomMirrorSessionTicks() {
        return MIN_MIRROR_SESSION_TICKS + this.random.nextInt(MAX_MIRROR_SESSION_TICKS - MIN_MIRROR_SESSION_TICKS + 1);
    }

    /**
     * Ends mirroring, hides at 0.025 visibility, wanders for 100 to 239 ticks toward a fresh home
     * target, and blocks reveals for 160 to 559 ticks.
     */
    private void breakMirrorToWander() {
        this.mirrorReady = false;
        this.mirrorRevealTicks = 0;
        this.stagedMirrorTicks = 0;
        this.lastMirrorPlayerPos = null;
        this.mirrorStuckTicks = 0;
        this.mirrorRevealCooldown = MIRROR_REVEAL_COOLDOWN_TICKS + this.random.nextInt(400);
        this.mirrorBreakWanderTicks = 100 + this.random.nextInt(140);
        this.entityData.set(MIMIC_TARGET_ID, 0);
        this.entityData.set(MIMIC_SWINGING, false);
        this.entityData.set(VISIBILITY, 0.025F);
        this.wanderCooldown = 0;
        this.wanderTarget = this.randomHomeTarget();
    }

    /**
     * Treats the lurker as stuck when the player moved more than 0.02 blocks horizontally while
     * the lurker moved less than about 0.0055. It warps near the player after the count passes 24,
     * or at once when more than 12 blocks from the mirror spot.
     */
    private void updateMirrorStuckEscape(ServerLevel level, Player player, Vec3 playerHorizontal) {
        if (this.lastMirrorLurkerPos.equals(Vec3.ZERO)) {
            this.lastMirrorLurkerPos = this.position();
            return;
        }

        double lurkerMovedSqr = this.position().distanceToSqr(this.lastMirrorLurkerPos);
        this.lastMirrorLurkerPos = this.position();
        if (playerHorizontal.lengthSqr() > 0.0004D && lurkerMovedSqr < 0.00003D) {
            this.mirrorStuckTicks++;
        } else {
            this.mirrorStuckTicks = Math.max(0, this.mirrorStuckTicks - 2);
        }

        // Unlike the movement target, this spot includes the vertical part of the offset.
        boolean farFromMirrorSpot = this.position().distanceToSqr(player.position().add(this.mirrorOffset)) > 12.0D * 12.0D;
        // The mirror state is reset even if the teleport finds no destination and leaves the
        // lurker where it is.
        if (this.mirrorStuckTicks > 24 || farFromMirrorSpot) {
            this.mirrorReady = false;
            this.mirrorRevealTicks = 0;
            this.stagedMirrorTicks = 0;
            this.attemptedInitialMirrorReveal = false;
            this.mirrorStuckTicks = 0;
            this.mirrorSessionTicks = 0;
            this.teleportThroughWarp(level, player.blockPosition());
        }
    }

    /**
     * Spawns a single smoke puff on roughly 1 tick in 5, and only while visibility is at least
     * 0.09.
     */
    private void maybeSpawnVisibleSmoke(ServerLevel level) {
        if (this.getVisibility() < 0.09F || this.random.nextInt(5) != 0) {
            return;
        }

        double width = this.getBbWidth() * 0.45D;
        double x = this.getX() + (this.random.nextDouble() - 0.5D) * width;
        double y = this.getY() + 0.15D + this.random.nextDouble() * (this.getBbHeight() * 0.9D);
        double z = this.getZ() + (this.random.nextDouble() - 0.5D) * width;
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0.035D, 0.06D, 0.035D, 0.006D);
    }

    /**
     * Drops all mirror state, hides at 0.025 visibility and keeps at least 40 ticks of reveal
     * cooldown. It then warps toward the heart if the vanish cooldown allows; otherwise it drifts
     * away from the player toward a speed of 0.132.
     */
    private void vanishFromClosePlayer(ServerLevel level, Player player) {
        this.mirrorReady = false;
        this.mirrorRevealTicks = 0;
        this.stagedMirrorTicks = 0;
        this.attemptedInitialMirrorReveal = false;
        this.lastMirrorPlayerPos = null;
        this.mirrorStuckTicks = 0;
        this.mirrorSessionTicks = 0;
        this.mirrorRevealCooldown = Math.max(this.mirrorRevealCooldown, 40);
        this.entityData.set(MIMIC_TARGET_ID, 0);
        this.entityData.set(MIMIC_SWINGING, false);
        this.entityData.set(VISIBILITY, 0.025F);
        this.wanderCooldown = 20 + this.random.nextInt(35);
        this.wanderTarget = this.randomHomeTarget();

        if (this.vanishCooldown <= 0) {
            this.teleportThroughWarp(level, this.heartPos == null ? player.blockPosition() : this.heartPos);
            return;
        }

        Vec3 away = this.position().subtract(player.position());
        Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
        if (horizontal.lengthSqr() > 0.0001D) {
            this.setDeltaMovement(this.getDeltaMovement().lerp(horizontal.normalize().scale(0.132D), 0.55D));
        }
    }

    /**
     * Picks a new target when the timer runs out (it is post-decremented each call), when no
     * target is set, or within about 1.41 blocks of it. It then steers 16% per tick toward a speed
     * of 0.055 and stops steering within about 0.32 blocks horizontally.
     */
    private void wanderHome() {
        if (this.wanderCooldown-- <= 0 || this.wanderTarget.equals(Vec3.ZERO) || this.position().distanceToSqr(this.wanderTarget) < 2.0D) {
            this.wanderCooldown = 60 + this.random.nextInt(100);
            this.wanderTarget = this.randomHomeTarget();
        }

        Vec3 toTarget = this.wanderTarget.subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
        if (horizontal.lengthSqr() < 0.1D) {
            return;
        }

        Vec3 desired = horizontal.normalize().scale(WALK_SPEED);
        this.setDeltaMovement(this.getDeltaMovement().lerp(desired, 0.16D));
        this.setYRot((float) (Mth.atan2(desired.z, desired.x) * Mth.RAD_TO_DEG) - 90.0F);
        this.setYHeadRot(this.getYRot());
    }

    /**
     * Picks a random column up to half homeRadius from the heart, with a minimum of 4 (radius 30
     * gives 15, radius 8 gives 4), and returns the centre of the block just above that column's
     * top.
     */
    private Vec3 randomHomeTarget() {
        if (this.heartPos == null) {
            // Without a heart the current position is returned, which makes wanderHome reach its
            // target at once.
            return this.position();
        }
        int radius = Math.max(4, this.homeRadius / 2);
        BlockPos candidate = this.heartPos.offset(this.random.nextInt(-radius, radius + 1), 0, this.random.nextInt(-radius, radius + 1));
        BlockPos surface = this.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
        return Vec3.atBottomCenterOf(surface.above());
    }

    /**
     * Requires the target within 2.5 blocks and an eye-to-eye ray that hits no block, or hits one
     * no nearer than the target's eye less 0.15 on the squared distance.
     */
    private boolean canStrike(LivingEntity target) {
        if (this.distanceToSqr(target) > ATTACK_RANGE * ATTACK_RANGE) {
            return false;
        }
        Vec3 start = this.getEyePosition();
        Vec3 end = target.getEyePosition();
        HitResult hit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(start) >= end.distanceToSqr(start) - 0.15D;
    }

    /**
     * Starts the 16-tick swing at full visibility; the 28 to 43 tick cooldown runs down at the
     * same time as the swing.
     */
    private void beginAttack(ServerLevel level, LivingEntity target) {
        this.entityData.set(ATTACK_TICKS, ATTACK_LENGTH_TICKS);
        this.entityData.set(VISIBILITY, MAX_VISIBLE_ALPHA);
        this.dealtAttackDamage = false;
        this.attackCooldown = ATTACK_COOLDOWN_TICKS + this.random.nextInt(16);
        level.playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_BREATH.get(), SoundSource.HOSTILE, 0.74F, 0.78F);
    }

    /**
     * Fires once per swing on the damage tick, and re-runs the target lookup and the reach check,
     * so a target that has stepped out of range takes no hit.
     */
    private void maybeDamageTarget(int attackTicks) {
        if (this.dealtAttackDamage || attackTicks != ATTACK_LENGTH_TICKS - ATTACK_DAMAGE_TICK) {
            return;
        }
        this.dealtAttackDamage = true;
        LivingEntity target = this.findTarget();
        if (target == null || !this.canStrike(target)) {
            return;
        }

        // Damage is 5 plus 0.28 times recentDamage, capped at 5 extra; for example, recentDamage
        // 10 gives 5 + 2.8 = 7.8.
        float rageBonus = Mth.clamp(this.recentDamage * 0.28F, 0.0F, 5.0F);
        target.hurt(this.damageSources().mobAttack(this), 5.0F + rageBonus);
        // Pushes the target 0.55 away from the lurker plus 0.12 upward.
        Vec3 knock = target.position().subtract(this.position()).normalize().scale(0.55D).add(0.0D, 0.12D, 0.0D);
        target.push(knock.x, knock.y, knock.z);
        this.level().playSound(null, this.blockPosition(), VerseSounds.WARP_LURKER_HIT.get(), SoundSource.HOSTILE, 0.55F, 0.82F + this.random.nextFloat() * 0.10F);
    }

    /**
     * Jumps near the given position, clears every mirror and staging state and sets a vanish
     * cooldown of 60 to 119 ticks; if no destination is found nothing changes.
     */
    private void teleportThroughWarp(ServerLevel level, BlockPos near) {
        BlockPos target = this.findWarpTeleportTarget(level, near);
        if (target == null) {
            return;
        }
        level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 0.9D, this.getZ(), 20, 0.2D, 0.45D, 0.2D, 0.08D);
        this.moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, this.getYRot(), this.getXRot());
        level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 0.9D, this.getZ(), 22, 0.2D, 0.45D, 0.2D, 0.08D);
        level.playSound(null, target, VerseSounds.WARP_LURKER_BREATH.get(), SoundSource.HOSTILE, 0.56F, 0.62F);
        this.vanishCooldown = VANISH_COOLDOWN_TICKS + this.random.nextInt(60);
        this.mirrorReady = false;
        this.mirrorRevealTicks = 0;
        this.stagedMirrorTicks = 0;
        this.attemptedInitialMirrorReveal = false;
        this.lastMirrorPlayerPos = null;
        this.mirrorStuckTicks = 0;
        this.mirrorSessionTicks = 0;
        this.entityData.set(VISIBILITY, 0.08F);
    }

    /**
     * Tries 24 random spots up to 8 blocks away horizontally and 2 below to 3 above. A spot
     * qualifies when warp blocks or the heart's 3-block surroundings are underneath and two blocks
     * of air are free; otherwise it falls back to the block above the heart, or null when unbound.
     */
    @Nullable
    private BlockPos findWarpTeleportTarget(ServerLevel level, BlockPos near) {
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos candidate = near.offset(this.random.nextInt(-8, 9), this.random.nextInt(-2, 4), this.random.nextInt(-8, 9));
            if (level.getBlockState(candidate.below()).is(VerseBlocks.WARP.get()) || candidate.below().closerThan(this.heartPos, 3.0D)) {
                if (level.getBlockState(candidate).isAir() && level.getBlockState(candidate.above()).isAir()) {
                    return candidate;
                }
            }
        }
        return this.heartPos == null ? null : this.heartPos.above();
    }

    /**
     * Defaults: faint at 0.08, neutral, mimicking nothing, not swinging and no attack in progress.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VISIBILITY, 0.08F);
        builder.define(HOSTILE, false);
        builder.define(MIMIC_TARGET_ID, 0);
        builder.define(MIMIC_SWINGING, false);
        builder.define(ATTACK_TICKS, 0);
    }

    /**
     * Restores the binding, the radius (clamped again), hostility, recentDamage and the stage and
     * reveal timers; all other timers and mirror state start from their defaults.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The heart binding is restored only when HeartX is present, so data without it leaves the
        // lurker unbound and it is discarded on its first server tick.
        this.heartPos = tag.contains("HeartX") ? new BlockPos(tag.getInt("HeartX"), tag.getInt("HeartY"), tag.getInt("HeartZ")) : null;
        this.woundId = tag.hasUUID("WoundId") ? tag.getUUID("WoundId") : null;
        this.homeRadius = tag.contains("HomeRadius") ? Mth.clamp(tag.getInt("HomeRadius"), 8, 48) : WarpHeartBlockEntity.DEFAULT_HOME_RADIUS;
        this.entityData.set(HOSTILE, tag.getBoolean("Hostile"));
        this.recentDamage = tag.getFloat("RecentDamage");
        this.mirrorRevealCooldown = tag.getInt("MirrorRevealCooldown");
        this.stagedMirrorTicks = tag.getInt("StagedMirrorTicks");
    }

    /**
     * Writes the same keys that readAdditionalSaveData reads; the heart and wound id are omitted
     * while they are unset.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.heartPos != null) {
            tag.putInt("HeartX", this.heartPos.getX());
            tag.putInt("HeartY", this.heartPos.getY());
            tag.putInt("HeartZ", this.heartPos.getZ());
        }
        if (this.woundId != null) {
            tag.putUUID("WoundId", this.woundId);
        }
        tag.putInt("HomeRadius", this.homeRadius);
        tag.putBoolean("Hostile", this.isHostileGuardian());
        tag.putFloat("RecentDamage", this.recentDamage);
        tag.putInt("MirrorRevealCooldown", this.mirrorRevealCooldown);
        tag.putInt("StagedMirrorTicks", this.stagedMirrorTicks);
    }
}
