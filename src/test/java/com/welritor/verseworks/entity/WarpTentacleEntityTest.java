/*
 * Tests the warp tentacle, which create builds from a seeded RandomSource at a fixed spot. It
 * stays put and attacks a survival player within three blocks on a fixed timeline. It wakes and
 * targets a survival player in range without attacking from further than three blocks or through a
 * wall, ignores motion, expires after its lifetime, and plays a sound when it dies.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WarpTentacleEntityTest {
    private static WarpTentacleEntity tentacle(ServerLevel level, double y) {
        // Seed 7 makes the bend seed predictable, so the first test can reproduce it.
        WarpTentacleEntity tentacle = WarpTentacleEntity.create(level, new Vec3(0.5, y, 0.5), RandomSource.create(7));
        level.addFreshEntity(tentacle);
        return tentacle;
    }

    @Test
    void strikesNearPlayerOnItsTimeline() {
        ServerLevel level = TestWorld.flatLevel(12);
        WarpTentacleEntity tentacle = tentacle(level, 64);
        // Skipping the one float that create draws first leaves the next nextInt equal to the
        // tentacle's bend seed.
        RandomSource same = RandomSource.create(7);
        same.nextFloat();
        assertEquals(same.nextInt(), tentacle.getBendSeed());
        // The render scale must fall between 0.5 and 1.0.
        assertTrue(tentacle.getRenderScale() >= 0.5F && tentacle.getRenderScale() <= 1.0F);
        ServerPlayer player = TestWorld.player(level, 1.5, 64, 0.5);
        int start = -1;
        int hit = -1;
        int restart = -1;
        for (int t = 0; t < 130; t++) {
            // The player is put back each tick, so any knockback cannot carry it out of reach.
            player.setPos(1.5, 64, 0.5);
            float health = player.getHealth();
            TestWorld.tick(level, 1);
            // An attack counter of 34 marks the start of an attack; the first and second starts
            // are recorded.
            if (tentacle.getAttackTicks() == 34) {
                if (start < 0) {
                    start = t;
                } else if (restart < 0) {
                    restart = t;
                }
            }
            if (player.getHealth() < health) {
                assertEquals(5.0F, health - player.getHealth(), 1e-4);
                hit = hit < 0 ? t : hit;
            }
        }
        // The first attack starts on tick 0, deals 5 damage 15 ticks later, and the next attack
        // starts 72 to 87 ticks after the first.
        assertEquals(0, start);
        assertEquals(start + 15, hit);
        assertTrue(restart - start >= 72 && restart - start < 88, "cooldown " + (restart - start));
        assertEquals(player.getId(), tentacle.getTargetId());
        assertEquals(new Vec3(0.5, 64, 0.5), tentacle.position());
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.SCULK_SHRIEKER_SHRIEK));
    }

    @Test
    void wakesOnlyForSurvivalPlayersInRangeAndStrikesOnlyWithinThree() {
        ServerLevel level = TestWorld.flatLevel(20);
        WarpTentacleEntity tentacle = tentacle(level, 64);
        // The creative player is 2 blocks away and the other player 9, and neither may wake the
        // tentacle.
        ServerPlayer creative = TestWorld.player(level, 2.5, 64, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer far = TestWorld.player(level, 9.5, 64, 0.5);
        TestWorld.tick(level, 60);
        assertEquals(0, tentacle.getTargetId());
        assertEquals(0, tentacle.getTargetBlendTicks());

        // At x 4.0, 3.5 blocks away, the player is targeted but is too far to be struck.
        far.setPos(4.0, 64, 0.5);
        TestWorld.tick(level, 60);
        assertEquals(far.getId(), tentacle.getTargetId());
        assertTrue(tentacle.getTargetBlendTicks() > 0);
        assertEquals(0, tentacle.getAttackTicks());

        // The wall at x 2 stands between the tentacle at x 0.5 and the player at x 3.2, who is 2.7
        // blocks away, so no attack starts.
        TestWorld.fill(level, 2, 64, -2, 2, 70, 2, Blocks.STONE.defaultBlockState());
        far.setPos(3.2, 64, 0.5);
        TestWorld.tick(level, 40);
        assertEquals(0, tentacle.getAttackTicks());
        assertEquals(far.getMaxHealth(), far.getHealth());
    }

    @Test
    void neverMovesEndsAfterLifetimeAndDiesWithSound() {
        ServerLevel level = TestWorld.flatLevel(4);
        WarpTentacleEntity tentacle = tentacle(level, 66);
        // Neither a set velocity nor a push moves the tentacle over its whole lifetime.
        tentacle.setDeltaMovement(0.5, 0.5, 0.5);
        tentacle.push(1, 0, 1);
        // After 9600 ticks the tentacle is still present; the next tick removes it.
        TestWorld.tick(level, 9600);
        assertEquals(new Vec3(0.5, 66, 0.5), tentacle.position());
        assertFalse(tentacle.isRemoved());
        TestWorld.tick(level, 1);
        assertTrue(tentacle.isRemoved());

        WarpTentacleEntity dying = tentacle(level, 64);
        // A hit of 100 kills the tentacle, and its death must play the slime block break sound.
        dying.hurt(dying.damageSources().generic(), 100.0F);
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.SLIME_BLOCK_BREAK));
    }
}
