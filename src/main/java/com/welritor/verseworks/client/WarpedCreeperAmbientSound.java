package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.sound.VerseSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Looping ambient sound attached to a living Warped Creeper.
 *
 * <p>Plays on the hostile channel, follows the creeper, and stops when the entity dies, is removed,
 * goes silent, starts charging, or is no longer in the player's level.</p>
 */
public final class WarpedCreeperAmbientSound extends AbstractTickableSoundInstance {
    private final WarpedCreeperEntity creeper;

    public WarpedCreeperAmbientSound(WarpedCreeperEntity creeper) {
        // Starts near silent; the first tick sets the real volume from distance.
        super(VerseSounds.WARPED_CREEPER_AMBIENT.get(), SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.creeper = creeper;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.001F;
        this.pitch = 1.0F;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.x = creeper.getX();
        this.y = creeper.getY();
        this.z = creeper.getZ();
    }

    @Override
    public void tick() {
        // Once stopped, an instance never restarts; the client sound manager creates a new
        // instance for the creeper on a later tick.
        if (!this.creeper.isAlive() || this.creeper.isRemoved() || this.creeper.isSilent() || this.creeper.isCharging()) {
            this.stop();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Also stops when the player changes level, since this creeper's entity no longer belongs
        // to the world being heard.
        if (minecraft.player == null || minecraft.level != this.creeper.level()) {
            this.stop();
            return;
        }

        this.x = this.creeper.getX();
        this.y = this.creeper.getY();
        this.z = this.creeper.getZ();

        double distance = minecraft.player.distanceTo(this.creeper);
        // Full 0.72 volume within 10 blocks, falling linearly to a 0.08 floor from about 18.9
        // blocks; at 15 blocks it is 0.36.
        this.volume = distance <= 10.0
            ? 0.72F
            : (float) Math.max(0.08, 0.72 * (1.0 - (distance - 10.0) / 10.0));
        // A small per-entity pitch offset (0.96..0.996) keeps nearby creepers from sounding in
        // unison.
        this.pitch = 0.96F + (this.creeper.getId() % 7) * 0.006F;
    }
}
