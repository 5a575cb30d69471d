package com.welritor.verseworks.client;

import com.welritor.verseworks.particle.VerseParticles;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Small glowing mote trailing a warp spark, in the spark's hue; it drifts, fades and shrinks over
 * 10 to 19 ticks.
 */
public final class WarpSparkMoteParticle extends TextureSheetParticle {
    private static final float START_ALPHA = 0.85F;

    private final SpriteSet sprites;

    private WarpSparkMoteParticle(ClientLevel level, double x, double y, double z, double hue, SpriteSet sprites) {
        // The hue arrives in the x velocity slot, so the particle starts with no velocity of its own.
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.sprites = sprites;
        // Velocity is multiplied by 0.86 each tick, so the initial drift dies out within the
        // mote's life.
        this.friction = 0.86F;
        // A slightly negative gravity lets the mote float upward.
        this.gravity = -0.01F;
        // The lifetime is 10 to 19 ticks.
        this.lifetime = 10 + this.random.nextInt(10);
        // Starting size is between 0.035 and 0.065.
        this.quadSize = 0.035F + this.random.nextFloat() * 0.03F;
        this.alpha = START_ALPHA;
        // A negative hue means unset and falls back to magenta, as in WarpSparkRenderer.
        float degrees = hue < 0.0 ? 300.0F : (float) hue;
        // HSB takes hue as a fraction, so degrees are divided by 360. The fallback of 300 degrees
        // gives magenta.
        Color color = Color.getHSBColor(degrees / 360.0F, 0.75F, 1.0F);
        this.rCol = color.getRed() / 255.0F;
        this.gCol = color.getGreen() / 255.0F;
        this.bCol = color.getBlue() / 255.0F;
        this.setSpriteFromAge(sprites);
    }

    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(VerseParticles.WARP_SPARK_MOTE.get(), Provider::new);
    }

    @Override
    public void tick() {
        super.tick();
        float ageScale = (float) this.age / (float) this.lifetime;
        // Fades linearly from 0.85 to 0 at the end of life. For example, age 5 of 10 gives 0.425.
        this.alpha = START_ALPHA * (1.0F - ageScale);
        // Shrinks by 5% per tick. After 19 ticks the size is about 0.38 of its start (0.95^19).
        this.quadSize *= 0.95F;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent rendering is needed for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Full brightness, so the mote glows in the dark.
        return LightTexture.FULL_BRIGHT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        /**
         * xd carries the spark's hue in degrees, -1 when unset; the other velocities are ignored.
         */
        @Override
        public WarpSparkMoteParticle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            WarpSparkMoteParticle particle = new WarpSparkMoteParticle(level, x, y, z, xd, this.sprites);
            // These replace the zero velocity set in the constructor: x and z within ±0.01, y
            // between 0 and 0.01 upward.
            particle.xd = (level.random.nextDouble() - 0.5) * 0.02;
            particle.yd = level.random.nextDouble() * 0.01;
            particle.zd = (level.random.nextDouble() - 0.5) * 0.02;
            return particle;
        }
    }
}
