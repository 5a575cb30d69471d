// Stand-in for Minecraft's SingleQuadParticle: only the members VerseWorks calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F + random.nextFloat() * 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        float cx = (float) (xo + (x - xo) * partialTick - cam.x);
        float cy = (float) (yo + (y - yo) * partialTick - cam.y);
        float cz = (float) (zo + (z - zo) * partialTick - cam.z);
        float s = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        // Corners lie flat in the XY plane with UV 0,0, where Minecraft turns the quad to face the
        // camera and takes UVs from the sprite.
        float[][] corners = {{-s, -s}, {-s, s}, {s, s}, {s, -s}};
        for (float[] c : corners) {
            buffer.addVertex(cx + c[0], cy + c[1], cz).setUv(0.0F, 0.0F).setColor(rCol, gCol, bCol, alpha).setLight(light);
        }
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }
}
