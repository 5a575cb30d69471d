/*
 * Tests the stale whisper grove: a stem frame with a stale berry that turns into an awake whisper
 * spider when the berry is picked. `WhisperGroveHelper.placeStaleGrove` builds the frame. `pick`
 * uses the berry as a player would and returns the last sound the level recorded. `count` scans
 * the 5×5×5 box above the base to check that all stems are placed or all are removed. The second
 * test also checks placement rules and that a reveal soon after another plays the plain wake sound
 * instead of the jumpscare.
 */
package com.welritor.verseworks.block;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.entity.WhisperSpiderEntity;
import com.welritor.verseworks.sound.VerseSounds;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WhisperGroveTest {
    private static final BlockPos BASE = new BlockPos(0, 64, 0);

    /**
     * Spiders are searched only within one block of the base, so a spider from another grove is
     * not counted.
     */
    private static List<WhisperSpiderEntity> spiders(ServerLevel level, BlockPos base) {
        return level.getEntities(VerseEntities.WHISPER_SPIDER.get(), new AABB(base).inflate(1), e -> true);
    }

    /**
     * The berry sits three blocks above the base. The hit result targets its centre from above, as
     * a click with an empty hand would.
     */
    private static SoundEvent pick(ServerLevel level, BlockPos base, ServerPlayer player) {
        BlockPos berry = base.above(3);
        level.getBlockState(berry).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(berry), Direction.UP, berry, false));
        return level.sounds.getLast().sound();
    }

    /**
     * Index i walks a 5×5 area centred on the base over five layers. For example, i = 37 gives x
     * 37%5-2 = 0, y 37/25 = 1 and z 37/5%5-2 = 0.
     */
    private static long count(Level level, BlockPos base, net.minecraft.world.level.block.Block block) {
        long n = 0;
        for (int i = 0; i < 125; i++) {
            n += level.getBlockState(base.offset(i % 5 - 2, i / 25, i / 5 % 5 - 2)).is(block) ? 1 : 0;
        }
        return n;
    }

    @Test
    void pickingTheStaleBerryTurnsTheGroveIntoAnAwakeSpider() {
        ServerLevel level = TestWorld.flatLevel(6);
        assertTrue(WhisperGroveHelper.placeStaleGrove(level, BASE));
        // Four legs stand two blocks out on each axis, each five blocks tall (y 0 to 4).
        for (BlockPos foot : List.of(BASE.offset(2, 0, 0), BASE.offset(-2, 0, 0), BASE.offset(0, 0, 2), BASE.offset(0, 0, -2))) {
            for (int y = 0; y <= 4; y++) {
                assertTrue(level.getBlockState(foot.above(y)).is(VerseBlocks.WHISPER_STEM.get()));
            }
        }
        // The cross beams at y 4 share their ends with the leg tops. They add 5 new cells to the
        // legs' 20, which makes the 25 checked below.
        for (int d = -2; d <= 2; d++) {
            assertTrue(level.getBlockState(BASE.offset(d, 4, 0)).is(VerseBlocks.WHISPER_STEM.get()));
            assertTrue(level.getBlockState(BASE.offset(0, 4, d)).is(VerseBlocks.WHISPER_STEM.get()));
        }
        assertEquals(25, count(level, BASE, VerseBlocks.WHISPER_STEM.get()));
        assertTrue(level.getBlockState(BASE.above(3)).is(VerseBlocks.STALE_WHISPER_BERRY.get()));
        BlockPos leg = BASE.offset(2, 0, 0);
        // A leg base is swapped for stone to show that the reveal removes only stem blocks.
        level.setBlock(leg, Blocks.STONE.defaultBlockState(), 3);

        ServerPlayer player = TestWorld.player(level, 4.5, 64, 0.5);
        assertEquals(VerseSounds.WHISPER_SPIDER_WAKE_JUMPSCARE.get(), pick(level, BASE, player));
        assertEquals(0, count(level, BASE, VerseBlocks.WHISPER_STEM.get()));
        assertTrue(level.getBlockState(BASE.above(3)).isAir());
        assertTrue(level.getBlockState(leg).is(Blocks.STONE));
        WhisperSpiderEntity spider = spiders(level, BASE).getFirst();
        assertTrue(spider.isAwake());
        assertEquals(player.getId(), spider.getTargetId());
        // The spider appears at the bottom centre of the base cell.
        assertEquals(Vec3.atBottomCenterOf(BASE), spider.position());
    }

    @Test
    void groveNeedsLevelSturdyGroundAndASecondRevealSoonIsNotAJumpscare() {
        ServerLevel level = TestWorld.flatLevel(20);
        // Removing the floor under a leg foot, or putting stone in a leg cell, must each make
        // placement fail.
        level.setBlock(new BlockPos(2, 63, 10), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-2, 64, -10), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(WhisperGroveHelper.placeStaleGrove(level, new BlockPos(0, 64, 10)));
        assertFalse(WhisperGroveHelper.placeStaleGrove(level, new BlockPos(0, 64, -10)));
        // A refused grove places no stems at all.
        assertEquals(0, count(level, new BlockPos(0, 64, 10), VerseBlocks.WHISPER_STEM.get()));

        ServerPlayer player = TestWorld.player(level, 4.5, 64, 0.5);
        BlockPos second = new BlockPos(10, 64, 0);
        WhisperGroveHelper.placeStaleGrove(level, BASE);
        WhisperGroveHelper.placeStaleGrove(level, second);
        assertEquals(VerseSounds.WHISPER_SPIDER_WAKE_JUMPSCARE.get(), pick(level, BASE, player));
        // 2399 ticks after the first reveal still counts as soon, so the second grove plays the
        // plain wake sound.
        level.setGameTime(level.getGameTime() + 2399);
        assertEquals(VerseSounds.WHISPER_SPIDER_WAKE.get(), pick(level, second, player));
        assertEquals(1, spiders(level, second).size());
    }
}
