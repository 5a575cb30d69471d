/*
 * Draws the warp tentacle entity from an OBJ mesh and bends it every frame. The mesh is parsed
 * once on first render and cached in the model field; parse sorts its faces into eleven segments
 * by object or group name. On each render, buildRenderPose uses the entity's seed, target, blend
 * ticks and strike progress to give each segment an offset and a tilt. animateVertex applies that
 * pose to every vertex, and spawnDrips emits drip particles near the bent segments. While the
 * model is null, render draws only what super.render draws and tries to load the model again on
 * the next call.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.VerseWorks;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpTentacleEntity;
import com.welritor.verseworks.particle.VerseParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

public final class WarpTentacleRenderer extends EntityRenderer<WarpTentacleEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("verseworks", "models/entity/tentacle.obj");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("verseworks", "textures/entity/warp_tentacle.png");
    private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);
    private static final float MODEL_SCALE = 0.92F;
    /**
     * Segment indices run 0..10: segmentIndex maps "head" to 10, "segN" to 1..9 and any other name
     * to 0.
     */
    private static final int SEGMENT_COUNT = 11;

    /**
     * Null until a load succeeds; a failed load leaves it null, so model() retries on the next
     * frame.
     */
    private TentacleModel model;

    public WarpTentacleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.35F;
    }

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VerseEntities.WARP_TENTACLE.get(), WarpTentacleRenderer::new);
    }

    @Override
    public void render(WarpTentacleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        TentacleModel tentacleModel = model();
        if (tentacleModel == null) {
            super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.pushPose();
        // A non-positive render scale counts as 1, so a scale of 0.5 gives a total factor of 0.92
        // * 0.5 = 0.46.
        float renderScale = entity.getRenderScale() <= 0.0F ? 1.0F : entity.getRenderScale();
        poseStack.scale(MODEL_SCALE * renderScale, MODEL_SCALE * renderScale, MODEL_SCALE * renderScale);
        VertexConsumer consumer = buffer.getBuffer(RENDER_TYPE);
        // Computed once per frame and shared by every vertex and by the drip spawner, so all faces
        // of a segment move together.
        RenderPose renderPose = buildRenderPose(entity, partialTick, tentacleModel);
        Matrix4f matrix = poseStack.last().pose();
        for (ObjFace face : tentacleModel.faces()) {
            for (ObjVertex vertex : face.vertices()) {
                // The face's segment, not the vertex height, picks the offset and tilt, so faces
                // that share a vertex but belong to different segments move that vertex
                // separately.
                Vec3 animated = animateVertex(vertex.position(), face.segmentIndex(), tentacleModel, renderPose);
                consumer.addVertex(matrix, (float) animated.x, (float) animated.y, (float) animated.z)
                    .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                    .setUv(vertex.u(), vertex.v())
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(vertex.nx(), vertex.ny(), vertex.nz());
            }
        }
        spawnDrips(entity, renderPose, tentacleModel);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void spawnDrips(WarpTentacleEntity entity, RenderPose renderPose, TentacleModel model) {
        // Drips are tried only on ticks that are multiples of 9, and then pass a 35% random check.
        if (entity.tickCount % 9 != 0 || entity.level().random.nextFloat() > 0.35F) {
            return;
        }

        // nextInt(8) gives 0..7, so drips come only from segments 3..10, the upper part of the
        // tentacle.
        int segment = 3 + entity.level().random.nextInt(8);
        double centerY = model.segmentCenterY(segment);
        // normalizedY is 0 at the mesh bottom and 1 at its top; it narrows the drip ring toward
        // the tip (factor 1.0 at the base, 0.65 at the top).
        double normalizedY = Mth.clamp((float) ((centerY - model.minY()) / model.height()), 0.0F, 1.0F);
        float renderScale = entity.getRenderScale() <= 0.0F ? 1.0F : entity.getRenderScale();
        // Uses the segment centre plus its bend offset, scaled like the mesh, but leaves out the
        // segment tilt, then adds the entity position to get world coordinates.
        Vec3 animated = new Vec3(0.0, centerY, 0.0)
            .add(renderPose.offsets()[segment])
            .scale(MODEL_SCALE * renderScale);
        // The ring radius is 0.12..0.32 before narrowing; at normalizedY 1 it becomes
        // 0.078..0.208.
        double radius = (0.12 + entity.level().random.nextDouble() * 0.20) * (1.0 - normalizedY * 0.35);
        double angle = entity.level().random.nextDouble() * Mth.TWO_PI;
        double x = entity.getX() + animated.x + Mth.cos((float) angle) * radius;
        double y = entity.getY() + animated.y + entity.level().random.nextDouble() * 0.18;
        double z = entity.getZ() + animated.z + Mth.sin((float) angle) * radius;
        entity.level().addParticle(VerseParticles.WARP_TENTACLE_DRIP.get(), x, y, z, 0.0, -0.02, 0.0);
    }

    private TentacleModel model() {
        if (model != null) {
            return model;
        }

        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(MODEL);
            if (resource.isEmpty()) {
                VerseWorks.LOGGER.error("Missing Warp Tentacle OBJ resource {}", MODEL);
                return null;
            }
            model = parse(resource.get());
            return model;
        } catch (IOException | RuntimeException exception) {
            VerseWorks.LOGGER.error("Failed to load Warp Tentacle OBJ {}", MODEL, exception);
            return null;
        }
    }

    private RenderPose buildRenderPose(WarpTentacleEntity entity, float partialTick, TentacleModel model) {
        int seed = entity.getBendSeed();
        // The low 16 bits set the idle direction over 0..2π, and bits 17..23 set its strength over
        // 0.34..0.68. For example, a seed of 0x8000 gives about π, pointing toward -X.
        float seedAngle = ((seed & 0xFFFF) / 65535.0F) * Mth.TWO_PI;
        float seedStrength = 0.34F + (((seed >>> 17) & 0x7F) / 127.0F) * 0.34F;
        Vec3 idleBend = new Vec3(Mth.cos(seedAngle), 0.0, Mth.sin(seedAngle)).scale(seedStrength);

        Vec3 targetBend = Vec3.ZERO;
        // A target id of 0 means no target.
        Entity target = entity.getTargetId() == 0 ? null : entity.level().getEntity(entity.getTargetId());
        if (target != null) {
            Vec3 toTarget = target.getPosition(partialTick).subtract(entity.getPosition(partialTick));
            Vec3 horizontal = new Vec3(toTarget.x, 0.0, toTarget.z);
            // A target almost straight above or below gives no target bend. Otherwise the bend is
            // 4.2 / distance, clamped to 0.65..1.45. At 3 blocks this is 1.4; at 10 blocks it is
            // 0.42, raised to 0.65.
            if (horizontal.lengthSqr() > 1.0E-4) {
                double distance = Math.max(1.0, horizontal.length());
                targetBend = horizontal.normalize().scale(Mth.clamp((float) (4.2 / distance), 0.65F, 1.45F));
            }
        }

        // The blend ramps linearly over 60 ticks. The next line smooths it with smoothstep: 0.25
        // becomes 0.156, and 0.5 stays 0.5.
        float targetBlend = Mth.clamp((entity.getTargetBlendTicks() + partialTick) / 60.0F, 0.0F, 1.0F);
        float active = targetBlend * targetBlend * (3.0F - 2.0F * targetBlend);

        float strike = entity.strikeProgress(partialTick);
        float time = entity.tickCount + partialTick;
        Vec3 probeBend = probeBend(seed, time);
        Vec3[] offsets = new Vec3[SEGMENT_COUNT];
        Vec3[] rotationAxes = new Vec3[SEGMENT_COUNT];
        double[] rotationAngles = new double[SEGMENT_COUNT];
        // Bundles the frame-wide inputs so segmentOffset can be sampled at any height, not only at
        // segment centres.
        SegmentPose seedPose = new SegmentPose(idleBend, targetBend, probeBend, active, strike, time, seed);
        for (int segment = 0; segment < SEGMENT_COUNT; segment++) {
            double centerY = model.segmentCenterY(segment);
            double normalizedY = Mth.clamp((float) ((centerY - model.minY()) / model.height()), 0.0F, 1.0F);
            offsets[segment] = segmentOffset(normalizedY, seedPose);

            // Samples the bend curve 0.075 above and below the segment to get its local slope; the
            // tilt follows that slope.
            Vec3 ahead = segmentOffset(Math.min(1.0, normalizedY + 0.075), seedPose);
            Vec3 behind = segmentOffset(Math.max(0.0, normalizedY - 0.075), seedPose);
            Vec3 bendDelta = ahead.subtract(behind);
            Vec3 horizontalDelta = new Vec3(bendDelta.x, 0.0, bendDelta.z);
            if (horizontalDelta.lengthSqr() > 1.0E-5) {
                // The axis is the up vector crossed with the slope. A positive rotation about it
                // leans the segment's local up toward the bend direction.
                rotationAxes[segment] = new Vec3(horizontalDelta.z, 0.0, -horizontalDelta.x).normalize();
                double flail = Math.sin(time * 0.045 + segment * 0.48 + seed * 0.001) * normalizedY * normalizedY * 0.09;
                // The tilt is slope length × 1.62, plus a small flail that grows with
                // normalizedY², clamped to ±0.78 rad.
                rotationAngles[segment] = Mth.clamp((float) (horizontalDelta.length() * 1.62 + flail), -0.78F, 0.78F);
            } else {
                rotationAxes[segment] = Vec3.ZERO;
                rotationAngles[segment] = 0.0;
            }
        }

        return new RenderPose(offsets, rotationAxes, rotationAngles);
    }

    /**
     * Two sinusoids with seed-dependent frequencies and phases slowly wander a horizontal
     * direction. Its length is then set to 0.42..1.04 by a much slower "pause" wave, so the
     * probing sweeps and eases off. It returns zero when the raw vector nearly cancels.
     */
    private Vec3 probeBend(int seed, float time) {
        double seedA = seed * 0.00041;
        double seedB = seed * 0.00073 + 2.4;
        // floorMod keeps the frequency term non-negative for negative seeds.
        double primary = time * (0.010 + Math.floorMod(seed, 41) * 0.00018) + seedA;
        double secondary = time * (0.0048 + Math.floorMod(seed, 67) * 0.00011) + seedB;
        double x = Math.sin(primary) * 0.74 + Math.sin(secondary) * 0.26;
        double z = Math.cos(primary + 1.1) * 0.74 + Math.cos(secondary * 0.70) * 0.26;
        Vec3 raw = new Vec3(x, 0.0, z);
        if (raw.lengthSqr() < 1.0E-4) {
            return Vec3.ZERO;
        }

        double pause = (Math.sin(time * 0.0034 + seed * 0.00019) + 1.0) * 0.5;
        double strength = 0.42 + pause * 0.62;
        return raw.normalize().scale(strength);
    }

    /**
     * Rotates the vertex about its segment centre on the Y axis line (x = z = 0), then shifts it
     * by the segment offset. An out-of-range segment index is clamped to 0..10.
     */
    private Vec3 animateVertex(Vec3 position, int segmentIndex, TentacleModel model, RenderPose pose) {
        int clampedSegment = Mth.clamp(segmentIndex, 0, SEGMENT_COUNT - 1);
        double centerY = model.segmentCenterY(clampedSegment);
        Vec3 center = new Vec3(0.0, centerY, 0.0);
        Vec3 rel = position.subtract(center);
        Vec3 axis = pose.rotationAxes()[clampedSegment];
        double angle = pose.rotationAngles()[clampedSegment];
        if (angle != 0.0 && axis.lengthSqr() > 1.0E-5) {
            rel = rotateAroundAxis(rel, axis, angle);
        }
        return center.add(rel).add(pose.offsets()[clampedSegment]);
    }

    /**
     * The lateral direction is the idle bend plus the probe bend. The probe is weighted by
     * normalizedY^2.05 and damped by up to 42% when active. This sum is then lerped toward the
     * target bend by active × 0.52 + strike × 0.36. At normalizedY 0, the curve, wriggle,
     * secondary and strike terms are all 0, so the base stays planted.
     */
    private Vec3 segmentOffset(double normalizedY, SegmentPose pose) {
        double curve = Math.pow(normalizedY, 1.35);
        double tipCurve = Math.pow(normalizedY, 2.05);
        Vec3 lateral = pose.idleBend()
            .add(pose.probeBend().scale(Math.pow(normalizedY, 2.05) * (1.0 - pose.active() * 0.42)))
            .lerp(pose.targetBend(), pose.active() * 0.52 + pose.strike() * 0.36);
        // The wave speed varies per seed by 0.038..0.056 per tick, and normalizedY × 3.8 makes the
        // wave travel up the body.
        double phase = pose.time() * (0.038 + Math.floorMod(pose.seed(), 97) / 97.0 * 0.018)
            + normalizedY * 3.8
            + pose.seed() * 0.0027;
        Vec3 perpendicular = new Vec3(-lateral.z, 0.0, lateral.x);
        if (perpendicular.lengthSqr() < 1.0E-4) {
            perpendicular = new Vec3(1.0, 0.0, 0.0);
        } else {
            perpendicular = perpendicular.normalize();
        }
        double wriggle = Math.sin(phase) * (0.035 + pose.active() * 0.075) * normalizedY;
        double secondary = Math.sin(phase * 0.47 + 2.1 + pose.seed() * 0.0011) * 0.035 * normalizedY * normalizedY;
        Vec3 offset = lateral.scale(curve).add(perpendicular.scale(wriggle));
        offset = offset.add(new Vec3(lateral.z, 0.0, -lateral.x).normalize().scale(secondary));
        if (pose.strike() > 0.0F) {
            offset = offset.add(pose.targetBend().scale(tipCurve * pose.strike() * 0.82));
        }
        // A squared length above 1.78 (a length of about 1.334) is rescaled to 1.33, so the tip
        // never swings much past 1.33 model units.
        if (offset.lengthSqr() > 1.78) {
            offset = offset.normalize().scale(1.33);
        }
        // Displaced points sink in proportion to their displacement and height. An offset of
        // length 1 at the top drops 0.17.
        double recoilLift = -Math.abs(offset.length()) * 0.17 * normalizedY;
        return new Vec3(offset.x, recoilLift, offset.z);
    }

    /**
     * Rotation by Rodrigues' formula; the axis must be unit length, which both callers ensure by
     * normalizing it.
     */
    private Vec3 rotateAroundAxis(Vec3 vec, Vec3 axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dot = vec.dot(axis);
        Vec3 cross = axis.cross(vec);
        return vec.scale(cos)
            .add(cross.scale(sin))
            .add(axis.scale(dot * (1.0 - cos)));
    }

    /**
     * Reads OBJ lines and keeps only v, vt, vn, f, o and g, ignoring blank lines and # comments.
     * Face indices refer to vertices read earlier, so faces must follow the data they use.
     */
    private static TentacleModel parse(Resource resource) throws IOException {
        List<Vec3> positions = new ArrayList<>();
        List<TextureCoordinate> texCoords = new ArrayList<>();
        List<Vec3> normals = new ArrayList<>();
        List<ObjFace> faces = new ArrayList<>();
        double[] segmentMinY = new double[SEGMENT_COUNT];
        double[] segmentMaxY = new double[SEGMENT_COUNT];
        for (int index = 0; index < SEGMENT_COUNT; index++) {
            // Sentinel values, so the first face vertex of a segment sets both of its bounds.
            segmentMinY[index] = Double.MAX_VALUE;
            segmentMaxY[index] = -Double.MAX_VALUE;
        }
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        int currentSegment = 0;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.open(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }

                String[] parts = trimmed.split("\\s+");
                switch (parts[0]) {
                    // Each o or g line sets the segment for the faces that follow it; faces before
                    // any such line go to segment 0.
                    case "o", "g" -> currentSegment = segmentIndex(parts.length > 1 ? parts[1] : "");
                    case "v" -> {
                        Vec3 position = new Vec3(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                        positions.add(position);
                        minY = Math.min(minY, position.y);
                        maxY = Math.max(maxY, position.y);
                    }
                    // V is flipped because OBJ texture coordinates start at the bottom-left, while
                    // the texture is sampled from the top-left.
                    case "vt" -> texCoords.add(new TextureCoordinate(Float.parseFloat(parts[1]), 1.0F - Float.parseFloat(parts[2])));
                    case "vn" -> normals.add(new Vec3(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
                    case "f" -> {
                        ObjFace face = parseFace(parts, positions, texCoords, normals, currentSegment);
                        faces.add(face);
                        for (ObjVertex vertex : face.vertices()) {
                            // Segment bounds come from the face vertices, so vertices no face uses
                            // do not shift segment centres; minY and maxY still include them.
                            segmentMinY[currentSegment] = Math.min(segmentMinY[currentSegment], vertex.position().y);
                            segmentMaxY[currentSegment] = Math.max(segmentMaxY[currentSegment], vertex.position().y);
                        }
                    }
                    default -> {
                    }
                }
            }
        }
        // A segment with no faces collapses to minY, so its centre sits at the mesh bottom.
        for (int index = 0; index < SEGMENT_COUNT; index++) {
            if (segmentMinY[index] == Double.MAX_VALUE) {
                segmentMinY[index] = minY;
                segmentMaxY[index] = minY;
            }
        }
        return new TentacleModel(faces, minY, maxY, segmentMinY, segmentMaxY);
    }

    /**
     * For example, "seg4" gives 4 and "seg12" is clamped to 9, while "seg" alone or "segA" throws
     * when parsed and falls back to 0.
     */
    private static int segmentIndex(String name) {
        if ("head".equals(name)) {
            return 10;
        }
        if (name.startsWith("seg")) {
            try {
                return Mth.clamp(Integer.parseInt(name.substring(3)), 1, 9);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Each token is "position/texture/normal" with 1-based indices. A missing texture reference
     * gives UV (0,0), and a missing normal gives straight up.
     */
    private static ObjFace parseFace(String[] parts, List<Vec3> positions, List<TextureCoordinate> texCoords, List<Vec3> normals, int segmentIndex) {
        List<ObjVertex> vertices = new ArrayList<>(parts.length - 1);
        for (int index = 1; index < parts.length; index++) {
            String[] refs = parts[index].split("/");
            Vec3 position = positions.get(Integer.parseInt(refs[0]) - 1);
            TextureCoordinate texture = refs.length > 1 && !refs[1].isEmpty()
                ? texCoords.get(Integer.parseInt(refs[1]) - 1)
                : new TextureCoordinate(0.0F, 0.0F);
            Vec3 normal = refs.length > 2 && !refs[2].isEmpty()
                ? normals.get(Integer.parseInt(refs[2]) - 1)
                : new Vec3(0.0, 1.0, 0.0);
            vertices.add(new ObjVertex(position, texture.u(), texture.v(), (float) normal.x, (float) normal.y, (float) normal.z));
        }
        return new ObjFace(vertices, segmentIndex);
    }

    @Override
    public ResourceLocation getTextureLocation(WarpTentacleEntity entity) {
        return TEXTURE;
    }

    private record TentacleModel(List<ObjFace> faces, double minY, double maxY, double[] segmentMinY, double[] segmentMaxY) {
        private double height() {
            // The height has a floor of 0.01 so that the normalizedY divisions stay finite for a
            // flat or empty model.
            return Math.max(0.01, this.maxY - this.minY);
        }

        private double segmentCenterY(int segmentIndex) {
            return (this.segmentMinY[segmentIndex] + this.segmentMaxY[segmentIndex]) * 0.5;
        }
    }

    private record ObjFace(List<ObjVertex> vertices, int segmentIndex) {
    }

    private record ObjVertex(Vec3 position, float u, float v, float nx, float ny, float nz) {
    }

    private record TextureCoordinate(float u, float v) {
    }

    private record SegmentPose(Vec3 idleBend, Vec3 targetBend, Vec3 probeBend, float active, float strike, float time, int seed) {
    }

    private record RenderPose(Vec3[] offsets, Vec3[] rotationAxes, double[] rotationAngles) {
    }
}
