/*
 * Shared client-side setup for the client tests: `enter` installs a fresh client level and local
 * player on the game singleton, and `leave` removes them and ticks once so the client reacts. The
 * `render` overloads draw one entity into a `RecordingBufferSource` so tests can inspect the
 * vertices emitted for each texture. `span` summarises those vertices along one axis.
 */
package com.welritor.verseworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welritor.verseworks.TestWorld;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource.Vertex;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Client test setup: a client level with a local player at (0, 64, 0), and rendering through the registered providers. */
final class Client {
    static final Minecraft MC = Minecraft.getInstance();

    static ClientLevel enter() {
        // The loader runs first so the mod's entity types, renderers and sounds are registered
        // before a level exists.
        TestWorld.loader();
        ClientLevel level = new ClientLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("verseworks", "client")));
        MC.level = level;
        MC.player = new LocalPlayer(level);
        MC.player.setPos(0, 64, 0);
        // The player is added as an entity so the level's entity list includes it alongside the
        // mobs the tests spawn.
        level.addFreshEntity(MC.player);
        return level;
    }

    static void leave() {
        MC.level = null;
        MC.player = null;
        // The tick after clearing lets client systems notice that the level is gone; the ambient
        // sound tests rely on this to stop loops.
        MC.tick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> RecordingBufferSource render(T entity, float partialTick) {
        TestWorld.loader();
        return render(EntityRenderers.getProvider((EntityType<T>) entity.getType())
                .create(new EntityRendererProvider.Context(new EntityRenderDispatcher())), entity, partialTick);
    }

    /** Renders with the given renderer, which the game shares among all entities of its type. */
    static <T extends Entity> RecordingBufferSource render(EntityRenderer<T> renderer, T entity, float partialTick) {
        RecordingBufferSource buffer = new RecordingBufferSource();
        // Yaw is 0 and the light is the packed full-bright value, so vertex colours come from the
        // renderer alone.
        renderer.render(entity, 0, partialTick, new PoseStack(), buffer, 0xF000F0);
        return buffer;
    }

    /**
     * Gives the min, max and mean of either the y or the x coordinates.
     */
    static DoubleSummaryStatistics span(List<Vertex> vertices, boolean y) {
        return vertices.stream().mapToDouble(v -> y ? v.y : v.x).summaryStatistics();
    }
}
