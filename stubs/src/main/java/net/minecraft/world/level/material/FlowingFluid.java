// Stand-in for Minecraft's FlowingFluid (water, lava): only the type.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
}
