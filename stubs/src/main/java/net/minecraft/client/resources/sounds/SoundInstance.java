// Stand-in for Minecraft's SoundInstance: only the members VerseWorks calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
