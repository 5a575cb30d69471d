// Stand-in for Minecraft's EntityRendererProvider: only the members VerseWorks calls.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;

        public Context(EntityRenderDispatcher entityRenderDispatcher) {
            this.entityRenderDispatcher = entityRenderDispatcher;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        /**
         * Builds only the creeper and player layers from fixed boxes with no texture offsets,
         * where Minecraft bakes any registered layer definition; any other layer throws, as in
         * Minecraft.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Map<String, ModelPart> parts = new LinkedHashMap<>();
            if (layer.equals(ModelLayers.CREEPER)) {
                parts.put("head", part(0, 6, 0, -4, -8, -4, 8, 8, 8));
                parts.put("body", part(0, 6, 0, -4, 0, -2, 8, 12, 4));
                parts.put("right_hind_leg", part(-2, 18, 4, -2, 0, -2, 4, 6, 4));
                parts.put("left_hind_leg", part(2, 18, 4, -2, 0, -2, 4, 6, 4));
                parts.put("right_front_leg", part(-2, 18, -4, -2, 0, -2, 4, 6, 4));
                parts.put("left_front_leg", part(2, 18, -4, -2, 0, -2, 4, 6, 4));
            } else if (layer.equals(ModelLayers.PLAYER)) {
                parts.put("head", part(0, 0, 0, -4, -8, -4, 8, 8, 8));
                parts.put("hat", part(0, 0, 0, -4.5F, -8.5F, -4.5F, 9, 9, 9));
                parts.put("body", part(0, 0, 0, -4, 0, -2, 8, 12, 4));
                parts.put("right_arm", part(-5, 2, 0, -3, -2, -2, 4, 12, 4));
                parts.put("left_arm", part(5, 2, 0, -1, -2, -2, 4, 12, 4));
                parts.put("right_leg", part(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
                parts.put("left_leg", part(1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
                // The outer limb layers are the same boxes grown by a quarter pixel.
                parts.put("right_sleeve", part(-5, 2, 0, -3.25F, -2.25F, -2.25F, 4.5F, 12.5F, 4.5F));
                parts.put("left_sleeve", part(5, 2, 0, -1.25F, -2.25F, -2.25F, 4.5F, 12.5F, 4.5F));
                parts.put("right_pants", part(-1.9F, 12, 0, -2.25F, -0.25F, -2.25F, 4.5F, 12.5F, 4.5F));
                parts.put("left_pants", part(1.9F, 12, 0, -2.25F, -0.25F, -2.25F, 4.5F, 12.5F, 4.5F));
            } else {
                throw new IllegalArgumentException("No model for layer " + layer);
            }
            return new ModelPart(List.of(), parts);
        }

        private static ModelPart part(float px, float py, float pz, float x, float y, float z, float sx, float sy, float sz) {
            ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x, y, z, sx, sy, sz)), Map.of());
            part.setPos(px, py, pz);
            return part;
        }
    }
}
