/*
 * Renders each mod entity through its registered renderer and checks the recorded vertices.
 * `drawn` selects the vertices by texture, and `meanX` and `min` summarise their positions.
 * Server-side entities tick in a `TestWorld` level, and some tests copy an entity into a client
 * level to see client-only particles. `leave` runs after each test so that a client level entered
 * by one test does not remain.
 */
package com.welritor.verseworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLightningEntity;
import com.welritor.verseworks.entity.WarpLurkerEntity;
import com.welritor.verseworks.entity.WarpSparkEntity;
import com.welritor.verseworks.entity.WarpTentacleEntity;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.particle.VerseParticles;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource.Vertex;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EntityRenderersTest {
    static List<Vertex> drawn(RecordingBufferSource buffer, String texture) {
        // Buffer keys are render types, so filtering on the part of their text that names a
        // texture picks out one layer, such as "bolt" or "core".
        return buffer.vertices.entrySet().stream().filter(e -> e.getKey().toString().contains(texture))
                .flatMap(e -> e.getValue().stream()).toList();
    }

    static double meanX(List<Vertex> vertices) {
        // Throws on an empty list, so a missing layer fails the test instead of averaging to zero.
        return vertices.stream().mapToDouble(v -> v.x).average().orElseThrow();
    }

    static double min(List<Vertex> vertices, boolean y) {
        return Client.span(vertices, y).getMin();
    }

    @AfterEach
    void leave() {
        Client.leave();
    }

    @Test
    void lightningBoltIsDrawnFromItsSeedGrowsDownAndFades() {
        ServerLevel level = TestWorld.level("verseworks");
        // Seed 7 twice must draw identical bolts, and seed 8 a different one. The sky bolt shares
        // seed 7 but passes false, which keeps it from reaching as low.
        WarpLightningEntity ground = WarpLightningEntity.create(level, Vec3.ZERO, true, RandomSource.create(7));
        WarpLightningEntity twin = WarpLightningEntity.create(level, Vec3.ZERO, true, RandomSource.create(7));
        WarpLightningEntity sky = WarpLightningEntity.create(level, Vec3.ZERO, false, RandomSource.create(7));
        WarpLightningEntity other = WarpLightningEntity.create(level, Vec3.ZERO, true, RandomSource.create(8));
        List.of(ground, twin, sky, other).forEach(level::addFreshEntity);
        TestWorld.tick(level, 3);
        // After 3 ticks the bolt is still growing, so its lowest point is higher than after 8.
        double halfGrown = min(Client.render(ground, 0).allVertices(), true);
        TestWorld.tick(level, 5);
        List<Vertex> bolt = Client.render(ground, 0).allVertices();
        assertTrue(bolt.toString().equals(Client.render(twin, 0).allVertices().toString()));
        assertTrue(!bolt.toString().equals(Client.render(other, 0).allVertices().toString()));
        assertTrue(min(bolt, true) < -11.5 && min(bolt, true) < halfGrown);
        assertTrue(min(Client.render(sky, 0).allVertices(), true) > min(bolt, true));
        // By 20 ticks the bolt has faded and draws nothing.
        TestWorld.tick(level, 12);
        assertTrue(Client.render(ground, 0).allVertices().isEmpty());
    }

    @Test
    void sparkDrawsCoreGlowZapArcToItsTargetAndMotesInItsHue() {
        ServerLevel level = TestWorld.flatLevel(8);
        ServerPlayer player = TestWorld.player(level, 0, 64, 0);
        WarpSparkEntity spark = WarpSparkEntity.create(level, new Vec3(3, 65, 0), RandomSource.create(5));
        level.addFreshEntity(spark);
        // The loop waits up to 60 ticks for the spark to start zapping.
        for (int i = 0; i < 60 && spark.getZapTicks() == 0; i++) {
            TestWorld.tick(level, 1);
        }
        assertEquals(player.getId(), spark.getZapTargetId());
        // With zap 1 the arc must reach the target; 13 ticks later, with zap 0, it must not.
        for (int zap = 1; zap >= 0; zap--) {
            RecordingBufferSource buffer = Client.render(spark, 0);
            // The arc ends 0.18 below the player's eyes, given relative to the spark because
            // rendering happens in the spark's local space.
            Vec3 end = player.getEyePosition(0).add(0, -0.18, 0).subtract(spark.getPosition(0));
            boolean reaches = drawn(buffer, "bolt").stream().anyMatch(v -> end.distanceTo(new Vec3(v.x, v.y, v.z)) < 0.1);
            assertEquals(zap == 1, reaches);
            // A core vertex is pure white when its channels add up to 255 × 3 = 765.
            assertTrue(drawn(buffer, "core").stream().allMatch(v -> v.red + v.green + v.blue == 765));
            // wrapDegrees handles hues across 0°: a glow at 355° against a spark hue of 3° differs
            // by -8.
            assertEquals(0, Mth.wrapDegrees(ParticlesTest.hue(drawn(buffer, "glow").getFirst()) - spark.getHue()), 8);
            TestWorld.tick(level, 13);
        }
        ClientLevel client = Client.enter();
        WarpSparkEntity seen = VerseEntities.WARP_SPARK.get().create(client);
        // The spark's saved tag is copied into a client entity because the motes are spawned only
        // on the client.
        seen.load(spark.saveWithoutId(new CompoundTag()));
        client.addFreshEntity(seen);
        List<Particle> particles = Client.MC.particleEngine.particles;
        int before = particles.size();
        for (int i = 0; i < 6; i++) {
            client.tickEntities();
            Client.render(seen, 0);
        }
        List<Particle> motes = particles.subList(before, particles.size());
        // Every new engine particle must also be in the client level's particle list.
        assertTrue(!motes.isEmpty() && motes.size() == client.particles.size());
        for (Particle mote : motes) {
            assertTrue(mote instanceof WarpSparkMoteParticle);
            assertEquals(0, Mth.wrapDegrees(ParticlesTest.hue(ParticlesTest.draw(mote).getFirst()) - spark.getHue()), 1.5);
        }
    }

    @Test
    void tentacleDrawsItsObjBentTowardItsTargetDripsAndSurvivesABadModel() throws Exception {
        ServerLevel level = TestWorld.flatLevel(8);
        ServerPlayer player = TestWorld.player(level, 4, 64, 0);
        WarpTentacleEntity tentacle = WarpTentacleEntity.create(level, new Vec3(0, 64, 0), RandomSource.create(3));
        level.addFreshEntity(tentacle);
        // 36 ticks are enough for the tentacle to lock onto the player.
        TestWorld.tick(level, 36);
        assertEquals(player.getId(), tentacle.getTargetId());
        long faces;
        try (InputStream obj = Client.MC.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath("verseworks", "models/entity/tentacle.obj")).orElseThrow().open()) {
            // Only lines starting "f " are faces. Each face must show up as four vertices in the
            // rendered output.
            faces = new String(obj.readAllBytes()).lines().filter(l -> l.startsWith("f ")).count();
        }
        List<Vertex> east = Client.render(tentacle, 1).allVertices();
        assertEquals(faces * 4, east.size());
        player.setPos(-4, 64, 0);
        // Moving the player from east to west must pull the drawn model's mean x down, which shows
        // it bends toward the target.
        assertTrue(meanX(east) > meanX(Client.render(tentacle, 1).allVertices()));
        // Repeated renders give the drip effect time to emit particles into the level.
        for (int i = 0; i < 30; i++) {
            Client.render(tentacle, 1);
        }
        assertTrue(level.particles.contains(VerseParticles.WARP_TENTACLE_DRIP.get()));

        ResourceManager resources = Client.MC.getResourceManager();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(log, true));
            // First the model resource is missing, then it is malformed: its face refers to
            // vertices 2 to 4, which do not exist. Each case must draw nothing and log its own
            // message.
            Client.MC.setResourceManager(location -> Optional.empty());
            assertTrue(Client.render(tentacle, 1).allVertices().isEmpty());
            Client.MC.setResourceManager(location -> Optional.of(new Resource(() -> new ByteArrayInputStream("v 0 0 0\nf 1 2 3 4\n".getBytes()))));
            assertTrue(Client.render(tentacle, 1).allVertices().isEmpty());
        } finally {
            // Restoring stderr and the real resource manager in finally keeps a failed assertion
            // from breaking later tests.
            System.setErr(err);
            Client.MC.setResourceManager(resources);
        }
        assertTrue(log.toString().contains("Missing Warp Tentacle OBJ") && log.toString().contains("Failed to load Warp Tentacle OBJ"), log.toString());
    }

    @Test
    void lurkerDrawsAPlayerModelAtItsVisibilityWithItsMimicTargetsHead() {
        ServerLevel level = TestWorld.flatLevel(8);
        ServerPlayer player = TestWorld.player(level, 0, 64, 0);
        WarpLurkerEntity lurker = VerseEntities.WARP_LURKER.get().create(level);
        lurker.setPos(0, 64, 6);
        level.addFreshEntity(lurker);
        for (int mirror = 0; mirror < 2; mirror++) {
            if (mirror == 1) {
                lurker.debugForceMirror(level, player);
            }
            player.setYHeadRot(0);
            List<Vertex> body = drawn(Client.render(lurker, 1), "warp_lurker.png");
            // Expected alpha is visibility clamped to 0.025..0.35, times 255, truncated:
            // visibility 0.5 gives 0.35 × 255 = 89.25, so 89.
            int alpha = (int) (Mth.clamp(lurker.getVisibility(), 0.025F, 0.35F) * 255.0F);
            assertTrue(body.stream().allMatch(v -> v.alpha == alpha), body.toString());
            player.setYHeadRot(70);
            Vertex head = drawn(Client.render(lurker, 1), "warp_lurker.png").getFirst();
            // Turning the player's head moves the first vertex drawn only when the lurker is
            // mirroring that player.
            assertEquals(mirror == 1, head.x != body.getFirst().x);
        }
    }

    @Test
    void lurkersSharingARendererPoseFromTheirOwnMimicTargetWithSkinLayersOnTheLimbs() {
        ServerLevel level = TestWorld.flatLevel(8);
        ServerPlayer player = TestWorld.player(level, 0, 64, 0);
        WarpLurkerEntity mimic = VerseEntities.WARP_LURKER.get().create(level);
        WarpLurkerEntity plain = VerseEntities.WARP_LURKER.get().create(level);
        mimic.setPos(0, 64, 6);
        plain.setPos(4, 64, 6);
        level.addFreshEntity(mimic);
        level.addFreshEntity(plain);
        // One renderer is shared by both lurkers so the test can check that a pose copied for one
        // does not leak into the other.
        EntityRenderer<WarpLurkerEntity> renderer = EntityRenderers.getProvider(VerseEntities.WARP_LURKER.get())
                .create(new EntityRendererProvider.Context(new EntityRenderDispatcher()));
        String alone = drawn(Client.render(renderer, plain, 1), "warp_lurker.png").toString();
        player.swinging = true;
        mimic.debugForceMirror(level, player);
        List<Vertex> standing = drawn(Client.render(renderer, mimic, 1), "warp_lurker.png");
        player.setPose(Pose.CROUCHING);
        List<Vertex> crouching = drawn(Client.render(renderer, mimic, 1), "warp_lurker.png");
        // Vertices 4..7 are the body; 8..23 the arms and legs, 28..43 the pants and sleeves.
        assertTrue(!standing.subList(4, 8).toString().equals(crouching.subList(4, 8).toString()));
        // Rendering the plain lurker again after the mimic must match its first frame exactly.
        assertEquals(alone, drawn(Client.render(renderer, plain, 1), "warp_lurker.png").toString());
        // Limb i's four corners, starting at 8 + 4i, pair with the overlay corners starting at
        // layerOfLimb[i]. For example, limb 0 (8..11) pairs with 40..43 and limb 3 (20..23) with
        // 28..31.
        int[] layerOfLimb = {40, 36, 32, 28};
        for (int limb = 0; limb < 4; limb++) {
            for (int corner = 0; corner < 4; corner++) {
                Vertex inner = crouching.get(8 + limb * 4 + corner), outer = crouching.get(layerOfLimb[limb] + corner);
                assertEquals(0, new Vec3(inner.x, inner.y, inner.z).distanceTo(new Vec3(outer.x, outer.y, outer.z)), 0.05, "limb " + limb);
            }
        }
    }

    @Test
    void warpedCreeperSwellsWiderThanTallAndFlashesWhiteWhileCharging() {
        ServerLevel level = TestWorld.level("verseworks");
        WarpedCreeperEntity creeper = VerseEntities.WARPED_CREEPER.get().create(level);
        double[] aspect = new double[2];
        boolean[] flash = new boolean[2];
        // Progress 0 is loaded as not charging and gives the resting aspect; each later step
        // overwrites aspect[1], so the last charge step is the one compared.
        for (int progress = 0; progress < WarpedCreeperEntity.CHARGE_TICKS; progress++) {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("Charging", progress > 0);
            tag.putInt("ChargeProgress", progress);
            creeper.load(tag);
            List<Vertex> body = drawn(Client.render(creeper, 0), "warped_creeper.png");
            DoubleSummaryStatistics x = Client.span(body, false), y = Client.span(body, true);
            aspect[progress == 0 ? 0 : 1] = (x.getMax() - x.getMin()) / (y.getMax() - y.getMin());
            if (progress > 0) {
                // A non-zero low 16 bits of the overlay marks the white flash. Both flashing and
                // non-flashing frames must occur while charging.
                flash[(body.getFirst().overlay & 0xFFFF) > 0 ? 1 : 0] = true;
            } else {
                assertEquals(0, body.getFirst().overlay & 0xFFFF);
            }
        }
        // At the last charge step the width-to-height ratio must be more than 20% above the
        // resting ratio.
        assertTrue(aspect[1] > aspect[0] * 1.2, aspect[0] + " -> " + aspect[1]);
        assertTrue(flash[0] && flash[1]);
    }
}
