/*
 * Tests for two client particle types that create particles through the client's particle engine,
 * draw each quad into a recording buffer and check the vertex positions, sizes, colours and
 * lifetimes. Each test calls Client.enter before using Client.MC, and leave() undoes this after
 * each test. The draw helper is shared by both tests, and hue turns a drawn vertex colour into
 * degrees.
 */
package com.welritor.verseworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welritor.verseworks.particle.VerseParticles;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ParticlesTest {
    /**
     * The same render type is used to get the buffer and to read the vertices back, so the
     * recorded vertices are found under this key.
     */
    private static final RenderType SHEET = RenderType.lightning();

    /** The particle's quad as drawn now: four vertices (position, size, colour). */
    static List<Vertex> draw(Particle particle) {
        RecordingBufferSource buffer = new RecordingBufferSource();
        // A partial tick of 1.0F draws the particle where it stands at the end of the current
        // tick.
        particle.render(buffer.getBuffer(SHEET), Client.MC.gameRenderer.getMainCamera(), 1.0F);
        return buffer.vertices(SHEET);
    }

    static float hue(Vertex v) {
        // RGBtoHSB gives hue as a fraction from 0 to 1, so 0.5 becomes 180 degrees.
        return Color.RGBtoHSB(v.red, v.green, v.blue, null)[0] * 360.0F;
    }

    @AfterEach
    void leave() {
        Client.leave();
    }

    @Test
    void tentacleDripFallsFadesShrinksAndDiesIn26To43Ticks() {
        Client.enter();
        List<Particle> drips = new ArrayList<>();
        // Forty drips sample the random lifetime widely enough that every drip must fall within
        // the 26 to 43 tick range.
        for (int i = 0; i < 40; i++) {
            drips.add(Client.MC.particleEngine.createParticle(VerseParticles.WARP_TENTACLE_DRIP.get(), 0, 70, 0, 0, 0, 0));
        }
        Particle drip = drips.getFirst();
        List<Vertex> before = draw(drip);
        int[] lived = new int[drips.size()];
        for (int tick = 1; tick <= 50; tick++) {
            Client.MC.tick();
            for (int i = 0; i < lived.length; i++) {
                // A drip's count stops rising once it dies, so one alive for 30 ticks ends at 30.
                lived[i] += drips.get(i).isAlive() ? 1 : 0;
            }
            if (tick == 20) {
                List<Vertex> after = draw(drip);
                assertTrue(after.get(0).y < before.get(0).y, "falls");
                assertTrue(after.get(0).alpha < before.get(0).alpha, "fades");
                // The x distance between vertex 0 and vertex 2, two opposite corners, is used as
                // the quad's width.
                assertTrue(after.get(2).x - after.get(0).x < before.get(2).x - before.get(0).x, "shrinks");
            }
        }
        for (int ticks : lived) {
            assertTrue(ticks >= 26 && ticks <= 43, "lived " + ticks);
        }
        assertTrue(Client.MC.particleEngine.particles.stream().noneMatch(drips::contains));
    }

    @Test
    void sparkMoteTakesTheHueItWasGivenNotAsSpeed() {
        Client.enter();
        // The fourth argument, normally x speed, carries the hue in degrees: 200 here, and -1 for
        // no hue.
        Particle teal = Client.MC.particleEngine.createParticle(VerseParticles.WARP_SPARK_MOTE.get(), 0, 70, 0, 200, 0, 0);
        Particle unset = Client.MC.particleEngine.createParticle(VerseParticles.WARP_SPARK_MOTE.get(), 0, 70, 0, -1, 0, 0);
        Particle magenta = Client.MC.particleEngine.createParticle(VerseParticles.WARP_SPARK_MOTE.get(), 0, 70, 0, 300, 0, 0);
        assertEquals(200, hue(draw(teal).getFirst()), 1.5);
        // A mote given -1 is expected to draw in the same hue as one given 300.
        assertEquals(hue(draw(magenta).getFirst()), hue(draw(unset).getFirst()), 0.01);
        float x = draw(teal).getFirst().x;
        Client.MC.tick();
        // Had 200 been used as x speed, the mote would have moved far more than 0.05 in one tick.
        assertEquals(x, draw(teal).getFirst().x, 0.05, "the hue is not a velocity");
    }
}
