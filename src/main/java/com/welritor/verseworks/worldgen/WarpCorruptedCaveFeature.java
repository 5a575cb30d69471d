/*
 * Places a warp-corrupted cave patch. It passes the level, origin and random from the placement
 * context to WarpCorruptedFeatureSupport.placeCavePatch and returns that call's success flag.
 */
package com.welritor.verseworks.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The cave twin of WarpCorruptedSurfaceFeature, placed in the warp_corrupted_cave biome.
 */
public final class WarpCorruptedCaveFeature extends Feature<NoneFeatureConfiguration> {
    public WarpCorruptedCaveFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Takes no configuration; whether anything was placed depends entirely on the helper's
        // result.
        return WarpCorruptedFeatureSupport.placeCavePatch(context.level(), context.origin(), context.random());
    }
}
