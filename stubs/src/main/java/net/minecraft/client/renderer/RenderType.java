// Stand-in for Minecraft's RenderType: only the members VerseWorks calls.
package net.minecraft.client.renderer;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and a texture, with none of Minecraft's shader, blend or depth state.
 */
public class RenderType {
    private final String name;
    @Nullable
    private final ResourceLocation texture;

    private RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType eyes(ResourceLocation location) {
        return new RenderType("eyes", location);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation location) {
        return new RenderType("entity_translucent_emissive", location);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation location) {
        return new RenderType("entity_cutout_no_cull", location);
    }

    public static RenderType lightning() {
        return new RenderType("lightning", null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && name.equals(type.name) && Objects.equals(texture, type.texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
