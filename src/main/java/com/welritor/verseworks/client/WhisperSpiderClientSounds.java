/*
 * Starts one looping passive sound for each awake, untargeted, audible spider near the local
 * player, once per client tick after the tick runs. A UUID-keyed map stops a spider from getting a
 * second copy while the sound manager still reports its first one active. Each sound fades and
 * stops itself. Once that happens, the map entry is pruned on a later tick and the spider can
 * qualify again.
 */
package com.welritor.verseworks.client;

import com.welritor.verseworks.entity.WhisperSpiderEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "verseworks", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class WhisperSpiderClientSounds {
    private static final Map<UUID, WhisperSpiderPassiveSound> ACTIVE_SOUNDS = new HashMap<>();

    private WhisperSpiderClientSounds() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            // Only the map is cleared here; no sound is stopped by this branch.
            ACTIVE_SOUNDS.clear();
            return;
        }

        // Pruning happens before the scan, so a spider whose sound ended is eligible again on this
        // same tick.
        ACTIVE_SOUNDS.entrySet().removeIf(entry -> !minecraft.getSoundManager().isActive(entry.getValue()));

        // The box reaches 52 blocks each way on every axis. The sound then scales its own volume
        // by true distance, up to 50.
        AABB area = minecraft.player.getBoundingBox().inflate(52.0D);
        for (WhisperSpiderEntity spider : minecraft.level.getEntitiesOfClass(WhisperSpiderEntity.class, area)) {
            // The getTargetId() == 0 test matches the shouldPlay test in
            // WhisperSpiderPassiveSound.tick.
            if (spider.isAlive()
                    && !spider.isSilent()
                    && spider.isAwake()
                    && spider.getTargetId() == 0
                    && !ACTIVE_SOUNDS.containsKey(spider.getUUID())) {
                WhisperSpiderPassiveSound sound = new WhisperSpiderPassiveSound(spider);
                ACTIVE_SOUNDS.put(spider.getUUID(), sound);
                minecraft.getSoundManager().play(sound);
            }
        }
    }
}
