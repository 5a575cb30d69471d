// Stand-in for Minecraft's Item: only the members VerseWorks calls.
package net.minecraft.world.item;

public class Item implements ItemLike {
    String name;

    /**
     * Properties are ignored; the game takes stack size and durability from them.
     */
    public Item(Item.Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return name != null ? name : super.toString();
    }

    public static class Properties {
    }
}
