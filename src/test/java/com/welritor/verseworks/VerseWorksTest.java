/*
 * Loads the mod and uses reflection to check every public DeferredHolder field of seven registry
 * classes. For each holder it checks that the lowercased field name equals the id path and that
 * the bound value matches the last type argument in the field's generic signature. Entity types
 * are instantiated and checked against default attribute registration. Block-entity types are
 * validated against the block held by the VerseBlocks field of the same name. It ends by counting
 * living entity types and checking the Sable compat setting.
 */
package com.welritor.verseworks;

import static org.junit.jupiter.api.Assertions.*;

import com.welritor.verseworks.block.VerseBlockEntities;
import com.welritor.verseworks.block.VerseBlocks;
import com.welritor.verseworks.entity.VerseEntities;
import com.welritor.verseworks.item.VerseItems;
import com.welritor.verseworks.particle.VerseParticles;
import com.welritor.verseworks.sound.VerseSounds;
import com.welritor.verseworks.worldgen.VerseFeatures;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;

class VerseWorksTest {
    @Test
    void loaderBindsEveryHolderToItsClassGivesMobsAttributesAndReadsConfigDefault() throws Exception {
        ServerLevel level = TestWorld.level("minecraft");
        int mobs = 0;
        for (Class<?> registry : List.of(VerseBlocks.class, VerseBlockEntities.class, VerseEntities.class, VerseItems.class,
                VerseSounds.class, VerseParticles.class, VerseFeatures.class)) {
            // getFields returns only public fields, so private registers such as ENTITIES are
            // never visited.
            for (Field field : registry.getFields()) {
                // Fields holding anything other than a DeferredHolder are skipped.
                if (!(field.get(null) instanceof DeferredHolder<?, ?> holder)) {
                    continue;
                }
                String name = field.getName();
                assertEquals(name.toLowerCase(Locale.ROOT), holder.getId().getPath());
                // The last type argument is the value type: for example,
                // EntityType<WarpSparkEntity> for WARP_SPARK, or SoundEvent for the sounds.
                Type[] args = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                Type declared = args[args.length - 1];
                Object value = holder.get();
                // A plain class such as SoundEvent or Item is only checked as the type of the
                // value.
                if (!(declared instanceof ParameterizedType type)) {
                    assertInstanceOf((Class<?>) declared, value, name);
                    continue;
                }
                // For a parameterised type, the first argument is the class it makes, for example
                // WarpSparkEntity.
                Class<?> made = (Class<?>) type.getActualTypeArguments()[0];
                // Any parameterised value that is not an entity type is cast to BlockEntityType in
                // the else branch.
                if (value instanceof EntityType<?> entityType) {
                    Entity entity = entityType.create(level);
                    assertInstanceOf(made, entity, name);
                    assertSame(entityType, entity.getType());
                    boolean living = entity instanceof LivingEntity;
                    // A living entity must have default attributes registered, and a non-living
                    // one must not.
                    assertEquals(living, DefaultAttributes.hasSupplier(entityType), name);
                    if (living) {
                        mobs++;
                        assertTrue(((LivingEntity) entity).getHealth() > 0, name);
                    }
                } else {
                    // Looks up the VerseBlocks field with the same name, so each block-entity
                    // holder must share its name with a block holder or getField throws.
                    BlockState state = ((Block) ((DeferredHolder<?, ?>) VerseBlocks.class.getField(name).get(null)).get()).defaultBlockState();
                    BlockEntityType<?> blockEntityType = (BlockEntityType<?>) value;
                    assertTrue(blockEntityType.isValid(state), name);
                    assertInstanceOf(made, blockEntityType.create(BlockPos.ZERO, state), name);
                }
            }
        }
        // Exactly five living entity types are expected across all the registry classes.
        assertEquals(5, mobs);
        // The test name calls AUTO the config default; this checks that the loaded value equals
        // it.
        assertEquals(Config.SableCompatMode.AUTO, Config.sableCompatMode());
    }
}
