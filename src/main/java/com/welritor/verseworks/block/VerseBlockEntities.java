/*
 * Registers the two block entity types under "verseworks", one for warp pods and one for warp
 * hearts.
 */
package com.welritor.verseworks.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VerseBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "verseworks");

    /**
     * The supplier runs only at registration, so VerseBlocks.WARP_POD.get() is called after blocks
     * are registered. The type is valid only on that single block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WarpPodBlockEntity>> WARP_POD =
            BLOCK_ENTITIES.register("warp_pod", () -> BlockEntityType.Builder.of(WarpPodBlockEntity::new, VerseBlocks.WARP_POD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WarpHeartBlockEntity>> WARP_HEART =
            BLOCK_ENTITIES.register("warp_heart", () -> BlockEntityType.Builder.of(WarpHeartBlockEntity::new, VerseBlocks.WARP_HEART.get()).build(null));

    private VerseBlockEntities() {
    }

    /**
     * Must be called with the mod bus, as the VerseWorks constructor does, or neither type is
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
