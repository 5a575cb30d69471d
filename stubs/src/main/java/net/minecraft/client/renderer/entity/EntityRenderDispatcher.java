// Stand-in for Minecraft's EntityRenderDispatcher: only the members VerseWorks calls.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

import net.minecraft.client.Minecraft;

public class EntityRenderDispatcher {
    public Quaternionf cameraOrientation() {
        return new Quaternionf(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
    }
}
