/*
 * Declares the mod's six entity types in one deferred register under the verseworks namespace, and
 * hands that register to the mod event bus. Each holder's supplier builds its type only when the
 * register fires, pairing a constructor reference with a mob category and the hitbox width and
 * height of that entity class. The lightning is MISC and the other five are MONSTER. register must
 * attach the register to the mod bus before entity types are registered, so that the holders get
 * bound.
 */
package com.welritor.verseworks.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Each type is sized from its entity's own HITBOX_* constants.
 */
public final class VerseEntities {
    /**
     * Every holder below goes through this one register, so each id is verseworks:<name>.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "verseworks");

    /**
     * The build id matches the register name. One constant serves as both width and height, so the
     * box is as wide as it is tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarpLightningEntity>> WARP_LIGHTNING =
            ENTITIES.register("warp_lightning", () -> EntityType.Builder.of(WarpLightningEntity::new, MobCategory.MISC)
                    .sized(WarpLightningEntity.HITBOX_SIZE, WarpLightningEntity.HITBOX_SIZE)
                    .build("warp_lightning"));

    public static final DeferredHolder<EntityType<?>, EntityType<WarpSparkEntity>> WARP_SPARK =
            ENTITIES.register("warp_spark", () -> EntityType.Builder.of(WarpSparkEntity::new, MobCategory.MONSTER)
                    .sized(WarpSparkEntity.HITBOX_WIDTH, WarpSparkEntity.HITBOX_HEIGHT)
                    .build("warp_spark"));

    public static final DeferredHolder<EntityType<?>, EntityType<WarpTentacleEntity>> WARP_TENTACLE =
            ENTITIES.register("warp_tentacle", () -> EntityType.Builder.of(WarpTentacleEntity::new, MobCategory.MONSTER)
                    .sized(WarpTentacleEntity.HITBOX_WIDTH, WarpTentacleEntity.HITBOX_HEIGHT)
                    .build("warp_tentacle"));

    public static final DeferredHolder<EntityType<?>, EntityType<WarpLurkerEntity>> WARP_LURKER =
            ENTITIES.register("warp_lurker", () -> EntityType.Builder.of(WarpLurkerEntity::new, MobCategory.MONSTER)
                    .sized(WarpLurkerEntity.HITBOX_WIDTH, WarpLurkerEntity.HITBOX_HEIGHT)
                    .build("warp_lurker"));

    public static final DeferredHolder<EntityType<?>, EntityType<WarpedCreeperEntity>> WARPED_CREEPER =
            ENTITIES.register("warped_creeper", () -> EntityType.Builder.of(WarpedCreeperEntity::new, MobCategory.MONSTER)
                    .sized(WarpedCreeperEntity.HITBOX_WIDTH, WarpedCreeperEntity.HITBOX_HEIGHT)
                    .build("warped_creeper"));

    public static final DeferredHolder<EntityType<?>, EntityType<WhisperSpiderEntity>> WHISPER_SPIDER =
            ENTITIES.register("whisper_spider", () -> EntityType.Builder.of(WhisperSpiderEntity::new, MobCategory.MONSTER)
                    .sized(WhisperSpiderEntity.HITBOX_WIDTH, WhisperSpiderEntity.HITBOX_HEIGHT)
                    .build("whisper_spider"));

    private VerseEntities() {
    }

    /**
     * Hooks the register onto the mod bus so the suppliers above run when entity types are
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
