// Stand-in for Minecraft's Minecraft: only the members VerseWorks calls.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private ResourceManager resourceManager;

    private Minecraft() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        resourceManager = new ClasspathResourceManager(loader != null ? loader : Minecraft.class.getClassLoader());
    }

    /**
     * Builds the client on first call; Minecraft's getInstance only returns the instance its
     * constructor set.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Stand-in: swaps the client resources, as a resource pack reload would. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Stand-in client tick: particles, tickable sounds, then ClientTickEvent.Post on the game bus. */
    public void tick() {
        particleEngine.tick();
        soundManager.tick(false);
        // No ClientTickEvent.Pre is posted before this, unlike a NeoForge client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
