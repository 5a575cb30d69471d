/*
 * Runs the heart block: while active on the server it counts pulse ticks, emits particle rings and
 * a three-sound heartbeat cycle, and keeps one bound guardian spawned nearby, with a respawn
 * cooldown after that guardian is defeated. Player hits go to the living guardian instead of the
 * heart; otherwise they drain health, and at zero the heart dies, cleanses warp blocks and
 * creatures around it except where another heart block protects them, and breaks its own block. On
 * the client, each active heart writes its position and the current game time into a static
 * per-dimension map, which is pruned by age and chunk loading and read through
 * clientTrackedHearts. State is saved to NBT, and the same tag is sent to clients so that
 * activity, health and the hurt flash can be rendered there.
 */
package com.welritor.verseworks.block;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLurkerEntity;
import com.welritor.verseworks.sound.VerseSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WarpHeartBlockEntity extends BlockEntity {
    public static final int DEFAULT_HOME_RADIUS = 18;
    public static final float MAX_HEALTH = 60.0F;
    private static final int HEARTBEAT_INTERVAL_TICKS = 13;
    private static final int GUARDIAN_CHECK_INTERVAL_TICKS = 40;
    /**
     * 6000 ticks, which is five minutes at the standard 20 ticks per second.
     */
    private static final int GUARDIAN_RESPAWN_COOLDOWN_TICKS = 20 * 60 * 5;
    private static final int HURT_FLASH_TICKS = 10;
    private static final String ACTIVE_TAG = "Active";
    private static final String WOUND_ID_TAG = "WoundId";
    private static final String GUARDIAN_TAG = "Guardian";
    private static final String HOME_RADIUS_TAG = "HomeRadius";
    private static final String GUARDIAN_RESPAWN_COOLDOWN_TAG = "GuardianRespawnCooldown";
    private static final String HURT_TICKS_TAG = "HurtTicks";
    private static final String HEALTH_TAG = "Health";
    /**
     * Shared by every instance and keyed by dimension, then by heart position, with the game time
     * at which that heart was last seen active; it keeps its contents until
     * clearClientTrackedHearts is called.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> CLIENT_ACTIVE_HEARTS = new ConcurrentHashMap<>();
    /**
     * An entry that is not refreshed for 80 ticks is dropped at the next prune.
     */
    private static final int CLIENT_HEART_TRACK_TTL_TICKS = 20 * 4;
    private static final int CLEANSE_RADIUS = 30;
    /**
     * cleanseWound searches for other hearts out to CLEANSE_RADIUS plus this value (60 blocks), so
     * it finds every heart whose protection sphere can overlap the cleansed sphere.
     */
    private static final int OTHER_HEART_PROTECTION_RADIUS = 30;

    private boolean active = true;
    /**
     * Combined with the block position to recognise the guardian bound to this heart; a fresh
     * random id is made for each new block entity and replaced on load when one was saved.
     */
    private UUID woundId = UUID.randomUUID();
    /**
     * Cached id of the guardian; it may be null or stale, and findGuardian fills it again by
     * scanning the area.
     */
    private UUID guardianUuid;
    private int homeRadius = DEFAULT_HOME_RADIUS;
    /**
     * Advanced only on the server while active and never saved, so it restarts from zero after a
     * load.
     */
    private int pulseTicks;
    private int guardianRespawnCooldownTicks;
    private int hurtTicks;
    private float health = MAX_HEALTH;

    public WarpHeartBlockEntity(BlockPos pos, BlockState blockState) {
        super(VerseBlockEntities.WARP_HEART.get(), pos, blockState);
    }

    /**
     * Runs on the client every tick, so an active heart's timestamp keeps being refreshed; once
     * the heart turns inactive its entry ages out after 80 ticks.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, WarpHeartBlockEntity blockEntity) {
        if (!level.isClientSide()) {
            return;
        }

        if (blockEntity.active) {
            CLIENT_ACTIVE_HEARTS.computeIfAbsent(
                    level.dimension(),
                    ignored -> new ConcurrentHashMap<>()
            ).put(pos.immutable(), level.getGameTime());
        }

        // Every heart in the dimension reaches this on the same tick, so the prune runs once per
        // heart then; repeating removeIf on the same map removes nothing more.
        if (level.getGameTime() % 40L == 0L) {
            pruneClientTrackedHearts(level);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WarpHeartBlockEntity blockEntity) {
        // Inactive hearts stop all effects and guardian upkeep here.
        if (!(level instanceof ServerLevel serverLevel) || !blockEntity.active) {
            return;
        }

        blockEntity.pulseTicks++;
        if (blockEntity.guardianRespawnCooldownTicks > 0) {
            blockEntity.guardianRespawnCooldownTicks--;
        }
        if (blockEntity.hurtTicks > 0) {
            blockEntity.hurtTicks--;
            // The client never counts hurtTicks down itself, so it keeps its synced value of 10
            // until this sync sends 0 and the flash ends.
            if (blockEntity.hurtTicks == 0) {
                blockEntity.syncToClient(serverLevel);
            }
        }
        // Adds one small ring every 4 pulse ticks between heartbeats.
        if (blockEntity.pulseTicks % 4 == 0) {
            blockEntity.playAtmospherePulse(serverLevel, pos);
        }
        // Keyed on game time, not pulseTicks, so every heart beats on the same tick and matches
        // pulse(), which also reads game time on the client.
        if (serverLevel.getGameTime() % HEARTBEAT_INTERVAL_TICKS == 0L) {
            blockEntity.playHeartbeat(serverLevel, pos);
        }

        // Checks once every 40 pulse ticks, offset so the first check comes at pulseTicks 8,
        // shortly after placement or loading.
        if (blockEntity.pulseTicks % GUARDIAN_CHECK_INTERVAL_TICKS == 8) {
            blockEntity.ensureGuardian(serverLevel, pos);
        }
    }

    public UUID woundId() {
        return woundId;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the live map for the dimension, so later updates are visible to the caller, or an
     * immutable empty map when the dimension has no entry.
     */
    public static Map<BlockPos, Long> clientTrackedHearts(Level level) {
        Map<BlockPos, Long> hearts = CLIENT_ACTIVE_HEARTS.get(level.dimension());
        return hearts == null ? Map.of() : hearts;
    }

    public static void clearClientTrackedHearts() {
        CLIENT_ACTIVE_HEARTS.clear();
    }

    public static void pruneClientTrackedHearts(Level level) {
        Map<BlockPos, Long> hearts = CLIENT_ACTIVE_HEARTS.get(level.dimension());
        if (hearts == null) {
            return;
        }

        // For example, at game time 1000 the cutoff is 920, so entries last refreshed before 920
        // go, as do entries whose chunk is no longer loaded.
        long staleBefore = level.getGameTime() - CLIENT_HEART_TRACK_TTL_TICKS;
        hearts.entrySet().removeIf(entry -> entry.getValue() < staleBefore || !level.hasChunkAt(entry.getKey()));
        if (hearts.isEmpty()) {
            // The two-argument remove only drops the dimension if it still maps to this very map
            // instance.
            CLIENT_ACTIVE_HEARTS.remove(level.dimension(), hearts);
        }
    }

    public int homeRadius() {
        return homeRadius;
    }

    /**
     * Returns a scale between 0.90 and 1.20 that follows a 13-tick beat; the client uses game time
     * so it matches the server heartbeat, and the server or an unattached entity uses pulseTicks.
     */
    public float pulse(float partialTick) {
        long ticks = level == null || !level.isClientSide()
                ? pulseTicks
                : level.getGameTime();
        float phase = (ticks + partialTick) / HEARTBEAT_INTERVAL_TICKS;
        float wrapped = phase - Mth.floor(phase);
        // Example: at ticks + partialTick = 1.0 the wrapped phase is about 0.077, so firstBeat is
        // 1 while secondBeat and recoil are 0, and the result is 0.90 + 0.13 = 1.03.
        float firstBeat = beatEnvelope(wrapped, 0.077F, 0.070F);
        float secondBeat = beatEnvelope(wrapped, 0.431F, 0.100F);
        float recoil = beatEnvelope(wrapped, 0.690F, 0.180F);
        return Mth.clamp(0.90F + firstBeat * 0.13F + secondBeat * 0.30F - recoil * 0.08F, 0.90F, 1.20F);
    }

    public float hurtFlash(float partialTick) {
        // Example: hurtTicks 10 with partialTick 0.5 gives 0.95; once hurtTicks is 0 the negative
        // value is clamped to 0.
        return Mth.clamp((hurtTicks - partialTick) / HURT_FLASH_TICKS, 0.0F, 1.0F);
    }

    public boolean hasLiveGuardian(ServerLevel level) {
        // findGuardian may rescan and cache a new guardian id as a side effect.
        return findGuardian(level).filter(Entity::isAlive).isPresent();
    }

    /**
     * Returns false when a living guardian takes the hit and true when the heart itself loses
     * health; when no guardian is found, one is spawned at once unless the respawn cooldown is
     * running.
     */
    public boolean hurtByPlayer(ServerLevel level, Player player, float amount) {
        Optional<WarpLurkerEntity> guardian = findGuardian(level);
        if (guardian.isEmpty()) {
            guardian = Optional.ofNullable(ensureGuardian(level, worldPosition));
        }
        // A living guardian shields the heart and is woken instead
        if (guardian.filter(Entity::isAlive).isPresent()) {
            guardian.get().awaken(player);
            hurt(level);
            showGuardianLink(level, guardian.get());
            return false;
        }

        // Example: health 60 and amount 25 leave 35; the clamp also keeps a negative amount from
        // raising health above MAX_HEALTH.
        health = Mth.clamp(health - amount, 0.0F, MAX_HEALTH);
        hurt(level);
        if (health <= 0.0F) {
            // die breaks the block, so no save or sync is done on this path.
            die(level, player);
        } else {
            setChanged();
            syncToClient(level);
        }
        return true;
    }

    /**
     * Does nothing while a flash is running, so quick repeated hits neither restart the flash nor
     * repeat the sound and particles.
     */
    public void hurt(ServerLevel level) {
        if (hurtTicks > 0) {
            return;
        }

        hurtTicks = HURT_FLASH_TICKS;
        Vec3 center = Vec3.atCenterOf(worldPosition);
        level.playSound(null, worldPosition, VerseSounds.WARP_HEART_HIT.get(), SoundSource.BLOCKS, 0.80F, 0.96F + level.random.nextFloat() * 0.08F);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, center.x(), center.y() + 0.35D, center.z(), 8, 0.28D, 0.28D, 0.28D, 0.05D);
        level.sendParticles(ParticleTypes.CRIT, center.x(), center.y() + 0.35D, center.z(), 10, 0.32D, 0.32D, 0.32D, 0.09D);
        // Sends hurtTicks = 10 so that client rendering starts the flash.
        syncToClient(level);
    }

    public void showGuardianLink(ServerLevel level, WarpLurkerEntity guardian) {
        Vec3 start = Vec3.atCenterOf(worldPosition);
        Vec3 end = guardian.position().add(0.0D, guardian.getBbHeight() * 0.55D, 0.0D);
        Vec3 delta = end.subtract(start);
        // Roughly five points per block with at least four steps; for example, a 3-block gap gives
        // ceil(15) = 15 steps and 16 points, with an enchant particle at every third point.
        int steps = Math.max(4, Mth.ceil(delta.length() * 5.0D));
        for (int index = 0; index <= steps; index++) {
            Vec3 point = start.add(delta.scale((double) index / steps));
            level.sendParticles(ParticleTypes.DRAGON_BREATH, point.x(), point.y(), point.z(), 1, 0.015D, 0.015D, 0.015D, 0.0D);
            if (index % 3 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, point.x(), point.y(), point.z(), 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
    }

    /**
     * Acts only when no guardian is cached or the id matches, so the death of some other lurker
     * does not reset this heart's guardian or start its cooldown.
     */
    public void markGuardianDefeated(ServerLevel level, UUID guardianId) {
        if (guardianUuid == null || guardianUuid.equals(guardianId)) {
            guardianUuid = null;
            guardianRespawnCooldownTicks = GUARDIAN_RESPAWN_COOLDOWN_TICKS;
            setChanged();
            syncToClient(level);
        }
    }

    private void die(ServerLevel level, Player player) {
        // Setting active to false before anything else stops the server tick and makes any later
        // call return here.
        if (!active) {
            return;
        }

        active = false;

        Vec3 center = Vec3.atCenterOf(worldPosition);
        for (int ring = 0; ring < 4; ring++) {
            sendAtmosphereRing(level, center, 38, 0.35D + ring * 0.35D, 0.24D + ring * 0.08D);
        }
        level.playSound(
                null,
                worldPosition,
                VerseSounds.WARP_HEART_DEATH.get(),
                SoundSource.BLOCKS,
                1.15F,
                1.0F
        );
        sendDeathWave(level, center);
        // The heart block is still in place at this point; nearbyProtectingHearts skips this
        // position so the dying heart does not protect its own area.
        cleanseWound(level, worldPosition, homeRadius);
        // Drops are enabled, and the player is passed as the one who broke the block.
        level.destroyBlock(worldPosition, true, player);
    }

    /**
     * Only flags the heart inactive and marks it for saving; no block update is sent to clients
     * here.
     */
    public void markCleansed() {
        active = false;
        setChanged();
    }

    private void playHeartbeat(ServerLevel level, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        level.playSound(
                null,
                pos,
                heartbeatSound(level),
                SoundSource.BLOCKS,
                2.85F,
                1.0F
        );
        // The inner ring moves inward (negative velocity) and the outer ring moves outward.
        sendAtmosphereRing(level, center, 16, 0.72D, -0.11D);
        sendAtmosphereRing(level, center, 20, 1.55D, 0.16D);
    }

    private void playAtmospherePulse(ServerLevel level, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        float phase = (level.getGameTime() % HEARTBEAT_INTERVAL_TICKS) / (float)HEARTBEAT_INTERVAL_TICKS;
        // Example: game time mod 13 = 1 gives phase 0.077, so the ring moves outward at 0.07; mod
        // 13 = 5 gives 0.385 and an inward speed of 0.045; mod 13 = 10 gives 0.769, outward at
        // 0.045.
        double direction = phase < 0.18F || phase > 0.72F ? 1.0D : -1.0D;
        double strength = phase < 0.18F ? 0.07D : 0.045D;
        sendAtmosphereRing(level, center, 5, 1.15D + level.random.nextDouble() * 0.65D, direction * strength);
    }

    private static SoundEvent heartbeatSound(ServerLevel level) {
        // Counts whole heartbeats; for example, game time 39 is beat 3, and floorMod(3, 3) = 0
        // picks the first sound, so the three sounds take turns.
        long beat = Math.floorDiv(level.getGameTime(), HEARTBEAT_INTERVAL_TICKS);
        return switch ((int)Math.floorMod(beat, 3L)) {
            case 0 -> VerseSounds.WARP_HEART_BEAT_1.get();
            case 1 -> VerseSounds.WARP_HEART_BEAT_2.get();
            default -> VerseSounds.WARP_HEART_BEAT_3.get();
        };
    }

    private static void sendAtmosphereRing(ServerLevel level, Vec3 center, int count, double radius, double radialVelocity) {
        RandomSource random = level.random;
        for (int index = 0; index < count; index++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            double height = -0.20D + random.nextDouble() * 1.35D;
            // Scales the radius by 0.75 to 1.25 so the ring looks ragged, and height ranges from
            // 0.20 below the centre to 1.15 above it.
            double wobble = 0.75D + random.nextDouble() * 0.50D;
            double dx = Math.cos(angle) * radius * wobble;
            double dz = Math.sin(angle) * radius * wobble;
            // The 0.001 floor avoids a divide by zero when the offset is close to zero; the
            // velocity then points straight away from the centre, or toward it when radialVelocity
            // is negative.
            double length = Math.max(0.001D, Math.sqrt(dx * dx + dz * dz));
            double vx = dx / length * radialVelocity;
            double vz = dz / length * radialVelocity;

            // With a count of 0, sendParticles uses the three offset arguments as a motion vector
            // scaled by the final speed argument, so each particle drifts by (vx, small y jitter,
            // vz).
            level.sendParticles(
                    random.nextBoolean() ? ParticleTypes.PORTAL : ParticleTypes.REVERSE_PORTAL,
                    center.x() + dx,
                    center.y() + height,
                    center.z() + dz,
                    0,
                    vx,
                    (random.nextDouble() - 0.5D) * 0.018D,
                    vz,
                    1.0D
            );
        }
    }

    private static void sendDeathWave(ServerLevel level, Vec3 center) {
        RandomSource random = level.random;
        for (int index = 0; index < 140; index++) {
            double theta = random.nextDouble() * Mth.TWO_PI;
            // A uniform y in [-1, 1] combined with a uniform angle spreads directions evenly over
            // a unit sphere; particles start 0.35 blocks out and move outward at 0.16 to 0.42.
            double y = random.nextDouble() * 2.0D - 1.0D;
            double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            double dx = Math.cos(theta) * horizontal;
            double dz = Math.sin(theta) * horizontal;
            double speed = 0.16D + random.nextDouble() * 0.26D;
            level.sendParticles(
                    random.nextBoolean() ? ParticleTypes.PORTAL : ParticleTypes.REVERSE_PORTAL,
                    center.x() + dx * 0.35D,
                    center.y() + y * 0.35D,
                    center.z() + dz * 0.35D,
                    0,
                    dx * speed,
                    y * speed,
                    dz * speed,
                    1.0D
            );
        }
        level.sendParticles(ParticleTypes.EXPLOSION, center.x(), center.y(), center.z(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    // Smoothstep bump around center, wrapping across the 0..1 phase boundary
    private static float beatEnvelope(float phase, float center, float width) {
        float distance = Math.abs(phase - center);
        // Example with center 0.077 and width 0.07: phase 0.112 gives distance 0.035 and
        // normalized 0.5, so the result is 0.25 * 2 = 0.5; phase 0.95 wraps to distance 0.127,
        // which is wider than the width, so the result is 0.
        distance = Math.min(distance, 1.0F - distance);
        float normalized = Mth.clamp(1.0F - distance / width, 0.0F, 1.0F);
        return normalized * normalized * (3.0F - 2.0F * normalized);
    }

    /**
     * Returns the existing bound guardian if there is one; otherwise returns null while the
     * cooldown runs or if creating or adding the entity fails, and caches the new id only after a
     * successful add.
     */
    private WarpLurkerEntity ensureGuardian(ServerLevel level, BlockPos pos) {
        Optional<WarpLurkerEntity> existing = findGuardian(level);
        if (existing.isPresent()) {
            return existing.get();
        }
        if (guardianRespawnCooldownTicks > 0) {
            return null;
        }

        WarpLurkerEntity guardian = VerseEntities.WARP_LURKER.get().create(level);
        if (guardian == null) {
            return null;
        }

        Vec3 spawnPos = findGuardianSpawn(level, pos, level.random);
        guardian.moveTo(spawnPos.x(), spawnPos.y(), spawnPos.z(), level.random.nextFloat() * 360.0F, 0.0F);
        // Binds the lurker to this heart's position, wound id and radius, which is how
        // findGuardian later recognises it.
        guardian.bindToHeart(pos, woundId, homeRadius);
        // Persistence keeps the guardian from being despawned the way ordinary mobs are.
        guardian.setPersistenceRequired();
        if (level.addFreshEntity(guardian)) {
            level.playSound(
                    null,
                    guardian.blockPosition(),
                    VerseSounds.WARP_LURKER_SPAWN.get(),
                    SoundSource.HOSTILE,
                    0.90F,
                    0.96F + level.random.nextFloat() * 0.08F
            );
            guardianUuid = guardian.getUUID();
            setChanged();
            return guardian;
        }
        return null;
    }

    private void syncToClient(ServerLevel level) {
        setChanged();
        // Passing the same state as both old and new state sends no block change, but it makes the
        // server send this block entity's update packet to clients.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private Optional<WarpLurkerEntity> findGuardian(ServerLevel level) {
        if (guardianUuid != null) {
            Entity entity = level.getEntity(guardianUuid);
            // The direct lookup only finds loaded entities, and the binding check rejects a lurker
            // that belongs to another heart or to an earlier wound id.
            if (entity instanceof WarpLurkerEntity lurker && lurker.isBoundTo(worldPosition, woundId)) {
                return Optional.of(lurker);
            }
        }

        // Falls back to scanning a box homeRadius blocks out in each direction and adopts the
        // first bound lurker; this scan does not check isAlive, so callers that need a living
        // guardian filter for it.
        AABB bounds = new AABB(worldPosition).inflate(homeRadius);
        List<WarpLurkerEntity> nearby = level.getEntities(
                VerseEntities.WARP_LURKER.get(),
                bounds,
                lurker -> lurker.isBoundTo(worldPosition, woundId)
        );
        if (!nearby.isEmpty()) {
            WarpLurkerEntity lurker = nearby.getFirst();
            guardianUuid = lurker.getUUID();
            setChanged();
            return Optional.of(lurker);
        }
        return Optional.empty();
    }

    private static Vec3 findGuardianSpawn(ServerLevel level, BlockPos heartPos, RandomSource random) {
        // Tries up to 18 random columns within 5 blocks of the heart on each horizontal axis and
        // falls back to the block above the heart.
        for (int attempt = 0; attempt < 18; attempt++) {
            int dx = random.nextInt(-5, 6);
            int dz = random.nextInt(-5, 6);
            BlockPos candidate = heartPos.offset(dx, 1, dz);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            // Rejects columns whose surface is far above or below the heart; for example, an
            // offset of 5 and 5 uses 10 of the 12-block Manhattan budget, so a surface more than 2
            // blocks above or below is skipped.
            if (surface.distManhattan(heartPos) > 12) {
                continue;
            }

            BlockPos spawn = surface.above();
            // Two stacked air blocks are needed before the spot is used.
            if (level.getBlockState(spawn).isAir() && level.getBlockState(spawn.above()).isAir()) {
                return Vec3.atBottomCenterOf(spawn);
            }
        }

        return Vec3.atBottomCenterOf(heartPos.above());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean(ACTIVE_TAG, active);
        tag.putUUID(WOUND_ID_TAG, woundId);
        // Left out when null, which matches the hasUUID check in loadAdditional.
        if (guardianUuid != null) {
            tag.putUUID(GUARDIAN_TAG, guardianUuid);
        }
        tag.putInt(HOME_RADIUS_TAG, homeRadius);
        tag.putInt(GUARDIAN_RESPAWN_COOLDOWN_TAG, guardianRespawnCooldownTicks);
        tag.putInt(HURT_TICKS_TAG, hurtTicks);
        tag.putFloat(HEALTH_TAG, health);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Active tag means active, so a tag without it loads as a live heart.
        active = !tag.contains(ACTIVE_TAG) || tag.getBoolean(ACTIVE_TAG);
        // If no id was saved a new random one is made, and a guardian bound to an earlier id then
        // fails isBoundTo.
        woundId = tag.hasUUID(WOUND_ID_TAG) ? tag.getUUID(WOUND_ID_TAG) : UUID.randomUUID();
        guardianUuid = tag.hasUUID(GUARDIAN_TAG) ? tag.getUUID(GUARDIAN_TAG) : null;
        // Saved values are clamped into their valid ranges: radius 8 to 48, cooldown up to 6000,
        // hurt ticks up to 10 and health up to 60.
        homeRadius = tag.contains(HOME_RADIUS_TAG) ? Mth.clamp(tag.getInt(HOME_RADIUS_TAG), 8, 48) : DEFAULT_HOME_RADIUS;
        guardianRespawnCooldownTicks = tag.contains(GUARDIAN_RESPAWN_COOLDOWN_TAG)
                ? Mth.clamp(tag.getInt(GUARDIAN_RESPAWN_COOLDOWN_TAG), 0, GUARDIAN_RESPAWN_COOLDOWN_TICKS)
                : 0;
        hurtTicks = tag.contains(HURT_TICKS_TAG)
                ? Mth.clamp(tag.getInt(HURT_TICKS_TAG), 0, HURT_FLASH_TICKS)
                : 0;
        health = tag.contains(HEALTH_TAG)
                ? Mth.clamp(tag.getFloat(HEALTH_TAG), 0.0F, MAX_HEALTH)
                : MAX_HEALTH;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Sends the full saved state, so the client gets active, hurtTicks and health for
        // rendering.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from this entity's getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Discards warp creatures in a cube 30 blocks out in each direction and turns warp blocks in a
     * sphere of radius 30 (cut to 8 blocks above and below) into dead or empty forms, skipping
     * anything within 30 blocks of another heart block.
     */
    private static void cleanseWound(ServerLevel level, BlockPos heartPos, int homeRadius) {
        int radius = CLEANSE_RADIUS;
        // Areas still covered by another living heart are left untouched
        List<BlockPos> protectingHearts = nearbyProtectingHearts(level, heartPos, radius + OTHER_HEART_PROTECTION_RADIUS);
        AABB bounds = new AABB(heartPos).inflate(radius);
        level.getEntities(VerseEntities.WARP_SPARK.get(), bounds, entity -> entity.isAlive()
                        && !isProtectedByOtherHeart(entity.blockPosition(), protectingHearts))
                .forEach(Entity::discard);
        level.getEntities(VerseEntities.WARP_TENTACLE.get(), bounds, entity -> entity.isAlive()
                        && !isProtectedByOtherHeart(entity.blockPosition(), protectingHearts))
                .forEach(Entity::discard);
        level.getEntities(VerseEntities.WARP_LURKER.get(), bounds, entity -> entity.isAlive()
                        && !isProtectedByOtherHeart(entity.blockPosition(), protectingHearts))
                .forEach(Entity::discard);
        level.getEntities(VerseEntities.WARPED_CREEPER.get(), bounds, entity -> entity.isAlive()
                        && !isProtectedByOtherHeart(entity.blockPosition(), protectingHearts))
                .forEach(Entity::discard);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Example: an offset of (30, 0, 0) gives 900, which equals radius squared and
                    // is kept, while (30, 0, 1) gives 901 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }

                    cursor.set(heartPos.getX() + dx, heartPos.getY() + dy, heartPos.getZ() + dz);
                    if (isProtectedByOtherHeart(cursor, protectingHearts)) {
                        continue;
                    }
                    BlockState found = level.getBlockState(cursor);
                    if (found.is(VerseBlocks.WARP.get())) {
                        level.setBlock(cursor,
                                VerseBlocks.DEAD_WARP.get().defaultBlockState(),
                                Block.UPDATE_ALL);
                    } else if (found.is(VerseBlocks.WARP_VINE.get())) {
                        // The dead vine state is built from the found vine state through
                        // copyShape.
                        level.setBlock(cursor,
                                DeadWarpVineBlock.copyShape(found, VerseBlocks.DEAD_WARP_VINE.get().defaultBlockState()),
                                Block.UPDATE_ALL);
                    } else if (found.is(VerseBlocks.WARP_BLOOM.get())
                            || found.is(VerseBlocks.GLOW_WARP_FLOWER.get())
                            || found.is(VerseBlocks.CORRUPT_REEDS.get())
                            || found.is(VerseBlocks.ASHEN_GRASS.get())
                            || found.is(VerseBlocks.WARP_POD.get())) {
                        // Plant-like warp blocks are removed to air, not replaced with a dead
                        // form.
                        level.setBlock(cursor,
                                Blocks.AIR.defaultBlockState(),
                                Block.UPDATE_ALL);
                    }
                }
            }
        }

        Vec3 center = Vec3.atCenterOf(heartPos);
        level.sendParticles(ParticleTypes.PORTAL, center.x(), center.y(), center.z(), 96, 0.8D, 0.8D, 0.8D, 0.16D);
        level.sendParticles(ParticleTypes.END_ROD, center.x(), center.y() + 0.2D, center.z(), 44, 0.45D, 0.7D, 0.45D, 0.10D);
        level.playSound(null, heartPos, VerseSounds.ENTER_DIMENSION.get(), SoundSource.BLOCKS, 1.2F, 0.72F);
    }

    /**
     * Scans a sphere of radius 60 cut to 12 blocks above and below, about 121 × 25 × 121 ≈ 366,000
     * positions, and collects every heart block except the dying one, whatever its block entity's
     * active flag.
     */
    private static List<BlockPos> nearbyProtectingHearts(ServerLevel level, BlockPos dyingHeart, int radius) {
        List<BlockPos> hearts = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -12; dy <= 12; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    cursor.set(dyingHeart.getX() + dx, dyingHeart.getY() + dy, dyingHeart.getZ() + dz);
                    if (!cursor.equals(dyingHeart) && level.getBlockState(cursor).is(VerseBlocks.WARP_HEART.get())) {
                        hearts.add(cursor.immutable());
                    }
                }
            }
        }
        return hearts;
    }

    private static boolean isProtectedByOtherHeart(BlockPos target, List<BlockPos> protectingHearts) {
        int radiusSqr = OTHER_HEART_PROTECTION_RADIUS * OTHER_HEART_PROTECTION_RADIUS;
        for (BlockPos heart : protectingHearts) {
            // Example: a target 25 blocks east of and 10 blocks above a heart gives 625 + 100 =
            // 725, which is within 900, so it is protected.
            if (target.distSqr(heart) <= radiusSqr) {
                return true;
            }
        }
        return false;
    }
}
