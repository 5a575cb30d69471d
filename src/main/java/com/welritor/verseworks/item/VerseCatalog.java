/*
 * Builds random verse rewards from a fixed list of seven biomes. createRandomDropReward flips a
 * coin between a blank verse and an inscribed one. For the inscribed case it picks one biome and
 * wraps it in VerseDimensionParameters, taking the warp flag from VerseBiomes. toTag then stores
 * that as the stack's custom data.
 */
package com.welritor.verseworks.item;

import com.welritor.verseworks.dimension.VerseDimensionParameters;
import com.welritor.verseworks.worldgen.VerseBiomes;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The biomes a verse can be inscribed with, and the rewards drawn from them.
 */
public final class VerseCatalog {
    /**
     * Only the random pick uses this list; it draws an index from 0 to 6 with equal odds.
     */
    private static final List<ResourceLocation> BIOMES = List.of(
            VerseBiomes.WARP_CORRUPTED_SURFACE,
            VerseBiomes.WARP_CORRUPTED_CAVE,
            VerseBiomes.RAINBOW_MAZE,
            VerseBiomes.GLACIAL_LABYRINTH,
            VerseBiomes.SHADOW_MINES,
            VerseBiomes.SPLEEF_FIELD,
            VerseBiomes.WHISPER_GROVES
    );

    private VerseCatalog() {
    }

    /**
     * Even odds of one blank verse, or one verse inscribed with a single random catalogue biome,
     * spawning warp only when that biome is a warp-corrupted one.
     */
    public static ItemStack createRandomDropReward(Item verse, Item blankVerse, RegistryAccess registries, RandomSource random) {
        // Randomness is consumed in a fixed order: one boolean, then one int only when inscribing.
        if (random.nextBoolean()) {
            return new ItemStack(blankVerse, 1);
        }

        ResourceLocation biome = BIOMES.get(random.nextInt(BIOMES.size()));
        VerseDimensionParameters parameters = new VerseDimensionParameters(List.of(biome), VerseBiomes.isWarpCorruptedBiome(biome));
        ItemStack stack = new ItemStack(verse, 1);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(toTag(parameters)));
        return stack;
    }

    /**
     * Writes Biomes as a list of full id strings and SpawnWarp as a boolean. An empty biome list
     * still writes an empty Biomes list.
     */
    private static CompoundTag toTag(VerseDimensionParameters parameters) {
        ListTag biomes = new ListTag();
        for (ResourceLocation biome : parameters.biomeIds()) {
            biomes.add(StringTag.valueOf(biome.toString()));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Biomes", biomes);
        tag.putBoolean("SpawnWarp", parameters.spawnWarp());
        return tag;
    }
}
