/*
 * Keeps one looping ambient sound for each Warped Creeper near the player, checked on every client
 * tick. Each tick first drops map entries whose sound the sound manager no longer reports as
 * active. It then starts a sound for each living, non-silent, non-charging creeper within 22
 * blocks that has no entry. Since a sound stops itself when its creeper charges or dies, pruning
 * lets a creeper get a fresh sound once it qualifies again.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.WarpedCreeperEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-only manager that starts an ambient sound for each nearby Warped Creeper
 * and forgets sounds that are no longer playing.
 */
@EventBusSubscriber(modid = "verseworks", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class WarpedCreeperClientSounds {
    /**
     * Keyed by creeper UUID, so each creeper has at most one tracked sound at a time.
     */
    private static final Map<UUID, WarpedCreeperAmbientSound> ACTIVE_SOUNDS = new HashMap<>();

    private WarpedCreeperClientSounds() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level or player, the map is emptied so stale entries do not block sounds after
        // rejoining.
        if (minecraft.level == null || minecraft.player == null) {
            ACTIVE_SOUNDS.clear();
            return;
        }

        Iterator<Map.Entry<UUID, WarpedCreeperAmbientSound>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, WarpedCreeperAmbientSound> entry = iterator.next();
            // Pruning runs before the scan, so a creeper whose sound has ended can be given a new
            // one in the same tick.
            if (!minecraft.getSoundManager().isActive(entry.getValue())) {
                iterator.remove();
            }
        }

        for (WarpedCreeperEntity creeper : minecraft.level.getEntitiesOfClass(
            WarpedCreeperEntity.class,
            minecraft.player.getBoundingBox().inflate(22.0)
        )) {
            if (!creeper.isAlive() || creeper.isSilent() || creeper.isCharging() || ACTIVE_SOUNDS.containsKey(creeper.getUUID())) {
                continue;
            }

            WarpedCreeperAmbientSound sound = new WarpedCreeperAmbientSound(creeper);
            ACTIVE_SOUNDS.put(creeper.getUUID(), sound);
            minecraft.getSoundManager().play(sound);
        }
    }
}
