/*
 * Tests the client's looping ambient sounds for awake whisper spiders and warped creepers. The
 * tests work against the client sound manager's shared `played` list, and `start` marks where the
 * current test's entries begin. `loops` picks out a mob's sounds by matching X and Z positions,
 * and `playing` asks the sound manager whether any of them is still active. Each test enters a
 * fresh client level, spawns mobs at distinct spots, and advances the client with `tick`. `leave`
 * runs after each test so that no level or player carries over.
 */
package com.welritor.verseworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.entity.WhisperSpiderEntity;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AmbientSoundsTest {
    /**
     * `played` is the sound manager's own list, which grows across tests. `start` is taken when
     * the instance is built, so each test sees only the sounds that follow.
     */
    private final List<SoundInstance> played = Client.MC.getSoundManager().played;
    private final int start = played.size();
    private ClientLevel level;

    <T extends Entity> T mob(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    List<SoundInstance> loops(Entity mob) {
        // A loop's position tracks its mob, so matching on the mob's current X and Z still finds a
        // loop after the mob moves.
        return played.subList(start, played.size()).stream().filter(s -> s.getX() == mob.getX() && s.getZ() == mob.getZ()).toList();
    }

    boolean playing(Entity mob) {
        return loops(mob).stream().anyMatch(Client.MC.getSoundManager()::isActive);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Client.MC.tick();
        }
    }

    @AfterEach
    void leave() {
        Client.leave();
    }

    @Test
    void awakeUntargetedSpiderAndCalmCreeperEachGetOneLoop() {
        level = Client.enter();
        WhisperSpiderEntity spider = mob(VerseEntities.WHISPER_SPIDER.get(), 8, 0);
        WhisperSpiderEntity dormant = mob(VerseEntities.WHISPER_SPIDER.get(), -8, 0);
        WarpedCreeperEntity creeper = mob(VerseEntities.WARPED_CREEPER.get(), 0, 6);
        // Passing null wakes the spider with no target. The dormant spider is never woken, so it
        // gets no loop.
        spider.activateFromGrove(null);
        tick(20);
        assertEquals(1, loops(spider).size());
        assertEquals(1, loops(creeper).size());
        assertEquals(0, loops(dormant).size());
        assertTrue(playing(spider) && playing(creeper));
    }

    @Test
    void loopsFollowTheirMobAndFadeWithDistance() {
        level = Client.enter();
        WhisperSpiderEntity near = mob(VerseEntities.WHISPER_SPIDER.get(), 8, 0);
        WhisperSpiderEntity far = mob(VerseEntities.WHISPER_SPIDER.get(), 0, 40);
        WarpedCreeperEntity close = mob(VerseEntities.WARPED_CREEPER.get(), 0, 6);
        WarpedCreeperEntity distant = mob(VerseEntities.WARPED_CREEPER.get(), -15, 0);
        near.activateFromGrove(null);
        far.activateFromGrove(null);
        tick(30);
        // Volume falls with distance from the local player at the origin but stays above zero at
        // 40 blocks.
        assertTrue(loops(near).getFirst().getVolume() > loops(far).getFirst().getVolume());
        assertTrue(loops(far).getFirst().getVolume() > 0);
        assertTrue(loops(close).getFirst().getVolume() > loops(distant).getFirst().getVolume());
        SoundInstance sound = loops(distant).getFirst();
        float volume = sound.getVolume();
        // The same sound instance must follow the mob and grow louder as it comes closer, not be
        // replaced.
        distant.setPos(-12, 65, 3);
        tick(1);
        assertEquals(List.of(-12.0, 65.0, 3.0), List.of(sound.getX(), sound.getY(), sound.getZ()));
        assertTrue(sound.getVolume() > volume);
    }

    @Test
    void loopsStopWhenTheMobIsGoneSilentChargingOrTargetingAndOnLeaving() {
        level = Client.enter();
        WhisperSpiderEntity spider = mob(VerseEntities.WHISPER_SPIDER.get(), 8, 0);
        WarpedCreeperEntity silent = mob(VerseEntities.WARPED_CREEPER.get(), 0, 6);
        WarpedCreeperEntity charging = mob(VerseEntities.WARPED_CREEPER.get(), 0, -6);
        WarpedCreeperEntity gone = mob(VerseEntities.WARPED_CREEPER.get(), -6, 0);
        WarpedCreeperEntity calm = mob(VerseEntities.WARPED_CREEPER.get(), 6, 6);
        spider.activateFromGrove(null);
        tick(20);
        // Four ways a loop must stop: silenced, charging (set through the saved tag), discarded,
        // and a spider that now has a target.
        silent.setSilent(true);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Charging", true);
        charging.load(tag);
        gone.discard();
        spider.activateFromGrove(Client.MC.player);
        tick(20);
        for (Entity mob : List.of(spider, silent, charging, gone)) {
            // Each mob still has exactly one recorded loop, so the loop was stopped rather than
            // restarted.
            assertEquals(1, loops(mob).size());
            assertTrue(!playing(mob), mob.toString());
        }
        assertTrue(playing(calm));
        var player = Client.MC.player;
        // Leaving stops even the calm creeper's loop. Restoring the level and player then starts a
        // second instance on the next tick.
        Client.leave();
        tick(20);
        assertTrue(!playing(calm) && loops(calm).size() == 1);
        Client.MC.level = level;
        Client.MC.player = player;
        tick(1);
        assertTrue(playing(calm) && loops(calm).size() == 2);
    }
}
