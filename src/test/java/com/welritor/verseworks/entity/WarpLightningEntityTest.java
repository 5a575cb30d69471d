/*
 * Checks that a warp lightning bolt keeps its seed and ground-strike flag through an NBT save and
 * load, and that the world removes it after its lifetime.
 */
package com.welritor.verseworks.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.TestWorld;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WarpLightningEntityTest {
    @Test
    void keepsSeedAndGroundStrikeThroughSaveLoadAndEndsAfter25Ticks() {
        ServerLevel level = TestWorld.level("verseworks");
        WarpLightningEntity bolt = WarpLightningEntity.create(level, new Vec3(2, 70, 3), true, RandomSource.create(9));
        level.addFreshEntity(bolt);
        WarpLightningEntity loaded = VerseEntities.WARP_LIGHTNING.get().create(level);
        loaded.load(bolt.saveWithoutId(new CompoundTag()));
        // A RandomSource seeded with 9 gives the same first nextInt as the one passed to create,
        // and the bolt's seed must equal that value.
        assertEquals(RandomSource.create(9).nextInt(), loaded.seed());
        assertTrue(loaded.groundStrike());
        // After exactly MAX_LIFETIME_TICKS ticks the bolt is still present; the next tick removes
        // it and clears it from the level's entity lookup.
        TestWorld.tick(level, WarpLightningEntity.MAX_LIFETIME_TICKS);
        assertFalse(bolt.isRemoved());
        TestWorld.tick(level, 1);
        assertTrue(bolt.isRemoved());
        assertNull(level.getEntity(bolt.getId()));
    }
}
