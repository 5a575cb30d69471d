// Stand-in for Minecraft's TallGrassBlock (short grass, fern): only the members VerseWorks calls.
package net.minecraft.world.level.block;

/**
 * Full-cube shape here; Minecraft's short grass uses a smaller box.
 */
public class TallGrassBlock extends BushBlock {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
