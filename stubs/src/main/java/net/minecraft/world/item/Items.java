// Stand-in for Minecraft's Items: only the members VerseWorks calls.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = register("air");
    public static final Item GOLDEN_HELMET = register("golden_helmet");
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate");
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings");
    public static final Item GOLDEN_BOOTS = register("golden_boots");
    public static final Item VINE = register("vine");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item STRING = register("string");

    /**
     * Unregistered, unlike the game's items; the id feeds only toString.
     */
    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        item.name = "minecraft:" + name;
        return item;
    }
}
