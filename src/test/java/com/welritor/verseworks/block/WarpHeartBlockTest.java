/*
 * Drives a warp heart block entity through its life on small flat test levels and on a client
 * level. Hearts are placed at y 64, just above the grass, and ticked through TestWorld. They are
 * observed through the sounds and particles the level records, through lurkers within 30 blocks of
 * the heart, and through the heart's saved tag. The tests cover the beat order and guardian spawn,
 * player hits getting through once the guardian is dead, the cleanse around a dead heart that
 * spares what lies near another live heart, clamping on load, and client-side tracking of active
 * hearts.
 */
package com.welritor.verseworks.block;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpLurkerEntity;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class WarpHeartBlockTest {
    /**
     * One block above the grass at y 63, in the centre of a flat level.
     */
    private static final BlockPos HEART = new BlockPos(0, 64, 0);

    private static WarpHeartBlockEntity placeHeart(Level level, BlockPos pos) {
        // The cast assumes the heart block creates a WarpHeartBlockEntity at the position.
        level.setBlock(pos, VerseBlocks.WARP_HEART.get().defaultBlockState(), 3);
        return (WarpHeartBlockEntity) level.getBlockEntity(pos);
    }

    private static List<WarpLurkerEntity> lurkers(ServerLevel level) {
        // The box is inflated by 30 blocks on each axis around the heart block, so a lurker more
        // than 30 blocks away on any axis is missed.
        return level.getEntities(VerseEntities.WARP_LURKER.get(), new AABB(HEART).inflate(30), e -> true);
    }

    private static CompoundTag tag(WarpHeartBlockEntity heart) {
        // This saved tag is how the tests read health, cooldown, guardian and wound fields.
        return heart.saveWithoutMetadata(heart.getLevel().registryAccess());
    }

    private static long count(Level level, SoundEvent sound) {
        // Counts every recorded play of the given sound, wherever it was played.
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    private static List<SoundEvent> beats(Level level) {
        List<SoundEvent> beats = List.of(VerseSounds.WARP_HEART_BEAT_1.get(), VerseSounds.WARP_HEART_BEAT_2.get(), VerseSounds.WARP_HEART_BEAT_3.get());
        // Keeps only the three beat sounds, in the order they were recorded.
        return level.sounds.stream().map(Level.PlayedSound::sound).filter(beats::contains).toList();
    }

    private static ServerPlayer player(ServerLevel level, double damage) {
        // Stands the player two blocks east of the heart, at the heart's height.
        ServerPlayer player = TestWorld.player(level, 2, 64, 0);
        // The base attack damage sets how much each of this player's hits does to the heart; the
        // guardian-death test expects two hits at 7 to remove 14.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(damage);
        return player;
    }

    @Test
    void tickedHeartBeatsSpawnsItsGuardianWhichAbsorbsAttacks() {
        ServerLevel level = TestWorld.flatLevel(8);
        WarpHeartBlockEntity heart = placeHeart(level, HEART);
        // 52 ticks give exactly four beats, heard as 2, 3, 1, 2, so the sequence does not begin on
        // beat 1.
        TestWorld.tick(level, 52);
        SoundEvent one = VerseSounds.WARP_HEART_BEAT_1.get(), two = VerseSounds.WARP_HEART_BEAT_2.get();
        assertEquals(List.of(two, VerseSounds.WARP_HEART_BEAT_3.get(), one, two), beats(level));
        assertTrue(level.particles.contains(ParticleTypes.PORTAL));
        List<WarpLurkerEntity> guardians = lurkers(level);
        assertEquals(1, guardians.size());
        WarpLurkerEntity guardian = guardians.getFirst();
        // The guardian is bound to this heart's position and wound id, and the heart saves the
        // guardian's UUID under Guardian.
        assertTrue(guardian.isBoundTo(HEART, heart.woundId()));
        assertEquals(guardian.getUUID(), tag(heart).getUUID("Guardian"));

        assertFalse(guardian.isHostileGuardian());
        // A hit of 9 while the guardian lives turns the guardian hostile and leaves health at
        // MAX_HEALTH, yet the hurt flash still starts.
        level.getBlockState(HEART).attack(level, HEART, player(level, 9));
        assertTrue(guardian.isHostileGuardian());
        assertEquals(WarpHeartBlockEntity.MAX_HEALTH, tag(heart).getFloat("Health"));
        assertTrue(heart.hurtFlash(0) > 0);
    }

    @Test
    void guardianDeathOpensTheHeartToClampedHitsWithAHitFlash() {
        ServerLevel level = TestWorld.flatLevel(8);
        WarpHeartBlockEntity heart = placeHeart(level, HEART);
        // Eight ticks are enough for the guardian to spawn here.
        TestWorld.tick(level, 8);
        WarpLurkerEntity guardian = lurkers(level).getFirst();
        // 1000 damage kills the guardian, which starts a positive respawn cooldown.
        guardian.hurt(guardian.damageSources().generic(), 1000);
        assertTrue(tag(heart).getInt("GuardianRespawnCooldown") > 0);

        ServerPlayer player = player(level, 7);
        BlockState state = level.getBlockState(HEART);
        state.attack(level, HEART, player);
        state.attack(level, HEART, player);
        // Two back-to-back hits of 7 remove 14 health but play only one hit sound.
        assertEquals(WarpHeartBlockEntity.MAX_HEALTH - 14, tag(heart).getFloat("Health"));
        assertEquals(1, count(level, VerseSounds.WARP_HEART_HIT.get()));
        // After ten more ticks, the next hit plays its own sound.
        TestWorld.tick(level, 10);
        state.attack(level, HEART, player);
        assertEquals(2, count(level, VerseSounds.WARP_HEART_HIT.get()));
        // No lurker comes back while the cooldown runs.
        assertTrue(lurkers(level).stream().noneMatch(Entity::isAlive));
        // A negative hit of -1000 returns true and raises health, which is clamped at MAX_HEALTH
        // instead of going above it.
        assertTrue(heart.hurtByPlayer(level, player, -1000));
        assertEquals(WarpHeartBlockEntity.MAX_HEALTH, tag(heart).getFloat("Health"));
    }

    private static Entity add(ServerLevel level, EntityType<?> type, int x) {
        Entity entity = type.create(level);
        entity.moveTo(x + 0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void deadHeartCleansesItsWoundButNotAroundAnotherLiveHeart() {
        // Radius 46 makes the floor reach the second heart at x 45.
        ServerLevel level = TestWorld.flatLevel(46);
        WarpHeartBlockEntity heart = placeHeart(level, HEART);
        BlockPos other = new BlockPos(45, 64, 0);
        placeHeart(level, other);
        // The warp at x -10 and the entities at x 5 and -5 must be cleansed. The warp at x 20 and
        // the spark at x 22 are 25 and 23 blocks from the live heart at x 45, and must stay.
        BlockPos warp = new BlockPos(-10, 64, 0), keptWarp = new BlockPos(20, 64, 0), vine = new BlockPos(0, 66, 5);
        BlockPos bloom = new BlockPos(3, 64, 3), pod = new BlockPos(-3, 64, -3), stone = new BlockPos(0, 64, 6);
        level.setBlock(warp, VerseBlocks.WARP.get().defaultBlockState(), 3);
        level.setBlock(keptWarp, VerseBlocks.WARP.get().defaultBlockState(), 3);
        // NORTH and UP are set so the test can check that the dead vine keeps every face value.
        BlockState vineState = VerseBlocks.WARP_VINE.get().defaultBlockState().setValue(VineBlock.NORTH, true).setValue(VineBlock.UP, true);
        level.setBlock(vine, vineState, 3);
        level.setBlock(bloom, VerseBlocks.WARP_BLOOM.get().defaultBlockState(), 3);
        level.setBlock(pod, VerseBlocks.WARP_POD.get().defaultBlockState(), 3);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        Entity spark = add(level, VerseEntities.WARP_SPARK.get(), 5);
        Entity creeper = add(level, VerseEntities.WARPED_CREEPER.get(), -5);
        Entity keptSpark = add(level, VerseEntities.WARP_SPARK.get(), 22);
        // Marks the guardian defeated with a random UUID, so player hits reach the heart.
        heart.markGuardianDefeated(level, UUID.randomUUID());

        // One hit of 1000 kills the heart, which removes the block and plays the death sound once.
        level.getBlockState(HEART).attack(level, HEART, player(level, 1000));
        assertTrue(level.getBlockState(HEART).isAir());
        assertFalse(heart.isActive());
        assertEquals(1, count(level, VerseSounds.WARP_HEART_DEATH.get()));
        assertTrue(level.getBlockState(warp).is(VerseBlocks.DEAD_WARP.get()));
        assertTrue(level.getBlockState(keptWarp).is(VerseBlocks.WARP.get()));
        BlockState deadVine = level.getBlockState(vine);
        assertTrue(deadVine.is(VerseBlocks.DEAD_WARP_VINE.get()));
        for (var face : List.of(VineBlock.UP, VineBlock.NORTH, VineBlock.EAST, VineBlock.SOUTH, VineBlock.WEST)) {
            assertEquals(vineState.getValue(face), deadVine.getValue(face));
        }
        assertTrue(level.getBlockState(bloom).isAir());
        assertTrue(level.getBlockState(pod).isAir());
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
        assertTrue(level.getBlockState(other).is(VerseBlocks.WARP_HEART.get()));
        // Warp entities near the dying heart are removed; the spark at x 22 is not.
        assertTrue(spark.isRemoved() && creeper.isRemoved());
        assertFalse(keptSpark.isRemoved());
    }

    @Test
    void saveLoadKeepsStateClampsValuesAndFindsGuardianByScan() {
        ServerLevel level = TestWorld.flatLevel(8);
        WarpHeartBlockEntity heart = placeHeart(level, HEART);
        TestWorld.tick(level, 8);
        CompoundTag saved = tag(heart);
        // With Guardian removed, hasLiveGuardian must still find the lurker by scanning. After a
        // new random WoundId the lurker no longer matches and is not found.
        saved.remove("Guardian");
        heart.loadWithComponents(saved, level.registryAccess());
        assertTrue(heart.hasLiveGuardian(level));
        saved.putUUID("WoundId", UUID.randomUUID());
        heart.loadWithComponents(saved, level.registryAccess());
        assertFalse(heart.hasLiveGuardian(level));

        // A tag of out-of-range values, each clamped on load: radius 99 to 48, the cooldown to 20
        // × 60 × 5 = 6000 ticks, hurt ticks so the flash is full at 1.0, and health 500 to
        // MAX_HEALTH.
        CompoundTag edited = new CompoundTag();
        edited.putBoolean("Active", false);
        edited.putInt("HomeRadius", 99);
        edited.putInt("GuardianRespawnCooldown", Integer.MAX_VALUE);
        edited.putInt("HurtTicks", 99);
        edited.putFloat("Health", 500);
        heart.loadWithComponents(edited, level.registryAccess());
        CompoundTag clamped = tag(heart);
        assertFalse(clamped.getBoolean("Active"));
        assertEquals(48, clamped.getInt("HomeRadius"));
        assertEquals(20 * 60 * 5, clamped.getInt("GuardianRespawnCooldown"));
        assertEquals(1.0F, heart.hurtFlash(0));
        assertEquals(WarpHeartBlockEntity.MAX_HEALTH, clamped.getFloat("Health"));
        // An inactive heart plays no beats over 13 ticks.
        TestWorld.tick(level, 13);
        assertTrue(beats(level).isEmpty());
    }

    @Test
    void clientLevelTicksTrackActiveHeartsAndPruneStaleOnes() {
        // Loads the mod so the heart block is registered before the client level is built.
        TestWorld.loader();
        // A client level in the verseworks namespace, with no server behind it.
        ClientLevel client = new ClientLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("verseworks", "t3_client")));
        BlockPos other = HEART.offset(4, 0, 0);
        placeHeart(client, HEART);
        placeHeart(client, other);
        // At game time 1 the first tick finds both hearts and tracks them.
        client.setGameTime(1);
        client.tickEntities();
        assertEquals(Set.of(HEART, other), WarpHeartBlockEntity.clientTrackedHearts(client).keySet());
        client.setBlock(other, Blocks.AIR.defaultBlockState(), 3);
        // By game time 120 the heart whose block became air has left the tracked map, while the
        // other stays.
        client.setGameTime(120);
        client.tickEntities();
        assertEquals(Set.of(HEART), WarpHeartBlockEntity.clientTrackedHearts(client).keySet());
    }
}
