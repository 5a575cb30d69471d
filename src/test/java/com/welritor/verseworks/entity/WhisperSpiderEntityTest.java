/*
 * Drives whisper spiders through dormancy, waking and attack, and through a grove activation with
 * no target that ends with the spider hidden as a stale berry block; it also checks hurt and death
 * sounds and drops. Each spider spawns at height 64 and is added to the level at once. The played
 * helper counts entries in the level's recorded sound log.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WhisperSpiderEntityTest {
    /**
     * Unlike the creeper helper, this one adds the spider to the level immediately.
     */
    private static WhisperSpiderEntity spider(ServerLevel level, double x, double z) {
        WhisperSpiderEntity spider = VerseEntities.WHISPER_SPIDER.get().create(level);
        spider.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(spider);
        return spider;
    }

    /**
     * Counts every recorded play of the sound, so repeated plays show up as a higher count.
     */
    private static long played(ServerLevel level, SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void dormantSpiderWaitsWakesNearPlayerAndStrikes() {
        ServerLevel level = TestWorld.flatLevel(16);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 15.5);
        WhisperSpiderEntity spider = spider(level, 0.5, 0.5);
        // Facing 180 turns the spider away from the player, so the final facing check shows that
        // it turned.
        spider.setYRot(180);
        // The spider stays STILL for 199 ticks and switches to WAITING on the 200th.
        TestWorld.tick(level, 199);
        assertEquals(WhisperSpiderEntity.STATE_STILL, spider.getState());
        TestWorld.tick(level, 1);
        assertEquals(WhisperSpiderEntity.STATE_WAITING, spider.getState());
        // A player 15 blocks away does not wake a waiting spider, even over 20 ticks.
        TestWorld.tick(level, 20);
        assertEquals(WhisperSpiderEntity.STATE_WAITING, spider.getState());
        // Nine blocks away is close enough to wake it within a single tick.
        player.setPos(0.5, 64, 9.5);
        TestWorld.tick(level, 1);
        assertTrue(spider.isAwake());
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_WAKE_JUMPSCARE.get()));
        int ticks = 0;
        // Waits up to 300 ticks for the first hit, capped so a spider that never strikes fails
        // instead of hanging.
        while (player.getHealth() == player.getMaxHealth() && ticks++ < 300) {
            TestWorld.tick(level, 1);
        }
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertTrue(spider.getAttackTicks() > 0);
        assertEquals(player.getId(), spider.getTargetId());
        // It turned from facing away to facing the player it walked to.
        assertTrue(Vec3.directionFromRotation(0, spider.getYRot()).dot(player.position().subtract(spider.position()).normalize()) > 0.9);
    }

    @Test
    void creativeIsIgnoredAndJumpscarePlaysOncePerPlayer() {
        ServerLevel level = TestWorld.flatLevel(4);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 8.5);
        // With no gravity the player stays at height 64 when it is moved later.
        player.setNoGravity(true);
        player.setGameMode(GameType.CREATIVE);
        WhisperSpiderEntity first = spider(level, 0.5, 0.5);
        WhisperSpiderEntity second = spider(level, 60.5, 0.5);
        // This is well past the 200-tick dormancy, yet the creative player 8 blocks away leaves
        // the first spider waiting.
        TestWorld.tick(level, 210);
        assertEquals(WhisperSpiderEntity.STATE_WAITING, first.getState());
        // Switching to survival wakes it on the next tick, with no movement needed.
        player.setGameMode(GameType.SURVIVAL);
        TestWorld.tick(level, 1);
        assertTrue(first.isAwake());
        // Moving the player beside the second spider, 60 blocks east, wakes that one too.
        player.setPos(60.5, 64, 8.5);
        TestWorld.tick(level, 1);
        assertTrue(second.isAwake());
        // The jumpscare plays only on this player's first wake; the second wake plays the ordinary
        // wake sound.
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_WAKE_JUMPSCARE.get()));
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_WAKE.get()));
    }

    @Test
    void withoutTargetObservesThenHidesAsStaleGrove() {
        ServerLevel level = TestWorld.flatLevel(3);
        WhisperSpiderEntity spider = spider(level, 0.5, 0.5);
        // Activating with a null target starts the spider's no-target behaviour.
        spider.activateFromGrove(null);
        // For 399 ticks it only observes and stays in place at x 0.5.
        TestWorld.tick(level, 399);
        assertFalse(spider.isRemoved());
        assertEquals(0.5, spider.getX(), 1e-6);
        // Within 60 more ticks it is removed, leaving a stale whisper berry three blocks above
        // where it stood.
        TestWorld.tick(level, 60);
        assertTrue(spider.isRemoved());
        assertTrue(level.getBlockState(spider.blockPosition().above(3)).is(VerseBlocks.STALE_WHISPER_BERRY.get()));
    }

    @Test
    void withoutTargetOnWideGroundWalksToASpotAndHides() {
        // Spots are drawn at random, so three spiders must each hide in time.
        for (int run = 0; run < 3; run++) {
            // A radius of 32 gives room to walk; 4000 ticks caps each run.
            ServerLevel level = TestWorld.flatLevel(32);
            WhisperSpiderEntity spider = spider(level, 0.5, 0.5);
            spider.activateFromGrove(null);
            for (int ticks = 0; ticks < 4000 && !spider.isRemoved(); ticks++) {
                TestWorld.tick(level, 1);
            }
            assertTrue(spider.isRemoved());
            assertTrue(level.getBlockState(spider.blockPosition().above(3)).is(VerseBlocks.STALE_WHISPER_BERRY.get()));
        }
    }

    @Test
    void hurtAndDeathSoundsAndDrops() {
        ServerLevel level = TestWorld.flatLevel(4);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 3.5);
        WhisperSpiderEntity spider = spider(level, 0.5, 0.5);
        // Five damage is not lethal: one hurt sound and no death sound.
        spider.hurt(spider.damageSources().playerAttack(player), 5);
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_HURT.get()));
        assertEquals(0, played(level, VerseSounds.WHISPER_SPIDER_DEATH.get()));
        // On the lethal hit the death sound plays instead of a second hurt sound.
        spider.hurt(spider.damageSources().playerAttack(player), 500);
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_HURT.get()));
        assertEquals(1, played(level, VerseSounds.WHISPER_SPIDER_DEATH.get()));
        // Drops are collected as a set of item types, so stack counts and duplicates do not
        // matter.
        Set<Item> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 0, -8, 8, 100, 8)).stream()
                .map(item -> item.getItem().getItem()).collect(Collectors.toSet());
        assertEquals(Set.of(Items.VINE, Items.GUNPOWDER, Items.STRING), drops);
    }
}
