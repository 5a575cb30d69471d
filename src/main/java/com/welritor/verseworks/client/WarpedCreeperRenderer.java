/*
 * Draws the warped creeper with the vanilla creeper model and a fixed base texture, plus an extra
 * eyes-style layer that draws a second, emissive texture. It also animates the charge from
 * entity.chargeSwell: scale turns it into a wobbling squash-and-stretch, and
 * getWhiteOverlayProgress turns it into a blinking white flash. register binds the constructor to
 * the entity type during renderer registration.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class WarpedCreeperRenderer extends MobRenderer<WarpedCreeperEntity, CreeperModel<WarpedCreeperEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warped_creeper.png");
    private static final ResourceLocation EMISSIVE_TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warped_creeper_emissive.png");
    /**
     * Built once from the emissive texture and returned by the anonymous layer's renderType for
     * every warped creeper drawn.
     */
    private static final RenderType EMISSIVE_RENDER_TYPE = RenderType.eyes(EMISSIVE_TEXTURE);

    public WarpedCreeperRenderer(EntityRendererProvider.Context context) {
        // The last argument is MobRenderer's shadow radius.
        super(context, new CreeperModel<>(context.bakeLayer(ModelLayers.CREEPER)), 0.5f);
        this.addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return EMISSIVE_RENDER_TYPE;
            }
        });
    }

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VerseEntities.WARPED_CREEPER.get(), WarpedCreeperRenderer::new);
    }

    @Override
    public ResourceLocation getTextureLocation(WarpedCreeperEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(WarpedCreeperEntity entity, PoseStack poseStack, float partialTick) {
        float swell = entity.chargeSwell(partialTick);
        // The wobble uses the raw swell, before clamping, and its amplitude grows with swell, so
        // it is 1.0 when swell is 0.
        float pulse = 1.0F + Mth.sin(swell * 100.0F) * swell * 0.025F;
        // Clamping and then squaring twice gives swell to the fourth power. Growth stays small
        // early and steep late: 0.5 becomes 0.0625, which widens the model by only about 3.4%,
        // while 1.0 gives 1.55 wide and 1.18 tall before the wobble.
        swell = Mth.clamp(swell, 0.0F, 1.0F);
        swell *= swell;
        swell *= swell;
        float horizontal = (1.0F + swell * 0.55F) * pulse;
        // Dividing by pulse makes the height move opposite to the width on each wobble.
        float vertical = (1.0F + swell * 0.18F) / pulse;
        poseStack.scale(horizontal, vertical, horizontal);
    }

    @Override
    protected float getWhiteOverlayProgress(WarpedCreeperEntity entity, float partialTick) {
        float swell = entity.chargeSwell(partialTick);
        // Splits swell into 14 bands and flashes only in odd ones. At swell 0.1 the band is 1,
        // giving clamp(0.125) = 0.55. At 0.2 the band is 2, giving 0.
        return (int) (swell * 14.0F) % 2 == 0 ? 0.0F : Mth.clamp(swell * 1.25F, 0.55F, 1.0F);
    }
}
