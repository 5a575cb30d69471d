/*
 * Runs a large hostile spider that cycles through three synced states: a fixed still countdown, a
 * dormant wait until a player comes close, and an awake hunt. All state logic runs in the
 * server-side part of tick, and clients only read the synced state, target, wake and attack
 * counters to animate. While awake, the spider keeps one target and chases it with its own terrain
 * mover, which places the body on sampled foot positions or climbs walls instead of relying on
 * vanilla collision. With no target for long enough, it walks to a supported spot, turns itself
 * into a grove through WhisperGroveHelper and removes itself. Attacks are timed windows that deal
 * damage once, partway through.
 */
package com.welritor.verseworks.entity;

import com.welritor.verseworks.block.WhisperGroveHelper;
import com.welritor.verseworks.sound.VerseSounds;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WhisperSpiderEntity extends Monster {
    public static final float HITBOX_WIDTH = 9.0F;
    public static final float HITBOX_HEIGHT = 6.5F;

    /**
     * State codes stored in STATE; the order matters because readAdditionalSaveData clamps loaded
     * values into the range STATE_STILL..STATE_AWAKE.
     */
    public static final int STATE_STILL = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_AWAKE = 2;

    /**
     * Synced so clients can tell dormant from awake; defineSynchedData starts it at STATE_STILL.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(
            WhisperSpiderEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * Network entity id of the current target, or 0 when there is none; rewritten every awake
     * server tick.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(
            WhisperSpiderEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * Incremented once per awake server tick whether or not a target exists; wakeProgress and
     * getWakeGraceTicks derive client-side timing from it.
     */
    private static final EntityDataAccessor<Integer> AWAKE_TICKS = SynchedEntityData.defineId(
            WhisperSpiderEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * Counts down from ATTACK_LENGTH_TICKS to 0 while a strike plays; any nonzero value means an
     * attack is in progress.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(
            WhisperSpiderEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * Holds Direction.get3DDataValue of the wall face being climbed, or -1 when walking or
     * falling; getClimbFace maps -1 to null.
     */
    private static final EntityDataAccessor<Integer> CLIMB_FACE = SynchedEntityData.defineId(
            WhisperSpiderEntity.class,
            EntityDataSerializers.INT
    );

    /**
     * Number of server ticks spent in STATE_STILL before the spider becomes wakeable.
     */
    private static final int STILL_TICKS = 200;
    /**
     * Horizontal inflation of the hitbox used to find a waking player; the vertical inflation is
     * fixed at 3 blocks by nearestPlayer.
     */
    private static final int WAKE_RANGE = 5;
    private static final double HUNT_RANGE = 28.0D;
    private static final double ATTACK_RANGE = 3.25D;
    private static final double WALK_SPEED = 0.32D;
    private static final float ATTACK_DAMAGE = 8.0F;
    private static final int ATTACK_LENGTH_TICKS = 22;
    /**
     * Damage lands when ATTACK_TICKS reads 22 - 9 = 13 at the start of a tick, nine countdown
     * ticks into the strike.
     */
    private static final int ATTACK_DAMAGE_TICK = 9;
    /**
     * beginAttack adds 0..11 random ticks on top, so the gap between strikes is 34 to 45 ticks.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 34;
    private static final int WAKE_GRACE_TICKS = 40;
    /**
     * Consecutive target-less awake ticks the spider stands still before it starts looking for a
     * hiding spot.
     */
    private static final int OBSERVE_TICKS = 400;
    /**
     * Distance in blocks from the centre block to each of the four cardinal feet checked by
     * isValidWaitingFootprint.
     */
    private static final int HIDE_FOOT_OFFSET = 2;
    private static final double BODY_TERRAIN_SAMPLE_RADIUS = 2.4D;
    private static final double FORWARD_TERRAIN_SAMPLE_RADIUS = 2.6D;
    private static final double FOOTPRINT_SIDE_RADIUS = 2.35D;
    private static final double FOOTPRINT_FRONT_RADIUS = 2.65D;
    private static final double WALL_CLIMB_PROBE_DISTANCE = 1.65D;
    private static final double WALL_CLIMB_SPEED = 0.34D;
    private static final double SPIDER_SEPARATION_RADIUS = 4.0D;
    /**
     * 20 * 120 = 2400 game ticks between jumpscare variants for the same player.
     */
    private static final long JUMPSCARE_COOLDOWN_TICKS = 20L * 120L;
    /**
     * Static, so one map is shared by every spider instance; each entry holds the game time of
     * that player's last jumpscare sound.
     */
    private static final Map<UUID, Long> LAST_JUMPSCARE_BY_PLAYER = new HashMap<>();

    /**
     * Still-state countdown, saved under StillTicks; activateFromGrove sets it to 0.
     */
    private int stillTicks = STILL_TICKS;
    /**
     * Ticks left before findTarget may scan for a new player again when the cached target is no
     * longer valid.
     */
    private int retargetCooldown;
    private int attackCooldown;
    /**
     * Server-only countdown during which an awake spider with a target stands and faces forward
     * instead of chasing; it is not synced.
     */
    private int wakeGraceTicks;
    /**
     * Counts awake ticks without a target and is reset to 0 as soon as any target is found.
     */
    private int observeTicks;
    private int hideSearchCooldown;
    /**
     * Stops maybeDamageTarget from hurting twice in one strike; cleared whenever no attack is
     * running.
     */
    private boolean dealtAttackDamage;
    /**
     * Makes snapDormantPose run once per dormant period; every wake path clears it so the next
     * dormancy snaps again.
     */
    private boolean snappedDormantPose;
    /**
     * Vec3.ZERO stands for no chosen hiding spot; observeAndRehide picks a new one when it sees
     * this value.
     */
    private Vec3 hideTarget = Vec3.ZERO;
    @Nullable
    private UUID debugForcedTarget;
    @Nullable
    private LivingEntity cachedTarget;

    public WhisperSpiderEntity(EntityType<? extends WhisperSpiderEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 12;
        // Together with removeWhenFarAway returning false, this keeps the spider from despawning
        // when players are far away.
        this.setPersistenceRequired();
    }

    /**
     * FOLLOW_RANGE mirrors HUNT_RANGE; chase sets positions directly from WALK_SPEED, so the
     * MOVEMENT_SPEED value only matters for vanilla travel.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0D)
                .add(Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, HUNT_RANGE)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D);
    }

    @Override
    public void tick() {
        // Must run before super.tick so the noPhysics flag for this tick's vanilla movement
        // already matches the terrain under the body.
        refreshTerrainPhysicsMode();
        super.tick();
        // Clients stop after vanilla ticking; everything below runs on the server and reaches
        // clients only through the synced fields.
        if (this.level().isClientSide()) {
            return;
        }

        // Runs before the state checks, so dormant spiders drip too.
        this.maybeDripWater((ServerLevel) this.level());
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // The value read here is from before the decrement, so maybeDamageTarget and the attack
        // condition below both see the count the tick started with.
        int attackTicks = this.getAttackTicks();
        if (attackTicks > 0) {
            this.entityData.set(ATTACK_TICKS, attackTicks - 1);
            this.maybeDamageTarget(attackTicks);
        } else {
            this.dealtAttackDamage = false;
        }

        // Still state: pose is snapped once, movement is frozen, and the countdown runs; the early
        // return skips all targeting.
        if (this.getState() == STATE_STILL) {
            this.snapDormantPose();
            this.stillTicks--;
            this.holdAsStructure();
            if (this.stillTicks <= 0) {
                this.entityData.set(STATE, STATE_WAITING);
            }
            return;
        }

        // Waiting state: it stays frozen until the nearest valid player is inside the WAKE_RANGE
        // box, and then wakes that same tick.
        if (this.getState() == STATE_WAITING) {
            this.snapDormantPose();
            this.holdAsStructure();
            Player nearbyPlayer = this.nearestPlayer(WAKE_RANGE);
            if (nearbyPlayer != null) {
                this.awaken((ServerLevel) this.level(), nearbyPlayer);
            }
            return;
        }

        // Awake path: the target id and wake counter are synced every tick, even when no target is
        // found.
        LivingEntity target = this.findTarget();
        this.entityData.set(TARGET_ID, target == null ? 0 : target.getId());
        this.entityData.set(AWAKE_TICKS, this.getAwakeTicks() + 1);
        if (target == null) {
            this.observeAndRehide((ServerLevel) this.level());
            return;
        }

        // Seeing any target cancels progress toward rehiding, so the 400-tick observation starts
        // over next time.
        this.observeTicks = 0;
        this.hideTarget = Vec3.ZERO;
        // Grace period: horizontal velocity is damped to a quarter, vertical motion is cleared,
        // and body and head stay on the current yaw; there is no chase or attack yet.
        if (this.wakeGraceTicks > 0) {
            this.wakeGraceTicks--;
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.25D, 0.0D, 0.25D));
            this.setYHeadRot(this.getYRot());
            this.yBodyRot = this.getYRot();
            return;
        }

        this.chase(target);

        // Because attackTicks is the count before this tick's decrement, a new strike can only
        // start on a tick that began at 0, never on the tick a strike finishes.
        if (this.attackCooldown <= 0 && attackTicks <= 0 && this.canStrike(target)) {
            this.beginAttack((ServerLevel) this.level(), target);
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Dormant spiders ignore steering input; moving by zero keeps the vanilla move path
        // without displacing them.
        if (this.getState() != STATE_AWAKE) {
            this.move(MoverType.SELF, Vec3.ZERO);
            return;
        }
        super.travel(travelVector);
    }

    @Override
    public boolean canBeCollidedWith() {
        // Awake or not, the spider stays a solid collision body for other entities until it is
        // removed.
        return !this.isRemoved();
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        // Only an awake spider can be shoved; dormant ones stay fixed like terrain.
        return this.getState() == STATE_AWAKE;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public float maxUpStep() {
        // Awake spiders step up to 2.25 blocks in vanilla movement; dormant ones cannot step at
        // all.
        return this.getState() == STATE_AWAKE ? 2.25F : 0.0F;
    }

    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
        // Awake spiders skip the slowdown from blocks such as cobwebs; dormant ones keep vanilla
        // behaviour.
        if (this.getState() != STATE_AWAKE) {
            super.makeStuckInBlock(state, motionMultiplier);
        }
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (this.getState() == STATE_AWAKE) {
            super.checkFallDamage(y, onGround, state, pos);
        }
    }

    @Override
    protected void dropFromLootTable(DamageSource damageSource, boolean hitByPlayer) {
        // Fixed drops instead of a loot table: nextInt(3) gives 0..2, so 1 to 3 vines and
        // gunpowder, and nextInt(4) gives 1 to 4 string.
        this.spawnAtLocation(new ItemStack(Items.VINE, 1 + this.random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(Items.GUNPOWDER, 1 + this.random.nextInt(3)));
        this.spawnAtLocation(new ItemStack(Items.STRING, 1 + this.random.nextInt(4)));
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!this.level().isClientSide()) {
            // Played on the server only, so each death sounds once; pitch varies between 0.96 and
            // 1.04.
            this.level().playSound(
                null,
                this.blockPosition(),
                VerseSounds.WHISPER_SPIDER_DEATH.get(),
                SoundSource.HOSTILE,
                1f,
                0.96f + this.random.nextFloat() * 0.08f
            );
        }
        super.die(damageSource);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only hits the spider survives play the hurt sound, so a killing blow is heard through
        // die alone; pitch ranges from 0.92 to 1.08.
        if (hurt && !this.level().isClientSide() && this.isAlive()) {
            this.level().playSound(
                null,
                this.blockPosition(),
                VerseSounds.WHISPER_SPIDER_HURT.get(),
                SoundSource.HOSTILE,
                0.82f,
                0.92f + this.random.nextFloat() * 0.16f
            );
        }
        return hurt;
    }

    public int getState() {
        return this.entityData.get(STATE);
    }

    public boolean isAwake() {
        return this.getState() == STATE_AWAKE;
    }

    public int getTargetId() {
        return this.entityData.get(TARGET_ID);
    }

    public int getAwakeTicks() {
        return this.entityData.get(AWAKE_TICKS);
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    @Nullable
    public Direction getClimbFace() {
        int value = this.entityData.get(CLIMB_FACE);
        return value < 0 ? null : Direction.from3DDataValue(value);
    }

    /**
     * The grace field is not synced, so on a client the second term carries the value. For
     * example, AWAKE_TICKS 15 gives 40 - 15 = 25; from 40 awake ticks on it is 0.
     */
    public int getWakeGraceTicks() {
        return Math.max(this.wakeGraceTicks, Math.max(0, WAKE_GRACE_TICKS - this.getAwakeTicks()));
    }

    /**
     * Eases from 0 up to 1 by a sine over the first 9 ticks, then falls quadratically to 0 over
     * the last 13, which together fill 22. For example, ticks 13 and partial 0 give elapsed 9,
     * windup 1 and recover 0, so the result is 1.0; ticks 1 and partial 1 give elapsed 22 and
     * recover 1, so the result is 0.
     */
    public float attackProgress(float partialTick) {
        int ticks = this.getAttackTicks();
        if (ticks <= 0) {
            return 0.0F;
        }
        float elapsed = ATTACK_LENGTH_TICKS - (ticks - partialTick);
        float windup = Mth.clamp(elapsed / ATTACK_DAMAGE_TICK, 0.0F, 1.0F);
        float recover = Mth.clamp((elapsed - ATTACK_DAMAGE_TICK) / 13.0F, 0.0F, 1.0F);
        return Mth.sin(windup * Mth.HALF_PI) * (1.0F - recover * recover);
    }

    public float wakeProgress(float partialTick) {
        if (!this.isAwake()) {
            return 0.0F;
        }
        // Rises linearly over the first 32 awake ticks and then holds at 1; for example, 16 ticks
        // gives 0.5.
        return Mth.clamp((this.getAwakeTicks() + partialTick) / 32.0F, 0.0F, 1.0F);
    }

    /**
     * Wakes the spider without playing the reveal sound and resets every timer to a fresh wake
     * with full grace. A null player leaves no cached target, so findTarget scans for one instead.
     */
    public void activateFromGrove(@Nullable Player player) {
        this.entityData.set(STATE, STATE_AWAKE);
        this.entityData.set(TARGET_ID, player == null ? 0 : player.getId());
        this.entityData.set(AWAKE_TICKS, 0);
        this.entityData.set(ATTACK_TICKS, 0);
        this.cachedTarget = player;
        this.stillTicks = 0;
        this.snappedDormantPose = false;
        this.wakeGraceTicks = WAKE_GRACE_TICKS;
        this.observeTicks = 0;
        this.hideTarget = Vec3.ZERO;
        this.noPhysics = true;
    }

    public void debugForceTarget(Player player) {
        this.debugForcedTarget = player.getUUID();
        this.cachedTarget = player;
        this.entityData.set(STATE, STATE_AWAKE);
        this.entityData.set(TARGET_ID, player.getId());
        // Raising AWAKE_TICKS to at least 40 makes the client-side grace 0 and the wake animation
        // complete, matching the zeroed server grace so the chase starts at once.
        this.entityData.set(AWAKE_TICKS, Math.max(this.getAwakeTicks(), WAKE_GRACE_TICKS));
        this.wakeGraceTicks = 0;
        this.observeTicks = 0;
        this.hideTarget = Vec3.ZERO;
        this.snappedDormantPose = false;
        this.noPhysics = true;
    }

    /**
     * A player gets the jumpscare variant at most once per 2400 ticks of this level's game time,
     * and all spiders share that record; other calls, and every call with a null player, play the
     * normal wake sound.
     */
    public static void playRevealSound(ServerLevel level, BlockPos pos, RandomSource random, @Nullable Player player) {
        SoundEvent sound = VerseSounds.WHISPER_SPIDER_WAKE.get();
        if (player != null) {
            long now = level.getGameTime();
            Long lastJumpscare = LAST_JUMPSCARE_BY_PLAYER.get(player.getUUID());
            if (lastJumpscare == null || now - lastJumpscare >= JUMPSCARE_COOLDOWN_TICKS) {
                sound = VerseSounds.WHISPER_SPIDER_WAKE_JUMPSCARE.get();
                LAST_JUMPSCARE_BY_PLAYER.put(player.getUUID(), now);
            }
        }
        level.playSound(
            null,
            pos,
            sound,
            SoundSource.HOSTILE,
            1f,
            0.96f + random.nextFloat() * 0.08f
        );
    }

    /**
     * Also sets the previous body rotation so clients have nothing to interpolate, and the dormant
     * spider stays rigid.
     */
    private void holdAsStructure() {
        this.setDeltaMovement(Vec3.ZERO);
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.getYRot();
        this.setYHeadRot(this.getYRot());
    }

    /**
     * Centres the spider on its block, rounds Y to a whole block, and squares the yaw to the
     * nearest 90 degrees. For example, x -3.2 becomes -3.5 and yaw 130 becomes 90.
     */
    private void snapDormantPose() {
        if (this.snappedDormantPose) {
            return;
        }

        this.snappedDormantPose = true;
        double x = Math.floor(this.getX()) + 0.5D;
        double z = Math.floor(this.getZ()) + 0.5D;
        double y = Math.rint(this.getY());
        float yaw = Math.round(this.getYRot() / 90.0F) * 90.0F;
        this.moveTo(x, y, z, yaw, 0.0F);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
    }

    /**
     * The in-world wake path for waiting spiders. Unlike activateFromGrove it leaves ATTACK_TICKS
     * alone and plays the reveal sound for the waking player.
     */
    private void awaken(ServerLevel level, Player player) {
        this.entityData.set(STATE, STATE_AWAKE);
        this.entityData.set(TARGET_ID, player.getId());
        this.entityData.set(AWAKE_TICKS, 0);
        this.cachedTarget = player;
        this.snappedDormantPose = false;
        this.wakeGraceTicks = WAKE_GRACE_TICKS;
        this.observeTicks = 0;
        this.hideTarget = Vec3.ZERO;
        this.noPhysics = true;
        playRevealSound(level, this.blockPosition(), this.random, player);
    }

    private void maybeDripWater(ServerLevel level) {
        // Adding the entity id spreads spiders over different 5-tick phases; on a due tick the
        // drip still fails 35% of the time.
        if (((this.tickCount + this.getId()) % 5) != 0 || this.random.nextFloat() > 0.65F) {
            return;
        }

        double x = this.getX() + (this.random.nextDouble() - 0.5D);
        // The particle appears 5.05 blocks above the feet, within half a block of the centre
        // horizontally.
        double y = this.getY() + 5.05D;
        double z = this.getZ() + (this.random.nextDouble() - 0.5D);
        level.sendParticles(ParticleTypes.DRIPPING_WATER, x, y, z, 1, 0.08D, 0.02D, 0.08D, 0.0D);
    }

    @Nullable
    private Player nearestPlayer(double range) {
        // The box grows from the 9-wide hitbox, so reach is measured from its edges. Candidates
        // are filtered by isValidPlayer and ranked by squared distance to the spider's position.
        return this.level().getEntitiesOfClass(
            Player.class,
            this.getBoundingBox().inflate(range, 3.0D, range),
            this::isValidPlayer
        ).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    @Nullable
    private LivingEntity findTarget() {
        // Priority: a forced target first, then the still-valid cached target, and only then a
        // rate-limited scan.
        LivingEntity debugTarget = this.findDebugForcedTarget();
        if (debugTarget != null) {
            this.cachedTarget = debugTarget;
            return debugTarget;
        }

        if (this.isValidTarget(this.cachedTarget)) {
            return this.cachedTarget;
        }

        // While the countdown runs the spider has no target, so observeAndRehide runs on those
        // ticks; with the countdown at 10, scans happen at most once every 11 ticks.
        if (this.retargetCooldown > 0) {
            this.retargetCooldown--;
            return null;
        }

        this.retargetCooldown = 10;
        this.cachedTarget = this.nearestPlayer(HUNT_RANGE);
        return this.cachedTarget;
    }

    private boolean isValidPlayer(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    private boolean isValidTarget(@Nullable LivingEntity entity) {
        // A forced player passes even in creative or spectator mode. Every target must be alive
        // and within 28 blocks, which is 784 in squared distance.
        return entity instanceof Player player
            && (this.isValidPlayer(player) || player.getUUID().equals(this.debugForcedTarget))
            && player.isAlive()
            && this.distanceToSqr(player) <= HUNT_RANGE * HUNT_RANGE;
    }

    @Nullable
    private LivingEntity findDebugForcedTarget() {
        // The player is looked up by UUID in this server level only; it yields nothing when the
        // player is absent, dead or beyond HUNT_RANGE.
        if (this.debugForcedTarget == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Player player = serverLevel.getPlayerByUUID(this.debugForcedTarget);
        return player != null && player.isAlive() && this.distanceToSqr(player) <= HUNT_RANGE * HUNT_RANGE
            ? player
            : null;
    }

    private void chase(LivingEntity target) {
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0D, toTarget.z);
        // Within sqrt(0.08), about 0.28 blocks, of the target horizontally, the spider only damps
        // its speed instead of steering.
        if (horizontal.lengthSqr() < 0.08D) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.6D, 0.0D, 0.6D));
            return;
        }

        // The separation push is weighted by 1.45 against a unit vector toward the target; if the
        // two cancel out, the spider heads straight for the target.
        Vec3 chaseDirection = horizontal.normalize().add(this.spiderSeparationVector().scale(1.45D));
        if (chaseDirection.lengthSqr() < 1.0E-5D) {
            chaseDirection = horizontal.normalize();
        } else {
            chaseDirection = chaseDirection.normalize();
        }

        Vec3 desired = chaseDirection.scale(WALK_SPEED);
        Vec3 current = this.getDeltaMovement();
        // Velocity moves 42% of the way toward the 0.32 desired speed each tick, which smooths
        // turns; vertical motion is dropped because the terrain mover chooses the height.
        Vec3 nextMotion = current.lerp(new Vec3(desired.x, 0.0D, desired.z), 0.42D);
        this.moveAcrossSpiderTerrain(nextMotion, 0.82D);
        // Minecraft yaw 0 faces +Z, so the atan2 angle is shifted by 90 degrees; for example,
        // desired (0, 0, 1) gives 90 - 90 = 0. The spider faces the blended direction, not the raw
        // line to the target.
        this.setYRot((float) (Mth.atan2(desired.z, desired.x) * Mth.RAD_TO_DEG) - 90.0F);
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();
    }

    private void observeAndRehide(ServerLevel level) {
        this.observeTicks++;
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.42D, 0.0D, 0.42D));
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();

        // For the first 399 target-less ticks the spider only slows down and stands facing
        // forward.
        if (this.observeTicks < OBSERVE_TICKS) {
            return;
        }

        // A new hiding spot is chosen when none is set, or every 40 ticks otherwise; a reached spot
        // is entered below. The post-decrement means the countdown only advances when a spot is set.
        if (
            this.hideTarget.equals(Vec3.ZERO)
                || this.hideSearchCooldown-- <= 0
        ) {
            this.hideSearchCooldown = 40;
            this.hideTarget = this.findHideTarget(level);
        }

        Vec3 toHide = this.hideTarget.subtract(this.position());
        Vec3 horizontal = new Vec3(toHide.x, 0.0D, toHide.z);
        // Within sqrt(0.35), about 0.59 blocks, the spider tries to settle; if that spot cannot
        // take a grove, another is picked at once.
        if (horizontal.lengthSqr() <= 0.35D) {
            if (this.tryEnterWaitingAt(level, this.hideTarget)) {
                return;
            }

            this.hideTarget = this.findHideTarget(level);
            return;
        }

        // Hiding walks at 0.68 * 0.32, about 0.22 per tick, and blends more slowly (0.23) than
        // chasing does.
        Vec3 desired = horizontal.normalize().scale(WALK_SPEED * 0.68D);
        this.moveAcrossSpiderTerrain(
            this.getDeltaMovement().lerp(new Vec3(desired.x, 0.0D, desired.z), 0.23D),
            0.74D
        );
        this.setYRot((float) (Mth.atan2(desired.z, desired.x) * Mth.RAD_TO_DEG) - 90.0F);
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();
    }

    private Vec3 spiderSeparationVector() {
        Vec3 push = Vec3.ZERO;
        // Only other awake spiders near this one's block position count, in a box 4 blocks out
        // horizontally and 3 vertically.
        List<WhisperSpiderEntity> nearby = this.level().getEntitiesOfClass(
            WhisperSpiderEntity.class,
            new AABB(this.blockPosition()).inflate(SPIDER_SEPARATION_RADIUS, 3.0D, SPIDER_SEPARATION_RADIUS),
            otherSpider -> otherSpider != this && otherSpider.isAlive() && otherSpider.getState() == STATE_AWAKE
        );

        for (WhisperSpiderEntity spider : nearby) {
            Vec3 away = this.position().subtract(spider.position());
            double horizontalDistanceSqr = away.x * away.x + away.z * away.z;
            // Spiders at almost the same position are skipped because their offset cannot be
            // normalised, and so are those beyond the circular radius at the box corners.
            if (horizontalDistanceSqr < 1.0E-5D || horizontalDistanceSqr > SPIDER_SEPARATION_RADIUS * SPIDER_SEPARATION_RADIUS) {
                continue;
            }

            // Strength falls linearly with squared distance, from 1 at contact to 0 at 4 blocks.
            // For example, 2 blocks apart gives (16 - 4) / 16 = 0.75.
            double strength = (SPIDER_SEPARATION_RADIUS * SPIDER_SEPARATION_RADIUS - horizontalDistanceSqr)
                / (SPIDER_SEPARATION_RADIUS * SPIDER_SEPARATION_RADIUS);
            push = push.add(new Vec3(away.x, 0.0D, away.z).normalize().scale(strength));
        }

        return push;
    }

    private Vec3 findHideTarget(ServerLevel level) {
        BlockPos origin = this.blockPosition();

        for (int attempt = 0; attempt < 32; attempt++) {
            // 6 + nextInt(13) gives a radius of 6 to 18, and the offset is uniform within that
            // square around the current block.
            int radius = 6 + this.random.nextInt(13);
            BlockPos candidate = origin.offset(
                this.random.nextInt(-radius, radius + 1),
                0,
                this.random.nextInt(-radius, radius + 1)
            );
            // The candidate is lifted to the top motion-blocking surface, ignoring leaves, so the
            // footprint test checks the standing level there.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            Vec3 center = Vec3.atBottomCenterOf(surface);
            if (this.isValidWaitingFootprint(level, center)) {
                return center;
            }
        }

        // After 32 failed tries, it falls back to the spider's own snapped spot if that footprint
        // is valid, and otherwise to its raw position, which tryEnterWaitingAt snaps and tests
        // again.
        Vec3 current = new Vec3(
            Math.floor(this.getX()) + 0.5D,
            Math.rint(this.getY()),
            Math.floor(this.getZ()) + 0.5D
        );
        return this.isValidWaitingFootprint(level, current) ? current : this.position();
    }

    /**
     * Snaps the spot the same way snapDormantPose does and rejects it unless all four feet are
     * supported.
     */
    private boolean tryEnterWaitingAt(ServerLevel level, Vec3 target) {
        Vec3 snapped = new Vec3(
            Math.floor(target.x) + 0.5D,
            Math.rint(target.y),
            Math.floor(target.z) + 0.5D
        );
        if (!this.isValidWaitingFootprint(level, snapped)) {
            return false;
        }

        float yaw = Math.round(this.getYRot() / 90.0F) * 90.0F;
        // The snap and the timer resets are applied before grove placement, so a failed placement
        // leaves the spider awake but recentred.
        this.moveTo(snapped.x, snapped.y, snapped.z, yaw, 0.0F);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = false;
        this.cachedTarget = null;
        this.hideTarget = Vec3.ZERO;
        this.observeTicks = 0;
        this.wakeGraceTicks = 0;

        // On success the entity is discarded and the grove takes its place. blockPosition now
        // reflects the snapped spot, so the sound plays there.
        if (!WhisperGroveHelper.placeStaleGrove(level, BlockPos.containing(snapped.x, snapped.y, snapped.z))) {
            return false;
        }

        this.discard();
        level.playSound(null, this.blockPosition(), SoundEvents.DEEPSLATE_PLACE, SoundSource.HOSTILE, 0.8F, 0.5F);
        return true;
    }

    private boolean isValidWaitingFootprint(ServerLevel level, Vec3 center) {
        int y = Mth.floor(center.y);
        // Only the four cardinal feet, two blocks out at the centre's Y, are tested; the centre
        // column itself is not checked.
        return this.isFootSupported(level, Mth.floor(center.x) + HIDE_FOOT_OFFSET, y, Mth.floor(center.z))
            && this.isFootSupported(level, Mth.floor(center.x) - HIDE_FOOT_OFFSET, y, Mth.floor(center.z))
            && this.isFootSupported(level, Mth.floor(center.x), y, Mth.floor(center.z) + HIDE_FOOT_OFFSET)
            && this.isFootSupported(level, Mth.floor(center.x), y, Mth.floor(center.z) - HIDE_FOOT_OFFSET);
    }

    private boolean isFootSupported(ServerLevel level, int x, int y, int z) {
        BlockPos foot = new BlockPos(x, y, z);
        // A foot needs two open blocks over a supporting block.
        return isIgnoredTerrainSpace(level, foot)
            && isIgnoredTerrainSpace(level, foot.above())
            && isSpiderSupport(level, foot.below());
    }

    private void settleToIgnoredTerrain() {
        if (this.getState() != STATE_AWAKE) {
            return;
        }

        BlockPos center = this.blockPosition();
        // Scans the column under the block position from 3 above down to 6 below, and the first
        // match is the highest footing.
        int probeTop = Mth.floor(this.getY()) + 3;
        int probeBottom = Mth.floor(this.getY()) - 6;

        for (int y = probeTop; y >= probeBottom; y--) {
            BlockPos foot = new BlockPos(center.getX(), y, center.getZ());
            if (
                isIgnoredTerrainSpace(this.level(), foot)
                    && isIgnoredTerrainSpace(this.level(), foot.above())
                    && isSpiderSupport(this.level(), foot.below())
            ) {
                double targetY = foot.getY();
                double delta = targetY - this.getY();
                // The body snaps only to footing within 2.35 blocks of its current height. If
                // footing exists but is farther, the method returns with noPhysics unchanged.
                if (Math.abs(delta) <= 2.35D) {
                    this.setPos(this.getX(), targetY, this.getZ());
                    this.setOnGround(true);
                    this.noPhysics = true;
                    Vec3 motion = this.getDeltaMovement();
                    this.setDeltaMovement(motion.x, Math.min(0.0D, motion.y), motion.z);
                }
                return;
            }
        }

        // No footing anywhere in the column, so vanilla collision and gravity take over.
        this.noPhysics = false;
    }

    /**
     * Tries three ways to move: a supported walk placed directly, then a wall climb, then handing
     * the spider to physics to fall. The drag factor scales the displacement actually applied,
     * which becomes the next tick's starting velocity.
     */
    private void moveAcrossSpiderTerrain(Vec3 motion, double drag) {
        Vec3 horizontal = new Vec3(motion.x, 0.0D, motion.z);
        // Almost no horizontal intent: only the existing velocity is damped, and height is left
        // alone.
        if (horizontal.lengthSqr() < 1.0E-6D) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(drag, 0.0D, drag));
            return;
        }

        Vec3 before = this.position();
        SupportedMove planned = findSupportedMove(this.level(), this.getX(), this.getY(), this.getZ(), horizontal);

        if (planned != null) {
            double targetY = planned.y();
            this.noPhysics = true;
            this.entityData.set(CLIMB_FACE, -1);
            this.setPos(planned.x(), targetY, planned.z());
            this.setOnGround(true);
            // Velocity is rebuilt from the actual displacement, so the next lerp in chase starts
            // from where the body really went.
            Vec3 applied = this.position().subtract(before);
            this.setDeltaMovement(applied.x * drag, 0.0D, applied.z * drag);
            return;
        }

        ClimbMove climbMove = findWallClimbMove(this.level(), this.getX(), this.getY(), this.getZ(), horizontal);
        if (climbMove != null) {
            Vec3 direction = horizontal.normalize();
            double targetY = climbMove.y();
            this.noPhysics = true;
            this.entityData.set(CLIMB_FACE, climbMove.face().get3DDataValue());
            // A climb step advances horizontally by at most 0.34 blocks per tick, however fast the
            // requested motion is.
            this.setPos(
                this.getX() + direction.x * Math.min(horizontal.horizontalDistance(), WALL_CLIMB_SPEED),
                targetY,
                this.getZ() + direction.z * Math.min(horizontal.horizontalDistance(), WALL_CLIMB_SPEED)
            );
            this.setOnGround(true);
            Vec3 applied = this.position().subtract(before);
            // Only 45% of the vertical gain is kept as velocity, so the climb does not carry on
            // upward in the next physics step.
            this.setDeltaMovement(applied.x * drag, applied.y * 0.45D, applied.z * drag);
            return;
        }

        this.noPhysics = false;
        this.entityData.set(CLIMB_FACE, -1);
        // Horizontal velocity is cleared and downward speed grows by 0.08 per failed tick, for
        // example 0 to -0.08 to -0.16, before the column is checked for footing within reach.
        this.setDeltaMovement(0.0D, Math.min(this.getDeltaMovement().y, 0.0D) - 0.08D, 0.0D);
        this.settleToIgnoredTerrain();
        Vec3 applied = this.position().subtract(before);
        this.setDeltaMovement(applied.x * drag, this.getDeltaMovement().y, applied.z * drag);
    }

    private void refreshTerrainPhysicsMode() {
        // Dormant spiders always collide normally.
        if (this.getState() != STATE_AWAKE) {
            this.noPhysics = false;
            return;
        }

        // Collision is switched off when at least two of four points 2.4 blocks out have footing
        // at the current floor level, so the custom mover can place the body on terrain vanilla
        // physics would block.
        this.noPhysics = hasImmediateSpiderSupport(this.level(), this.getX(), this.getY(), this.getZ());
    }

    private static boolean hasImmediateSpiderSupport(Level level, double x, double y, double z) {
        int baseY = Mth.floor(y);
        int supports = 0;
        supports += hasImmediateFootSupport(level, x + BODY_TERRAIN_SAMPLE_RADIUS, baseY, z) ? 1 : 0;
        supports += hasImmediateFootSupport(level, x - BODY_TERRAIN_SAMPLE_RADIUS, baseY, z) ? 1 : 0;
        supports += hasImmediateFootSupport(level, x, baseY, z + BODY_TERRAIN_SAMPLE_RADIUS) ? 1 : 0;
        supports += hasImmediateFootSupport(level, x, baseY, z - BODY_TERRAIN_SAMPLE_RADIUS) ? 1 : 0;
        return supports >= 2;
    }

    private static boolean hasImmediateFootSupport(Level level, double x, int y, double z) {
        // Checks only the given level, with no vertical search, unlike findSpiderFootY.
        BlockPos foot = new BlockPos(Mth.floor(x), y, Mth.floor(z));
        return isIgnoredTerrainSpace(level, foot)
            && isIgnoredTerrainSpace(level, foot.above())
            && isSpiderSupport(level, foot.below());
    }

    /**
     * Places the body relative to the direction of motion: front and back feet sit 2.65 blocks out
     * and side feet 2.35, each searching vertically for footing. At least two feet must find
     * footing, and the body takes the highest of them; for example, front at 65 and left at 64
     * gives 65.
     */
    private static OptionalDouble findSpiderBodyY(Level level, double x, double currentY, double z, Vec3 horizontalMotion) {
        Vec3 direction = horizontalMotion.lengthSqr() > 1.0E-5D
            ? horizontalMotion.normalize()
            : Vec3.ZERO;
        if (direction.lengthSqr() < 1.0E-5D) {
            return OptionalDouble.empty();
        }

        // Perpendicular to the motion in the horizontal plane, so left and right feet straddle the
        // path.
        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
        OptionalDouble front = findSpiderFootY(level, x + direction.x * FOOTPRINT_FRONT_RADIUS, currentY, z + direction.z * FOOTPRINT_FRONT_RADIUS);
        OptionalDouble back = findSpiderFootY(level, x - direction.x * FOOTPRINT_FRONT_RADIUS, currentY, z - direction.z * FOOTPRINT_FRONT_RADIUS);
        OptionalDouble left = findSpiderFootY(level, x + side.x * FOOTPRINT_SIDE_RADIUS, currentY, z + side.z * FOOTPRINT_SIDE_RADIUS);
        OptionalDouble right = findSpiderFootY(level, x - side.x * FOOTPRINT_SIDE_RADIUS, currentY, z - side.z * FOOTPRINT_SIDE_RADIUS);

        double bestY = Double.NEGATIVE_INFINITY;
        int supports = 0;
        for (OptionalDouble sampled : List.of(front, back, left, right)) {
            if (sampled.isPresent()) {
                bestY = Math.max(bestY, sampled.getAsDouble());
                supports++;
            }
        }

        boolean forwardAnchor = front.isPresent() || left.isPresent() || right.isPresent();
        return supports >= 2 && forwardAnchor ? OptionalDouble.of(bestY) : OptionalDouble.empty();
    }

    private static OptionalDouble findSpiderFootY(Level level, double x, double currentY, double z) {
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        // Searches 13 levels from 4 above down to 8 below; the top-down order makes the first
        // match the highest footing, returned as a whole block Y.
        int probeTop = Mth.floor(currentY) + 4;
        int probeBottom = Mth.floor(currentY) - 8;

        for (int y = probeTop; y >= probeBottom; y--) {
            BlockPos foot = new BlockPos(blockX, y, blockZ);
            if (
                isIgnoredTerrainSpace(level, foot)
                    && isIgnoredTerrainSpace(level, foot.above())
                    && isSpiderSupport(level, foot.below())
            ) {
                return OptionalDouble.of(foot.getY());
            }
        }

        return OptionalDouble.empty();
    }

    @Nullable
    private static ClimbMove findWallClimbMove(Level level, double x, double currentY, double z, Vec3 horizontalMotion) {
        if (horizontalMotion.lengthSqr() < 1.0E-5D) {
            return null;
        }

        Vec3 direction = horizontalMotion.normalize();
        // The wall is sought 1.65 blocks ahead. The face checked is the horizontal side facing
        // back toward the spider.
        int wallX = Mth.floor(x + direction.x * WALL_CLIMB_PROBE_DISTANCE);
        int wallZ = Mth.floor(z + direction.z * WALL_CLIMB_PROBE_DISTANCE);
        int baseY = Mth.floor(currentY);
        Direction face = Direction.getNearest((float) -direction.x, 0.0F, (float) -direction.z);

        // Tests the five blocks from foot level upward, and the lowest block that yields a move
        // wins.
        for (int dy = 0; dy <= 4; dy++) {
            BlockPos wall = new BlockPos(wallX, baseY + dy, wallZ);
            BlockState wallState = level.getBlockState(wall);
            if (wallState.isFaceSturdy(level, wall, face) || wallState.is(BlockTags.LEAVES)) {
                // The body rises at most 0.34 per tick and never past the top of the wall block.
                // For example, currentY 64 with a wall at 64 gives min(64.34, 65) = 64.34.
                double candidateY = Math.min(currentY + WALL_CLIMB_SPEED, wall.getY() + 1.0D);
                OptionalDouble supported = findSpiderBodyY(
                    level,
                    x + direction.x * 0.45D,
                    candidateY,
                    z + direction.z * 0.45D,
                    horizontalMotion
                );
                if (supported.isPresent()) {
                    return new ClimbMove(Math.max(candidateY, supported.getAsDouble()), face);
                }

                // If the body cannot be placed slightly ahead, the spider jumps straight onto the
                // wall block when its top offers footing.
                if (hasImmediateFootSupport(level, wall.getX(), wall.getY() + 1, wall.getZ())) {
                    return new ClimbMove(wall.getY() + 1.0D, face);
                }
            }
        }

        return null;
    }

    private static boolean isIgnoredTerrainSpace(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Space the spider may occupy: air, fluid, mushroom blocks, replaceable blocks, and any
        // block without a sturdy top face.
        return state.isAir()
            || !level.getFluidState(pos).isEmpty()
            || isMushroomStructure(state)
            || state.canBeReplaced()
            || !state.isFaceSturdy(level, pos, Direction.UP);
    }

    private static boolean isSpiderSupport(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Support must be dry and not a mushroom block, and it needs a sturdy top face unless it
        // is leaves.
        return level.getFluidState(pos).isEmpty()
            && !isMushroomStructure(state)
            && (state.isFaceSturdy(level, pos, Direction.UP) || state.is(BlockTags.LEAVES));
    }

    private static boolean isMushroomStructure(BlockState state) {
        // These blocks count as open space and never as footing, so the spider walks through them.
        return state.is(Blocks.MUSHROOM_STEM)
            || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
            || state.is(Blocks.RED_MUSHROOM_BLOCK);
    }

    @Nullable
    private static SupportedMove findSupportedMove(Level level, double x, double y, double z, Vec3 horizontalMotion) {
        if (horizontalMotion.lengthSqr() < 1.0E-5D) {
            return null;
        }

        Vec3 direction = horizontalMotion.normalize();
        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
        double step = horizontalMotion.horizontalDistance();
        // The straight move is scored without a lateral penalty, so it wins ties against the grid
        // candidates.
        SupportedMove best = supportedMoveAt(level, x + horizontalMotion.x, y, z + horizontalMotion.z, direction);
        double bestScore = best == null ? Double.NEGATIVE_INFINITY : best.score(direction, x, z);

        // Scans ahead up to 1.4 blocks beyond the step and up to 1.2 blocks to each side; each
        // block of sideways offset costs 0.18 in score, which favours the most forward progress.
        for (double forward = 0.0D; forward <= 1.4D; forward += 0.35D) {
            for (double lateral = -1.2D; lateral <= 1.2D; lateral += 0.4D) {
                double candidateX = x + direction.x * (step + forward) + side.x * lateral;
                double candidateZ = z + direction.z * (step + forward) + side.z * lateral;
                SupportedMove candidate = supportedMoveAt(level, candidateX, y, candidateZ, direction);
                if (candidate == null) {
                    continue;
                }

                double score = candidate.score(direction, x, z) - Math.abs(lateral) * 0.18D;
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }

        if (best == null) {
            return null;
        }

        Vec3 toBest = new Vec3(best.x() - x, 0.0D, best.z() - z);
        // A winner farther than one step is pulled back to step length along its own direction and
        // placed again. That recheck can come back null, and then the caller tries climbing or
        // falling.
        if (toBest.lengthSqr() > step * step) {
            Vec3 limited = toBest.normalize().scale(step);
            return supportedMoveAt(level, x + limited.x, y, z + limited.z, direction);
        }

        return best;
    }

    @Nullable
    private static SupportedMove supportedMoveAt(Level level, double x, double currentY, double z, Vec3 direction) {
        OptionalDouble y = findSpiderBodyY(level, x, currentY, z, direction);
        return y.isPresent() ? new SupportedMove(x, y.getAsDouble(), z) : null;
    }

    private boolean canStrike(LivingEntity target) {
        // Reach is measured centre to centre in squares: 3.25 squared is 10.5625.
        if (this.distanceToSqr(target) > ATTACK_RANGE * ATTACK_RANGE) {
            return false;
        }

        // The sight line runs from 2.4 blocks above the spider's feet to the target's eyes.
        Vec3 start = this.position().add(0.0D, 2.4D, 0.0D);
        Vec3 end = target.getEyePosition();
        HitResult hit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A block hit counts as clear when it lies at or past the target's eyes, within 0.15 in
        // squared-distance units.
        return hit.getType() == HitResult.Type.MISS
            || hit.getLocation().distanceToSqr(start) >= end.distanceToSqr(start) - 0.15D;
    }

    private void beginAttack(ServerLevel level, LivingEntity target) {
        this.entityData.set(ATTACK_TICKS, ATTACK_LENGTH_TICKS);
        this.entityData.set(TARGET_ID, target.getId());
        this.dealtAttackDamage = false;
        // The cooldown starts with the strike, so part of it runs out while the 22-tick animation
        // plays.
        this.attackCooldown = ATTACK_COOLDOWN_TICKS + this.random.nextInt(12);
    }

    private void maybeDamageTarget(int attackTicks) {
        // Fires once per strike, on the tick that started with 13 left.
        if (this.dealtAttackDamage || attackTicks != ATTACK_LENGTH_TICKS - ATTACK_DAMAGE_TICK) {
            return;
        }

        this.dealtAttackDamage = true;
        // The target is resolved again, which may use up a retarget tick, and reach and sight are
        // checked again, so a player who backed off since the windup takes no damage.
        LivingEntity target = this.findTarget();
        if (target != null && this.canStrike(target)) {
            target.hurt(this.damageSources().mobAttack(this), ATTACK_DAMAGE);
            // The target is pushed 0.7 blocks horizontally away from the spider plus 0.2 upward.
            Vec3 knock = target.position().subtract(this.position()).normalize().scale(0.7D).add(0.0D, 0.2D, 0.0D);
            target.push(knock.x, knock.y, knock.z);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New spiders start still, with no target, no wake or attack time, and no climb face.
        builder.define(STATE, STATE_STILL);
        builder.define(TARGET_ID, 0);
        builder.define(AWAKE_TICKS, 0);
        builder.define(ATTACK_TICKS, 0);
        builder.define(CLIMB_FACE, -1);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing StillTicks key restarts the full 200-tick countdown; other missing integer
        // keys read as 0.
        this.stillTicks = tag.contains("StillTicks") ? tag.getInt("StillTicks") : STILL_TICKS;
        this.attackCooldown = tag.getInt("AttackCooldown");
        this.wakeGraceTicks = tag.getInt("WakeGraceTicks");
        this.observeTicks = tag.getInt("ObserveTicks");
        // Target, attack ticks, climb face and hide spot are not stored, so a reloaded spider
        // re-derives them during its awake ticks.
        this.entityData.set(STATE, Mth.clamp(tag.getInt("State"), STATE_STILL, STATE_AWAKE));
        this.entityData.set(AWAKE_TICKS, tag.getInt("AwakeTicks"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Keys must match readAdditionalSaveData, which clamps State when it reads it back.
        tag.putInt("State", this.getState());
        tag.putInt("StillTicks", this.stillTicks);
        tag.putInt("AwakeTicks", this.getAwakeTicks());
        tag.putInt("WakeGraceTicks", this.wakeGraceTicks);
        tag.putInt("ObserveTicks", this.observeTicks);
        tag.putInt("AttackCooldown", this.attackCooldown);
    }

    /**
     * The body height after one climb tick, and the wall face being climbed, which is synced as
     * CLIMB_FACE.
     */
    private record ClimbMove(double y, Direction face) {
    }

    private record SupportedMove(double x, double y, double z) {
        /**
         * Signed progress along the motion direction. For example, direction (1, 0, 0), origin x
         * 10 and candidate x 10.9 give 0.9.
         */
        private double score(Vec3 direction, double originX, double originZ) {
            return (this.x - originX) * direction.x + (this.z - originZ) * direction.z;
        }
    }
}
