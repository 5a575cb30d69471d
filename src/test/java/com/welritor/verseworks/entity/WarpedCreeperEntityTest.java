/*
 * Drives a warped creeper in a TestWorld level by ticking it and checking entity state, recorded
 * sounds and drops. The helpers build a creeper at height 64 without adding it, and collect sparks
 * inside one fixed box. The first test follows a creeper as it approaches a player, starts
 * charging, is saved and reloaded mid-charge, and then detonates. The second checks that blast
 * damage falls off with distance, that the listed entities are spared, and that the sparks go for
 * the player who hit the creeper. The third checks that a reward drops only on a player kill, and
 * it samples the reward generator.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.item.VerseCatalog;
import com.welritor.verseworks.item.VerseItems;
import com.welritor.verseworks.sound.VerseSounds;
import com.welritor.verseworks.worldgen.VerseBiomes;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WarpedCreeperEntityTest {
    /**
     * Spans x and z from -40 to 40 and y from 0 to 120, which holds every position these tests
     * spawn at, so spark and item queries see all of them.
     */
    private static final AABB ALL = new AABB(-40, 0, -40, 40, 120, 40);

    /**
     * Only creates and places the creeper; callers must add it with addFreshEntity, which lets the
     * reload path load a tag first.
     */
    private static WarpedCreeperEntity creeper(ServerLevel level, double x, double z) {
        WarpedCreeperEntity creeper = VerseEntities.WARPED_CREEPER.get().create(level);
        creeper.moveTo(x, 64, z, 0, 0);
        return creeper;
    }

    private static List<WarpSparkEntity> sparks(ServerLevel level) {
        return level.getEntitiesOfClass(WarpSparkEntity.class, ALL);
    }

    @Test
    void approachesChargesAcrossSaveLoadAndDetonates() {
        ServerLevel level = TestWorld.flatLevel(12);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 7.5);
        WarpedCreeperEntity creeper = creeper(level, 0.5, -0.5);
        creeper.setTarget(player);
        level.addFreshEntity(creeper);
        int ticks = 0;
        // The post-increment cap stops the wait after 100 ticks, so a creeper that never charges
        // fails the assertion below instead of looping forever.
        while (!creeper.isCharging() && ticks++ < 100) {
            TestWorld.tick(level, 1);
        }
        assertTrue(creeper.isCharging());
        assertTrue(creeper.distanceTo(player) <= 3.7);
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == VerseSounds.WARPED_CREEPER_CHARGE.get()));
        // Twenty more ticks leave a nonzero progress to save, so the reload check can tell
        // restored progress from a restart.
        TestWorld.tick(level, 20);
        int progress = creeper.getChargeProgress();
        CompoundTag tag = creeper.saveWithoutId(new CompoundTag());
        // The original is discarded so that only the reloaded copy can explode.
        creeper.discard();
        WarpedCreeperEntity loaded = creeper(level, creeper.getX(), creeper.getZ());
        loaded.load(tag);
        level.addFreshEntity(loaded);
        assertTrue(loaded.isCharging());
        int left = 0;
        while (!loaded.isRemoved() && left++ < 100) {
            TestWorld.tick(level, 1);
        }
        // left counts the ticks until removal, so it must equal the charge still owed: with an
        // illustrative CHARGE_TICKS of 40 and 25 saved, removal takes exactly 15 ticks.
        assertEquals(WarpedCreeperEntity.CHARGE_TICKS - progress, left);
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertTrue(player.hasEffect(MobEffects.POISON));
        int count = sparks(level).size();
        assertTrue(count >= 1 && count <= 3, "sparks " + count);
    }

    @Test
    void blastScalesWithDistanceSparesItsKindAndSendsSparksAtItsTarget() {
        ServerLevel level = TestWorld.flatLevel(12);
        // This player floats 12 blocks above the creeper, out of blast reach, and no gravity holds
        // it there; it later becomes the sparks' target.
        ServerPlayer above = TestWorld.player(level, 0.5, 76, 0.5);
        above.setNoGravity(true);
        ServerPlayer near = TestWorld.player(level, 2.5, 64, 0.5);
        ServerPlayer far = TestWorld.player(level, 0.5, 64, 5.0);
        ServerPlayer creative = TestWorld.player(level, -1.5, 64, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer spectator = TestWorld.player(level, 0.5, 64, -1.5);
        spectator.setGameMode(GameType.SPECTATOR);
        WarpedCreeperEntity creeper = creeper(level, 0.5, 0.5);
        level.addFreshEntity(creeper);
        // One point of damage from the hovering player makes that player the creeper's attacker.
        creeper.hurt(creeper.damageSources().playerAttack(above), 1);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Charging", true);
        // Progress one short of CHARGE_TICKS, loaded with Charging set, makes the creeper explode
        // on the next tick.
        tag.putInt("ChargeProgress", WarpedCreeperEntity.CHARGE_TICKS - 1);
        creeper.load(tag);
        RandomSource random = RandomSource.create(3);
        WhisperSpiderEntity spider = VerseEntities.WHISPER_SPIDER.get().create(level);
        spider.moveTo(-2.5, 64, -2.5, 0, 0);
        WarpedCreeperEntity other = creeper(level, 1.5, 1.5);
        WarpLurkerEntity lurker = VerseEntities.WARP_LURKER.get().create(level);
        lurker.moveTo(-0.5, 64, 1.5, 0, 0);
        // Creative, spectator, another warped creeper, a lurker, a spark and a tentacle must all
        // keep full health through the blast.
        List<LivingEntity> spared = List.of(creative, spectator, other, lurker,
                WarpSparkEntity.create(level, new Vec3(1.5, 65, -0.5), random),
                WarpTentacleEntity.create(level, new Vec3(-0.5, 64, -0.5), random));
        level.addFreshEntity(spider);
        spared.forEach(level::addFreshEntity);
        TestWorld.tick(level, 1);
        assertTrue(creeper.isRemoved());
        Vec3 center = creeper.position().add(0, creeper.getBbHeight() * 0.45, 0);
        for (LivingEntity victim : List.of(near, far, spider)) {
            // Damage is 8 times one minus distance/4.25, clamped to 0.25..1; far stands at least
            // 4.5 away horizontally, so the clamp floors it at 8 × 0.25 = 2.
            double damage = 8 * Mth.clamp(1 - victim.position().distanceTo(center) / 4.25, 0.25, 1);
            assertEquals(victim.getMaxHealth() - damage, victim.getHealth(), 1e-4, victim.toString());
            // Both players are poisoned, the spider is not.
            assertEquals(victim != spider, victim.hasEffect(MobEffects.POISON));
        }
        // Expected knockback is the unit vector from the blast centre scaled by 0.55; only its x
        // part is compared exactly.
        Vec3 push = near.position().subtract(center).normalize().scale(0.55);
        assertEquals(push.x, near.getDeltaMovement().x, 1e-6);
        // far stands south of the blast (+z), so it is pushed further south.
        assertTrue(far.getDeltaMovement().z > 0);
        spared.forEach(e -> assertEquals(e.getMaxHealth(), e.getHealth(), e.toString()));
        assertEquals(above.getMaxHealth(), above.getHealth());
        // The spark created for the spared list is left out, so only sparks spawned by the blast
        // are counted.
        List<WarpSparkEntity> sparks = sparks(level).stream().filter(s -> !spared.contains(s)).toList();
        assertTrue(sparks.size() >= 1 && sparks.size() <= 3);
        int ticks = 0;
        while (sparks.stream().allMatch(s -> s.getZapTicks() == 0) && ticks++ < 300) {
            TestWorld.tick(level, 1);
        }
        assertTrue(sparks.stream().anyMatch(s -> s.getZapTicks() > 0));
        // Every spark that zaps targets the hovering attacker, though it stands well outside the
        // blast.
        sparks.stream().filter(s -> s.getZapTicks() > 0).forEach(s -> assertEquals(above.getId(), s.getZapTargetId()));
    }

    @Test
    void dropsVerseRewardOnlyWhenKilledByPlayer() {
        ServerLevel level = TestWorld.flatLevel(4);
        ServerPlayer player = TestWorld.player(level, 0.5, 64, 3.5);
        WarpedCreeperEntity byPlayer = creeper(level, 0.5, 0.5);
        WarpedCreeperEntity byMagic = creeper(level, -2.5, 0.5);
        level.addFreshEntity(byPlayer);
        level.addFreshEntity(byMagic);
        // A magic kill has no player behind it, so nothing may drop.
        byMagic.hurt(byMagic.damageSources().magic(), 100);
        assertTrue(byMagic.isDeadOrDying());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, ALL).isEmpty());
        byPlayer.hurt(byPlayer.damageSources().playerAttack(player), 100);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, ALL);
        assertEquals(1, items.size());
        Item verse = VerseItems.VERSE.get();
        Item blank = VerseItems.BLANK_VERSE.get();
        // The single drop is either a verse or a blank verse.
        assertTrue(items.get(0).getItem().is(verse) || items.get(0).getItem().is(blank));
        Set<String> seen = new HashSet<>();
        RandomSource random = RandomSource.create(5);
        // Forty draws from seed 5 must produce a blank and verses both with and without SpawnWarp.
        for (int i = 0; i < 40; i++) {
            ItemStack stack = VerseCatalog.createRandomDropReward(verse, blank, level.registryAccess(), random);
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            assertEquals(1, stack.getCount());
            if (stack.is(blank)) {
                // Blank verses carry no custom data at all.
                assertNull(data);
                seen.add("blank");
                continue;
            }
            assertTrue(stack.is(verse));
            CompoundTag tag = data.copyTag();
            // A verse holds one biome id, as a string in the "Biomes" list, from the verseworks
            // namespace.
            ListTag biomes = tag.getList("Biomes", Tag.TAG_STRING);
            assertEquals(1, biomes.size());
            ResourceLocation biome = ResourceLocation.parse(biomes.getString(0));
            assertEquals("verseworks", biome.getNamespace());
            // SpawnWarp is set exactly when the biome is warp-corrupted.
            assertEquals(VerseBiomes.isWarpCorruptedBiome(biome), tag.getBoolean("SpawnWarp"));
            seen.add("warp " + tag.getBoolean("SpawnWarp"));
        }
        assertEquals(Set.of("blank", "warp true", "warp false"), seen);
    }
}
