/*
 * Tests the warp pod's life cycle through a live server level: growth from NORMAL to MATURE,
 * opening to OPEN when a qualifying player is near, and decay to DEAD. Each test places pods
 * through the same `placeAt` entry point the game uses. It then drives time with `TestWorld.tick`
 * and reads the result from the block state's STAGE property and the block entity's saved tag.
 * Timers and radii are edited by round-tripping that tag through `saveWithoutMetadata` and
 * `loadWithComponents`, so the tests also check how loading clamps values.
 */
package com.welritor.verseworks.block;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WarpedCreeperEntity;
import com.welritor.verseworks.particle.VerseParticles;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class WarpPodBlockTest {
    /**
     * Pod cell one block above the flat floor; `creepers` searches around it, so the tests place
     * pods at or near here.
     */
    private static final BlockPos POD = new BlockPos(0, 64, 0);

    /**
     * Fails the test at once if placement is refused, so every caller can cast the block entity
     * without a null check.
     */
    private static WarpPodBlockEntity place(ServerLevel level, BlockPos pos, WarpPodStage stage, boolean canMature) {
        assertTrue(WarpPodBlock.placeAt(level, pos, stage, 0.5F, canMature, level.random, 3));
        return (WarpPodBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Stage lives in the block state, not the block entity, so it reflects what the level sees
     * after each tick.
     */
    private static WarpPodStage stage(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(WarpPodBlock.STAGE);
    }

    /**
     * Finds creepers within 16 blocks of the pod cell, which is wide enough to catch one released
     * next to it.
     */
    private static List<WarpedCreeperEntity> creepers(ServerLevel level) {
        return level.getEntities(VerseEntities.WARPED_CREEPER.get(), new AABB(POD).inflate(16), e -> true);
    }

    /**
     * An open or dead pod must not block movement, which shows here as an empty collision shape.
     */
    private static boolean colliding(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    @Test
    void podMaturesThenOpensForAPlayerReleasingOneCreeperAndDies() {
        ServerLevel level = TestWorld.flatLevel(6);
        WarpPodBlockEntity pod = place(level, POD, WarpPodStage.NORMAL, true);
        BlockPos barren = POD.offset(3, 0, 0);
        place(level, barren, WarpPodStage.NORMAL, false);
        // MatureTicks is read from the saved tag because the pod chooses it at placement.
        int matureTicks = pod.saveWithoutMetadata(level.registryAccess()).getInt("MatureTicks"), ticks = 0;
        // The 20000-tick cap makes a pod that never matures fail the assertion below instead of
        // hanging the test.
        while (stage(level, POD) == WarpPodStage.NORMAL && ticks < 20000) {
            TestWorld.tick(level, 1);
            ticks++;
        }
        assertEquals(WarpPodStage.MATURE, stage(level, POD));
        // The stage flips on the tick after the timer runs out: with MatureTicks 100, the loop
        // exits after 101 ticks.
        assertEquals(matureTicks + 1, ticks);
        assertEquals(1.0F, pod.renderScale());
        // A pod placed with canMature false must keep NORMAL however long the level runs.
        assertEquals(WarpPodStage.NORMAL, stage(level, barren));
        assertTrue(colliding(level, POD));

        // The player stands two blocks east of the pod's centre, which is inside the default
        // trigger range.
        ServerPlayer player = TestWorld.player(level, 2.5, 64, 0.5);
        TestWorld.tick(level, 1);
        assertEquals(WarpPodStage.OPEN, stage(level, POD));
        assertFalse(colliding(level, POD));
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == VerseSounds.WARP_POD_OPENING.get()));
        assertTrue(level.particles.contains(VerseParticles.WARP_TENTACLE_DRIP.get()));
        List<WarpedCreeperEntity> released = creepers(level);
        assertEquals(1, released.size());
        // The released creeper is aimed at the player who opened the pod.
        assertSame(player, released.getFirst().getTarget());
        released.getFirst().discard();

        // After opening, the pod stays OPEN for exactly 200 more ticks and turns DEAD on the
        // 201st.
        TestWorld.tick(level, 200);
        assertEquals(WarpPodStage.OPEN, stage(level, POD));
        TestWorld.tick(level, 1);
        assertEquals(WarpPodStage.DEAD, stage(level, POD));
        assertFalse(colliding(level, POD));
    }

    @Test
    void onlyLivingSurvivalPlayersInRangeTriggerAndAReloadedPodReleasesNoSecondCreeper() {
        ServerLevel level = TestWorld.flatLevel(12);
        WarpPodBlockEntity pod = place(level, POD, WarpPodStage.MATURE, false);
        CompoundTag tag = pod.saveWithoutMetadata(level.registryAccess());
        // TriggerRadius 99 is written into the tag. Loading clamps it, so the player 11 blocks
        // away below never triggers the pod, while the one 9 blocks away later does.
        tag.putInt("TriggerRadius", 99);
        pod.loadWithComponents(tag, level.registryAccess());
        TestWorld.player(level, 11.5, 64, 0.5);
        // Creative, spectator and dead players are all inside range; they check that only living
        // survival players count.
        TestWorld.player(level, 1.5, 64, 0.5).setGameMode(GameType.CREATIVE);
        TestWorld.player(level, 0.5, 64, 1.5).setGameMode(GameType.SPECTATOR);
        TestWorld.player(level, 0.5, 64, -0.5).setHealth(0);
        TestWorld.tick(level, 5);
        assertEquals(WarpPodStage.MATURE, stage(level, POD));

        ServerPlayer near = TestWorld.player(level, 9.5, 64, 0.5);
        TestWorld.tick(level, 1);
        assertEquals(WarpPodStage.OPEN, stage(level, POD));
        assertEquals(1, creepers(level).size());

        // The tag is saved after opening, so it records that the creeper has already been
        // released.
        CompoundTag opened = pod.saveWithoutMetadata(level.registryAccess());
        level.setBlock(POD, Blocks.AIR.defaultBlockState(), 3);
        // A fresh MATURE pod in the same cell would normally release a creeper; loading the opened
        // tag has to stop that.
        WarpPodBlockEntity reloaded = place(level, POD, WarpPodStage.MATURE, false);
        reloaded.loadWithComponents(opened, level.registryAccess());
        TestWorld.tick(level, 1);
        assertEquals(WarpPodStage.OPEN, stage(level, POD));
        assertEquals(1, creepers(level).size());
        // The one creeper left is still the first one, aimed at the player who first opened the
        // pod.
        assertSame(near, creepers(level).getFirst().getTarget());
    }

    @Test
    void saveLoadKeepsTimersAndClampsEditedValues() {
        ServerLevel level = TestWorld.flatLevel(4);
        WarpPodBlockEntity pod = place(level, POD, WarpPodStage.OPEN, false);
        CompoundTag tag = pod.saveWithoutMetadata(level.registryAccess());
        tag.putInt("MatureTicks", 1234);
        tag.putInt("DecayTicks", 17);
        // Out-of-range values: loading clamps TriggerRadius -3 up to 5 and TextureVariant 9 down
        // to 3.
        tag.putInt("TriggerRadius", -3);
        tag.putInt("TextureVariant", 9);
        pod.loadWithComponents(tag, level.registryAccess());
        CompoundTag saved = pod.saveWithoutMetadata(level.registryAccess());
        assertEquals(1234, saved.getInt("MatureTicks"));
        assertEquals(5, saved.getInt("TriggerRadius"));
        assertEquals(3, pod.textureVariant());
        // DecayTicks 17 keeps the pod OPEN for 17 ticks and turns it DEAD on the 18th.
        TestWorld.tick(level, 17);
        assertEquals(WarpPodStage.OPEN, stage(level, POD));
        TestWorld.tick(level, 1);
        assertEquals(WarpPodStage.DEAD, stage(level, POD));
    }

    @Test
    void clusterPodsNeedAReplaceableCellOnASturdyFloor() {
        ServerLevel level = TestWorld.flatLevel(4);
        // The floating cell has no floor; the onPlant cell stands on ashen grass, which is not
        // treated as a sturdy floor.
        BlockPos floating = POD.above(2), onPlant = POD.offset(2, 1, 0);
        level.setBlock(onPlant.below(), VerseBlocks.ASHEN_GRASS.get().defaultBlockState(), 3);
        assertTrue(WarpPodBlock.canPlaceClusterPod(level, POD));
        assertFalse(WarpPodBlock.placeAt(level, floating, WarpPodStage.NORMAL, 0.5F, true, level.random, 3));
        assertFalse(WarpPodBlock.placeAt(level, onPlant, WarpPodStage.NORMAL, 0.5F, true, level.random, 3));
        // The cell below POD is the floor block itself, so it is not a replaceable cell.
        assertFalse(WarpPodBlock.canPlaceClusterPod(level, POD.below()));
        // A refused placement must leave nothing behind.
        assertTrue(level.getBlockState(floating).isAir() && level.getBlockState(onPlant).isAir());
    }
}
