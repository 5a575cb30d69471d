/*
 * A small purple, translucent particle that drifts slowly downward while it fades, shrinks and
 * steps through its sprite set by age. The constructor randomizes its lifetime, size and tint. The
 * Provider builds each particle from the registered sprite set and replaces the requested velocity
 * with its own small drift. register ties the Provider to the drip particle type during the
 * provider-registration event.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.particle.VerseParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class WarpTentacleDripParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private WarpTentacleDripParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // Velocity is multiplied by 0.92 each tick, and the low gravity adds only a slight extra
        // pull downward.
        this.friction = 0.92F;
        this.gravity = 0.035F;
        // The lifetime is 26 to 43 ticks, and the size runs from 0.045 to 0.08.
        this.lifetime = 26 + this.random.nextInt(18);
        this.quadSize = 0.045F + this.random.nextFloat() * 0.035F;
        this.alpha = 0.58F;
        this.rCol = 0.55F + this.random.nextFloat() * 0.18F;
        this.gCol = 0.08F + this.random.nextFloat() * 0.08F;
        this.bCol = 0.78F + this.random.nextFloat() * 0.16F;
        this.setSpriteFromAge(sprites);
    }

    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(VerseParticles.WARP_TENTACLE_DRIP.get(), Provider::new);
    }

    @Override
    public void tick() {
        super.tick();
        // Fade out and shrink over the lifetime
        float ageScale = (float) this.age / (float) this.lifetime;
        this.alpha = 0.58F * (1.0F - ageScale);
        this.quadSize *= 0.985F;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // A fixed light value keeps the drip's brightness independent of the surrounding world
        // light.
        return 0xD000D0;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public WarpTentacleDripParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            WarpTentacleDripParticle particle = new WarpTentacleDripParticle(level, x, y, z, xd, yd, zd, this.sprites);
            // Passed velocity is replaced by a slight random downward drift
            particle.xd = (level.random.nextDouble() - 0.5) * 0.018;
            particle.yd = -0.012 - level.random.nextDouble() * 0.014;
            particle.zd = (level.random.nextDouble() - 0.5) * 0.018;
            particle.roll = level.random.nextFloat() * Mth.TWO_PI;
            return particle;
        }
    }
}
