// Stand-in for Minecraft's Entity: only the members VerseWorks calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private static final double EPSILON = 1.0E-7D;

    private final EntityType<?> type;
    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityDimensions dimensions;
    protected final RandomSource random = RandomSource.create(ThreadLocalRandom.current().nextLong());
    protected final SynchedEntityData entityData;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean silent;
    private boolean noGravity;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Vec3 stuckSpeedMultiplier;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> entityType, Level level) {
        this.type = entityType;
        this.level = level;
        this.dimensions = entityType.getDimensions();
        this.bb = dimensions.makeBoundingBox(0.0D, 0.0D, 0.0D);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public void tick() {
        this.baseTick();
    }

    /**
     * This only stores the previous position and rotation. Minecraft's baseTick also handles fire,
     * water, portals and other per-tick state.
     */
    public void baseTick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    /**
     * This writes only the UUID before the subclass data. Minecraft's version also saves position,
     * motion, rotation, fall distance and other base fields, which its load reads back.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", this.uuid);
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        this.readAdditionalSaveData(tag);
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * The pose is kept in a plain field, and the box keeps the type's dimensions. In Minecraft a
     * pose change goes through synched data and can resize the entity, for example when crouching.
     */
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    // Position, rotation and geometry.

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public final Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public final Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0D, getEyeHeight(), 0.0D);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.x, entity.y, entity.z);
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity entity) {
        return (float) Math.sqrt(distanceToSqr(entity));
    }

    // Motion and collision.

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.getDeltaMovement().add(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
        this.resetFallDistance();
        this.stuckSpeedMultiplier = motionMultiplier;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * This calls causeFallDamage directly and never uses state or pos. In Minecraft the landed-on
     * block's fallOn makes that call, so blocks such as hay can change the damage.
     */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (this.fallDistance > 0.0F) {
                this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
            }
            this.resetFallDistance();
        } else if (y < 0.0D) {
            this.fallDistance -= (float) y;
        }
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /**
     * Moves by the given amount. Unless noPhysics is set, the box stops at full-cube (sturdy-topped) and leaves
     * blocks, axis by axis (Y, X, Z), stepping up at most maxUpStep() when a horizontal move is blocked on the ground.
     */
    public void move(MoverType type, Vec3 movement) {
        if (stuckSpeedMultiplier != null) {
            movement = movement.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = null;
            this.setDeltaMovement(Vec3.ZERO);
        }
        if (noPhysics) {
            this.setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        double[] box = {bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ};
        // Only blocks stop the box here. Minecraft also collides with the world border and with
        // entities whose canBeCollidedWith is true.
        double[] moved = collide(box.clone(), movement.x, movement.y, movement.z);
        boolean blockedSideways = moved[0] != movement.x || moved[2] != movement.z;
        float step = this.maxUpStep();
        if (blockedSideways && step > 0.0F && (onGround || movement.y < 0.0D && moved[1] != movement.y)) {
            double[] stepBox = box.clone();
            double up = collideAxis(stepBox, 1, step);
            shift(stepBox, 1, up);
            double sx = collideAxis(stepBox, 0, movement.x);
            shift(stepBox, 0, sx);
            double sz = collideAxis(stepBox, 2, movement.z);
            shift(stepBox, 2, sz);
            double down = collideAxis(stepBox, 1, -up + Math.min(0.0D, movement.y));
            if (sx * sx + sz * sz > moved[0] * moved[0] + moved[2] * moved[2]) {
                moved = new double[]{sx, up + down, sz};
            }
        }
        this.horizontalCollision = moved[0] != movement.x || moved[2] != movement.z;
        this.verticalCollision = moved[1] != movement.y;
        this.setPos(x + moved[0], y + moved[1], z + moved[2]);
        this.setOnGround(verticalCollision && movement.y < 0.0D);
        BlockPos below = BlockPos.containing(x, y - 0.2D, z);
        this.checkFallDamage(moved[1], onGround, level.getBlockState(below), below);
        Vec3 delta = this.getDeltaMovement();
        // A vertical hit always zeroes the Y motion here. In Minecraft the landed-on block decides
        // through updateEntityAfterFallOn, which is how slime blocks bounce.
        this.setDeltaMovement(moved[0] != movement.x ? 0.0D : delta.x, verticalCollision ? 0.0D : delta.y, moved[2] != movement.z ? 0.0D : delta.z);
    }

    private double[] collide(double[] box, double dx, double dy, double dz) {
        dy = collideAxis(box, 1, dy);
        shift(box, 1, dy);
        dx = collideAxis(box, 0, dx);
        shift(box, 0, dx);
        dz = collideAxis(box, 2, dz);
        return new double[]{dx, dy, dz};
    }

    private static void shift(double[] box, int axis, double amount) {
        box[axis] += amount;
        box[axis + 3] += amount;
    }

    // Limits a move along one axis (0 x, 1 y, 2 z) by the solid unit cubes in the swept span; cubes already overlapping the box are ignored.
    private double collideAxis(double[] box, int axis, double amount) {
        if (Math.abs(amount) < EPSILON) {
            return 0.0D;
        }
        int a1 = (axis + 1) % 3;
        int a2 = (axis + 2) % 3;
        int from1 = Mth.floor(box[a1] + EPSILON);
        int to1 = Mth.floor(box[a1 + 3] - EPSILON);
        int from2 = Mth.floor(box[a2] + EPSILON);
        int to2 = Mth.floor(box[a2 + 3] - EPSILON);
        int start = amount > 0.0D ? Mth.floor(box[axis + 3] - EPSILON) : Mth.floor(box[axis] + EPSILON);
        int end = amount > 0.0D ? Mth.floor(box[axis + 3] + amount) : Mth.floor(box[axis] + amount);
        int dir = amount > 0.0D ? 1 : -1;
        int[] cell = new int[3];
        for (int c = start; dir > 0 ? c <= end : c >= end; c += dir) {
            double limit = amount > 0.0D ? c - box[axis + 3] : c + 1 - box[axis];
            if (amount > 0.0D ? limit < -EPSILON : limit > EPSILON) {
                continue;
            }
            if (Math.abs(limit) >= Math.abs(amount)) {
                break;
            }
            for (int i = from1; i <= to1; i++) {
                for (int j = from2; j <= to2; j++) {
                    cell[axis] = c;
                    cell[a1] = i;
                    cell[a2] = j;
                    if (isSolidForCollision(new BlockPos(cell[0], cell[1], cell[2]))) {
                        return amount > 0.0D ? Math.max(0.0D, limit) : Math.min(0.0D, limit);
                    }
                }
            }
        }
        return amount;
    }

    private boolean isSolidForCollision(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isFaceSturdy(level, pos, Direction.UP) || state.is(BlockTags.LEAVES);
    }

    // Drops.

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return this.spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() {
        return String.format("%s[%s/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), type, id, x, y, z);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
