/*
 * World-generation feature with no configuration that passes its origin and random source to
 * WarpCorruptedFeatureSupport.placeSurfacePatch, after a height and sky check.
 */
package com.welritor.verseworks.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class WarpCorruptedSurfaceFeature extends Feature<NoneFeatureConfiguration> {
    public WarpCorruptedSurfaceFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        // Skips only origins that cannot see the sky and are at least 16 blocks below sea level.
        // With sea level 63, a covered origin at y 47 is skipped, but one at y 48 is not.
        if (!level.canSeeSky(context.origin()) && context.origin().getY() <= level.getSeaLevel() - 16) {
            return false;
        }
        return WarpCorruptedFeatureSupport.placeSurfacePatch(level, context.origin(), context.random());
    }
}
