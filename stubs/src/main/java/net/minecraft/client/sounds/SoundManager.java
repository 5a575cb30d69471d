// Stand-in for Minecraft's SoundManager: only the members VerseWorks calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** Stand-in: every sound passed to play, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    /**
     * No audio plays in this stub, unlike Minecraft: the sound is only recorded and, unless it is
     * a stopped tickable sound, kept active until stop or tick removes it.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
        if (!(sound instanceof TickableSoundInstance tickable && tickable.isStopped())) {
            playing.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound) && !(sound instanceof TickableSoundInstance tickable && tickable.isStopped());
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void tick(boolean isGamePaused) {
        if (isGamePaused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    stop(sound);
                }
            }
        }
    }
}
