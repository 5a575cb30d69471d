/*
 * Registers the mod's three worldgen features in one deferred register, which register attaches to
 * the mod bus. Each feature is built with the NoneFeatureConfiguration codec, so none of them
 * takes settings.
 */
package com.welritor.verseworks.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VerseFeatures {
    /**
     * Feature ids take the form verseworks:<name>.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "verseworks");

    public static final DeferredHolder<Feature<?>, WarpCorruptedSurfaceFeature> WARP_CORRUPTED_SURFACE =
            FEATURES.register("warp_corrupted_surface", () -> new WarpCorruptedSurfaceFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, WarpCorruptedCaveFeature> WARP_CORRUPTED_CAVE =
            FEATURES.register("warp_corrupted_cave", () -> new WarpCorruptedCaveFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, WhisperGrovesFeature> WHISPER_GROVES =
            FEATURES.register("whisper_groves", () -> new WhisperGrovesFeature(NoneFeatureConfiguration.CODEC));

    private VerseFeatures() {
    }

    /**
     * Must run before feature registration so that the three holders are bound.
     */
    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
