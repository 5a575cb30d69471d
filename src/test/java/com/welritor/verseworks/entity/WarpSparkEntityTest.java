/*
 * Tests the warp spark on flat levels: its zap damage and cooldown against a survival player,
 * reflection by a full set of gold armour and the spark then fleeing, no zap for creative players
 * or through a wall, and its lifetime, hit and death sounds. spark places one at the given x, and
 * count reads the level's recorded sound events.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WarpSparkEntityTest {
    private static WarpSparkEntity spark(ServerLevel level, double x) {
        WarpSparkEntity spark = VerseEntities.WARP_SPARK.get().create(level);
        // At y 65.5 and z 0.5, the spark floats 1.5 blocks above the feet of a player at y 64.
        spark.moveTo(x, 65.5, 0.5, 0, 0);
        level.addFreshEntity(spark);
        return spark;
    }

    private static long count(ServerLevel level, SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void zapsSurvivalPlayerWithCooldown() {
        ServerLevel level = TestWorld.flatLevel(12);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 0.5);
        WarpSparkEntity spark = spark(level, 4);
        // A new spark has hue -1; after ticking it must hold a hue in the range [0, 360).
        assertEquals(-1, spark.getHue());
        List<Integer> zapTicks = new ArrayList<>();
        for (int t = 0; t < 120; t++) {
            float before = player.getHealth();
            TestWorld.tick(level, 1);
            // Every tick the player loses health counts as a zap: exactly 2 damage, the zap
            // counter at 12 and the player as target.
            if (player.getHealth() < before) {
                assertEquals(2.0F, before - player.getHealth(), 1e-4);
                assertEquals(12, spark.getZapTicks());
                assertEquals(player.getId(), spark.getZapTargetId());
                zapTicks.add(t);
            }
        }
        assertTrue(spark.getHue() >= 0 && spark.getHue() < 360);
        assertTrue(zapTicks.size() >= 2, zapTicks.toString());
        for (int i = 1; i < zapTicks.size(); i++) {
            int gap = zapTicks.get(i) - zapTicks.get(i - 1);
            // Successive zaps must be 34 to 51 ticks apart, and each must play exactly one attack
            // sound.
            assertTrue(gap >= 34 && gap <= 51, zapTicks.toString());
        }
        assertEquals(zapTicks.size(), count(level, VerseSounds.WARP_SPARK_ATTACK.get()));
    }

    @Test
    void fullGoldReflectsTheZapAndTheSparkFlees() {
        ServerLevel level = TestWorld.flatLevel(30);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 0.5);
        Item[] gold = {Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Only helmet, chestplate and leggings go on here; the boots come later.
        for (int i = 0; i < 3; i++) {
            player.setItemSlot(slots[i], new ItemStack(gold[i], 1));
        }
        WarpSparkEntity spark = spark(level, 3);
        TestWorld.tick(level, 3);
        assertTrue(player.getHealth() < player.getMaxHealth(), "three gold pieces do not protect");
        // Discarding the first spark keeps it from zapping during the reflection phase.
        spark.discard();

        player.setHealth(player.getMaxHealth());
        player.setItemSlot(slots[3], new ItemStack(gold[3], 1));
        WarpSparkEntity reflecting = spark(level, 3);
        TestWorld.tick(level, 3);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // With all four pieces the player keeps full health, the spark loses 3 and still records
        // the player as its target.
        assertEquals(reflecting.getMaxHealth() - 3.0F, reflecting.getHealth(), 1e-4);
        assertEquals(player.getId(), reflecting.getZapTargetId());
        double d0 = reflecting.distanceTo(player);
        TestWorld.tick(level, 150);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // After 150 ticks the spark must be more than 3 blocks further away than at the
        // reflection.
        assertTrue(reflecting.distanceTo(player) > d0 + 3, "flees the gold player");
    }

    @Test
    void noZapForCreativeOrBehindAWall() {
        ServerLevel level = TestWorld.flatLevel(12);
        ServerPlayer creative = TestWorld.player(level, 0.5, 64, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        WarpSparkEntity spark = spark(level, 3);
        TestWorld.tick(level, 60);
        assertEquals(0, spark.getZapTargetId());
        spark.discard();
        // The creative player is removed, so the wall phase has only the new survival player.
        creative.discard();

        ServerPlayer player = TestWorld.player(level, 0.5, 64, 0.5);
        // The stone wall at x 2, from y 64 to 75 and z -6 to 6, stands between the player at x 0.5
        // and the spark at x 4.5.
        TestWorld.fill(level, 2, 64, -6, 2, 75, 6, Blocks.STONE.defaultBlockState());
        WarpSparkEntity walled = spark(level, 4.5);
        TestWorld.tick(level, 60);
        assertEquals(0, walled.getZapTargetId());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(0, count(level, VerseSounds.WARP_SPARK_ATTACK.get()));
    }

    @Test
    void expiresAfterLifetimeAndPlaysHitAndDeathSounds() {
        ServerLevel level = TestWorld.flatLevel(4);
        WarpSparkEntity old = spark(level, 0.5);
        // With tickCount at 4799 the spark survives one tick and is removed on the next.
        old.tickCount = 4799;
        TestWorld.tick(level, 1);
        assertFalse(old.isRemoved());
        TestWorld.tick(level, 1);
        assertTrue(old.isRemoved());

        WarpSparkEntity spark = spark(level, 0.5);
        spark.hurt(spark.damageSources().generic(), 1.0F);
        assertEquals(1, count(level, VerseSounds.WARP_SPARK_HIT.get()));
        assertEquals(0, count(level, VerseSounds.WARP_SPARK_DEATH.get()));
        // Clearing the hurt-immunity window lets the second hit apply in full and kill the spark.
        spark.invulnerableTime = 0;
        spark.hurt(spark.damageSources().generic(), 50.0F);
        assertFalse(spark.isAlive());
        assertEquals(1, count(level, VerseSounds.WARP_SPARK_DEATH.get()));
    }
}
