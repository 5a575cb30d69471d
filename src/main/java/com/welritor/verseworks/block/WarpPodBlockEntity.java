/*
 * Runs a pod block's server-side lifecycle. The block state's STAGE value picks which per-tick
 * step runs, and each step moves the block on through WarpPodBlock.setStage. A pod allowed to
 * mature counts down a random delay while NORMAL, then turns MATURE at full scale. When a
 * qualifying player comes within its trigger radius it opens and releases one WarpedCreeperEntity
 * aimed at that player. It then drips particles for a fixed decay period before turning DEAD.
 * Every change is saved to NBT and pushed to clients through setChangedAndSync and the update
 * packet, so scale, rotation and texture variant read through the getters match the server.
 */
package com.welritor.verseworks.block;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.particle.VerseParticles;
import com.welritor.verseworks.sound.VerseSounds;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WarpPodBlockEntity extends BlockEntity {
    /**
     * At 20 ticks per second these bounds are 6 and 16 minutes (7200 and 19200 ticks), and
     * DECAY_TICKS is 10 seconds (200 ticks).
     */
    private static final int MIN_MATURE_TICKS = 20 * 60 * 6;
    private static final int MAX_MATURE_TICKS = 20 * 60 * 16;
    private static final int DECAY_TICKS = 20 * 10;

    /**
     * Matches the fallback used in loadAdditional when the tag has no RenderScale.
     */
    private float renderScale = 0.72F;
    /**
     * tickMaturation counts down only while this is true, and it clears the flag once the pod
     * matures so that step never fires twice.
     */
    private boolean canMature;
    /**
     * Integer.MAX_VALUE is what loadAdditional stores when MatureTicks is absent, and
     * tickMaturation treats that value as never maturing.
     */
    private int matureTicks;
    /**
     * Kept in the range 5 to 10 blocks by initialize, initializeFixed and loadAdditional.
     */
    private int triggerRadius = 7;
    private int decayTicks;
    /**
     * Saved to NBT so that a reload after opening cannot release a second creeper.
     */
    private boolean spawned;
    private float rotationDegrees;
    private int textureVariant;

    public WarpPodBlockEntity(BlockPos pos, BlockState state) {
        super(VerseBlockEntities.WARP_POD.get(), pos, state);
    }

    /**
     * DEAD has no branch, so a dead pod does no work each tick, and any non-server level returns
     * before the stage is read.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WarpPodBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        WarpPodStage stage = state.getValue(WarpPodBlock.STAGE);
        if (stage == WarpPodStage.NORMAL) {
            blockEntity.tickMaturation(serverLevel, pos);
        } else if (stage == WarpPodStage.MATURE) {
            blockEntity.tickTrigger(serverLevel, pos);
        } else if (stage == WarpPodStage.OPEN) {
            blockEntity.tickDecay(serverLevel, pos);
        }
    }

    /**
     * Centre pods get a scale of 0.76 to 0.80 and others 0.40 to 0.80. Maturing needs eligibleRoll
     * and then a coin flip, so about half of eligible pods mature. decayTicks is left unchanged
     * here.
     */
    public void initialize(RandomSource random, boolean isCenter, boolean eligibleRoll) {
        this.canMature = eligibleRoll && random.nextBoolean();
        this.renderScale = isCenter ? 0.76F + random.nextFloat() * 0.04F : 0.40F + random.nextFloat() * 0.40F;
        this.rotationDegrees = random.nextFloat() * 360.0F;
        this.textureVariant = random.nextInt(4);
        this.matureTicks = randomMatureTicks(random);
        this.triggerRadius = 5 + random.nextInt(6);
        setChangedAndSync();
    }

    /**
     * MATURE forces full scale; any other stage clamps targetScale, so 0.9 becomes 0.80 and 0.2
     * becomes 0.40. Only OPEN starts with a full decay count. The block's stage itself is not set
     * here.
     */
    public void initializeFixed(RandomSource random, WarpPodStage targetStage, float targetScale, boolean canMature) {
        this.canMature = canMature;
        this.renderScale = targetStage == WarpPodStage.MATURE ? 1.0F : Mth.clamp(targetScale, 0.40F, 0.80F);
        this.rotationDegrees = random.nextFloat() * 360.0F;
        this.textureVariant = random.nextInt(4);
        this.matureTicks = randomMatureTicks(random);
        this.triggerRadius = 5 + random.nextInt(6);
        this.decayTicks = targetStage == WarpPodStage.OPEN ? DECAY_TICKS : 0;
        setChangedAndSync();
    }

    public float renderScale() {
        return this.renderScale;
    }

    public float rotationDegrees() {
        return this.rotationDegrees;
    }

    public int textureVariant() {
        return this.textureVariant;
    }

    /**
     * With matureTicks at 7200, the first 7200 calls each decrement it, and the 7201st call finds
     * 0 and matures the pod.
     */
    private void tickMaturation(ServerLevel level, BlockPos pos) {
        if (!this.canMature || this.matureTicks == Integer.MAX_VALUE) {
            return;
        }

        if (this.matureTicks > 0) {
            this.matureTicks--;
            return;
        }

        // Full scale is set before the sync so clients receive it together with the MATURE stage.
        this.renderScale = 1.0F;
        this.canMature = false;
        WarpPodBlock.setStage(level, pos, WarpPodStage.MATURE);
        setChangedAndSync();
    }

    /**
     * Runs on every MATURE tick until nearestPlayer finds someone, and that player becomes the
     * creeper's target.
     */
    private void tickTrigger(ServerLevel level, BlockPos pos) {
        Player player = nearestPlayer(level, pos);
        if (player == null) {
            return;
        }

        WarpPodBlock.setStage(level, pos, WarpPodStage.OPEN);
        this.decayTicks = DECAY_TICKS;
        this.renderScale = 1.0F;

        playOpenSound(level, pos);
        spawnOpenGoop(level, pos);

        // spawned stays true after the first release, so a repeated trigger still plays the sound
        // and particles but adds no creeper.
        if (!this.spawned) {
            spawnCreeper(level, pos, player);
            this.spawned = true;
        }
        setChangedAndSync();
    }

    /**
     * The drip roll (one chance in four) happens even on the tick that ends decay. With 200 ticks
     * the pod turns DEAD on the 201st call.
     */
    private void tickDecay(ServerLevel level, BlockPos pos) {
        if (level.random.nextInt(4) == 0) {
            spawnDrip(level, pos);
        }

        if (this.decayTicks > 0) {
            this.decayTicks--;
            return;
        }

        WarpPodBlock.setStage(level, pos, WarpPodStage.DEAD);
        setChangedAndSync();
    }

    /**
     * The entity query uses a cube inflated by the radius around the block, and the predicate then
     * narrows it to a sphere. With radius 7 that keeps players whose squared distance is at most
     * 49. Dead, creative and spectator players are excluded, and the closest remaining player is
     * returned, or null.
     */
    private @Nullable Player nearestPlayer(ServerLevel level, BlockPos pos) {
        double radius = this.triggerRadius;
        // atCenterOf already adds 0.5 on each axis, so the extra 0.5 measures from the top face of
        // the block.
        Vec3 center = Vec3.atCenterOf(pos).add(0.0D, 0.5D, 0.0D);
        List<Player> players = level.getEntitiesOfClass(
            Player.class,
            new AABB(pos).inflate(radius, radius, radius),
            player -> player.isAlive() && !player.isCreative() && !player.isSpectator()
                && player.distanceToSqr(center) <= radius * radius
        );
        return players.stream()
            .min(Comparator.comparingDouble(player -> player.distanceToSqr(center)))
            .orElse(null);
    }

    private void spawnCreeper(ServerLevel level, BlockPos pos, Player player) {
        WarpedCreeperEntity creeper = new WarpedCreeperEntity(VerseEntities.WARPED_CREEPER.get(), level);
        // The creeper stands on the block's floor at its horizontal centre, facing a random yaw.
        creeper.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        creeper.setTarget(player);
        // Marks the creeper so it does not despawn naturally.
        creeper.setPersistenceRequired();
        level.addFreshEntity(creeper);
    }

    private void playOpenSound(ServerLevel level, BlockPos pos) {
        // A null player sends the sound to everyone nearby. Pitch varies from 0.94 to 1.06.
        level.playSound(
            null,
            pos,
            VerseSounds.WARP_POD_OPENING.get(),
            SoundSource.BLOCKS,
            0.82F,
            0.94F + level.random.nextFloat() * 0.12F
        );
    }

    /**
     * Each of the 22 passes sends a particle spread around a point 0.82 above the block centre. It
     * also sends a count-0 particle a quarter block higher, whose offset arguments carry xs, ys
     * and zs built from a random horizontal angle.
     */
    private void spawnOpenGoop(ServerLevel level, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos).add(0.0D, 0.82D, 0.0D);
        for (int i = 0; i < 22; i++) {
            double angle = level.random.nextDouble() * Mth.TWO_PI;
            double speed = 0.035D + level.random.nextDouble() * 0.070D;
            double xs = Mth.cos((float)angle) * speed;
            double zs = Mth.sin((float)angle) * speed;
            double ys = 0.035D + level.random.nextDouble() * 0.085D;
            level.sendParticles(VerseParticles.WARP_TENTACLE_DRIP.get(), center.x, center.y, center.z, 1, 0.14D, 0.18D, 0.14D, 0.0D);
            level.sendParticles(VerseParticles.WARP_TENTACLE_DRIP.get(), center.x, center.y + 0.25D, center.z, 0, xs, ys, zs, 0.0D);
        }
    }

    /**
     * Picks a point on a ring 0.16 to 0.48 from the block's vertical axis, between 0.35 and 1.25
     * above its floor.
     */
    private void spawnDrip(ServerLevel level, BlockPos pos) {
        double angle = level.random.nextDouble() * Mth.TWO_PI;
        double radius = 0.16D + level.random.nextDouble() * 0.32D;
        double x = pos.getX() + 0.5D + Mth.cos((float)angle) * radius;
        double y = pos.getY() + 0.35D + level.random.nextDouble() * 0.90D;
        double z = pos.getZ() + 0.5D + Mth.sin((float)angle) * radius;
        level.sendParticles(VerseParticles.WARP_TENTACLE_DRIP.get(), x, y, z, 0, 0.0D, -0.03D - level.random.nextDouble() * 0.02D, 0.0D, 0.0D);
    }

    private int randomMatureTicks(RandomSource random) {
        // nextInt's bound is exclusive, so the +1 makes MAX inclusive: 7200 plus a value from 0 to
        // 12000.
        return MIN_MATURE_TICKS + random.nextInt(MAX_MATURE_TICKS - MIN_MATURE_TICKS + 1);
    }

    /**
     * Passing the same state as old and new only asks clients to resend this block entity's data.
     * With no level attached yet, only setChanged runs.
     */
    private void setChangedAndSync() {
        setChanged();
        if (this.level != null) {
            BlockState state = getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys fall back to defaults, and CanMature, DecayTicks and Spawned read as false
        // or 0. Radius and variant are clamped so edited data stays in range.
        this.renderScale = tag.contains("RenderScale") ? tag.getFloat("RenderScale") : 0.72F;
        this.canMature = tag.getBoolean("CanMature");
        this.matureTicks = tag.contains("MatureTicks") ? tag.getInt("MatureTicks") : Integer.MAX_VALUE;
        this.triggerRadius = tag.contains("TriggerRadius") ? Mth.clamp(tag.getInt("TriggerRadius"), 5, 10) : 7;
        this.decayTicks = tag.getInt("DecayTicks");
        this.spawned = tag.getBoolean("Spawned");
        this.rotationDegrees = tag.contains("RotationDegrees") ? tag.getFloat("RotationDegrees") : 0.0F;
        this.textureVariant = tag.contains("TextureVariant") ? Mth.clamp(tag.getInt("TextureVariant"), 0, 3) : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("RenderScale", this.renderScale);
        tag.putBoolean("CanMature", this.canMature);
        tag.putInt("MatureTicks", this.matureTicks);
        tag.putInt("TriggerRadius", this.triggerRadius);
        tag.putInt("DecayTicks", this.decayTicks);
        tag.putBoolean("Spawned", this.spawned);
        tag.putFloat("RotationDegrees", this.rotationDegrees);
        tag.putInt("TextureVariant", this.textureVariant);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, which is the full saved data, so clients also
        // receive the timers and flags.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
