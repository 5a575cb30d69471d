/*
 * Checks that the test loader registers a renderer for each of the five mod entity types and a
 * client provider for both mod particles.
 */
package com.welritor.verseworks.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.particle.VerseParticles;
import java.util.List;
import net.minecraft.client.renderer.entity.EntityRenderers;
import org.junit.jupiter.api.Test;

class ClientRegistrationTest {
    @Test
    void loaderRegistersEveryRendererAndBothParticleProviders() {
        TestWorld.loader();
        for (var type : List.of(VerseEntities.WARP_LIGHTNING, VerseEntities.WARP_SPARK, VerseEntities.WARP_TENTACLE,
                VerseEntities.WARP_LURKER, VerseEntities.WARPED_CREEPER)) {
            // The entity id is the failure message, so a missing renderer names its type.
            assertNotNull(EntityRenderers.getProvider(type.get()), type.getId().toString());
        }
        assertTrue(Client.MC.particleEngine.hasProvider(VerseParticles.WARP_TENTACLE_DRIP.get()));
        assertTrue(Client.MC.particleEngine.hasProvider(VerseParticles.WARP_SPARK_MOTE.get()));
    }
}
