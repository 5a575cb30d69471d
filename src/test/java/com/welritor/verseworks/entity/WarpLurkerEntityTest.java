/*
 * Tests the lurker guardian bound to a warp heart at HEART. The guardian helper places the heart
 * and expects exactly one lurker to appear within 8 ticks, and every test then works on that
 * entity. The tests cover the mirror reveal when a player looks at it, discarding of lurkers not
 * bound to a live heart, hostility when awakened or hit, the attack timing and damage checked by
 * strikes, death and the heart's wait before a new guardian, and the debug calls. count reads the
 * sound events recorded by the test level.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.block.WarpHeartBlockEntity;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WarpLurkerEntityTest {
    static final BlockPos HEART = new BlockPos(0, 64, 0);

    static WarpLurkerEntity guardian(ServerLevel level) {
        level.setBlock(HEART, VerseBlocks.WARP_HEART.get().defaultBlockState(), 3);
        // Eight ticks give the heart time to spawn its guardian; a second lurker here would fail
        // the size check.
        TestWorld.tick(level, 8);
        List<WarpLurkerEntity> all = lurkers(level);
        assertEquals(1, all.size());
        return all.get(0);
    }

    static List<WarpLurkerEntity> lurkers(ServerLevel level) {
        // The search covers 40 blocks around the heart and skips dead lurkers, so a killed
        // guardian no longer counts.
        return level.getEntitiesOfClass(WarpLurkerEntity.class, new AABB(HEART).inflate(40), Entity::isAlive);
    }

    static WarpHeartBlockEntity heart(ServerLevel level) {
        return (WarpHeartBlockEntity) level.getBlockEntity(HEART);
    }

    static void lookAt(ServerPlayer player, Entity target) {
        Vec3 d = target.position().subtract(player.position());
        // Minecraft yaw 0 faces +z, so the atan2 angle has 90 subtracted: a target straight along
        // +x gives 0 - 90 = -90, which faces +x.
        player.setYRot((float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F);
    }

    static long count(ServerLevel level, SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void guardianRevealsMirrorsAndVanishes() {
        ServerLevel level = TestWorld.flatLevel(24);
        WarpLurkerEntity lurker = guardian(level);
        ServerPlayer player = TestWorld.player(level, 10.5, 64, 0.5);
        // Yaw 90 faces -x, away from where the lurker is expected to stand, on the player's +x
        // side.
        player.setYRot(90.0F);
        TestWorld.tick(level, 2);
        // Staged behind means more than 2.5 blocks past the player on x while staying within 7.8
        // blocks; a target id of 0 means no mimic target.
        assertTrue(lurker.getX() > player.getX() + 2.5 && lurker.distanceTo(player) < 7.8, "staged behind");
        assertEquals(0, lurker.getMimicTargetId());

        lookAt(player, lurker);
        // Turning to face the lurker starts the mirror within one tick and plays the mirror sound
        // once.
        TestWorld.tick(level, 1);
        assertEquals(player.getId(), lurker.getMimicTargetId());
        assertEquals(1, count(level, VerseSounds.WARP_LURKER_MIRROR.get()));
        TestWorld.tick(level, 21);
        double z = lurker.getZ();
        for (int i = 0; i < 10; i++) {
            // Ten steps of 0.15 move the player 1.5 blocks along z, and the lurker must move more
            // than that.
            player.setPos(player.getX(), player.getY(), player.getZ() + 0.15);
            TestWorld.tick(level, 1);
        }
        assertTrue(lurker.getZ() - z > 1.5, "mirrors the player's steps");
        assertEquals(player.getId(), lurker.getMimicTargetId());
        assertTrue(lurker.getVisibility() >= 0.32F);

        // Stepping to within one block ends the mirror, makes the lurker nearly invisible and
        // warps it to within 5 blocks of the heart.
        player.setPos(lurker.getX() + 1, lurker.getY(), lurker.getZ());
        TestWorld.tick(level, 1);
        assertEquals(0, lurker.getMimicTargetId());
        assertTrue(lurker.getVisibility() <= 0.08F);
        assertTrue(lurker.distanceTo(player) > 3 && lurker.blockPosition().closerThan(HEART, 5), "warped home");
        assertFalse(lurker.isHostileGuardian());
    }

    @Test
    void discardedUnlessBoundToALiveHeart() {
        ServerLevel level = TestWorld.flatLevel(20);
        WarpLurkerEntity guardian = guardian(level);
        WarpLurkerEntity unbound = VerseEntities.WARP_LURKER.get().create(level);
        WarpLurkerEntity otherWound = VerseEntities.WARP_LURKER.get().create(level);
        // This lurker is bound to the same heart position but with a fresh random UUID.
        otherWound.bindToHeart(HEART, UUID.randomUUID(), 18);
        for (WarpLurkerEntity e : List.of(unbound, otherWound)) {
            e.moveTo(3.5, 64, 3.5, 0, 0);
            level.addFreshEntity(e);
        }
        // The real guardian is moved 17 blocks away, yet it must survive while both other lurkers
        // are removed within 20 ticks.
        guardian.moveTo(17.5, 64, 0.5, 0, 0);
        TestWorld.tick(level, 20);
        assertTrue(unbound.isRemoved() && otherWound.isRemoved());
        assertFalse(guardian.isRemoved());
        TestWorld.tick(level, 400);
        // After 400 ticks the guardian must be back within 13 blocks of the heart.
        assertTrue(guardian.blockPosition().closerThan(HEART, 13), "wanders home");
        // Cleansing the heart discards its guardian on the next tick, and so does replacing the
        // heart block with air.
        heart(level).markCleansed();
        TestWorld.tick(level, 1);
        assertTrue(guardian.isRemoved());

        ServerLevel other = TestWorld.flatLevel(12);
        WarpLurkerEntity orphan = guardian(other);
        other.setBlock(HEART, Blocks.AIR.defaultBlockState(), 3);
        TestWorld.tick(other, 1);
        assertTrue(orphan.isRemoved());
    }

    @Test
    void awakenedOrHitItChasesAndStrikes() {
        ServerLevel level = TestWorld.flatLevel(16);
        WarpLurkerEntity lurker = guardian(level);
        ServerPlayer player = TestWorld.player(level, 1.5, 64, 1.5);
        // Attacking the heart block awakens the guardian against that player.
        level.getBlockState(HEART).attack(level, HEART, player);
        assertTrue(lurker.isHostileGuardian());
        assertEquals(player.getId(), lurker.getMimicTargetId());
        strikes(level, lurker, player, 5.0F);

        ServerLevel other = TestWorld.flatLevel(16);
        WarpLurkerEntity hit = guardian(other);
        ServerPlayer attacker = TestWorld.player(other, 1.5, 64, 1.5);
        hit.hurt(hit.damageSources().playerAttack(attacker), 4.0F);
        assertTrue(hit.isHostileGuardian());
        assertEquals(attacker.getId(), hit.getMimicTargetId());
        assertEquals(1, count(other, VerseSounds.WARP_LURKER_HIT.get()));
        // Hit for 4, the guardian's strike is expected to deal 5 + 4 × 0.28 = 6.12.
        strikes(other, hit, attacker, 5.0F + 4.0F * 0.28F);
    }

    /**
     * Holds the player in place each tick and watches the lurker's attack counter. The value 16
     * marks the start of a swing, and the smallest gap between swing starts is kept as the
     * cooldown. The first loss of health gives the damage, which must land when the counter reads
     * 8. The loop stops once both are measured, or after 400 ticks.
     */
    static void strikes(ServerLevel level, WarpLurkerEntity lurker, ServerPlayer player, float damage) {
        int last = -1;
        int gap = Integer.MAX_VALUE;
        float dealt = -1;
        Vec3 at = player.position();
        for (int t = 0; t < 400 && (dealt < 0 || gap == Integer.MAX_VALUE); t++) {
            player.setPos(at.x, at.y, at.z);
            float health = player.getHealth();
            TestWorld.tick(level, 1);
            if (lurker.getAttackTicks() == 16) {
                // The first swing start only records its tick, because a gap needs two starts.
                gap = last < 0 ? gap : Math.min(gap, t - last);
                last = t;
            }
            if (player.getHealth() < health && dealt < 0) {
                dealt = health - player.getHealth();
                assertEquals(16 - 8, lurker.getAttackTicks());
            }
        }
        assertEquals(damage, dealt, 1e-3);
        assertTrue(gap >= 28 && gap < 400, "cooldown " + gap);
    }

    @Test
    void deathNotifiesTheHeartWhichWaitsBeforeANewGuardian() {
        ServerLevel level = TestWorld.flatLevel(12);
        WarpLurkerEntity lurker = guardian(level);
        ServerPlayer player = TestWorld.player(level, 8.5, 64, 8.5);
        // A hit of 1000 kills the guardian at once and plays the death sound once.
        lurker.hurt(lurker.damageSources().playerAttack(player), 1000.0F);
        assertFalse(lurker.isAlive());
        assertEquals(1, count(level, VerseSounds.WARP_LURKER_DEATH.get()));
        // After 120 ticks there is still no new guardian, and the heart reports none alive.
        TestWorld.tick(level, 120);
        assertTrue(lurkers(level).isEmpty());
        assertFalse(heart(level).hasLiveGuardian(level));
    }

    @Test
    void debugCallsStageAndForceTheMirror() {
        ServerLevel level = TestWorld.flatLevel(16);
        WarpLurkerEntity lurker = guardian(level);
        // s is the side of the lurker away from x 0.5, so the player stands 5 blocks further out
        // on that side.
        int s = lurker.getX() < 0.5 ? -1 : 1;
        ServerPlayer player = TestWorld.player(level, lurker.getX() + 5 * s, 64, lurker.getZ());
        lurker.awaken(player);
        // Staging the reveal right after awakening clears hostility, and 30 ticks later there is
        // no mimic target and visibility is 0.10.
        lurker.debugStageMirrorReveal(player);
        assertFalse(lurker.isHostileGuardian());
        TestWorld.tick(level, 30);
        assertEquals(0, lurker.getMimicTargetId());
        assertEquals(0.10F, lurker.getVisibility(), 1e-4);

        lurker.debugForceMirror(level, player);
        assertEquals(player.getId(), lurker.getMimicTargetId());
        assertEquals(1, count(level, VerseSounds.WARP_LURKER_MIRROR.get()));
        double x = lurker.getX();
        for (int i = 0; i < 10; i++) {
            // Steps follow the side chosen by s, so the lurker's x change is multiplied by s
            // before the check.
            player.setPos(player.getX() + 0.15 * s, player.getY(), player.getZ());
            TestWorld.tick(level, 1);
        }
        assertTrue((lurker.getX() - x) * s > 1.5, "mirrors the player's steps");
        assertTrue(lurker.getVisibility() >= 0.32F);
    }
}
