/*
 * Draws a purple lightning bolt for a warp-lightning entity out of untextured coloured quads,
 * rebuilt every frame from the entity's seed so its start, end and overall shape stay the same
 * from frame to frame. render works out growth and fade from the entity's age, picks a start point
 * in the sky and an end point in the sky or on the ground, then drawBolt lays four layered arcs
 * and recurses into side branches. Each arc is five jittered segments, each segment two crossed
 * ribbons, and each ribbon one four-vertex quad. Only bendPhase, which steps every two ticks,
 * changes the small animated jitter.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLightningEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

public final class WarpLightningRenderer extends EntityRenderer<WarpLightningEntity> {

    private static final ResourceLocation EMPTY_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    private static final RenderType RENDER_TYPE = RenderType.lightning();
    private static final Color OUTER_PURPLE = new Color(0xB9, 0x23, 0xFF);
    private static final Color MID_PURPLE = new Color(0xF5, 0x55, 0xFF);
    private static final Color WHITE_CORE = new Color(0xFF, 0xE8, 0xFF);
    /**
     * Branch recursion stops at this depth, so a bolt is the trunk plus at most two nested levels
     * of branches.
     */
    private static final int MAX_BRANCH_DEPTH = 2;

    public WarpLightningRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The bolt casts no shadow.
        this.shadowRadius = 0.0F;
    }

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VerseEntities.WARP_LIGHTNING.get(), WarpLightningRenderer::new);
    }

    @Override
    public boolean shouldRender(WarpLightningEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // The frustum is ignored and only distance counts: 78400 is 280 squared, so the bolt draws
        // whenever the camera is within 280 blocks, even if the entity's origin is off-screen.
        return livingEntity.distanceToSqr(camX, camY, camZ) < 78400.0;
    }

    @Override
    public void render(WarpLightningEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.tickCount + partialTick;
        // The bolt grows over the first 6 ticks; for example, age 3 gives grow 0.5.
        float grow = Mth.clamp(age / 6.0F, 0.0F, 1.0F);
        // Opacity stays at 1 until age 12, then falls linearly to 0 at age 19.5; for example, age
        // 15 gives 1 - 3/7.5 = 0.6.
        float fade = Mth.clamp(1.0F - Math.max(0.0F, age - 12.0F) / 7.5F, 0.0F, 1.0F);
        if (fade <= 0.0F) {
            return;
        }

        // The start point takes the first three doubles from this seeded stream and the end point
        // the next three, so reordering these calls moves every bolt.
        Random random = new Random(entity.seed());
        Vec3 start = randomSkyStart(random);
        // A ground end lies 12 to 26 blocks below the entity; a sky end lies 8 to 30 blocks above
        // it.
        Vec3 end = entity.groundStrike() ? randomGroundEnd(random) : randomSkyEnd(random);
        VertexConsumer consumer = buffer.getBuffer(RENDER_TYPE);
        Matrix4f matrix = poseStack.last().pose();

        // Shifts every two ticks so the bolt's inner bend flickers as it ages.
        int bendPhase = Mth.floor(age / 2.0F);

        drawBolt(matrix, consumer, start, end, entity.seed(), fade, 0, grow, bendPhase);

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static Vec3 randomSkyStart(Random random) {
        // Start x and z fall within ±10 blocks of the entity and y within 22 to 40 above it;
        // positions are relative to the pose stack.
        return new Vec3(randomOffset(random, 20.0), 22.0 + random.nextDouble() * 18.0, randomOffset(random, 20.0));
    }

    private static Vec3 randomSkyEnd(Random random) {
        return new Vec3(randomOffset(random, 48.0), 8.0 + random.nextDouble() * 22.0, randomOffset(random, 48.0));
    }

    private static Vec3 randomGroundEnd(Random random) {
        return new Vec3(randomOffset(random, 24.0), -12.0 - random.nextDouble() * 14.0, randomOffset(random, 24.0));
    }

    private static double randomOffset(Random random, double radius) {
        // The result is uniform in [-radius/2, radius/2), so radius is the full width of the
        // spread.
        return (random.nextDouble() - 0.5) * radius;
    }

    private static void drawBolt(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end,
                                 long seed, float alpha, int depth, float grow, int bendPhase) {
        if (grow <= 0.0F) {
            return;
        }

        // Lightning grows downward/outward from the sky instead of appearing fully formed.
        Vec3 visibleEnd = start.lerp(end, Mth.clamp(grow, 0.0F, 1.0F));
        // Widths shrink with depth: for example, the outer glow of a depth-2 branch is 0.54 × 0.38
        // ≈ 0.21.
        float depthScale = depth == 0 ? 1.0F : depth == 1 ? 0.62F : 0.38F;
        // Layered arcs: wide outer glow, mid tone, thin bright core and an offset flickering strand.
        drawArc(matrix, consumer, start, visibleEnd, seed, OUTER_PURPLE, 0.54F * depthScale, alpha, bendPhase);
        // The seed offsets give each layer its own base shape, so the layers separate instead of
        // overlapping exactly.
        drawArc(matrix, consumer, start, visibleEnd, seed + 19L, MID_PURPLE, 0.28F * depthScale, alpha, bendPhase);
        drawArc(matrix, consumer, start, visibleEnd, seed + 43L, WHITE_CORE, 0.07F * depthScale, alpha, bendPhase);
        // The fourth strand runs one bend phase ahead, so its flicker is out of step with the
        // other layers.
        drawArc(matrix, consumer, start, visibleEnd, seed + 71L, MID_PURPLE, 0.18F * depthScale, alpha * 0.92F, bendPhase + 1);

        if (depth >= MAX_BRANCH_DEPTH) {
            return;
        }

        // Branch layout uses a stream derived from the seed but separate from the arc streams, so
        // it stays fixed while arcs flicker.
        Random random = new Random(seed ^ 0x57a7f00dL);
        // The trunk gets 1 or 2 branches and a depth-1 branch gets 0 or 1.
        int branches = depth == 0 ? 1 + random.nextInt(2) : random.nextInt(2);
        for (int i = 0; i < branches; i++) {
            // Branches attach between 18% and 86% of the full start-to-end line, not the visible
            // portion.
            double progress = 0.18 + random.nextDouble() * 0.68;
            // A branch appears only once the trunk has grown past its attach point; for example,
            // trunk grow 0.8 with progress 0.5 gives 0.3 × 2.3 = 0.69.
            float branchGrow = Mth.clamp((grow - (float) progress) * (depth == 0 ? 2.3F : 3.0F), 0.0F, 1.0F);
            if (branchGrow <= 0.0F) {
                continue;
            }

            Vec3 branchStart = start.lerp(end, progress);
            // Branch length is 8 to 22 blocks.
            Vec3 branchEnd = branchStart.add(branchDirection(random, end.subtract(start), 8.0 + random.nextDouble() * 14.0, depth));
            // Each child gets a seed that depends on both its index and its depth, so sibling
            // branches and nested branches differ in shape.
            drawBolt(matrix, consumer, branchStart, branchEnd, seed + i * 811L + depth * 1723L, alpha * 0.86F, depth + 1, branchGrow, bendPhase);
        }
    }

    private static Vec3 branchDirection(Random random, Vec3 trunk, double length, int depth) {
        Vec3 horizontal = new Vec3(trunk.x, 0.0, trunk.z);
        // A vertical trunk has no horizontal direction, so the x axis stands in for it.
        horizontal = horizontal.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : horizontal.normalize();
        // Rotating the horizontal direction 90° about Y gives a sideways axis.
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x);
        double sideAmount = (random.nextDouble() - 0.5) * 1.85;
        double forwardAmount = 0.25 + random.nextDouble() * 0.70;
        // For example, off the trunk y falls in [-0.26, 0.49), tilting those branches upward;
        // deeper branches fall in [-0.36, 0.39).
        double y = (random.nextDouble() - (depth == 0 ? 0.35 : 0.48)) * 0.75;
        Vec3 direction = horizontal.scale(forwardAmount).add(side.scale(sideAmount)).add(0.0, y, 0.0);
        // forwardAmount is at least 0.25 along a unit axis perpendicular to side, so direction is
        // never zero and the branch length comes out exact.
        return direction.normalize().scale(length);
    }

    private static void drawArc(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end,
                                long seed, Color color, float width, float alpha, int bendPhase) {
        Random baseRandom = new Random(seed);
        // baseRandom keeps the large bends fixed, while this stream's seed changes with bendPhase
        // so only the small jitter flickers.
        Random animationRandom = new Random(seed + bendPhase * 92821L);
        int points = 5;
        Vec3 previous = start;
        for (int i = 1; i <= points; i++) {
            float progress = i / (float) points;
            Vec3 next = start.lerp(end, progress);
            // Both end points stay unjittered so consecutive segments and branches meet exactly.
            if (i < points) {
                // The sine envelope is zero at the ends and peaks mid-arc; for example, at
                // progress 0.4 it is 6.2 × 0.951 ≈ 5.9, giving x within about ±2.95 and y at 0.65
                // of that.
                double baseJitter = 6.2 * Mth.sin(progress * Mth.PI);
                double animationJitter = 0.24 * Mth.sin(progress * Mth.PI);
                next = next.add(
                        randomOffset(baseRandom, baseJitter) + randomOffset(animationRandom, animationJitter),
                        randomOffset(baseRandom, baseJitter * 0.65) + randomOffset(animationRandom, animationJitter * 0.65),
                        randomOffset(baseRandom, baseJitter) + randomOffset(animationRandom, animationJitter)
                );
            }
            drawSegment(matrix, consumer, previous, next, width, color, alpha);
            previous = next;
        }
    }

    private static void drawSegment(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end, float width, Color color, float alpha) {
        Vec3 direction = end.subtract(start);
        // A zero-length segment has no direction to build the ribbons from, so it is skipped.
        if (direction.lengthSqr() < 0.00001) {
            return;
        }

        // The cross product with vertical is zero for a vertical segment, so the x axis is used in
        // that case.
        Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0));
        side = side.lengthSqr() < 0.00001 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        Vec3 up = side.cross(direction).normalize();
        up = up.lengthSqr() < 0.00001 ? new Vec3(0.0, 1.0, 0.0) : up.normalize();

        // Two perpendicular ribbons give the segment visible thickness from any angle.
        drawQuad(matrix, consumer, start, end, side.scale(width), color, alpha);
        drawQuad(matrix, consumer, start, end, up.scale(width), color, alpha * 0.86F);
    }

    private static void drawQuad(Matrix4f matrix, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 side, Color color, float alpha) {
        vertex(consumer, matrix, start.add(side), color, alpha);
        vertex(consumer, matrix, start.subtract(side), color, alpha);
        vertex(consumer, matrix, end.subtract(side), color, alpha);
        vertex(consumer, matrix, end.add(side), color, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, Color color, float alpha) {
        // Color's 0–255 channels become 0–1 floats, and alpha is passed separately.
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(WarpLightningEntity entity) {
        return EMPTY_TEXTURE;
    }
}
