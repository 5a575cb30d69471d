// Stand-in for Minecraft's ClientLevel: only the members VerseWorks calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The client's per-tick pass: entities, then block entities through their blocks' (client) tickers. */
    @Override
    public void tickEntities() {
        super.tickEntities();
        tickBlockEntities();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // No particle setting or distance culling here, unlike Minecraft.
        super.addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == this) {
            minecraft.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
