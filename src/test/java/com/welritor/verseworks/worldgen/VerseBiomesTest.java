/*
 * Checks the static biome queries of VerseBiomes against VerseDimensionParameters, each built from
 * a biome list and a boolean flag, including the fallback when the list is empty.
 */
package com.welritor.verseworks.worldgen;

import static com.welritor.verseworks.worldgen.VerseBiomes.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.dimension.VerseDimensionParameters;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class VerseBiomesTest {
    static final ResourceLocation PLAINS = ResourceLocation.withDefaultNamespace("plains");

    @Test
    void dimensionParametersAnswerTheBiomeQueries() {
        // With the flag set, plains plus a maze counts as warp-corrupted, maze and special
        // terrain, and the base biome list returned is the very same list instance.
        VerseDimensionParameters mixed = new VerseDimensionParameters(List.of(PLAINS, GLACIAL_LABYRINTH), true);
        assertTrue(usesWarpCorruptedBiomes(mixed));
        assertTrue(hasLiminalMazeBiome(mixed));
        assertTrue(hasSpecialTerrainBiome(mixed));
        assertFalse(isWhisperOnlyDimension(mixed));
        assertSame(mixed.biomeIds(), warpCorruptedBaseBiomes(mixed));
    }

    @Test
    void biomeRulesCoverWarpListsSpecialTerrainAndEmptyLists() {
        // Listing WARP_CORRUPTED_CAVE with the flag set, or clearing the flag, turns
        // warp-corrupted use off.
        assertFalse(usesWarpCorruptedBiomes(new VerseDimensionParameters(List.of(PLAINS, WARP_CORRUPTED_CAVE), true)));
        assertFalse(usesWarpCorruptedBiomes(new VerseDimensionParameters(List.of(PLAINS), false)));
        // Shadow mines count as special terrain but not as a maze, and adding them means the
        // dimension is no longer whisper-only.
        VerseDimensionParameters mines = new VerseDimensionParameters(List.of(SHADOW_MINES, WHISPER_GROVES), false);
        assertTrue(hasSpecialTerrainBiome(mines));
        assertFalse(hasLiminalMazeBiome(mines));
        assertFalse(isWhisperOnlyDimension(mines));
        assertTrue(isWhisperOnlyDimension(new VerseDimensionParameters(List.of(WHISPER_GROVES), false)));
        assertFalse(hasSpecialTerrainBiome(new VerseDimensionParameters(List.of(WARP_CORRUPTED_SURFACE, WHISPER_GROVES), true)));

        // An empty list with the flag set still uses warp-corrupted biomes but is not
        // whisper-only, and its base biomes fall back to four ids in the minecraft namespace.
        VerseDimensionParameters empty = new VerseDimensionParameters(List.of(), true);
        assertFalse(isWhisperOnlyDimension(empty));
        assertTrue(usesWarpCorruptedBiomes(empty));
        assertFalse(hasLiminalMazeBiome(empty));
        List<ResourceLocation> fallback = warpCorruptedBaseBiomes(empty);
        assertEquals(4, fallback.size());
        assertTrue(fallback.stream().allMatch(id -> id.getNamespace().equals("minecraft")));
    }
}
