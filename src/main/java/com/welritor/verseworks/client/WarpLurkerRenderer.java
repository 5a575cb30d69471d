/*
 * Renders the warp lurker as a translucent, full-bright player-shaped model whose opacity follows
 * the entity's visibility, with an eye layer drawn only once it is visible enough. render sets
 * crouch and attack swing from the mimic target player, runs the model's normal animation, and
 * then copyMimicPose overwrites head and limb angles to match that player. copyMimicPose has to
 * run after setupAnim, otherwise its angles would be replaced. Without a player target, the model
 * keeps its own walk animation.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLurkerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class WarpLurkerRenderer extends MobRenderer<WarpLurkerEntity, PlayerModel<WarpLurkerEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_lurker.png");
    private static final ResourceLocation EYES_TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_lurker_eyes.png");
    private static final RenderType RENDER_TYPE = RenderType.entityTranslucentEmissive(TEXTURE);
    private static final RenderType EYES_RENDER_TYPE = RenderType.entityTranslucentEmissive(EYES_TEXTURE);

    public WarpLurkerRenderer(EntityRendererProvider.Context context) {
        // The player model is built with wide arms and a 0.18 shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.18F);
    }

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VerseEntities.WARP_LURKER.get(), WarpLurkerRenderer::new);
    }

    @Override
    public void render(WarpLurkerEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The lurker is never fully invisible and never more than 35% opaque.
        float alpha = Mth.clamp(entity.getVisibility(), 0.025F, 0.35F);
        float limbSwing = entity.walkAnimation.position(partialTick);
        float limbSwingAmount = Math.min(entity.walkAnimation.speed(partialTick) * 5.0F, 1.0F);

        model.young = false;
        // setupAnim reads the crouch and arm swing, so they are set from this lurker's mimic target
        // first; without one they are cleared.
        Entity target = entity.getMimicTargetId() == 0 ? null : entity.level().getEntity(entity.getMimicTargetId());
        model.crouching = target instanceof Player player && player.isCrouching();
        // Attack ticks count down from 16 into swing progress; for example, 12 ticks left at
        // partialTick 0 gives 4/16 = 0.25.
        model.attackTime = target instanceof Player && entity.getAttackTicks() > 0 ? Mth.clamp((16.0F - entity.getAttackTicks() + partialTick) / 16.0F, 0.0F, 1.0F) : 0.0F;
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, entity.tickCount + partialTick, entity.getYHeadRot() - entity.getYRot(), entity.getXRot());
        copyMimicPose(entity, partialTick);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot)));
        float pulse = 1.0F + Mth.sin((entity.tickCount + partialTick) * 0.16F) * 0.018F;
        // The negative x and y scale flips the model into world orientation; the pulse of about
        // ±1.8% is damped to 45% vertically.
        poseStack.scale(-pulse, -(1.0F + (pulse - 1.0F) * 0.45F), pulse);
        // After the flip this offset sets the model's feet at the entity origin.
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // Full-bright light ignores packedLight, so the lurker glows evenly regardless of
        // surroundings.
        model.renderToBuffer(poseStack, buffer.getBuffer(RENDER_TYPE), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, argb(alpha, 1.0F, 1.0F, 1.0F));
        // For example, alpha 0.2 gives eye alpha 0.48, and at the 0.35 cap it gives 0.84.
        if (alpha > 0.055F) {
            float eyeAlpha = Mth.clamp(alpha * 2.4F, 0.18F, 0.86F);
            model.renderToBuffer(poseStack, buffer.getBuffer(EYES_RENDER_TYPE), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, argb(eyeAlpha, 1.0F, 1.0F, 1.0F));
        }
        poseStack.popPose();
    }

    @Override
    protected RenderType getRenderType(WarpLurkerEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RENDER_TYPE;
    }

    @Override
    protected float getFlipDegrees(WarpLurkerEntity entity) {
        return 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(WarpLurkerEntity entity) {
        return TEXTURE;
    }

    private void copyMimicPose(WarpLurkerEntity entity, float partialTick) {
        Entity target = entity.getMimicTargetId() == 0 ? null : entity.level().getEntity(entity.getMimicTargetId());
        if (!(target instanceof Player player)) {
            return;
        }

        // A hostile guardian keeps its own head and legs; only the swing override below still
        // applies.
        if (!entity.isHostileGuardian()) {
            float targetBodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
            float targetHeadYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
            // Wrapping keeps the relative head yaw in −180 to 180 so the head doesn't spin when
            // the raw angles cross the wrap point.
            float relativeHeadYaw = Mth.wrapDegrees(targetHeadYaw - targetBodyYaw);
            model.head.yRot = relativeHeadYaw * Mth.DEG_TO_RAD;
            model.head.xRot = player.getViewXRot(partialTick) * Mth.DEG_TO_RAD;
            model.hat.copyFrom(model.head);

            float swing = player.walkAnimation.position(partialTick);
            float amount = Math.min(player.walkAnimation.speed(partialTick) * 5.0F, 1.0F);
            // The legs swing in opposite phase, and each arm moves in phase with the opposite leg.
            float phase = swing * 0.6662F;
            model.rightLeg.xRot = Mth.cos(phase) * 1.4F * amount;
            model.leftLeg.xRot = Mth.cos(phase + Mth.PI) * 1.4F * amount;
            model.rightArm.xRot = Mth.cos(phase + Mth.PI) * 1.25F * amount;
            model.leftArm.xRot = Mth.cos(phase) * 1.25F * amount;
            model.rightArm.zRot = 0.0F;
            model.leftArm.zRot = 0.0F;
        }

        // The arms are held raised at −1.2 rad; the right oscillates ±0.7 and the left ±0.28 in
        // the opposite direction.
        if (entity.isMimicSwinging()) {
            float swing = Mth.sin((entity.tickCount + partialTick) * 0.55F) * 0.7F;
            model.rightArm.xRot = -1.2F + swing;
            model.leftArm.xRot = -1.2F - swing * 0.4F;
        }
        // setupAnim copied the limbs to the outer skin layers before they were rewritten here.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
    }

    private static int argb(float alpha, float red, float green, float blue) {
        // Channels are packed as ARGB bytes; for example, alpha 0.35 becomes 89 in the top byte.
        return ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)) << 24
                | ((int) (Mth.clamp(red, 0.0F, 1.0F) * 255.0F)) << 16
                | ((int) (Mth.clamp(green, 0.0F, 1.0F) * 255.0F)) << 8
                | ((int) (Mth.clamp(blue, 0.0F, 1.0F) * 255.0F));
    }
}
