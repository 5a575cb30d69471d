/*
 * Runs only on the client, subscribed on the mod bus. It hands the renderer and particle-provider
 * registration events to each client class's static register method.
 */
package com.welritor.verseworks.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client registration on the mod event bus: entity renderers and particle providers.
 */
@EventBusSubscriber(modid = "verseworks", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class VerseWorksClient {
    private VerseWorksClient() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Every mod entity type is given a renderer, including WarpLightningEntity, which has no
        // attributes.
        WarpLightningRenderer.register(event);
        WarpLurkerRenderer.register(event);
        WarpSparkRenderer.register(event);
        WarpTentacleRenderer.register(event);
        WarpedCreeperRenderer.register(event);
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Links the two mod particle types to their providers, so the server's particle sends can
        // be drawn.
        WarpTentacleDripParticle.register(event);
        WarpSparkMoteParticle.register(event);
    }
}
