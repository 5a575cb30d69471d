/*
 * Declares all of the mod's blocks on one deferred register under "verseworks". Special blocks get
 * their own classes, and the rest are plain blocks that differ only in strength, light and
 * collision. Nothing is created until register() attaches the register to the mod bus, and each
 * DeferredBlock resolves only after that.
 */
package com.welritor.verseworks.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's blocks. None has an item form; they are only placed by world generation and by the
 * mod's own logic.
 */
public final class VerseBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("verseworks");

    /**
     * Strength -1 makes the heart unbreakable by mining; it only dies from player attacks.
     */
    public static final DeferredBlock<WarpHeartBlock> WARP_HEART = BLOCKS.registerBlock("warp_heart", WarpHeartBlock::new,
            BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noOcclusion().lightLevel(state -> 7));
    /**
     * noOcclusion, so neighbouring faces stay visible around the pod. Its STAGE property and
     * ticking live in WarpPodBlock and its block entity.
     */
    public static final DeferredBlock<WarpPodBlock> WARP_POD = BLOCKS.registerBlock("warp_pod", WarpPodBlock::new,
            BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
    // Without randomTicks the vines never spread.
    public static final DeferredBlock<WarpVineBlock> WARP_VINE = BLOCKS.registerBlock("warp_vine", WarpVineBlock::new,
            BlockBehaviour.Properties.of().noCollission().strength(0.2F).replaceable());
    /**
     * Same properties as the live vine, so swapping one for the other with copyShape changes only
     * the kind.
     */
    public static final DeferredBlock<DeadWarpVineBlock> DEAD_WARP_VINE = BLOCKS.registerBlock("dead_warp_vine", DeadWarpVineBlock::new,
            BlockBehaviour.Properties.of().noCollission().strength(0.2F).replaceable());
    /**
     * Light level 10 for every facing and variant, since the lambda ignores the state.
     */
    public static final DeferredBlock<MysticCrystalBlock> MYSTIC_CRYSTAL = BLOCKS.registerBlock("mystic_crystal", MysticCrystalBlock::new,
            BlockBehaviour.Properties.of().strength(1.5F).noOcclusion().lightLevel(state -> 10));
    public static final DeferredBlock<StaleWhisperBerryBlock> STALE_WHISPER_BERRY = BLOCKS.registerBlock("stale_whisper_berry", StaleWhisperBerryBlock::new,
            BlockBehaviour.Properties.of().strength(0.5F));

    /**
     * strength with one value sets both hardness and explosion resistance, so these three resist
     * blasts only at 1.5. The corrupt stone blocks below resist at 6.0.
     */
    public static final DeferredBlock<Block> WARP = BLOCKS.registerSimpleBlock("warp", BlockBehaviour.Properties.of().strength(1.5F));
    public static final DeferredBlock<Block> DEAD_WARP = BLOCKS.registerSimpleBlock("dead_warp", BlockBehaviour.Properties.of().strength(1.5F));
    public static final DeferredBlock<Block> STABILIZED_WARP = BLOCKS.registerSimpleBlock("stabilized_warp", BlockBehaviour.Properties.of().strength(1.5F));
    public static final DeferredBlock<Block> CORRUPT_STONE = BLOCKS.registerSimpleBlock("corrupt_stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final DeferredBlock<Block> CRACKED_CORRUPT_STONE = BLOCKS.registerSimpleBlock("cracked_corrupt_stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final DeferredBlock<Block> CRACKED_CORRUPT_STONE_BRICKS = BLOCKS.registerSimpleBlock("cracked_corrupt_stone_bricks", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final DeferredBlock<Block> ASH_SILT = BLOCKS.registerSimpleBlock("ash_silt", BlockBehaviour.Properties.of().strength(0.5F));
    // A leaves block, so its faces are not sturdy, as with any leaves.
    public static final DeferredBlock<LeavesBlock> DEAD_WARP_LEAVES = BLOCKS.registerBlock("dead_warp_leaves", LeavesBlock::new,
            BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());
    public static final DeferredBlock<Block> WARP_CACHE = BLOCKS.registerSimpleBlock("warp_cache", BlockBehaviour.Properties.of().strength(2.5F));
    public static final DeferredBlock<Block> WHISPER_BERRY = BLOCKS.registerSimpleBlock("whisper_berry", BlockBehaviour.Properties.of().strength(0.5F));
    public static final DeferredBlock<Block> WHISPER_STEM = BLOCKS.registerSimpleBlock("whisper_stem", BlockBehaviour.Properties.of().strength(2.0F));

    /**
     * plant() returns a new Properties on each call, so adding light 9 to the glow flower does not
     * reach the other plants.
     */
    public static final DeferredBlock<Block> WARP_BLOOM = BLOCKS.registerSimpleBlock("warp_bloom", plant());
    public static final DeferredBlock<Block> GLOW_WARP_FLOWER = BLOCKS.registerSimpleBlock("glow_warp_flower", plant().lightLevel(state -> 9));
    public static final DeferredBlock<Block> CORRUPT_REEDS = BLOCKS.registerSimpleBlock("corrupt_reeds", plant());
    public static final DeferredBlock<Block> ASHEN_GRASS = BLOCKS.registerSimpleBlock("ashen_grass", plant());

    private VerseBlocks() {
    }

    /**
     * Plants have no collision, so they are never sturdy, and break instantly.
     */
    private static BlockBehaviour.Properties plant() {
        return BlockBehaviour.Properties.of().noCollission().instabreak().noOcclusion();
    }

    /**
     * Must be called with the mod bus, as the VerseWorks constructor does, before any of these
     * holders can be read.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
