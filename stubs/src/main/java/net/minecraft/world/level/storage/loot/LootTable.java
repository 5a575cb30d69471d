// Stand-in for Minecraft's LootTable: only the type (chests name their table by key).
package net.minecraft.world.level.storage.loot;

public class LootTable {
    private LootTable() {
    }
}
