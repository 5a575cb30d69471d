// Stand-in for Minecraft's ItemLike: only the members VerseWorks calls.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
