// Stand-in for Minecraft's FeatureConfiguration: only the type.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
