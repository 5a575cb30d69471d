/*
 * Draws a spark entity on the client as camera-facing glow quads plus jagged lightning strips, and
 * emits trail particles from inside the render pass. render picks a drifting color and a pulse
 * scale, then draws three billboards, a zap arc toward a tracked entity while its zap counter is
 * positive, and brief idle forks. Arc jitter and fork directions come from Random instances seeded
 * with the entity id, tick count and a salt, so every frame within one tick (or three-tick window
 * for fork directions) redraws the same shape. All geometry is placed relative to the caller's
 * pose stack and lit at full brightness.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpSparkEntity;
import com.welritor.verseworks.particle.VerseParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class WarpSparkRenderer extends EntityRenderer<WarpSparkEntity> {
    private static final ResourceLocation CORE_TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_spark_core.png");
    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_spark_glow.png");
    private static final ResourceLocation BOLT_TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_spark_bolt.png");
    /**
     * Each texture gets its own translucent emissive render type, so halos, core and bolts are
     * fetched as separate buffers from the MultiBufferSource.
     */
    private static final RenderType CORE_RENDER_TYPE = RenderType.entityTranslucentEmissive(CORE_TEXTURE);
    private static final RenderType GLOW_RENDER_TYPE = RenderType.entityTranslucentEmissive(GLOW_TEXTURE);
    private static final RenderType BOLT_RENDER_TYPE = RenderType.entityTranslucentEmissive(BOLT_TEXTURE);

    public WarpSparkRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is drawn under the spark.
        this.shadowRadius = 0.0F;
    }

    /**
     * Binds the constructor as the renderer factory for the spark entity type; it has to be called
     * from the renderer-registration event.
     */
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VerseEntities.WARP_SPARK.get(), WarpSparkRenderer::new);
    }

    @Override
    public void render(WarpSparkEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // One color per frame is shared by the halos, the zap arcs and the idle forks.
        Color color = sparkColor(entity, partialTick);
        float pulse = entity.glowPulse(partialTick);

        // Two layered glow halos and a bright white core
        renderBillboard(entity, poseStack, buffer.getBuffer(GLOW_RENDER_TYPE), 2.5F * pulse, color, 0.24F);
        // Quad width is size × 0.9 (see renderBillboard): at pulse 1 the outer halo spans 2.25
        // blocks, this one 1.305 and the core 0.342, and the wider layers get lower alpha.
        renderBillboard(entity, poseStack, buffer.getBuffer(GLOW_RENDER_TYPE), 1.45F * pulse, color, 0.52F);
        renderBillboard(entity, poseStack, buffer.getBuffer(CORE_RENDER_TYPE), 0.38F * pulse, Color.WHITE, 0.92F);
        // Runs on every render call, so the trail's spawn rate follows the frame rate during the
        // ticks it allows.
        spawnTrail(entity, color);
        renderZap(entity, partialTick, poseStack, buffer, color);
        renderAmbientForks(entity, partialTick, poseStack, buffer, color);
        // Full brightness is passed instead of packedLight, so whatever the base renderer draws
        // ignores world light too.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, LightTexture.FULL_BRIGHT);
    }

    @Override
    public ResourceLocation getTextureLocation(WarpSparkEntity entity) {
        return CORE_TEXTURE;
    }

    // Negative hue falls back to magenta; hue and saturation drift slowly over time
    private Color sparkColor(WarpSparkEntity entity, float partialTick) {
        int baseHue = entity.getHue() < 0 ? 300 : entity.getHue();
        // The shift swings ±7 degrees over about 140 ticks (2π / 0.045), and the entity id offsets
        // the phase so nearby sparks drift out of step.
        float shift = Mth.sin((entity.tickCount + partialTick) * 0.045F + entity.getId() * 0.73F) * 7.0F;
        // Flooring before positiveModulo keeps the hue in 0..359: base 2 with shift −5 floors to
        // −3, which wraps to 357 and gives 357/360 ≈ 0.992.
        float hue = Mth.positiveModulo(Mth.floor(baseHue + shift), 360) / 360.0F;
        // Saturation swings 0.71 to 0.85 over about 203 ticks; with no id term, every spark shares
        // this phase.
        float saturation = 0.78F + Mth.sin((entity.tickCount + partialTick) * 0.031F) * 0.07F;
        return Color.getHSBColor(hue, Mth.clamp(saturation, 0.66F, 0.92F), 1.0F);
    }

    private void renderBillboard(WarpSparkEntity entity, PoseStack poseStack, VertexConsumer consumer, float size, Color color, float alpha) {
        // Rotating by the camera orientation turns the local XY plane toward the viewer, and
        // push/pop leaves the pose unchanged for the draws that follow.
        Quaternionf camera = this.entityRenderDispatcher.cameraOrientation();
        poseStack.pushPose();
        poseStack.mulPose(camera);
        Matrix4f matrix = poseStack.last().pose();
        float half = size * 0.45F;
        // v runs from 1 at the bottom to 0 at the top, so the texture's top row lands at +y.
        vertex(consumer, matrix, -half, -half, color, alpha, 0.0F, 1.0F);
        vertex(consumer, matrix, half, -half, color, alpha, 1.0F, 1.0F);
        vertex(consumer, matrix, half, half, color, alpha, 1.0F, 0.0F);
        vertex(consumer, matrix, -half, half, color, alpha, 0.0F, 0.0F);
        poseStack.popPose();
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, Color color, float alpha, float u, float v) {
        consumer.addVertex(matrix, x, y, 0.0F)
                .setColor(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    private void spawnTrail(WarpSparkEntity entity, Color color) {
        // A particle can spawn only on even ticks, and then with about 85% chance per render call.
        if (entity.tickCount % 2 != 0 || entity.level().random.nextFloat() > 0.85F) {
            return;
        }
        Vec3 motion = entity.getDeltaMovement();
        double spread = 0.55;
        // The spawn point sits two ticks of motion behind the spark, at half its height, with up
        // to ±0.275 blocks of random scatter on each axis.
        double x = entity.getX() - motion.x * 2.0 + (entity.level().random.nextDouble() - 0.5) * spread;
        double y = entity.getY() + entity.getBbHeight() * 0.5 - motion.y * 2.0 + (entity.level().random.nextDouble() - 0.5) * spread;
        double z = entity.getZ() - motion.z * 2.0 + (entity.level().random.nextDouble() - 0.5) * spread;
        // The raw hue travels in the particle's first velocity argument; a negative hue is passed
        // unchanged, without sparkColor's fallback.
        entity.level().addParticle(VerseParticles.WARP_SPARK_MOTE.get(), x, y, z, entity.getHue(), 0.0, 0.0);
    }

    private void renderZap(WarpSparkEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, Color color) {
        // A zap needs a positive tick counter, a nonzero target id and a target that the client
        // level can resolve.
        if (entity.getZapTicks() <= 0 || entity.getZapTargetId() == 0) {
            return;
        }
        Entity target = entity.level().getEntity(entity.getZapTargetId());
        if (target == null) {
            return;
        }

        // Vertices are built relative to the spark's render origin, where the pose stack already
        // is and where its glow is drawn.
        Vec3 start = entity.getPosition(partialTick);
        // The bolt ends 0.18 blocks below the target's interpolated eye position.
        Vec3 end = target.getEyePosition(partialTick).add(0.0, -0.18, 0.0);
        Vec3 localEnd = end.subtract(start);
        VertexConsumer consumer = buffer.getBuffer(BOLT_RENDER_TYPE);
        drawArc(entity, poseStack, consumer, localEnd, color, 0.075F, 0.98F, 0L);
        // A different salt gives the thin white core its own jitter, so it weaves inside the
        // colored arc instead of tracing it exactly.
        drawArc(entity, poseStack, consumer, localEnd, Color.WHITE, 0.026F, 0.98F, 151L);
        // The side branch ends 72% of the way to the target, pushed 0.42 blocks in a direction
        // that holds for three ticks.
        drawArc(entity, poseStack, consumer, localEnd.scale(0.72).add(branchOffset(entity, 91L, 0.42)), color, 0.034F, 0.78F, 91L);
    }

    // Short idle forks flicker for a few ticks of every 37-tick cycle
    private void renderAmbientForks(WarpSparkEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, Color color) {
        // floorMod keeps the phase in 0..36 even if id × 13 overflows to a negative value; with id
        // 2 at tick 100, 126 mod 37 = 15, so no forks are drawn.
        int phase = Math.floorMod(entity.tickCount + entity.getId() * 13, 37);
        if (phase > 4) {
            return;
        }
        VertexConsumer consumer = buffer.getBuffer(BOLT_RENDER_TYPE);
        // Forks show on 5 of every 37 ticks: three of them at phase 0 and one at phases 1 to 4.
        int count = phase == 0 ? 3 : 1;
        for (int index = 0; index < count; index++) {
            // Salts 600, 697 and 794 pair with lengths 0.55, 0.71 and 0.87; each fork also draws a
            // white sub-arc to a point near its 55% mark.
            long salt = 600L + index * 97L;
            Vec3 end = branchOffset(entity, salt, 0.55 + index * 0.16);
            drawArc(entity, poseStack, consumer, end, color, 0.035F, 0.62F, salt);
            drawArc(entity, poseStack, consumer, end.scale(0.55).add(branchOffset(entity, salt + 31L, 0.18)), Color.WHITE, 0.014F, 0.7F, salt + 11L);
        }
    }

    // Seeded per entity and per three-tick window so the direction stays stable briefly
    private Vec3 branchOffset(WarpSparkEntity entity, long salt, double length) {
        Random random = new Random(entity.getId() * 73471L + (entity.tickCount / 3L) * 92821L + salt);
        // y falls in −0.2625..0.4875, tilting forks upward, and horizontal = sqrt(1 − y²) makes
        // the returned vector exactly length long.
        double y = (random.nextDouble() - 0.35) * 0.75;
        double angle = random.nextDouble() * Mth.TWO_PI;
        double horizontal = Math.sqrt(Math.max(0.08, 1.0 - y * y));
        return new Vec3(Mth.cos((float) angle) * horizontal * length, y * length, Mth.sin((float) angle) * horizontal * length);
    }

    private void drawArc(WarpSparkEntity entity, PoseStack poseStack, VertexConsumer consumer, Vec3 localEnd, Color color, float width, float alpha, long salt) {
        // The camera is expressed relative to the entity position so that it matches the local
        // coordinates of the arc points.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(entity.position());
        // Seeding with the tick count changes the arc shape once per tick, not every frame.
        Random random = new Random(entity.getId() * 31L + entity.tickCount * 17L + salt);
        int points = 6;
        Vec3 previous = Vec3.ZERO;
        for (int index = 1; index <= points; index++) {
            float progress = index / (float) points;
            Vec3 next = localEnd.scale(progress);
            // The last point skips jitter, so each arc ends exactly at localEnd; every arc starts
            // at the local origin.
            if (index < points) {
                // Jitter peaks mid-arc and vanishes at both ends
                double jitter = 0.12 * Mth.sin(progress * Mth.PI);
                next = next.add(
                        (random.nextDouble() - 0.5) * jitter,
                        (random.nextDouble() - 0.5) * jitter,
                        (random.nextDouble() - 0.5) * jitter);
            }
            drawSegment(poseStack, consumer, previous, next, camera, color, width, alpha);
            previous = next;
        }
    }

    private void drawSegment(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 camera, Color color, float width, float alpha) {
        Vec3 direction = end.subtract(start);
        // Segments shorter than about 0.0032 blocks are skipped.
        if (direction.lengthSqr() < 1.0E-5) {
            return;
        }
        // Widen the segment perpendicular to the view direction, with fallbacks for degenerate cases
        Vec3 side = direction.cross(camera.subtract(start)).normalize().scale(width);
        if (side.lengthSqr() < 1.0E-5) {
            // When a segment points along the view line, the world up axis is used instead, and a
            // fixed X offset covers vertical segments as well.
            side = direction.cross(new Vec3(0.0, 1.0, 0.0)).normalize().scale(width);
        }
        if (side.lengthSqr() < 1.0E-5) {
            side = new Vec3(width, 0.0, 0.0);
        }

        Matrix4f matrix = poseStack.last().pose();
        boltVertex(consumer, matrix, start.add(side), color, alpha, 0.0F, 0.0F);
        boltVertex(consumer, matrix, start.subtract(side), color, alpha, 0.0F, 1.0F);
        boltVertex(consumer, matrix, end.subtract(side), color, alpha, 1.0F, 1.0F);
        boltVertex(consumer, matrix, end.add(side), color, alpha, 1.0F, 0.0F);
    }

    private void boltVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, Color color, float alpha, float u, float v) {
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
}
