package com.welritor.verseworks.dimension;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * What a verse dimension is made of: its biomes, and whether warp corruption spawns in it.
 */
public record VerseDimensionParameters(List<ResourceLocation> biomeIds, boolean spawnWarp) {
}
