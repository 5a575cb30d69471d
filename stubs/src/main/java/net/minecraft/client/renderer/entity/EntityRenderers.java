// Stand-in for Minecraft's EntityRenderers: only the members VerseWorks calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
        PROVIDERS.put(entityType, provider);
    }

    /** Stand-in: the provider registered for the type, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRendererProvider<T> getProvider(EntityType<T> entityType) {
        return (EntityRendererProvider<T>) PROVIDERS.get(entityType);
    }
}
