/*
 * Plays a looping hostile-category sound that follows one spider. Each tick its volume is moved
 * toward a distance-based target, and the sound stops itself once it has faded out. Instances are
 * created and started by WhisperSpiderClientSounds.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.WhisperSpiderEntity;
import com.welritor.verseworks.sound.VerseSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public final class WhisperSpiderPassiveSound extends AbstractTickableSoundInstance {
    private static final double MAX_DISTANCE = 50.0D;
    /**
     * Per-tick volume steps: fading in is about half as fast as fading out.
     */
    private static final float FADE_IN = 0.018F;
    private static final float FADE_OUT = 0.035F;
    private final WhisperSpiderEntity spider;

    public WhisperSpiderPassiveSound(WhisperSpiderEntity spider) {
        super(VerseSounds.WHISPER_SPIDER_PASSIVE.get(), SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.spider = spider;
        this.looping = true;
        this.delay = 0;
        // This starts below the 0.002 stop threshold. If the first tick's target is 0, the sound
        // stops at once; otherwise it climbs by FADE_IN.
        this.volume = 0.001F;
        // For non-negative ids this gives nine pitches from 0.96 to 1.008 in 0.006 steps. For
        // example, id 23 gives 23 % 9 = 5 and a pitch of 0.99.
        this.pitch = 0.96F + (spider.getId() % 9) * 0.006F;
        this.attenuation = Attenuation.LINEAR;
        this.x = spider.getX();
        this.y = spider.getY();
        this.z = spider.getZ();
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The position is not updated on this path; the sound only fades where it was last placed.
        if (!spider.isAlive() || spider.isRemoved() || spider.isSilent()
                || minecraft.player == null || minecraft.level != spider.level()) {
            fadeTowardStop();
            return;
        }

        this.x = spider.getX();
        this.y = spider.getY();
        this.z = spider.getZ();

        boolean shouldPlay = spider.isAwake() && spider.getTargetId() == 0;
        double distance = minecraft.player.distanceTo(spider);
        // Louder when closer, with a floor. At 10 blocks the target is 0.34 * 0.8 = 0.272. At 45
        // blocks the raw value 0.034 is raised to 0.045, and beyond 50 blocks the target is 0.
        float target = shouldPlay && distance <= MAX_DISTANCE
                ? (float) Math.max(0.045D, 0.34D * (1.0D - distance / MAX_DISTANCE))
                : 0.0F;
        // Steps never overshoot the target. Rising from 0.001 to 0.272 takes 16 ticks.
        if (target > volume) {
            volume = Math.min(target, volume + FADE_IN);
        } else {
            volume = Math.max(target, volume - FADE_OUT);
        }

        // Stops only when the spider should be silent and the fade has finished. A positive target
        // keeps the sound alive even at low volume.
        if (target <= 0.0F && volume <= 0.002F) {
            stop();
        }
    }

    /**
     * Ignores distance and drains at FADE_OUT. From 0.272, it reaches the stop threshold after 8
     * ticks.
     */
    private void fadeTowardStop() {
        volume = Math.max(0.0F, volume - FADE_OUT);
        if (volume <= 0.002F) {
            stop();
        }
    }
}
