/*
 * Declares two particle types in a deferred register under the verseworks namespace and exposes a
 * hook that attaches that register to the mod event bus, after which the holders resolve.
 */
package com.welritor.verseworks.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * {@link net.minecraft.core.particles.SimpleParticleType} particles only.
 */
public final class VerseParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "verseworks");

    /**
     * The false flag leaves these particles subject to the client's particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_SPARK_MOTE =
            PARTICLES.register("warp_spark_mote", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_TENTACLE_DRIP =
            PARTICLES.register("warp_tentacle_drip", () -> new SimpleParticleType(false));

    private VerseParticles() {
    }

    /**
     * Must be called during mod construction, before the registry event fires, or neither particle
     * type gets registered.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
