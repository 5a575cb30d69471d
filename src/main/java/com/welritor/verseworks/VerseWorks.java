/*
 * Mod entry point. The constructor hooks each of the mod's deferred registers onto the mod event
 * bus, registers the common config spec, and subscribes registerAttributes. The holders resolve
 * only once the bus fires its registry events. registerAttributes relies on
 * EntityAttributeCreationEvent coming after registration, so each get() already returns the entity
 * type.
 */
package com.welritor.verseworks;

import com.welritor.verseworks.block.VerseBlockEntities;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLurkerEntity;
import com.welritor.verseworks.entity.WarpSparkEntity;
import com.welritor.verseworks.entity.WarpTentacleEntity;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.entity.WhisperSpiderEntity;
import com.welritor.verseworks.item.VerseItems;
import com.welritor.verseworks.particle.VerseParticles;
import com.welritor.verseworks.sound.VerseSounds;
import com.welritor.verseworks.worldgen.VerseFeatures;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This id must match the "verseworks" namespace used by the deferred registers and the client
 * subscriber.
 */
@Mod("verseworks")
public final class VerseWorks {
    public static final Logger LOGGER = LoggerFactory.getLogger("VerseWorks");

    public VerseWorks(IEventBus modEventBus, ModContainer modContainer) {
        VerseBlocks.register(modEventBus);
        VerseBlockEntities.register(modEventBus);
        VerseEntities.register(modEventBus);
        VerseItems.register(modEventBus);
        VerseSounds.register(modEventBus);
        VerseParticles.register(modEventBus);
        VerseFeatures.register(modEventBus);
        // Registers Config.SPEC as the COMMON config, which backs Config.sableCompatMode().
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Subscribes by event class, so registerAttributes runs once when attribute maps are
        // collected.
        modEventBus.addListener(EntityAttributeCreationEvent.class, VerseWorks::registerAttributes);
    }

    // WarpLightningEntity is a plain Entity and has no attributes.
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Every living entity type registered by the mod needs an attribute map put here, or it
        // has none when spawned.
        event.put(VerseEntities.WARP_LURKER.get(), WarpLurkerEntity.createAttributes().build());
        event.put(VerseEntities.WARP_SPARK.get(), WarpSparkEntity.createAttributes().build());
        event.put(VerseEntities.WARP_TENTACLE.get(), WarpTentacleEntity.createAttributes().build());
        event.put(VerseEntities.WARPED_CREEPER.get(), WarpedCreeperEntity.createAttributes().build());
        event.put(VerseEntities.WHISPER_SPIDER.get(), WhisperSpiderEntity.createAttributes().build());
    }
}
