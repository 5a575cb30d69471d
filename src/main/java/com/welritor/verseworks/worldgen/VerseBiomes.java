/*
 * Names the mod's biomes and answers questions about a dimension's biome list: whether warp
 * corruption still has to be added, whether maze or special-terrain biomes are present, whether
 * the dimension contains only Whisper Groves, and which biomes the warp-corrupted ones are built
 * on. The methods only read the list from VerseDimensionParameters.
 */
package com.welritor.verseworks.worldgen;

import com.welritor.verseworks.dimension.VerseDimensionParameters;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class VerseBiomes {
    public static final ResourceLocation WARP_CORRUPTED_SURFACE = ResourceLocation.fromNamespaceAndPath("verseworks", "warp_corrupted_surface");
    public static final ResourceLocation WARP_CORRUPTED_CAVE = ResourceLocation.fromNamespaceAndPath("verseworks", "warp_corrupted_cave");
    public static final ResourceLocation RAINBOW_MAZE = ResourceLocation.fromNamespaceAndPath("verseworks", "rainbow_maze");
    public static final ResourceLocation GLACIAL_LABYRINTH = ResourceLocation.fromNamespaceAndPath("verseworks", "glacial_labyrinth");
    public static final ResourceLocation SHADOW_MINES = ResourceLocation.fromNamespaceAndPath("verseworks", "shadow_mines");
    public static final ResourceLocation SPLEEF_FIELD = ResourceLocation.fromNamespaceAndPath("verseworks", "spleef_field");
    public static final ResourceLocation WHISPER_GROVES = ResourceLocation.fromNamespaceAndPath("verseworks", "whisper_groves");

    private static final List<ResourceLocation> FALLBACK_WARP_BASE_BIOMES = List.of(
            ResourceLocation.withDefaultNamespace("plains"),
            ResourceLocation.withDefaultNamespace("forest"),
            ResourceLocation.withDefaultNamespace("dark_forest"),
            ResourceLocation.withDefaultNamespace("old_growth_spruce_taiga")
    );

    private VerseBiomes() {
    }

    /**
     * True only when warp spawning is on and the list does not already contain a warp-corrupted
     * biome, so corruption is never added twice.
     */
    public static boolean usesWarpCorruptedBiomes(VerseDimensionParameters parameters) {
        return parameters.spawnWarp() && parameters.biomeIds().stream().noneMatch(VerseBiomes::isWarpCorruptedBiome);
    }

    public static boolean isWarpCorruptedBiome(ResourceLocation biomeId) {
        return WARP_CORRUPTED_SURFACE.equals(biomeId) || WARP_CORRUPTED_CAVE.equals(biomeId);
    }

    public static boolean isLiminalMazeBiome(ResourceLocation biomeId) {
        return RAINBOW_MAZE.equals(biomeId) || GLACIAL_LABYRINTH.equals(biomeId);
    }

    public static boolean hasLiminalMazeBiome(VerseDimensionParameters parameters) {
        return parameters.biomeIds().stream().anyMatch(VerseBiomes::isLiminalMazeBiome);
    }

    /**
     * Shadow Mines and Spleef Field are the biomes that LiminalTerrainGenerator.applySurface
     * rewrites column by column; the two maze biomes also count as special terrain here.
     */
    public static boolean isSpecialTerrainBiome(ResourceLocation biomeId) {
        return isLiminalMazeBiome(biomeId) || SHADOW_MINES.equals(biomeId) || SPLEEF_FIELD.equals(biomeId);
    }

    public static boolean isWhisperGroves(ResourceLocation biomeId) {
        return WHISPER_GROVES.equals(biomeId);
    }

    public static boolean isWhisperOnlyDimension(VerseDimensionParameters parameters) {
        // Requires exactly one entry. A list with Whisper Groves plus any other biome, or with
        // Whisper Groves listed twice, returns false.
        return parameters.biomeIds().size() == 1 && WHISPER_GROVES.equals(parameters.biomeIds().getFirst());
    }

    public static boolean hasSpecialTerrainBiome(VerseDimensionParameters parameters) {
        return parameters.biomeIds().stream().anyMatch(VerseBiomes::isSpecialTerrainBiome);
    }

    public static List<ResourceLocation> warpCorruptedBaseBiomes(VerseDimensionParameters parameters) {
        // An empty biome list falls back to four vanilla overworld biomes; any other list is
        // returned as given.
        return parameters.biomeIds().isEmpty() ? FALLBACK_WARP_BASE_BIOMES : parameters.biomeIds();
    }
}
