// Stand-in for Minecraft's LivingEntity: only the members VerseWorks calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeSupplier attributeSupplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int deathTime;
    protected int useItemRemaining;
    protected boolean dead;
    protected float lastHurt;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
        this.attributeSupplier = DefaultAttributes.getSupplier(entityType);
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Minecraft's list also holds armor and other attributes; only these three exist here, so
        // a lookup of any other gives null from getAttribute.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
    }

    // Attributes, health and effects.

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        if (instance == null && attributeSupplier.hasAttribute(attribute)) {
            boolean maxHealth = attribute.value() == Attributes.MAX_HEALTH.value();
            instance = new AttributeInstance(attribute, changed -> {
                if (maxHealth && this.getHealth() > this.getMaxHealth()) {
                    this.setHealth(this.getMaxHealth());
                }
            });
            attributes.put(attribute.value(), instance);
            instance.setBaseValue(attributeSupplier.getBaseValue(attribute));
        }
        return instance;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value() + " on " + this);
        }
        return instance.getValue();
    }

    public final float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, this.getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
        // A weaker but longer effect is refused and dropped here, while Minecraft keeps it hidden
        // under the stronger one so it resumes when that ends.
        if (existing != null && existing.getAmplifier() > effect.getAmplifier()
                || existing != null && existing.getAmplifier() == effect.getAmplifier() && existing.getDuration() >= effect.getDuration()) {
            return false;
        }
        activeEffects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    // Rotation.

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // Damage and death.

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.level().isClientSide() || this.isRemoved() || this.isDeadOrDying()) {
            return false;
        }
        float damage = amount;
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            damage = amount - this.lastHurt;
        } else {
            this.invulnerableTime = 20;
        }
        this.lastHurt = amount;
        // Damage comes off health as given, while Minecraft's hurt first reduces it by armor,
        // resistance and absorption and also applies knockback.
        this.setHealth(this.getHealth() - damage);
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            this.setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            this.lastHurtByPlayer = player;
            this.lastHurtByPlayerTime = 100;
        }
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        return true;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void die(DamageSource damageSource) {
        if (this.isRemoved() || this.dead) {
            return;
        }
        this.dead = true;
        if (this.level() instanceof ServerLevel serverLevel) {
            this.dropAllDeathLoot(serverLevel, damageSource);
        }
        this.setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource damageSource) {
        // Loot drops whatever the mob-loot game rule says, and unlike Minecraft no equipment or
        // experience is dropped here.
        boolean recentlyHit = this.lastHurtByPlayerTime > 0;
        this.dropFromLootTable(damageSource, recentlyHit);
        this.dropCustomDeathLoot(level, damageSource, recentlyHit);
    }

    /**
     * Empty here, so nothing drops, while Minecraft rolls the entity's loot table in this method.
     */
    protected void dropFromLootTable(DamageSource damageSource, boolean hitByPlayer) {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    // Collision flags.

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator();
    }

    @Override
    public float maxUpStep() {
        // Fixed here, while Minecraft reads the step-height attribute, whose default is 0.6.
        return 0.6F;
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != this.level()) {
            return false;
        }
        Vec3 from = this.getEyePosition();
        Vec3 to = entity.getEyePosition();
        if (to.distanceToSqr(from) > 128.0D * 128.0D) {
            return false;
        }
        return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // Ticking: timers, effects and death, then AI (server) and movement.

    @Override
    public void tick() {
        super.tick();
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.lastHurtByPlayerTime > 0) {
            this.lastHurtByPlayerTime--;
        } else {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.setLastHurtByMob(null);
        }
        this.tickEffects();
        if (this.isDeadOrDying()) {
            this.tickDeath();
        }
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        this.aiStep();
        double moved = Math.sqrt((this.getX() - this.xo) * (this.getX() - this.xo) + (this.getZ() - this.zo) * (this.getZ() - this.zo));
        this.walkAnimation.update(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick(this, () -> { })) {
                it.remove();
            }
        }
    }

    public void aiStep() {
        // On the client this returns at once, so the entity neither moves nor interpolates there,
        // while Minecraft's aiStep still steps clients toward the server's position.
        if (this.level().isClientSide()) {
            return;
        }
        if (!this.isDeadOrDying()) {
            this.serverAiStep();
        }
        this.travel(Vec3.ZERO);
    }

    protected void serverAiStep() {
    }

    /** Moves by deltaMovement, then applies gravity (unless noGravity) and drag: ground 0.546, air 0.91 sideways, 0.98 vertically. */
    public void travel(Vec3 travelVector) {
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 delta = this.getDeltaMovement();
        // Ground drag is fixed at 0.546 and travelVector is ignored, while Minecraft uses the
        // friction of the block below times 0.91 and accelerates by the input vector.
        double drag = this.onGround() ? 0.546D : 0.91D;
        double dy = this.isNoGravity() ? delta.y : delta.y - 0.08D;
        this.setDeltaMovement(delta.x * drag, dy * 0.98D, delta.z * drag);
    }
}
