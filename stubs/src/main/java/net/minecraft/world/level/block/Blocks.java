// Stand-in for Minecraft's Blocks: only the members VerseWorks calls (plus DIRT), each knowing its behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    /**
     * A plain block with no axis property in this stub, while Minecraft's deepslate is a rotated
     * pillar that has one.
     */
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(Properties.of().strength(3.5F, 6.0F)));
    /**
     * Every ore here is a plain block, while Minecraft's ores drop experience and its redstone
     * ores also carry a lit state.
     */
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F, 0.5F)));
    /**
     * No snowy property and no spreading here, unlike Minecraft's grass block.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F, 0.6F)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1F, 0.1F)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2F, 0.2F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F, 2.8F)));
    /**
     * Logs are plain blocks with no axis property here, unlike Minecraft's rotated-pillar logs.
     */
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(Properties.of().strength(2.0F, 2.0F)));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Properties.of().strength(2.0F, 2.0F)));
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(Properties.of().strength(2.0F, 2.0F)));
    /**
     * Plain blocks without the six face properties of Minecraft's huge mushroom blocks.
     */
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(Properties.of().strength(0.2F, 0.2F)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(Properties.of().strength(0.2F, 0.2F)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(Properties.of().strength(0.2F, 0.2F)));
    /**
     * No random ticks and no extra slipperiness here, so this ice never melts, unlike Minecraft's.
     */
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F).noOcclusion()));
    /**
     * Uncoloured transparent blocks here, while Minecraft's stained glass carries a dye colour
     * that tints beacon beams.
     */
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", glass());
    public static final Block ORANGE_STAINED_GLASS = register("orange_stained_glass", glass());
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", glass());
    public static final Block LIME_STAINED_GLASS = register("lime_stained_glass", glass());
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", glass());
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", glass());
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", glass());
    public static final Block LIGHT_GRAY_STAINED_GLASS = register("light_gray_stained_glass", glass());
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F)));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(plant().replaceable()));
    public static final Block FERN = register("fern", new TallGrassBlock(plant().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(plant().replaceable()));
    public static final Block DANDELION = register("dandelion", new FlowerBlock(plant()));
    public static final Block POPPY = register("poppy", new FlowerBlock(plant()));
    public static final Block AZURE_BLUET = register("azure_bluet", new FlowerBlock(plant()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new FlowerBlock(plant()));
    public static final Block CORNFLOWER = register("cornflower", new FlowerBlock(plant()));
    public static final Block ALLIUM = register("allium", new FlowerBlock(plant()));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new MushroomBlock(plant().randomTicks()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new MushroomBlock(plant().randomTicks()));
    /**
     * A plain block here, so it does not slow entities inside it as Minecraft's cobweb does.
     */
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().strength(4.0F)));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(Properties.of().strength(0.1F)));
    public static final Block VINE = register("vine", new VineBlock(Properties.of().replaceable().noCollission().randomTicks().strength(0.2F)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().replaceable().strength(0.1F)));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().strength(3.5F).lightLevel(state -> 15).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F), () -> BlockEntityType.CHEST));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().strength(0.2F).randomTicks().noOcclusion()));

    private static Properties plant() {
        return Properties.of().noCollission().instabreak();
    }

    private static Block glass() {
        return new TransparentBlock(Properties.of().strength(0.3F).noOcclusion());
    }

    private static Block register(String name, Block block) {
        block.name = name;
        return block;
    }
}
