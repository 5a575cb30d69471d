// Stand-in for Minecraft's FlowerBlock: only the members VerseWorks calls.
package net.minecraft.world.level.block;

/**
 * Full-cube shape here; Minecraft's flower uses a small box.
 */
public class FlowerBlock extends BushBlock {
    public FlowerBlock(Properties properties) {
        super(properties);
    }
}
